/*
 * Turns the Table, Column and Index model into SQL strings for one dialect chosen at construction.
 * getTypeName renames standard JDBC types for each dialect family. getTypeDeclaration adds lengths
 * and, on PostgreSQL, keeps the database's own type names; the DDL and select builders call these
 * two. The static orderTables sorts tables by their foreign keys so the creates can run in that
 * order. Dialects are matched by prefix, so "postgresql" and "postgres" behave alike.
 */
package com.ixnodor.transform.util.sql.schema;

import com.ixnodor.transform.util.sql.SQLType;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Writes the SQL that creates, drops and queries the tables of a {@link Schema} in the dialect of
 * a database: "hsql", "oracle", "mysql", "mssql", "sybase", "db2", "postgres" and so on. Types a
 * dialect names differently are written in its own names; other dialects get the standard ones.
 */
public class SQLGenerator {

	/** PostgreSQL's names of the types that the type codes stand for. */
	private static final List POSTGRES_NAMES = Arrays.asList(new String[] { "bool", "int2", "int4", "int8", "float4",
			"float8", "numeric", "bpchar", "varchar", "date", "time", "timestamp", "bytea" });

	private final String dialect;

	public SQLGenerator(String dialect) {
		// A null dialect becomes "", which matches no prefix, so every type keeps its standard
		// name; lower-casing lets "Oracle" match "oracle".
		this.dialect = dialect == null ? "" : dialect.toLowerCase();
	}

	public String generateCreateTable(Table table) {
		StringBuffer sql = new StringBuffer("CREATE TABLE ").append(table.getQualifiedName()).append(" (");
		List columns = table.getColumns();
		for (int i = 0; i < columns.size(); i++) {
			Column col = (Column) columns.get(i);
			sql.append(i == 0 ? "\n  " : ",\n  ").append(col.getName()).append(' ').append(getTypeDeclaration(col));
			// Primary-key columns always get NOT NULL, even when their nullable flag is still
			// true.
			if (!col.isNullable() || col.isPrimaryKey()) {
				sql.append(" NOT NULL");
			}
		}
		Column[] keys = table.getPrimaryKeyColumns();
		if (keys.length > 0) {
			// All key columns go into one PRIMARY KEY clause without a table prefix, e.g. "PRIMARY
			// KEY (A, B)".
			sql.append(",\n  PRIMARY KEY (").append(names(keys, null)).append(')');
		}
		Column[] foreignKeys = table.getForeignKeyColumns();
		for (int i = 0; i < foreignKeys.length; i++) {
			Column col = foreignKeys[i];
			// Each foreign-key column gets its own single-column FOREIGN KEY clause, with a
			// CONSTRAINT name only when one was set.
			sql.append(",\n  ");
			if (col.getForeignKeyConstraintName() != null) {
				sql.append("CONSTRAINT ").append(col.getForeignKeyConstraintName()).append(' ');
			}
			sql.append("FOREIGN KEY (").append(col.getName()).append(") REFERENCES ").append(col.getForeignKeyTable())
					.append(" (").append(col.getForeignKeyColumn()).append(')');
		}
		return sql.append("\n)").toString();
	}

	public String generateDropTable(Table table) {
		// Only the postgres dialects get IF EXISTS; all others drop unconditionally.
		return (dialect.startsWith("postgres") ? "DROP TABLE IF EXISTS " : "DROP TABLE ") + table.getQualifiedName();
	}

	/**
	 * @return the tables, each after the tables its foreign keys name, so that they are created in
	 * this order and dropped in the reverse one; tables that name each other in a cycle come last.
	 */
	public static List orderTables(List tables) {
		List ordered = new ArrayList();
		List rest = new ArrayList(tables);
		// Each pass moves the tables that Schema reports as roots of what remains; e.g. if A names
		// B, C names A and B names nothing, the passes give B, then A, then C.
		while (!rest.isEmpty()) {
			List roots = new Schema(rest).getRootTables();
			// When every remaining table names another one, as in a cycle, no root is found; all
			// of them are appended at once, which also ends the loop.
			if (roots.isEmpty()) {
				roots = new ArrayList(rest);
			}
			ordered.addAll(roots);
			rest.removeAll(roots);
		}
		return ordered;
	}

	public String generateCreateIndex(Index index) {
		StringBuffer sql = new StringBuffer("CREATE INDEX ").append(index.getName()).append(" ON ")
				.append(index.getTable().getQualifiedName()).append(" (");
		for (Iterator i = index.getColumnIterator(); i.hasNext();) {
			sql.append(((Column) i.next()).getName());
			// Commas go only between columns, so an index without columns gives "()".
			if (i.hasNext()) {
				sql.append(", ");
			}
		}
		return sql.append(')').toString();
	}

	public String generateDropIndex(Index index) {
		String table = index.getTable().getQualifiedName();
		// MySQL names the table after ON, SQL Server and Sybase qualify the index with the table's
		// qualified name ("DROP INDEX T.I"), and every other dialect gives the index name alone.
		if (dialect.startsWith("mysql")) {
			return "DROP INDEX " + index.getName() + " ON " + table;
		}
		if (dialect.startsWith("mssql") || dialect.startsWith("sybase")) {
			return "DROP INDEX " + table + "." + index.getName();
		}
		return "DROP INDEX " + index.getName();
	}

	/**
	 * @return the columns of the table as the select lists them: "T.A, T.B" for table T.
	 */
	public String getColumnNames(Table table) {
		List columns = table.getColumns();
		// Columns are prefixed with the unqualified table name, which is the alias the select
		// statements give the table.
		return names((Column[]) columns.toArray(new Column[columns.size()]), table.getName());
	}

	/**
	 * @param distinct whether to select distinct rows only
	 * @return the parts of the select of all the columns of the table: the SELECT keyword, the
	 * columns, FROM, the table's qualified name, and the table's alias, its name. A condition can
	 * follow them.
	 */
	public String[] generateSelectStatementParts(Table table, boolean distinct) {
		return new String[] { distinct ? "SELECT DISTINCT" : "SELECT", getColumnNames(table), "FROM",
				table.getQualifiedName(), table.getName() };
	}

	/**
	 * @return "SELECT T.A, T.B FROM S.T T", to which a condition can be added.
	 */
	public String generateSelectStatement(Table table, boolean distinct) {
		String[] parts = generateSelectStatementParts(table, distinct);
		StringBuffer sql = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sql.append(' ');
			}
			sql.append(parts[i]);
		}
		return sql.toString();
	}

	/**
	 * @param distinct whether to count distinct rows; they are told apart by the primary key,
	 * so this needs a one-column key
	 * @return "SELECT COUNT(*) FROM S.T T", to which a condition can be added.
	 */
	public String generateCountStatement(Table table, boolean distinct) {
		Column[] keys = table.getPrimaryKeyColumns();
		// With distinct and a one-column key ID on table T this gives COUNT(DISTINCT T.ID). With
		// no key or a composite key it falls back to COUNT(*), even when distinct is set.
		String count = distinct && keys.length == 1 ? "COUNT(DISTINCT " + table.getName() + "." + keys[0].getName() + ")"
				: "COUNT(*)";
		return "SELECT " + count + " FROM " + table.getQualifiedName() + " " + table.getName();
	}

	private static String names(Column[] columns, String prefix) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				buffer.append(", ");
			}
			if (prefix != null) {
				buffer.append(prefix).append('.');
			}
			buffer.append(columns[i].getName());
		}
		return buffer.toString();
	}

	/**
	 * @return the type of the column with its length, e.g. "VARCHAR(20)" or "DECIMAL(10,2)"; on
	 * PostgreSQL, a type that its code does not stand for (text, timestamptz) by its own name.
	 */
	String getTypeDeclaration(Column col) {
		SQLType type = col.getSQLType();
		// Without a type, the database's name is written as is. On PostgreSQL a database name that
		// neither equals the type's name nor is in POSTGRES_NAMES is kept: a column read as "text"
		// with code VARCHAR stays "text", while "int4" with code INTEGER takes the standard path.
		// A hand-built column has no database name, so getDbTypeName returns the type's own name
		// and the test does not apply.
		if (type == null || dialect.startsWith("postgres") && !col.getDbTypeName().equalsIgnoreCase(type.getName())
				&& !POSTGRES_NAMES.contains(col.getDbTypeName())) {
			return col.getDbTypeName();
		}
		String name = getTypeName(type);
		// A dialect name that already carries its size, such as Oracle's "NUMBER(1)" for BIT, is
		// returned without a length added.
		if (name.indexOf('(') >= 0) {
			return name;
		}
		// the driver gives the largest int as the length of a type without one (varchar)
		if (isLengthApplies(type, name) && col.getSqlColumnLength() > 0 && col.getSqlColumnLength() < Integer.MAX_VALUE) {
			StringBuffer buffer = new StringBuffer(name).append('(').append(col.getSqlColumnLength());
			// The scale is added only for types that take one and only when it is above 0; e.g. on
			// Oracle a DECIMAL of length 10 and scale 0 comes out "NUMBER(10)", if DECIMAL takes a
			// length.
			if (type.isDecimalLengthApplies() && col.getSqlDecimalLength() > 0) {
				buffer.append(',').append(col.getSqlDecimalLength());
			}
			return buffer.append(')').toString();
		}
		return name;
	}

	/**
	 * @return whether the dialect takes a length on the type: PostgreSQL takes none on its integer
	 * types, nor on the types it names otherwise (TEXT, BYTEA); it takes one on CHAR.
	 */
	private boolean isLengthApplies(SQLType type, String name) {
		if (dialect.startsWith("postgres")) {
			// name.equals(type.getName()) is false whenever the switch renamed the type, so TEXT,
			// BYTEA, BOOLEAN and DOUBLE PRECISION get no length.
			return (type.isLengthApplies() || type == SQLType.CHAR) && name.equals(type.getName()) && type != SQLType.INTEGER && type != SQLType.BIGINT;
		}
		return type.isLengthApplies();
	}

	/** @return the dialect's name of the type. */
	String getTypeName(SQLType type) {
		// Codes that a dialect's switch does not list, and dialects with no switch here, such as
		// hsql or db2, fall through to the type's standard name at the end.
		int code = type.getSQLType();
		if (dialect.startsWith("oracle")) {
			switch (code) {
			case Types.VARCHAR:
				return "VARCHAR2";
			case Types.NVARCHAR:
				return "NVARCHAR2";
			case Types.BIT:
				return "NUMBER(1)";
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.NUMERIC:
			case Types.DECIMAL:
				return "NUMBER";
			case Types.DOUBLE:
				return "FLOAT";
			case Types.TIME:
				return "DATE";
			case Types.LONGVARCHAR:
				return "CLOB";
			case Types.BINARY:
			case Types.VARBINARY:
				return "RAW";
			case Types.LONGVARBINARY:
				return "BLOB";
			default:
				break;
			}
		} else if (dialect.startsWith("mssql") || dialect.startsWith("sybase")) {
			switch (code) {
			case Types.TIMESTAMP:
			case Types.DATE:
			case Types.TIME:
				return "DATETIME";
			case Types.LONGVARCHAR:
			case Types.CLOB:
				return "TEXT";
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return "IMAGE";
			case Types.DOUBLE:
				return "FLOAT";
			default:
				break;
			}
		} else if (dialect.startsWith("mysql")) {
			switch (code) {
			case Types.LONGVARCHAR:
			case Types.CLOB:
				return "LONGTEXT";
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return "LONGBLOB";
			default:
				break;
			}
		} else if (dialect.startsWith("postgres")) {
			switch (code) {
			case Types.BIT:
				return "BOOLEAN";
			case Types.DOUBLE:
				return "DOUBLE PRECISION";
			case Types.LONGVARCHAR:
			case Types.CLOB:
				return "TEXT";
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return "BYTEA";
			default:
				break;
			}
		}
		return type.getName();
	}
}
