/*
 * Indexes TypeMapping objects in both directions, from a designer type to its format types and
 * from a format type to its designer types. addMapping appends every mapping to one per-key list
 * in each of two maps. The first mapping added for a key is what the preferred-type getters
 * return. The full sorted key arrays are built once on first request and kept. Lookups by an
 * unknown type or name throw IllegalArgumentException instead of returning null. The one exception
 * is getTypeMapping, which returns null when a known designer type has no mapping to the given
 * format type.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.Type;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormatTypeMappingManager {
    /**
     * DesignerType to List of TypeMapping, each list in the order its mappings were added.
     */
    private Map designerTypeMappings = new HashMap();

    /**
     * Format Type to List of TypeMapping, in add order; its keys feed getFormatTypes().
     */
    private Map formatTypeMappings = new HashMap();
    
    /**
     * Holds every added mapping in add order, duplicates included.
     */
    private List mappings = new ArrayList();
    
    /**
     * Element class of the arrays made by createTypeArray, so a caller can cast a returned Type[]
     * to an array of this subclass.
     */
    Class typeClass = Type.class;
    
    public FormatTypeMappingManager() {
        super();
    }
    
    public FormatTypeMappingManager(TypeMapping[] mappings) {
        this(mappings, Type.class);
    }
    
    /**
     * Mappings are added in array order, so the earlier of two mappings for the same designer type
     * becomes its preferred format type.
     */
    public FormatTypeMappingManager(TypeMapping[] mappings, Class typeClass) {
        this.typeClass = typeClass;
        for (int i = 0; i < mappings.length; i++) {
            addMapping(mappings[i]);
        }
    }
    /**
     * Feeds both indexes. Adding the same mapping twice lists it twice under each key.
     */
    public void addMapping(TypeMapping typeMapping) {
        mappings.add(typeMapping);
        prepareFormatTypeMapping(typeMapping);
        prepareDesignerTypeMapping(typeMapping);
    } 

    private void prepareDesignerTypeMapping(TypeMapping typeMapping) {
        List designerMappingList = (List)designerTypeMappings.get(typeMapping.getDesignerType());
        if (designerMappingList == null) {
            designerMappingList = new ArrayList();
            designerTypeMappings.put(typeMapping.getDesignerType(), designerMappingList);
        }
        designerMappingList.add(typeMapping);
    }

    private void prepareFormatTypeMapping(TypeMapping typeMapping) {
        List formatMappingList = (List)formatTypeMappings.get(typeMapping.getType());
        if (formatMappingList == null) {
            formatMappingList = new ArrayList();
            formatTypeMappings.put(typeMapping.getType(), formatMappingList);
        }
        formatMappingList.add(typeMapping);
    }
    
    /**
     * Takes index 0 of the designer type's list, the first mapping added for it; an unknown
     * designer type throws IllegalArgumentException from getTypeMappings.
     */
    public Type getPreferredFormatType(DesignerType designerType) {
        List typeMappings = getTypeMappings(designerType);
        TypeMapping mapping = (TypeMapping)typeMappings.get(0);
        return mapping.getType();
    }
    
    /**
     * An unknown format type throws from getTypeMappings before the size check is reached.
     */
    public DesignerType getPreferredDesignerType(Type formatType) {
        List typeMappings = getTypeMappings(formatType);
        if (typeMappings.size() > 0) {
            TypeMapping mapping = (TypeMapping)typeMappings.get(0);
            return mapping.getDesignerType();
        }
        return null;
    }

    public Type[] getFormatTypes(DesignerType designerType) {
        List typeMappings = getTypeMappings(designerType);
        // Built through createTypeArray so the runtime array class matches typeClass.
        Type[]formatTypes = createTypeArray(typeMappings.size());
        for (int i=0; i < typeMappings.size(); i++) {
            TypeMapping typeMapping = (TypeMapping)typeMappings.get(i);
            formatTypes[i] = typeMapping.getType();
        }
        return formatTypes;
    }

    /**
     * Array.newInstance creates an array of typeClass. Storing a Type that is not an instance of
     * typeClass into it throws ArrayStoreException.
     */
    private Type[] createTypeArray(int size) {
        return (Type[]) Array.newInstance(typeClass, size);
    }

    public DesignerType[] getDesignerTypes(Type formatType) {
        List typeMappings = getTypeMappings(formatType);
        DesignerType[]designerTypes = new DesignerType[typeMappings.size()];
        for (int i=0; i < typeMappings.size(); i++) {
            TypeMapping typeMapping = (TypeMapping)typeMappings.get(i);
            designerTypes[i] = typeMapping.getDesignerType();
        }
        return designerTypes;    
    }

    public Type[] getFormatTypes() {
        // Built from the keys present at the first call, and that same array object is returned on
        // every later call.
        if (formatTypesCache == null) {
            formatTypesCache = getFormatTypes0();
        }
        return formatTypesCache;
    }
    private Type[] formatTypesCache;
    private Type[] getFormatTypes0() {
        Set typeSet = formatTypeMappings.keySet();
        // toArray fills the typeClass array, then the array is sorted with
        // Type.CASELESS_NAME_COMPARATOR.
        Type[] formatTypes = (Type[]) typeSet.toArray(createTypeArray(typeSet.size()));
        Arrays.sort(formatTypes, Type.CASELESS_NAME_COMPARATOR);
        return formatTypes;
    }
    
    private DesignerType[] designerTypesCache = null;
    public DesignerType[] getDesignerTypes() {
        // Cached on first call like the format-type array.
        if (designerTypesCache == null) {
            designerTypesCache = getDesignerTypes0();
        }
        return designerTypesCache;
    }
    private DesignerType[] getDesignerTypes0() {
        Set typeSet = designerTypeMappings.keySet();
        DesignerType[] types = (DesignerType[]) typeSet.toArray(new DesignerType[typeSet.size()]);
        Arrays.sort(types, Type.CASELESS_NAME_COMPARATOR);
        return types;
    }

    public List getTypeMappings(Type formatType) {
        List typeMappings = (List) formatTypeMappings.get(formatType);
        if (typeMappings != null) {
            // Returns the stored list itself, so changes made by a caller alter this manager's
            // index.
            return typeMappings;
        } else {
            throw new IllegalArgumentException("Unrecognized format type '"
                    + formatType + "'");
        }

    }

    public List getTypeMappings(DesignerType designerType) {
        List typeMappings = (List) designerTypeMappings.get(designerType);
        if (typeMappings != null) {
            return typeMappings;
        } else {
            throw new IllegalArgumentException("Unrecognized designer type '"
                    + designerType + "'. Mapping for this type is not available.");
        }
    }

    public DesignerType getDesignerType(String designerTypeStr) {
        // The string goes through DataTypeConstants.fixDesignerType first, then is matched exactly
        // against getName() by a linear scan of the cached array.
        designerTypeStr = DataTypeConstants.fixDesignerType(designerTypeStr);
        DesignerType[] designerTypes = getDesignerTypes();
        for (int i = 0; i < designerTypes.length; i++) {
            DesignerType designerType = designerTypes[i];
            if (designerType.getName().equals(designerTypeStr)) {
                return designerType;
            }
        }
        throw new IllegalArgumentException("Unrecognized designer type '"
                + designerTypeStr + "'");
    }

    public Type getFormatType(String formatTypeStr) {
        // Exact, case-sensitive name match with no normalizing step, unlike getDesignerType.
        Type[] formatTypes = getFormatTypes();
        for (int i = 0; i < formatTypes.length; i++) {
            Type formatType = formatTypes[i];
            if(formatType.getName().equals(formatTypeStr)) { 
                return formatType;
            }
        }
        throw new IllegalArgumentException("Unrecognized format type '"
                + formatTypeStr + "'");
    }
    
    
    public TypeMapping getTypeMapping(Type formatType, DesignerType designerType) {
        // Scans only the designer type's list and matches the format type with equals. The result
        // is null when the designer type is known but not mapped to that format type.
        List typeMappings = getTypeMappings(designerType);
        for (Iterator iter = typeMappings.iterator(); iter.hasNext();) {
            TypeMapping typeMapping = (TypeMapping)iter.next();
            if (typeMapping.getType().equals(formatType)) {
                return typeMapping;
            }
        }
        return null;
    }
}
