/*
 * Maps between SQL column types and designer data types in both directions, through one
 * FormatTypeMappingManager built from a fixed table of pairs. One SQL type can pair with several
 * designer types, and one designer type with several SQL types. The lookup methods ask the manager
 * either for its preferred counterpart or for every counterpart. SQL_TYPES separately exposes a
 * list of SQL types as a public array.
 */
package com.ixnodor.transform.design.persistence;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FormatTypeMappingManager;
import com.ixnodor.transform.design.TypeMapping;
import com.ixnodor.transform.util.sql.SQLType;

/**
 * Extends SQLTypes in util.sql module to add mappings between SQL and designer data types.
 */
public class SQLTypes extends com.ixnodor.transform.util.sql.SQLTypes {
    /**
     * Fixed list of SQL types exposed as an array; it is separate from the mapping table below and
     * plays no part in the lookups.
     */
    public static final SQLType[] SQL_TYPES = {
        SQLType.VARCHAR, SQLType.LONGVARCHAR, SQLType.INTEGER, SQLType.BIGINT,
        SQLType.SMALLINT,SQLType.TINYINT, SQLType.DOUBLE, SQLType.FLOAT,
        SQLType.CHAR, SQLType.DATE, SQLType.TIME, SQLType.TIMESTAMP,
        SQLType.BIT, SQLType.DECIMAL,
        SQLType.BINARY,
        SQLType.VARBINARY, SQLType.LONGVARBINARY, SQLType.BLOB, SQLType.CLOB,SQLType.NVARCHAR,
    };
    
    /**
     * Returns the single SQL type the manager prefers for this designer type; for
     * DESIGNER_STRING_TYPE the table offers VARCHAR, LONGVARCHAR, CHAR, CLOB and NVARCHAR, and the
     * manager makes the choice.
     */
    public static SQLType designerToSQLType(DesignerType designerType) {
        return (SQLType) sqlTypeManager.getPreferredFormatType(designerType);
    }
    /**
     * Converts the numeric SQL type code to its SQLType first, then defers to the SQLType
     * overload.
     */
    public static DesignerType sqlToDesignerType (int sqlTypeNum) {
        SQLType sqlType = SQLType.valueOf (sqlTypeNum);
        return sqlToDesignerType (sqlType);
    }
    public static DesignerType sqlToDesignerType (SQLType sqlType) {
        return sqlTypeManager.getPreferredDesignerType (sqlType);
    }
    /**
     * Returns every SQL type mapped to the designer type, for example DATE, TIME and TIMESTAMP for
     * DESIGNER_ISO_DATE_TIME_TYPE; the cast relies on the manager having been built with
     * SQLType.class.
     */
    public static SQLType[] getSQLTypes (DesignerType designerType) {
        return (SQLType[]) sqlTypeManager.getFormatTypes (designerType);
    }
    /**
     * True only when the manager holds a mapping for this exact pair, and the SQL type is passed
     * first. Example: CHAR with DESIGNER_CHAR_TYPE is listed, while VARCHAR has no entry for
     * DESIGNER_CHAR_TYPE.
     */
    public static boolean isMappableTypes (DesignerType type, SQLType sqlType) {
        return sqlTypeManager.getTypeMapping  (sqlType, type) != null;
    }
    /**
     * Each entry pairs one SQL type with one designer type. Repeated SQL types give one SQL type
     * several designer counterparts, such as DECIMAL with big decimal, scaled decimal and double.
     * The reverse also holds: binary and raw message both reach VARBINARY, LONGVARBINARY, BINARY
     * and BLOB.
     */
    private static TypeMapping[] sqlTypeMappings = {
            new TypeMapping (SQLType.INTEGER, DataTypeConstants.DESIGNER_INT_TYPE),
            new TypeMapping (SQLType.SMALLINT , DataTypeConstants.DESIGNER_INT_TYPE),
            new TypeMapping (SQLType.TINYINT , DataTypeConstants.DESIGNER_INT_TYPE),
            new TypeMapping (SQLType.BIGINT , DataTypeConstants.DESIGNER_BIG_INT_TYPE),
            new TypeMapping (SQLType.BIGINT , DataTypeConstants.DESIGNER_LONG_TYPE),
            new TypeMapping (SQLType.VARCHAR , DataTypeConstants.DESIGNER_STRING_TYPE),
            new TypeMapping (SQLType.LONGVARCHAR, DataTypeConstants.DESIGNER_STRING_TYPE),
            new TypeMapping (SQLType.CHAR, DataTypeConstants.DESIGNER_STRING_TYPE),
            new TypeMapping (SQLType.CHAR, DataTypeConstants.DESIGNER_CHAR_TYPE),
            new TypeMapping (SQLType.DOUBLE,DataTypeConstants.DESIGNER_DOUBLE_TYPE),
            new TypeMapping (SQLType.FLOAT,DataTypeConstants.DESIGNER_FLOAT_TYPE),
            new TypeMapping (SQLType.DECIMAL,DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE),
            new TypeMapping (SQLType.DECIMAL,DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE),
            new TypeMapping (SQLType.DECIMAL,DataTypeConstants.DESIGNER_DOUBLE_TYPE),
            new TypeMapping (SQLType.NUMERIC,DataTypeConstants.DESIGNER_DOUBLE_TYPE),
            new TypeMapping (SQLType.NUMERIC,DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE),
            new TypeMapping (SQLType.NUMERIC,DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE),
            new TypeMapping (SQLType.REAL,DataTypeConstants.DESIGNER_FLOAT_TYPE),
            new TypeMapping (SQLType.TIMESTAMP, DataTypeConstants.DESIGNER_DATE_TIME_TYPE),
            new TypeMapping (SQLType.DATE, DataTypeConstants.DESIGNER_DATE_TIME_TYPE),
            new TypeMapping (SQLType.TIME, DataTypeConstants.DESIGNER_DATE_TIME_TYPE),
            new TypeMapping (SQLType.DATE, DataTypeConstants.DESIGNER_DATE_ONLY_TYPE),
            new TypeMapping (SQLType.TIME, DataTypeConstants.DESIGNER_TIME_ONLY_TYPE),
            
            new TypeMapping (SQLType.BIT,DataTypeConstants.DESIGNER_BOOLEAN_TYPE),
            new TypeMapping (SQLType.VARBINARY,DataTypeConstants.DESIGNER_BINARY_TYPE),
            new TypeMapping (SQLType.LONGVARBINARY,DataTypeConstants.DESIGNER_BINARY_TYPE),
            new TypeMapping (SQLType.BINARY,DataTypeConstants.DESIGNER_BINARY_TYPE),
            new TypeMapping (SQLType.BLOB,DataTypeConstants.DESIGNER_BINARY_TYPE),
            new TypeMapping (SQLType.VARBINARY,DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE),
            new TypeMapping (SQLType.LONGVARBINARY,DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE),
            new TypeMapping (SQLType.BINARY,DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE),
            new TypeMapping (SQLType.BLOB,DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE),
            new TypeMapping (SQLType.CLOB,DataTypeConstants.DESIGNER_STRING_TYPE),
            new TypeMapping (SQLType.TIMESTAMP, DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE),
            new TypeMapping (SQLType.DATE, DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE),
            new TypeMapping (SQLType.TIME, DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE),
            new TypeMapping (SQLType.DATE, DataTypeConstants.DESIGNER_ISO_DATE_TYPE),
            new TypeMapping (SQLType.TIME, DataTypeConstants.DESIGNER_ISO_TIME_TYPE),
            new TypeMapping (SQLType.NVARCHAR, DataTypeConstants.DESIGNER_STRING_TYPE) 
    };
    /**
     * Must stay declared after sqlTypeMappings, because static fields initialize in text order and
     * an earlier placement would hand the manager a null table.
     */
    private static final FormatTypeMappingManager sqlTypeManager =
        new FormatTypeMappingManager (sqlTypeMappings, SQLType.class);
}
