/*
 * A formula mapping rule that also carries a section mapping name, plus a parser that strips an
 * optional leading alias in square brackets from a section formula.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.StringHolder;

public class SectionFormulaMappingRule extends FormulaMappingRule {

	public SectionFormulaMappingRule(DataField destination, String formula, String secMapName) {
		super(destination, formula);
		this.secMapName = secMapName;
	}
		
	public String getSecMapName() {
		return secMapName;
	}
	
	/**
	 * Example: " [$row] a + b" puts "$row" into holder and returns "a + b". A formula that does
	 * not start with a bracket is returned trimmed and holder is left unchanged. A missing ']', an
	 * alias not starting with $, or an alias that is not a valid identifier throws
	 * MappingException.
	 */
	public static String splitFormulaMappingForSection(String formula, StringHolder holder) throws MappingException {
					//section mapping with alias
		formula = formula.trim();
		if (formula.startsWith("[")) {
			int endIndex = formula.indexOf("]");
			if (endIndex == -1) {
				throw new MappingException("The alias name should be terminated with a ']'", null);
			}
			String name = formula.substring(1, endIndex).trim();
			formula = formula.substring(endIndex + 1).trim();
						
			if (!name.startsWith("$")) {
				throw new MappingException("The alias name for section mapping  '" + name + "' should start with a $ sign", null);
			}
			if (!ValidationHelper.isJavaIdentifier(name)) {
				throw new MappingException("The alias name for section mapping '" + name + "' should be valid identifier (no spaces etc)", null);
			}
			holder.setString(name);
		}
		return formula;
	}
	
	String secMapName;
	private static final long serialVersionUID = 4104628889018836391L;
}
