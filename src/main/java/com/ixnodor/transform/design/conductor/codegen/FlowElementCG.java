package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.util.IOUtil;

/**
 * Generator for one kind of flow element. Each method returns generated source text for the
 * context's target language.
 */
public interface FlowElementCG {
    /**
     * Every generated line ends with this separator.
     */
    public static final String lineSeparator = IOUtil.LINE_SEPARATOR;

    /**
     * Generates the initialization code of the specified 
     * flow element.
     * 
     */
    String generateInitFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException;

    /**
     * generates the code that executes the specific flow element
     */
    String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException;

    /**
     * Generates the code that follows the specified flow element in the sequence.
     */
    String generateSequenceCodeAfter(FlowElement currentNode, FlowElementCGContext cxt) throws CGException;

}
