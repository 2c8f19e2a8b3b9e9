/*
 * Describes one column, either read from database metadata or built by hand. Name and type are
 * fixed at construction; lengths, nullability, key membership, the foreign-key target and the
 * database's own type name are set afterwards. getDbTypeName and toString combine these into the
 * type name used in SQL and the text shown for the column.
 */
package com.ixnodor.transform.util.sql.schema;

import com.ixnodor.transform.util.sql.SQLType;

/**
 * A column of a {@link Table}: its name and SQL type, length, nullability, and the key it is
 * part of. The lengths start at the type's defaults.
 */
public class Column {

	private final String name;
	private final SQLType sqlType;
	private int sqlColumnLength;
	private int sqlDecimalLength;
	/**
	 * Columns are nullable until told otherwise.
	 */
	private boolean nullable = true;
	private boolean primaryKey;
	private boolean foreignKey;
	private String foreignKeyTable;
	private String foreignKeyColumn;
	private String foreignKeyConstraintName;
	private String description;
	private String dbTypeName;

	/**
	 * A null type is allowed and leaves both lengths at 0; JDBCUtil creates such columns for type
	 * codes it cannot map.
	 */
	public Column(String name, SQLType sqlType) {
		this.name = name;
		this.sqlType = sqlType;
		if (sqlType != null) {
			sqlColumnLength = sqlType.getDefaultLength();
			sqlDecimalLength = sqlType.getDefaultDecimal();
		}
	}

	public String getName() {
		return name;
	}

	public SQLType getSQLType() {
		return sqlType;
	}

	public int getSqlColumnLength() {
		return sqlColumnLength;
	}

	/**
	 * No range check is made; any int the caller gives is kept.
	 */
	public void setSqlColumnLength(int sqlColumnLength) {
		this.sqlColumnLength = sqlColumnLength;
	}

	public int getSqlDecimalLength() {
		return sqlDecimalLength;
	}

	public void setSqlDecimalLength(int sqlDecimalLength) {
		this.sqlDecimalLength = sqlDecimalLength;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public boolean isForeignKey() {
		return foreignKey;
	}

	public void setForeignKey(boolean foreignKey) {
		this.foreignKey = foreignKey;
	}

	/** The name of the table the foreign key refers to. */
	public String getForeignKeyTable() {
		return foreignKeyTable;
	}

	public void setForeignKeyTable(String foreignKeyTable) {
		this.foreignKeyTable = foreignKeyTable;
	}

	/** The name of the column the foreign key refers to. */
	public String getForeignKeyColumn() {
		return foreignKeyColumn;
	}

	public void setForeignKeyColumn(String foreignKeyColumn) {
		this.foreignKeyColumn = foreignKeyColumn;
	}

	public String getForeignKeyConstraintName() {
		return foreignKeyConstraintName;
	}

	public void setForeignKeyConstraintName(String foreignKeyConstraintName) {
		this.foreignKeyConstraintName = foreignKeyConstraintName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The type as the database names it; the SQL type's name when it was not read from one. */
	public String getDbTypeName() {
		// A name set from metadata wins; otherwise the SQL type's name is used, and the result is
		// null only when neither exists.
		if (dbTypeName != null) {
			return dbTypeName;
		}
		return sqlType != null ? sqlType.getName() : null;
	}

	public void setDbTypeName(String dbTypeName) {
		this.dbTypeName = dbTypeName;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer("column name=").append(name).append(" type=").append(getDbTypeName());
		// The length is shown only for a type that takes one; e.g. column A with database type
		// varchar, length 20 and primary key set reads "column name=A type=varchar length=20
		// primary key", if VARCHAR takes a length.
		if (sqlType != null && sqlType.isLengthApplies()) {
			buffer.append(" length=").append(sqlColumnLength);
		}
		if (primaryKey) {
			buffer.append(" primary key");
		}
		if (foreignKey) {
			buffer.append(" references ").append(foreignKeyTable).append('.').append(foreignKeyColumn);
		}
		return buffer.toString();
	}
}
