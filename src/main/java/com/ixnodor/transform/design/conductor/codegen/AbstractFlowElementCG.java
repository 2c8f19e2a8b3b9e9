/*
 * Base code generator for flow elements that builds the straight-line Java code for a flow. The
 * init and execute hooks emit nothing by default. Sequence code for a node is its call code,
 * wrapped in try with one catch block per exception link when such links exist, followed by the
 * sequence code of each successor. Successor and handler code is produced by asking the context
 * for each target element's FlowElementCG, so generation recurses element by element along the
 * links.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.conductor.DefaultLink;
import com.ixnodor.transform.design.conductor.ExceptionLink;
import com.ixnodor.transform.design.conductor.ExceptionPort;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowFormulaHelper;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.exception.ExceptionMessage;
import com.ixnodor.transform.design.formula.FormulaException;

import java.util.Iterator;
import java.util.List;

public abstract class AbstractFlowElementCG implements FlowElementCG {

	protected static String EMPTY = "";

    /**
     * Rewraps FormulaException as CGException, so callers see only code-generation errors.
     */
    protected Object getFormulaType(String s, ProcessMessageFlowModel pmfm) throws CGException {
        try {
            return MessageFlowFormulaHelper.getFormulaType(s, pmfm);
        } catch (FormulaException e) {
            throw new CGException(e.getMessage(), e);
        }
    }

	public String generateInitFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
		return EMPTY;
	}

	public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
		return EMPTY;
	}

	/**
	 * The default sequence starts with this node's own call and then follows its links.
	 */
	public String generateSequenceCodeAfter(FlowElement currentNode, FlowElementCGContext cxt) throws CGException {
		return generateSequenceCodeFrom(currentNode, cxt);
	}

	private static String generateSequenceCodeFrom(FlowElement currentNode, FlowElementCGContext cxt) throws CGException {
		StringBuffer sequenceMethodBuffer = new StringBuffer();
		generateSequenceCodeFrom(currentNode, sequenceMethodBuffer, cxt);
		return sequenceMethodBuffer.toString();
	}

	/**
	 * Asynchronous nodes emit only their call code; their ports and links are not followed here.
	 */
	private static void generateSequenceCodeFrom(FlowElement currentNode, StringBuffer sequenceMethodBuffer, FlowElementCGContext cxt) throws CGException {
		boolean hasLinks = false;
		String callCode = cxt.generateFlowElementCallCode(currentNode);
		StringBuffer nextCallsBuffer = new StringBuffer();
		StringBuffer exceptionCallsBuffer = new StringBuffer();
		boolean isSync = currentNode.isSynchronous();
		// only synchronous elements chain their successors and exception handlers here
		if (isSync) {
			List outputPorts = currentNode.getOutputPorts();
			
			for (int i = 0; i < outputPorts.size(); i++) {
				Port outputPort = (Port)outputPorts.get(i);
				
				if (outputPort instanceof ExceptionPort) {
					ExceptionPort exceptionPort = (ExceptionPort)outputPort;
					List links = exceptionPort.getOutgoingLinks();
					Iterator itl = links.iterator();
					while (itl.hasNext()) {
						ExceptionLink link = (ExceptionLink)itl.next();
						exceptionCallsBuffer.append(handleExceptionLink(link, currentNode, cxt));
					}
				} else {
					// Successor calls collect in a separate buffer, so they are appended after the
					// try/catch and run outside it.
					hasLinks = generateSequenceCodeFrom(outputPort, nextCallsBuffer, cxt);
				}
			}
		}
		
		// A try block is opened only when at least one exception link produced catch text.
		boolean hasExceptionHandling = exceptionCallsBuffer.length() > 0;
		if (hasExceptionHandling) {
			sequenceMethodBuffer.append("try {").append(lineSeparator);
		}

		sequenceMethodBuffer.append(callCode);
		if (hasExceptionHandling) {
			// Closes the try; the catch blocks follow directly, each closed by the brace appended
			// in handleExceptionLink.
			sequenceMethodBuffer.append("}").append(lineSeparator);
			sequenceMethodBuffer.append(exceptionCallsBuffer.toString());
		}
		sequenceMethodBuffer.append(nextCallsBuffer.toString());
		
		
		
	}

	/**
	 * Builds the handler body once and emits it under the format's catch. When runtime exceptions
	 * are included, it emits the same body again under a second catch. For instance name "step1",
	 * the locals are "step1ex" and "step1tex".
	 */
	private static StringBuffer handleExceptionLink(ExceptionLink link, FlowElement currentNode, FlowElementCGContext cxt) throws CGException {
		StringBuffer exceptionCallsBuffer = new StringBuffer();
		StringBuffer exceptionHandlerBuffer = new StringBuffer();
		String exceptionName = link.getMessageName();
		FlowElement elm = link.getInputFlowElement();
		FlowElementCG flowElementCG = cxt.getFlowElementCG(elm);
		String code = flowElementCG.generateSequenceCodeAfter(elm, cxt);
		ExceptionMessage serviceElement = (ExceptionMessage)cxt.getProjectScope().getServiceElement(exceptionName);
		NormalizedFormat exceptionFormat = serviceElement.getMessageStructure().getNormalizedFormat();
		String exceptionLocalvar = currentNode.getInstanceName() + "ex";
		String outputVariableName = link.getOutputVariableName();
		// With no output variable name, the caught exception is not stored anywhere.
		if (outputVariableName != null && outputVariableName.length() > 0) {
			// In append mode, a null destination takes the exception itself. Otherwise the
			// exception is merged into the existing value through addAll, after a cast to the
			// exception format's class.
			if(link.isAppendToDestination()) {
			    exceptionHandlerBuffer.append("if(").append(cxt.generateVariableIsNull(outputVariableName)).append(") {").append(lineSeparator);
			    exceptionHandlerBuffer.append(cxt.generateVariableSet(outputVariableName, exceptionLocalvar)).append(';').append(lineSeparator);
			    exceptionHandlerBuffer.append("}").append(lineSeparator);
			    exceptionHandlerBuffer.append("else {").append(lineSeparator);
			    String exStr = cxt.generateVariableGetNoNull(outputVariableName, exceptionHandlerBuffer);
			    exceptionHandlerBuffer.append("((").append(cxt.getDesignSpace().getQualifiedClassDeclarationName(exceptionFormat)).append(")").append(exStr).append(")").append(cxt.getObjectFieldSeparator()).append("addAll(").append(exceptionLocalvar).append(");").append(lineSeparator);
			    exceptionHandlerBuffer.append("}").append(lineSeparator);
			}
			else {
		        exceptionHandlerBuffer.append(cxt.generateExceptionVariableSet(outputVariableName, exceptionLocalvar)).append(';').append(lineSeparator);			   
			}  
		    
		}
		exceptionHandlerBuffer.append(code);
		// The generated code lets a handler continue after the catch only when _resume was set. It
		// clears the flag so the next handler starts fresh. Otherwise the generated method
		// returns.
		exceptionHandlerBuffer.append("if(_resume) _resume = false;").append(lineSeparator);
		exceptionHandlerBuffer.append("else return;").append(lineSeparator);
		exceptionHandlerBuffer.append("}").append(lineSeparator);
		String exceptionCatchStart = cxt.generateExceptionCatchStart(exceptionFormat, exceptionLocalvar);
		exceptionCallsBuffer.append(exceptionCatchStart);
		exceptionCallsBuffer.append(exceptionHandlerBuffer.toString());
		if(link.isIncludeRuntimeExceptions()){
			String runtimExceptionLocalvar = currentNode.getInstanceName() + "tex";
			String runtimeExceptionCatchStart = cxt.generateExceptionTransformRuntimeExceptionCatchStart(exceptionFormat, runtimExceptionLocalvar);
			exceptionCallsBuffer.append(runtimeExceptionCatchStart);
			// Converts the runtime exception into a variable with the normal exception name, so
			// the reused handler body compiles unchanged.
			exceptionCallsBuffer.append("TransformException ").append(exceptionLocalvar).append(" = toTransformException(").append(runtimExceptionLocalvar).append(");").append(lineSeparator);
			exceptionCallsBuffer.append(exceptionHandlerBuffer.toString());
		}
		return exceptionCallsBuffer;
	}

	/**
	 * Appends each linked element's sequence code in link order, and returns true when the port
	 * has any outgoing link.
	 */
	protected static boolean generateSequenceCodeFrom(Port outputPort, StringBuffer writeTo, FlowElementCGContext cxt) throws CGException {
		List links = outputPort.getOutgoingLinks();
		Iterator itl = links.iterator();
		while (itl.hasNext()) {
			DefaultLink link = (DefaultLink)itl.next();
			FlowElement elm = link.getInputFlowElement();
			FlowElementCG flowElementCG = cxt.getFlowElementCG(elm);
			String code = flowElementCG.generateSequenceCodeAfter(elm, cxt);
			writeTo.append(code);
		}
		if (links.size() > 0) {
			return true;
		}
		return false;	
	}	
	
	public static String getQuotedString(String str, boolean useUnicodeEscape) {
		return DesignElementCG.getQuotedString(str, useUnicodeEscape);
	}
	
	public static String getQuotedString(String str) {
		return DesignElementCG.getQuotedString(str);
	}

	public static String getQuotedStringLiteral(String str, boolean useUnicodeEscape) {
		return DesignElementCG.getQuotedStringLiteral(str, useUnicodeEscape);
	}

}
