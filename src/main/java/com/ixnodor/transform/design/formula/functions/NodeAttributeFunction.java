/*
 * Formula function that takes a node path and a property name, both as string literals, and
 * resolves the path against the formula's reference design element to yield one of that element's
 * properties as a string. For any non-empty argument list getReturnType reports a string type.
 * getFunctionLiteralValue does the real work: resolveNode walks the path and getNodeProperty reads
 * the property. generate then embeds that value as a literal in the generated code. Path
 * resolution casts the validation context to DataFormatContext, so the function can only run in
 * contexts of that type.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.TopLevelEntity;
import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionHelper;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.util.StringUtils;

import java.util.Properties;

public class NodeAttributeFunction extends AbstractFormulaFunction

{
	@Override
	public void init(Properties props) throws FormulaException

	{
	}

	
	@Override
	public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException

	{
		if (args.length == 0)
			throw new FormulaException("Two arguments expected");

		if (args.length == 2) {
			// With exactly two arguments, the literals are read and the path is resolved here so
			// that a bad path fails during validation; only a possible exception from this step
			// has an effect.
			String node = FormulaFunctionHelper.getStringLiteralValue(args[0], 1, cxt);
			String property = FormulaFunctionHelper.getStringLiteralValue(args[1], 2, cxt);
			IDesignElement elm = resolveNode(node, cxt);
			return FormulaType.STRING_TYPE;
		}

		return FormulaType.STRING_TYPE;
	}

	
	/**
	 * Walks the slash-separated path one fragment at a time, starting at the reference element.
	 * For example, "./Orders/.." goes from the reference element to its child Orders and back to
	 * the reference element through getParent. Any step that yields null ends the walk, and the
	 * method then throws FormulaException with the whole path, so it never returns null.
	 */
	private IDesignElement resolveNode(String node, FormulaValidationContext cxt) throws FormulaException {
		DataFormatContext dataFormatContext = (DataFormatContext) cxt;
		IDesignElement referenceElement = dataFormatContext.getReferenceElement();
		String[] split = StringUtils.split(node, "/");
		IDesignElement elm = referenceElement;
		for (int i=0; i<split.length; i++) {
			String fragment = null;
			fragment = split[i];
			fragment = fragment.trim();
			// elm can be null here if the reference element is null or a ".." step ran past the
			// top; breaking keeps elm null so the throw below fires.
			if (elm == null) break;
			
			// "." and a leading "/" are only special as the first path fragment
			if (fragment.equals(".") && i==0) {
				elm = referenceElement;
			} else if (fragment.equals("") && i==0) {
				// An empty first fragment comes from a leading slash and jumps to the reference
				// element's root ancestor.
				elm = referenceElement.getRootAncestor();	
			} else if (fragment.equals("..")) {
				elm = elm.getParent();	
			} else {
				// Any other fragment names a child of the current element.
				elm = elm.findChildElement(fragment,  false);
				if (elm == null) break;
			}	
		}
		IDesignElement returnVal;
		if (elm != null) {
			returnVal = elm;
		} else {
			throw new FormulaException("Unable to resolve node " + node);
		}
		
		return returnVal;
	}
	
	@Override
	public Object getFunctionLiteralValue(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException

	{
		// Only the two-argument form has a literal value; any other count throws, which also makes
		// generate fail for it.
		if (args.length == 2) {
			String node = FormulaFunctionHelper.getStringLiteralValue(args[0], 1, cxt);
			String property = FormulaFunctionHelper.getStringLiteralValue(args[1], 2, cxt);
			IDesignElement elm = resolveNode(node, cxt);
			return getNodeProperty(elm, property);
		}

		throw new FormulaException("Cannot convert to literal");
	}

	
	/**
	 * Matches the property name case-insensitively. An unknown property, or a version request on
	 * an element that is neither a TopLevelEntity nor under a ServiceElement, yields an empty
	 * string rather than an error.
	 */
	private Object getNodeProperty(IDesignElement elm, String property) 

	{
		if (property.equalsIgnoreCase("nodeName"))
			return elm.getName();
		// "name" gives the element's own name for top-level entities and formula function
		// definitions. Otherwise it gives the name of the ServiceElement ancestor returned by
		// getAncestorElement, falling back to the element's own name.
		if (property.equalsIgnoreCase("name")) {
			if (elm instanceof TopLevelEntity)
				return elm.getName();
			if (elm instanceof FormulaFunctionDef)
				return elm.getName();
			
			IDesignElement ancestorElement = elm.getAncestorElement(ServiceElement.class);
			if (ancestorElement != null)
				return ancestorElement.getName();
			
			return elm.getName();
		}
		if (property.equalsIgnoreCase("path"))
			return elm.getPath();
		// "version" comes from the entity itself or from that ServiceElement ancestor, converted
		// with toString.
		if (property.equalsIgnoreCase("version")) {
			if (elm instanceof TopLevelEntity)
				return ((TopLevelEntity) elm).getVersion().toString();
			
			IDesignElement ancestorElement = elm.getAncestorElement(ServiceElement.class);
			if (ancestorElement != null)
				return ((ServiceElement) ancestorElement).getVersion().toString();
		}

		return "";
	}

	
	@Override
	public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException

	{
		// The function is evaluated at generation time and the context renders the value as a
		// literal, so the generated code holds a constant rather than a lookup.
		Object functionLiteralValue = getFunctionLiteralValue(cxt, args);
		return cxt.generateLiteral(functionLiteralValue);
	}


}// NodeAttributeFunction
