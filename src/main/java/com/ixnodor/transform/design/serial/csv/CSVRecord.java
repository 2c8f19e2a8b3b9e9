package com.ixnodor.transform.design.serial.csv;

import java.util.Enumeration;
import java.util.Vector;

/**
 * CSVRecord class is a wrapper over the java.util.Vector to store the CSV
 * records.
 */

public class CSVRecord {
	/**
	 * Vector object to accomodate the records
	 */
	private Vector record;

	/**
	 * Creates a new <code>CSVRecord</code> instance.
	 * 
	 */
	public CSVRecord() {
		// Fields are kept in insertion order; the position in this vector is the field index.
		record = new Vector();
	}

	/**
	 * Add the given field at the end of the internal vector record
	 * 
	 * @param field
	 *            String which needs to be added to the record Vector
	 */
	public void addField(String field) {
		// Null is accepted and stored like any other field.
		this.record.add(field);
	}

	/**
	 * Insert the given field at the specified position to the internal vector
	 * record
	 * 
	 * @param index
	 *            int The position at which the given field needs to be added
	 * @param field
	 *            String which needs to be added to the record Vector
	 * @throws CSVParseException
	 *             Generated in case if there is anything wrong while trying to
	 *             access the vector record
	 */
	public void addField(int index, String field) throws CSVParseException {
		try {
			// The valid index range is 0 to size() inclusive; size() appends. Outside it, Vector
			// throws ArrayIndexOutOfBoundsException, which is rethrown as CSVParseException.
			this.record.add(index, field);
		} catch (ArrayIndexOutOfBoundsException aex) {
			throw new CSVParseException("Error in adding field " + field
					+ " at index " + index, aex);
		}
	}

	/**
	 * Returns true if the internal vector contains the specified Object else
	 * false
	 * 
	 * @param field
	 *            String to be checked if exists in the vector
	 * @return true if the specified field exists else false
	 */
	public boolean contains(String field) {
		return this.record.contains(field);
	}

	/**
	 * Retrieves the element at the specified index from the record
	 * 
	 * @param index
	 *            int The position at which the field needs to be retrieved
	 * @return String which is retrieved
	 * @throws CSVParseException
	 *             If any error occured while trying to retrieve the field
	 */
	public String getField(int index) throws CSVParseException {
		try {
			// The valid index range is 0 to size()-1. With 3 fields, index 3 fails.
			return (String) record.elementAt(index);
		} catch (ArrayIndexOutOfBoundsException aex) {
			throw new CSVParseException("Error in getting field at index "
					+ index, aex);
		}
	}

	/**
	 * Checks if the internal vector record is same as the record inside the
	 * given <code>CSVRecord</code> object.
	 * 
	 * @param obj
	 *            <code>Object</code> that needs to be verified with the one in
	 *            hand
	 * @return true if the internal vector record is same as the one in given
	 *         object else false
	 * @see java.util.Vector
	 */
	public boolean equals(Object obj) {
		// Records are equal when they hold equal fields in the same order, compared with String
		// equals.
		if (obj instanceof CSVRecord) {
			Vector objRecord = ((CSVRecord) obj).record;
			return this.record.equals(objRecord);
		}
		return false;
	}

	/**
	 * returns the int that retruns the position of the field that is searched
	 * for it.
	 * 
	 * @param field
	 *            String which needs to be searched for
	 * @return int which represents the position at which the field is located
	 */
	public int indexOf(String field) {
		// Returns -1 when the field is absent. Comparison uses equals, so null matches a stored
		// null field.
		return this.record.indexOf(field);
	}

	/**
	 * returns the int that retruns the position of the field that is searched
	 * for it.
	 * 
	 * @param field
	 *            String which needs to be searched for
	 * @param index
	 *            int which represents the location from which the search must
	 *            start
	 * @return int return the position at which the field is stored
	 * @throws CSVParseException
	 *             If any error occured while trying to access the field
	 */
	public int indexOf(String field, int index) throws CSVParseException {
		try {
			// Searches forward from index, inclusive. A negative index throws. An index at or past
			// size() returns -1 instead of throwing.
			return this.record.indexOf(field, index);
		} catch (IndexOutOfBoundsException iex) {
			throw new CSVParseException("Error in finding the position of field "
					+ field + " when searching from index " + index
					+ " in the forward direction", iex);

		}

	}

	/**
	 * Insert the given field at the specifed location to the internal vector
	 * record
	 * 
	 * @param field
	 *            String that needs to be inserted at specified location
	 * @param index
	 *            int which is poining to a location in vector where the given
	 *            field is to be inserted
	 * @throws CSVParseException
	 *             If any error occured while trying to insert the specified
	 *             field
	 */
	public void insertField(String field, int index) throws CSVParseException {
		try {
			// Same index range as addField(int, String), with the arguments in the opposite order.
			this.record.insertElementAt(field, index);
		} catch (ArrayIndexOutOfBoundsException aex) {
			throw new CSVParseException("Error in inserting field " + field
					+ " at index " + index, aex);
		}
	}

	/**
	 * Checks if the internal vector record is empty or not
	 * 
	 * @return true if the vector record is empty else false
	 */
	public boolean isEmpty() {
		return this.record.isEmpty();
	}

	/**
	 * returns the int that retruns the position of the field that is searched
	 * for it.
	 * 
	 * @param field
	 *            String which needs to be searched for
	 * @return int that indicates the position in the vector
	 */
	public int lastIndexOf(String field) {
		return this.record.lastIndexOf(field);
	}

	/**
	 * returns the int that retruns the position of the field that is searched
	 * for it.
	 * 
	 * @param field
	 *            String which needs to be searched for
	 * @param index
	 *            int which represents the location from which the search must
	 *            start
	 * @return int return the position at which the field is stored
	 * @throws CSVParseException
	 *             Generated in case of any error occurs while trying to access
	 *             the vector
	 */
	public int lastIndexOf(String field, int index) throws CSVParseException {
		try {
			// Searches backward from index, inclusive. An index at or past size() throws; a
			// negative index returns -1.
			return this.record.lastIndexOf(field, index);
		} catch (IndexOutOfBoundsException iex) {
			throw new CSVParseException("Error in finding the position of field "
					+ field + " when searching from index " + index
					+ " in the backward direction", iex);

		}
	}

	/**
	 * Removes the element at the specifed location to the internal vector
	 * record
	 * 
	 * @param index
	 *            int which represents the location from which the element needs
	 *            to be deleted
	 * @return String which is deleted from the vector record
	 * @throws CSVParseException
	 *             If any error occurs while trying to remove the field from the
	 *             internal vector object
	 */
	public String removeField(int index) throws CSVParseException {
		try {
			// The valid index range is 0 to size()-1. Later fields shift down by one.
			return (String) this.record.remove(index);
		} catch (ArrayIndexOutOfBoundsException aex) {
			throw new CSVParseException("Error in removing field at index "
					+ index, aex);
		}
	}

	/**
	 * Removes the given element from the internal vector record
	 * 
	 * @param field
	 *            String which needs to be deleted
	 * @return true if the given field is successfully deleted from the vector
	 *         record else false
	 */
	public boolean removeField(String field) {
		// Removes only the first equal field and returns false when there is none.
		return this.record.remove(field);
	}

	/**
	 * Sets the field at the specified location to the internal vector record
	 * 
	 * @param index
	 *            int which denoes the location to be replaced
	 * @param field
	 *            String which replaces the existing field
	 * @throws CSVParseException
	 *             If any error occurs while trying to access the internal
	 *             vector object
	 */
	public String setField(int index, String field) throws CSVParseException {
		try {
			// Returns the field previously at that index.
			return (String) this.record.set(index, field);
		} catch (ArrayIndexOutOfBoundsException aex) {
			throw new CSVParseException("Error in setting field " + field
					+ " at index " + index, aex);
		}
	}

	/**
	 * returns the string which is constructed by the contents of the internal
	 * vector record delimited by the pipe '|' character inside []
	 * 
	 * @return String which represents the fields
	 */
	public String toString() {
		// Fields "a" and "b" give "[a|b]" and no fields give "[]". A null field prints as "null".
		StringBuffer retStr = new StringBuffer("[");
		Enumeration fields = fields();
		while (fields.hasMoreElements()) {
			retStr.append(fields.nextElement());
			retStr.append('|');
		}
		// The trailing '|' is overwritten with ']'. A length of 1 means only "[" was written, that
		// is, no fields. A single empty field also prints "[]".
		if (retStr.length() != 1)
			retStr.setCharAt(retStr.length() - 1, ']');
		else
			retStr.append(']');
		return retStr.toString();
	}

	/**
	 * Returns an enumeration containing all the elements of vector
	 * 
	 * @return Enumerator which contains all the elements of vector
	 */
	public Enumeration fields() {
		return this.record.elements();
	}

	/**
	 * Returns the size of the internal vector record
	 * 
	 * @return the size of the vector
	 */
	public int size() {
		return this.record.size();
	}

	/**
	 * Returns the field count of the record.
	 * 
	 * @return the field count of the record
	 */
	public int getFieldCount() {
		// Same value as size().
		return this.record.size();
	}

}
