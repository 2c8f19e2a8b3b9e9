/*
 * Two-way index between format types and designer types, built from TypeMapping entries.
 * addMapping files each mapping both under its format type and under its designer type. Each list
 * keeps insertion order, so the first mapping added for a type becomes the preferred one. Lookups
 * by an unknown type throw IllegalArgumentException. The sorted arrays of all types are cached on
 * first use and are not rebuilt when more mappings are added later, so all mappings should be
 * added before the first call to getFormatTypes, getDesignerTypes, getFormatType or
 * getDesignerType.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.Type;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormatTypeMappingManager {

	public FormatTypeMappingManager() {
	}
	
	public FormatTypeMappingManager( TypeMapping[] mappings ) {
		this( mappings, Type.class );
	}
	
	/**
	 * typeClass decides the runtime element type of the Type arrays this manager returns. It is
	 * set before any mappings are added.
	 */
	public FormatTypeMappingManager( TypeMapping[] mappings, Class typeClass ) {
		this.typeClass = typeClass;
		for (int i = 0; i < mappings.length; i++) {
			TypeMapping mapping = mappings[i];
			addMapping( mapping );
		}
	}
	
	/**
	 * Records the mapping in the flat list and in both indexes. The same mapping added twice
	 * appears twice in each list.
	 */
	public void addMapping( TypeMapping typeMapping ) {
		mappings.add( typeMapping );
		prepareFormatTypeMapping( typeMapping );
		prepareDesignerTypeMapping( typeMapping );
	}
	
	private void prepareDesignerTypeMapping( TypeMapping typeMapping ) {
		List designerMappingList = (List) designerTypeMappings.get( typeMapping.getDesignerType() ); 
		if( designerMappingList == null ) {
			designerMappingList = new ArrayList();
			designerTypeMappings.put( typeMapping.getDesignerType(), designerMappingList );
		}
		designerMappingList.add( typeMapping );
	}

	private void prepareFormatTypeMapping( TypeMapping typeMapping ) {
		List formatMappingList = (List) formatTypeMappings.get( typeMapping.getType() ); 
		if( formatMappingList == null ) {
			formatMappingList = new ArrayList();
			formatTypeMappings.put( typeMapping.getType(), formatMappingList  );
		}
		formatMappingList.add( typeMapping );
	}
	
	/**
	 * Returns the format type of the first mapping added for this designer type. An unknown
	 * designer type throws IllegalArgumentException from getTypeMappings.
	 */
	public Type getPreferredFormatType( DesignerType designerType ) {
		List typeMappings = getTypeMappings( designerType );
		TypeMapping mapping = (TypeMapping) typeMappings.get( 0 );
		return mapping.getType();
	}
	
	/**
	 * An unknown format type still throws from getTypeMappings. Lists are created only when a
	 * mapping is added, so the null branch is reached only if a list has been emptied.
	 */
	public DesignerType getPreferredDesignerType( Type formatType ) {
		List typeMappings = getTypeMappings( formatType );
		if( typeMappings.size() > 0 ) {
			TypeMapping mapping = (TypeMapping) typeMappings.get( 0 );
			return mapping.getDesignerType();
		}
		return null;
	}
	
	public Type[] getFormatTypes( DesignerType designerType ) {
		List typeMappings = getTypeMappings( designerType );
		Type[] formatTypes = createTypeArray( typeMappings.size() );
		for (int i = 0; i < typeMappings.size(); i++) {
			TypeMapping typeMapping = (TypeMapping) typeMappings.get( i );
			formatTypes[i] = typeMapping.getType();
		}
		return formatTypes;
	}
	
	/**
	 * Creates the array by reflection so its runtime type is typeClass. The cast to Type[] needs
	 * typeClass to be Type or a subclass of it.
	 */
	private Type[] createTypeArray( int size ) {
		return (Type[]) Array.newInstance( typeClass , size );
	}

	public DesignerType[] getDesignerTypes( Type formatType ) {
		List typeMappings = getTypeMappings( formatType );
		DesignerType[] designerTypes = new DesignerType[ typeMappings.size() ];
		for (int i = 0; i < typeMappings.size(); i++) {
			TypeMapping typeMapping = (TypeMapping) typeMappings.get( i );
			designerTypes[i] = typeMapping.getDesignerType();
		}
		return designerTypes;
	}
	
	/**
	 * The first call sorts all known format types by name, ignoring case, and keeps the array.
	 * Later calls return that same array.
	 */
	public Type[] getFormatTypes() {
		if( formatTypesCache == null )
			formatTypesCache = getFormatTypes0();
		return formatTypesCache;
	}
	
	private Type[] getFormatTypes0() {
		Set typeSet = formatTypeMappings.keySet();
		Type[] formatTypes = (Type[]) typeSet.toArray( createTypeArray(typeSet.size()) );
		Arrays.sort( formatTypes, Type.CASELESS_NAME_COMPARATOR );
		return formatTypes;
	}
	
	public DesignerType[] getDesignerTypes() {
		if( designerTypesCache == null )
			designerTypesCache = getDesignerTypes0();
		return designerTypesCache;
	}
	
	private DesignerType[] getDesignerTypes0() {
		Set typeSet = designerTypeMappings.keySet();
		DesignerType[] types = (DesignerType[]) typeSet.toArray( new DesignerType[ typeSet.size() ] );
		Arrays.sort( types, Type.CASELESS_NAME_COMPARATOR );
		return types;
	}

	public List getTypeMappings( Type formatType ) {
		List typeMappings = (List) formatTypeMappings.get( formatType ); 
		if( typeMappings != null )
			return typeMappings;
		throw new IllegalArgumentException( "Unrecognized format type '" + formatType + "'" );
	}
	
	public List getTypeMappings( DesignerType designerType ) {
		List typeMappings = (List) designerTypeMappings.get( designerType ); 
		if( typeMappings != null )
			return typeMappings;
		throw new IllegalArgumentException( "Unrecognized designer type '" + designerType + "'. Mapping for this type is not available." );
	}

	/**
	 * The string is first passed through fixDesignerType, then compared by exact, case-sensitive
	 * name against the cached designer types.
	 */
	public DesignerType getDesignerType( String designerTypeStr ) {
		designerTypeStr = DataTypeConstants.fixDesignerType( designerTypeStr );
		DesignerType[] designerTypes = this.getDesignerTypes();
		for (int i = 0; i < designerTypes.length; i++) {
			DesignerType designerType = designerTypes[i];
			if( designerType.getName().equals( designerTypeStr ) )
				return designerType;
		}
		throw new IllegalArgumentException( "Unrecognized designer type '" + designerTypeStr + "'" );
	}
	
	public Type getFormatType( String formatTypeStr ) {
		
		Type[] formatTypes = this.getFormatTypes();
		for (int i = 0; i < formatTypes.length; i++) {
			Type formatType = formatTypes[i];
			if( formatType.getName().equals( formatTypeStr ) )
				return formatType;
		}
		throw new IllegalArgumentException( "Unrecognized format type '" + formatTypeStr + "'" );
	}
	
	/**
	 * Scans the designer type's mappings for one with an equal format type. It returns null when
	 * none matches, but it throws if the designer type itself is unknown.
	 */
	public TypeMapping getTypeMapping( Type formatType, DesignerType designerType ) {
		List typeMappings = getTypeMappings( designerType );
		for (int i = 0; i < typeMappings.size(); i++) {
			TypeMapping typeMapping = (TypeMapping) typeMappings.get( i );
			if( typeMapping.getType().equals( formatType ) ) 
				return typeMapping;
		}
		return null;
	}
	
	private List mappings = new ArrayList();
	/**
	 * Maps each format type to the list of its mappings in insertion order. designerTypeMappings
	 * below does the same for designer types.
	 */
	private Map formatTypeMappings = new HashMap();
	private Map designerTypeMappings = new HashMap();
	private Type[] formatTypesCache;
	private DesignerType[] designerTypesCache;
	Class typeClass = Type.class;

}
