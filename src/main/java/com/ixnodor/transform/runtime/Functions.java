/*
 * Routes runtime tracing callbacks and logger checks to a FunctionsServiceElement that each thread
 * creates on first use and keeps in a ThreadLocal. Because the element is per thread, the frame
 * stacks of concurrent threads never mix. Function and location hooks pass straight through to
 * that element. handleException sorts exceptions thrown by reflective calls into those it rethrows
 * and those it hands back to the caller.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.vm.OperationInfo;
import com.ixnodor.transform.runtime.vm.StackFrame;
import com.ixnodor.transform.util.log.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Stack;

public class Functions { 

    private static TransformContext transformContext = new TransformContextImpl();

    public static TransformContext getTransformContext() {
        return transformContext;
    }
    
    public static Log getLogger() {
        // The logger comes from the calling thread's service element, so it is created on demand
        // like the element itself.
        return getFunctionsElement().getLogger();
    }

    public static boolean isTraceEnabled() {
        return getLogger().isTraceEnabled();
    }

    public static boolean isInfoEnabled() {
        return getLogger().isInfoEnabled();
    }

    public static boolean isDebugEnabled() {
        return getLogger().isDebugEnabled();
    }

    public static boolean isErrorEnabled() {
        return getLogger().isErrorEnabled();
    }
    
    public static boolean isWarnEnabled() {
        return getLogger().isWarnEnabled();
    }

    public static boolean isLogEnabled() {
        return getLogger() != null;
    }
    
    public static boolean isFatalEnabled() {
        return getLogger().isFatalEnabled();
    }
    
    /**
     * Disposes the given object instead of caching it.
     */
    protected void addToCache(IDisposable data) {
        data.dispose();
    }
    
    static class FunctionsServiceElement extends AbstractServiceElement {

        /**
         * Saves the caller's currentFrame for each entered operation, so enter and exit calls must
         * be strictly paired. An exit with no matching enter pops an empty Stack and throws
         * EmptyStackException.
         */
        Stack frames = new Stack();
        
        protected FunctionsServiceElement() {
            super ("Functions", "Functions");
        }
        
        protected void onOperationEnter(OperationInfo op, List args) {
            // The frame is pushed before the superclass handles entry, so the superclass is free
            // to replace currentFrame for the new operation.
            frames.push(currentFrame);
            super.onOperationEnter(op, args);
        }
        
        protected void onOperationExit(OperationInfo op) {
            super.onOperationExit(op);
            // The frame is restored only after the superclass has finished the exit, which puts
            // back the frame that was current before the matching enter.
            currentFrame = (StackFrame)frames.pop();
        }
    }
        
    public static final void setCurrentDestinationField(DataObject obj, int index) {
    }
        
    static ThreadLocal functions = new ThreadLocal();
    
    protected static void onFunctionEnter(OperationInfo op) {
        // The cast picks which overload of onOperationEnter receives the null argument.
        getFunctionsElement().onOperationEnter(op, (TransformContext)null);
    }
    
    protected static void onFunctionExit(OperationInfo op) {
        getFunctionsElement().onOperationExit(op);
    }
    
    protected static void onFunctionEnter(OperationInfo op, String[] localsNames, Object[] locals) {
        getFunctionsElement().onOperationEnter(op, localsNames, locals, null);
    }
    
    protected static void onFunctionEnter(OperationInfo op, String localName1, Object local1, String localName2, Object local2) {
        getFunctionsElement().onOperationEnter(op, localName1, local1, localName2, local2, null);
    }
    
    protected static void onLocation(int location) {
        getFunctionsElement().onStatement(location);
    }

    protected static void onLocation2(int location, String[] localNames, Object[] locals) {
        getFunctionsElement().onSubstatement(location, localNames, locals);
    }

    protected static void onLocation2(int location) {
        // Passes shared empty arrays so the element always gets non-null name and value arrays
        // when there are no locals.
        getFunctionsElement().onSubstatement(location, OperationNode.EMPTY_NAMES, OperationNode.EMPTY_OBJECTS);
    }
            
    protected static void onLocationDelta(int location) {
        getFunctionsElement().onSubstatementDelta(location);
    }

    protected static void onLocationDelta(int location, String[] localNames, Object[] locals) {
        getFunctionsElement().onSubstatementDelta(location, localNames, locals);
    }

    public static Throwable handleException(Throwable ex) throws TransformException {
        // Only one level of wrapping is removed, so the cause of a reflective call is checked
        // rather than the wrapper.
        if(ex instanceof InvocationTargetException)
            ex = ((InvocationTargetException) ex).getTargetException();
        if(ex instanceof TransformException)
            throw (TransformException) ex;
        if(ex instanceof TransformRuntimeException)
            throw (TransformRuntimeException) ex;
        if(ex instanceof Error)
            throw (Error) ex;
        // Checked exceptions other than TransformException come back to the caller. For example,
        // an InvocationTargetException wrapping an IOException returns that IOException.
        return ex;
    }
    
    static FunctionsServiceElement getFunctionsElement() {
        FunctionsServiceElement function = (FunctionsServiceElement)functions.get();
        // The first call on a thread creates the element and stores it, so later calls on the same
        // thread reuse its frame stack.
        if (function == null) {
            function=new FunctionsServiceElement();
            functions.set(function);
        }
        return function;
    }
}
