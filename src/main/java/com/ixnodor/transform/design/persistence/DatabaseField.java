/*
 * Models one column of a database table design as a normalized field with an SQL type, a length, a
 * decimal length and primary, foreign and auto-generate key flags. The SQL type and the designer
 * type are kept in step: setType and setSQLType each replace the other only when the pair is not
 * mappable, so a compatible pairing that was chosen deliberately survives. Fields are built from a
 * name plus either kind of type, or from platform column metadata, which also supplies length,
 * nullability and key data. validate checks an auto-generate formula against the field type, diff
 * reports per-property differences against another DatabaseField, and find also searches the
 * foreign key names.
 */
package com.ixnodor.transform.design.persistence;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.NormalizedField;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.platform.DatabasePlatformSpecificFieldInfo;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.sql.SQLType;

public class DatabaseField extends NormalizedField {
	/**
	 * Property Key for this property is "SQL Type".
	 */
	public static final String SQL_TYPE = "SQL Type";

	/**
	 * Property Key for this property is "Length".
	 */
	public static final String LENGTH = "Length";

	/**
	 * Property Key for this property is "Decimal Length".
	 */
	public static final String DECIMAL_LENGTH = "Decimal Length";

	/**
	 * Property Key for this property is "Not Null".
	 */
	public static final String NOT_NULL = "Not Null";

	/**
	 * Property Key for this property is "Primary Key".
	 */
	public static final String PRIMARY_KEY = "Primary Key";

	/**
	 * Property Key for this property is "Auto Generate".
	 */
	public static final String AUTO_GENERATE = "Auto Generate";

	/**
	 * Property Key for this property is "Auto Generate Formula".
	 */
	public static final String AUTO_GENERATE_FORMULA = "Auto Generate Formula";

	/**
	 * Property Key for this property is "Foreign Key".
	 */
	public static final String FOREIGN_KEY = "Foreign Key";

	/**
	 * Property Key for this property is "Foreign Key Table".
	 */
	public static final String FOREIGN_KEY_TABLE = "Foreign Key Table";

	/**
	 * Property Key for this property is "Foreign Key Column".
	 */
	public static final String FOREIGN_KEY_COLUMN = "Foreign Key Column";

	boolean primaryKey;
	boolean autoGenerate;
	private String autoGenFormula;
	boolean foreignKey;
	String foreignKeyColumn;
	String foreignKeyTable;
	String normalizedFieldName;
	SQLType sqlType;
	int length;
	int decimalLength;
	
	boolean xmlField;
	
	private static final long serialVersionUID = -8087812532704668774L;

	public DatabaseField(String name, DesignerType type) {
		super(name, type);
		// Runs this class's setType after the super constructor so the SQL type, length and
		// decimal length are set from the designer type through the mappability check.
		setType(type);
	}
	
	public DatabaseField(String name, SQLType sqlType) {
		// The designer type is derived from the SQL type, and length and decimal length start from
		// that SQL type's defaults.
		super(name, SQLTypes.sqlToDesignerType(sqlType));
		this.sqlType = sqlType;
		this.length = SQLTypes.getDefaultLength(sqlType);
		this.decimalLength = SQLTypes.getDefaultDecimal(sqlType);
	}

	public DatabaseField(DatabasePlatformSpecificFieldInfo dbInfo) {
		// Delegates to the SQL-type constructor, then overwrites its default length and decimal
		// length with the platform's actual values.
		this(dbInfo.getPlatformSpecificName(), dbInfo.getSQLType());
		this.length = dbInfo.getMaximumLength();
		this.decimalLength = dbInfo.getDecimalLength();
		// A nullable column becomes optional, so a non-nullable one is required; diff reports this
		// under Not Null and the mapping rules demand a mapping for it.
		this.setOptional(dbInfo.isNullable());
		this.primaryKey = dbInfo.isPrimaryKey();
		this.autoGenerate = dbInfo.isAutoGenerate();
		this.foreignKey = dbInfo.isForeignKey();
		// Foreign key table and column are copied only for foreign key columns; otherwise they
		// stay null.
		if (this.foreignKey) {
			this.foreignKeyColumn = dbInfo.getForeignKeyColumn();
			this.foreignKeyTable = dbInfo.getForeignKeyTable();
		}
	}

	public String getDisplayType() {
		// The SQL type's name is what diff compares and reports under the SQL Type property.
		return SQLTypes.getSQLTypeName(this.sqlType);
	}

	public SQLType getSQLType() {
		return this.sqlType;
	}
	
	public void setSQLType(SQLType sqlType) {
		// Only an incompatible SQL type rewrites the designer type; unlike setType, length and
		// decimal length are not reset here.
		if (!isMappableTypes(getType(), sqlType)) {
			super.setType(SQLTypes.sqlToDesignerType(sqlType));
		}
		this.sqlType = sqlType;
	}
	
	public void setType(DesignerType type) {
		// When the current SQL type cannot hold the new designer type, the default SQL type for it
		// is chosen and length and decimal length are reset to that type's defaults, discarding
		// earlier values; a compatible pair keeps all three.
		if (!isMappableTypes(type, this.sqlType)) {
			this.sqlType = SQLTypes.designerToSQLType(type);
			this.length = SQLTypes.getDefaultLength(sqlType);
			this.decimalLength = SQLTypes.getDefaultDecimal(sqlType);
		}
		super.setType(type);
	}
	
	private boolean isMappableTypes(DesignerType type, SQLType sqlType) {
		return SQLTypes.isMappableTypes(type, sqlType);
	}
	
	public String getFormat() {
		// Date and time fields report the default format for their type and other fields report
		// null, so diff compares formats only for date and time fields.
		if (DataTypeConstants.isDateOrTimeType(getType())) {
			return DataTypeConstants.getDefaultDateFormat(getType());
		}
		return null;
	}

	public int getMaximumLength() {
		return this.length;
	}

	public int getDecimalLength() {
		return this.decimalLength;
	}
	
	/**
	 * The value is stored as given, with no range check against the SQL type.
	 */
	public void setDecimalLength(int decimalLength) {
		this.decimalLength = decimalLength;
	}
	public void setMaximumLength(int length) {
		this.length = length;
	}

	public boolean isPrimaryKey() {
		return this.primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public boolean isForeignKey() {
		return this.foreignKey;
	}

	public void setForeignKey(boolean foreignKey) {
		this.foreignKey = foreignKey;
	}

	public void setAutoGenerate(boolean autoGenerate) {
		this.autoGenerate = autoGenerate;
	}

	public boolean isAutoGenerate() {
		return this.autoGenerate;
	}

	public String getAutoGenFormula() {
		return autoGenFormula;
	}

	public void setAutoGenFormula(String autoGenFormula) {
		this.autoGenFormula = autoGenFormula;
	}
	
	public void setForeignKeyTable(String foreignKeyTable) {
		this.foreignKeyTable = foreignKeyTable;
	}

	public void setForeignKeyColumn(String foreignKeyColumn) {
		this.foreignKeyColumn = foreignKeyColumn;
	}

	public String getForeignKeyColumn() {
		return this.foreignKeyColumn;
	}

	public String getForeignKeyTable() {
		return this.foreignKeyTable;
	}

	public void setNormalizedFieldName(String noFieldName) {
		this.normalizedFieldName = noFieldName;
	}

	public String getNormalizedFieldName() {
		return this.normalizedFieldName;
	}

	public boolean isXMLField() {
		return xmlField;
	}

	public void setXMLField(boolean xmlField) {
		this.xmlField = xmlField;
	}
	
	public void validate(ValidationMessageListener listener) {
		super.validate(listener);

		// The formula is checked only when auto-generation is on and a non-empty formula is set;
		// an empty formula passes silently.
		if (isAutoGenerate()) {
			String genFormula = getAutoGenFormula();
			if (!StringUtils.isEmpty(genFormula)) {
				try {
					// The formula's type is resolved in the context of the field's root format,
					// then converted to a designer type and tested for assignment to the field's
					// own type.
					DataFormatContext cxt = DataFormatContext.getDataFormatContext(getRootFormat());
					Object type = cxt.getFormulaType(genFormula);
					DesignerType fieldType = getType();
					DesignerType formulaDesignerType = DataTypeConstants.toDesignerType(type);
					if (!DataTypeConstants.isAssignableType(fieldType, formulaDesignerType)) {
	                    // Each error here uses code DF1200 and points at the Auto Generate Formula
	                    // property so the listener can locate the formula.
	                    listener.validationError("DF1200",
	                            "Type mismatch error in auto generator for field '" + getQualifiedName() + "'",
	                            this, DatabaseField.AUTO_GENERATE_FORMULA);
					}
				}
				catch(DataTypeException e) {
	                // A DataTypeException from the type lookup or conversion is reported as a type
	                // mismatch with its message prepended.
	                listener.validationError("DF1200",
	                        e.getMessage()+ ". Type mismatch error in auto generator for field '" + getQualifiedName() + "'",
	                        this, DatabaseField.AUTO_GENERATE_FORMULA);
				}
				catch(FormulaException e) {
	                // A FormulaException from resolving the formula is reported as a formula error
	                // rather than a type mismatch.
	                listener.validationError("DF1200",
	                        e.getMessage()+ ". Formula error in auto generator for field '" + getQualifiedName() + "'",
	                        this, DatabaseField.AUTO_GENERATE_FORMULA);
				}
			}
		}
	}
	
	public void diff(DataField with, DiffMessageListener listener) {
		// The cast means diff expects another DatabaseField; any other DataField type throws
		// ClassCastException.
		DatabaseField other = (DatabaseField) with;
		DiffHelper.diffString(getName(), other.getName(), this, other, "Name", listener, false);
		DiffHelper.diffString(getDescription(), other.getDescription(), this, other, "Description", listener, false);
		// Name and description are compared for sections too; the column properties below are
		// compared only for non-section fields.
		if (!isSection()) {

			// SQL types are compared by reference, and only when they differ are their display
			// names passed to the diff helper.
			if (getSQLType() != other.getSQLType()) {
				DiffHelper.diffString(getDisplayType(), other.getDisplayType(), this, other,
						DatabaseField.SQL_TYPE, listener, false);
			}
			// Formats are compared only when both sides are date or time types, since getFormat
			// returns null otherwise.
			if (DataTypeConstants.isDateOrTimeType(getType()) && DataTypeConstants.isDateOrTimeType(other.getType())) {
				DiffHelper.diffString(DataTypeConstants.getDesignerDateFormat(getFormat()),
						DataTypeConstants.getDesignerDateFormat(other.getFormat()), this, other,
						"Format", listener, false);
			}
	
			// Lengths are compared as decimal strings through the string diff helper.
			DiffHelper.diffString(Integer.toString(getMaximumLength()), Integer.toString(other.getMaximumLength()), this, other,
					DatabaseField.LENGTH, listener, false);
			DiffHelper.diffString(Integer.toString(getDecimalLength()), Integer.toString(other.getDecimalLength()), this, other,
					DatabaseField.DECIMAL_LENGTH, listener, false);
	
			// The required flag is reported under the Not Null property.
			DiffHelper.diffBoolean(isRequired(), other.isRequired(), this, other,
					DatabaseField.NOT_NULL, listener);
	
			DiffHelper.diffBoolean(isPrimaryKey(), other.isPrimaryKey(), this, other,
					DatabaseField.PRIMARY_KEY, listener);
			DiffHelper.diffBoolean(isAutoGenerate(), other.isAutoGenerate(), this, other,
					DatabaseField.AUTO_GENERATE, listener);
	
			DiffHelper.diffBoolean(isForeignKey(), other.isForeignKey(), this, other,
					DatabaseField.FOREIGN_KEY, listener);
			// Foreign key table and column are compared even when neither side is a foreign key,
			// so leftover values still show up as differences.
			DiffHelper.diffString(getForeignKeyTable(), other.getForeignKeyTable(), this, other,
					DatabaseField.FOREIGN_KEY_TABLE, listener, false);
			DiffHelper.diffString(getForeignKeyColumn(), other.getForeignKeyColumn(), this, other,
					DatabaseField.FOREIGN_KEY_COLUMN, listener, false);
	
		}
		
	}

	/**
	 * Find if this Designelement or any of its attribute or any of its contained classes
	 *  matches the search criteria. If a matching is found listener method must be called.
	 * 
	 * @param findProperties: The search criteria
	 * @param listener: Call back object that will be called if a match is found.
	 */	
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener){
		super.find(findProperties, listener);
		// The foreign key names are searched only when the Search.Others property is true; it
		// defaults to false, leaving just the inherited search.
		boolean shouldSearchOthers = findProperties.getBooleanProperty("Search.Others", false);
		if(shouldSearchOthers){
			//Use the DesignElementFindHelper for the matching
			DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);			
			if(designElementFindHelper.isMatch(foreignKeyTable)){
				listener.matchFound(foreignKeyTable, this, DatabaseField.FOREIGN_KEY_TABLE);				
			}
			if(designElementFindHelper.isMatch(foreignKeyColumn)){
				listener.matchFound(foreignKeyColumn, this, DatabaseField.FOREIGN_KEY_COLUMN);				
			}			
		}
	}	
				
}
