/*
 * Uses the normalized-format writer and reader for a table design element's database format, under
 * the "databaseformat" tag. The base class's section and field hooks then add table details and
 * column details: table name and schema go to each section whose format is a database table
 * format. Column settings go to each DatabaseField. Reading runs the base reader first, then reads
 * the table tags from the same element, mirroring the write order.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.persistence.DatabaseField;
import com.ixnodor.transform.design.persistence.DatabaseTableDesignElement;
import com.ixnodor.transform.design.persistence.DatabaseTableFormat;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.sql.SQLType;
import org.w3c.dom.Element;

/**
 * Writes the table design of a persistence manager: its root table format, written like a
 * normalized format under the "databaseformat" tag, with the table name and schema of each table
 * and the column details of each database field.
 */
public class DatabaseTableFormatXML extends NormalizedFormatXML {
    public static final String DATABASE_FORMAT_TAG = "databaseformat";
    static final String TABLE_NAME_TAG = "tablename";
    static final String SCHEMA_TAG = "schema";
    static final String SQL_TYPE_TAG = "sqltype";
    static final String COLUMN_LENGTH_TAG = "columnlength";
    static final String DECIMAL_LENGTH_TAG = "decimallength";
    static final String PRIMARY_KEY_TAG = "primarykey";
    static final String AUTO_GENERATE_TAG = "autogenerate";
    static final String AUTO_GEN_FORMULA_TAG = "autogenformula";
    static final String FOREIGN_KEY_TAG = "foreignkey";
    static final String FOREIGN_KEY_TABLE_TAG = "foreignkeytable";
    static final String FOREIGN_KEY_COLUMN_TAG = "foreignkeycolumn";
    static final String NORMALIZED_FIELD_TAG = "normalizedfieldname";
    static final String XML_FIELD_TAG = "xmlfield";

    public String getRootTag() {
        return DATABASE_FORMAT_TAG;
    }

    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) {
        // The element must be a DatabaseTableDesignElement; any other kind fails on this cast.
        DatabaseTableFormat format = ((DatabaseTableDesignElement) elm).getDatabaseFormat();
        StringBuffer toRet = writeNode(format, DATABASE_FORMAT_TAG, cxt);
        // the table of the root format goes before the end tag
        String end = endTag(DATABASE_FORMAT_TAG);
        // The last end tag of this name is the root's own, so the table tags land after any nested
        // content. This relies on the base writer having written that end tag.
        int at = toRet.lastIndexOf(end);
        StringBuffer table = new StringBuffer();
        // The table name is always written; the schema only when it is not empty.
        writeTableInfo(format, table);
        toRet.insert(at, table);
        return toRet;
    }

    public void read(IDesignElement elm, Element nd, SerializationContext cxt) throws SerialException {
        DatabaseTableFormat format = ((DatabaseTableDesignElement) elm).getDatabaseFormat();
        read(format, nd, DATABASE_FORMAT_TAG, cxt);
        // The table tags are direct children of the root element, where writeNode inserted them.
        readTableInfo(format, nd);
    }

    private void writeTableInfo(DatabaseTableFormat format, StringBuffer toRet) {
        toRet.append(tagValue(TABLE_NAME_TAG, format.getTableName()));
        toRet.append(tagValueIgnoreEmpty(SCHEMA_TAG, format.getSchema()));
    }

    private void readTableInfo(DatabaseTableFormat format, Element nd) {
        String tableName = getSingleChildElementValue(nd, TABLE_NAME_TAG);
        // An absent table name keeps the format's current name, whereas the schema below is always
        // replaced by what the lookup returns.
        if (tableName != null) {
            format.setTableName(tableName);
        }
        format.setSchema(getSingleChildElementValue(nd, SCHEMA_TAG));
    }

    protected void writeAdditionalSectionInfo(DataFieldSection sec, StringBuffer toRet, SerializationContext cxt) {
        // Sections with any other format get no table tags, matching the read hook.
        if (sec.getSectionFormat() instanceof DatabaseTableFormat) {
            writeTableInfo((DatabaseTableFormat) sec.getSectionFormat(), toRet);
        }
    }

    protected void readAdditionalSectionInfo(DataFieldSection section, Element fieldElm, SerializationContext cxt) {
        if (section.getSectionFormat() instanceof DatabaseTableFormat) {
            readTableInfo((DatabaseTableFormat) section.getSectionFormat(), fieldElm);
        }
    }

    protected void writeAdditionalFieldInfo(DataField fld, StringBuffer toRet, SerializationContext cxt) {
        // Plain fields add nothing here; the base writer has already written their common tags.
        if (!(fld instanceof DatabaseField)) {
            return;
        }
        DatabaseField dbField = (DatabaseField) fld;
        // Written by name and turned back into a type with SQLType.valueOf; a null type writes no
        // tag.
        if (dbField.getSQLType() != null) {
            toRet.append(tagValue(SQL_TYPE_TAG, dbField.getSQLType().getName()));
        }
        // Both lengths are always written, zero included.
        toRet.append(tagValue(COLUMN_LENGTH_TAG, dbField.getMaximumLength()));
        toRet.append(tagValue(DECIMAL_LENGTH_TAG, dbField.getDecimalLength()));
        // Flags are written only when true; reading defaults them to false, so a missing tag means
        // false.
        if (dbField.isPrimaryKey()) {
            toRet.append(tagValue(PRIMARY_KEY_TAG, true));
        }
        if (dbField.isAutoGenerate()) {
            toRet.append(tagValue(AUTO_GENERATE_TAG, true));
        }
        // Held in CDATA so that characters such as < and & in the formula need no escaping; an
        // empty formula writes no tag.
        toRet.append(tagCDATAValueIgnoreEmpty(AUTO_GEN_FORMULA_TAG, dbField.getAutoGenFormula()));
        // Table and column are written only for a foreign key, and read back only when the flag is
        // true.
        if (dbField.isForeignKey()) {
            toRet.append(tagValue(FOREIGN_KEY_TAG, true));
            toRet.append(tagValueIgnoreEmpty(FOREIGN_KEY_TABLE_TAG, dbField.getForeignKeyTable()));
            toRet.append(tagValueIgnoreEmpty(FOREIGN_KEY_COLUMN_TAG, dbField.getForeignKeyColumn()));
        }
        toRet.append(tagValueIgnoreEmpty(NORMALIZED_FIELD_TAG, dbField.getNormalizedFieldName()));
        if (dbField.isXMLField()) {
            toRet.append(tagValue(XML_FIELD_TAG, true));
        }
    }

    protected void readAdditionalFieldInfo(DataField fld, Element fieldElm, SerializationContext cxt) {
        if (!(fld instanceof DatabaseField)) {
            return;
        }
        DatabaseField dbField = (DatabaseField) fld;
        String sqlType = getNormalizedSingleChildElementValue(fieldElm, SQL_TYPE_TAG);
        if (sqlType != null) {
            dbField.setSQLType(SQLType.valueOf(sqlType));
        }
        String length = getNormalizedSingleChildElementValue(fieldElm, COLUMN_LENGTH_TAG);
        if (length != null) {
            // Non-numeric text throws NumberFormatException here, which is not caught and ends the
            // read.
            dbField.setMaximumLength(Integer.parseInt(length));
        }
        String decimalLength = getNormalizedSingleChildElementValue(fieldElm, DECIMAL_LENGTH_TAG);
        if (decimalLength != null) {
            dbField.setDecimalLength(Integer.parseInt(decimalLength));
        }
        // These setters run whether or not the tag exists, so reading resets a true flag to false
        // when its tag is absent.
        dbField.setPrimaryKey(getSingleChildElementBooleanValue(fieldElm, PRIMARY_KEY_TAG, false));
        dbField.setAutoGenerate(getSingleChildElementBooleanValue(fieldElm, AUTO_GENERATE_TAG, false));
        // Read with the plain getter, unlike the column values around it.
        dbField.setAutoGenFormula(getSingleChildElementValue(fieldElm, AUTO_GEN_FORMULA_TAG));
        boolean foreignKey = getSingleChildElementBooleanValue(fieldElm, FOREIGN_KEY_TAG, false);
        dbField.setForeignKey(foreignKey);
        // When the flag is false, the field's foreign key table and column are left as they were.
        if (foreignKey) {
            dbField.setForeignKeyTable(getNormalizedSingleChildElementValue(fieldElm, FOREIGN_KEY_TABLE_TAG));
            dbField.setForeignKeyColumn(getNormalizedSingleChildElementValue(fieldElm, FOREIGN_KEY_COLUMN_TAG));
        }
        dbField.setNormalizedFieldName(getNormalizedSingleChildElementValue(fieldElm, NORMALIZED_FIELD_TAG));
        dbField.setXMLField(getSingleChildElementBooleanValue(fieldElm, XML_FIELD_TAG, false));
    }
}
