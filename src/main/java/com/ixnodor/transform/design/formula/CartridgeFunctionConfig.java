/*
 * Turns a function definition into a function config. Name, category, description and scope are
 * copied from the definition, and the signature is built from its parameter field names. The
 * definition itself is stored in the properties under "functiondef". Every instance names the same
 * implementation class, whatever the definition.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.function.FunctionDef;

import java.util.Properties;

public class CartridgeFunctionConfig extends FunctionConfigImpl {

	private FunctionDef functionDef;

	private IDesignElement scope;

	public CartridgeFunctionConfig(FunctionDef functionDef) {
		super(functionDef.getFunctionName(), getFunctionDefClassName(functionDef), new Properties());

		this.functionDef = functionDef;

		functionDef.getParameters();

		props.put("functiondef", functionDef);

		setCategory(functionDef.getFunctionCategory());
		setSignature(getSimpleSignature(functionDef));
		setDescription(functionDef.getDescription());
		this.scope = functionDef.getScope();

	}

	/**
	 * @see com.ixnodor.transform.design.formula.FunctionConfig#getScope()
	 */
	public IDesignElement getScope() {
		return scope;
	}

	/**
	 * @return the functionDef
	 */
	public FunctionDef getFunctionDef() {
		return functionDef;
	}

	/**
	 * Joins the parameter field names with ", " inside parentheses: a definition Sum with fields a
	 * and b gives "Sum(a, b)", and one with no fields gives "Sum()".
	 */
	private static String getSimpleSignature(FunctionDef functionDef) {
		FunctionDef.ParametersDataFormat params = functionDef.getParameters();

		String signature = functionDef.getFunctionName();

		signature = signature + "(";

		for (int j = 0; j < params.getFieldCount(); j++) {
			DataField fld = params.getField(j);
			String argName = fld.getName();
			if (j > 0) {
				signature = signature + ", ";
			}
			signature = signature + argName;
		}

		signature = signature + ")";
		return signature;
	}

	/**
	 * The definition is not consulted; every cartridge function maps to this one class name.
	 */
	static String getFunctionDefClassName(FunctionDef def) {
		return "com.ixnodor.transform.design.formula.functions.designer.CartridgeFunction";
	}

}
