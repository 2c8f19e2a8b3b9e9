package com.ixnodor.transform.design;

/** Utility class to fetch fields of the source and destination DataFormats.
 */
public class AccessibleDataFormats {
    DataFormat[] sourceFormats;
    DataFormat[] destinationFormats;
    DataField defaultField;
   
    public static final String DEFAULT_FIELD = "$value";
    
    /**
     * Creates an instance without any accessible formats.
     */
    public AccessibleDataFormats() {
        sourceFormats = null;  
        destinationFormats = null;     
    }
    
    public AccessibleDataFormats(DataFormat[] destinations, DataFormat[] sources) {
        destinationFormats = destinations;  
        sourceFormats = sources;     
    }
    
    /**
     * Destination formats stay null.
     */
    public AccessibleDataFormats(DataFormat source) {
        sourceFormats = new DataFormat[] { source };     
    }

    public AccessibleDataFormats(DataFormat[] sources) {
        sourceFormats = sources;  
        destinationFormats = null;     
    }
    
    public DataFormat[] getSourceFormats() { 
        return sourceFormats;
    }
    
    /**
     * Gets the qualified field of the source formats.
     * @param useAlias passed on to DataFormat.getQualifiedField
     */
    public DataField getSourceField(String name, boolean useAlias) {
        return getField(sourceFormats, name, useAlias);
    }

    /**
     * Gets the qualified field of the destination formats.
     * @param useAlias passed on to DataFormat.getQualifiedField
     */
    public DataField getDestinationField(String name, boolean useAlias) {
        return getField(destinationFormats, name, useAlias);
    }

    /**
     * "$value" returns null without searching, the same result as a name that is not found.
     * Formats are searched in array order and the first match wins. A null array gives null.
     */
    private static DataField getField(DataFormat[] formats, String name, boolean useAlias) {
        if (name.equals(DEFAULT_FIELD)) {
            return null; // the default value has no DataField
        }

        if (formats != null) {
            for (int i=0; i<formats.length; i++) {
                DataFormat dataFormat = formats[i];
                DataField fld = dataFormat.getQualifiedField(name, useAlias);
                if (fld != null) {
                    return fld;
                }
            }
            return null;
        }

        return null;
    }
    
}
