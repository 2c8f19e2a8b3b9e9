/*
 * Binary comparison settings that hold no data: merge returns this, and hasSetting returns false.
 */
package com.ixnodor.transform.util.test;

import java.io.Serializable;

public class BinaryComparisonOption implements Serializable{
	public BinaryComparisonOption merge(
			BinaryComparisonOption binaryComparisonOption) {
		return this;
	}
	public static boolean hasSetting(
			BinaryComparisonOption binaryComparisonOption) {
		return false;
	}

}
