/*
 * Converts formula function definitions to and from XML. read fills a FormulaFunctionDef from a
 * FormulaFunctionDef element, and writeNode builds the same element as text in a StringBuffer.
 * Both sides first handle the common part: name, description, category, design attributes,
 * parameters, return type, the return-optional flag and code. They then branch on the function
 * type and handle only the children that type uses: a class reference, a static method and its
 * source, native code, many-to-many mapping rules, or a database query with its result fields.
 * Parameters are handled by the base class, and mapping rules by a ManyToManyMappingRulesXML that
 * first gets inheritFrom(this).
 */
package com.ixnodor.transform.design.serial.xml.function;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ManyToManyMappingRules;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.function.FunctionDefMappingUtils;
import com.ixnodor.transform.design.function.FunctionMethodInfo;
import com.ixnodor.transform.design.function.FunctionType;
import com.ixnodor.transform.design.function.database.CacheType;
import com.ixnodor.transform.design.function.database.DBOperationType;
import com.ixnodor.transform.design.function.database.DBQueryInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementAttributesXML;
import com.ixnodor.transform.design.serial.xml.ManyToManyMappingRulesXML;
import com.ixnodor.transform.design.serial.xml.MessageMappingXML;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FormulaFunctionDefXML extends FunctionDefXML {

    public static final String NAME_ATTR = "name";
    public static final String FORMULA_FUNCTION_TAG = "FormulaFunctionDef";
    public static final String RETURN_TYPE_TAG = "ReturnType";
    public static final String RETURN_OPTIONAL_TAG = "ReturnOptional";
    public static final String CATEGORY_TAG = "Category";

    public static final String CODE_TAG = "Code";

    /**
     * Tag names for the type-specific children; the function-type value decides which of them read
     * and write touch.
     */
    private static final String NATIVE_REF_TAG = "native-class-ref";
    private static final String FUNCTION_TYPE_TAG = "function-type";
    private static final String NATIVE_METHOD_TAG = "native-method-ref";
    private static final String NATIVE_CODE_TAG = "native-code";
    private static final String NATIVE_FUNCTION_TAG = "native-function";
    private static final String NATIVE_METHOD_SOURCE = "native-source";

    /**
     * Tags of the database block: query holds data-source, sql, cache, operation and a
     * resultfields list of resultfield entries, each with a name and a type child.
     */
    public static final String RESULT_FIELDS_TAG = "resultfields";
    public static final String RESULT_FIELD_TAG = "resultfield";
    public static final String DATA_SOURCE_TAG = "data-source";
    public static final String SQL_TAG = "sql";
    private static final String CACHE_TYPE_TAG = "cache";
    private static final String NAME_TAG = "name";
    private static final String TYPE_TAG = "type";
    private static final String QUERY_TAG = "query";
    public static final String OPERATION = "operation";


    @Override
    public String getRootTag() {
        return FormulaFunctionDefXML.FORMULA_FUNCTION_TAG;
    }

    /**
     * Rejects any element not named FormulaFunctionDef with a SerialException. The parameter list
     * is emptied before reading, so fields from the XML replace those already on the definition
     * rather than add to them. readNativeRef runs last; it settles the function type and then
     * reads that type's children.
     */
    @Override
    public void read(IDesignElement designElement, Element nd,
            SerializationContext cxt) throws SerialException {
        String name = nd.getNodeName();
        if (name != null && name.equals(FORMULA_FUNCTION_TAG)) {
            FormulaFunctionDef functionDef = (FormulaFunctionDef) designElement;
            // The name comes from the name attribute, not from a child element as in
            // JavaFunctionDefXML.
            functionDef.setName(nd.getAttribute(NAME_ATTR));
            DesignElementAttributesXML.readElementAttributes(this, functionDef,
                    nd);
            functionDef.setDescription(getSingleChildElementValue(nd,
                    "description"));
            functionDef.setFunctionCategory(getSingleChildElementValue(nd,
                    CATEGORY_TAG));
            functionDef.getParameters().removeAllFields();
            readParameterDataFormat(functionDef.getParameters(), nd, cxt);
            functionDef.setFunctionReturnType(readFunctionReturnType(
                    functionDef, nd));
            // An absent ReturnOptional reads as false, which matches writeNode, since it writes
            // the tag only when the flag is true.
            functionDef.setReturnOptional(getSingleChildElementBooleanValue(nd,
                    RETURN_OPTIONAL_TAG, false));
            // Code is read for every function type, but writeFormulaCode writes an empty body for
            // any type other than Formula.
            functionDef.setCode(readFormulaCode(nd));
            readNativeRef(functionDef, nd, cxt);
        } else {
            throw new SerialException(
                    "Error importing from XML. Expected tag '"
                            + FORMULA_FUNCTION_TAG + "' found '" + name + "'");
        }
    }

    /**
     * Returns the shared void type when the ReturnType text equals its name; any other text is
     * resolved through the parameter format's getReturnDesignerType.
     */
    private DesignerType readFunctionReturnType(FormulaFunctionDef functionDef,
            Element nd) {
        String returnTypeStr = getSingleChildElementValue(nd, RETURN_TYPE_TAG);
        if (DataTypeConstants.DESIGNER_VOID_TYPE.getName().equals(
                returnTypeStr)) {
            return DataTypeConstants.DESIGNER_VOID_TYPE;
        }
        return functionDef.getParameters().getReturnDesignerType(returnTypeStr);
    }

    private String readFormulaCode(Element nd) throws SerialException {
        return getSingleChildElementValue(nd, CODE_TAG);
    }

    /**
     * Settles the function type in two steps, then reads that type's children. A native-function
     * flag, if present, picks NativeClass (true) or Formula (false); a function-type value, if
     * present, then overrides it. Example: native-function true with function-type NativeCode ends
     * as NativeCode. With neither tag, the type already on the definition is kept.
     */
    private void readNativeRef(FormulaFunctionDef functionDef, Element nd,
            SerializationContext cxt) throws SerialException {
        if (getSingleChildElement(nd, NATIVE_FUNCTION_TAG) != null) {
            functionDef.setFunctionType(getSingleChildElementBooleanValue(nd,
                    NATIVE_FUNCTION_TAG, false) ? FunctionType.NativeClass
                    : FunctionType.Formula);
        }

        String value = getSingleChildElementValue(nd, FUNCTION_TYPE_TAG);
        if (value != null) {
            // The value Query is read as the Database type; any other value must be a name that
            // FunctionType.valueOf accepts.
            if (value.equals("Query")) {
                value = FunctionType.Database.getName();
            }
            functionDef.setFunctionType(FunctionType.valueOf(value));
        }

        FunctionType functionType = functionDef.getFunctionType();
        if (functionType == FunctionType.NativeClass) {
            functionDef.setNativeRefName(getSingleChildElementValue(nd,
                    NATIVE_REF_TAG));
        } else if (functionType == FunctionType.NativeStaticMethod) {
            // The method signature and its jar name come from separate tags; writeNativeRef writes
            // both only when method info is set.
            FunctionMethodInfo nativeMethodInfo = new FunctionMethodInfo(
                    getSingleChildElementValue(nd, NATIVE_METHOD_TAG));
            nativeMethodInfo.setJarName(getSingleChildElementValue(nd,
                    NATIVE_METHOD_SOURCE));
            functionDef.setNativeMethodInfo(nativeMethodInfo);
        } else if (functionType == FunctionType.NativeCode) {
            functionDef.setNativeCode(getSingleChildElementValue(nd,
                    NATIVE_CODE_TAG));
        } else if (functionType == FunctionType.Mapping) {

            // The rules object comes from getOrUpdateMappingRules on the definition and is filled
            // in place from the mappingrules child.
            ManyToManyMappingRules manyMappingRules = FunctionDefMappingUtils.getOrUpdateMappingRules(functionDef);

            ManyToManyMappingRulesXML manyToManyMappingRulesXML =
                new ManyToManyMappingRulesXML();
            // The nested serializer gets inheritFrom(this) before use, as it does on the write
            // side.
            manyToManyMappingRulesXML.inheritFrom(this);
            Element mappingRulesElm = getSingleChildElement(nd,
                    "mappingrules");
            manyToManyMappingRulesXML.read(manyMappingRules,
                    mappingRulesElm, cxt);

        } else if (functionType == FunctionType.Database) {
            Element queryNode = getSingleChildElement(nd, QUERY_TAG);
            // The query block is optional; without it the DB info is neither created nor changed.
            if(queryNode != null) {
                DBQueryInfo dbInfo = (DBQueryInfo) functionDef.getOrCreateDBInfo();
                // Existing result fields are dropped so the list read below replaces them.
                dbInfo.getResultFormat().removeAllFields();

                // The data source is taken through the normalized getter, while sql is stored as
                // read.
                dbInfo.setDataSource(getNormalizedSingleChildElementValue(queryNode, DATA_SOURCE_TAG));

                dbInfo.setCacheType(readCacheType(queryNode));

                // Operation defaults to Query when the tag is absent.
                dbInfo.setDbOperationType(DBOperationType.valueOf(getSingleChildElementValue(
                        queryNode, OPERATION,
                        "Query")));

                dbInfo.setSQLString(getSingleChildElementValue(queryNode, SQL_TAG));

                readResultDataFormat(dbInfo.getResultFormat(), queryNode);
            }
        }
    }

    /**
     * Fills the result format from the resultfields child and throws SerialException when that
     * child is missing. Each resultfield must have name and type children, both passed through
     * checkExistence and checkTagValue. The type text is resolved by the result format, and the
     * field is added under the trimmed name, in document order. An empty resultfields gives an
     * empty result list.
     */
    void readResultDataFormat(DBQueryInfo.ResultsDataFormat resultsDataFormat,
            Element nd) throws SerialException {
        Element fields = getSingleChildElement(nd, RESULT_FIELDS_TAG);
        if (fields == null) {
            throw new SerialException("Error importing from XML." +
                    " Expected tag '" + RESULT_FIELDS_TAG + "'" +
                    " under tag '" + QUERY_TAG + "'");
        }
        NodeList fieldList = getChildElementsByTagName(fields, RESULT_FIELD_TAG);
        for (int i = 0; i < fieldList.getLength(); i++) {
            Element fieldElm = (Element) fieldList.item(i);
            Element nameTag = getSingleChildElement(fieldElm, NAME_TAG);
            checkExistence(nameTag, NAME_TAG);
            String fldName = getSingleChildElementValue(fieldElm, NAME_TAG);
            checkTagValue(fldName, NAME_TAG);

            Element typeTag = getSingleChildElement(fieldElm, TYPE_TAG);
            checkExistence(typeTag, TYPE_TAG);
            String type = getSingleChildElementValue(fieldElm, TYPE_TAG);
            checkTagValue(type, TYPE_TAG);

            DesignerType designerType = resultsDataFormat.getDesignerType(type);
            DBQueryInfo.ResultField field = (DBQueryInfo.ResultField)
            resultsDataFormat.addField(fldName.trim(), designerType);
        }
    }


    /**
     * Writes the root with a name attribute and a type attribute that is always
     * FormulaFunctionDef, then the children in a fixed order; read finds each child by its tag.
     */
    @Override
    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) {
        StringBuffer toRet = new StringBuffer();
        FormulaFunctionDef functionDef = (FormulaFunctionDef) elm;
        String designElementtype = FORMULA_FUNCTION_TAG;

        toRet.append(startTagWithAttr(FORMULA_FUNCTION_TAG, NAME_ATTR,
                functionDef.getName(), "type",
                designElementtype));
        toRet.append(tagValue("description", functionDef.getDescription()));
        toRet.append(tagValue(CATEGORY_TAG, functionDef.getFunctionCategory()));
        DesignElementAttributesXML.writeElementAttributes(this, functionDef,
                toRet);
        writeParameterDataFormat(functionDef.getParameters(), toRet, cxt);
        writeFunctionReturnType(functionDef, toRet);
        // ReturnOptional is left out when false, which read takes as its default.
        if (functionDef.isReturnOptional()) {
            toRet.append(tagValue(RETURN_OPTIONAL_TAG, functionDef
                    .isReturnOptional()));
        }

        writeFormulaCode(functionDef, toRet);
        writeNativeRef(functionDef, toRet, cxt);
        toRet.append(endTag(FORMULA_FUNCTION_TAG));

        return toRet;
    }

    private void writeFunctionReturnType(FormulaFunctionDef functionDef,
            StringBuffer toRet) {
        // Uses the return type's toString; readFunctionReturnType maps that text back, either
        // through the void type's name or through getReturnDesignerType.
        toRet.append(tagValue(RETURN_TYPE_TAG, functionDef
                .getFunctionReturnType().toString()));
    }

    private void writeFormulaCode(FormulaFunctionDef functionDef,
            StringBuffer toRet) {
        String code = functionDef.getCode();
        // The Code tag is always written, but with an empty body unless the type is Formula, so
        // code left on a definition of another type is not saved.
        if (functionDef.getFunctionType() != FunctionType.Formula) {
            code = "";
        }
        toRet.append(tagCDATAValue(CODE_TAG, code));
    }

    /**
     * Always writes function-type, so a round trip takes the type from it rather than from
     * native-function, and then writes only that type's children.
     */
    private void writeNativeRef(FormulaFunctionDef functionDef,
            StringBuffer toRet, SerializationContext cxt) {
        toRet.append(tagValue(FUNCTION_TYPE_TAG, functionDef.getFunctionType()
                .getName()));
        FunctionType functionType = functionDef.getFunctionType();
        if (functionType == FunctionType.Formula) {
            // formula code is already written by writeFormulaCode
        } else if (functionType == FunctionType.NativeClass) {
            toRet.append(tagValue(NATIVE_REF_TAG, functionDef.getNativeRefName()));
        } else if (functionType == FunctionType.NativeStaticMethod) {
            FunctionMethodInfo nativeMethodInfo = functionDef
                    .getNativeMethodInfo();
            if (nativeMethodInfo != null) {
                toRet.append(tagValue(NATIVE_METHOD_TAG, nativeMethodInfo
                        .getMethodSignature()));
                toRet.append(tagValue(NATIVE_METHOD_SOURCE,
                        nativeMethodInfo.getJarName()));
            }
        } else if (functionType == FunctionType.NativeCode) {
            toRet.append(tagValue(NATIVE_CODE_TAG, functionDef.getNativeCode()));
        } else if (functionType == FunctionType.Mapping) {

            ManyToManyMappingRules manyMappingRules = functionDef.getMappingRules();

            // Source and destination formats are written ahead of the mapping rules, as nested
            // data formats named source-format and destination-format.
            MessageMappingXML.writeNestedDataFormat( manyMappingRules.getSourceElement(), "source-format",
                    toRet, cxt, this );
            MessageMappingXML.writeNestedDataFormat( manyMappingRules.getDestinationElement(), "destination-format",
                    toRet, cxt, this );

            ManyToManyMappingRulesXML manyToManyMappingRulesXML =
                new ManyToManyMappingRulesXML();
            manyToManyMappingRulesXML.inheritFrom(this);
            StringBuffer mappingRulesBuffer = manyToManyMappingRulesXML.writeNode(manyMappingRules, cxt);
            toRet.append(mappingRulesBuffer);
         } else if (functionType == FunctionType.Database) {
            // The query children are written in the order data-source, sql, cache, operation,
            // resultfields, all inside one query element that read looks up under the same name.
            toRet.append(startTag(QUERY_TAG));

            // The cast requires a Database function to hold a DBQueryInfo here.
            DBQueryInfo dbInfo = (DBQueryInfo) functionDef.getDbInfo();

            toRet.append(tagValue(DATA_SOURCE_TAG, dbInfo.getDataSource()));
            toRet.append(tagValue(SQL_TAG, dbInfo.getSQLString()));

            writeCacheType(dbInfo, toRet);

            toRet.append(tagValue(OPERATION, dbInfo.getDbOperationType().getName()));

            writeResultDataFormat(dbInfo.getResultFormat(), toRet);

            toRet.append(endTag(QUERY_TAG));
        }
    }

    /**
     * Maps the cache text to a CacheType through valueOf; the text is the getName value that
     * writeCacheType stored.
     */
    private CacheType readCacheType(Element nd) throws SerialException {
        String cacheType = getSingleChildElementValue(nd, CACHE_TYPE_TAG);
        return CacheType.valueOf(cacheType);
    }

    private void writeCacheType(DBQueryInfo dbQueryFunctionDef, StringBuffer toRet) {
        CacheType cacheType = dbQueryFunctionDef.getCacheType();
        toRet.append(tagValue(CACHE_TYPE_TAG, cacheType.getName()));
    }


    /**
     * Writes one resultfield for each result-format field, in index order, each with its name and
     * its type's toString; readResultDataFormat reads the same shape back and trims the names.
     */
    public void writeResultDataFormat(
            DBQueryInfo.ResultsDataFormat resultDataFormat, StringBuffer toRet) {
        toRet.append(startTag(RESULT_FIELDS_TAG));

        int fieldsCount = resultDataFormat.getFieldCount();
        for (int i = 0; i < fieldsCount; i++) {
            DBQueryInfo.ResultField fld = (DBQueryInfo.ResultField)resultDataFormat.getField(i);
            toRet.append(startTag(RESULT_FIELD_TAG));
            toRet.append(tagValue(NAME_TAG, fld.getName()));
            toRet.append(tagValue(TYPE_TAG, fld.getType().toString()));
            toRet.append(endTag(RESULT_FIELD_TAG));
        }
        toRet.append(endTag(RESULT_FIELDS_TAG));
    }

}
