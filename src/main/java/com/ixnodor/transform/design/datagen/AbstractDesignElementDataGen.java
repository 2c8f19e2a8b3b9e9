/*
 * Supplies the shared plumbing for data generators: a string-keyed property map that callers fill
 * with setProperty and subclasses read back, a replaceable message listener that starts as a
 * console listener, and file-name versions of both generation calls. Each file-name version opens
 * a FileOutputStream, passes it to the stream version that a subclass implements, and closes it in
 * a finally block even when generation throws. Any IOException, from opening, writing or closing,
 * is rethrown as a DataGenException that carries the original message.
 */
package com.ixnodor.transform.design.datagen;

import com.ixnodor.transform.design.ConsoleMessageListenerImpl;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.util.MessageListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDesignElementDataGen implements DesignElementDataGen{
    
    
    /**
     * Key under which the seed is looked up; getRandomSeed uses a literal with the same text.
     */
    public static final String RANDOM_SEED = "randomseed";
    
    protected MessageListener messageListener = new ConsoleMessageListenerImpl();
    
    Map properties = new HashMap();
    
    public void setProperty(String name, Object prop) {
        properties.put(name, prop);
    }
    
    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }
    
    
    public Object getProperty(String name) {
        return properties.get(name);
    }
    
    public long getRandomSeed() {
        // The stored value must be a Long or the cast throws ClassCastException; a missing entry
        // gives a seed of 0.
        Long seed = (Long)getProperty("randomseed");
        if (seed != null) {
            return seed.longValue();
        }
        return 0;
    }

    /**
     * Does nothing here; a subclass may override it.
     */
    public void setGenerateErrors(boolean generateErrors) {
    }
    
    /**
     * Does nothing here; a subclass may override it.
     */
    public void setGenerationProperty(String name, boolean value) {
    }

    public void generateData(IDesignElement designElement, String fileName) throws DataGenException {
        try {
            FileOutputStream os = new FileOutputStream(fileName);
            try {
                generateData(designElement, os);
            }
            finally {
                // Closing in finally releases the file even when generation throws; an IOException
                // from close is also turned into a DataGenException by the catch below.
                os.close();
            }
        } catch (IOException e) {
            throw new DataGenException("I/O error " + e.getMessage(), e);
        }
    }

    public void generateDataAsXML(IDesignElement designElement, String fileName) throws DataGenException {
        try {
            FileOutputStream os = new FileOutputStream(fileName);
            try {
                generateDataAsXML(designElement, os);
            }
            finally {
                os.close();
            }
        } catch (IOException e) {
            throw new DataGenException("I/O error " + e.getMessage(), e);
        }
    }


}
