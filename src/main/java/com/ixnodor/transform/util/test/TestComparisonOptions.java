/*
 * Describes how test output is compared: a type (text, binary or custom) plus an option object for
 * each kind. hasSetting reports whether any of the four carries a value. merge combines these
 * options with a parent's, with values set here taking precedence. clone gives the copy its own
 * text options.
 */
package com.ixnodor.transform.util.test;

import com.ixnodor.transform.util.diff.DiffOptions;

import java.io.Serializable;

public class TestComparisonOptions implements Cloneable, Serializable {

	public TestComparisonOptions() {
		super();
	}
	
	public static enum ComparisonType{Text, Binary, Custom}
	
	public ComparisonType getComparisonType() {
		return comparisonType;
	}
	public void setComparisonType(ComparisonType comparisonType) {
		this.comparisonType = comparisonType;
	}
	public DiffOptions getTextComparisonOption() {
		return textComparisonOption;
	}
	public void setTextComparisonOption(DiffOptions textComparisonOption) {
		this.textComparisonOption = textComparisonOption;
	}
	public CustomComparisonOption getCustomComparisonOption() {
		return customComparisonOption;
	}
	public void setCustomComparisonOption(
			CustomComparisonOption customComparisonOption) {
		this.customComparisonOption = customComparisonOption;
	}
	public BinaryComparisonOption getBinaryComparisonOption() {
		return binaryComparisonOption;
	}
	public void setBinaryComparisonOption(
			BinaryComparisonOption binaryComparisonOption) {
		this.binaryComparisonOption = binaryComparisonOption;
	}
	/**
	 * The copy gets its own DiffOptions, while the custom and binary option objects stay shared
	 * with the original. A null text option throws NullPointerException.
	 */
	protected Object clone() {
		try{
			TestComparisonOptions clone = (TestComparisonOptions)super.clone();
			clone.textComparisonOption = (DiffOptions) this.textComparisonOption.clone();
			return clone;
		}
		catch (CloneNotSupportedException ex) {
			throw new InternalError();		
		}
	} 
	
	/**
	 * When the parent has nothing set, this same object is returned, not a copy. Otherwise a new
	 * object is built. Example: this type null and parent type Binary give Binary. An empty flow
	 * name here and "x" in the parent give the parent's custom option object. The binary option is
	 * always this one's.
	 */
	public TestComparisonOptions merge(
			TestComparisonOptions parentOptions) {
		if (!hasSetting(parentOptions)){
			return this;
		}
		TestComparisonOptions newOptions = new TestComparisonOptions();
		newOptions.comparisonType = this.comparisonType != null ? this.comparisonType : parentOptions.comparisonType;
		newOptions.textComparisonOption = this.textComparisonOption.merge(parentOptions.textComparisonOption);
		newOptions.binaryComparisonOption = this.binaryComparisonOption.merge(parentOptions.binaryComparisonOption);
		newOptions.customComparisonOption = this.customComparisonOption.merge(parentOptions.customComparisonOption);
		return newOptions;
	}

	public static boolean hasSetting(
			TestComparisonOptions testComparisonOptions) {
		ComparisonType comparisonType = testComparisonOptions.getComparisonType();
		// True as soon as any one of the type, text, binary or custom settings is present; binary
		// never counts.
		return comparisonType != null || 
		DiffOptions.hasSetting(testComparisonOptions.getTextComparisonOption()) || 
		BinaryComparisonOption.hasSetting(testComparisonOptions.getBinaryComparisonOption()) || 
		CustomComparisonOption.hasSetting(testComparisonOptions.getCustomComparisonOption());
	}

	public boolean hasSetting(){
		return hasSetting(this);
	}
	/**
	 * Null means no type chosen, which lets merge take the parent's type.
	 */
	ComparisonType comparisonType = null;
	DiffOptions textComparisonOption = new DiffOptions();
	CustomComparisonOption customComparisonOption = new CustomComparisonOption();
	BinaryComparisonOption binaryComparisonOption = new BinaryComparisonOption();
}
