/*
 * Renders a business processing rule as HTML. writeHTMLFragment casts the element and passes it to
 * writeProcessingRules, which emits up to two indexed detail tables: one for the rule's individual
 * processing rules and one for its custom processing class. Each table is built with
 * createDetailTable and started with doStartTag before its name and columns are set, then
 * rendered. The column list that drives the processing-rule table also feeds the report
 * configuration, so the configured Details Table matches what is written.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.BusinessProcessingRule;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.config.ReportConfiguration;
import com.ixnodor.transform.design.config.ReportTableConfiguration;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.LinkGenerator;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableColumnCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BusinessProcessingRuleHTML extends DesignElementHTML {
    ValidationRulesHTML vrHTML=new ValidationRulesHTML();

    protected LinkGenerator createLinkGenerator() {
        return new StandAloneLinkGenerator();
    }
    
    /**
     * Each table is skipped when its source is empty: an empty rules map, or a null or empty
     * processing class. When both are present, the rules table is written first.
     */
    public void writeProcessingRules(BusinessProcessingRule preBusinessProcessingRule, PageContext pageCxt, SerializationContext cxt) throws SerialException, IOException {
        if (preBusinessProcessingRule.getProcessingRules().size()>0) {
            writeProcessingRules(pageCxt, preBusinessProcessingRule);
        }                            
        if (preBusinessProcessingRule.getProcessingClass() != null && !preBusinessProcessingRule.getProcessingClass().equals("")) {
            writeCustomProcessingClass(pageCxt, preBusinessProcessingRule);
        }        
    }

    /**
     * Columns are display-tag markup strings. The Name and Formula columns route their values
     * through the decorator classes named in the markup.
     */
    private List prepareDetailColumns(){
    	List columns = new ArrayList();

        columns.add(TableColumnCreator.createColumn("<display:column property='field' title='Name' decorator='com.ixnodor.transform.design.serial.html.renderer.DataFieldDecorator'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='formulaObject' title='Formula' decorator='com.ixnodor.transform.design.serial.html.renderer.FormulaDecorator'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='customProcessingClass' title='Custom Class'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='comment' title='Comment'/>"));
        return columns;
    }

    private void writeProcessingRules(PageContext pageCxt, BusinessProcessingRule procRule)
            throws SerialException, IOException {
        // Copies the rule map's values into a list, in the map's iteration order, because the
        // table takes a list of row objects.
        List processingRules = new ArrayList(procRule.getProcessingRules().values());
        HTMLTable table = createDetailTable(procRule, pageCxt, processingRules);
        table.setDecorator("com.volante.util.html.IndexedDetailTableDecorator");
        // The table is started before its tablename property and columns are set, the same order
        // the custom processing table below uses.
        table.doStartTag();
        table.setProperty("tablename", "Processing Rule");
        addDetailColumns(table, prepareDetailColumns());
        renderTable(table);
    }    
    private void writeCustomProcessingClass(PageContext pageCxt, BusinessProcessingRule procRule)
            throws SerialException, IOException {
        // Wraps the rule itself in a one-item list. The custom table therefore has exactly one
        // row, whose processingClass and comment are read from the rule.
        List businessProcessingRuleList = new ArrayList();
        businessProcessingRuleList.add(procRule);
        HTMLTable customProcessingTable = createDetailTable(procRule, pageCxt, businessProcessingRuleList);
        customProcessingTable.setDecorator("com.volante.util.html.IndexedDetailTableDecorator");
        customProcessingTable.doStartTag();
        customProcessingTable.setProperty("tablename", "Custom Processing");
        addDetailColumns(customProcessingTable, prepareCustomProcessingColumns());
        renderTable(customProcessingTable);
    }
    
    private List prepareCustomProcessingColumns(){
    	List columns = new ArrayList();
        columns.add(TableColumnCreator.createColumn("<display:column property='processingClass' title='Processing Class'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='comment' title='Comment'/>"));
        return columns;
    }
        

    public void writeHTMLFragment(IDesignElement designElement, PageContext pageContext,SerializationContext cxt) throws SerialException, IOException {
        // The cast requires a BusinessProcessingRule; any other element type throws
        // ClassCastException before anything is written.
        writeProcessingRules((BusinessProcessingRule) designElement, pageContext, cxt);
    }
    
    public ReportConfiguration computeReportConfiguration() {
        ReportConfiguration config = new ReportConfiguration(getReportName());
        // Only the processing-rule columns are described here; the custom processing table has no
        // entry in the configuration.
        config.addItem(prepareDetailTableConfiguration());
        return config;
    }
    
    public ReportTableConfiguration prepareDetailTableConfiguration() {
        return toTableConfiguration("Details Table", prepareDetailColumns());
    }
    public String getReportName() {
        return "Processing Rules";
    }
}
