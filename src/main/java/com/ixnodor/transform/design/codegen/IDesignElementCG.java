package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;

/**
 * Interface implemented by code generation helper classes for one
 * design element type.
 */
public interface IDesignElementCG {

    /**
     * Same category as the DesignSpace logger, so messages from both appear under one name.
     */
    public static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen");

    /**
     * Interface constant, so implementations use the IOUtil line separator rather than a literal.
     */
    public static final String lineSeparator = IOUtil.LINE_SEPARATOR;

    /**
     * Updates the properties for the design element. (reference: Formula UpdatePreview).
     * @param elem
     * @param dspace
     * @throws CGException
     */
    public void updateProperties(IDesignElement elem, DesignSpace dspace) throws CGException;

    /**
     * Prepares the data types for the design element.
     * @param elem
     * @param dspace
     * @throws CGException
     */
    public void prepareDataTypes(IDesignElement elem, DesignSpace dspace) throws CGException;

    /**
     * Generates the code for the design element.
     * @param elem
     * @param dspace
     * @return true => no errors (genCode succeeds)
     * @throws IOException
     */
    public boolean generateCode(IDesignElement elem, DesignSpace dspace) throws IOException, CGException;

    /**
     * Has no members; nested classes in an interface are implicitly static.
     */
    public static class Code {

    }
}
