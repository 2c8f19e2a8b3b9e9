/*
 * Keeps source-location and comment data for one data object, both for the object as a whole and
 * per field. Per-field locators and comments live in arrays sized from the owning object's field
 * count. The arrays are created only on the first set or add, so every per-field getter returns
 * null until then. Name-based overloads resolve the name to an index through the owning object and
 * then delegate to the index form. isLocationInfo reports whether a transform context turns the
 * feature on.
 */
package com.ixnodor.transform.runtime;

/**
 * <P>This is the implementation of LocationInfo
 */
public class LocationInfoImpl implements LocationInfo{
	public LocationInfoImpl( DataObject obj ){
		this.obj = obj;
	}
	
	Locator[] fieldLocators;
	CommentInfo[] comments;
	CommentInfo comment;
	Locator locator;
	
	private void createLocators( DataObject obj){
		if( fieldLocators == null ){
			// The array is sized once, from the field count at the first write. A later change in
			// the object's field count does not resize it.
			fieldLocators = new LocatorImpl[obj.getFieldCount()];
		}
	}
	
	private void createComments( DataObject obj){
		if( comments == null ){
			comments = new CommentInfo[obj.getFieldCount()];
		}
	}

	private DataObject obj;

	public Locator getFieldLocation(int fieldIndex) {		
		if( fieldLocators != null){
			// Once the array exists an out-of-range index throws ArrayIndexOutOfBoundsException.
			// Before any setFieldLocation call, every index returns null.
			return fieldLocators[fieldIndex];
		}
		
		return null;
	}
	
	public Locator getFieldLocation(String fieldName) {
		int fieldIndex = obj.getFieldIndex(fieldName);
		return getFieldLocation(fieldIndex);
	}

	public void setFieldLocation(int fieldIndex, Locator locator) {
		createLocators( obj);
		fieldLocators[fieldIndex] = locator;				
	}

	public void setFieldLocation(String fieldName, Locator locator) {
		int fieldIndex = obj.getFieldIndex(fieldName);
		setFieldLocation( fieldIndex, locator);
	}
	
	public CommentInfo getComment(){
		return comment;
	}

	public void addComment(String commentStr) {
		if( comment == null){
			comment = new CommentInfo();
		}
		comment.addComment(commentStr);
	}

	public CommentInfo getComment(int fieldIndex) {
		if( comments != null){
			return comments[fieldIndex];
		}
		return null;
	}
	
	public CommentInfo getComment(String fieldName) {
		int fieldIndex = obj.getFieldIndex(fieldName);
		return getComment( fieldIndex );
	}

	public void addComment(int fieldIndex, String comment) {
		createComments( obj );
		// Only the upper bound is checked here: with 5 fields, index 5 raises
		// FieldNotFoundException (SRT168) instead of an array error.
		if( fieldIndex >= comments.length ){
			throw FieldNotFoundException.createFieldNotFoundExceptionFormatted("SRT168", String.valueOf( fieldIndex) );
		}
		// A field's CommentInfo is created on its first comment and reused for later ones, so
		// comments for a field accumulate.
		CommentInfo commentInfo = comments[fieldIndex];
		if(commentInfo == null ){
			commentInfo = new CommentInfo();
			comments[fieldIndex] = commentInfo;
		}
		commentInfo.addComment( comment );
	}
	
	public void addComment(String fieldName, String comment) {
		int fieldIndex = obj.getFieldIndex(fieldName);
		addComment(fieldIndex, comment);
	}

	public Locator getLocation() {
		return locator;
	}

	public void setLocation(Locator locator) {
		this.locator = locator;
	}
	
	/**
	 * Returns true when the locationInfo property is set to "true" in TransformContext. 
	 */
	public static boolean isLocationInfo( TransformContext cxt ){
		// A null context or a missing property yields false, and only the exact string "true"
		// matches, so "TRUE" also gives false.
		boolean result = false;
		if( cxt != null ){
			String locstr = (String) cxt.getProperty( "locationInfo");
			if( locstr != null && locstr.equals("true") ){ 
				result = true;
			}
		}
		return result;
	}
}
