/*
 * Describes a table's fields and builds parameterized SQL text from them: SELECT, SELECT count,
 * DELETE, UPDATE and INSERT, with one "?" placeholder per bound column. The primary-key and
 * foreign-key flags of each field decide which columns go into the column list and which into the
 * WHERE clause. Each generator walks the inherited field list through getFieldCount and
 * getFieldMetaInfo, skips entries that are not DatabaseFieldMetaInfo, and prefixes the schema
 * through getQualifiedTableName when one is given. The class also keeps named query definitions
 * and searches nested DatabaseSectionMetaInfo entries recursively, mapping normalized field or
 * section names back to database fields or nested table meta info.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Meta information of a database table, with helpers that generate the SQL
 * statements used to read and write its rows.
 * 
 * @see FieldMetaInfo
 */
public class DatabaseMetaInfo extends DataObjectMetaInfoImpl {

    /**
     * Query definitions keyed by QueryDef name; adding a definition whose name is already present
     * replaces the earlier one. getQueryImpl casts entries to QueryDefImpl, so it only works for
     * entries of that type.
     */
    Map queries = new HashMap();
    
    /**
     * Default data source name, kept until setDataSourceName replaces it.
     */
    protected String dataSourceName = "transformdb";
    /**
     * Default name of the unique-key generation table, kept until setUniqueKeyGenTableName
     * replaces it.
     */
    protected String uniqueKeyGenTableName = "UniqueKeyGenTable";
    
    public DatabaseMetaInfo(String name, FieldMetaInfo[] fields) {
        super(name, fields);
    }

    public void addQuery(QueryDef def) {
        queries.put(def.getName(), def);
    }
    
    QueryDefImpl getQueryImpl(String name) throws TransformException {
        QueryDefImpl def = (QueryDefImpl) queries.get(name);
        // An unknown name raises a TransformException built from message key SRT225 and the name,
        // so callers never receive null.
        if (def == null) {
            throw TransformException.createFormatted("SRT225", name);
        }
        return def;
    }
    
    public QueryDef[] getQueries() {
        // The array follows HashMap iteration order, so the order of the queries is not defined.
        return (QueryDef[]) queries.values().toArray(new QueryDef[queries.size()]);
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }


    public String getUniqueKeyGenTableName() {
        return uniqueKeyGenTableName;
    }

    /**
     * @param uniqueKeyGenTableName
     */
    public void setUniqueKeyGenTableName(String uniqueKeyGenTableName) {
        this.uniqueKeyGenTableName = uniqueKeyGenTableName;
    }

    /**
     * 
     * @param schemaName
     *            the name of the schema in which tableName should reside.
     * @param tableName
     * @param selectOnlyPK
     *            if true select only primary key columns in the resulting
     *            statement, otherwise select the columns of an empty column
     *            list.
     */
    public String generateSelectStatement(String schemaName,
            String tableName, boolean selectOnlyPK) {
        
        // Passes an empty column list, so when selectOnlyPK is false toAllFieldsStr yields nothing
        // and no columns are named after SELECT.
        return generateSelectStatement(schemaName, tableName, selectOnlyPK,
                new StringList());

    }
    
    /**
     * @param schemaName the name of the schema in which tableName should
     *            reside.
     * @param tableName
     * @param selectOnlyPK if true select only primary key columns in the
     *            resulting statement, otherwise select the columns given in
     *            columnNames.
     * @param columnNames the column names that are included in the select
     *            statement when selectOnlyPK is false.
     */
    public String generateSelectStatement(String schemaName, String tableName,
            boolean selectOnlyPK, StringList columnNames) {
        StringBuilder buf = new StringBuilder();
        StringBuilder namesStr = new StringBuilder();
        StringBuilder whereStr = new StringBuilder();
        // A single pass collects the primary-key column names (only in PK mode) and an equality
        // condition for every foreign-key field, both in field order.
        for (int i = 0; i < this.getFieldCount(); i++) {
            FieldMetaInfo info = getFieldMetaInfo(i);
            if (info instanceof DatabaseFieldMetaInfo) {
                if (selectOnlyPK && ((DatabaseFieldMetaInfo) info).isPrimaryKey()) {
                    if (namesStr.length() > 0) {
                        namesStr.append(",");
                    }
                    namesStr.append(tableName).append(".").append(info.getName());
                }
                if (((DatabaseFieldMetaInfo) info).isForeignKey()) {
                    if (whereStr.length() > 0) {
                        // Every condition ends in " =? ", so joining with "AND " gives, for
                        // example, "t.a =? AND t.b =? ".
                        whereStr.append("AND ");
                    }
                    whereStr.append(tableName).append(".").append(info.getName()).append(" =? ");
                }
            }
        }
        if (!selectOnlyPK) {
            // Outside PK mode the key list built above is discarded and replaced by the caller's
            // columns, each prefixed with the table name.
            namesStr = new StringBuilder(toAllFieldsStr(tableName, columnNames));
        }

        // The table name doubles as the alias that the column prefixes refer to. For example,
        // schema "s", table "t", key id and foreign key pid give "SELECT t.id FROM s.t t WHERE
        // t.pid =? ".
        buf.append("SELECT ").append(namesStr).append(" FROM ").append(
                getQualifiedTableName(schemaName, tableName)).append(" ")
                .append(tableName).append(" WHERE ").append(whereStr);
        return buf.toString();
    }

    /**
     * 
     * @param schemaName
     *            the name of the schema in which tableName should reside.
     */
    public String generateSelectCountStatement(String schemaName,
            String tableName) {
        StringBuilder buf = new StringBuilder("Select count(*) ");
        // Filters on every primary-key column, in field order. For example, keys a and b in table
        // t give "Select count(*)  FROM t t WHERE t.a =?  And t.b =? ".
        List primaryKeyFieldMetaInfo = getAllPrimaryKeyFieldInfo();
        StringBuilder whereStr = new StringBuilder();
        for (int i = 0; i < primaryKeyFieldMetaInfo.size(); i++) {
            FieldMetaInfo info = (FieldMetaInfo) primaryKeyFieldMetaInfo
            .get(i);
            if (i > 0) {
                whereStr.append(" And ");
            }
            whereStr.append(tableName).append(".").append(info.getName())
                    .append(" =? ");
        }

        buf.append(" FROM ").append(getQualifiedTableName(schemaName, tableName)).append(
                " ");
        buf.append(tableName);
        buf.append(" WHERE ").append(whereStr);

        return buf.toString();
    }

    /**
     * 
     * @param schemaName
     *            the name of the schema in which tableName should reside.
     */
    public String generateDeleteStatement(String schemaName, String tableName) {
        StringBuilder whereStr = new StringBuilder();

        List foreignKeyFieldMetaInfo = getAllForeignKeyFieldInfo();
        List primaryKeyFieldMetaInfo = getAllPrimaryKeyFieldInfo();
        // A table with any foreign-key field is deleted by its foreign keys (every child row of
        // one parent); otherwise the primary keys select the row. Placeholders follow field order.
        if (foreignKeyFieldMetaInfo.isEmpty()) {
            for (int i = 0; i < primaryKeyFieldMetaInfo.size(); i++) {
                FieldMetaInfo info = (FieldMetaInfo) primaryKeyFieldMetaInfo
                        .get(i);
                if (i > 0) {
                    whereStr.append(" And ");
                }
                whereStr.append(tableName).append(".").append(info.getName())
                        .append("=? ");
            }
        } else {
            for (int i = 0; i < foreignKeyFieldMetaInfo.size(); i++) {
                FieldMetaInfo info = (FieldMetaInfo) foreignKeyFieldMetaInfo
                        .get(i);
                if (i > 0) {
                    whereStr.append(" And ");
                }
                whereStr.append(tableName).append(".").append(info.getName())
                      .append("=? ");
            }
        }
        StringBuilder buf = new StringBuilder("DELETE FROM ").append(getQualifiedTableName(
                schemaName, tableName));
        // The alias is added only with a schema. So "DELETE FROM s.t t where t.id=? " has an
        // alias, while without a schema the bare name "t" is itself the prefix: "DELETE FROM t
        // where t.id=? ".
        if (StringUtils.isNotEmpty(schemaName)) {
            buf.append(" ").append(tableName);
        }
        buf.append(" where ");
       buf.append(whereStr);
        return buf.toString();
    }

    /**
     * 
     * @param schemaName
     *            the name of the schema in which tableName should reside.
     * @param tableName
     *            the table whose rows are updated
     */
    public String generateUpdateStatement(String schemaName,
            String tableName, StringList columnNames) {
        StringBuilder whereStr = new StringBuilder();
        StringBuilder fldStr = new StringBuilder();
        String qualifiedTableName = getQualifiedTableName(schemaName, tableName);
        
        
        // Names are trimmed before lookup. Each must resolve to a DatabaseFieldMetaInfo for the
        // cast to succeed. Primary-key columns are left out of the SET list, so keys are only ever
        // bound in the WHERE clause.
        for (Object columnName : columnNames) {
            FieldMetaInfo info = getFieldMetaInfo(columnName.toString().trim());
            if (!((DatabaseFieldMetaInfo) info).isPrimaryKey()) {
                if (fldStr.length() > 0) {
                    fldStr.append(", ");
                }
                fldStr.append(info.getName()).append(" =? ");
            }
        }
        
        List primaryKeyFieldMetaInfo = getAllPrimaryKeyFieldInfo();
        for (int i = 0; i < primaryKeyFieldMetaInfo.size(); i++) {
            FieldMetaInfo info = (FieldMetaInfo) primaryKeyFieldMetaInfo
                    .get(i);
            if (i > 0) {
                whereStr.append(" And ");
            }
            // UPDATE has no alias here, so the key columns are prefixed with the full
            // schema-qualified name. For example: "UPDATE s.t set name =?  where s.t.id =? ".
            whereStr.append(qualifiedTableName).append(".").append(info.getName())
                    .append(" =? ");
        }
        StringBuilder buf = new StringBuilder("UPDATE ")
                .append(qualifiedTableName);
        buf.append(" set ");
        buf.append(fldStr);
        buf.append(" where ");
        buf.append(whereStr);
        return buf.toString();
    }

    /**
     * Foreign-key fields of this level only, in field order; generateDeleteStatement relies on
     * that order for its placeholders.
     */
    public List<FieldMetaInfo> getAllForeignKeyFieldInfo() {
        List<FieldMetaInfo> toRet = new ArrayList<FieldMetaInfo>();
        for (int i = 0; i < getFieldCount(); i++) {
            FieldMetaInfo info = getFieldMetaInfo(i);
            if (info instanceof DatabaseFieldMetaInfo) {
                if ((((DatabaseFieldMetaInfo) info).isForeignKey())) {
                    toRet.add(info);
                }
            }
        }

        return toRet;
    }

    /**
     * Primary-key fields of this level, in field order. Callers must bind key values in this order
     * for the count, delete and update statements.
     */
    public List<DatabaseFieldMetaInfo> getAllPrimaryKeyFieldInfo() {
        List<DatabaseFieldMetaInfo> toRet = new ArrayList<DatabaseFieldMetaInfo>();
        for (int i = 0; i < getFieldCount(); i++) {
            FieldMetaInfo info = getFieldMetaInfo(i);
            if (info instanceof DatabaseFieldMetaInfo) {
                if ((((DatabaseFieldMetaInfo) info).isPrimaryKey())) {
                    toRet.add((DatabaseFieldMetaInfo) info);
                }
            }
        }

        return toRet;
    }

    public String generateInsertStatement() {
        // Uses this meta info's own name as the table; the empty schema takes the unqualified
        // branch of getQualifiedTableName.
        return generateInsertStatement("", name);
    }

    /**
     * 
     * @param schemaName
     *            the name of the schema in which tableName should reside.
     */
    public String generateInsertStatement(String schemaName, String tableName) {
        StringBuilder namesStr = new StringBuilder();
        StringBuilder valuesStr = new StringBuilder();
        int count = getFieldCount();
        // Every database field is inserted, keys included, with one "?" each. For example, fields
        // id and name in table t give "INSERT into t (id, name) Values(?, ?)".
        for (int i = 0; i < count; i++) {
            FieldMetaInfo info = getFieldMetaInfo(i);
            if (info instanceof DatabaseFieldMetaInfo) {
                DatabaseFieldMetaInfo metaInfo = (DatabaseFieldMetaInfo) info;
                if (namesStr.length() > 0) {
                    namesStr.append(", ");
                    valuesStr.append(", ");
                }
                namesStr.append(metaInfo.getName());
                valuesStr.append("?");
            }
        }
        StringBuilder buf = new StringBuilder("INSERT into ").append(getQualifiedTableName(schemaName, tableName));
        buf.append(" (").append(namesStr.toString()).append(")");
        buf.append(" Values(").append(valuesStr.toString()).append(")");
        return buf.toString();
    }

    public String toAllFieldsStr(String tableAliasName, StringList columns) {
        StringBuilder toRet = new StringBuilder(100);
        // Names are trimmed and looked up; any that does not resolve to a DatabaseFieldMetaInfo is
        // dropped. For example, alias "t" with " id" and "name" gives "t.id,t.name".
        for (Object column : columns) {
            FieldMetaInfo metaInfo = getFieldMetaInfo(column.toString().trim());
            if (metaInfo instanceof DatabaseFieldMetaInfo) {
                DatabaseFieldMetaInfo info = (DatabaseFieldMetaInfo) metaInfo;
                String allField = info.getName();
                if (toRet.length() > 0) {
                    toRet.append(',');
                }
                toRet.append(tableAliasName).append('.').append(allField);
            }
        }

        return toRet.toString();
    }

    public String getDataFieldQualifiedNameForNormalizedField(
            String noFieldName, boolean visitNestedSections) {
        DatabaseFieldMetaInfo dataFieldForNormalizedField = getDataFieldForNormalizedField(
                noFieldName, visitNestedSections);
        // Returns null when no database field maps to the normalized name.
        if (dataFieldForNormalizedField != null) {
            return dataFieldForNormalizedField.getQualifiedName();
        } else {
            return null;
        }
    }

    public DatabaseFieldMetaInfo getDataFieldForNormalizedField(
            String noFieldName, boolean visitNestedSections) {
        int count = getFieldCount();
        // Searches depth-first in field order and returns the first match. A section that comes
        // before a matching field is searched first. The recursion always passes true, so once
        // nested sections are visited every deeper level is searched too.
        for (int i = 0; i < count; i++) {
            FieldMetaInfo metaInfo = getFieldMetaInfo(i);
            if (metaInfo instanceof DatabaseFieldMetaInfo) {
                DatabaseFieldMetaInfo info = (DatabaseFieldMetaInfo) metaInfo;
                // A database field may be mapped to several normalized fields;
                // only fields mapped to exactly one are matched here.
                if (info.getNormalizedFieldNames().length == 1
                        && ArrayUtils.contains(info.getNormalizedFieldNames(),
                                noFieldName)) {
                    return info;
                }
            } else if (metaInfo instanceof DatabaseSectionMetaInfo) {
                if (visitNestedSections) {
                    // Assumes a nested section's data object meta info is a DatabaseMetaInfo; the
                    // cast fails otherwise.
                    DatabaseFieldMetaInfo found = ((DatabaseMetaInfo) ((DatabaseSectionMetaInfo) metaInfo)
                            .getDataObjectMetaInfo())
                            .getDataFieldForNormalizedField(noFieldName, true);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }

        return null;
    }

    public StringList getDBFieldsForNormalizedField(String noFieldName) {
        StringList databaseFieldNames = new StringList();
        // Unlike getDataFieldForNormalizedField, this also collects fields mapped to several
        // normalized names, and it looks only at this level. With no match the list is empty.
        for (int i = 0; i < getFieldCount(); i++) {
            FieldMetaInfo metaInfo = getFieldMetaInfo(i);
            if (metaInfo instanceof DatabaseFieldMetaInfo) {
                DatabaseFieldMetaInfo info = (DatabaseFieldMetaInfo) metaInfo;
                if (ArrayUtils.contains(info.getNormalizedFieldNames(), noFieldName)) {
                    databaseFieldNames.add(info.getName());
                }
            }
        }
        return databaseFieldNames;
    }

    public String getTableName() {
        // The table name is the qualified name inherited from the superclass.
        return getQualifiedName();
    }

    /**
     * @param qualifiedName
     */
    public DatabaseMetaInfo findDatabaseMetaInfo(String qualifiedName) {
        // Depth-first over nested sections: each section's qualified name is compared before its
        // children are searched. On a match it returns the section's DatabaseMetaInfo rather than
        // the section; with no match anywhere it returns null.
        for (int i = 0; i < getFieldCount(); i++) {
            FieldMetaInfo metaInfo = getFieldMetaInfo(i);
            if (metaInfo instanceof DatabaseSectionMetaInfo) {
                DatabaseSectionMetaInfo sectionMetaInfo = (DatabaseSectionMetaInfo) metaInfo;
                if (StringUtils.equals(sectionMetaInfo.getQualifiedName(),
                        qualifiedName)) {
                    return (DatabaseMetaInfo) sectionMetaInfo
                            .getDataObjectMetaInfo();
                } else {
                    DatabaseMetaInfo found = ((DatabaseMetaInfo) sectionMetaInfo
                            .getDataObjectMetaInfo())
                            .findDatabaseMetaInfo(qualifiedName);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * @param noSectionName
     */
    public DatabaseMetaInfo getDatabaseMetaInfoForNormalizedSection(
            String noSectionName) {
        // Returns null when no section at any depth maps to the normalized name.
        DatabaseSectionMetaInfo sectionForNormalizedSection = getSectionMetaInfoForNormalizedSection(noSectionName);
        if (sectionForNormalizedSection != null) {
            return (DatabaseMetaInfo) sectionForNormalizedSection
                    .getDataObjectMetaInfo();
        } else {
            return null;
        }
    }

    /**
     * @param noSectionName
     */
    public DatabaseSectionMetaInfo getSectionMetaInfoForNormalizedSection(
            String noSectionName) {
        // Depth-first like findDatabaseMetaInfo, but matches on the section's normalized field
        // name. Sections without one are only searched through, never matched, and nested levels
        // are always visited.
        for (int i = 0; i < getFieldCount(); i++) {
            FieldMetaInfo metaInfo = getFieldMetaInfo(i);
            if (metaInfo instanceof DatabaseSectionMetaInfo) {
                DatabaseSectionMetaInfo sectionMetaInfo = (DatabaseSectionMetaInfo) metaInfo;
                if (sectionMetaInfo.getNormalizedFieldName() != null
                        && sectionMetaInfo.getNormalizedFieldName().equals(
                                noSectionName)) {
                    return sectionMetaInfo;
                } else {
                    DatabaseSectionMetaInfo found = ((DatabaseMetaInfo) sectionMetaInfo
                            .getDataObjectMetaInfo())
                            .getSectionMetaInfoForNormalizedSection(noSectionName);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }
    

    
    public DatabaseFieldMetaInfo getXMLFIELDMetaInfo() {
      // Returns the first field at this level flagged as the XML field, or null if there is none;
      // nested sections are not searched.
      for (int i = 0; i < getFieldCount(); i++) {
          FieldMetaInfo fieldMetaInfo = getFieldMetaInfo(i);
        if (fieldMetaInfo instanceof DatabaseFieldMetaInfo) {
          if (((DatabaseFieldMetaInfo) fieldMetaInfo).isXmlField()) {
            return (DatabaseFieldMetaInfo) fieldMetaInfo;
          }
        }
      }
    return null;  
    }
    
    private String getQualifiedTableName(String schemaName, String tableName) {
        // Without a schema the bare table name is used; otherwise it becomes "schema.table", as in
        // "s.t".
        if (StringUtils.isEmpty(schemaName)) {
            return tableName;
        } else {
            return schemaName + "." + tableName;
        }
    }
}
