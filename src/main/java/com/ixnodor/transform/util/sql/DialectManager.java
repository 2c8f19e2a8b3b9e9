/*
 * Holds one type-mapping table per SQL dialect, built once at class load from flat arrays of
 * standard-name and dialect-name pairs. Lookups by dialect name ignore case, and the dialect names
 * come back sorted.
 */
package com.ixnodor.transform.util.sql;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The SQL dialects that schema SQL can be written for. Each dialect is a table from a standard
 * SQL type name (as in SQLType) to the column type that dialect uses in its place; a type not in
 * the table keeps its standard name.
 */
public class DialectManager
{
    /**
     * Dialect name to type table, sorted by name so the choices list in a stable order.
     */
    private static final Map dialects = new TreeMap(String.CASE_INSENSITIVE_ORDER);

    /**
     * Runs at class load, so every dialect is present before getDialects or getDialect can return
     * anything.
     */
    static
    {
        // Each array reads as key, value, key, value: here BLOB maps to LONGVARBINARY and CLOB to
        // LONGVARCHAR, while the first pair maps a name to itself, which is the same as leaving it
        // out.
        add("hsql", new String[] {"LONGVARBINARY", "LONGVARBINARY", "BLOB", "LONGVARBINARY", "CLOB", "LONGVARCHAR"});
        add("oracle", new String[] {"VARCHAR", "VARCHAR2", "NVARCHAR", "NVARCHAR2", "LONGVARCHAR", "CLOB",
            "BIGINT", "NUMBER(19)", "TINYINT", "NUMBER(3)", "BIT", "NUMBER(1)", "DOUBLE", "DOUBLE PRECISION",
            "BINARY", "RAW", "VARBINARY", "RAW", "LONGVARBINARY", "BLOB", "TIME", "DATE"});
        add("mysql", new String[] {"LONGVARCHAR", "LONGTEXT", "CLOB", "LONGTEXT", "LONGVARBINARY", "LONGBLOB",
            "BLOB", "LONGBLOB", "TIMESTAMP", "DATETIME"});
        add("sybase", new String[] {"LONGVARCHAR", "TEXT", "CLOB", "TEXT", "LONGVARBINARY", "IMAGE", "BLOB", "IMAGE",
            "TIMESTAMP", "DATETIME", "DOUBLE", "DOUBLE PRECISION", "BIGINT", "NUMERIC(19,0)"});
        add("mssql", new String[] {"LONGVARCHAR", "TEXT", "CLOB", "TEXT", "LONGVARBINARY", "IMAGE", "BLOB", "IMAGE",
            "TIMESTAMP", "DATETIME", "DOUBLE", "FLOAT"});
        add("db2", new String[] {"LONGVARCHAR", "CLOB", "LONGVARBINARY", "BLOB", "BIT", "SMALLINT",
            "TINYINT", "SMALLINT", "DOUBLE", "DOUBLE"});
        add("interbase", new String[] {"LONGVARCHAR", "BLOB SUB_TYPE 1", "CLOB", "BLOB SUB_TYPE 1",
            "LONGVARBINARY", "BLOB", "BIT", "SMALLINT", "TINYINT", "SMALLINT", "DOUBLE", "DOUBLE PRECISION"});
        add("progress", new String[] {"LONGVARCHAR", "VARCHAR", "BIT", "BIT", "DOUBLE", "DOUBLE PRECISION"});
        add("sapdb", new String[] {"LONGVARCHAR", "LONG", "CLOB", "LONG", "LONGVARBINARY", "LONG BYTE",
            "BLOB", "LONG BYTE", "BIT", "BOOLEAN", "TINYINT", "SMALLINT", "BIGINT", "FIXED(19,0)"});
        add("postgres", new String[] {"LONGVARCHAR", "TEXT", "CLOB", "TEXT", "BINARY", "BYTEA", "VARBINARY", "BYTEA",
            "LONGVARBINARY", "BYTEA", "BLOB", "BYTEA", "BIT", "BOOLEAN", "TINYINT", "SMALLINT",
            "DOUBLE", "DOUBLE PRECISION"});
        add("saphana", new String[] {"LONGVARCHAR", "NCLOB", "LONGVARBINARY", "BLOB", "BIT", "BOOLEAN",
            "DOUBLE", "DOUBLE"});
    }

    private static void add(String name, String[] typePairs)
    {
        Properties types = new Properties();
        // The bound i + 1 < length drops a trailing entry that has no partner; e.g. {"BIT",
        // "BOOLEAN", "X"} gives only BIT=BOOLEAN. A name repeated in the array keeps its last
        // value.
        for (int i = 0; i + 1 < typePairs.length; i += 2)
        {
            types.setProperty(typePairs[i], typePairs[i + 1]);
        }
        // Adding the same dialect name again, in any case, replaces the earlier table.
        dialects.put(name, types);
    }

    /**
     * The names of all known dialects, in alphabetical order.
     */
    public static String[] getDialects()
    {
        // The TreeMap's key set is already sorted case-insensitively, so the array comes out
        // alphabetical without a sort here.
        return (String[]) dialects.keySet().toArray(new String[dialects.size()]);
    }

    /**
     * The type table of the named dialect (case ignored), or null when no such dialect is known,
     * e.g. for "XML Schema" or null.
     */
    public static Properties getDialect(String name)
    {
        // The case-insensitive comparator cannot compare null, so without this check a null name
        // would throw from the map lookup.
        if (name == null)
        {
            return null;
        }
        // Returns the stored Properties object itself, so a caller that changes it changes the
        // table every later lookup sees.
        return (Properties) dialects.get(name);
    }
}
