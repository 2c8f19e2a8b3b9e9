/*
 * Base for converters that copy a fields format into a destination data format, with subclasses
 * supplying the per-format map. The fields-format map runs header, data and trailer in that order,
 * and skips header and trailer when includeHeaderTrailer is false. Each part goes either directly
 * into the destination or, when createSectionsForHDT is set, into a new optional, non-repeating
 * section named after that part. destFieldCount is a running total that this class never resets;
 * subclasses raise it through checkAndIncrementDestFieldCount.
 */
package com.ixnodor.transform.design.composer;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldsFormat;

import java.util.HashSet;
import java.util.Set;

public abstract class FormatChanger {

    protected boolean includeHeaderTrailer = true;
    protected boolean createSectionsForHDT = false;
    protected Set references = new HashSet();
    int destFieldCount;
    private static final int MAX_DEST_FIELD = 50000;
    
    /**
     * The 50001st call throws, so at most 50000 fields and references fit; the counter has already
     * been incremented when it throws.
     */
    protected void checkAndIncrementDestFieldCount() {
        destFieldCount++;
        if (destFieldCount > MAX_DEST_FIELD) {
            throw new IllegalArgumentException("Source message has too many fields and references." + 
                    " This message cannot be converted to Internal Message");
        }
    }
    
    public FormatChanger() {
    }
    
    public boolean isIncludeHeaderTrailer() {
        return this.includeHeaderTrailer;
    }
    
    public void setIncludeHeaderTrailer(boolean value) {
        this.includeHeaderTrailer = value;
    }

    /*
     * option to place header and trailer fields in separate sections
     * if 'createSectionsForHDT' is false, header and trailer fields
     * will retain the original order and will not be sectioned.
     * Default: false
     */
    public boolean isCreateSectionsForHDT() {
        return this.createSectionsForHDT;
    }
    
    public void setCreateSectionsForHDT(boolean value) {
        this.createSectionsForHDT = value;
    }
    
    
    public void map(FieldsFormat fieldsFormat, DataFormat nf,
            BaseMappingRules inputMappingRules, 
            BaseMappingRules outputMappingRules) {
        if (includeHeaderTrailer) {
            DataFormat header = fieldsFormat.getHeaderFormat();
            DataFormat headerDestFormat = createDestinationFormat(nf, header);
            map(header, headerDestFormat, inputMappingRules, outputMappingRules);
        }
        
        DataFormat df = fieldsFormat.getDataFormat();
        DataFormat destFormat = createDestinationFormat(nf, df);
        map(df, destFormat, inputMappingRules, outputMappingRules);
        
        if (includeHeaderTrailer) {
            DataFormat trailer = fieldsFormat.getTrailerFormat();
            DataFormat trailerDestFormat = createDestinationFormat(nf, trailer);
            map(trailer, trailerDestFormat, inputMappingRules, outputMappingRules);
        }
    }

    /**
     * With sections on, each call adds a section to nf, so nf ends up with header, data and
     * trailer sections in that order, each named from its source part's getName; with sections
     * off, nf itself is returned.
     */
    private DataFormat createDestinationFormat(DataFormat nf, DataFormat header) {
        DataFormat headerDestFormat = nf;
        if (createSectionsForHDT) {
            DataFieldSection section = nf.createSection(header.getName());
            nf.addSection(section);
            section.setOptional(true);
            section.setRepeating(false);
            headerDestFormat = section.getSectionFormat();
        }
        return headerDestFormat;
    }
    
    abstract public void map(DataFormat sourceFormat, DataFormat destFormat,
                     BaseMappingRules inputMappingRules, 
                     BaseMappingRules outputMappingRules);

}
