/*
 * Converts between a Schema and its XML form. Reading parses the file into a DOM, requires a
 * schema root, and builds tables from table, column and index elements, plus SQLStatements from
 * sql elements. Writing builds the same element and attribute layout as text in a StringBuffer,
 * then writes it after an XML declaration. The attribute-name constants are shared by both
 * directions, which keeps the formats matched.
 */
package com.ixnodor.transform.util.sql.schema;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.sql.SQLType;
import com.ixnodor.transform.util.sql.SQLTypes;
import com.ixnodor.transform.util.sql.SchemaException;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SchemaXML {
	public static final String XML_ENCODING = "UTF-8";
	public static final String lineSeparator = IOUtil.LINE_SEPARATOR;

	public static final String SCHEMA = "schema";
	public static final String TABLE_ELEMENT = "table";
	public static final String SQL_ELEMENT = "sql";
	public static final String NAME_ATTRIB = "name";
	public static final String SCHEMA_ATTRIB = "schemaname";
	public static final String INDEX_ELEMENT = "index";
	public static final String COLUMN_ELEMENT = "column";
	public static final String TYPE_ATTRIB = "type";
	public static final String REQUIRED_ATTRIB = "required";
	public static final String LENGTH_ATTRIB = "length";
	public static final String PRIMARY_KEY_ATTRIB = "primarykey";
	public static final String CONSTRAINT_ATTRIB = "constraint";
	public static final String FOREIGN_KEY_ATTRIB = "foreignkey";
	public static final String FOREIGN_KEY_TABLE = "referencedtable";
	public static final String FOREIGN_KEY_COLUMN = "referencedcolumn";

	private static final String DECIMAL_LENGTH_ATTRIB = "decimal-length";

	/**
	 * Every exception, including a SchemaException raised while reading elements, is wrapped in a
	 * new SchemaException whose message is the class name, a colon and the original message.
	 */
	public Schema read(String fileName) throws SchemaException {
		try {
			Document doc = XMLUtils.createDocument(fileName);
			Schema schema = new Schema();
			read(schema, doc.getDocumentElement());
			return schema;
		} catch (Exception e) {
			throw new SchemaException(new StringBuffer(String.valueOf(e.getClass().getName())).append(":").append(e.getMessage()).toString());
		}
	}

	public void write(Schema schema, String fileName) throws SchemaException {
		// The whole document is built in memory before the file is opened, so a failure while
		// building leaves no file behind.
		StringBuffer buffer = write(schema);
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(fileName));
		} catch (IOException e) {
			throw new SchemaException(new StringBuffer(String.valueOf(e.getClass().getName())).append(":").append(e.getMessage()).toString());
		}
		try {
			writer.println("<?xml version=\"1.0\" encoding=\"" + XML_ENCODING + "\" ?>");
			writer.println(buffer);
		} catch (Exception e) {
			throw new SchemaException(new StringBuffer(String.valueOf(e.getClass().getName())).append(":").append(e.getMessage()).toString());
		} finally {
			writer.close();
		}
	}

	/**
	 * Tables are added to the schema one at a time as they are parsed. An exception part way
	 * through leaves the earlier tables already added to the given schema.
	 */
	public void read(Schema schema, Element nd) throws SchemaException {
		if (!nd.getTagName().equals(SCHEMA)) {
			throw new SchemaException("The root tag name should be 'schema'");
		}
		NodeList tableList = XMLUtils.getChildElementsByTagName(nd, TABLE_ELEMENT);
		int tableCount = tableList.getLength();
		for (int i = 0; i < tableCount; i++) {
			Element tableElement = (Element) tableList.item(i);
			String name = tableElement.getAttribute(NAME_ATTRIB);
			if (name == null || name.trim().equals("")) {
				throw new SchemaException("Error in xml: 'name' attribute is not found or empty");
			}
			String schemaName = tableElement.getAttribute(SCHEMA_ATTRIB);
			// A missing schemaname attribute reads as an empty string and is stored as no schema.
			if (schemaName.equals("")) {
				schemaName = null;
			}
			Table table = new Table(name, schemaName, null);
			NodeList colList = XMLUtils.getChildElementsByTagName(tableElement, COLUMN_ELEMENT);
			for (int j = 0; j < colList.getLength(); j++) {
				Element colElement = (Element) colList.item(j);
				String colname = colElement.getAttribute(NAME_ATTRIB);
				if (colname == null || colname.trim().equals("")) {
					throw new SchemaException("Error in xml: 'name' attribute is not found or empty");
				}
				String type = colElement.getAttribute(TYPE_ATTRIB);
				String required = colElement.getAttribute(REQUIRED_ATTRIB);
				String lengthKey = colElement.getAttribute(LENGTH_ATTRIB);
				String decimalLengthKey = colElement.getAttribute(DECIMAL_LENGTH_ATTRIB);
				String primaryKey = colElement.getAttribute(PRIMARY_KEY_ATTRIB);
				String foreignKey = colElement.getAttribute(FOREIGN_KEY_ATTRIB);
				Column col = new Column(colname, SQLTypes.getSQLType(type));
				// Only the exact value "true" makes a column required or a primary key; a missing
				// attribute or any other value yields nullable and non-key.
				col.setNullable(!required.equals("true"));
				col.setPrimaryKey(primaryKey.equals("true"));
				if (foreignKey.equals("true")) {
					// The referenced table and column are read only when foreignkey is exactly
					// "true"; otherwise they are ignored even if present.
					String foreignKeyTable = colElement.getAttribute(FOREIGN_KEY_TABLE);
					String foreignKeyColumn = colElement.getAttribute(FOREIGN_KEY_COLUMN);
					col.setForeignKey(true);
					col.setForeignKeyTable(foreignKeyTable);
					col.setForeignKeyColumn(foreignKeyColumn);
					String constraint = colElement.getAttribute(CONSTRAINT_ATTRIB);
					// A missing or empty constraint attribute leaves the constraint name unset.
					if (constraint.length() > 0) {
						col.setForeignKeyConstraintName(constraint);
					}
				}

				// A length that is not an integer, such as "10a", is skipped, and the column keeps
				// whatever length it started with.
				try {
					if (lengthKey.length() > 0) {
						int length = Integer.parseInt(lengthKey);
						col.setSqlColumnLength(length);
					}
				} catch (NumberFormatException nfe) {

					// ignore; the length is not an integer
				}
				try {
					if (decimalLengthKey.length() > 0) {
						int length = Integer.parseInt(decimalLengthKey);
						col.setSqlDecimalLength(length);
					}
				} catch (NumberFormatException nfe) {

					// ignore; the decimal length is not an integer
				}
				table.addColumn(col);

			}
			// Indexes are read only after all of the table's columns, so an index can name any
			// column of its table regardless of element order.
			NodeList indexList = XMLUtils.getChildElementsByTagName(tableElement, INDEX_ELEMENT);
			for (int j = 0; j < indexList.getLength(); j++) {
				Element indexElement = (Element) indexList.item(j);
				String indexname = indexElement.getAttribute(NAME_ATTRIB);
				if (indexname == null || indexname.trim().equals("")) {
					throw new SchemaException("Error in xml: 'name' attribute is not found or empty");
				}
				Index index = new Index(indexname, table);
				NodeList indexColList = XMLUtils.getChildElementsByTagName(indexElement, COLUMN_ELEMENT);
				for (int k = 0; k < indexColList.getLength(); k++) {
					Element indexColElement = (Element) indexColList.item(k);
					String indexColName = indexColElement.getAttribute(NAME_ATTRIB);
					// Index columns must match a column name of the same table exactly; an unknown
					// name aborts the whole read.
					Column col = table.getColumn(indexColName);
					if (col == null) {
						throw new SchemaException(new StringBuffer("Error in xml: No column by name ").append(indexColName).toString());
					}
					index.addColumn(col);
				}
				table.addIndex(index);
			}
			schema.addTable(table);
		}
		NodeList sqlList = XMLUtils.getChildElementsByTagName(nd, SQL_ELEMENT);
		int sqlCount = sqlList.getLength();
		for (int i = 0; i < sqlCount; i++) {
			Element sqlElement = (Element) sqlList.item(i);
			String sql = XMLUtils.getElementText(sqlElement);
			schema.addSQLStatement(new SQLStatement(sql));
		}
	}

	/**
	 * Tables are written first, then sql elements. Only the SQL text is passed through
	 * fixXMLCharData; names and other attribute values are written as given.
	 */
	public StringBuffer write(Schema schema) throws SchemaException {
		StringBuffer schemaBuffer = new StringBuffer();
		schemaBuffer.append("<").append(SCHEMA).append(">").append(lineSeparator);
		List tables = schema.getTables();
		for (int i = 0; i < tables.size(); i++) {
			Table table = (Table) tables.get(i);
			StringBuffer tableBuffer = writeTable(table);
			schemaBuffer.append(tableBuffer.toString());
		}
		List sqls = schema.getSQLStatements();
		for (int i = 0; i < sqls.size(); i++) {
			SQLStatement sql = (SQLStatement) sqls.get(i);
			schemaBuffer.append("    <").append(SQL_ELEMENT).append(">").append(XMLUtils.fixXMLCharData(sql.getSQL())).append("</").append(SQL_ELEMENT).append(">").append(lineSeparator);
		}
		schemaBuffer.append("</").append(SCHEMA).append(">").append(lineSeparator);
		return schemaBuffer;
	}

	StringBuffer writeTable(Table table) {
		StringBuffer tabBuffer = new StringBuffer();
		tabBuffer.append("    <").append(TABLE_ELEMENT).append(" ").append(NAME_ATTRIB).append("=").append(getQuotedString(table.getName()));
		// The schemaname attribute is written only when the table has a schema, which matches read
		// turning an absent attribute into no schema.
		if (table.getSchema() != null)
			tabBuffer.append(" ").append(SCHEMA_ATTRIB).append("=").append(getQuotedString(table.getSchema()));
		tabBuffer.append(" >").append(lineSeparator);
		List columns = table.getColumns();
		for (int i = 0; i < columns.size(); i++) {
			Column col = (Column) columns.get(i);
			tabBuffer.append("        ").append(writeColumn(col).toString()).append(lineSeparator);
		}
		List indexes = table.getIndexes();
		for (int i = 0; i < indexes.size(); i++) {
			Index index = (Index) indexes.get(i);
			tabBuffer.append("        ").append(writeIndex(index).toString()).append(lineSeparator);
		}
		tabBuffer.append("    </").append(TABLE_ELEMENT).append(">").append(lineSeparator);
		return tabBuffer;
	}

	/**
	 * Builds one attribute with a leading space, for example name "ID" gives  name="ID", so
	 * attributes can be appended back to back.
	 */
	String prepareAttribString(String atrribName, String value) {
		return new StringBuffer(" ").append(atrribName).append("=\"").append(value).append("\"").toString();
	}

	String prepareAttribString(String atrribName, boolean value) {
		return new StringBuffer(" ").append(atrribName).append("=\"").append(value).append("\"").toString();
	}

	StringBuffer writeColumn(Column col) {
		StringBuffer colBuffer = new StringBuffer();
		colBuffer.append("    <").append(COLUMN_ELEMENT).append(prepareAttribString(NAME_ATTRIB, col.getName()));
		colBuffer.append(prepareAttribString(TYPE_ATTRIB, SQLTypes.getSQLTypeName(col.getSQLType())));
		int colLength = col.getSqlColumnLength();
		int decimalLength = col.getSqlDecimalLength();
		// VARCHAR and VARBINARY always get a length, even length="0"; other types get one only
		// when it is positive, so INTEGER with length 0 has none.
		if (col.getSQLType() == SQLType.VARCHAR || col.getSQLType() == SQLType.VARBINARY || (colLength > 0)) {
			colBuffer.append(prepareAttribString(LENGTH_ATTRIB, new StringBuffer(String.valueOf(colLength)).toString()));
		}
		// decimal-length is written only when the type allows one and the value is positive.
		if (col.getSQLType().isDecimalLengthApplies() && decimalLength > 0) {
			colBuffer.append(prepareAttribString(DECIMAL_LENGTH_ATTRIB, new StringBuffer(String.valueOf(decimalLength)).toString()));
		}

		// required is always written, as "true" or "false", the inverse of nullability.
		colBuffer.append(prepareAttribString(REQUIRED_ATTRIB, new Boolean(!col.isNullable()).toString()));
		if (col.isPrimaryKey()) {
			colBuffer.append(prepareAttribString(PRIMARY_KEY_ATTRIB, true));
		}
		if (col.isForeignKey()) {
			// Foreign key columns always carry the referenced table and column attributes that
			// read expects alongside foreignkey="true".
			colBuffer = colBuffer.append(prepareAttribString(FOREIGN_KEY_ATTRIB, true)).append(prepareAttribString(FOREIGN_KEY_TABLE, col.getForeignKeyTable()))
			        .append(prepareAttribString(FOREIGN_KEY_COLUMN, col.getForeignKeyColumn()));
			if (col.getForeignKeyConstraintName() != null) {
				colBuffer = colBuffer.append(prepareAttribString(CONSTRAINT_ATTRIB, col.getForeignKeyConstraintName()));
			}

		}

		colBuffer.append(" />");
		return colBuffer;
	}

	StringBuffer writeIndex(Index index) {
		StringBuffer indexBuffer = new StringBuffer();
		indexBuffer.append("    <").append(INDEX_ELEMENT).append(prepareAttribString(NAME_ATTRIB, index.getName())).append(">").append(lineSeparator);
		Iterator i = index.getColumnIterator();
		while (i.hasNext()) {
			Column col = (Column) i.next();
			indexBuffer.append("    <").append(COLUMN_ELEMENT).append(prepareAttribString(NAME_ATTRIB, col.getName()));
			indexBuffer.append(" />").append(lineSeparator);
		}
		// The closing tag ends without a line separator because writeTable appends one after each
		// index.
		indexBuffer.append("    </").append(INDEX_ELEMENT).append(">");
		return indexBuffer;
	}

	String getQuotedString(String str) {
		return new StringBuffer("\"").append(str).append("\"").toString();
	}

}
