/*
 * Checks that a schema read from XML becomes DROP, CREATE TABLE and CREATE INDEX statements for a
 * given database type, ordered by foreign keys rather than by file order, and that extra SQL
 * statements survive writing and reading the schema file.
 */
package com.ixnodor.transform.util.sql.schema;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Test;

public class SchemaSQLTest {

	@Test
	public void schemaFileBecomesCreateAndDropStatements() throws Exception {
		File file = File.createTempFile("schema", ".xml");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		writer.write("<schema>"
				+ "<table name=\"ORDERS\">"
				+ "<column name=\"ID\" type=\"INTEGER\" primarykey=\"true\"/>"
				+ "<column name=\"CUSTOMER_ID\" type=\"INTEGER\" foreignkey=\"true\" referencedtable=\"CUSTOMER\""
				+ " referencedcolumn=\"ID\" constraint=\"FK_CUSTOMER\"/>"
				+ "<column name=\"AMOUNT\" type=\"DECIMAL\" length=\"10\" decimal-length=\"2\"/>"
				+ "<index name=\"IX_CUSTOMER\"><column name=\"CUSTOMER_ID\"/></index>"
				+ "</table>"
				+ "<table name=\"CUSTOMER\">"
				+ "<column name=\"ID\" type=\"INTEGER\" required=\"true\" primarykey=\"true\"/>"
				+ "<column name=\"NAME\" type=\"VARCHAR\" length=\"40\"/>"
				+ "</table>"
				+ "</schema>");
		writer.close();

		Schema schema = new SchemaXML().read(file.getPath());
		// ORDERS, listed first, references CUSTOMER: it is created after it and dropped before it.
		List statements = new SchemaSQL().prepareStatementList(schema, "hsql", true);

		// With the third argument true, drops come first, in the reverse of the create order; five
		// statements in all: two drops, two creates and one index.
		assertEquals("DROP TABLE ORDERS;", statements.get(0));
		assertEquals("DROP TABLE CUSTOMER;", statements.get(1));
		// INTEGER with no length is written as INTEGER(10) for hsql, primarykey alone is enough
		// for NOT NULL, and the primary key is its own clause after the columns.
		assertEquals("CREATE TABLE CUSTOMER (\n  ID INTEGER(10) NOT NULL,\n  NAME VARCHAR(40),\n  PRIMARY KEY (ID)\n);",
				statements.get(2));
		// length and decimal-length give DECIMAL(10,2), and the foreign key is a named CONSTRAINT
		// after the primary key clause.
		assertEquals("CREATE TABLE ORDERS (\n  ID INTEGER(10) NOT NULL,\n  CUSTOMER_ID INTEGER(10),\n  AMOUNT DECIMAL(10,2),\n"
				+ "  PRIMARY KEY (ID),\n  CONSTRAINT FK_CUSTOMER FOREIGN KEY (CUSTOMER_ID) REFERENCES CUSTOMER (ID)\n);",
				statements.get(3));
		// The index statement comes after both tables.
		assertEquals("CREATE INDEX IX_CUSTOMER ON ORDERS (CUSTOMER_ID);", statements.get(4));
		assertEquals(5, statements.size());

		// For oracle the same columns map to NUMBER and VARCHAR2, and with false no drops are
		// added, so the first statement is already a create.
		List oracle = new SchemaSQL().prepareStatementList(schema, "oracle", false);
		assertEquals("CREATE TABLE CUSTOMER (\n  ID NUMBER(10) NOT NULL,\n  NAME VARCHAR2(40),\n  PRIMARY KEY (ID)\n);",
				oracle.get(0));
	}

	/** An extra statement holding a comparison or an ampersand is saved so that the file reads back. */
	@Test
	public void extraStatementReadsBackAsWritten() throws Exception {
		File file = File.createTempFile("schema", ".xml");
		file.deleteOnExit();
		Schema schema = new Schema();
		// The < and the & must be escaped or wrapped when written for the XML to parse; the test
		// checks only that reading gives back the same text.
		String sql = "DELETE FROM ORDERS WHERE AMOUNT < 10 AND NOTE = 'R&D'";
		schema.addSQLStatement(new SQLStatement(sql));
		new SchemaXML().write(schema, file.getPath());

		List statements = new SchemaXML().read(file.getPath()).getSQLStatements();
		assertEquals(sql, ((SQLStatement) statements.get(0)).getSQL());
	}
}
