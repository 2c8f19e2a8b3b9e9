/*
 * Maps between designer types and SQL types through a FormatTypeMappingManager built from a static
 * table of allowed SQL/designer pairs, and each public method delegates to that manager. Many
 * pairs share one side, such as BIGINT with both big-int and long, so choosing a preferred match
 * is left to the manager. SQL_TYPES is a separate list of types; NUMERIC and REAL appear in the
 * mapping table but not in it.
 */
package com.ixnodor.transform.design.persistence;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FormatTypeMappingManager;
import com.ixnodor.transform.design.TypeMapping;
import com.ixnodor.transform.util.Type;
import com.ixnodor.transform.util.sql.SQLType;

public class SQLTypes extends com.ixnodor.transform.util.sql.SQLTypes {

    /**
     * Array is public and mutable, so callers must not write into it. It lists the 19 types shown,
     * in this order.
     */
    public static final SQLType[] SQL_TYPES = new SQLType[] {
        SQLType.VARCHAR, SQLType.LONGVARCHAR, SQLType.INTEGER, SQLType.BIGINT,
        SQLType.SMALLINT, SQLType.TINYINT, SQLType.DOUBLE, SQLType.FLOAT, SQLType.CHAR,
        SQLType.DATE, SQLType.TIME, SQLType.TIMESTAMP,
        SQLType.BIT,
        SQLType.DECIMAL,
        SQLType.BINARY, SQLType.VARBINARY, SQLType.LONGVARBINARY, SQLType.BLOB, SQLType.CLOB
    };
    
    public static SQLType designerToSQLType(DesignerType designerType){
        // The cast through Object converts the manager's generic result to SQLType; this relies on
        // the table holding only SQLType values.
        return (SQLType) (Object) sqlTypeManager.getPreferredFormatType(designerType);
    }
    
    /**
     * Converts a numeric SQL type code with SQLType.valueOf, then applies the same preferred
     * lookup as the SQLType overload.
     */
    public static DesignerType sqlToDesignerType(int sqlTypeNum){
        SQLType sqlType = SQLType.valueOf(sqlTypeNum);
        return sqlToDesignerType(sqlType);
    }
    
    public static DesignerType sqlToDesignerType(SQLType sqlType){
        return sqlTypeManager.getPreferredDesignerType((Type) (Object) sqlType);
    }

    public static SQLType[] getSQLTypes(DesignerType designerType){
        // Casting to SQLType[] needs the returned array to have SQLType as its runtime element
        // type; the manager is built with SQLType.class for this.
        return (SQLType[])sqlTypeManager.getFormatTypes(designerType);
    }
    
    /**
     * True exactly when the table holds the pair, e.g. DATE with the date-only type, but false for
     * DATE with the boolean type.
     */
    public static boolean isMappableTypes(DesignerType type, SQLType sqlType){
        if(sqlTypeManager.getTypeMapping((Type) (Object) sqlType, type) != null){
            return true;
        }
        return false;
    }
    
    /**
     * Each entry allows one SQL/designer pairing; the same type may appear in several entries,
     * e.g. DATE pairs with date-time, date-only, ISO date-time and ISO date.
     */
    private static TypeMapping[] sqlTypeMappings = {
        new TypeMapping((Type) (Object) SQLType.INTEGER, DataTypeConstants.DESIGNER_INT_TYPE),
        new TypeMapping((Type) (Object) SQLType.SMALLINT, DataTypeConstants.DESIGNER_INT_TYPE),
        new TypeMapping((Type) (Object) SQLType.TINYINT, DataTypeConstants.DESIGNER_INT_TYPE),
        new TypeMapping((Type) (Object) SQLType.BIGINT, DataTypeConstants.DESIGNER_BIG_INT_TYPE),
        new TypeMapping((Type) (Object) SQLType.BIGINT, DataTypeConstants.DESIGNER_LONG_TYPE),
        new TypeMapping((Type) (Object) SQLType.VARCHAR, DataTypeConstants.DESIGNER_STRING_TYPE),
        new TypeMapping((Type) (Object) SQLType.LONGVARCHAR, DataTypeConstants.DESIGNER_STRING_TYPE),
        new TypeMapping((Type) (Object) SQLType.CHAR, DataTypeConstants.DESIGNER_STRING_TYPE),
        new TypeMapping((Type) (Object) SQLType.CHAR, DataTypeConstants.DESIGNER_CHAR_TYPE),
        new TypeMapping((Type) (Object) SQLType.DOUBLE, DataTypeConstants.DESIGNER_DOUBLE_TYPE),
        new TypeMapping((Type) (Object) SQLType.FLOAT, DataTypeConstants.DESIGNER_FLOAT_TYPE),
        new TypeMapping((Type) (Object) SQLType.DECIMAL, DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE),
        new TypeMapping((Type) (Object) SQLType.DECIMAL, DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE),
        new TypeMapping((Type) (Object) SQLType.DECIMAL, DataTypeConstants.DESIGNER_DOUBLE_TYPE),
        new TypeMapping((Type) (Object) SQLType.NUMERIC, DataTypeConstants.DESIGNER_DOUBLE_TYPE),
        new TypeMapping((Type) (Object) SQLType.NUMERIC, DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE),
        new TypeMapping((Type) (Object) SQLType.NUMERIC, DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE),
        new TypeMapping((Type) (Object) SQLType.REAL, DataTypeConstants.DESIGNER_FLOAT_TYPE),
        new TypeMapping((Type) (Object) SQLType.TIMESTAMP, DataTypeConstants.DESIGNER_DATE_TIME_TYPE),
        new TypeMapping((Type) (Object) SQLType.DATE, DataTypeConstants.DESIGNER_DATE_TIME_TYPE),
        new TypeMapping((Type) (Object) SQLType.TIME, DataTypeConstants.DESIGNER_DATE_TIME_TYPE),
        new TypeMapping((Type) (Object) SQLType.DATE, DataTypeConstants.DESIGNER_DATE_ONLY_TYPE),
        new TypeMapping((Type) (Object) SQLType.TIME, DataTypeConstants.DESIGNER_TIME_ONLY_TYPE),
        new TypeMapping((Type) (Object) SQLType.BIT, DataTypeConstants.DESIGNER_BOOLEAN_TYPE),
        new TypeMapping((Type) (Object) SQLType.VARBINARY, DataTypeConstants.DESIGNER_BINARY_TYPE),
        new TypeMapping((Type) (Object) SQLType.LONGVARBINARY, DataTypeConstants.DESIGNER_BINARY_TYPE),
        new TypeMapping((Type) (Object) SQLType.BINARY, DataTypeConstants.DESIGNER_BINARY_TYPE),
        new TypeMapping((Type) (Object) SQLType.BLOB, DataTypeConstants.DESIGNER_BINARY_TYPE),
        new TypeMapping((Type) (Object) SQLType.VARBINARY, DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE),
        new TypeMapping((Type) (Object) SQLType.LONGVARBINARY, DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE),
        new TypeMapping((Type) (Object) SQLType.BINARY, DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE),
        new TypeMapping((Type) (Object) SQLType.BLOB, DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE),
        new TypeMapping((Type) (Object) SQLType.CLOB, DataTypeConstants.DESIGNER_STRING_TYPE),
        new TypeMapping((Type) (Object) SQLType.TIMESTAMP, DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE),
        new TypeMapping((Type) (Object) SQLType.DATE, DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE),
        new TypeMapping((Type) (Object) SQLType.TIME, DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE),
        new TypeMapping((Type) (Object) SQLType.DATE, DataTypeConstants.DESIGNER_ISO_DATE_TYPE),
        new TypeMapping((Type) (Object) SQLType.TIME, DataTypeConstants.DESIGNER_ISO_TIME_TYPE)
    };

    /**
     * Static initializers run in textual order, so sqlTypeMappings is already filled when this
     * manager is created; moving this field above the table would pass it null.
     */
    private static final FormatTypeMappingManager sqlTypeManager = 
        new FormatTypeMappingManager(sqlTypeMappings, SQLType.class);

}
