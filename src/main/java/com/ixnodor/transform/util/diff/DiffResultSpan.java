/*
 * Describes one run of a diff result: a status code, the start index on the destination side and
 * on the source side, and a length, plus an optional attached object. The factory methods choose
 * the status and put BAD_INDEX on the side that a delete or add span does not have.
 */
package com.ixnodor.transform.util.diff;

public class DiffResultSpan implements Comparable {
    /**
     * Ignored and NoChange share the value 0, so getStatus cannot tell these two apart.
     */
    public static final int Ignored = 0;
	public static final int NoChange = 0;
    public static final int Replace = 1;
    public static final int DeleteSource = 2;
    public static final int AddDestination = 3;
	
	public static final int BAD_INDEX = -1;
	
	private int _destIndex;
	private int _sourceIndex;
	private int _length;
    private int _status;	
    
    Object userObject;
    	
	protected DiffResultSpan(int status, int destIndex, int sourceIndex, int length) {
        //Assert: if (status == AddDestination) sourceIndex == BAD_INDEX
        //else if (status == DeleteSource) destIndex == BAD_INDEX
		this._status      = status;
		this._destIndex   = destIndex;
		this._sourceIndex = sourceIndex;
		this._length      = length; 
	}
	
	public int getDestIndex()      { return _destIndex; }
	public int getSourceIndex()    { return _sourceIndex; }
    public void setDestIndex(int i)  { this._destIndex = i; }
	public void setSourceIndex(int i)  { this._sourceIndex = i; }
	public int getLength() { return _length; }
    public int getStatus() { return _status;}
	public void set_status(int i) { this._status=i; }
	public void addLength(int delta) { this._length += delta; }

	public static DiffResultSpan createNoChange(int destIndex, int sourceIndex, int length) {
		return new DiffResultSpan(NoChange, destIndex, sourceIndex, length);
	}
	
	public static DiffResultSpan createReplace(int destIndex, int sourceIndex, int length) {
		return new DiffResultSpan(Replace, destIndex, sourceIndex, length);
    }

    public static DiffResultSpan createDeleteSource(int sourceIndex, int length) {
        return new DiffResultSpan(DeleteSource, BAD_INDEX, sourceIndex, length);
    }

    public static DiffResultSpan createAddDestination(int destIndex, int length) {
        return new DiffResultSpan(AddDestination, destIndex, BAD_INDEX, length);
    }

    public String toString() {
		return "status=" + _status + ", destIndex=" + _destIndex + ", srcIndex=" + _sourceIndex + ", length=" + _length;
    }
    
    /**
     * Orders spans by destination start alone, computed by subtraction: destination 2 against
     * destination 5 gives -3. Delete spans carry BAD_INDEX (-1) there, so they sort ahead of every
     * span starting at index 0 or above.
     */
    public int compareTo(Object obj) {
    	return _destIndex - ((DiffResultSpan)obj)._destIndex;
    }
    
    public Object getUserObject() {
		return userObject;
	}
	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}
}
