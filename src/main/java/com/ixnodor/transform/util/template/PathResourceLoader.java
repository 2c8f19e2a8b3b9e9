/*
 * A Velocity resource loader that reads template source in one of two ways. A name starting with
 * "template=" carries the template text inline after the prefix; any other name is read as a file
 * path. A loaded resource is never reported as modified, and its last-modified time is always 0.
 * TemplateUtil configures its engine to use this loader.
 */
package com.ixnodor.transform.util.template;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringBufferInputStream;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;

public class PathResourceLoader extends ResourceLoader {
	
	/**
     *  This is abstract in the base class, so we need it
     */
    public void init(ExtendedProperties configuration) {
    
    }
    /**
     * TemplateUtil.createTemplateFromString prepends the same prefix to inline text.
     */
    private static final String TEMPLATE = "template=";

    /**
     * Get an InputStream so that the Runtime can build a
     * template with it.
     *
     * @param name name of template
     * @return InputStream containing the template
     */
    public synchronized InputStream getResourceStream( String name )
    throws ResourceNotFoundException
    {
        // For example, "template=Hello ${name}" yields a stream over "Hello ${name}".
        if(name.startsWith(TEMPLATE))
        {
            String template = name.substring(TEMPLATE.length());
            InputStream inputStream = new StringBufferInputStream(template);
            return inputStream;
        }
        BufferedInputStream bis = null;
        // Any other name is a file path; a relative path is resolved against the working
        // directory.
        File checkFile = new File(name);
         
        if ( checkFile.exists() ) {
            try {
                bis = new BufferedInputStream(
                    new FileInputStream(checkFile.getAbsolutePath()));
            } catch (FileNotFoundException fnfe) {
                // Should not happen since we check for file.exists().
            	String msg = "PathResourceLoader Error: cannot find resource " + name;
            	ResourceNotFoundException e = new ResourceNotFoundException(msg);
            	e.initCause(fnfe);
                throw e;
            }
        }
        // This is reached only when the file does not exist.
        if (bis == null){
            String msg = "PathResourceLoader Error: cannot find resource " + name;
            throw new ResourceNotFoundException(msg);
        }
        return bis;
    }

    /**
     * @see org.apache.velocity.runtime.resource.loader.ResourceLoader#isSourceModified(org.apache.velocity.runtime.resource.Resource)
     */
    public boolean isSourceModified(Resource resource) {
        // Always false, so a template loaded through this loader is never reported as changed on
        // disk.
        return false;
    }

    /**
     * @see org.apache.velocity.runtime.resource.loader.ResourceLoader#getLastModified(org.apache.velocity.runtime.resource.Resource)
     */
    public long getLastModified(Resource resource) {
        return 0L;
    }

}
