package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.InternalMessage;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.NormalizedObjectCollection;
import com.ixnodor.transform.runtime.NormalizedObjectMappingFormat;
import com.ixnodor.transform.runtime.PersistenceManager;
import com.ixnodor.transform.runtime.Query;
import com.ixnodor.transform.runtime.QueryDef;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.NamingException;

/**
 * Static helpers callable from formulas. Implementing DesignerTypes brings in the designer type
 * constants that stringToObject compares against.
 */
public class TransformFunctions implements DesignerTypes {

    /**
     * Runs a named query of an internal message's persistence manager.
     * It returns the resultant data object section. 
     * @param internalMsgName internal message name.
     * @param queryName the query name.
     * @param params the query parameters. It must be in the form:
     * param1=value1;param2=value2;param3=value3...
     * @return the resultant data object section.
     * @throws TransformException 
     */
    public static DataObjectSection query(String internalMsgName, String queryName, String params) throws TransformException {

        // Any failure that is not a TransformException is reported as SRT584, with the cause
        // attached as detail. A TransformException such as SRT583 is rethrown unchanged, so it
        // keeps its own code.
        try {
            InternalMessage im = LookupHelper.getLookupContext().lookupInternalMessage(internalMsgName);
            PersistenceManager pm = im.getPersistenceManager();
            // A message without a persistence manager cannot run queries, so this is reported as
            // SRT583 with the message name.
            if (pm == null) {
                throw TransformException.createFormatted("SRT583", internalMsgName);
            }

            //getting query parameter names and types
            QueryDef queryDef = pm.getQuery(queryName);            
            Properties props = new Properties();
            // params splits on ';', so "id=7;name=abc" gives id -> "7" and name -> "abc". Only the
            // first '=' splits, so "a=b=c" gives a -> "b=c". Tokens without '=' are ignored. Names
            // are not trimmed, so " id=7" is stored under " id". For a repeated name the later
            // value wins.
            StringTokenizer stk = new StringTokenizer(params, ";");
            while (stk.hasMoreTokens()) {             
                String token = stk.nextToken();
                String name = token;
                int index = token.indexOf("=");
                if (index != -1) {
                    name = token.substring(0, index);
                    String value = token.substring(index + 1);
                    props.setProperty(name, value);
                }
            }            
            Query query = new Query(queryName);
            String[] queryParamNames = queryDef.getParameters();
            String[] queryParamTypes = queryDef.getParameterTypes();
            // Values are bound in the order the query definition declares its parameters. A
            // declared name missing from params is looked up as null and still converted and
            // added. Names in params that the query does not declare are ignored.
            for (int i = 0; i < queryDef.getParameterCount(); i++) {
                //getting the parameter name
                String paramName = queryParamNames[i];
                //getting the parameter value
                String paramValueStr = props.getProperty(paramName);
                //getting the parameter type
                String paramType = queryParamTypes[i];
                
                //converting parameter value to the desired type
                Object paramValue = stringToObject(paramValueStr, paramType);
                
                query.addParameter(paramName, paramValue);
            }
            // The section returned is whatever the persistence manager finds for the built query.
            return pm.find(query); 
        } catch (Exception e) {
            if (e instanceof TransformException) {
                throw (TransformException) e;
            }
            TransformException te = TransformException.createFormatted("SRT584");
            te.setDetail(e);
            throw te;
        }
    }
    
    /**
     * Transform a normalized object to another normalized object.
     * @param input the normalized object to be transformed.
     * @param transformationName name of the transform
     * @return the transformed object.
     * @throws TransformException
     */
    public static NormalizedObject transform(NormalizedObject input, String transformationName) 
            throws TransformException {
        // Non-TransformException failures from lookup or mapping become SRT585 with the cause as
        // detail.
        try {
            LookupContext ctx = LookupHelper.getLookupContext();
            NormalizedObjectMappingFormat mapper = ctx.lookupNormalizedObjectMappingFormat(transformationName);
            // A new context is created for each call, so properties on the caller's own context
            // are not seen by the mapping.
            TransformContext cxt = new TransformContextImpl();
            NormalizedObject output = mapper.map(input, cxt);
            return output;
        } catch (Exception e) {
            if (e instanceof TransformException) {
                throw (TransformException) e;
            } else {
                TransformException te = TransformException.createFormatted("SRT585");
                te.setDetail(e);
                throw te;
            }
        }
    }
    
    /**
     * Transform all normalized objects in a section.
     * @param input the data object section that holds NormalizedObject instances to be transformed.
     * @param transformationName name of the transform
     * @return the transformed object.
     * @throws TransformException
     */
    public static DataObjectSection transformAll(DataObjectSection input, String transformationName) 
        throws TransformException {
        try {
            LookupContext ctx = LookupHelper.getLookupContext();
            NormalizedObjectMappingFormat mapper = ctx.lookupNormalizedObjectMappingFormat(transformationName);
            TransformContext cxt = new TransformContextImpl();
            // Every element is cast to NormalizedObject. A section holding any other DataObject
            // type fails here and is reported as SRT585.
            NormalizedObject [] nobjs = new NormalizedObject[input.getElementCount()];
            for (int i = 0; i < input.getElementCount(); i++) {
                nobjs[i] = (NormalizedObject) input.getElement(i);
            }
            // All objects are mapped in one call and share one context.
            NormalizedObject[] nobjsOut = mapper.map(nobjs, cxt);
            for (int i = 0; i < Math.min(nobjsOut.length, nobjs.length); i++) {
                nobjs[i] = (NormalizedObject) input.getElement(i);
            }
            // The result section is built only from the mapper's output array, whose length need
            // not match the input.
            DataObjectSection sectionOut = new NormalizedObjectCollection(Arrays.asList(nobjsOut));
            return sectionOut;
        } catch (Exception e) {
            if (e instanceof TransformException) {
                throw (TransformException) e;
            } else {
                TransformException te = TransformException.createFormatted("SRT585");
                te.setDetail(e);
                throw te;
            }
        }
    }
    
    /**
     * Invokes the specified flow using the given inputs and returns the
     * flow's output as DataObject.
     *
     * @param flowName Name of the flow to invoke
     * @param args inputs to pass to the flow
     * @return the flow's output as a DataObject.
     * @throws TransformException
     */
    public static DataObject invokeFlow(String flowName, Object[] args)
            throws TransformException {
        // Arguments fill input fields by position: args[0] goes to field 0, args[1] to field 1,
        // and so on. A null args array fails and is reported as an invocation error.
        try {
            LookupContext lookupContext = LookupHelper.getLookupContext();
            MessageFlow messageFlow = lookupContext.lookupMessageFlow(flowName);
            DataObject inObj = messageFlow.createInputDataObject();
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                inObj.setField(i, arg);
            }
            DataObject outObj = messageFlow.run(inObj, new TransformContextImpl());
            return outObj;
        } catch (NamingException | RemoteException e) {
            throw TransformException.createFormatted("Error looking up flow " + flowName);
        } catch (TransformException te) {
            throw te;
        }catch (Exception e) {
            TransformException te = TransformException.createFormatted("Error invoking flow " + flowName);            
            te.setDetail(e);
            throw te;
        }
    }
    
    /**
     * Converts an object specified as a string to the desired type passed.
     */
    static Object stringToObject(String valueStr, String type) {
        if (type.equals(DESIGNER_STRING_TYPE)) {
            return valueStr;
        } else if (type.equals(DESIGNER_INT_TYPE)) {
            return Wrapper.box(Wrapper.parseInt(valueStr));
        }
        return valueStr;
    }
}
