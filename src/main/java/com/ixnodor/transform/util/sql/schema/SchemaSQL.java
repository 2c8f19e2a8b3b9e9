/*
 * Turns a schema into SQL text, either as a list of strings or written one per line to a writer or
 * file. prepareStatementList produces the output: optional drop statements, then create statements
 * with each table's index creates, then the schema's extra SQL statements. SQLGenerator builds the
 * actual statement text for the given dialect.
 */
package com.ixnodor.transform.util.sql.schema;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SchemaSQL {
	/**
	 * An IOException while opening or writing the file is printed rather than thrown, so callers
	 * get no failure signal.
	 */
	public void write(Schema schema, String fileName, String dialect, boolean includeDrop) {
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(fileName));
			write(schema, writer, dialect, includeDrop);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	public void write(Schema schema, PrintWriter writer, String dialect, boolean includeDrop) {
		List tables = schema.getTables();
		List createSQL = new ArrayList();
		List dropSQL = new ArrayList();
		SQLGenerator gen = new SQLGenerator(dialect);
		for (int i = 0; i < tables.size(); i++) {
			Table table = (Table) tables.get(i);
			String create = gen.generateCreateTable(table);
			String drop = gen.generateDropTable(table);
			createSQL.add(create);
			dropSQL.add(drop);
		}
		Collections.reverse(dropSQL);
		// The lines written come only from prepareStatementList.
		List statements = prepareStatementList(schema, dialect, includeDrop);
		for (int i = 0; i < statements.size(); i++) {
			writer.println(statements.get(i));
		}
	}

	/**
	 * Tables are first ordered by SQLGenerator.orderTables, and the drops are then reversed to run
	 * in the opposite order. For ordered tables A then B, with includeDrop set, the output is drop
	 * B;, drop A;, create A;, A's index creates;, create B;, B's index creates;, then the extra
	 * statements. Each statement gets a trailing semicolon, and no drop-index statements are
	 * emitted.
	 */
	public List prepareStatementList(Schema schema, String dialect, boolean includeDrop) {
		List statements = new ArrayList();
		List tables = SQLGenerator.orderTables(schema.getTables());
		List createSQL = new ArrayList();
		List dropSQL = new ArrayList();
		SQLGenerator gen = new SQLGenerator(dialect);
		for (int i = 0; i < tables.size(); i++) {
			Table table = (Table) tables.get(i);
			String create = gen.generateCreateTable(table);
			String drop = gen.generateDropTable(table);
			List indexes = table.getIndexes();
			createSQL.add(create);
			dropSQL.add(drop);
			for (int j = 0; j < indexes.size(); j++) {
				Index index = (Index) indexes.get(j);
				String createIndex = gen.generateCreateIndex(index);
				gen.generateDropIndex(index);
				createSQL.add(createIndex);
			}
		}
		Collections.reverse(dropSQL);
		if (includeDrop) {
			for (int i = 0; i < dropSQL.size(); i++) {
				statements.add(new StringBuffer().append(dropSQL.get(i)).append(";").toString());
			}
		}
		for (int i = 0; i < createSQL.size(); i++) {
			statements.add(new StringBuffer().append(createSQL.get(i)).append(";").toString());
		}
		List sqlStatements = schema.getSQLStatements();
		for (int i = 0; i < sqlStatements.size(); i++) {
			SQLStatement sql = (SQLStatement) sqlStatements.get(i);
			statements.add(new StringBuffer(String.valueOf(sql.getSQL())).append(";").toString());
		}
		return statements;
	}
}
