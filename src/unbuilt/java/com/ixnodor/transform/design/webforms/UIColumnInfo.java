/*
 * Stores a column count plus optional column widths kept as one comma-separated string, converting
 * between that string and an array of width entries; reading hands out columns*2 slots.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.util.StringUtils;

public class UIColumnInfo {
    private int columns;
    String columnWidths;

    public UIColumnInfo() {
    }

    public UIColumnInfo( int columns ) {
        this.columns = columns;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns( int columns ) {
        this.columns = columns;
    }

    public String getColumnWidthStr() {
        return columnWidths;
    }

    public String[] getColumnWidths() {
        // The array has columns*2 slots; with no stored widths every slot is null, and stored
        // entries past the last slot are dropped.
        String[] widthStrings = new String[ columns*2 ];
        if( columnWidths == null ) {
            return widthStrings;
        }

        String[] strings = StringUtils.split( columnWidths, "," );
        for( int i = 0; i < strings.length && i < widthStrings.length; i++ ) {
            String widthString = strings[ i ];
            if( !StringUtils.isEmpty( widthString ) ) {
                widthStrings[ i ] = widthString;
            }
        }
        return widthStrings;
    }

   /**
    * Empty entries still keep their separator so positions survive, e.g. {"50", "", "30"} is
    * stored as "50,,30"; if every entry is empty the string becomes null.
    */
   public void setColumnWidths( String[] widthStrings ) {
      boolean hasWidthSpecification = false;
      StringBuffer sb = new StringBuffer();
      for( int i = 0; i < widthStrings.length; i++ ) {
         String widthString = widthStrings[ i ];
         if( i != 0 ) {
            sb.append( "," );
         }
         if( !StringUtils.isEmpty( widthString ) ) {
            sb.append( widthString );
            hasWidthSpecification = true;
         }
      }
      if( hasWidthSpecification ) {
         columnWidths = sb.toString();
      } else {
          columnWidths = null;
      }
    }

    public void setColumnWidths( String columnWidths ) {
    if( StringUtils.isEmpty( columnWidths ) ) {
          this.columnWidths = null;
      } else {
          this.columnWidths = columnWidths;
      }
    }
}
