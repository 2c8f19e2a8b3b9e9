/*
 * Defines the seven operator constants as instances of an EnumObject subclass, each named by its
 * text form, and looks them up by that text through a class-wide registry.
 */
package com.ixnodor.transform.design.fast;

import com.ixnodor.transform.util.EnumObject;

/**
 * The FAST field operators, which decide how a field's value is encoded against its initial or
 * previous value.
 */
public class EncodeOperator extends EnumObject {
	/**
	 * Declared before the constants, so static initialization, which runs in textual order, sets
	 * it first.
	 */
	private static final EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo(EncodeOperator.class);

	public static final EncodeOperator NONE = new EncodeOperator("none");
	public static final EncodeOperator CONSTANT = new EncodeOperator("constant");
	public static final EncodeOperator DEFAULT = new EncodeOperator("default");
	public static final EncodeOperator COPY = new EncodeOperator("copy");
	public static final EncodeOperator INCREMENT = new EncodeOperator("increment");
	public static final EncodeOperator DELTA = new EncodeOperator("delta");
	public static final EncodeOperator TAIL = new EncodeOperator("tail");

	private EncodeOperator(String name) {
		super(name);
	}

	/**
	 * Looks up by the text form, so valueOf("copy") gives COPY.
	 */
	public static EncodeOperator valueOf(String name) {
		return (EncodeOperator) objInfo.valueOf(name);
	}

	protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}
}
