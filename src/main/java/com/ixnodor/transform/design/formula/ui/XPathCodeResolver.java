package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.formula.FunctionConfig;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.xml.NamespaceManager;
import com.ixnodor.transform.design.xml.XPathDataFormatHelper;

/**
 * XPathCodeResolver returns fields and function names in XPath form.
 */
public class XPathCodeResolver implements CodeResolver {
	private FormulaDesignContext formulaDesignContext;

	/**
	 * Create an XPathCodeResolver that will return fields and functions in
	 * XPath
	 */
	public XPathCodeResolver(FormulaDesignContext formulaDesignContext) {
		this.formulaDesignContext = formulaDesignContext;
	}

	/**
	 * Return the field name as it has to be inserted in the field. If Ctrl is
	 * not pressed, then the path relative to the default field is returned.
	 * If Ctrl is pressed, then the absolute XPath is returned.
	 * 
	 * @param selectedField
	 *            the field for which the name has to returned.
	 * @param ctrl
	 *            if true, Ctrl was pressed when the field was selected.
	 */
	public String getFieldInsertionName(DataField selectedField, boolean ctrl) {
		String selectFieldName;
		// With Ctrl the result is an absolute XPath. Without it, the path is relative to the
		// context's default field.
		if (ctrl) {
			selectFieldName = getAbsolutePathName(selectedField);
		} else {
			selectFieldName = getRelativePathName(selectedField);
		}
		return selectFieldName;
	}

	/**
	 * Return the absolute path name for the selected field, using the
	 * prefixes of the NamespaceManager. This is an XPath expression
	 * to select the selected field.
	 * 
	 * @param selectedField
	 *            the component whose XPath has to be returned.
	 * @return the absolute path of the selected field.
	 */
	public String getAbsolutePathName(DataField selectedField) {
		NamespaceManager namespaceManager = formulaDesignContext.getNamespaceManager();
		String selectFieldName = XPathDataFormatHelper.getXPath(selectedField, namespaceManager);
		return selectFieldName;
	}

	/**
	 * Return the path to the selectedField relative to the default field of
	 * the formula design context.
	 * 
	 * @param selectedField
	 *            The field for which the path is being returned.
	 * @return the relative path name of the selected field.
	 */
	public String getRelativePathName(DataField selectedField) {
		// The default field and the namespace manager are read from the context on every call, so
		// a change there applies to the next insertion.
		DataField defaultField = formulaDesignContext.getDefaultField();
		NamespaceManager namespaceManager = formulaDesignContext.getNamespaceManager();
		return XPathDataFormatHelper.getXPath(selectedField, defaultField, namespaceManager);
	}

	/**
	 * Return the function name for the function. The prefix for the
	 * function's class name is retrieved from the current namespace manager
	 * and added to the name; "unknown" is used if there is no prefix.
	 * 
	 * @param function
	 *            the function whose name has to be retrieved
	 * @return the function name to be used in XPath.
	 */
	public String getFunctionName(FunctionConfig function) {
		String name = function.getName();
		// The function's class name serves as its namespace URI. A function "abs" whose class is
		// mapped to prefix "m" becomes "m:abs". With no mapping it becomes "unknown:abs".
		String uri = function.getClassName();
		NamespaceManager namespaceManager = formulaDesignContext.getNamespaceManager();
		String prefix = namespaceManager.getPrefix(uri);
		if (prefix == null) {
			prefix = "unknown";
		}
		return prefix + ":" + name;
	}

	private static final String DEFAULT_XPATH_FIELD_NAME = ".";

}
