/*
 * Defines a fixed set of variable scopes as an enum-style class built on EnumObject. All lookups
 * go through one shared objInfo registry. Input and output tests work by substring on the scope
 * name, and INOUT overrides matching so that it also accepts INPUT and OUTPUT.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.util.EnumObject;

public class VariableScope extends EnumObject {

	private VariableScope(String name, int ordinal) {
		super(name, ordinal);
	}
	
	private VariableScope(String name) {
		super(name);
	}
	
	public static VariableScope[] values() {
		return (VariableScope[])objInfo.values();
	}
	
	public static String[] names() {
		return objInfo.names();
	}
	
	public static VariableScope valueOf(String name) {
		// null and the legacy "PROCESS" scope both map to LOCAL
		if (name == null || name.equals("PROCESS")) return LOCAL;
		return (VariableScope)objInfo.valueOf(name);
	}
	
	public static VariableScope valueOf(int ordinal) {
		return (VariableScope)objInfo.valueOf(ordinal);
	}
	
	/**
	 * True for "INPUT" and "IN/OUT"; no other constant name contains "IN".
	 */
	public boolean isInput() {
		if ( getName().indexOf("IN") != -1 )
			return true;
		else
			return false;
	}
	
	/**
	 * True for "OUTPUT" and "IN/OUT"; no other constant name contains "OUT".
	 */
	public boolean isOutput() {
		if ( getName().indexOf("OUT") != -1 )
			return true;
		else
			return false;
	}
	
	public boolean isInputOrOutput(){
		if(isInput() || isOutput())
		  return true;
        else
		  return false;	
		
	}
	
	/**
	 * The base rule is identity only; INOUT widens it below.
	 */
	public boolean isMatchingScope(VariableScope scope) {
		if (this == scope) return true;
		return false;
	}
	
	protected EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}
	
	/**
	 * Declared above the constants so that it is initialized before them, because static
	 * initializers run in textual order.
	 */
	private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(VariableScope.class);
	
	public static final VariableScope INPUT		= new VariableScope("INPUT");
	public static final VariableScope LOCAL		= new VariableScope("LOCAL");
	public static final VariableScope CACHED	= new VariableScope("CACHED");
	public static final VariableScope OUTPUT	= new VariableScope("OUTPUT");
	/**
	 * INOUT matches INOUT, INPUT and OUTPUT, so INOUT.isMatchingScope(LOCAL) is false. The
	 * relation is one-way: INPUT.isMatchingScope(INOUT) uses the identity rule and is false.
	 */
	public static final VariableScope INOUT		= new VariableScope("IN/OUT") {
		public boolean isMatchingScope(VariableScope scope) {
			if (!super.isMatchingScope(scope) && scope != INPUT && scope != OUTPUT) return false;
			return true;
		}
	};
}
