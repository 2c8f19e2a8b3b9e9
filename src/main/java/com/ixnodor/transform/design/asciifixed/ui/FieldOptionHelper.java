/*
 * Holds the option labels used by the field option combos, plus field-level copies built once at
 * class load with "Default" prepended, e.g. trimOptionsForField is {"Default", "Do Not Trim",
 * "Trim Both Ends"}.
 */
package com.ixnodor.transform.design.asciifixed.ui;

import java.util.ArrayList;
import java.util.Arrays;

public class FieldOptionHelper{
	private static final String DEFAULT_VALUE = "Default";
	public static String[] trimOptions = new String[]{"Do Not Trim","Trim Both Ends"};
	public static String[] justificationOptions = new String[]{"Left","Right"};
	public static String[] decimalPointOptions = new String[]{"True","False"};

	public static final String[] trimOptionsForField;
	public static final String[] justificationOptionsForField;
	public static final String[] decimalPointOptionsForField;

	static{
		// Each ForField array is newly built, so reassigning a base array later does not change
		// it, and each shared entry sits one index higher than in its base array.
		ArrayList list = new ArrayList();
		list.add(DEFAULT_VALUE);
		list.addAll(Arrays.asList(trimOptions));
		trimOptionsForField =(String[]) list.toArray(new String[list.size()]);
		list.clear();
		list.add(DEFAULT_VALUE);
		list.addAll(Arrays.asList(justificationOptions));
		justificationOptionsForField =(String[]) list.toArray(new String[list.size()]);
		list.clear();
		list.add(DEFAULT_VALUE);
		list.addAll(Arrays.asList(decimalPointOptions));
		decimalPointOptionsForField =(String[]) list.toArray(new String[list.size()]);
	}
}
