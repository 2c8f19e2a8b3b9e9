/*
 * Generates data for a fields format by running the inherited data-format generator three times,
 * for header, data and trailer, all into the same stream. The element may be a MessageFormat, in
 * which case its fields format is used, or a FieldsFormat itself. Before each pass the
 * DATA_GEN_SPEC property is replaced with the section spec taken from the fields-format spec, so
 * the inherited code sees only that section's spec.
 */
package com.ixnodor.transform.design.datagen;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageFormat;

import java.io.OutputStream;

public abstract class FieldsFormatDataGen extends DataFormatDataGen {
    
    /**
     * Cached on first read of the DATA_GEN_SPEC property. The cache matters because generation
     * later overwrites that property with section specs, and it keeps the fields-format spec
     * reachable for later runs.
     */
    FieldsFormatDataGenSpec spec;
    protected FieldsFormat fieldsFormat;
    
    public void initialize() throws DataGenException{
        super.initialize();
    }
    
    /**
     * The first call must happen while DATA_GEN_SPEC still holds a FieldsFormatDataGenSpec; after
     * that the cached value is returned and later property changes are ignored.
     */
    public FieldsFormatDataGenSpec getFieldsFormatDataGenSpec() {
        if(spec == null) {
            spec = (FieldsFormatDataGenSpec)getProperty(DataGenSpec.DATA_GEN_SPEC);
        }
        return spec;           
    }
    
    public void generateData(IDesignElement elm, OutputStream os) throws DataGenException {
    	
    	if(elm instanceof MessageFormat) {
    		fieldsFormat = ((MessageFormat)elm).getFieldsFormat();
    	}
    	else {
    		// An element that is neither a MessageFormat nor a FieldsFormat throws
    		// ClassCastException here.
    		fieldsFormat = (FieldsFormat)elm;
    	}
        FieldsFormatDataGenSpec fieldsFormatSpec = getFieldsFormatDataGenSpec();        
        
        DataFormat headerFormat = fieldsFormat.getHeaderFormat();
        DataFormatDataGenSpec headerSpec = fieldsFormatSpec.getHeaderSpec();
        setProperty(DataGenSpec.DATA_GEN_SPEC, headerSpec);
        super.generateData(headerFormat, os);

        DataFormat dataFormat = fieldsFormat.getDataFormat();
        DataFormatDataGenSpec dataSpec = fieldsFormatSpec.getDataSpec();
        setProperty(DataGenSpec.DATA_GEN_SPEC, dataSpec);
        super.generateData(dataFormat, os);

        DataFormat trailerFormat = fieldsFormat.getTrailerFormat();
        DataFormatDataGenSpec trailerSpec = fieldsFormatSpec.getTrailerSpec();
        setProperty(DataGenSpec.DATA_GEN_SPEC, trailerSpec);
        // After this pass the property holds the trailer spec, so only the cached field still
        // gives access to the whole fields-format spec.
        super.generateData(trailerFormat, os);

        
    }
    
    /**
     * Same header, data, trailer order and property swapping as generateData, using the inherited
     * XML generator for each section.
     */
    public void generateDataAsXML(IDesignElement elm, OutputStream os) throws DataGenException {
    	if(elm instanceof MessageFormat) {
    		fieldsFormat = ((MessageFormat)elm).getFieldsFormat();
    	}
    	else {
    		fieldsFormat = (FieldsFormat)elm;
    	}
        FieldsFormatDataGenSpec fieldsFormatSpec = getFieldsFormatDataGenSpec();        
        
        DataFormat headerFormat = fieldsFormat.getHeaderFormat();
        DataFormatDataGenSpec headerSpec = fieldsFormatSpec.getHeaderSpec();
        setProperty(DataGenSpec.DATA_GEN_SPEC, headerSpec);
        super.generateDataAsXML(headerFormat, os);

        DataFormat dataFormat = fieldsFormat.getDataFormat();
        DataFormatDataGenSpec dataSpec = fieldsFormatSpec.getDataSpec();
        setProperty(DataGenSpec.DATA_GEN_SPEC, dataSpec);
        super.generateDataAsXML(dataFormat, os);

        DataFormat trailerFormat = fieldsFormat.getTrailerFormat();
        DataFormatDataGenSpec trailerSpec = fieldsFormatSpec.getTrailerSpec();
        setProperty(DataGenSpec.DATA_GEN_SPEC, trailerSpec);
        super.generateDataAsXML(trailerFormat, os);

        
    }

}
