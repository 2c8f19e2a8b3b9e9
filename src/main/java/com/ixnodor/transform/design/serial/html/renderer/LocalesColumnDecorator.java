/*
 * Formats a list of LocaleValue entries for a table cell. A null or empty list gives an empty
 * string. A single entry gives its value, entity-escaped. Two or more entries give a nested table
 * with a Locale and Value header and one row per entry.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.resource.LocaleValue;
import com.ixnodor.transform.util.xml.XMLUtils;
import com.volante.util.html.ColumnDecorator;

import java.util.List;

public class LocalesColumnDecorator extends ColumnDecorator {

  @Override
  public String decorate(Object columnValue) {
    List localeValues = (List) columnValue;
    if (localeValues == null || localeValues.size() == 0) {
      return "";
    }

    else if (localeValues.size() == 1) {
      // A single value is returned entity-escaped, without its locale name.
      LocaleValue localeValue = (LocaleValue)localeValues.get(0);
      String resourceValue = localeValue.getValue();
      String localeName = localeValue.getLocaleName();
      // A null value here returns null rather than an empty string.
      return resourceValue == null ? null : XMLUtils.replaceXMLEntities(resourceValue);
    }

    else {
      String toDisplay = "";
      toDisplay = "<table  class='subTable'  border=\"1\">";
      toDisplay += "<tr><td class=\"tableDetailValue\">";
      toDisplay += "<b>Locale</b>";
      toDisplay +="</td>";
      toDisplay +="<td class=\"tableDetailValue\">";
      toDisplay += "<b>Value</b>";
      toDisplay +="</td></tr>";
      for(int j = 0; j < localeValues.size(); j++) {
        LocaleValue localeValue = (LocaleValue)localeValues.get(j);
        String resourceValue = localeValue.getValue();
        String localeName = localeValue.getLocaleName();
        // Entries with a null or empty value are left out, so the table can end up with only its
        // header row.
        if(resourceValue == null || resourceValue.equals("")) {
          continue;
        }
        toDisplay +="<tr><td class=\"tableDetailValue\">";
        // The locale name is written unescaped, while the value is escaped and followed by a
        // non-breaking space.
        toDisplay +=localeName;
        toDisplay +="</td>";
        toDisplay +="<td class=\"tableDetailValue\">";
        toDisplay += XMLUtils.replaceXMLEntities(resourceValue)+"&nbsp;";
        toDisplay +="</td></tr>";
      }
      toDisplay +="</table>";
      return toDisplay;
    }
  }
}
