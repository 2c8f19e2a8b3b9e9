/*
 * Renders a message flow design element as an HTML report fragment. It clones the flow, loads the
 * copy into a flow editor sized 500 by 400, and paints the diagram to a JPEG whose location
 * depends on the context property "serial.filename". It then writes an image map whose areas link
 * each drawn flow element to an in-page anchor. After that it emits a properties detail table, an
 * activities detail table and, only when the flow has variables, a variables summary table. The
 * column lists come from private helpers that computeReportConfiguration also reuses, and a nested
 * value provider resolves mapping and message names through the enclosing cartridge.
 */
package com.ixnodor.transform.design.serial.html.conductor;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.config.ReportConfiguration;
import com.ixnodor.transform.design.config.ReportTableConfiguration;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.html.DesignElementHTML;
import com.ixnodor.transform.design.serial.html.StandAloneLinkGenerator;
import com.ixnodor.transform.design.serial.html.renderer.ExplorerIndentCellDecorator;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.ui.conductor.MessageFlowEditor;
import com.ixnodor.transform.design.ui.conductor.MessageFlowSettings;
import com.ixnodor.transform.util.SequencedHashMap;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.LinkGenerator;
import com.volante.util.html.PageContext;
import com.volante.util.html.PropertyValueProvider;
import com.volante.util.html.TableColumn;
import com.volante.util.html.TableColumnCreator;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JWindow;

/**
 * HTML serializer for MessageFlow elements; writeHTMLFragment is the entry point, and the prepare
 * methods feed both the rendered tables and the report configuration.
 */
public class MessageFlowHTML extends DesignElementHTML{

    /**
     * The three table names are shared by rendering, through setName, and by configuration,
     * through toTableConfiguration, so renaming one here keeps both sides matched.
     */
    private static final String MESSAGE_FLOW_PROPERTIES_TABLE = "Message Flow Properties";
    private static final String MESSAGE_FLOW_VARIABLES_TABLE = "Message Flow Variables";
    private static final String MESSAGE_FLOW_ACTIVITIES_TABLE = "Message Flow Activities";

    static{
        // Runs once when the class is loaded and registers the tree icon the explorer indent
        // decorator uses for MessageFlow elements.
        ExplorerIndentCellDecorator.addImage(MessageFlow.class,"images/messageflow16.gif");
    }

    /**
     * Overrides the base class hook so this report builds its links with a
     * StandAloneLinkGenerator.
     */
    protected LinkGenerator createLinkGenerator(){
        return new StandAloneLinkGenerator();
    }

    /**
     * Casts the element to MessageFlow and delegates. Any exception, including a
     * ClassCastException, an IOException from image writing or a SerialException, is printed and
     * swallowed, so callers never see a failure from here and the page may be left with partial
     * output.
     */
    public  void writeHTMLFragment(IDesignElement elm,PageContext pw,SerializationContext cxt)
    throws SerialException
    {
       try{
           writeMessageFlow((MessageFlow)elm, pw, cxt);
       }
       catch(Exception e)
       {
           e.printStackTrace();
       }

    }
    public String getReportName() {
        return "Message Flow";
    }
    /**
     * Builds the whole page section in a fixed order: diagram image, image map, properties table,
     * activities table and then variables. pageCxt receives the markup, and cxt supplies the
     * cloning context and the output file name.
     */
    public void writeMessageFlow(MessageFlow elmAct,PageContext pageCxt,SerializationContext cxt)
     throws SerialException, IOException
    {
        // Works on a fresh copy rather than on elmAct. The parent is set before cloning so the
        // copy has the same ancestors, which the Cartridge lookup further down relies on.
        MessageFlow elm = new MessageFlow(elmAct.getName());
        elm.setParent(elmAct.getParent());
        DesignElementXML.cloneDesignElement(elmAct,elm,cxt);
        // The editor is built over the copy's model, and its model later supplies the ordered
        // activities and the variables.
        MessageFlowEditor rootEditor = new MessageFlowEditor(new MessageFlowSettings());
        rootEditor.setModel(elm.getModel(), null, null);
        rootEditor.setSize(500, 400);
        // Show and hide the window once so the editor is laid out before it is painted to an image
        JWindow window = new JWindow();
        window.getContentPane().add(rootEditor);
        window.setSize( 500, 400 );
        window.doLayout();
        window.setVisible( true );
        window.setVisible( false );
        // outFile is where the JPEG is written on disk, and link is the text placed in the img src
        // attribute; the two branches below set them differently.
        String outFile = null;
        String link = null;
        String file =cxt.getProperty("serial.filename");
        if(file == null)
        {
           File imgFile = File.createTempFile(elm.getName() + "messageflow" , ".jpeg");
           outFile = imgFile.getAbsolutePath();
           link = "file:///" + outFile.replace(File.separatorChar, '/');
        }
        else
        {
            // With a report file name the image sits beside the report and the link is relative.
            // For example, serial.filename /out/report.html and flow Order give
            // /out/Ordermessageflow.jpeg and the link Ordermessageflow.jpeg. A bare file name has
            // a null parent, so the image resolves against the working directory.
            String imgSimpleFileName = elm.getName() + "messageflow.jpeg";
            File imgFile = new File(new File(file).getParent(), imgSimpleFileName);
            outFile = imgFile.getAbsolutePath();
            link = imgSimpleFileName;
        }

        // copyAsImage fills this map with FlowElement keys and Rectangle bounds, as the casts in
        // the loop below expect.
        Map imageMap = new SequencedHashMap();

        rootEditor.copyAsImage(outFile, imageMap);
        pageCxt.println("<p align='center'>");
        // The USEMAP value must match the MAP NAME on the next line, or browsers show the image
        // without clickable areas.
        pageCxt.println("<img src='"+link+"' USEMAP='#ActivityMap' alt='' >");
        pageCxt.println("<MAP NAME='ActivityMap'>");
        Iterator iterator = imageMap.entrySet().iterator();
        while(iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            FlowElement element = (FlowElement)entry.getKey();
            Rectangle elmBounds = (Rectangle)entry.getValue();
            // HTML rect areas take left,top,right,bottom, so width and height are added to the
            // origin. For example, x=10, y=20, width=100 and height=40 give "10,20,110,60".
            String coords = elmBounds.x + "," +elmBounds.y + "," +
                                (elmBounds.x + elmBounds.width) + "," +
                                (elmBounds.y + elmBounds.height);

            // Each area links to a fragment named by the element's instance name, the same
            // property shown in the activities table's Name column.
            pageCxt.println("  <AREA SHAPE='rect' COORDS='"+coords+"' "+
                          "HREF='" + "#"+ element.getInstanceName() +  "'/>");
        }
        pageCxt.println("</MAP>");
        pageCxt.println("<br>");
        // The detail table renders rows from a list, so the single flow is wrapped in a one-item
        // list to give one properties row.
        List model = new ArrayList();
        model.add(elm);

        // Name is set before doStartTag, while the decorator and the header property are set after
        // it; keep this order when adding settings.
        HTMLTable table = createDetailTable(elm, pageCxt, model);
        table.setName(MESSAGE_FLOW_PROPERTIES_TABLE);
        table.doStartTag();
        table.setDecorator("com.volante.util.html.SimpleDetailTableDecorator");
        table.setProperty("basic.table.header", MESSAGE_FLOW_PROPERTIES_TABLE);
        addDetailColumns(table,prepareGeneralPropertiesDetailColumns());
        renderTable(table);
        pageCxt.println("<br>");

        // Rows come from the editor's model in its own ordering, not from the original element.
        List flowElements = rootEditor.getModel().getAllFlowElementListInOrder();
        HTMLTable table1 = createDetailTable(elm, pageCxt, flowElements);
        table1.setDecorator("com.ixnodor.transform.design.serial.html.conductor.renderer.FlowElementDetailTableDecorator");
        table1.setName(MESSAGE_FLOW_ACTIVITIES_TABLE);
        table1.doStartTag();
        table1.setProperty("tablename", "Activity");

        // The nearest Cartridge ancestor of the copy is handed to the column helper so mapping and
        // message names can be resolved to service elements.
        addDetailColumns(table1, prepareDetailColumns((Cartridge)elm.getAncestorElement(Cartridge.class)));
        renderTable(table1);

        pageCxt.println("<br>");
        // Assumes the editor model is a ProcessMessageFlowModel; a different model type throws
        // here, and writeHTMLFragment then swallows the exception after the earlier tables have
        // been written.
        List variables = ((ProcessMessageFlowModel)rootEditor.getModel()).getVariables().getFields();
        // An empty variable list skips the whole table, so flows without variables show no
        // Variables section at all.
        if(variables.size() > 0)
        {
            HTMLTable table2 =  createSummaryTable(elm, pageCxt, variables);
            table2.setName(MESSAGE_FLOW_VARIABLES_TABLE);
            table2.doStartTag();
            table2.setProperty("basic.table.header", "Variables");
            addSummaryColumns(table2, prepareSummaryColumns());
            renderTable(table2);
        }
    }

    /**
     * Columns for the single-row properties table; the ports and references columns delegate their
     * formatting to dedicated decorators.
     */
    private List prepareGeneralPropertiesDetailColumns()
    {
        List columns = new ArrayList();
        columns.add(TableColumnCreator.createColumn("<display:column property='messageFlowName' title='Name' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='description' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='version' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='model.transactionType' title='Transaction Type' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='model.messageFlowPorts' title='Ports' ignoreIfNoExist='true' decorator='com.ixnodor.transform.design.serial.html.conductor.renderer.MessageFlowPortsDecorator'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='model.messageFlowReferences' title='References' ignoreIfNoExist='true' decorator='com.ixnodor.transform.design.serial.html.conductor.renderer.MessageFlowReferencesDecorator'/>"));
        return columns;
    }

    /**
     * Columns for the activities table. One table serves every activity kind, so the list joins
     * properties of many kinds, such as duplicate, filter and join, and every column is marked
     * ignoreIfNoExist='true'. car may be null when only the column definitions are wanted.
     */
    private List prepareDetailColumns(Cartridge car)
    {
        List columns = new ArrayList();
        columns.add(TableColumnCreator.createColumn("<display:column property='type' title='Type' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='instanceName' title='Name' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='labelForDisplay' title='Label' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='description' title='Description' ignoreIfNoExist='true'/>"));
        // The mapping and message name columns get a ServiceElementResolver, so a plain name is
        // turned into the cartridge's service element before the link decorator renders it.
        TableColumn messageMappingColumn = TableColumnCreator.createColumn("<display:column property='messageMappingName' title='Mapping Name' ignoreIfNoExist='true' decorator='com.volante.util.html.ItemValueLinkDecorator'/>");
        messageMappingColumn.setValueProviderInstance(new ServiceElementResolver(car));
        columns.add(messageMappingColumn);
        columns.add(TableColumnCreator.createColumn("<display:column property='input' title='Input' ignoreIfNoExist='true'  />"));
        columns.add(TableColumnCreator.createColumn("<display:column property='output' title='Output' ignoreIfNoExist='true' />"));
        TableColumn messageNameColumn =TableColumnCreator.createColumn("<display:column property='messageName' title='Message Name' ignoreIfNoExist='true' decorator='com.volante.util.html.ItemValueLinkDecorator'/>");
        messageNameColumn.setValueProviderInstance(new ServiceElementResolver(car));
        columns.add(messageNameColumn);
        columns.add(TableColumnCreator.createColumn("<display:column property='validationName' title='Validation Name' ignoreIfNoExist='true' valueProvider='com.ixnodor.transform.design.serial.html.conductor.renderer.ValidationNameValueProvider'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='processingName' title='Processing Name' ignoreIfNoExist='true' valueProvider='com.ixnodor.transform.design.serial.html.conductor.renderer.ProcessingRuleNameValueProvider'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='portName' title='Output Port' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='code' title='Code' ignoreIfNoExist='true' decorator='com.ixnodor.transform.design.serial.html.renderer.FormulaDecorator'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='persistType' title='Persistence Type' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='queryName' title='Query To Execute' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='queryParameters' title='Parameters' ignoreIfNoExist='true' decorator='com.ixnodor.transform.design.serial.html.conductor.renderer.ParametersDataFormatDecorator'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='messageFlowName' title='Invoked Message Flow' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='invokeInput' title='Input Variables' ignoreIfNoExist='true' decorator='com.ixnodor.transform.design.serial.html.conductor.renderer.InvokeInputOutputParamtersDecorator'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='invokeOutput' title='Output Variables' ignoreIfNoExist='true' decorator='com.ixnodor.transform.design.serial.html.conductor.renderer.InvokeInputOutputParamtersDecorator'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='externalClass' title='External Class' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='init' title='Initializer Code' ignoreIfNoExist='true' decorator='com.ixnodor.transform.design.serial.html.renderer.FormulaDecorator'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='condition' title='Condition Code' ignoreIfNoExist='true' decorator='com.ixnodor.transform.design.serial.html.renderer.FormulaDecorator'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='increment' title='Increment Code' ignoreIfNoExist='true' decorator='com.ixnodor.transform.design.serial.html.renderer.FormulaDecorator'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='decisionCases' title='Branches' ignoreIfNoExist='true' decorator='com.ixnodor.transform.design.serial.html.conductor.renderer.DecisionCasesDecorator'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='appendToDestination' title='Add to destination' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='sourceToDestination' title='Exception Mapping' ignoreIfNoExist='true' valueProvider='com.ixnodor.transform.design.serial.html.conductor.renderer.MapExceptionTypeValueProvider'/>"));

        columns.add(TableColumnCreator.createColumn("<display:column property='initializer' title='Initializer Code' ignoreIfNoExist='true' decorator='com.ixnodor.transform.design.serial.html.renderer.FormulaDecorator'/>"));

		//for duplicate activity
		columns.add(TableColumnCreator.createColumn("<display:column property='duplicateOption' title='Duplication Option' ignoreIfNoExist='true' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='duplicatesVariableName' title='Duplicates Output' ignoreIfNoExist='true' />"));

		columns.add(TableColumnCreator.createColumn("<display:column property='sort' title='Sort' ignoreIfNoExist='true' />"));

		columns.add(TableColumnCreator.createColumn("<display:column property='normalizedField' title='Normalized Field' ignoreIfNoExist='true' />"));

		//for filter activity
		columns.add(TableColumnCreator.createColumn("<display:column property='filterCondition' title='Filter Condition' ignoreIfNoExist='true' decorator='com.ixnodor.transform.design.serial.html.renderer.FormulaDecorator'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='unusedFormula' title='Unused Output' ignoreIfNoExist='true' />"));

		columns.add(TableColumnCreator.createColumn("<display:column property='mappingName' title='Unused Output' ignoreIfNoExist='true' />"));

		columns.add(TableColumnCreator.createColumn("<display:column property='keyFieldInfo' title='Key Field(s)' ignoreIfNoExist='true' valueProvider='com.ixnodor.transform.design.serial.html.conductor.renderer.KeyFieldsValueProvider' />"));
		columns.add(TableColumnCreator.createColumn("<display:column property='sortByInfos' title='Sort By' ignoreIfNoExist='true' valueProvider='com.ixnodor.transform.design.serial.html.conductor.renderer.KeyFieldsValueProvider' />"));

		//for Join activity
		columns.add(TableColumnCreator.createColumn("<display:column property='joinInputs' title='Join Inputs' ignoreIfNoExist='true' decorator='com.ixnodor.transform.design.serial.html.conductor.renderer.JoinInputDecorator'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='joins' title='Join Condition(s)' ignoreIfNoExist='true' decorator='com.ixnodor.transform.design.serial.html.conductor.renderer.JoinConditionDecorator'/>"));

		columns.add(TableColumnCreator.createColumn("<display:column property='cascadeExceptions' title='Cascade Exceptions' ignoreIfNoExist='true'/>"));

		//for all activities
		columns.add(TableColumnCreator.createColumn("<display:column property='transformContextProperties' title='Other Options' ignoreIfNoExist='true' decorator='com.ixnodor.transform.design.serial.html.conductor.renderer.OtherOptionsDecorator'/>"));
        return columns;
    }

    /**
     * Columns for the variables summary table; only the name column lacks ignoreIfNoExist and sets
     * no title.
     */
    private List prepareSummaryColumns()
    {
        List columns = new ArrayList();
        columns.add(TableColumnCreator.createColumn("<display:column property='name' decorator='com.ixnodor.transform.design.serial.html.conductor.renderer.VariableNameColumnDecorator'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='fieldScope' title='Scope' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='repeating' title='Repeating' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='displayType' title='Type' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='description' ignoreIfNoExist='true'/>"));
        columns.add(TableColumnCreator.createColumn("<display:column property='optional' title='Optional' ignoreIfNoExist='true'/>"));
        return columns;
    }

     /**
      * Describes the three tables for configuration in the order variables, properties,
      * activities, which is not the order in which writeMessageFlow renders them.
      */
     public ReportConfiguration computeReportConfiguration()
      {
        ReportConfiguration config = new ReportConfiguration(getReportName());
        config.addItem(prepareSummaryTableConfiguration());
        config.addItem(prepareGeneralPropertiesDetailTableConfiguration());
        config.addItem(prepareDetailTableConfiguration());

        return config;
    }

    public ReportTableConfiguration prepareSummaryTableConfiguration()
    {
        return toTableConfiguration(MESSAGE_FLOW_VARIABLES_TABLE, prepareSummaryColumns());
    }

    public ReportTableConfiguration prepareDetailTableConfiguration()
    {
        // Passes a null cartridge because only the column layout is needed here, and no row values
        // are resolved.
        return toTableConfiguration(MESSAGE_FLOW_ACTIVITIES_TABLE, prepareDetailColumns(null));
    }

    public ReportTableConfiguration prepareGeneralPropertiesDetailTableConfiguration()
    {
        return toTableConfiguration(MESSAGE_FLOW_PROPERTIES_TABLE, prepareGeneralPropertiesDetailColumns());
    }

   /**
    * Non-static inner value provider that turns a name property into a service element of the
    * given cartridge.
    */
   class ServiceElementResolver extends PropertyValueProvider
   {
       /**
        * The cartridge used for lookups; it is null when the columns were built for configuration
        * only.
        */
       Cartridge car;
       ServiceElementResolver(Cartridge car)
       {
           this.car = car;
       }
       @Override
       public Object getValue(Object obj,String property) throws NoSuchMethodException,IllegalAccessException,InvocationTargetException
       {
           // Reads the raw property through the base provider, then picks among three cases. A
           // null value gives null, and a value containing "=" is returned unchanged, so "a=b"
           // stays the string "a=b". Any other value, such as "CustMapping", is looked up with
           // car.getServiceElement("CustMapping").
           String serviceElementName =(String)super.getValue(obj,property);
           if(serviceElementName == null)
           {
               return null;
           }
           else if(serviceElementName.indexOf("=") !=-1)
           {
               return serviceElementName;
           }
           else
           {
                return car.getServiceElement(serviceElementName);
           }
       }
   }
}
