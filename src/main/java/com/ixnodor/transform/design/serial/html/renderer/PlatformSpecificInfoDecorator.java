/*
 * Renders a row's database mapping details as a nested table of heading and value cells. For a
 * field row, it walks the map of platform-specific info from the column value and appends a block
 * of cells for each database field entry. For a section row, it ignores the column value, reads
 * the section's "Database" table info, and shows the table and schema names. Either branch returns
 * an empty string when there is nothing to show.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.NormalizedField;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.platform.DatabasePlatformSpecificFieldInfo;
import com.ixnodor.transform.design.platform.DatabasePlatformSpecificTableInfo;
import com.ixnodor.transform.design.platform.PlatformSpecificInfo;
import com.volante.util.html.ColumnDecorator;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PlatformSpecificInfoDecorator extends ColumnDecorator {

  /**
   * Each detail is written as a heading cell followed by a value cell, and VALUE_COL_END closes
   * the row after the value.
   */
  private static final String COL_BEGIN = "<td class=\"tableDetailValue\">";
  private static final String HEADING_COL_END = "</td>";
  private static final String VALUE_COL_END = "</td></tr>";


  @Override
  public String decorate(Object columnValue) {
    String toDisplay = null;
    // The table is opened before branching, and the early empty-string returns drop it.
    toDisplay = "<table  class='subTable'  border=\"1\">";
    Object rowObj = getObject();
    // Sections take the else branch; any other row object is cast to NormalizedField and its
    // column value to Map, so a different type throws ClassCastException.
    if (!(rowObj instanceof DataFieldSection)) {
      Map platformSpecificInfoMap = (Map) columnValue;
      NormalizedField fld = (NormalizedField) rowObj;

      // An empty map gives an empty string, not an empty table.
      if (platformSpecificInfoMap.size() == 0) {
        return "";
      }

      Set keys = platformSpecificInfoMap.keySet();
      Iterator iterator = keys.iterator();
      while(iterator.hasNext()) {
        String key = (String) iterator.next();
        PlatformSpecificInfo platformSpecificInfo = (PlatformSpecificInfo)platformSpecificInfoMap.get(key);
        // Entries of other PlatformSpecificInfo types are skipped, so a map holding only those
        // yields a table with no rows. Each database entry adds its own block, in the map's
        // iteration order.
        if (platformSpecificInfo instanceof DatabasePlatformSpecificFieldInfo) {
          DatabasePlatformSpecificFieldInfo fieldInfo = (DatabasePlatformSpecificFieldInfo) platformSpecificInfo;

          toDisplay +=COL_BEGIN;
          toDisplay +="Column Name";
          toDisplay +=HEADING_COL_END;
          toDisplay +=COL_BEGIN;
          toDisplay += fieldInfo.getPlatformSpecificName();
          toDisplay +=VALUE_COL_END;

          toDisplay +=COL_BEGIN;
          toDisplay +="SQL Type";
          toDisplay +=HEADING_COL_END;
          toDisplay +=COL_BEGIN;
          toDisplay += fieldInfo.getSQLType();
          toDisplay +=VALUE_COL_END;


          toDisplay +=COL_BEGIN;
          toDisplay +="Length";
          toDisplay +=HEADING_COL_END;
          toDisplay +=COL_BEGIN;
          // Numbers and booleans are appended through string concatenation, so flags appear as
          // "true" or "false".
          toDisplay += fieldInfo.getMaximumLength();
          toDisplay +=VALUE_COL_END;


          // The Decimal Length row appears only for fields of the designer float or double type.
          if (fld.getType()==DataTypeConstants.DESIGNER_FLOAT_TYPE || fld.getType()==DataTypeConstants.DESIGNER_DOUBLE_TYPE) {
            toDisplay +=COL_BEGIN;
            toDisplay +="Decimal Length";
            toDisplay +=HEADING_COL_END;
            toDisplay +=COL_BEGIN;
            toDisplay += fieldInfo.getDecimalLength();
            toDisplay +=VALUE_COL_END;
          }

          toDisplay +=COL_BEGIN;
          toDisplay +="Optional";
          toDisplay +=HEADING_COL_END;
          toDisplay +=COL_BEGIN;
          // The Optional heading shows the column's nullable flag.
          toDisplay += fieldInfo.isNullable();
          toDisplay +=VALUE_COL_END;

          toDisplay +=COL_BEGIN;
          toDisplay +="Primary Key";
          toDisplay +=HEADING_COL_END;
          toDisplay +=COL_BEGIN;
          toDisplay += fieldInfo.isPrimaryKey();
          toDisplay +=VALUE_COL_END;

          toDisplay +=COL_BEGIN;
          toDisplay +="Auto Generate Primary Key";
          toDisplay +=HEADING_COL_END;
          toDisplay +=COL_BEGIN;
          toDisplay += fieldInfo.isAutoGenerate();
          toDisplay +=VALUE_COL_END;

          toDisplay +=COL_BEGIN;
          toDisplay +="Foreign Key";
          toDisplay +=HEADING_COL_END;
          boolean foreignKey = fieldInfo.isForeignKey();
          toDisplay +=COL_BEGIN;
          toDisplay += foreignKey;
          toDisplay +=VALUE_COL_END;

          // The foreign key table and column rows appear only when the field is a foreign key.
          if (foreignKey) {
            toDisplay +=COL_BEGIN;
            toDisplay +="Foreign Key Table";
            toDisplay +=HEADING_COL_END;
            toDisplay +=COL_BEGIN;
            toDisplay += fieldInfo.getForeignKeyTable();
            toDisplay +=VALUE_COL_END;

            toDisplay +=COL_BEGIN;
            toDisplay +="Foreign Key Column";
            toDisplay +=HEADING_COL_END;
            toDisplay +=COL_BEGIN;
            toDisplay += fieldInfo.getForeignKeyColumn();
            toDisplay +=VALUE_COL_END;
          }
        }
      }

    } else {
      DataFieldSection sec = (DataFieldSection) rowObj;
      NormalizedFormat sectionFormat = (NormalizedFormat)sec.getSectionFormat();
      // The info is looked up under the "Database" key and cast, and a section without it gives an
      // empty string.
      DatabasePlatformSpecificTableInfo info = (DatabasePlatformSpecificTableInfo)sec.getPlatformSpecificInfo("Database");
      if (info == null) {
        return "";
      }

      toDisplay +=COL_BEGIN;
      toDisplay +="Table Name";
      toDisplay +=HEADING_COL_END;
      toDisplay +=COL_BEGIN;
      toDisplay += info.getTableName();
      toDisplay +=VALUE_COL_END;

      toDisplay +=COL_BEGIN;
      toDisplay +="Schema Name";
      toDisplay +=HEADING_COL_END;
      toDisplay +=COL_BEGIN;
      toDisplay += info.getSchemaName();
      toDisplay +=VALUE_COL_END;
    }
    toDisplay +="</table>";
    return toDisplay;
  
  }


}
