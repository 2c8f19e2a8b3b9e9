/*
 * Generic data object whose field values are stored by position in an ArrayList. The base class
 * reads and writes fields only through the getDataSize, getFieldAtIndex and setFieldAtIndex hooks.
 * Field count and structure come from a DataObjectMetaInfo. For section elements that meta info is
 * taken from the section's field meta info, and the element is linked to its parent section.
 */
package com.ixnodor.transform.runtime;

import java.util.ArrayList;
import java.util.List;

public class MapGenericDataObject extends BasicGenericDataObject{
    public MapGenericDataObject(){
    }
    
    private MapGenericDataObject( DataObjectSection parentSection ){
        this.parentSection = parentSection;
    }
    
    @Override
	public Object clone() {
		MapGenericDataObject obj = (MapGenericDataObject) super.clone();
		//parentSection not cloned
		obj.parentSection = null;
		
		//Copy of the data list
		data = (List) ((ArrayList)data).clone();
		
		BasicGenericDataObject.cloneFields( this, obj, false ); //this is already cloned. So pass false.
		
		return obj;		
	}

    @Override
	public LocationInfo getLocationInfo(){
		// The base helper creates the LocationInfo on the first request, and the same instance is
		// returned afterwards.
		locationInfo = getOrCreateLocationInfo( locationInfo );
		return locationInfo;
	}
    
    @Override
	public DataObjectSection getParentSection() {
		return parentSection;
	}
	
	@Override
	public void setParentSection( DataObjectSection parentSection) {
			this.parentSection = parentSection;
	}
	
	
    @Override
	public final int getFieldCount(){
        return metaInfo.getFieldCount();
    }
    
    @Override
	public DataObjectMetaInfo getMetaInfo() throws TransformRuntimeException{
        return metaInfo;
    }
    
    @Override
	public DataObject createSectionElement( int sectionIndex, DataObjectSection parentSection ) throws FieldNotFoundException{
        SectionMetaInfo fieldMetaInfo = (SectionMetaInfo) getMetaInfo().getFieldMetaInfo( sectionIndex );
        DataObjectMetaInfo dataObjectMetaInfo = fieldMetaInfo.getDataObjectMetaInfo();
        // The element gets the meta info of the section's element type, so its field count is that
        // of the section's structure, not of this object.
        MapGenericDataObject element = new MapGenericDataObject( parentSection );
        element.metaInfo = dataObjectMetaInfo;
        return element;
    }
    
    @Override
	protected int getDataSize(){
        return data.size();
    }
    @Override
	protected Object getFieldAtIndex(int index) {
        return data.get( index );
    }
    
    @Override
	protected void setFieldAtIndex(int index, Object value) {
        // ArrayList.set throws IndexOutOfBoundsException when index is at or past the list size,
        // so the list must already hold that slot.
        data.set( index, value );
    }
    
    private List data = new ArrayList( 10 );
    private LocationInfo locationInfo;
	/**
	 * Transient, so this field is not serialized and a deserialized object holds null meta info.
	 */
	private transient DataObjectMetaInfo metaInfo;
	private DataObjectSection parentSection;
    static final long serialVersionUID = 5053794282503561124L;
}
