/*
 * Reports mapping rules, with a separate table for each destination format. Each table lists the
 * fields that the mapping filter accepts, along with their mappings. When the rules name a custom
 * mapping class, a small "Custom Mapping" table follows. writeHTMLFragment runs these two steps in
 * that order. The private nested MappingDataFormatHTML holds the mapping rules and uses them to
 * filter fields and decorate the format table. The report-configuration methods build the same
 * nested class with null rules, only to read its column lists.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MappingFieldsFilter;
import com.ixnodor.transform.design.MappingFilterOptions;
import com.ixnodor.transform.design.config.ReportConfiguration;
import com.ixnodor.transform.design.config.ReportTableConfiguration;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.html.renderer.CustomMapTableDecorator;
import com.ixnodor.transform.design.serial.html.renderer.DataFormatMappingTableDecorator;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.LinkGenerator;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableColumnCreator;
import com.volante.util.html.TableDecorator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MappingRulesHTML extends DesignElementHTML {
	/**
	 * Writes one table per destination format, titled with the format's name plus " - Mapping",
	 * for example "Payment - Mapping". A fresh helper is made for each format and shares the same
	 * rules object. An empty destination array writes nothing.
	 */
	public void writeMappingRules(BaseMappingRules mappingRules,
			PageContext pageCxt, SerializationContext cxt)
			throws SerialException, IOException {
		DataFormat[] destFormats = mappingRules.getDestinationFormats();
		for (int i = 0; i < destFormats.length; i++) {
			DataFormat df = destFormats[i];
			MappingDataFormatHTML mappingDataFormatHTML = new MappingDataFormatHTML(
					mappingRules);

			mappingDataFormatHTML.writeDataFormatTableDetails(df, pageCxt, df
					.getName()
					+ " - Mapping", cxt);
		}
	}

	private void writeCustomMappingClass(BaseMappingRules mappingRules,
			PageContext pageCxt, SerializationContext cxt)
			throws SerialException, IOException {
		// The detail table takes a list of row objects, so the rules object is wrapped as its
		// single row.
		List mappingRulesList = new ArrayList();
		mappingRulesList.add(mappingRules);
		// The table is skipped when no mapping class is set, whether the value is null or an empty
		// string.
		if(mappingRules.getMappingClass()!= null && !mappingRules.getMappingClass().equals("")){
			HTMLTable customMappingClassTable = createDetailTable(mappingRules,
					pageCxt, mappingRulesList);
			// The decorator gets the rules object so that it can fill in cells for this row.
			customMappingClassTable
					.setDecoratorInstance(new CustomMapTableDecorator(
							mappingRules));
			// The table is started before its name and columns are set, and it is rendered only
			// after both.
			customMappingClassTable.doStartTag();
	
			customMappingClassTable.setProperty("tablename", "Custom Mapping");
			addDetailColumns(customMappingClassTable,
					prepareCustomMappingClassColumns());
			renderTable(customMappingClassTable);
		}

	}
	
	/**
	 * The columns are Mapping Class and Comment, read from the rules object that forms the table's
	 * single row.
	 */
	private List prepareCustomMappingClassColumns() {
		List columns = new ArrayList();
		columns
				.add(TableColumnCreator
						.createColumn("<display:column property='mappingClass' title='Mapping Class'/>"));
		columns
				.add(TableColumnCreator
						.createColumn("<display:column property='comment' title='Comment'/>"));

		return columns;
	}

	protected LinkGenerator createLinkGenerator() {
		return new StandAloneLinkGenerator();
	}

	public void writeHTMLFragment(IDesignElement designElement,
			PageContext pageContext, SerializationContext cxt)
			throws SerialException, IOException {
		// Both calls cast the same element, so the element must be a BaseMappingRules. The
		// per-format tables always come before the custom class table.
		writeMappingRules((BaseMappingRules) designElement, pageContext, cxt);			
		writeCustomMappingClass((BaseMappingRules) designElement, pageContext, cxt);

	}

	/**
	 * Holds one summary-table item and one detail-table item, taken from the mapping format
	 * helper's column lists.
	 */
	public ReportConfiguration computeReportConfiguration() {
		ReportConfiguration config = new ReportConfiguration(getReportName());
		config.addItem(prepareSummaryTableConfiguration());
		config.addItem(prepareDetailTableConfiguration());
		return config;
	}

	public ReportTableConfiguration prepareSummaryTableConfiguration() {
		// Null rules are fine here because only the column definitions are read and no fields are
		// filtered.
		MappingDataFormatHTML mappingDataFormatHTML = new MappingDataFormatHTML(
				null);
		return toTableConfiguration("Summary Table",
				mappingDataFormatHTML.prepareSummaryColumns());
	}

	public ReportTableConfiguration prepareDetailTableConfiguration() {
		MappingDataFormatHTML mappingDataFormatHTML = new MappingDataFormatHTML(
				null);
		return toTableConfiguration("Details Table",
				mappingDataFormatHTML.prepareDetailColumns());
	}

	public String getReportName() {
		return "Mapping Rules";
	}

	/**
	 * Shows a data format through the lens of one set of mapping rules. Those rules drive both the
	 * field filter and the table decorator.
	 */
	private static class MappingDataFormatHTML extends DataFormatHTML {
		private final BaseMappingRules mappingRules;

		public MappingDataFormatHTML(BaseMappingRules mappingRules) {
			this.mappingRules = mappingRules;
		}

		/**
		 * Builds a new filter for every call, loads it with the held rules and turns filtering on.
		 * Then it keeps the format's fields that match, in their original order. For example, if 2
		 * of 6 fields match, a 2-element list is returned.
		 */
		protected List getAllFields(DataFormat elm) {
			MappingFieldsFilter mappingFieldsFilter = new MappingFieldsFilter();
			mappingFieldsFilter.mappingChanged(mappingRules);
			MappingFilterOptions filterOptions = new MappingFilterOptions();
			filterOptions.setFilterEnabled(true);
			mappingFieldsFilter.setMappingFilterOptions(filterOptions);
			List list = elm.getAllFields();
			List toRet = new ArrayList();
			for (int i = 0; i < list.size(); i++) {
				DataField dataField = (DataField) list.get(i);
				if (mappingFieldsFilter.isMatch(dataField))
					toRet.add(dataField);
			}
			return toRet;
		}

		/**
		 * Gives the rules to the decorator so that rows can show mapping values for each field.
		 */
		protected TableDecorator getTableDecoratorInstance() {
			return new DataFormatMappingTableDecorator(mappingRules);
		}

		protected void getSummaryColumns(List columns) {
			// Names are indented by a cell decorator, and the mapping column is drawn by the
			// formula decorator.
			columns
					.add(TableColumnCreator
							.createColumn("<display:column property='name' decorator='com.ixnodor.transform.design.serial.html.renderer.IndentCellDecorator'/>"));
			columns
					.add(TableColumnCreator
							.createColumn("<display:column property='displayType' title='Type'/>"));
			columns
					.add(TableColumnCreator
							.createColumn("<display:column property='mapping' decorator='com.ixnodor.transform.design.serial.html.renderer.FormulaDecorator'/>"));
			columns
					.add(TableColumnCreator
							.createColumn("<display:column property='comment' title='Comment'/>"));
		}

		protected void getDetailColumns(List columns) {
			// Only Name and Type are required in the detail table. The mapping, comment and
			// source-field columns are marked ignoreIfNoExist.
			columns
					.add(TableColumnCreator
							.createColumn("<display:column property='name' />"));
			columns
					.add(TableColumnCreator
							.createColumn("<display:column property='displayType' title='Type'/>"));
			columns
					.add(TableColumnCreator
							.createColumn("<display:column property='mapping' ignoreIfNoExist='true' decorator='com.ixnodor.transform.design.serial.html.renderer.FormulaDecorator'/>"));
			columns
					.add(TableColumnCreator
							.createColumn("<display:column property='comment' ignoreIfNoExist='true' title='Comment'/>"));
			columns
					.add(TableColumnCreator
							.createColumn("<display:column property='sourceFields' ignoreIfNoExist='true' title='Source Fields'/>"));
		}

		public void writeHTMLFragment(IDesignElement designElement,
				PageContext pageContext, SerializationContext cxt)
				throws SerialException, IOException {
		}
	}
}
