/*
 * Tracks which fields of a data object hold a value using a single int bitmask, where a set bit
 * means not null. Every field index maps to bit index % BITS, and getPMapInt ignores its argument
 * and returns that one int. initPMap does nothing because the mask needs no allocation. Clearing
 * every bit or copying the mask into a clone is all that null-state reset and cloning need.
 */
package com.ixnodor.transform.runtime;

abstract public class AbstractDataObjectSmall extends AbstractDataObjectBase {

    /**
     * Bit (index % BITS) is set when that field has a value. The default 0 makes every field null
     * in a new object.
     */
    private int nonNullField;

    protected AbstractDataObjectSmall() {
    	super();
    }

    protected AbstractDataObjectSmall(DataObjectSection parentSection) {
    	super(parentSection);
    }

    public final boolean isNull(int index) {
        return (getPMapInt(index) & (0x1 << (index % BITS))) == 0;
    }

    public final boolean isNullValue(int index) {
    	return (getPMapInt(index) & (0x1 << (index % BITS))) == 0;
    }

    public final boolean isNotNull(int index) {
    	return (getPMapInt(index) & (0x1 << (index % BITS))) != 0;
    }

    protected final void ensureNotNull(int index) throws TransformNullValueException {
    	int pmapInt = getPMapInt(index);
    	// For index 3 the test mask is 0b1000; if that bit is clear, accessing the field throws.
    	if ((pmapInt & (0x1 << (index % BITS))) == 0) {
    		throwNullValueAccessException(index);
		}
    }

    public final void setNull(int index) {
        setNullValue(index);
    }

    /**
     * true clears the field's bit (null) and false sets it (not null).
     */
    public final void setNull(int index, boolean value) {
    	if (value) {
            setNull(index);
        } else {
            setNotNull(index);
        }
    }

    protected void initPMap(int fldCount) {
    	/* do nothing */
    }

    private int getPMapInt(int index) {
    	return nonNullField;
    }

    protected final void setNotNullImpl(int index) {
        setNotNull(index);
    }

    public final void setNotNull(int index) {
    	nonNullField |= (0x1 << (index % BITS));
    }

    public final void setNullValue(int index) {
    	nonNullField &= (~(0x1 << (index % BITS)));
    }

    protected void setAllFieldsToNull() {
        nonNullField = 0;
    }

    /**
     * cloned must be an AbstractDataObjectSmall. Copying the int gives the clone the same null
     * states for all fields.
     */
    protected void copyPresenceMap(AbstractDataObjectBase cloned) {
    	final AbstractDataObjectSmall cl = (AbstractDataObjectSmall)cloned;
    	cl.nonNullField = this.nonNullField;
    }
}
