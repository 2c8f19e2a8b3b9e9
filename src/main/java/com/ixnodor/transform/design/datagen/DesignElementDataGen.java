/*
 * Contract for generators that produce sample data for a design element, as raw output or as XML,
 * to a stream or a named file. DataGenSpecManager.initializeSpec stores the spec under
 * DataGenSpec.DATA_GEN_SPEC through setProperty and then calls initialize.
 */
package com.ixnodor.transform.design.datagen;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.OutputStream;

public interface DesignElementDataGen {
    static Log log = LogFactory.getLog("com.ixnodor.transform.design");
	
    /**
     * A property to set.
     * @param name
     * @param prop
     */
	public void setProperty(String name, Object prop);
	
    public void generateData(IDesignElement designElement, OutputStream os) throws DataGenException;
    public void generateData(IDesignElement designElement, String fileName) throws DataGenException;
    public void generateDataAsXML(IDesignElement designElement, OutputStream os) throws DataGenException;
    public void generateDataAsXML(IDesignElement designElement, String fileName) throws DataGenException;
    public void setRandomSeed(long seed);
    public void initialize() throws DataGenException;
    public void setGenerateErrors(boolean generateErrors);
    public void setGenerationProperty(String name, boolean value);
    
    public void setMessageListener(MessageListener messageListener);    
}
