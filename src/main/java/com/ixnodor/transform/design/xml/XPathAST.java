/*
 * Wraps a compiled JAXP XPath expression with its source text, the context and namespace manager
 * it was compiled against, and a return type set from outside. getRefAtlocation resolves the path
 * under a cursor: PathExtracter cuts the path token out of the text, XPathSupport.validateXPath
 * compiles it again against the same context, and a DataField return type becomes a
 * VariableRefInfo spanning the token.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.ast.CodeAST;
import com.ixnodor.transform.design.formula.ast.CodeNode;
import com.ixnodor.transform.design.formula.ast.VariableRefInfo;
import com.ixnodor.transform.design.formula.transform.FieldVariableInfo;
import com.ixnodor.transform.util.Location;
import com.ixnodor.transform.util.StringUtils;

import javax.xml.xpath.XPathExpression;

public class XPathAST implements CodeAST
{
	private XPathExpression xPathExpression;
	private XPathContext xPathContext;
	private NamespaceManager namespaceManager;
	private String code;
	private Object returnType;
	
	public XPathAST(XPathExpression xPathExpression, XPathContext xPathContext, NamespaceManager namespaceManager, String code)
	{
		this.xPathExpression = xPathExpression;
		this.xPathContext = xPathContext;
		this.namespaceManager = namespaceManager;
		this.code = code;
	}
	
	public String getCode()
	{
		return code;
	}

	public XPathExpression getXPathExpression()
	{
		return this.xPathExpression;
	}
	
	public XPathContext getXPathContext()
	{
		return xPathContext;
	}
	
	public NamespaceManager getNamespaceManager()
	{
		return this.namespaceManager;
	}

	
	public CodeNode findNodeAtLocation(Location loc)
	{
		return null;
	}

	
	public CodeNode findNodeAtLocation(Location startLocation,
			Location endLocation)
	{
		return null;
	}

	
	/**
	 * Returns null when no path surrounds the location, when the path fails to compile, or when
	 * its return type is not a field.
	 */
	public VariableRefInfo getRefAtlocation(Location loc)
	{
		PathExtracter pathExtracter = new PathExtracter(this.code, loc);
		String xpath = pathExtracter.getPath();
		if(!StringUtils.isEmpty(xpath))
		{
			DataField current = this.xPathContext.getCurrent();
			DataField fld = getFieldForPath(current, xpath);
			if(fld != null)
			{
				DesignerType type = fld.getType();
				Object formulaType = fld;
				// A section is passed on as the field object itself, while a plain field is
				// replaced by its formula type from DataTypeConstants.
				if(!(fld instanceof DataFieldSection))
				{
					formulaType = DataTypeConstants.toFormulaType(type);
				}
				return new VariableRefInfo(pathExtracter.getStart(), pathExtracter.getEnd(), new FieldVariableInfo(fld.getName(), formulaType, fld));
			}
		}
		return null;
	}

	private DataField getFieldForPath(DataField current, String xpath)
	{
		try
		{
			// A compile error in the extracted path is swallowed and treated as no field.
			XPathAST subast = XPathSupport.validateXPath(xpath, this.namespaceManager, this.xPathContext);
			Object type = subast.getReturnType();
			if(!(type instanceof DataField))
				return null;
			return (DataField) type;
		}
		catch (FormulaException e)
		{
			return null;
		}
	}

	public void setReturnType(Object returnType)
	{
		this.returnType = returnType;
	}
	
	public Object getReturnType()
	{
		return this.returnType;
	}

	/**
	 * Finds the path token around a cursor and records its text and its start and end as one-based
	 * Locations.
	 */
	static class PathExtracter
	{
		String path;
		Location start;
		Location end;
		
		private String code;
		CodeLineBreaker lineBreaker;
		
		public String getPath()
		{
			return this.path;
		}
		
		public Location getEnd()
		{
			return end;
		}
		
		public Location getStart()
		{
			return start;
		}
		
		PathExtracter(String code, Location loc)
		{
			this.code = code;
			lineBreaker = new CodeLineBreaker(code);
			// Location is one-based while CodeLineBreaker works zero-based, hence the minus one on
			// both parts.
			int lineNo = loc.getLine() - 1;
			int col = loc.getColumn() - 1;
			int index = lineBreaker.getIndex(lineNo, col);
			if(index != -1)
			{
				process(index);
			}
		}
		
		/**
		 * Scans forward from the cursor appending characters, then backward prepending them, so
		 * slashes before the cursor stay in the path but the token ends at the first slash after
		 * it. E.g. in "count(a/b/c)" with the cursor on b (offset 8), the forward scan stops at
		 * offset 9 and the backward scan at "(", giving path "a/b" from offset 6 to 9.
		 */
		private void process(int index)
		{
			StringBuffer field = new StringBuffer();
			
			int endIndex = code.length();
			int startIndex = 0;
			
			int lastNonWhitepsace = index - 1;
			for(int i = index; i < code.length(); ++i)
			{
				char c = code.charAt(i);
				if(!append(field, c, true))
				{
					endIndex = lastNonWhitepsace + 1;
					break;
				}
				if(!Character.isWhitespace(c))
					lastNonWhitepsace = i;
			}
			// Reset to index so that a stop character just before the cursor makes the span start
			// at the cursor.
			lastNonWhitepsace = index;
			for(int i = index - 1; i >= 0; --i)
			{
				char c = code.charAt(i);
				if(!append(field, c, false))
				{
					startIndex = lastNonWhitepsace;
					break;
				}
				if(!Character.isWhitespace(c))
					lastNonWhitepsace = i;
			}
			path = field.toString();
			start = lineBreaker.getLocation(startIndex);
			end = lineBreaker.getLocation(endIndex);
		}
		
		/**
		 * Returns false to stop the scan at a bracket, comma, operator or quote; a slash stops
		 * only the forward scan, and whitespace is dropped from the text without stopping either
		 * scan.
		 */
		private boolean append(StringBuffer field, char c, boolean end)
		{
			if((c == '/'))
			{
				if(end)
				{
					return false;
				}
				else
					field.insert(0, c);
			}
			else if(!Character.isWhitespace(c))
			{
				if("()[],!=<>+\"".indexOf(c) != -1)
					return false;
				if(end)
					field.append(c);
				else
					field.insert(0, c);
			}
			return true;
		}
	}

	
}
