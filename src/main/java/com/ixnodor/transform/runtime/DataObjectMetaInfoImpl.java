/*
 * Holds the ordered field descriptions of a data object type and the lookups built over them. Each
 * field's index matches its position in the fields list: initFields appends the base type's fields
 * first, numbers its own fields after them, then builds the name map, makes this the parent of
 * every field, scans the fields' XML roles and fills the QName cache. The name map and QName map
 * are each built once, on first need, and reused after that. The XML name and field XML type fall
 * back to the parent section when not set directly, and most setters return this for chaining.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.xml.XMLFieldType;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.QName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataObjectMetaInfoImpl implements DataObjectMetaInfo, Cloneable, Serializable
{
    protected static Log log = LogFactory.getLog(DataObjectMetaInfoImpl.class);
    String name;

    /**
     * Set only when initFields receives a non-null base.
     */
    DataObjectMetaInfo baseMetaInfo;

    public DataObjectMetaInfoImpl(String name)
    {
        this.name = name;
    }
    /**
     * The QName is set here directly, so getXMLQName will not fall back to the parent section or
     * the mangled name.
     */
    public DataObjectMetaInfoImpl(String name, String xmlName, String xmlNameSpace)
    {
        this.name = name;
        this.qName = new QName(xmlNameSpace, xmlName);
    }

    public DataObjectMetaInfoImpl(String name, DataObjectMetaInfo baseMetaInfo, FieldMetaInfo[] fields)
    {
        init(name, baseMetaInfo, fields);
    }

    public DataObjectMetaInfoImpl(String name, FieldMetaInfo[] fields)
    {
        init(name, null, fields);
    }
    private void init(String name, DataObjectMetaInfo baseMetaInfo, FieldMetaInfo[] fields){
        this.name = name;
        initFields(baseMetaInfo, fields);
    }
    /**
     * Missing entries in types default to the string type, and no field is marked synthesized.
     * Only the name map is built here; parent links and XML role flags are not set, and the QName
     * map is built on first QName lookup.
     */
    public DataObjectMetaInfoImpl(String[] fieldNames, String[] types){
        this.name = "DataObject";
        addFields(fieldNames, types, null);
        getFieldMap();
    }
    public DataObjectMetaInfoImpl(String[] fieldNames, DesignerType[] types){
        this.name = "DataObject";
        addFields(fieldNames, types, null);
        getFieldMap();
    }
    public void initFields(FieldMetaInfo[] fields){
        initFields(null, fields);
    }
    /**
     * Order matters: base fields go in first so own fields are numbered after them, and the name
     * map must be built after all fields are added because once built it is not rebuilt.
     */
    public void initFields(DataObjectMetaInfo baseMetaInfo, FieldMetaInfo[] fields){
        if(baseMetaInfo != null){
            this.baseMetaInfo = baseMetaInfo;
            addParentFields(baseMetaInfo.getFields());

        }
        addFields(fields);
        getFieldMap();
        setParent();
        analyze();
        prepareXMLQNameCache();
    }
    /**
     * ELEMENT, GROUP and ANY set the elements flag; ATTRIBUTE and ANYATTRIBUTE set the attributes
     * flag; a VALUE field becomes the value field, the last one winning if there are several.
     * Flags are only ever set true here.
     */
    private void analyze(){
        try {
            int fieldCount = getFieldCount();
            for(int i = 0; i < fieldCount; i++ ){
                FieldMetaInfo info = getFieldMetaInfo(i);
                XMLFieldType xmlFieldType = info.getFieldXMLType();
                if(xmlFieldType == XMLFieldType.ELEMENT){
                    elements = true;
                }
                else if(xmlFieldType == XMLFieldType.GROUP){
                    elements = true;
                }
                else if(xmlFieldType == XMLFieldType.ANY){
                    elements = true;
                }
                else if(xmlFieldType == XMLFieldType.ATTRIBUTE){
                    attributes = true;
                }
                else if(xmlFieldType == XMLFieldType.ANYATTRIBUTE){
                    attributes = true;
                }
                else if(xmlFieldType == XMLFieldType.VALUE){
                    valueFieldMetaInfo = info;
                }
            }
            if(hasXMLAttributes()){

            }
        }
        catch(FieldNotFoundException e){}
    }
    /**
     * The parent section feeds getQualifiedName, getXMLQName and getFieldXMLType when their own
     * values are absent.
     */
    public void setParentSection(SectionMetaInfo parentSection){
        this.parentSection = parentSection;
    }
    public SectionMetaInfo getParentSection(){
        return parentSection;
    }
    public int getFieldCount(){
        return fields.size();
    }
    public boolean isSynthesized(int index) throws FieldNotFoundException{
        return getFieldMetaInfo(index).isSynthesized();
    }
    public boolean isSection(int index) throws FieldNotFoundException{
        return getFieldMetaInfo(index).isSection();
    }
    public FieldMetaInfo getFieldMetaInfo(int index)
        throws FieldNotFoundException
    {
        // An index below 0 or at or past the field count throws FieldNotFoundException with the
        // index and this object's qualified name.
        if (index < 0 || index >= fields.size())
        {
            throwOutOfRange(index);
        }
        return (FieldMetaInfo) fields.get(index);
    }
    public SectionMetaInfo getSectionMetaInfo(int index)
        throws FieldNotFoundException
    {
        // A field that is not a SectionMetaInfo fails this cast with ClassCastException.
        return (SectionMetaInfo) getFieldMetaInfo(index);
    }
    public String getQualifiedName(){
        // Inside a section the section's qualified name is used; at top level it is just this
        // object's name.
        SectionMetaInfo sectionMetaInfo = getParentSection();
        if(sectionMetaInfo != null){
            return sectionMetaInfo.getQualifiedName();
        }
        return getName();
    }
    private void throwOutOfRange(int index){
        throw FieldNotFoundException.createFieldNotFoundExceptionFormatted(
            "SRT164", new String[]{String.valueOf(index), getQualifiedName()});

    }
    /**
     * Returns FieldMetaInfo without checking index for validity
     * @param index
     * @return
     */
    protected FieldMetaInfo getFieldMetaInfo0(int index){
        // An out-of-range index surfaces as the list's IndexOutOfBoundsException.
        return (FieldMetaInfo) fields.get(index);
    }
    public String getFieldName(int index)
        throws FieldNotFoundException
    {
        return getFieldMetaInfo(index).getName();
    }
    public String getQualifiedName(int index)
        throws FieldNotFoundException
    {
        return getFieldMetaInfo(index).getQualifiedName();
    }
    public String getFieldType(int index)
        throws FieldNotFoundException
    {
        return getFieldMetaInfo(index).getType();
    }
    public DesignerType getFieldDesignerType(int index)
        throws FieldNotFoundException
    {
        return getFieldMetaInfo(index).getDesignerType();
    }
    public String getMangledName(int index)
        throws FieldNotFoundException
    {
        FieldMetaInfo info = getFieldMetaInfo(index);
        return info.getMangledName();
    }
    public String getMangledName(String fieldName)
        throws FieldNotFoundException
    {
        FieldMetaInfo info = getFieldMetaInfo(fieldName);
        return info.getMangledName();
    }
    public int getFieldIndex(String fieldName)
            throws FieldNotFoundException
    {
        return getFieldMetaInfo(fieldName).getIndex();
    }
    public int getFieldIndexIfExists(String fieldName)
    {
        // The map also holds mangled names, so a mangled name resolves to the same index as the
        // plain name.
        Map fieldMap = getFieldMap();
        FieldMetaInfo fieldInfo = (FieldMetaInfo) fieldMap.get(fieldName);
        return fieldInfo == null ? -1 : fieldInfo.getIndex();
    }
    public FieldMetaInfo getFieldMetaInfoOrNull(String fieldName)
    {
        int intIndex = -1;
        Map fieldMap = getFieldMap();
        return (FieldMetaInfo) fieldMap.get(fieldName);
    }
    public FieldMetaInfo getFieldMetaInfo(String fieldName)
        throws FieldNotFoundException
    {
        Map fieldMap = getFieldMap();
        FieldMetaInfo fieldInfo = (FieldMetaInfo) fieldMap.get(fieldName);
        if (fieldInfo == null)
        {
            // Unlike getFieldIndexIfExists, an unknown name throws FieldNotFoundException with the
            // name and qualified name.
            throw FieldNotFoundException.createFieldNotFoundExceptionFormatted(
                "SRT165", new String[]{fieldName, getQualifiedName()});
        }
        return fieldInfo;
    }
    public FieldMetaInfo getFieldMetaInfo(QName fieldName) throws FieldNotFoundException {
        // QName lookups use a separate map keyed by each field's XML QName, built on first use.
        Map map = getXMLQNameMap();
        FieldMetaInfo fieldInfo = (FieldMetaInfo) map.get(fieldName);
        if (fieldInfo == null)
        {
            throw FieldNotFoundException.createFieldNotFoundExceptionFormatted(
                "SRT165", new String[]{fieldName.toString(), getQualifiedName()});
        }
        return fieldInfo;


    }
    public FieldMetaInfo getFieldMetaInfoOrNull(QName fieldName)
    {
        Map map = getXMLQNameMap();
        return (FieldMetaInfo) map.get(fieldName);
    }
    protected Map getFieldMap()
    {
        // Built once; fields added after this point are missing from it. Each field goes in under
        // both keys, so when two fields share a name or mangled name the later one in list order
        // replaces the earlier.
        if (fldMap == null)
        {
            fldMap = createMap();
            for (Iterator iter = fields.iterator(); iter.hasNext();)
            {
                FieldMetaInfo fieldInfo = (FieldMetaInfo) iter.next();
                fldMap.put(fieldInfo.getName(), fieldInfo);
                // Fields can also be looked up by their mangled name.
                fldMap.put(fieldInfo.getMangledName(), fieldInfo);

            }
        }
        return fldMap;
    }
    /**
     * The base's own field objects are added without renumbering, so they keep the indices they
     * already carry.
     */
    private void addParentFields(List fields){
        this.fields.addAll(fields);
    }
    private void addFields(FieldMetaInfo[] fieldArray)
    {
        // Own fields are numbered after existing ones: with 3 base fields, an array of 2 gets
        // indices 3 and 4.
        int startIndex = fields.size();
        for (int i = 0; i < fieldArray.length; i++)
        {
            FieldMetaInfo fieldInfo = fieldArray[i];
            fieldInfo.setIndex(startIndex + i);
            fields.add(fieldInfo);
        }
    }
    /**
     * Sets this as parent MetaInfo for all fields.
     */
    void setParent(){
        // Runs over the whole list, so the base's field objects also get this as their parent.
        for(Iterator iter = fields.iterator(); iter.hasNext();){
            FieldMetaInfo fieldMetaInfo = (FieldMetaInfo) iter.next();
            fieldMetaInfo.setParentMetaInfo(this);
        }
    }
    /**
     * Every name needs a type at the same position, since types[i] is read directly.
     */
    private void addFields(String[] fieldNames, DesignerType[] types, int[] synthesized){
        int startIndex = fields.size();
        for(int i = 0; i < fieldNames.length; i++ ){
            String fieldName = fieldNames[i];
            DesignerType type = types[i];
            FieldMetaInfo fieldInfo;
            boolean isSynthesized = isSynthesized(synthesized, i);
            if(type.equals(DesignerTypes.DESIGNER_SECTION_TYPE)){
                fieldInfo = new SectionMetaInfoImpl(null, fieldName, 0, -1, isSynthesized);
            }
            else {
                fieldInfo = new FieldMetaInfoImpl(fieldName, type, true, isSynthesized);
            }
            fieldInfo.setIndex(startIndex + i);
            fields.add(fieldInfo);
        }
    }
    private void addFields(String[] fieldNames, String[] types, int[] synthesized){
        int startIndex = fields.size();
        for(int i = 0; i < fieldNames.length; i++ ){
            String fieldName = fieldNames[i];
            String type = null;
            // A shorter types array is allowed here: with names a, b, c and one type, b and c get
            // the string type.
            if(types.length > i){
                 type = types[i];
               }
            else {
                type = DesignerTypes.DESIGNER_STRING_TYPE;
            }
            FieldMetaInfo fieldInfo;
            boolean isSynthesized = isSynthesized(synthesized, i);
            if(type.equals(DesignerTypes.DESIGNER_SECTION_TYPE)){
                fieldInfo = new SectionMetaInfoImpl(null, fieldName, 0, -1, isSynthesized);
            }
            else {
                fieldInfo = new FieldMetaInfoImpl(fieldName, type, true, isSynthesized);
            }
            fieldInfo.setIndex(startIndex + i);
            fields.add(fieldInfo);
        }
    }
    private static boolean isSynthesized(int[] synthesized, int index){
        // A null array means no field is synthesized; otherwise the list is searched linearly for
        // the index.
        if(synthesized != null){
            for (int synthesizedIndex : synthesized) {
                if(synthesizedIndex == index){
                    return true;
                }
            }
        }
        return false;
    }
    public String getName()
    {
        return name;
    }

    public DataObjectMetaInfo getBaseMetaInfo()
    {
        return baseMetaInfo;
    }
    public String getXMLName(){
        return getXMLQName().getLocalPart();
    }
    public QName getXMLQName(){
        // Computed on first call and cached, so a parent section set later has no effect. The
        // parent's QName is tried first; failing that, a QName with no namespace is built from the
        // mangled form of the name.
        if(qName == null){
            SectionMetaInfo parentSection = getParentSection();
            if(parentSection != null){
                qName = parentSection.getXMLQName();
            }
            if(qName == null){
                qName = new QName(null, FieldMetaInfoImpl.computeMangledName(name));
            }

        }
        return qName;
    }
    public DataObjectMetaInfoImpl setXMLQName(QName qName){
        this.qName = qName;
        return this;
    }
    public XMLFieldType getFieldXMLType(){
        // When unset, the parent section's type is used and cached; with no parent ELEMENT is
        // returned without caching, so a parent set later can still supply the type.
        if(fieldXMLType == null){
            SectionMetaInfo parentSection = getParentSection();
            if(parentSection != null ){
                fieldXMLType = parentSection.getFieldXMLType();
                return fieldXMLType;
            }
            return XMLFieldType.ELEMENT;
        }
        else {
            return fieldXMLType;
        }
    }
    /**
     * Returns the XML qualified name of this object.
     * @return
     */
    public QName getRootQName(){
        return getXMLQName();
    }
    public XMLFieldType getXMLTypeShared(DataObject obj, FieldMetaInfo fieldMetaInfo){
        return fieldMetaInfo.getXMLTypeShared();
    }
    public DataObjectMetaInfo setProperty(String name, Object value){
        if(properties == null){
            properties = new PropertyMapImpl();
        }
        properties.setProperty(name, value);
        return this;
    }
    public DataObjectMetaInfoImpl setProperties(Object[] keyValues){
        if(properties == null){
            properties = new PropertyMapImpl();
        }
        // keyValues alternates key and value, so {"a", 1, "b", 2} sets a to 1 and b to 2; keys are
        // converted with toString, and an odd length throws ArrayIndexOutOfBoundsException on the
        // last key.
        for(int i = 0; i < keyValues.length; i += 2){
            properties.setProperty(keyValues[i].toString(), keyValues[i + 1]);
        }
        return this;
    }
    
    public Object getProperty(String name){
        if(properties != null){
            return properties.getProperty(name);
        }
        // Without any property set this is null for every name.
        return null;
    }

    public DataObjectMetaInfoImpl setFieldXMLType(XMLFieldType fieldXMLType){
        this.fieldXMLType = fieldXMLType;
        return this;
    }
    public List getFields(){
        // The live list is returned, so changes to it change this object.
        return fields;
    }
    public String toXMLString(){
        return DataObjectXML.toXMLString(this, 1);
    }
    protected Map createMap(){
        // Hook for the kind of map getFieldMap builds.
        return new HashMap();
    }
    @Override
    public Object clone(){

        try {
            // super.clone copies every field reference; the list is then rebuilt from clones of
            // each FieldMetaInfo, renumbered from 0 in list order, while the name map and parent
            // section are reset so the copy starts detached and rebuilds its map lazily. Other
            // references such as properties and the QName map are shared with the original.
            DataObjectMetaInfoImpl copy = (DataObjectMetaInfoImpl) super.clone();
            copy.fields = new ArrayList();
            copy.fldMap = null;
            copy.parentSection = null;
            FieldMetaInfo[] clonedFields = (FieldMetaInfo[]) fields.toArray(new FieldMetaInfo[fields.size()]);
            for(int i = 0; i < clonedFields.length; i++ ){
                clonedFields[i] = (FieldMetaInfo) clonedFields[i].clone();
            }
            copy.addFields(clonedFields);
            return copy;
        }
        catch(CloneNotSupportedException e)
        {
            // Could not happen.
            throw new InternalError();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Any DataObjectMetaInfo can compare equal, judged only by its field list and name, the
        // same two values hashCode uses.
        if (!(o instanceof DataObjectMetaInfo)) return false;

        DataObjectMetaInfo dataObjectMetaInfo = (DataObjectMetaInfo) o;

        if (!fields.equals(dataObjectMetaInfo.getFields())) return false;
        if (name != null ? !name.equals(dataObjectMetaInfo.getName()) : dataObjectMetaInfo.getName() != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = (name != null ? name.hashCode() : 0);
        result = 29 * result + fields.hashCode();
        return result;
    }

    /**
     * For fields added through addFields, position in this list equals the field's index.
     */
    protected List fields = new ArrayList();
    /**
     * Keyed by both name and mangled name of every field.
     */
    private Map fldMap;
    SectionMetaInfo parentSection;
    Map xmlQNameMap;
    private XMLFieldType fieldXMLType;
    QName qName;
    /**
     * Set by analyze: elements for ELEMENT, GROUP or ANY fields, attributes for ATTRIBUTE or
     * ANYATTRIBUTE fields.
     */
    private boolean elements;
    private boolean attributes;
    private FieldMetaInfo valueFieldMetaInfo;
    private UnrecognizedFieldOption unrecognizedFieldOption;

    private boolean featureSecureProcessing;

    void prepareXMLQNameCache(){
        // Built once; when two fields share an XML QName the later one in list order wins.
        if(xmlQNameMap == null){
            xmlQNameMap = new HashMap();
            int fieldCount = getFieldCount();
            for(int i = 0; i < fieldCount; i++){
                FieldMetaInfo info = getFieldMetaInfo0(i);
                xmlQNameMap.put(info.getXMLQName(), info);
            }
        }
    }
    Map getXMLQNameMap(){
        prepareXMLQNameCache();
        return xmlQNameMap;
    }
    public boolean isXMLMixedContent(){

        // Mixed content means a value field alongside element fields.
        return valueFieldMetaInfo != null && hasXMLElements();
    }
    public boolean hasXMLAttributes(){
        return attributes;
    }
    public boolean hasXMLElements(){
        return elements;
    }
    public boolean hasXMLValueField(){
        return valueFieldMetaInfo != null;
    }
    public boolean isXMLValueExpected(){
        return valueFieldMetaInfo != null;
    }
    public FieldMetaInfo getXMLValueFieldMetaInfo(){
        return valueFieldMetaInfo;
    }
    public UnrecognizedFieldOption getUnrecognizedFieldOption(){
        return unrecognizedFieldOption;
    }
    public DataObjectMetaInfoImpl setUnrecognizedFieldOption(UnrecognizedFieldOption unrecognizedFieldOption){
        this.unrecognizedFieldOption = unrecognizedFieldOption;
        return this;
    }

    public boolean isFeatureSecureProcessing() {
        return featureSecureProcessing;
    }

    public DataObjectMetaInfoImpl setFeatureSecureProcessing(boolean featureSecureProcessing) {
        this.featureSecureProcessing = featureSecureProcessing;
        return this;
    }

    PropertyMap properties;
    static final long serialVersionUID = 11L;

}
