/*
 * Contract for a generator that writes data for a design element to a stream, takes extra
 * parameters as a map and may throw any exception.
 */
package com.ixnodor.transform.design.datagen;

import com.ixnodor.transform.design.IDesignElement;

import java.io.OutputStream;
import java.util.Map;

public interface DataGenerator {
    public void generateData(IDesignElement designElement, Map params, OutputStream os) throws Exception;
}
