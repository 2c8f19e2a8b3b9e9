/*
 * Abstract base for data generation specs attached to design elements. It holds options shared by
 * every kind of spec: whether a field's name is used as its value, whether all fields are
 * generated, a validation string and a random seed. It also defines separator and date-format
 * constants for subclasses. Subclasses implement validateDataPatterns, which reports bad patterns
 * as DataGenException, and onInitDataGeneration, which DataGenSpecManager.initializeSpec calls
 * after the generator has been initialized.
 */
package com.ixnodor.transform.design.datagen;

import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.util.IOUtil;

public abstract class DataGenSpec  extends DesignElement {
    
    /**
     * Property key under which a spec object is stored, both on format elements and in a
     * generator's property map.
     */
    public static final String DATA_GEN_SPEC = "DATA_GEN_SPEC";
    /**
     * Property key for the stored XML from which a spec is read when it is first created.
     */
    public static final String DATA_GEN_SPEC_XML = "DATA_GEN_SPEC_XML";
    
    protected static final String LINE_SEPARATOR = IOUtil.LINE_SEPARATOR;
    protected static final String COLON_SEPARATOR = " : ";
    protected static final String COMMA_SEPARATOR = ",";
    protected static final String HYPHEN_SEPARATOR = "-";
    protected static final String DATE_FORMAT = "yyyyMMdd";
    protected boolean useFieldNameAsValue = true;
    protected boolean generateAllFields = false;

    String  validations;
    
    /**
     * Starts at -1. It is an int here, while DesignElementDataGen.setRandomSeed takes a long.
     */
    protected int    randomSeed = -1;
    
    private static final long serialVersionUID = 4324956199852645022L;
    /**
     * Creates a DataGenSpec with the specified name.
     * @param name Name of the DataGenSpec.
     */
    protected DataGenSpec(String name) {
        super(name);
    }
    
    public boolean isUseFieldNameAsValue() {
        return this.useFieldNameAsValue;
    }
    
    public void setUseFieldNameAsValue(boolean useFieldNameAsValue) {
        this.useFieldNameAsValue = useFieldNameAsValue;
    }
    
    public boolean isGenerateAllFields() {
        return generateAllFields;
    }
    
    public void setGenerateAllFields(boolean generateAllFields) {
        this.generateAllFields = generateAllFields;
    }
    
    public String getValidations(){
    	return validations;
    }
    
    public void setValidations(String validations){
    	this.validations = validations;
    }
    
    public abstract void validateDataPatterns() throws DataGenException; 
    
    public abstract void onInitDataGeneration();
    
    public int getRandomSeed() {
    	return randomSeed;
    }
    
    public void setRandomSeed(int randomSeed) {
    	this.randomSeed = randomSeed;
    }
    
}
