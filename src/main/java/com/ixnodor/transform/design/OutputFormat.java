/*
 * Output format that is also an internal message child and takes a rule name.
 */
package com.ixnodor.transform.design;

public interface OutputFormat
	extends InternalMessageChild, InputOutputFormat
{
	public void setRuleName(String fileName);
}
