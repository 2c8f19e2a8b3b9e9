package com.ixnodor.transform.util;

/**
 * An array which increases in size dynamically to accomadate
 * any number of elements. Retrieving an element from the array
 * is a single array access short of speed.
 */
public class IntList {

	private int[] values;
	protected int blocksize;
	protected int count = 0;

	public IntList() {
		this.blocksize = 32;
		values = new int[blocksize];
	}

	public int size() {
		return count;
	}

	public boolean empty() {
		return count == 0;
	}

	/**
	 * Get top element without removing it
	 */
	public int peek() {
		// Callers must check empty() first, because on an empty list the index is -1.
		return values[count - 1];
	}

	/**
	 *  Pop a value from the stack
	 */
	public int pop() {
		return values[--count];
	}

	/**
	 * Adds a item into the list
	 */
	public int add(int i) {
		// The array grows by blocksize while one slot is still free. For example, adding the 32nd
		// element grows it from 32 to 64.
		if (count + 1 >= values.length) {
			int m_mapSize = values.length + blocksize;
			int[] array = new int[m_mapSize];
			System.arraycopy(values, 0, array, 0, count + 1);
			values = array;
		}
		values[count] = i;
		count++;

		return i;
	}

	/**
	 *  Convert list into a array - inefficient
	 */
	public int[] toArray() {
		int[] toRet = new int[count];
		System.arraycopy(values, 0, toRet, 0, count);
		return toRet;
	}

	/**
	 * Remove i elements from the stack
	 *
	 * @param i
	 *            elements to remove
	 */
	public void quickPop(int i) {
		// There is no bounds check, so i must not exceed size().
		count -= i;
	}

	public void setTop(int i) {
		values[count - 1] = i;
	}

	public boolean contains(int toFind) {
		for (int i = 0; i < count; i++) {
			int value = values[i];
			if (toFind == value) {
				return true;
			}
		}
		return false;
	}

}
