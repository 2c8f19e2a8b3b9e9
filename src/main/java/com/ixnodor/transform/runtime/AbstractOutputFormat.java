/*
 * Output protocols are resolved by the "output.protocol" context property and cached per instance
 * by name. Header, record and trailer are each mapped by the mapping rules and then checked by the
 * validator using the draconian handler. Device info comes from context properties, and
 * writeToDevice flattens nested arrays before writing.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;

/**
 * Base class for output formats: maps and validates header, data and
 * trailer, and writes output to devices.
 * 
 * @see OutputFormat
 */
public abstract class AbstractOutputFormat extends AbstractServiceElement 
	implements OutputFormat {

	/**
	 * Filled lazily by getOutputProtocol, mapping protocol name to the OutputProtocol found for
	 * it.
	 */
	Map outputProtocols = new HashMap();
	String formatSuffix = ".out";

	protected OutputMappingRules mappingRules;

	protected ExternalMessageValidationRules validator;

	protected OutputWriter writer;

	protected static final Log log = LogFactory.getRuntimeLog("OutputFormat");

	protected AbstractOutputFormat() {
		super("", "");
	}

	protected OutputProtocol getOutputProtocol(TransformContext cxt) throws TransformException {
		String name = (String)cxt.getProperty("output.protocol");
		// With no protocol name in the context, SRT250 is thrown before any lookup.
		if(name == null)
			throw TransformException.createFormatted( "SRT250" );
		try {
			OutputProtocol outputProtocol = (OutputProtocol)outputProtocols.get(name);
			if(outputProtocol == null) {
				// Only a cache miss goes to the lookup context; a NamingException becomes SRT251
				// with the original exception kept as detail.
				outputProtocol = getLookupContext().lookupOutputProtocol(name);
				outputProtocols.put(name, outputProtocol);
			}
			return outputProtocol;
		}
		catch(NamingException e) {
			TransformException te = TransformException.createFormatted( "SRT251", name);
			te.setDetail(e);
			throw te;
		}
	}

	protected static String getOutputName(TransformContext tcxt) {
		String outputName = (String)tcxt.getProperty("output.destination");
		// An unset "output.destination" falls back to "default".
		if(outputName == null)
			outputName = "default";
		return outputName; 
	}

	protected DeviceInfo createDeviceInfo(TransformContext tcxt) throws TransformException {
		return createDeviceInfo(tcxt, getEncoding());
	}

	public static DeviceInfo createDeviceInfo(TransformContext tcxt, String encoding) throws TransformException {
		// Only the device name is defaulted (to ""); the format name and the "input.source"
		// identifier may be null.
		String outputDeviceName = (String)tcxt.getProperty("output.device");
		String outputFormatName = (String)tcxt.getProperty("output.format");
		String messageIdentifier = (String)tcxt.getProperty("input.source");
		
		if(outputDeviceName == null)
			outputDeviceName = "";
		
		return new DeviceInfo(outputDeviceName, messageIdentifier, outputFormatName,
				encoding);
	}

	/**
	 * Returns null unless a subclass overrides it; createDeviceInfo passes this value on.
	 */
	protected String getEncoding() {
		return null;
	}

	protected String getFormatSuffix() { return formatSuffix; }

	protected DataObject createRecordData() {
		return null;
	}
	
	protected DataObject createHeader() {
		return null;
	}

	protected DataObject createTrailer() {
		return null;
	}

	/**
	 * @see com.ixnodor.transform.runtime.OutputFormat#getMappingInfo()
	 */
	public MappingInfo getMappingInfo() {
		return getMappingRules().getMappingInfo();
	}

	/**
	 * @return Returns the mappingRules.
	 */
	protected MappingRules getMappingRules() {
		return mappingRules;
	}

	public void mapHeader(NormalizedObject nobj, DataObject header,
			TransformContext cxt) throws TransformException {
		
		// No external object is built, so null goes to both the mapping rules and the validator.
		ExternalObject externalObject = null;
		mappingRules.mapHeaderFields(nobj, header, externalObject, cxt);
		// The draconian handler is passed for every validation step, not a caller-chosen handler.
		validator.validateHeader(header, externalObject, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt);
	}

	public void mapData(NormalizedObject nobj, DataObject header,
			DataObject record, TransformContext cxt)
		throws TransformException {
		
		ExternalObject externalObject = null;
		mappingRules.mapDataFields(nobj, record, externalObject, cxt);
		validator.validateData(header, record, externalObject, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt);
	}
	
	public void mapTrailer(NormalizedObject nobj, DataObject recordData,
			DataObject trailer, TransformContext cxt)
		throws TransformException {

		ExternalObject externalObject = null;
		mappingRules.mapTrailerFields(nobj, recordData, trailer, externalObject, cxt);
		validator.validateTrailer(trailer, externalObject, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt);
	}

	protected OutputWriter getOutputWriter() {
		return writer;
	}
	
	protected static void writeOutput(Object output, OutputDevice device) 
			throws TransformException, RemoteException {

		// The device is closed only after the write returns; an exception from the write
		// propagates before close is reached.
		writeToDevice(output, device);
		device.close();
	}

	/**
	 * Writes the object to the device; arrays are written part by part,
	 * skipping null parts.
	 */
	public static void writeToDevice(Object obj, OutputDevice device)
		throws TransformException, RemoteException {
		
		// Arrays are walked recursively in order, so {a, null, {b, c}} writes a, then b, then c.
		if(obj instanceof Object[]) {
			Object[] messageParts = (Object[])obj;
			for(int i=0; i<messageParts.length; ++i) {
				Object messagePart = messageParts[i];
				if(messagePart != null)
					writeToDevice(messagePart, device);
			}
		}
		else {
			device.write(obj);
		}
	}
	
}
