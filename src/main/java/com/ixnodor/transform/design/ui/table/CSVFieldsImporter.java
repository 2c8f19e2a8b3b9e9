/*
 * Turns pasted comma- or tab-separated text into new fields of a DataFormat, one field per
 * non-blank line. Each line is split into tokens: a name, then an optional type, and then up to
 * two tokens read as a length or a description. The type text is matched against designer type
 * names, then formula types, then SQL type names. If the result is not among the format's own
 * types, the format's default field type is used instead.
 */
package com.ixnodor.transform.design.ui.table;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.NormalizedField;
import com.ixnodor.transform.design.persistence.SQLTypes;
import com.ixnodor.transform.util.sql.SQLType;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

class CSVFieldsImporter {

	/**
	 * Fields go at the end when cursor is -1, otherwise at cursor, cursor+1 and so on, so pasted
	 * lines keep their order. Any exception ends the paste quietly, and the fields added before it
	 * are returned.
	 */
	public List pasteCSV(String dstData, DataFormat nf, int cursor, List errors) {
		
		List newFields = new ArrayList();
		
		try {
			StringReader stringStream = new StringReader(dstData);
			BufferedReader reader = new BufferedReader(stringStream);
			String line = null;
			List tokens = new ArrayList();
			while((line = reader.readLine())!=null){
				tokenize(line, tokens);
				if(tokens.size() == 0) {
					continue;
				}
				String name = (String) tokens.get(0);
				if(name == null) {
					name = "";
				}
				String specifiedType = null;
				if(tokens.size() > 1) {
					specifiedType = (String) tokens.get(1);
				}
				DesignerType type = guessType(nf, specifiedType);
				int length = 0;
				String description = null;
				// A numeric third token is the length, otherwise it is the description;
				// "id,int,10" gives length 10.
				if(tokens.size() > 2) {
					String token3 = (String) tokens.get(2);
					try {
						length = Integer.parseInt(token3);
					}catch(Exception e) {
						description = token3;
					}
				}
				// A numeric fourth token sets the length, replacing any third-token length. A text
				// fourth token becomes the description only if the third token was not one, so
				// "name,string,Customer name,40" gives description "Customer name" and length 40.
				if(tokens.size() > 3) {
					String token4 = (String) tokens.get(3);
					try {
						length = Integer.parseInt(token4);
					}catch(Exception e) {
						if(description == null) {
							description = token4;
						}
					}
				}
				//Add the field
				DataField nfld = null;
				if(cursor == -1) {
					//Paste at end
					nfld = nf.addField(name.trim(), type);
				}
				else {
					nfld = nf.addField(name.trim(), type, cursor);
					cursor++;
				}
				newFields.add(nfld);
				nfld.setDescription(description);
				// A length is applied only when it is positive and the field is a NormalizedField.
				if(nfld instanceof NormalizedField && length > 0) {
					NormalizedField normalizedField = (NormalizedField) nfld;
					normalizedField.setMaximumLength(length);
				}
				// The token list is reused for every line, so it must be emptied before the next
				// one.
				tokens.clear();
			}
			return newFields;
		}
		catch(Exception e) {
			//skip
		}
		return newFields;
	}
	
	private DesignerType guessType(DataFormat df, String specifiedType) {
		//Use the specified type if the format supports it, otherwise the format's default
		DesignerType designerType = guessType(specifiedType);
		DesignerType[] types = df.getTypes();
		if(!contains(types, designerType)) {
			designerType = df.getDefaultFieldType();
		}
		return designerType;
	}
	
	private boolean contains(DesignerType[] types, DesignerType designerType) {
		for(int i=0; i < types.length; i++) {
			DesignerType type = types[i];
			// Types are compared by identity, not equals.
			if(type == designerType) {
				return true;
			}
		}
		return false;
	}
	
	private DesignerType guessType(String specifiedType) {
		DesignerType type = DataTypeConstants.DESIGNER_STRING_TYPE;
		if(specifiedType == null) {
			//No type given: default to string
			return type;
		}
		type = getDesignerType(specifiedType);
		try {
			// A section type cannot be pasted as a field and becomes a string type.
			if(type.equals(DataTypeConstants.DESIGNER_SECTION_TYPE)) {
				type = DataTypeConstants.DESIGNER_STRING_TYPE;
			}
		}
		catch(IllegalArgumentException e) {
			type = DataTypeConstants.DESIGNER_STRING_TYPE;
		}
		return type;
	}
	
	/**
	 * An unmatched name, or an exception during lookup, falls back to the string type.
	 */
	private DesignerType getDesignerType(String specifiedType) {
		DesignerType type = DataTypeConstants.DESIGNER_STRING_TYPE;
		try {
			type = getDesignerTypeIml(specifiedType);
			if(type == null) {
				type = DataTypeConstants.DESIGNER_STRING_TYPE;
			}
		}
		catch(Exception e) {
			//ignore. Type is already set
		}
		return type;
	}

	/**
	 * Matching ignores case and the first match wins, so a designer type name takes precedence
	 * over a formula or SQL type with the same text.
	 */
	private DesignerType getDesignerTypeIml(String specfiedType) {
		//First check if its one of the designer types
		DesignerType[] type = DataTypeConstants.getAllDataTypes();
		for(int i=0; i < type.length; i++) {
			DesignerType designerType = type[i];
			if(designerType.getName().equalsIgnoreCase(specfiedType)) {
				return designerType;
			}
		}
		//Check if its one of the internal formulas type
		Object[] formulaTypes = DataTypeConstants.formulaTypes;
		for(int i=0; i < formulaTypes.length; i++) {
			Object formualType = formulaTypes[i];
			if(formualType.toString().equalsIgnoreCase(specfiedType)) {
				try {
					return DataTypeConstants.toDesignerType(formualType);
				}
				catch(DataTypeException e) {
					//ignore
				}
			}
		}
		//check if its SQL  type
		SQLType[] sqlTypes = SQLType.values();
		for(int i=0; i < sqlTypes.length; i++) {
			SQLType sqlType = sqlTypes[i];
			if(sqlType.getName().equalsIgnoreCase(specfiedType)) {
				return SQLTypes.sqlToDesignerType(sqlType);
			}
		}
		return null;
	}// end getDesignerTypeIml()

	void tokenize(String line, List tokens) {
		// Delimiters are returned as tokens and then skipped, and an empty column yields no token,
		// so "a,,b" gives the two tokens "a" and "b".
		StringTokenizer stk = new StringTokenizer(line, ",\t", true);
		while(stk.hasMoreTokens()) {
			String token = stk.nextToken();
			if(token.equals(",") || token.equals("\t")) {
				continue;
			}
			tokens.add(token.trim());
		}
	}
	
}
