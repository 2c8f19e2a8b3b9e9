/*
 * Converts between character offsets in a text and line/column positions, using the start offset
 * of each line recorded once by the constructor. getIndex takes a zero-based line and column,
 * getLocation returns a one-based Location, and getLine returns one line's text including its
 * newline.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.util.Location;

import java.util.ArrayList;
import java.util.List;

public class CodeLineBreaker
{
	/**
	 * Entry 0 is always 0; each later entry is the offset just past a newline.
	 */
	int[] lines;
	private String code;
	
	public CodeLineBreaker(String code)
	{
		this.code = code;
		this.lines = split(code, "\n");
	}
	
	public int getIndex(int lineNo, int col)
	{
		if(lines.length > lineNo)
		{
			int lineIndex = lines[lineNo];
			int index = lineIndex + col;
			index = Math.min(index, this.code.length());
			return index;
		}
		return lineNo;
	}
	
	public Location getLocation(int index)
	{
		for(int i = 0; i < lines.length + 1; ++i)
		{
			// A sentinel past the last start catches offsets on the final line; for "ab\ncd" the
			// starts are {0,3}, so offset 4 gives Location(2,2).
			int lineStartIndex = (i >= lines.length ? Integer.MAX_VALUE : lines[i]);
			if(index < lineStartIndex)
			{
				int line = i - 1;
				int column = index - lines[line];
				return new Location(line + 1, column + 1);
			}
		}
		return null;
	}
	
	public static int[] split(String data, String ch)
	{
		List elems = new ArrayList();
		int pos = -1;
		int i = 0;
		elems.add(new Integer(0));
		
		while( (pos = data.indexOf( ch, i)) != -1)
		{
			i = pos + ch.length();
			Integer elem = new Integer( i);
			elems.add( elem);
		}
		int[] toRet = new int[elems.size()];
		for(int j = 0; j < elems.size(); ++j)
		{
			Integer integer = (Integer) elems.get(j);
			toRet[j] = integer;
		}
		return toRet;
	}
	
	public String getLine(int lineNumber)
	{
		if(lineNumber < lines.length)
		{
			int lineStart = lines[lineNumber];
			int lineEnd = (lines.length > lineNumber + 1 ? lines[lineNumber + 1] : code.length());
			return code.substring(lineStart, lineEnd);
		}
		return null;
	}
}
