/*
 * Models one database table in a persistence design tree: its column fields are DatabaseField
 * entries, and its nested sub-tables are DatabaseSection entries whose section formats are again
 * DatabaseTableFormat. Validation runs the base checks, then key checks, then table-name checks,
 * and reports everything to a ValidationMessageListener. Foreign keys are resolved by climbing
 * from the key's table through parent sections to ancestor tables, matching the table name first
 * and then the column name. Helper scans walk the fields in order, skip sub-table sections, and
 * feed validation, schema export to a Table, and diffing.
 */
package com.ixnodor.transform.design.persistence;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.MessageStructure;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.sql.SQLType;
import com.ixnodor.transform.util.sql.schema.Column;
import com.ixnodor.transform.util.sql.schema.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as both the normalized format and its own MessageStructure: getNormalizedFormat returns
 * this object, and getMessage returns null.
 */
public class DatabaseTableFormat extends MessageNormalizedFormat implements MessageStructure {
    public static final String DEFAULT_ROOT_TABLE_NAME = "RootTable";
    /**
     * Holds the same text as the property label that diff passes to DiffHelper for the table name.
     */
    public static final String TABLE_NAME = "Table Name";
    /**
     * Holds the same text as the property label that diff passes to DiffHelper for the schema.
     */
    public static final String SCHEMA = "Schema";

    /**
     * Can only be set through the package-private setter, so only code in this package attaches a
     * manager.
     */
    PersistenceManager persistenceManager;

    /**
     * A null value means unqualified: getQualifiedTableName then returns the bare name, and
     * toDatabaseTable passes null through to Table.
     */
    String schema;


    private static final long serialVersionUID = -8087809232704668764L;

    /**
     * The table name is stored as the format name. Section support is switched on so that
     * sub-tables can be nested under this table.
     */
    public DatabaseTableFormat(String tableName) {
        super(tableName);
        setSectionSupported(true);
    }

    void setPersistenceManager(PersistenceManager persistenceManager) {
        this.persistenceManager = persistenceManager;
    }

    public PersistenceManager getPersistenceManager() {
        return persistenceManager;
    }

    public String getMessageName() {
        return getName();
    }

    public IMessage getMessage() {
        return null;
    }

    public MessageNormalizedFormat getNormalizedFormat() {
        return this;
    }

    /**
     * Renames the format itself, so setTableName and setName change the same value.
     */
    public void setTableName(String tableName) {
        super.setName(tableName);
    }

    public String getTableName() {
        return super.getName();
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getSchema() {
        return schema;
    }

    /**
     * Only null is tested. With schema "sales" and name "ORDERS" the result is "sales.ORDERS";
     * with a null schema it is "ORDERS"; with an empty schema it is ".ORDERS".
     */
    public String getQualifiedTableName() {
        return schema == null ? super.getName() : schema + "." + super.getName();
    }

    /**
     * Returns a 1-based position counted among column fields only, with sections skipped. Fields
     * are matched by identity. For fields [A, subTable, B], B gives 2; a field not found gives -1.
     * The field's parent format must be a DatabaseTableFormat, or the cast fails.
     */
    public static int getDBFieldIndex(DatabaseField dbField) {
        DatabaseTableFormat parentFormat = (DatabaseTableFormat) dbField.getParentFormat();
        int dbfFldCount = parentFormat.getFieldCount();
        int dbFldIndex = 1;
        for (int i = 0; i < dbfFldCount; i++) {
            DataField fld = parentFormat.getField(i);
            if (fld instanceof DatabaseField) {
                if (fld == dbField) {
                    return dbFldIndex;
                }
                dbFldIndex++;
            }
        }
        return -1;
    }

    public void validateTableName(ValidationMessageListener listener) {
        getParentSection();

        // Flags any character that is not a Java identifier part, such as a space or a hyphen, and
        // reports it only as a warning. An empty name passes this check and is caught by the error
        // just below.
        if (hasSpecialChars(getTableName())) {
            listener.validationWarning("",
                    "Table name '" + getTableName() + "' contains special character(s), " + "which may not be supported in some databases.", getParentSection(),
                    "Persistence Designer");
        }

        if (StringUtils.isEmpty(getTableName())) {
            listener.validationError("", "Table name cannot be emtpy.", getParentSection(), "Persistence Designer");
        }

        // Only the first XML field found is type-checked, because getXMLField stops at the first
        // match.
        DatabaseField xmlField = getXMLField();

        if (xmlField != null) {
            if (xmlField.getType() != DataTypeConstants.DESIGNER_BINARY_TYPE && xmlField.getType() != DataTypeConstants.DESIGNER_STRING_TYPE) {
                listener.validationError("", "Invalid type for XML Field. " + xmlField.getType() + " is not supported;"
                    + " you need to use either Stirng or Binary type", xmlField, "Persistence Designer");
            }
        }
    }

    private static boolean hasSpecialChars(String tableName) {
        for (int i = 0; i < tableName.length(); i++) {
            if (!Character.isJavaIdentifierPart(tableName.charAt(i))) {
                return true;
            }
        }

        return false;
    }


    /**
     * Base-format validation runs first, then key rules, then table-name rules, so messages arrive
     * in that order.
     */
    public void validate(ValidationMessageListener listener) {
        super.validate(listener);

        checkAndReportKeysProblems(listener);

        validateTableName(listener);
    }

    void checkAndReportKeysProblems(ValidationMessageListener listener) {
        // check autogeneration
        for (int i = 0; i < getFieldCount(); i++) {
            DataField fld = getField(i);

            if (fld instanceof DatabaseField) {
                DatabaseField dbField = (DatabaseField) fld;

                if (dbField.isAutoGenerate()) {
                    if (!canAutoGenerate(dbField)) {
                        listener.validationError("",
                                "Cannot autogenerate field " + dbField.getQualifiedName()
                                        + ". Autogeneration is supported only for INTEGER, BIGINT and VARCHAR type fields", dbField, "Auto Generate");
                    }
                }
            }
        }

        DatabaseField[] fkfields = getForeignKeyFields();

        // The root is detected by identity with getRootFormat. The root must have no foreign key
        // and at least one primary key.
        if (getRootFormat() == this) {
            // for root table
            if (fkfields.length > 0) {
                listener.validationError("", "The root table cannot have a foreign key", this, "Foreign Key");
            }

            DatabaseField[] pkfields = getPrimaryKeyFields();

            if (pkfields.length == 0) {
                listener.validationError("", "The root table should have a primary key.", this, "Primary Key");
            }
        } else {
            // for non-root table
            if (fkfields.length == 0) {
                listener.validationError("", "The table '" + getName() + "' does not have a foreign key defined", getParentSection(), null);
            }

            for (int i = 0; i < fkfields.length; i++) {
                DatabaseField fk = fkfields[i];

                String ftable = fk.getForeignKeyTable();
                String fcol = fk.getForeignKeyColumn();

                // The table name is checked before the column name, so a key with neither gets
                // only the table error.
                if (ftable == null || ftable.length() == 0) {
                    listener.validationError("", "No foreign table specified for the foreign key field '" + fk.getQualifiedName() + "'", fk, "Foreign Key Table");
                } else {
                    if (fcol == null || fcol.length() == 0) {
                        listener.validationError("", "No foreign column specified for the foreign key field '" + fk.getQualifiedName() + "'", fk, "Foreign Key Column");
                    } else {
                        // This table is in the non-root branch and so has a parent section, which
                        // getForeignKeyReference needs for its upward search.
                        DatabaseField referredKey = getForeignKeyReference(fk);

                        if (referredKey != null) {
                            if (referredKey.getSQLType() != fk.getSQLType()) {
                                listener.validationError("", "The foreign key field '" + fk.getQualifiedName() + "' is not the same type as " + "the column it references (" + referredKey.getQualifiedName() + ")", fk, null);
                            }

                            if (!referredKey.isPrimaryKey()) {
                                listener.validationError("",
                                        "The foreign key field '" + fk.getQualifiedName() + "' references a field " + "(" + referredKey.getQualifiedName() + ")"
                                                + " which is not a primary key", fk, null);
                            }
                        } else {
                            listener.validationError("",
                                    "The foreign key field '" + fk.getQualifiedName() + "' refers to table " + "(" + fk.getForeignKeyTable() + ")" + " and "
                                            + " column " + "(" + fk.getForeignKeyColumn() + ")" + " which is not in one of its parent tables ", fk, null);
                        }
                    }
                }
            }

            DatabaseField[] pkfields = getPrimaryKeyFields();

            // A table without a primary key is reported only when it has child sections, which
            // lets leaf tables omit one.
            if (pkfields.length == 0 && hasChildSection()) {
                listener.validationError("", "Missing primary key field in table '" + getName() + "'." + " Only leaf level tables need not have primary key.", getParentSection(),
                        "Primary Key");
            }
        }
    }

    /**
     * The SQL type and the designer type are checked against separate allowed sets, with no
     * pairing between them. For example, VARCHAR with DESIGNER_LONG_TYPE returns true, while
     * DECIMAL with any designer type returns false.
     */
    public static boolean canAutoGenerate(DatabaseField fld) {
        SQLType sqlType = fld.getSQLType();
        if (sqlType == SQLType.INTEGER || sqlType == SQLType.BIGINT|| sqlType == SQLType.VARCHAR) {
            if (fld.getType() == DataTypeConstants.DESIGNER_INT_TYPE 
                    || fld.getType() == DataTypeConstants.DESIGNER_LONG_TYPE 
                    || fld.getType() == DataTypeConstants.DESIGNER_STRING_TYPE) {
                return true;
            }
        }

        return false;
    }

    /**
     * Recursively covers dbf and every nested sub-table. An unresolved key is stored with a null
     * value in foreignKeyVsRefMap and is left out of foreignRefVsKeyMap. If two keys reference the
     * same column, put keeps the later one in the reverse map. Resolution uses the static lookup,
     * so the receiver's own fields play no part.
     */
    public void prepareForeignKeyFieldMap(DatabaseTableFormat dbf, Map foreignKeyVsRefMap, Map foreignRefVsKeyMap) {
        DatabaseField[] fkfields = dbf.getForeignKeyFields();
        for (int i = 0; i < fkfields.length; i++) {
            DatabaseField fk = fkfields[i];
            DatabaseField referredKey = getForeignKeyReference(fk);

            if (referredKey == null) {
                foreignKeyVsRefMap.put(fk, referredKey);
            } else {
                foreignKeyVsRefMap.put(fk, referredKey);
                foreignRefVsKeyMap.put(referredKey, fk);
            }
        }

        for (int i = 0; i < dbf.getFieldCount(); i++) {
            DataField fld = dbf.getField(i);
            if (fld instanceof DatabaseSection) {
                prepareForeignKeyFieldMap((DatabaseTableFormat) ((DatabaseSection) fld).getSectionFormat(), foreignKeyVsRefMap, foreignRefVsKeyMap);
            }
        }

    }

    /**
     * Lets generic designer code create database-specific columns without knowing the concrete
     * class.
     */
    public DataField createField(String name, DesignerType type) {
        return new DatabaseField(name, type);
    }

    /**
     * Lets generic designer code create database-specific sub-tables.
     */
    public DataFieldSection createSection(String name) {
        DatabaseSection nf = new DatabaseSection(name);

        return nf;
    }

    public DataFieldSection createSection(String name, DataFormat df) {
        DatabaseSection nf = new DatabaseSection(name, df);
        return nf;
    }

    public DesignerType[] getTypes() {
        return NormalizedFormat.getDataTypes();
    }

    /**
     * Uses the first entry of the shared normalized type list.
     */
    public DesignerType getDefaultFieldType() {
        return getTypes()[0];
    }

    public String getDefaultFieldName() {
        return "New Column";
    }

    public String getDefaultSectionName() {
        return "New SubTable";
    }

    /**
     * Keeps field order, and returns an empty array when there are no primary keys.
     */
    public DatabaseField[] getPrimaryKeyFields() {
        List pkfields = new ArrayList();
        for (int i = 0; i < getFieldCount(); i++) {
            DataField fld = getField(i);
            if (fld instanceof DatabaseField) {
                DatabaseField dbf = (DatabaseField) fld;

                if (dbf.isPrimaryKey()) {
                    pkfields.add(dbf);
                }
            }
        }

        return (DatabaseField[]) pkfields.toArray(new DatabaseField[pkfields.size()]);
    }

    /**
     * Keeps field order, and returns an empty array when this table has no foreign keys.
     */
    public DatabaseField[] getForeignKeyFields() {
        List fkfields = new ArrayList();

        for (int i = 0; i < getFieldCount(); i++) {
            DataField fld = getField(i);
            if (fld instanceof DatabaseField) {
                DatabaseField dbf = (DatabaseField) fld;

                if (dbf.isForeignKey()) {
                    fkfields.add(dbf);
                }
            }
        }

        return (DatabaseField[]) fkfields.toArray(new DatabaseField[fkfields.size()]);
    }

    /**
     * The search starts at the table that contains the key's own table, not at the key's table.
     * That owning table must have a parent section, so the method applies only to keys in non-root
     * tables.
     */
    public static DatabaseField getForeignKeyReference(DatabaseField fk) {
        String tableName = fk.getForeignKeyTable();
        String colName = fk.getForeignKeyColumn();

        DatabaseTableFormat parentFormat = (DatabaseTableFormat) fk.getParentFormat();
        DataFieldSection parentSection = parentFormat.getParentSection();
        DatabaseTableFormat parentparentFormat = (DatabaseTableFormat) parentSection.getParentFormat();

        return findDatabaseField(parentparentFormat, tableName, colName);
    }

    /**
     * Climbs one table per call until a name matches exactly (case-sensitive equals) and then
     * returns getField(colName) from that table. It stops at the first matching ancestor even if
     * that table lacks the column. It returns null after the root. For Root > Order > Line with a
     * key in Line naming ("Root", "ID"), the search checks Order, then Root, and returns Root's
     * ID. A null tableName never matches, so the result is null.
     */
    public static DatabaseField findDatabaseField(DatabaseTableFormat parentFormat, String tableName, String colName) {
        if (parentFormat.getName().equals(tableName)) {
            DataField fld = parentFormat.getField(colName);

            return (DatabaseField) fld;
        }

        DataFieldSection parentSection = parentFormat.getParentSection();

        if (parentSection == null) {
            return null;
        }

        DatabaseTableFormat parentparentFormat = (DatabaseTableFormat) parentSection.getParentFormat();

        return findDatabaseField(parentparentFormat, tableName, colName);
    }

    /**
     * Only direct column fields become Columns. Sub-table sections are not exported into this
     * Table.
     */
    public Table toDatabaseTable() {
        Table table = new Table(getName(), schema, null);

        for (int i = 0; i < getFieldCount(); i++) {
            DataField fld = getField(i);

            if (fld instanceof DatabaseField) {
                DatabaseField dbf = (DatabaseField) fld;
                Column col = new Column(dbf.getName(), dbf.getSQLType());

                // Copies length, scale, nullability, key flags and foreign key targets field by
                // field, so the Table mirrors the design settings of each column.
                col.setSqlColumnLength(dbf.getMaximumLength());
                col.setSqlDecimalLength(dbf.getDecimalLength());

                col.setNullable(dbf.isNullable());
                col.setPrimaryKey(dbf.isPrimaryKey());
                col.setForeignKey(dbf.isForeignKey());
                col.setForeignKeyTable(dbf.getForeignKeyTable());
                col.setForeignKeyColumn(dbf.getForeignKeyColumn());

                col.setDescription(dbf.getDescription());

                table.addColumn(col);
            }

        }
        return table;
    }

    /**
     * Base-format differences are reported first. The cast requires the other element to be a
     * DatabaseTableFormat. Name and schema differences are attached to each side's parent section.
     */
    public void diff(IDesignElement with, DiffMessageListener listener) {
        super.diff(with, listener);

        DatabaseTableFormat other = (DatabaseTableFormat) with;
        DiffHelper.diffString(getTableName(), other.getTableName(), getParentSection(), other.getParentSection(), "Table Name", listener, false);
        DiffHelper.diffString(getSchema(), other.getSchema(), getParentSection(), other.getParentSection(), "Schema", listener, false);
    }

    /**
     * Returns the first column flagged as XML in field order, or null when there is none.
     */
    public DatabaseField getXMLField() {
        for (int i = 0; i < getFieldCount(); i++) {
            DataField fld = getField(i);

            if (fld instanceof DatabaseField) {
                DatabaseField dbField = (DatabaseField) fld;

                if (dbField.isXMLField()) {
                    return dbField;
                }
            }
        }

        return null;
    }


    public boolean hasXMLField() {
        if (getXMLField() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks only at this table's direct columns; binary columns in sub-tables are not counted.
     */
    public boolean hasBinaryField() {
        for (int i = 0; i < getFieldCount(); i++) {
            DataField fld = getField(i);

            if (fld instanceof DatabaseField) {
                DatabaseField dbField = (DatabaseField) fld;

                if (dbField.getType() == DataTypeConstants.DESIGNER_BINARY_TYPE) {
                    return true;
                }
            }
        }

        return false;
    }
}
