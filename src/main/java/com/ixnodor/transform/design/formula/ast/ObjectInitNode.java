/*
 * Types and generates an object literal such as { a : 1, b : x } whose arguments are KeyValueNode
 * pairs. getReturnType types each value and then builds a synthesized DataFormat from the keys and
 * value types. It reuses an identical format already registered in the validation context, or else
 * registers the new one, and returns the result wrapped in a ReferenceDataFormat. generate
 * rebuilds that format and emits a static DataObjectMetaInfo declaration once per underlying
 * format, remembered through a transient property. It then produces Java or C++ construction code.
 * Every argument is cast to KeyValueNode.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.ReferenceDataFormat;
import com.ixnodor.transform.design.SynthesizedDataFormat;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.transform.LocalVariables;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;

import java.util.List;

/**
 * FormulaNode for an object initializer. An identical synthesized DataFormat
 * is reused if one exists; otherwise a new DataFormat is created using the
 * field names and types of this object. 
 *
 *
 */
public class ObjectInitNode extends AbstractInvocationNode {

    private static final String LS = System.getProperty("line.separator");
    
    /**
     * Key of the transient property on a format that holds the name of its generated meta-info
     * variable, so formats shared by several object literals declare that variable once.
     */
    public static final String META_DATA_NAME = "metaDataName";
    
    public ObjectInitNode(ExpressionNode[] arguments){
        super(arguments);
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.formula.ast.AbstractInvocationNode#getReturnType(com.ixnodor.transform.design.formula.FormulaValidationContext)
     */
    public Object getReturnType(FormulaValidationContext cxt) throws FormulaException {
        try {
            // Types every value first. A FormulaException from any value, or from building the
            // format, is tagged with this node's location and rethrown.
            for (int i = 0; i < arguments.length; i++) {
                KeyValueNode argument = (KeyValueNode) arguments[i];
                // Update the return type
                cxt.getReturnType(argument.getValueNode());
            }
            // Get the DataFrom that would represent this Object
            DataFormat df = getDataFormat(arguments, cxt);
            return df;
        } catch (FormulaException e) {
            e.updateLocation(getStartLocation(), getEndLocation());
            throw e;
        }
    }

    /**
     * Prepared a DataFormat from the arguments passed to this function. The
     * formulaContext is used to check if there is any exisiting dataformat
     * 
     * @param arguments
     * @param cxt
     * @return DataFormat an existing or a new format correspoding to the Object represented by the arguments
     * @throws FormulaException
     */
    private DataFormat getDataFormat(ExpressionNode[] arguments, FormulaValidationContext cxt) throws FormulaException {
        DataFormat toRet = null;
        // prepare a dynamic dataformat with the arguments names and type
        DataFormat dataFormat = prepareFormat(arguments, cxt);
        // Only the synthesized formats collected so far in this context are compared. The first
        // literal with a given shape registers its format, and later identical ones receive that
        // same instance.
        List synthesizedFormats = cxt.getSynthesizedFormats();
        DataFormat existingFormat = getExistingFormat(synthesizedFormats, dataFormat);
        if (existingFormat != null) {
            // An identical format exists, reuse it 
            toRet = existingFormat;
        } else {
            // Use the dynamic dataformat
            cxt.addSynthesizedFormat(dataFormat);
            toRet = dataFormat;
        }
        // The result is always a new ReferenceDataFormat named after the chosen format; generate
        // reads the shared format back through getOriginalFormat.
        return new ReferenceDataFormat(toRet.getName(), toRet);
    }

    /**
     * Returns the identical DataFormat if present in the availableFormats, else returns null.
     * 
     * @param availableFormats The formats to compare from
     * @param df The format to compare
     * @return DataFormat The identical format in the availableFormats if present, else null
     */
    DataFormat getExistingFormat(List availableFormats, DataFormat df) {
        // Linear scan in list order; the first format for which isIdentical reports true is
        // returned.
        for (int i = 0; i < availableFormats.size(); i++) {
            DataFormat dataFormat = (DataFormat) availableFormats.get(i);
            if (dataFormat.isIdentical(df)) {
                return dataFormat;
            }
        }
        return null;
    }

    private DataFormat prepareFormat(ExpressionNode[] arguments, FormulaValidationContext cxt) throws FormulaException {
        // The preliminary name is the key when this literal is itself the value of a key-value
        // pair, otherwise Object; it is replaced by a digest-based name below.
        FormulaNode formulaNode = getParent();
        String synthesizedName = "Object";
        if (formulaNode instanceof KeyValueNode) {
            KeyValueNode keyValueNode = (KeyValueNode) formulaNode;
            synthesizedName = keyValueNode.getName();
        }
        Digester digester = new Digester();
        SynthesizedDataFormat dfNew = new SynthesizedDataFormat(synthesizedName);
        for (int i = 0; i < arguments.length; i++) {
            KeyValueNode argument = (KeyValueNode) arguments[i];
            String name = argument.getName();
            digester.add(name);
            Object valueType = cxt.getReturnType(argument.getValueNode());
            // Nested object values arrive as DataFormats and become sections. The value's format
            // object is renamed to the key in place.
            if (valueType instanceof DataFormat) {
                DataFormat dataFormat = (DataFormat) valueType;
                dataFormat.setName(name);
                DataFieldSection field = dfNew.createSection(name, dataFormat);
                dfNew.addField(field);
            } else if (valueType instanceof DataFieldSection) {
                DataFieldSection dataFieldSection = (DataFieldSection) valueType;
                dataFieldSection.setName(name);
                dfNew.addField(dataFieldSection);
            } else {
                // Only scalar value types feed the digest, alongside every key name. Two literals
                // with the same keys and scalar types therefore get the same name, whatever their
                // nested content.
                digester.add(valueType);
                try {
                    // Scalar types are mapped to designer types; a conversion failure becomes a
                    // FormulaException carrying the original message.
                    DataField field = dfNew.createField(name, DataTypeConstants.toDesignerType(valueType));
                    dfNew.addField(field);
                } catch (DataTypeException e) {
                    throw new FormulaException("Type conversion error. " + e.getMessage());
                }
            }
        }
        // For example, a single key a with a section value adds "a".hashCode() 97 times 13 = 1261,
        // so the name becomes Object4ed.
        String name = "Object" + digester.getDigest();
        dfNew.setName(name);
        return dfNew;
    }
    
    /**
     * Order-independent hash of key names and value types. Each add puts hashCode times 13 for
     * strings, or times 17 for other objects, into num, so argument order does not change the
     * digest. The product is computed in int arithmetic and can wrap before it is widened to long.
     * getDigest renders num as unsigned hexadecimal.
     */
    static class Digester {
        String digest;
        long num;
        void add(String value){
            num += value.hashCode() * 13;
        }
        
        void add(Object value){
            num += value.hashCode() * 17;
        }
        
        public String getDigest(){
            digest = Long.toHexString(num);
            return digest;
        }
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.formula.FormulaNode#generate(com.ixnodor.transform.design.formula.FormulaContext)
     */
    public String generate(FormulaContext cxt) throws FormulaException {
        StringBuffer toRet = new StringBuffer();
        // The type is resolved through the context first. The format used below is rebuilt from
        // the arguments rather than taken from returnType.
        Object returnType = cxt.getReturnType(this);
        String returnClassName = cxt.getLanguageTypeName(returnType);
        StringBuffer metaInfoBuffer = new StringBuffer();        
        DataFormat df = getDataFormat(arguments, cxt);
        String metaDataName = (String) df.getOriginalFormat().getTransientProperty(META_DATA_NAME);
        // The meta-info declaration is added as a pre-statement only the first time a given
        // underlying format is generated. The variable name is then stored on that format, so
        // later literals sharing it reuse the same variable.
        if (metaDataName == null){
            String randomMetaNamePrefix = LocalVariables.generateRandomName("objInit" + df.getName());
            metaDataName = cxt.synthesizeTemporaryVariableName(randomMetaNamePrefix);
            String metaInfo = prepareMetaInfo(df, cxt);
            metaInfoBuffer.append("static DataObjectMetaInfo ").append(metaDataName).append(" = ").append(metaInfo).append(";").append(LS);
            cxt.addPreStatement(metaInfoBuffer.toString());
            df.getOriginalFormat().setTransientProperty(META_DATA_NAME, metaDataName);
        }
        // The context must be a DataFormatCGContext, because its DesignSpace supplies the language
        // types and boxing used below.
        DataFormatCGContext cgCxt = (DataFormatCGContext) cxt;
        DesignSpace ds = cgCxt.getDesignSpace();
        // Java output builds a SimpleGenericDataObject and chains one setFieldEx per field. Field
        // i of the format is paired with argument i, so field order must follow argument order.
        // Each value is boxed through primitiveToObject using the field's language type.
        if (cxt.getLanguageName().equals("java")){
            toRet.append("new SimpleGenericDataObject(").append(metaDataName).append(")");
            for (int i = 0; i < df.getFieldCount(); i++) {
                DataField field = df.getField(i);
                KeyValueNode argument = (KeyValueNode) arguments[i];
                String value = argument.getValueNode().generate(cxt);
                String valueObj = ds.primitiveToObject(value, ds.getLanguageType(field));
                toRet.append(LS); 
                toRet.append(".setFieldEx(").append(getQuotedString(field.getName())).append(", ").append(valueObj).append(")");
            }
        } else if (cxt.getLanguageName().equals("cpp")){
            // C++ output constructs the return type and chains one add per argument, in argument
            // order. For any other language the result is an empty string.
            toRet.append(" ").append(returnClassName).append("()");
            for(int i=0; i< arguments.length; i++){
                toRet.append(".add(").append(((KeyValueNode) arguments[i]).getValueNode().generate(cxt)).append(")");
            }
        }  
        return toRet.toString();
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.formula.ast.AbstractFormulaNode#getPreprocessedFormula(com.ixnodor.transform.design.formula.FormulaValidationContext)
     */
    public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
        // Types the node before rendering, so type errors surface during preprocessing. The output
        // puts each key-value pair on its own line inside braces.
        cxt.getReturnType(this);
        StringBuffer toRet = new StringBuffer();
        toRet.append("{").append(cxt.getLineTerminator());
        for(int i=0; i< arguments.length; i++){
            if (i > 0){
                toRet.append( ", ").append(cxt.getLineTerminator());
            }
            toRet.append( arguments[i].getPreprocessedFormula(cxt));
        }
        toRet.append( "}" ).append(cxt.getLineTerminator());
        return toRet.toString();
        
    }
    
    
    /**
     * Builds a DataObjectMetaInfoImpl constructor call with one meta-info entry per field.
     * Sections get a SectionMetaInfoImpl with a null parent section, and other fields get a
     * FieldMetaInfoImpl. Every entry is followed by a comma, so the array initializer ends with a
     * trailing comma.
     */
    private String prepareMetaInfo(DataFormat df, FormulaContext cxt) throws FormulaException {
        DataFormatCGContext cgCxt = (DataFormatCGContext) cxt;
        DesignSpace ds = cgCxt.getDesignSpace();
        StringBuffer metaInfoBuffer = new StringBuffer();
        String name = df.getName();
        metaInfoBuffer.append("new DataObjectMetaInfoImpl(").append(getQuotedString(name)).append(", new FieldMetaInfo[]{");
        for (int i = 0; i < df.getFieldCount(); i++) {
            DataField field = df.getField(i);
            metaInfoBuffer.append(LS);
            if (field instanceof DataFieldSection) {
                DataFieldSection dataFieldSection = (DataFieldSection) field;
                metaInfoBuffer.append(createSectionMetaInfoObject("null", dataFieldSection, ds));
            } else {
                metaInfoBuffer.append(createFieldMetaInfoObject(field, ds));
            }
            metaInfoBuffer.append(", ");
        }
        metaInfoBuffer.append("})");
        return metaInfoBuffer.toString();
    }
    

    /**
     * Creates section metainfo object representation for the design time model of the section .
     * 
     * @param sectionMetaInfoCode
     *        the code for "SectionMetaInfo sectionMetaInfo" . Following are the acceptable values of
     *        "sectionMetaInfo" : null (this is for top level section) SectionMetaInfo using section code
     *        or local variable.
     * @param sec
     *        - the designer model of Section
     * @param ds
     *        - the DesignSpace
     * @return the code for the Section
     */
    protected String createSectionMetaInfoObject(String sectionMetaInfoCode, DataFieldSection sec, DesignSpace ds) {
        // For a section with default bounds (minOccurs 0, maxOccurs UNBOUNDED) that is not
        // synthesized, the result is new SectionMetaInfoImpl(null, "name").
        StringBuffer fieldMetaInfoBuffer = new StringBuffer();
        String actualFldName = sec.getName();
        fieldMetaInfoBuffer.append("new SectionMetaInfoImpl(").append(sectionMetaInfoCode).append(", ").append(
                getQuotedString(actualFldName));
        if (sec.getMinOccurs() != 0 || sec.getMaxOccurs() != DataFieldSection.UNBOUNDED) {
            // only add the extra optional parameters for minOccurs and maxOccurs if at least one of the values are not default values
            fieldMetaInfoBuffer.append(", ").append(sec.getMinOccurs()).append(", ").append(sec.getMaxOccurs());
        }
        // The synthesized flag is passed only when it is true; otherwise the shorter argument list
        // is kept.
        if (sec.isSynthesized()){
            fieldMetaInfoBuffer.append(", ").append(sec.isSynthesized());
        }
        fieldMetaInfoBuffer.append(")");
        return fieldMetaInfoBuffer.toString();
    }
    
    
    private String getQuotedString(String actualFldName) {
        // Wraps the name in double quotes without changing any characters inside it.
        return "\"" + actualFldName + "\"";
    }    

    protected String createFieldMetaInfoObject(DataField fld, DesignSpace ds) {
        StringBuffer fieldMetaInfoBuffer = new StringBuffer();
        String actualFldName = fld.getName();
        String fieldTypeStr = ds.getRuntimeFieldConstName(fld.getType());
        fieldMetaInfoBuffer.append("new FieldMetaInfoImpl(").append(getQuotedString(actualFldName));
        // String fields omit the type argument, so a string field x becomes new
        // FieldMetaInfoImpl("x"). Fields of other types add the runtime type constant from the
        // DesignSpace.
        if (fld.getType() != DataTypeConstants.DESIGNER_STRING_TYPE){
            fieldMetaInfoBuffer.append(", ").append(fieldTypeStr);
        }
        fieldMetaInfoBuffer.append(")");
        return fieldMetaInfoBuffer.toString();
    }
    

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.formula.ast.AbstractFormulaNode#toString()
     */
    public String toString() {
        // Formula syntax for the literal built from the pairs' own toString, e.g. {a : 1, b : x}.
        StringBuffer toRet = new StringBuffer();
        toRet.append( "{");
        for(int i=0; i< arguments.length; i++){
            if (i > 0){
                toRet.append( ", ");
            }
            toRet.append( arguments[i].toString());
        }
        toRet.append( "}");
        return toRet.toString();
    }

    /**
     * FormulaNode representing a key value pair
     */
    public static class KeyValueNode extends ExpressionNode{
        
        String name;
        ExpressionNode valueNode;
        
        /**
         * The value is re-parented here, so it must not be null.
         */
        public KeyValueNode(String name, ExpressionNode valueNode){
            this.name = name;
            this.valueNode = valueNode;
            valueNode.setParent(this);
        }

        /**
         * Returns the name of the is key node   
         */
        public String getName() {
            return name;
        }
        
        /**
         * Returns the valueNode
         */
        public ExpressionNode getValueNode() {
            return valueNode;
        }
        
        public Object clone(){
            KeyValueNode cloned = (KeyValueNode) super.clone();
            cloned.valueNode = (ExpressionNode) valueNode.clone();
            cloned.valueNode.setParent(cloned);
            return cloned;
        }

        /**
         * @see com.ixnodor.transform.design.formula.ast.Node#toString()
         */
        public String toString() {
            return name + " : "+ valueNode.toString();
        }

        /**
         * @see com.ixnodor.transform.design.formula.ast.ExpressionNode#substituteChild(com.ixnodor.transform.design.formula.ast.FormulaNode, com.ixnodor.transform.design.formula.ast.FormulaNode)
         */
        public void substituteChild(FormulaNode oldNode, FormulaNode newNode) {
            // Only the value can be substituted; any other node is ignored rather than passed to
            // the superclass.
            if (valueNode == oldNode){
                valueNode = (ExpressionNode) newNode;
                valueNode.setParent(this);
            }
        }

        /**
         * @see com.ixnodor.transform.design.formula.ast.FormulaNode#visit(com.ixnodor.transform.design.formula.ast.FormulaNodeVisitor)
         */
        public void visit(FormulaNodeVisitor visitor) {
            if (visitor.visit(valueNode)){
                valueNode.visit(visitor);
            }
        }

        /* (non-Javadoc)
         * @see com.ixnodor.transform.design.formula.ast.AbstractFormulaNode#getReturnType(com.ixnodor.transform.design.formula.FormulaValidationContext)
         */
        public Object getReturnType(FormulaValidationContext cxt) throws FormulaException {
            // A pair has no type of its own. The value is typed so that its errors surface, and
            // then this always throws; ObjectInitNode asks for the value's type directly instead.
            cxt.getReturnType(valueNode);
            throw new FormulaException("Cannot compute return type for "+toString());
        }

        /* (non-Javadoc)
         * @see com.ixnodor.transform.design.formula.FormulaNode#generate(com.ixnodor.transform.design.formula.FormulaContext)
         */
        public String generate(FormulaContext cxt) throws FormulaException {
            // Pairs are never generated on their own; ObjectInitNode generates their value nodes
            // directly.
            throw new FormulaException("Cannot compute return type for "+toString());
        }

        /* (non-Javadoc)
         * @see com.ixnodor.transform.design.formula.ast.FormulaNode#getPreprocessedFormula(com.ixnodor.transform.design.formula.FormulaValidationContext)
         */
        public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
            return name + " : "+ valueNode.getPreprocessedFormula(cxt);
        }
    }

}
