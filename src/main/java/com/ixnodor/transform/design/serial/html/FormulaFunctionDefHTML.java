/*
 * Reports a formula function definition as a detail table of its properties. If the function has
 * mapping rules, their per-format mapping tables are added after it. The detail columns come from
 * getDetailColumns. writeHTMLFragment first lets the inherited code render those columns and then
 * hands any mapping rules to a new MappingRulesHTML. Links use a StandAloneLinkGenerator.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.volante.util.html.LinkGenerator;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableColumnCreator;

import java.io.IOException;
import java.util.List;

public class FormulaFunctionDefHTML extends DesignElementDetailHTML {
	/**
	 * The first five columns are always requested. The five marked ignoreIfNoExist are for
	 * properties that only some kinds of function definition have, such as formula code, native
	 * class and method, native code or a database operation.
	 */
	protected void getDetailColumns(List columns) {
		columns.add(TableColumnCreator
				.createColumn("<display:column property='name' title='Name'/>"));
		columns
				.add(TableColumnCreator
						.createColumn("<display:column property='functionCategory' title='Category'/>"));
		columns.add(TableColumnCreator
				.createColumn("<display:column property='description' title='Description' nulls='true'/>"));
		columns.add(TableColumnCreator
				.createColumn("<display:column property='resultType' title='Return Type' nulls='true'/>"));
		columns
				.add(TableColumnCreator
						.createColumn("<display:column property='parameters' title='Parameters' decorator='com.ixnodor.transform.design.serial.html.renderer.FunctionDefParametersColumnDecorator'/>"));
		columns
				.add(TableColumnCreator
						.createColumn("<display:column property='codeFormula' title='Code' ignoreIfNoExist='true' nulls='false' decorator='com.ixnodor.transform.design.serial.html.renderer.FormulaDecorator'/>"));
		columns
				.add(TableColumnCreator
						.createColumn("<display:column property='nativeRefName' title='Native Class' ignoreIfNoExist='true' nulls='false'/>"));
		columns
				.add(TableColumnCreator
						.createColumn("<display:column property='nativeMethodInfo' title='Native Method' ignoreIfNoExist='true' nulls='false'/>"));
		columns
				.add(TableColumnCreator
						.createColumn("<display:column property='nativeCode' title='Native Code' ignoreIfNoExist='true' nulls='false' />"));
		columns
				.add(TableColumnCreator
						.createColumn("<display:column property='dbInfo' title='Database Operation' ignoreIfNoExist='true' nulls='false' />"));
	}

	public void writeHTMLFragment(IDesignElement designElement,
			PageContext pageContext, SerializationContext cxt)
			throws SerialException, IOException {
		// The detail table is written first so that the mapping tables come after the function's
		// own properties on the page.
		super.writeHTMLFragment(designElement, pageContext, cxt);

		writeMappingRules((FormulaFunctionDef) designElement, pageContext, cxt);
	}

	private void writeMappingRules(
			FormulaFunctionDef formulaFunctionDef,
			PageContext pageCxt,
			SerializationContext cxt
			) throws SerialException, IOException {
		// A function without mapping rules adds nothing further. Otherwise one mapping table is
		// written for each destination format of those rules.
		if (formulaFunctionDef.getMappingRules() != null) {
			MappingRulesHTML mappingRulesHTML = new MappingRulesHTML();
			mappingRulesHTML.writeMappingRules(formulaFunctionDef
					.getMappingRules(), pageCxt, cxt);
		}
	}

	protected String getNodeName() {
		return "Function Definition";
	}
	
    /**
     * The same link generator that MappingRulesHTML uses for its own reports.
     */
    protected LinkGenerator createLinkGenerator() {
		return new StandAloneLinkGenerator();
	}

	public String getReportName() {
		return "Function Definition";
	}
}
