/*
 * Holds one named query against a single table and turns it into SQL text: a plain SELECT, a
 * row-range SELECT for a given database dialect, and a count(*) query. It also converts
 * caller-supplied parameter values into JDBC-ready objects. The shorter constructors all funnel
 * into the last one, which swaps null parameter arrays for empty ones so later loops never see
 * null. Each SELECT is built from optional text placed after the SELECT keyword, the column list
 * from the database meta info, the table name with its alias, any nested tables, and the where
 * condition appended verbatim. Parameter translation checks the count against the declared names,
 * then picks values in the order given by the transform indexes and converts each one by its
 * declared designer type.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.util.StringUtils;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class QueryDefImpl extends AbstractQueryDef implements QueryDef {

    public QueryDefImpl(String name, String tableName, DatabaseMetaInfo databaseMetaInfo, String whereCondition, String[] parameterNames, String[] parameterTypes,
                        int[] paramTransformIndexes) {
        this(name, null, tableName, databaseMetaInfo, whereCondition, parameterNames, parameterTypes, paramTransformIndexes);
    }

    public QueryDefImpl(String name, String schemaName, String tableName, DatabaseMetaInfo databaseMetaInfo, String whereCondition, String[] parameterNames, String[] parameterTypes, int[] paramTransformIndexes) {
        this(name, schemaName, tableName, databaseMetaInfo,
                null, null, whereCondition, parameterNames, parameterTypes, paramTransformIndexes, null/*nestedTablesAliasNames*/);
    }

    public QueryDefImpl(String name, String schemaName, String tableName, DatabaseMetaInfo databaseMetaInfo, String whereCondition, String[] parameterNames, String[] parameterTypes,
                        int[] paramTransformIndexes, Map nestedTablesAliasNames) {
        this(name, schemaName, tableName, databaseMetaInfo, null, null, whereCondition, parameterNames,
                parameterTypes, paramTransformIndexes, nestedTablesAliasNames);
    }

    public QueryDefImpl(String name, String tableName, DatabaseMetaInfo databaseMetaInfo, String preFields, String postFields,
                        String whereCondition, String[] parameterNames, String[] parameterTypes, int[] paramTransformIndexes) {
        this(name, null, tableName, databaseMetaInfo, preFields, postFields, whereCondition, parameterNames, parameterTypes, paramTransformIndexes);
    }
    
    public QueryDefImpl(String name, String schemaName, String tableName, DatabaseMetaInfo databaseMetaInfo,
                        String preFields, String postFields, String whereCondition, String[] parameterNames, String[] parameterTypes, int[] paramTransformIndexes) {

        this(name, schemaName, tableName, databaseMetaInfo,
                preFields, postFields, whereCondition, parameterNames, parameterTypes, paramTransformIndexes, null /*nestedTablesAliasNames*/);
    }

    /**
     * The parameter count comes from the names array, and toString and the translate methods index
     * names and types together, so the two arrays are treated as parallel and of equal length.
     */
    public QueryDefImpl(String name, String schemaName, String tableName, DatabaseMetaInfo databaseMetaInfo, String preFields, String postFields,
                        String whereCondition, String[] parameterNames, String[] parameterTypes, int[] paramTransformIndexes, Map nestedTablesAliasNames) {
        super(name, schemaName, tableName, databaseMetaInfo);
        this.preFieldsText = preFields;
        this.postFieldsText = postFields;
        this.whereCondition = whereCondition;
        this.parameterNames = parameterNames == null ? new String[0] : parameterNames;
        this.parameterTypes = parameterTypes == null ? new String[0] : parameterTypes;
        this.paramCount = this.parameterNames.length;
        this.paramTransformIndexes = paramTransformIndexes == null ? new int[0] : paramTransformIndexes;
        this.nestedTablesAliasNames = nestedTablesAliasNames;
    }

    public String getPreFieldsText() {
        return this.preFieldsText;
    }

    public void setPreFieldsText(String preFieldsText) {
        this.preFieldsText = preFieldsText;
    }

    @Override
    public String getPostFieldsText() {
        return this.postFieldsText;
    }

    public void setPostFieldsText(String postFieldsText) {
        this.postFieldsText = postFieldsText;
    }

    @Override
    public int getParameterCount(){
        return this.paramCount;
    }
    
    @Override
    public String[] getParameters(){
        return this.parameterNames;
    }
    
    
    @Override
    public String[] getParameterTypes(){
        return this.parameterTypes;
    }

    @Override
    public Map<String, String> getNestedTablesAliasNames() {
        return nestedTablesAliasNames;
    }

    public void setNestedTablesAliasNames(Map<String, String> nestedTablesAliasNames) {
        this.nestedTablesAliasNames = nestedTablesAliasNames;
    }

    String getNestedTablesSelectClause(Map<String, String> nestedTableQualifiedNames) {
        StringBuilder toRet = new StringBuilder();
        // Each entry becomes ", key value " in map iteration order, so {"S.ITEMS": "i"} yields ",
        // S.ITEMS i ". A null map yields an empty string, and so does an empty map.
        if (nestedTableQualifiedNames != null) {
            for (Map.Entry<String, String> entry : nestedTableQualifiedNames.entrySet()) {
                toRet.append(", ");
                toRet.append(entry.getKey()).append(" ");
                toRet.append(entry.getValue()).append(" ");
            }
            return toRet.toString();
        } else {
            return "";
        }
    }

    /**
     * The alias after the table name is whatever getTableName returns. The table falls back to
     * this query's own qualified name when the argument is empty. The result is also stored in
     * selectClause.
     */
    String getSelectClause(String qualifiedTableName, Map<String, String> nestedTableQualifiedNames, StringList columns) {
        String tableAliasName = getTableName();
        String post = getSelectTableName(qualifiedTableName);
        String pre = StringUtils.fixNull(this.preFieldsText);
        String selectClause = "SELECT " + pre + " " + this.databaseMetaInfo.toAllFieldsStr(tableAliasName, columns)
                + " FROM " + post + " " + tableAliasName + " " + getNestedTablesSelectClause(nestedTableQualifiedNames);
        this.selectClause = selectClause;
        return selectClause;
    }

    /**
     * Wraps an already built SELECT for paging, by dialect. Start is zero-based and count is the
     * number of rows. A dialect not tested below gets the clause back unchanged.
     */
    static public String getSelectRangeClause(int start, int count, String selectClause, DBDialect dialect, DatabaseMetaData databaseMetaData) throws TransformException {
        if (start < 0) {
            throw new TransformException("Start cannnot be negative value '" + start + "'");
        }
        if (count < 0) {
            throw new TransformException("Count cannnot be negative value '" + count + "'.");
        }
        if(dialect == DBDialect.HSQL){
            // substring(0, 6) keeps the first six characters, expected to be the SELECT keyword,
            // and substring(7) skips the space after it, so "SELECT a FROM t" with start 10 and
            // count 5 becomes "SELECT LIMIT 10, 5 a FROM t".
            selectClause = selectClause.substring(0, 6) +
                    " LIMIT " + start + ", " + count + " " + selectClause.substring(7);
        } else if(dialect == DBDialect.ORACLE){
            // ROWNUM counts from 1, so start is made one-based: start 10 and count 5 give rownum <
            // 16 and rnum >= 11, which keeps rows 11 to 15.
            start = start + 1;
            selectClause = "select * from (select a.*, ROWNUM rnum from(" + selectClause + ") a "
                            + " where rownum <" + (start + count) + ") where rnum >=" + start;
        } else if(dialect == DBDialect.DB2){
            // BETWEEN is inclusive and row_number starts at 1, so start 10 and count 5 become
            // BETWEEN 11 AND 15. When start is 0 the bounds stay BETWEEN 0 AND 5, which still
            // matches rows 1 to 5.
            if (start != 0) {
                count = start + count;
                start += 1;
            }
            // Trimming first lets the fixed offsets below land on the SELECT keyword even when the
            // clause has leading spaces.
            selectClause = selectClause.trim();
            selectClause = selectClause.substring(0, 6) +
                    " row_number() OVER ()   AS rid, " + selectClause.substring(7);

            selectClause = "SELECT * FROM (" + selectClause + ") AS t " +
                    "WHERE t.rid BETWEEN " + start + " AND " + count;
        } else if(dialect == DBDialect.MYSQL){
            selectClause =  selectClause +  " LIMIT " + start + ", " + count;
        } else if(dialect == DBDialect.MSSQL){
            selectClause = getMSSQLServerSpecificQuery(selectClause, databaseMetaData, start, count);
        } else if(dialect == DBDialect.POSTGRES){
            selectClause = selectClause +  " OFFSET " + start + " LIMIT " + count;
        } else if(dialect == DBDialect.SAPHANA){
            selectClause = selectClause +  " LIMIT " + count + " OFFSET " + start;
        }
        return selectClause;
    }

    /**
     * Builds the full SELECT with the where condition, then pages it the same way as the static
     * overload. The exception is DB2, where the query is rebuilt so the row number column sits
     * right after the pre-fields text inside the derived table.
     */
    String getSelectRangeClause(int start, int count, DBDialect dialect, DatabaseMetaData databaseMetaData, String qualifiedTableName, Map<String, String> nestedTableQualifiedNames, StringList columnNames) throws TransformException {
        String tableAliasName = getTableName();
        String post = getSelectTableName(qualifiedTableName);
        String pre = StringUtils.fixNull(this.preFieldsText);
        String selectClause = "SELECT " + pre + " " + this.databaseMetaInfo.toAllFieldsStr(tableAliasName, columnNames)
                + " FROM " + post + " " + tableAliasName + " " + getNestedTablesSelectClause(nestedTableQualifiedNames) + this.whereCondition;
        if (dialect == DBDialect.HSQL) {
            selectClause = selectClause.substring(0,6) +
                    " LIMIT " + start + ", " + count + " " + selectClause.substring(7);
        } else if(dialect == DBDialect.ORACLE){
            start = start + 1;
            selectClause = "select * from(select a.*, ROWNUM rnum from(" + selectClause +
                            ") a where rownum <" + (start + count) + ") where rnum >=" + start;
        } else if(dialect == DBDialect.DB2){
            if (start != 0) {
                count = start + count;
                start += 1;
            }
            // Uses the same bound shift as the static DB2 branch, giving rows start+1 through
            // start+count.
            selectClause = "SELECT * FROM (SELECT " + pre + " row_number() OVER () AS rid, "
                    + this.databaseMetaInfo.toAllFieldsStr(tableAliasName, columnNames)
                    + " FROM " + post + " " + tableAliasName + " " + getNestedTablesSelectClause(nestedTableQualifiedNames) + this.whereCondition + ") AS t "
                    + "WHERE t.rid BETWEEN " + start + " AND " + count;

        } else if(dialect == DBDialect.MYSQL){
            selectClause =  selectClause +  " LIMIT " + start + ", " + count;
        } else if(dialect == DBDialect.MSSQL) {
            selectClause = getMSSQLServerSpecificQuery(selectClause, databaseMetaData, start, count);
        } else if(dialect == DBDialect.POSTGRES){
            selectClause =  selectClause +  " OFFSET " + start + " LIMIT " + count;
        } else if(dialect == DBDialect.SAPHANA){
            selectClause =  selectClause +  " LIMIT " + count + " OFFSET " + start;
        }
        return selectClause;
    }
    
    String getSelectCountClause() {
        return getSelectCountClause(getQualifiedTableName());
    }

    String getSelectCountClause(String qualifiedTableName) {
        String post = getSelectTableName(qualifiedTableName);
        String pre = StringUtils.fixNull(this.preFieldsText);
        return "SELECT " + pre + " count(*) FROM " + post;
    }

    public static String getMSSQLServerSpecificQuery(String selectClause, DatabaseMetaData databaseMetaData, int start, int count) throws TransformException {
        // The check is a lowercase substring search over the whole text, so "select top" anywhere
        // in the clause, including inside a subquery, is rejected.
        if(selectClause.trim().toLowerCase().contains("select top")) {
            throw new TransformException("'Top' cannot be used with limit query function[s]");
        }
        // Starts with the newer syntax. Only a readable major version below 11 switches to the
        // ROW_NUMBER form, so null metadata or a failed version lookup keeps OFFSET/FETCH.
        boolean mssql2012 = true;

        try {
            if((databaseMetaData != null) && (databaseMetaData.getDatabaseMajorVersion() < 11)){
                mssql2012 = false;
            }
        } catch (SQLException e) {
            //ignore
        }
        if(mssql2012) {
            // SQL Server requires ORDER BY before OFFSET/FETCH, so a constant ordering is added
            // when the text has no "order by". For example, start 20 and count 10 yield "... ORDER
            // BY (SELECT NULL) OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY".
            String orderClause = (selectClause.toLowerCase().contains("order by")) ? "" : " ORDER BY (SELECT NULL)";
            selectClause = selectClause + orderClause +" OFFSET " + start + " ROWS FETCH NEXT " + count + " ROWS ONLY";
        } else {
            // Uses the same inclusive BETWEEN shift as DB2, with ROW_NUMBER numbered from 1 over
            // the wrapped query.
            if(start != 0) {
                count = start + count;
                start += 1;
            }
            selectClause = "SELECT * FROM ( SELECT ROW_NUMBER() OVER(ORDER BY (SELECT NULL)) AS row, " +
                    "t1.* FROM ( " + selectClause + ") t1) t2 WHERE t2.row BETWEEN " + start +
                    " AND " + count;
        }
        return selectClause;
    }

    private String getTableAliasName(){
        return StringUtils.rightStr(getQualifiedTableName(), ".");
    }
    
    /**
     * An empty or null override falls back to this query's own schema-qualified table.
     */
    private String getSelectTableName(String qualifiedTableName){
        if(StringUtils.isEmpty(qualifiedTableName)){
            return getQualifiedTableName();
        } else {
            return qualifiedTableName;
        }
    }
    
    String getQualifiedTableName() {
        // Without a schema the bare table name is used; otherwise the result is "schema.table".
        if(StringUtils.isEmpty(this.schemaName)){
            return this.tableName;
        } else {
            return this.schemaName + "." + this.tableName;
        }
    }
    
    @Override
    public String getSQL(){
        // Uses the query's own table, no nested tables and an empty column list.
        return getSQL(getQualifiedTableName(), null, new StringList());
    }

    @Override
    public String getSQL(String qualifiedTableName, Map<String, String> nestedTableQualifiedNames, StringList columns){
        getTableName();
        return  getSelectClause(qualifiedTableName, nestedTableQualifiedNames, columns) + this.whereCondition;
    }

    @Override
    public String getSQLRange(int start, int count, DBDialect dialect, DatabaseMetaData databaseMetaData) throws TransformException {
        return getSQLRange(start, count, dialect, databaseMetaData, getQualifiedTableName(), null, new StringList());
    }
    
    @Override
    public String getSQLRange(int start, int count, DBDialect dialect, DatabaseMetaData databaseMetaData, String qualifiedTableName, Map<String, String> nestedTableQualifiedNames, StringList columns) throws TransformException{
        return getSelectRangeClause(start, count, dialect, databaseMetaData, qualifiedTableName, nestedTableQualifiedNames, columns);
    }
    
    @Override
    public String getCountSQL(){
        return getCountSQL(getQualifiedTableName(), null);
    }
    
    @Override
    public String getCountSQL(String qualifiedTableName, Map<String, String> nestedTableQualifiedNames) {
        String tableAliasName = getTableName();
        // The count text gets the same alias, nested tables and where condition as the SELECT, so
        // both filter the same rows.
        return getSelectCountClause(qualifiedTableName) + " " + tableAliasName + " " + getNestedTablesSelectClause(nestedTableQualifiedNames) + this.whereCondition;
    }
    
    @Override
    public Object[] translateParams(Map params) throws TransformException{
        // A null map is treated as no parameters, which passes the check only when the query
        // declares none.
        if (params == null){
            params = new HashMap();
        }
        // SRT112 reports the query name, the expected count and the supplied count.
        if (params.size() != this.paramCount){
            throw TransformException.createFormatted("SRT112", new Object[]{name, String.valueOf(paramCount), String.valueOf(params.size())});
        }
        //Check the type    
        Object[] transformedParams = new Object[paramTransformIndexes.length];
        // Output follows paramTransformIndexes, not declaration order, and an index may pick the
        // same parameter more than once: names ["id", "from"] with indexes [1, 0] give [from, id].
        // A name missing from the map passes null to toSQLParam.
        for(int i = 0; i < paramTransformIndexes.length; i++){
            int paramTransformIndex = paramTransformIndexes[i];
            String paramName = parameterNames[paramTransformIndex];
            String type = parameterTypes[paramTransformIndex];
            Object paramValue = params.get(paramName);
            paramValue  = toSQLParam(paramValue, type);
            transformedParams[i] = paramValue;
        }
        return transformedParams;
    }
    
    @Override
    public Object[] translateParams(Object[] params) throws TransformException {
        if (params == null){
            params = new Object[0];
        }
        if (params.length != this.paramCount){
            throw TransformException.createFormatted("SRT112",
                    new Object[]{name, String.valueOf(paramCount), String.valueOf(params.length)});
        }
        //Check the type 
        Object[] transformedParams = new Object[paramTransformIndexes.length];
        for(int i = 0; i < paramTransformIndexes.length; i++){
            int paramTransformIndex = paramTransformIndexes[i];
            String paramName = parameterNames[paramTransformIndex];
            String type = parameterTypes[paramTransformIndex];
            // Values are taken by position, so params[k] belongs to parameterNames[k].
            Object paramValue = params[paramTransformIndex];
            paramValue  = toSQLParam(paramValue, type);
            transformedParams[i] = paramValue;
        }
        return transformedParams;
    }
    
    /**
     * Rejects a value unless its designer type accepts it; any Number is also accepted for a
     * numeric type. SRT115 names the query, the type and the value.
     */
    Object toSQLParam(Object paramValue, String type) throws TransformException {
        DesignerType designerType = DesignerType.valueOf(type);
        if (!designerType.isValueAssignable(paramValue) && 
                !(designerType.isNumeric() && (paramValue instanceof Number))){
            throw TransformException.createFormatted("SRT115", new Object[]{name, type, paramValue});
        }
        //Date conversion
        if (DesignerType.DESIGNER_CHAR_TYPE.equals(designerType)){
            paramValue = paramValue.toString();
        } else if (DesignerType.DESIGNER_DATE_TIME_TYPE.equals(designerType)){
            paramValue = new Timestamp(((Date) paramValue).getTime());
        } else if (DesignerType.DESIGNER_TIME_ONLY_TYPE.equals(designerType)){
            paramValue = new Time(((Date) paramValue).getTime());
        } else if (DesignerType.DESIGNER_DATE_ONLY_TYPE.equals(designerType)){
            paramValue = new java.sql.Date(((Date) paramValue).getTime());
        } else if (DesignerType.DESIGNER_ISO_DATE_TIME_TYPE.equals(designerType)){
            paramValue = new Timestamp(((Calendar) paramValue).getTime().getTime());
        } else if (DesignerType.DESIGNER_ISO_TIME_TYPE.equals(designerType)){
            paramValue = new Time(((Calendar) paramValue).getTime().getTime());
        } else if (DesignerType.DESIGNER_ISO_DATE_TYPE.equals(designerType)){
            paramValue = new java.sql.Date(((Calendar) paramValue).getTime().getTime());
        }
        return paramValue;
    }
    
    @Override
    public String toString(){
        // Renders a signature such as "name(type1 p1, type2 p2)" from the parallel type and name
        // arrays.
        FastStringBuffer str = new FastStringBuffer(name);
        str.append("(");
        for(int i = 0; i < this.parameterNames.length; i++){
            if (i > 0){
                str.append(", ");
            }
            str.append(this.parameterTypes[i]).append(" ").append(this.parameterNames[i]);
        }
        str.append(")");
        return str.toString();
    }
    
    /**
     * Set from the constructor argument, which may replace this empty default with null. The
     * SELECT and count builders wrap it in fixNull.
     */
    private String preFieldsText = "";
    private String postFieldsText = "";
    private final String  whereCondition;
    Map<String, String> nestedTablesAliasNames;
    
    final String[] parameterNames;
    final String[] parameterTypes;
    final int paramCount;
    final int[] paramTransformIndexes;
    /**
     * Holds the last text built by getSelectClause.
     */
    String selectClause = null;
    
    static final long serialVersionUID =  5053794282501561015L;
    
}
