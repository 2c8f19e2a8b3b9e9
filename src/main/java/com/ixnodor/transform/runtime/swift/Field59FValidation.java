/*
 * Checks the name-and-address detail of a field 59F, which is text whose lines each begin with a
 * line-number digit. Every public check first repairs the line breaks with fixMultiLineCRLFIssues,
 * splits the text on CRLF and returns false at the first line that breaks a rule. The checks share
 * no state except the allowedLines table, so callers may run any subset in any order.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.formula.FormatFunctions;
import com.ixnodor.transform.runtime.formula.TextFunctions;

public class Field59FValidation 
{

	private static final String SWIFT_LINE_SEPARATOR = "\r\n";
	
	public static boolean Verify59FNmandAdrDtlCtryCode(String _NmamdAdrDtl) throws TransformException
	{
		_NmamdAdrDtl = SwiftHelperFunctions.fixMultiLineCRLFIssues(_NmamdAdrDtl);
		
		boolean retValue = false;
		int countLine3 = 0;
		int currentNum = 0;
		
		StringList lines = TextFunctions.split(SWIFT_LINE_SEPARATOR, _NmamdAdrDtl);
		
		for (int i = 0; i < lines.size(); i++)
		{
			if(FormatFunctions.isInt(TextFunctions.mid(lines.getValue(i), 0, 1)))
			{
				currentNum = FormatFunctions.toInt(TextFunctions.mid(lines.getValue(i), 0, 1));

				if(currentNum==3)
				{
					countLine3++;
					//only the first line 3 carries the country code
					if(countLine3==1 && SwiftFunctionsShared.isISOCountryCode(TextFunctions.mid(lines.getValue(i), 2, 2)) == false)
					{
						retValue = false;
						return retValue;
					}
				}
			}
		}
		
		retValue = true;
		return retValue;
	}

	/**
	 * Every line must match "1!n/33x", meaning one digit, a slash and up to 33 more characters.
	 */
	public static boolean Verify59FNmandAdrDtlFormat(String _NmandAdrDtl)
	{
		_NmandAdrDtl = SwiftHelperFunctions.fixMultiLineCRLFIssues(_NmandAdrDtl);

		boolean retValue = false;
		
		StringList lines = TextFunctions.split(SWIFT_LINE_SEPARATOR, _NmandAdrDtl);
		
		for(int i=0;i<lines.size();i++)
		{
			if (SwiftFormatVerifier.verifyFormat(lines.getValue(i), "1!n/33x") == false)
				{
				retValue = false;
				return retValue;
				}
		}
		retValue = true;
		return retValue;
	}
	
	/**
	 * These are the line-number digits that both line-order checks accept.
	 */
	static String[] allowedLines = {"1", "2", "3"};
	
	public static boolean Verify59FNmandAdrDtlLines(String _NmandAdrDtl)
	{ 
		_NmandAdrDtl = SwiftHelperFunctions.fixMultiLineCRLFIssues(_NmandAdrDtl);

		boolean retValue = false;
		
		StringList lines = TextFunctions.split(SWIFT_LINE_SEPARATOR, _NmandAdrDtl);
		int d1 = 1;
		int d2 = 0;
		
		for(int i=0;i<lines.size();i++)			
		{
			if (SwiftFormatVerifier.verifyFormat(lines.getValue(i), "1!n/33x"))
			{
				if (ValidationFunctions_valueIn(TextFunctions.mid(lines.getValue(i), 0, 1), allowedLines) == false)
				{
					retValue = false;
					return retValue;
				}	
			}
		}
		// The emptiness test comes first, so getValue(0) is never called on an empty list.
		if(lines.size()==0 || TextFunctions.startsWith(lines.getValue(0), "1")==false)
		{
			retValue = false;
			return retValue;
		}
		
		for(int i=0;i<lines.size();i++)	
		{
			if (FormatFunctions.isInt(TextFunctions.mid(lines.getValue(i), 0, 1)))
			{
				d2 = FormatFunctions.toInt(TextFunctions.mid(lines.getValue(i), 0, 1));
				if(d1 > d2)
				{
					retValue = false;
					return retValue;
				}				
				//line2 is the last
				if(d2==2 && i==(lines.size()-1))
				{
					retValue = false;
					return retValue;
				}			
				if(d1==2 && (d2!=3 && d2!=2) )
				{
					retValue = false;
					return retValue;
				}
				if(((d1==1 && d2==3) || (d1==2 && d2==3))
					&& SwiftFormatVerifier.verifyFormat(lines.getValue(i), "1!n/2!c[/30x]") == false)
				{
					retValue = false;
					return retValue;
				}

				d1 = d2;
			}
			else
			{
				retValue = false;
				return retValue;
			}		
		}	
		
		retValue = true;
		return retValue;
	}
	
	public static boolean Verify59FNmandAdrDtlLines2(String _NmandAdrDtl)
	{ 
		_NmandAdrDtl = SwiftHelperFunctions.fixMultiLineCRLFIssues(_NmandAdrDtl);
		
		boolean retValue = false;
		
		StringList lines = TextFunctions.split(SWIFT_LINE_SEPARATOR, _NmandAdrDtl);
		int d1 = 1;
		int d2 = 0;
		// This counts the current run of equal line numbers. It starts at 0, so the opening "1"
		// compared with the initial d1 of 1 counts as 1. Two further "1" lines then push it to 3
		// and fail.
		int EqualCount = 0;
		boolean IsLine3Exist = false;
		
		for(int i=0;i<lines.size();i++)			
		{
			if (SwiftFormatVerifier.verifyFormat(lines.getValue(i), "1!n/33x"))
			{
				if (ValidationFunctions_valueIn(TextFunctions.mid(lines.getValue(i), 0, 1), allowedLines) == false)
				{
					retValue = false;
					return retValue;
				}	
			}
		}
		if(lines.size()==0 || TextFunctions.startsWith(lines.getValue(0), "1")==false)
		{
			retValue = false;
			return retValue;
		}
		
		for(int i=0;i<lines.size();i++)	
		{
			if (FormatFunctions.isInt(TextFunctions.mid(lines.getValue(i), 0, 1)))
			{
				d2 = FormatFunctions.toInt(TextFunctions.mid(lines.getValue(i), 0, 1));
				
				//wrong sequence
				if(d1 > d2)
				{
					retValue = false;
					return retValue;
				}		
				
				//equal sequence
				if(d1==d2)
				{
					//only line numbers up to 3 may repeat
					if(d2>3)
					{
						retValue = false;
						return retValue;						
					}
					else
					{
						EqualCount++;
						//a line number appears more than twice in a row
						if(EqualCount>2)
						{
							retValue = false;
							return retValue;							
						}
					}					
				}
				else
				{
					EqualCount = 1;
				}
				
				if(d2==3)
				{
					IsLine3Exist = true;
				}

				if(((d1==1 && d2==3) || (d1==2 && d2==3))
					&& SwiftFormatVerifier.verifyFormat(lines.getValue(i), "1!n/2!c[/30x]") == false)
				{
					retValue = false;
					return retValue;
				}

				d1 = d2;
			}
			else
			{
				retValue = false;
				return retValue;
			}		
		}	
		
		if(IsLine3Exist == true)
		{
			retValue = true;
		}
		else
		{
			retValue = false;
		}
		return retValue;
	}


	/**
	 * This is a linear search with equals, so a null value gives false, while a null entry in
	 * allowedValues would throw.
	 */
	public static boolean ValidationFunctions_valueIn(String value, String[] allowedValues) {
		for (int i = 0; i < allowedValues.length; i++) {
			if (allowedValues[i].equals(value)) {
				return true;
			}
		}
		return false;
	}


	public static void main(String[] args) {
	}

}
