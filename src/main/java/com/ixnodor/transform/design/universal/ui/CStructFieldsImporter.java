/*
 * Turns pasted C field declarations into fixed-length UniversalDataField entries on a DataFormat.
 * tokenize splits each line into a type name, a field name and an optional comment. The type is
 * looked up, ignoring case, in a map of C type aliases that is rebuilt on each paste; the entry
 * gives the designer type, byte size and signedness. An array size in brackets multiplies the byte
 * size, and numeric types get binary encoding. Lines with an unknown type or a bad size are
 * reported in the caller's errors list.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.universal.FieldTypeOption;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingType;
import com.ixnodor.transform.design.universal.encoding.binary.BinaryNumberEncodingOption;
import com.ixnodor.transform.util.StringUtils;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Capable of converting C related struct declarations to fields.
 *
 */
class CStructFieldsImporter {
    
    /**
     * Paste C field declarations, one per line, that look something like the following
     * 
     * uint32_t customer_id;
     * char customer_location[25];
     * 
     * A trailing // or /* comment is optional and becomes the field description.
     * Lines with an unknown type are reported in errors.
     */
    public List pasteCStruct(String dstData, DataFormat nf, int index, List errors) {
    	// Adding the same aliases again replaces the existing keys, so repeated pastes do not grow
    	// the map.
    	populateTypeMap();

    	List newFields = new ArrayList();
        try {
            StringReader stringStream = new StringReader(dstData);
            BufferedReader reader = new BufferedReader(stringStream);
            String line = null;

            List tokens = new ArrayList();
            while ((line = reader.readLine()) != null) {
                tokenize(line, tokens);
                // Blank lines and lines such as "{" or "};" give fewer than two tokens and are
                // skipped.
                if (tokens.size() < 2)
                    continue;
                String specifiedType = (String) tokens.get(0);
                // A struct header such as "struct customer {" is skipped rather than treated as a
                // field.
                if (specifiedType.equals("struct"))
                    continue;
                
                TypeInfo typeInfo = guessType(specifiedType);
                // tokens is not cleared on this path; tokenize clears it at the start of the next
                // line.
                if (typeInfo == null) {
                	errors.add("Unrecognized line "+line);
                	continue;
                }
                
                String name = (String) tokens.get(1);
                // The size comes from the text between the brackets anywhere on the line. The name
                // keeps only the part before "[".
                String lengthStr = StringUtils.midStrExact(line, "[", "]");
                name = StringUtils.leftStr(name, "[");
                int length = 1;
                if (StringUtils.isNotEmpty(lengthStr)) {
                    try {
                        length = Integer.parseInt(lengthStr);
                    } catch (IllegalArgumentException e) {
                    	// A bad size is reported, but the field is still created with an element
                    	// count of 1.
                    	errors.add("Error parsing length for field "+name);
                    }
                }
                DesignerType type = typeInfo.getDesignerType(); 
                // A char array becomes a string field; a single char stays a char.
                if ((length > 1) && (type == DataTypeConstants.DESIGNER_CHAR_TYPE)) {
                	type = DataTypeConstants.DESIGNER_STRING_TYPE;
                }
                // Element count times element size gives the byte length. For example, char
                // customer_location[25] is 25 × 1 = 25, and uint32_t ids[4] is 4 × 4 = 16.
                length *= typeInfo.getLength(); 
                
                UniversalDataField nfld = null;
                // An index of -1 appends the field. Otherwise each field is inserted at index,
                // which then advances so the pasted lines keep their order.
                if (index == -1)
                    nfld = (UniversalDataField)nf.addField(name.trim(), type);
                else {
                    nfld = (UniversalDataField)nf.addField(name.trim(), type, index);
                    index++;
                }
    
                // A third token exists only when tokenize found a comment, because it keeps at
                // most two words before adding the comment text.
                if (tokens.size() > 2)
                    nfld.setDescription((String) tokens.get(2));
                if (type.isNumeric()) {
                    nfld.setEncoding(EncodingType.Binary);
                }
                nfld.initializeEncodingOption();
                
                FieldTypeOption option = nfld.getFieldTypeOption();
                option.setFixedLength();
                option.setLength(length);
                
                EncodingOption encodingOption = nfld.getEncodingOption();
                // Only binary number encodings take the signedness; other encodings ignore
                // isUnsigned.
                if (encodingOption instanceof BinaryNumberEncodingOption) {
                    BinaryNumberEncodingOption binaryNumberEncodingOption = (BinaryNumberEncodingOption) encodingOption;
                    binaryNumberEncodingOption.setUnsigned(typeInfo.isUnsigned());
                }

                newFields.add(nfld);                
                
                tokens.clear();
            }
            return newFields;
        } catch (Exception e) {
        }
        return newFields;
    }
    
  	/**
  	 * Keyed by C type alias and ordered without regard to case, so "UINT32_T" finds the same entry
  	 * as "uint32_t".
  	 */
  	Map types = new TreeMap(String.CASE_INSENSITIVE_ORDER);

    /**
     * Maps C type names to a designer type, a byte length and signedness.
     */
    static class TypeInfo {
    	private boolean unsigned;
    	String[] names;
    	DesignerType designerType;
    	/**
    	 * Byte size of one element, which pasteCStruct multiplies by the array count.
    	 */
    	int length;
    	
		TypeInfo(DesignerType designerType, int length, boolean unsigned, String[] names) {
    		this.unsigned = unsigned;
    		this.names = names;
    		this.designerType = designerType; 
    		this.length = length;
    	}
    	
		TypeInfo(DesignerType designerType, int length, boolean unsigned, String name) {
    		this.unsigned = unsigned;
    		this.names = new String[] {name};
    		this.designerType = designerType;
    		this.length = length;			
		}  

    	public DesignerType getDesignerType() {
    		return designerType;
    	}
    	
    	public int getLength() {
			return length;
		}
    	
		/**
		 * @return the unsigned
		 */
		public boolean isUnsigned() {
			return unsigned;
		}
    }
  
	void populateTypeMap() {
    	
    	// long maps to a 4-byte signed int, and the 32-bit unsigned aliases use the long designer
    	// type.
    	addTypeInfo(new TypeInfo(DataTypeConstants.DESIGNER_CHAR_TYPE,		1, false, "char"));
    	addTypeInfo(new TypeInfo(DataTypeConstants.DESIGNER_INT_TYPE, 		4, false, new String[] {"int", "int32", "int_32", "int32_t", "long"}));
    	addTypeInfo(new TypeInfo(DataTypeConstants.DESIGNER_LONG_TYPE,		4, true, new String[] {"uint32", "uint_32", "uint32_t"}));
    	addTypeInfo(new TypeInfo(DataTypeConstants.DESIGNER_INT_TYPE, 		2, false, new String[] {"int16", "int_16", "int16_t", "short"}));
    	addTypeInfo(new TypeInfo(DataTypeConstants.DESIGNER_INT_TYPE, 		2, true, new String[] {"uint16", "uint16_t"}));    	
    	addTypeInfo(new TypeInfo(DataTypeConstants.DESIGNER_DOUBLE_TYPE, 	8, false, "double"));
    	addTypeInfo(new TypeInfo(DataTypeConstants.DESIGNER_FLOAT_TYPE,		4, false, "float"));
    }
    

    TypeInfo getType(String typeName) {
        TypeInfo typeInfo = (TypeInfo)types.get(typeName);
        return typeInfo;
    }

    
    /**
     * Each alias becomes its own key to the shared TypeInfo; a name added again replaces the
     * earlier entry.
     */
    private void addTypeInfo(TypeInfo typeInfo) {
    	String[] names = typeInfo.names;
    	for (int i = 0; i < names.length; i++) {
			String name = names[i];
			types.put(name, typeInfo);
		}
	}

    /**
     * Looks up the C type name in the type map; returns null if unknown.
     */
    private TypeInfo guessType(String specifiedType) {
        return getType(specifiedType);
    }
    
	private DesignerType getDesignerType(String specifiedType) {
        // Falls back to the string type when no match is found or the lookup throws.
        DesignerType type = DataTypeConstants.DESIGNER_STRING_TYPE;
        try {
            type = getDesignerTypeImpl(specifiedType);
            if (type == null)
                type = DataTypeConstants.DESIGNER_STRING_TYPE;
        }
        catch(Exception e)
        {
        }
        return type;
    }

    /**
     * Try to extract the designer type will return null if it can't be
     * done.
     * @param specifiedType
     * @return the matching designer type or null
     */
    private DesignerType getDesignerTypeImpl(String specifiedType) {
        // Built-in data types are compared by name first, ignoring case. Formula types follow,
        // compared by their toString.
        DesignerType[] type = DataTypeConstants.getAllDataTypes();
        for (int i = 0; i < type.length; i++) {
            DesignerType designerType = type[i];
            if (designerType.getName().equalsIgnoreCase(specifiedType)) {
                return designerType;
            }
        }
        
        // try formula types
        Object[] formulaTypes = DataTypeConstants.formulaTypes;
        for (int i = 0; i < formulaTypes.length; i++) {
            Object formualType = formulaTypes[i];
            if (formualType.toString().equalsIgnoreCase(specifiedType)) {
                try {
                    // A formula type that cannot be converted is passed over, and the search
                    // continues.
                    return DataTypeConstants.toDesignerType(formualType);
                }
                catch(DataTypeException e) {
                }
            }
        }
        return null;
    }

    /**
     * For example, "char customer_location[25]; // city" gives char, customer_location[25] and
     * city.
     */
    void tokenize(String line, List tokens) {
        line = line.trim();
        
        String desc = null;
        if (line.indexOf("//") != -1) {
            desc = StringUtils.rightStr(line, "//").trim();
            line = StringUtils.leftStr(line, "//");            
        }
        if (line.indexOf("/*") != -1) {
            desc = StringUtils.rightStr(line, "/*").trim();
            line = StringUtils.leftStr(line, "/*");            
        }
        line = line.trim();
        // The semicolon is removed so it does not stick to the name token.
        if (line.endsWith(";")) {
            line = line.substring(0, line.length()-1);
        }
        
        tokens.clear();
        // Commas, spaces and tabs separate words, and only the first two are kept, so in "int a,
        // b;" only a is read.
        StringTokenizer stk = new StringTokenizer(line, ", \t", false);
        while (stk.hasMoreTokens()) {
            String token = stk.nextToken();
            tokens.add(token.trim());
            if (tokens.size() == 2)
                break;
        }
        if (desc != null)
            tokens.add(desc);
    }
}
