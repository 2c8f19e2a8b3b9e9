/*
 * Writes the HTML report page for a cartridge. After the inherited fragment, writeHTMLFragment
 * emits summary tables in this order: internal messages, external messages, message mappings,
 * message flows, resources, function definitions, and the change log. Each table except resources
 * is skipped when its list is empty. Each one follows the same sequence: create, doStartTag,
 * header, columns, render. Reference children can be suppressed through a context property, and a
 * static block registers an explorer icon per design element class when the class loads.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.AbstractExternalMessage;
import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.BusinessProcessingRule;
import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DirectoryDesignElement;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.FolderDesignElement;
import com.ixnodor.transform.design.FunctionDefFolder;
import com.ixnodor.transform.design.HTMLDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ImageDesignElement;
import com.ixnodor.transform.design.InputFormat;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.Reference;
import com.ixnodor.transform.design.References;
import com.ixnodor.transform.design.StandAloneMessageValidation;
import com.ixnodor.transform.design.Triggers;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.config.ReportConfiguration;
import com.ixnodor.transform.design.config.ReportTableConfiguration;
import com.ixnodor.transform.design.exception.ExceptionMessage;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.persistence.DatabaseTableDesignElement;
import com.ixnodor.transform.design.persistence.PersistenceManager;
import com.ixnodor.transform.design.persistence.QueryManager;
import com.ixnodor.transform.design.resource.Resources;
import com.ixnodor.transform.design.resource.ResourcesDataFormat;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.html.renderer.ExplorerIndentCellDecorator;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.LinkGenerator;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableColumnCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CartridgeHTML extends DesignElementDetailHTML {
    
    /**
     * Links on this page come from a StandAloneLinkGenerator, the same choice
     * BusinessProcessingRuleHTML makes.
     */
    protected LinkGenerator createLinkGenerator() {
        return new StandAloneLinkGenerator();
    }
    
    protected boolean shouldGenerateChild(IDesignElement designElement, IDesignElement child, PageContext pageCxt, SerializationContext cxt) {
        // Only a Reference child can be suppressed, and only when generate-reference is exactly
        // the string false. Because the comparison starts from the literal, a missing (null)
        // property or any other value keeps the child.
        if (child instanceof Reference && "false".equals(cxt.getProperty("generate-reference"))) {
            return false;
        }
        return true;
    }    


    public void writeHTMLFragment(IDesignElement designElement, PageContext pageContext, SerializationContext cxt)
            throws SerialException, IOException {
        // The inherited fragment is written first, so its output comes before every summary table
        // below.
        super.writeHTMLFragment(designElement, pageContext, cxt);
        
        // The cast requires a Cartridge. Any other type throws ClassCastException here, after the
        // inherited fragment has already been written.
        Cartridge car = (Cartridge)designElement;
        
        writeInternalMessages(car, pageContext);
        writeExternalMessages(car, pageContext);        
        writeMessageMappings(car, pageContext);
        writeMessageFlows(car, pageContext);
        writeResources(car, pageContext);
        writeFunctionDefinitions(car, pageContext);
        writeChangeLog(car, pageContext);
    
     }    

    public String getReportName() {
        return "Cartridge";
    }
 
    protected void getDetailColumns(List columns){
        // These are the cartridge's own detail columns. The description column carries
        // nulls='true' in its markup.
        columns.add(TableColumnCreator.createColumn("<display:column property='name'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='version' title='Version'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='description' title='Description' nulls='true'/>"));
    }
    
    protected String getNodeName(){
        return "Cartridge";
    } 
    
    
    /**
     * The body is empty. Calling it only forces class initialization, which runs the static block
     * that registers the images.
     */
    public static void init() {
    }
    
    static {
        initImages();
    }

    static void initImages() {
        // Maps each design element class to an icon path for explorer indent cells. Several
        // classes share one image: Reference and Cartridge both use cartridge.gif, and the three
        // validation classes use validation.gif.
        ExplorerIndentCellDecorator.addImage(VolanteProject.class,"images/project.gif");   
        ExplorerIndentCellDecorator.addImage(MessageMapping.class,"images/input.gif");
        ExplorerIndentCellDecorator.addImage(ExternalMessage.class,"images/externalmessage.gif"); 
        ExplorerIndentCellDecorator.addImage(AbstractExternalMessage.class,"images/externalmessage.gif"); 
        ExplorerIndentCellDecorator.addImage(Reference.class,"images/cartridge.gif");  
        ExplorerIndentCellDecorator.addImage(Cartridge.class,"images/cartridge.gif");    
        ExplorerIndentCellDecorator.addImage(InternalMessage.class,"images/internalmessage.gif");  
        ExplorerIndentCellDecorator.addImage(NormalizedFormat.class,"images/nf.gif");  
        ExplorerIndentCellDecorator.addImage(InputFormat.class,"images/inputformat.gif");  
        ExplorerIndentCellDecorator.addImage(FieldsFormat.class,"images/fieldsformat.gif");  
        ExplorerIndentCellDecorator.addImage(OutputFormat.class,"images/outputformat.gif");   
        ExplorerIndentCellDecorator.addImage(BusinessProcessingRule.class,"images/processingrules.gif");   
        ExplorerIndentCellDecorator.addImage(ValidationRules.class,"images/validation.gif");       
        ExplorerIndentCellDecorator.addImage(Triggers.class,"images/triggers.gif");   
        ExplorerIndentCellDecorator.addImage(FieldsValidationRules.class,"images/validation.gif"); 
        ExplorerIndentCellDecorator.addImage(StandAloneMessageValidation.class,"images/validation.gif");
        ExplorerIndentCellDecorator.addImage(BaseMappingRules.class,"images/map.gif");   
        ExplorerIndentCellDecorator.addImage(QueryManager.class,"images/query.gif");    
        ExplorerIndentCellDecorator.addImage(PersistenceManager.class,"images/pm.gif");  
        ExplorerIndentCellDecorator.addImage(DatabaseTableDesignElement.class,"images/dbtable.gif"); 
        ExplorerIndentCellDecorator.addImage(Resources.class,"images/resources.gif"); 
        ExplorerIndentCellDecorator.addImage(FunctionDefFolder.class,"images/formulafolder.gif");
        ExplorerIndentCellDecorator.addImage(FormulaFunctionDef.class,"images/formulaedit16.gif");    
        ExplorerIndentCellDecorator.addImage(References.class,"images/references.gif");
        ExplorerIndentCellDecorator.addImage(FolderDesignElement.class,"images/folder.gif");
        ExplorerIndentCellDecorator.addImage(HTMLDesignElement.class,"images/html.gif");
        ExplorerIndentCellDecorator.addImage(ImageDesignElement.class,"images/image.gif");
        ExplorerIndentCellDecorator.addImage(DirectoryDesignElement.class,"images/directory.gif");

    }
    
    public ReportConfiguration computeReportConfiguration() {
        ReportConfiguration config = new ReportConfiguration(getReportName());
        // Lists the detail table, then the summary table. The change log columns are not part of
        // the configuration.
        config.addItem(prepareDetailTableConfiguration());
        config.addItem(prepareSummaryTableConfiguration());
        return config;
    }
    
    public ReportTableConfiguration prepareDetailTableConfiguration() {
        return toTableConfiguration("Details Table", prepareDetailColumns());
    }
    public ReportTableConfiguration prepareSummaryTableConfiguration() {
        return toTableConfiguration("Summary Table", prepareSummaryColumns());
    }
    private void writeInternalMessages(Cartridge car, PageContext pageContext) throws IOException{
        //write intenal messages
        List bts = car.getInternalMessages();
        // Drops every ExceptionMessage from the list returned by getInternalMessages before the
        // size check, so a cartridge with only exception messages writes no Internal Messages
        // table.
        for(int i=0; i<bts.size(); i++) {
            InternalMessage intMsg = (InternalMessage) bts.get(i);
            if ( intMsg instanceof ExceptionMessage ){
                // remove(Object) shifts later entries left, so i steps back to recheck the same
                // index. With [A, E, B], removing E at i=1 moves B to index 1, and i-- followed by
                // the loop's i++ visits index 1 again.
                bts.remove(intMsg);
                i--;
            }
        }
        
        if(bts.size()>0) {
            List columns = prepareSummaryColumns();
            // Every writer below uses this sequence: create the summary table over the list, call
            // doStartTag, set the header label, add the columns, then render.
            HTMLTable table = createSummaryTable(car, pageContext, bts);
            table.doStartTag();
            table.setProperty("basic.table.header", "Internal Messages");
            addSummaryColumns(table, columns);
            renderTable(table);
        }
    }
    private void writeExternalMessages(Cartridge car, PageContext pageContext) throws IOException{
        List externalMessages = car.getExternalMessages();
        // Same pattern as the internal messages table, but with no filtering; an empty list writes
        // nothing.
        if(externalMessages.size()>0) {
            List externalMessageColumns = prepareSummaryColumns();
            HTMLTable externalMessageTable = createSummaryTable(car, pageContext, externalMessages);
            externalMessageTable.doStartTag();
            externalMessageTable.setProperty("basic.table.header", "External Messages");
            addSummaryColumns(externalMessageTable, externalMessageColumns);
            renderTable(externalMessageTable);
        }
    }
    private void writeMessageMappings(Cartridge car, PageContext pageContext) throws IOException{
        List messageMappings = car.getMessageMappings(); 
        // Message mappings and, below, message flows follow the same empty check and table
        // sequence.
        if(messageMappings.size()>0) {
            List messageMappingColumns = prepareSummaryColumns();
            HTMLTable messageMappingTable = createSummaryTable(car, pageContext, messageMappings);
            messageMappingTable.doStartTag();
            messageMappingTable.setProperty("basic.table.header", "Message Mappings");
            addSummaryColumns(messageMappingTable, messageMappingColumns);        
            renderTable(messageMappingTable);
        }
    }
    private void writeMessageFlows(Cartridge car, PageContext pageContext) throws IOException{
        List messageFlows = car.getMessageFlows();        
        // Flows come straight from getMessageFlows, unfiltered.
        if(messageFlows.size()>0) {
            List messageFlowColumns = prepareSummaryColumns();
            HTMLTable messageFlowTable =     createSummaryTable(car, pageContext, messageFlows);
            messageFlowTable.doStartTag();
            messageFlowTable.setProperty("basic.table.header", "Message Flows");
            addSummaryColumns(messageFlowTable, messageFlowColumns);         
            renderTable(messageFlowTable);
        }
    }
    
    private void writeResources(Cartridge car, PageContext pageContext) throws IOException{
        Resources resources = car.getResources();
        // This table is keyed on a non-null Resources element, not on a non-empty list. It is
        // therefore created and rendered even when getAllFields has no entries, and its rows are
        // all fields of the resources data format.
        if(resources != null) {
            ResourcesDataFormat resourcesFormat = resources.getResources();
            List resourcesColumns = prepareSummaryColumns();
            HTMLTable resourcesTable = createSummaryTable(car, pageContext, resourcesFormat.getAllFields());
            resourcesTable.doStartTag();
            resourcesTable.setProperty("basic.table.header", "Resources");
            addSummaryColumns(resourcesTable, resourcesColumns);        
            renderTable(resourcesTable);
        }
    }
    
    private void writeFunctionDefinitions(Cartridge car, PageContext pageContext) throws IOException{
        List elements =  car.getElements();
        List functions = new ArrayList();
        // Collects function definitions one level down. Each FunctionDefFolder directly under the
        // cartridge contributes its children. A child that is itself a folder becomes one row and
        // is not searched, and functions outside any FunctionDefFolder are not listed.
        for( int j=0; j<elements.size(); j++ ){
            if ((elements.get(j) instanceof FunctionDefFolder) ){
                FunctionDefFolder funDefFolder = (FunctionDefFolder)elements.get(j);
                
                // The bound comes from getElements().size() while entries are read with
                // getChild(k), so both must index the same child list.
                for( int k=0; k<funDefFolder.getElements().size(); k++ ){
                    functions.add(funDefFolder.getChild(k));    
                }
            }
        }
        
        if(functions.size()>0) {
            List functionDefColumns = prepareSummaryColumns();
            HTMLTable functionTable = createSummaryTable(car, pageContext, functions);
            functionTable.doStartTag();
            functionTable.setProperty("basic.table.header", "Function Definitions");
            addSummaryColumns(functionTable, functionDefColumns);        
            renderTable(functionTable);
        }
    }   
    private void writeChangeLog(Cartridge car, PageContext pageContext) throws IOException{
        // Uses its own column set (date, author, status, description, node) instead of the name
        // and description summary columns.
        List changeList = car.getChangeList().getChanges();
        if(changeList.size()>0) {
            List changeLogColumns = prepareChangeLogSummaryColumns();
            HTMLTable changeLogTable = createSummaryTable(car, pageContext, changeList);
            changeLogTable.doStartTag();
            changeLogTable.setProperty("basic.table.header", "Change Log");
            addSummaryColumns(changeLogTable, changeLogColumns);        
            renderTable(changeLogTable);
        }
    }    
    
    /**
     * Name cells go through the ItemObjectLinkDecorator named in the markup. This list is shared
     * by six of the seven summary tables and by the Summary Table configuration.
     */
    private List prepareSummaryColumns(){
        List summaryColumns = new ArrayList();        
        summaryColumns.add(TableColumnCreator.createColumn("<display:column property='name' decorator='com.volante.util.html.ItemObjectLinkDecorator'/>"));        
        summaryColumns.add(TableColumnCreator.createColumn("<display:column property='description'/>"));
        return summaryColumns;
    }
    private List prepareChangeLogSummaryColumns(){
        // Like prepareSummaryColumns, this builds a fresh list on every call, so adding to one
        // table's columns leaves the others unchanged.
        List summaryColumns = new ArrayList();        
        summaryColumns.add(TableColumnCreator.createColumn("<display:column property='date'/>"));  
        summaryColumns.add(TableColumnCreator.createColumn("<display:column property='taskCreator' title='Author'/>"));  
        summaryColumns.add(TableColumnCreator.createColumn("<display:column property='status'/>"));   
        summaryColumns.add(TableColumnCreator.createColumn("<display:column property='message' title='Description'/>"));         
        // The Node column takes its value from ChangeLogNodeProvider, and its markup sets
        // ignoreIfNoExist to true.
        summaryColumns.add(TableColumnCreator.createColumn("<display:column property='designElement' title='Node' ignoreIfNoExist='true' valueProvider='com.ixnodor.transform.design.serial.html.renderer.ChangeLogNodeProvider'/>"));          
        return summaryColumns;
    }
   

    
}
