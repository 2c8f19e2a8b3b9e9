/*
 * Contract for an application run by UIDesigner: init receives the designer before main runs.
 */
package com.ixnodor.transform.design.ui;

public interface UIApp 
{
	void init(UIDesigner designer);
	
	void main(String[] args) throws Throwable;
}
