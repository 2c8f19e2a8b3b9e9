/*
 * Finds or creates the data generation spec for a design element and hands it to a generator.
 * getDataGenSpec caches one spec per format as a property of the NormalizedFormat or FieldsFormat.
 * It reads stored XML into the spec only when the spec is first created, and on later calls it
 * points the cached spec at the current format. initializeSpec fixes the call order: the spec goes
 * into the generator's properties, then the generator is initialized, then the spec's own init
 * hook runs.
 */
package com.ixnodor.transform.design.datagen;

import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.datagen.serial.xml.FieldsFormatDataGenSpecXML;
import com.ixnodor.transform.design.datagen.serial.xml.NormalizedFormatDataGenSpecXML;
import com.ixnodor.transform.design.serial.SerialException;

import java.io.StringReader;

public class DataGenSpecManager {
	
/**
 * Returns true whenever it does not throw. A null spec is still stored in the generator's
 * properties; only the spec's init hook is skipped.
 */
public static boolean initializeSpec(IDesignElement elm, DesignElementDataGen dataGen) throws DataGenException {
        
		DataGenSpec spec = getDataGenSpec(elm);
        // Stored before initialize runs, so the spec is already in the property map while the
        // generator initializes.
        dataGen.setProperty(DataGenSpec.DATA_GEN_SPEC, spec);
		dataGen.initialize();
		if( spec != null) { spec.onInitDataGeneration(); }
        return true;
    }
    
	/**
	 * InternalMessage is tested first, then MessageFormat, then FieldsFormat, and any other
	 * element gives null. An InternalMessage keeps its spec on its NormalizedFormat, and a
	 * MessageFormat keeps it on its FieldsFormat.
	 */
	public static DataGenSpec getDataGenSpec(IDesignElement elm) {
		if(elm instanceof InternalMessage) {
			InternalMessage msg  = (InternalMessage)elm;
			NormalizedFormat nf = msg.getNormalizedFormat();
			NormalizedFormatDataGenSpec spec = (NormalizedFormatDataGenSpec)nf.getProperty(DataGenSpec.DATA_GEN_SPEC);
			if(spec == null) {
				spec = new NormalizedFormatDataGenSpec("NormalizedFormatDataGenSpec", nf);
				nf.setProperty(DataGenSpec.DATA_GEN_SPEC, spec);
				// The XML is read from the element passed in, not from the format that holds the
				// spec, so for an InternalMessage it comes from the message's own properties.
				readSpec(elm, spec);
			}
			else {	
				// Points the cached spec at the current format object, so the spec follows a
				// format that has been replaced on the message.
				spec.setDataFormat(nf);
			}
			return spec;
		}
		else if(elm instanceof MessageFormat) {
			MessageFormat msgFormat  = (MessageFormat)elm;
			FieldsFormat fieldsFormat = msgFormat.getFieldsFormat();			
			FieldsFormatDataGenSpec spec = (FieldsFormatDataGenSpec)fieldsFormat.getProperty(DataGenSpec.DATA_GEN_SPEC);
			if(spec == null) {
				spec = new FieldsFormatDataGenSpec("FieldsFormatDataGenSpec", fieldsFormat);
				fieldsFormat.setProperty(DataGenSpec.DATA_GEN_SPEC, spec);
				readSpec(elm, spec);
			}
			else {
				// Points the cached spec at the message's current fields format.
				spec.setFieldsFormat(fieldsFormat);
			}
			return spec;

		}
		else if(elm instanceof FieldsFormat) {
			FieldsFormat fieldsFormat = (FieldsFormat)elm; 
			FieldsFormatDataGenSpec spec = (FieldsFormatDataGenSpec)fieldsFormat.getProperty(DataGenSpec.DATA_GEN_SPEC);
			
			if(spec == null) {
				spec = new FieldsFormatDataGenSpec("FieldsFormatDataGenSpec", fieldsFormat);
				fieldsFormat.setProperty(DataGenSpec.DATA_GEN_SPEC, spec);
				readSpec(elm, spec);
			}
			else {	
				spec.setFieldsFormat(fieldsFormat);
			}
			return spec;
		}
		return null;
    }	
	
	/**
	 * With no stored XML the spec keeps its defaults. A SerialException is printed to standard
	 * error, and the spec is kept in whatever state reading left it.
	 */
	private static void readSpec(IDesignElement elm, NormalizedFormatDataGenSpec spec) {
		try {
			NormalizedFormatDataGenSpecXML dataFormatDataGenSpecXML = new NormalizedFormatDataGenSpecXML(); 
			String xmlOut = (String)elm.getProperty(DataGenSpec.DATA_GEN_SPEC_XML);
			if(xmlOut != null) {
				dataFormatDataGenSpecXML.read(spec, new StringReader(xmlOut), null);
			}
		} catch (SerialException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same steps as the NormalizedFormat version, using the fields-format XML reader.
	 */
	private static void readSpec(IDesignElement elm, FieldsFormatDataGenSpec spec) {
		try {
			FieldsFormatDataGenSpecXML dataFormatDataGenSpecXML = new FieldsFormatDataGenSpecXML(); 
			String xmlOut = (String)elm.getProperty(DataGenSpec.DATA_GEN_SPEC_XML);
			if(xmlOut != null) {
				dataFormatDataGenSpecXML.read(spec, new StringReader(xmlOut), null);
			}
		} catch (SerialException e) {
			e.printStackTrace();
		}
	}

}
