/*
 * Defines the fixed set of named capabilities that a universal format's FeatureSet may hold, using
 * a class-based enum pattern on top of Feature. Every constant is a static final instance, and
 * values, names and both valueOf lookups delegate to one shared EnumClassObjectInfo for this
 * class. The UI code checks AllowNewMessage and MessageGroup to decide what the catalog dialog
 * offers.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.Feature;
import com.ixnodor.transform.util.EnumObject;

public class UniversalFeature extends Feature {
	/**
	 * Only the name-only constructor is used by the constants below.
	 */
	private UniversalFeature(String name, int ordinal) {
		super(name, ordinal);
	}
	private UniversalFeature(String name) {
		super(name);
	}
	/**
	 * The cast relies on the registry returning an array typed as UniversalFeature[].
	 */
	public static UniversalFeature[] values() {
		return (UniversalFeature[])objInfo.values();
	}
	public static String[] names() {
		return objInfo.names();
	}
	public static UniversalFeature valueOf(String name) {
		return (UniversalFeature)objInfo.valueOf(name);
	}
	public static UniversalFeature valueOf(int ordinal) {
		return (UniversalFeature)objInfo.valueOf(ordinal);
	}
	/**
	 * Gives Feature access to the registry of this class.
	 */
	protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}

	/**
	 * Declared before the constants, so static initialization, which runs in textual order,
	 * creates it before any constant is constructed.
	 */
	private static final EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo(UniversalFeature.class);

	public static final UniversalFeature Fixed = new UniversalFeature("Fixed");
	public static final UniversalFeature Delimited = new UniversalFeature("Delimited");
	public static final UniversalFeature LengthPreceded =  new UniversalFeature("Length Preceded");
	public static final UniversalFeature Tagged = new UniversalFeature("Tagged");
	public static final UniversalFeature Value = new UniversalFeature("Value Formula");
	public static final UniversalFeature Filler = new UniversalFeature("Filler");
	public static final UniversalFeature Text = new UniversalFeature("Text");
	public static final UniversalFeature Binary = new UniversalFeature("Binary");
	public static final UniversalFeature PackedDecimal = new UniversalFeature("Packed Decimal");
	public static final UniversalFeature ZonedDecimal = new UniversalFeature("Zoned Decimal");
	public static final UniversalFeature VariableInstances = new UniversalFeature("Variable Instances");
	public static final UniversalFeature DiscriminatedInstances = new UniversalFeature("Discriminated Instances");
	public static final UniversalFeature SequenceSection = new UniversalFeature("Sequence Section");
	public static final UniversalFeature ChoiceSection = new UniversalFeature("Choice Section");
	public static final UniversalFeature AllSection = new UniversalFeature("All Section");
	public static final UniversalFeature Templates = new UniversalFeature("Templates");
	public static final UniversalFeature Position = new UniversalFeature("Position");
	public static final UniversalFeature ImportCCB = new UniversalFeature("Import CCB");
	/**
	 * Lets the catalog dialog finish without a selected message, creating an empty format.
	 */
	public static final UniversalFeature AllowNewMessage = new UniversalFeature("Allow New Message");
	/**
	 * Group support in the catalog dialog needs this feature as well as catalog support.
	 */
	public static final UniversalFeature MessageGroup = new UniversalFeature("Message Group");
	public static final UniversalFeature Dictionary = new UniversalFeature("Dictionary");
}
