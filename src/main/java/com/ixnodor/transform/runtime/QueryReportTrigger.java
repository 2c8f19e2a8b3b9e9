/*
 * Runs a named query and writes its results as a report. execute reads the query name, its
 * parameter values and the output settings from the supplied properties, finds the rows through
 * the persistence manager of the context's business transaction, and hands them to prepareReport.
 * prepareReport opens a fresh batch context, streams every result through the chosen output
 * format, and always closes the batch.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.handler.TriggerAdapter;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.naming.NamingException;

public class QueryReportTrigger extends TriggerAdapter {

    @Override
    public Object execute(Properties props) throws TransformException {
        try {            
            String outputFormatName = props.getProperty("output.format");
            String outputProtocolName = props.getProperty("output.protocol");
            String outputDeviceName = props.getProperty("output.device");
            String queryName = props.getProperty(QUERY_PROPERTY_NAME);
            BusinessTransaction bt = this.cxt.getBusinessTransaction();
            PersistenceManager pm = bt.getPersistenceManager();
            QueryDef queryDef = pm.getQuery(queryName);
            String[] params = queryDef.getParameters();
            Query query = new Query(queryDef.getName());
            // Each declared parameter is read from props by its own name, so a missing key gives
            // null as its value.
            for (String param : params){
                Object value = props.getProperty(param);
                query.addParameter(param, value);
            }
            NormalizedObjectCollection nobjs = pm.find(query);
            prepareReport(nobjs, outputFormatName, outputProtocolName, outputDeviceName);
            return null;
        } catch (RemoteException e){
            TransformRuntimeException te = TransformRuntimeException.createFormatted("SRT110",
                    e.getMessage());
            te.setDetail(e);
            throw te;
        } catch (NamingException e){
            TransformRuntimeException te = TransformRuntimeException.createFormatted("SRT111",
                    e.getMessage());
            te.setDetail(e);
            throw te;
        }
    }
    
    void prepareReport(NormalizedObjectCollection nobjs, String outputFormatName,
            String outputProtocolName, String outputDeviceName) throws TransformException,
            NamingException, RemoteException{
        OutputFormat outputFormat = getOutputFormat(outputFormatName);
        TransformContextImpl tcxt = new TransformContextImpl();
        tcxt.createBatchContext();
        // The random suffix gives each report run a different input source name.
        tcxt.setProperty("input.source", "Report" + Math.random());
        tcxt.setProperty("output.format", outputFormatName);
        tcxt.setProperty("output.protocol", outputProtocolName);
        tcxt.setProperty("output.device", outputDeviceName);
        outputFormat.writeBatchStart(tcxt);
        try {
            for (int i = 0; i < nobjs.getElementCount(); i++){
                NormalizedObject nobj = (NormalizedObject) nobjs.getElement(i);
                outputFormat.write(nobj, tcxt);
            }
        } finally {
            // Closing in finally ends the batch even when a write throws.
            outputFormat.writeBatchEnd(tcxt);
        }
    }
    
    /**
     * Name of the property holding the name of the query to run
     */
    public final static String QUERY_PROPERTY_NAME = "query";
}
