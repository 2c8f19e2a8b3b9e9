/*
 * Hands out keys for the column that a KeyGeneratorInfo names. In TableKeyGenerator the string and
 * int forms are views of one sequence, both derived from getNextLong.
 */
package com.ixnodor.transform.runtime.keygen;

import com.ixnodor.transform.runtime.TransformException;

/**
 * Hands out unique keys for a table column.
 */
public interface KeyGenerator {
	public String getNextString(KeyGeneratorInfo info) throws TransformException;

	public long getNextLong(KeyGeneratorInfo info) throws TransformException;

	public int getNextInt(KeyGeneratorInfo info) throws TransformException;

	/**
	 * True when keys for this column are already reserved here, so the next one needs no database
	 * round trip.
	 */
	public boolean hasFreeKeys(KeyGeneratorInfo info);
}
