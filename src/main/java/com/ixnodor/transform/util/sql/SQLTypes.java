/*
 * Converts between SQL type names, SQLType values and java.sql.Types codes, and gives each type's
 * default lengths and length rules; null stands for "no type" throughout.
 */
package com.ixnodor.transform.util.sql;

/**
 * Lookups over the SQLType enumeration: by name, and the length rules each type carries.
 */
public class SQLTypes
{
    /**
     * Returns the type of that SQL name, ignoring case and surrounding blanks, e.g. "varchar"
     * gives VARCHAR. Null or an unknown name gives null.
     */
    public static SQLType getSQLType(String typeName)
    {
        if (typeName == null)
        {
            return null;
        }
        // Trimming and upper-casing first lets " varchar " and "VarChar" find the same type.
        return SQLType.valueOf(typeName.trim().toUpperCase());
    }

    /**
     * The SQL name of the type; null for no type.
     */
    public static String getSQLTypeName(SQLType sqlType)
    {
        return sqlType == null ? null : sqlType.getName();
    }

    /**
     * The name of a java.sql.Types code, e.g. 2002 gives "STRUCT"; an unknown code gives the code
     * itself.
     */
    public static String getSQLTypeName(int sqlType)
    {
        // Scans the public fields of java.sql.Types by reflection and returns the name of the
        // first int constant equal to the code; e.g. the code of Types.VARCHAR gives "VARCHAR",
        // while 9999 matches nothing and falls through to "9999".
        for (java.lang.reflect.Field field : java.sql.Types.class.getFields())
        {
            try
            {
                if (field.getType() == int.class && field.getInt(null) == sqlType)
                {
                    return field.getName();
                }
            }
            catch (IllegalAccessException e)
            {
                // public constants of java.sql.Types are always readable
            }
        }
        return String.valueOf(sqlType);
    }

    /**
     * Default column length for the type; 0 for no type.
     */
    public static int getDefaultLength(SQLType sqlType)
    {
        return sqlType == null ? 0 : sqlType.getDefaultLength();
    }

    /**
     * Default decimal scale for the type; 0 for no type.
     */
    public static int getDefaultDecimal(SQLType sqlType)
    {
        return sqlType == null ? 0 : sqlType.getDefaultDecimal();
    }

    /**
     * True when a length may be given for a column of this type.
     */
    public static boolean isLengthValid(SQLType sqlType)
    {
        // A null type never allows a length or a scale, which matches the zero defaults returned
        // above.
        return sqlType != null && sqlType.isLengthApplies();
    }

    /**
     * True when a decimal scale may be given for a column of this type.
     */
    public static boolean isDecimalLengthValid(SQLType sqlType)
    {
        return sqlType != null && sqlType.isDecimalLengthApplies();
    }
}
