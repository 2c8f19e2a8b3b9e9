package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.conductor.codegen.FlowElementCG;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Class <code>FlowElementCGManager</code> maps the type of FlowElement to a 
 * FlowElementCG class. It can then be used to get a FlowElementCG instance for
 * a FlowElement. This is done mapping based on the base type of the FlowElement.
 * 
 * 
 */
public class FlowElementCGManager
{
    /**
     * Maps a base type string to a generator class name. Adding the same type again replaces the
     * earlier class name.
     */
    Map flowElements = new HashMap();
    String cgName;
    
    protected static Log log = LogFactory.getLog(FlowElementCGManager.class);

    public FlowElementCGManager(String cgName)
    {
        this.cgName = cgName;
    }

    /**
     * Adds a FlowElement type and its corresponding FlowElementCG class.
     */
    public void add(String type, String cgClassName)
    {
        flowElements.put(type, cgClassName);
    }
    
    /**
     * Return a FlowElementCG for the FlowElement by matching its type.
     */    
    public FlowElementCG getFlowElementCG(FlowElement elm)
    {
       FlowElementCG elmCG = null;
       // The lookup uses the base type, not getType, so element types sharing a base type get the
       // same generator class.
       String type = elm.getBaseType();
       String cgClass = (String) flowElements.get(type);
       if (cgClass != null) {
           try
           {
               // A new instance is created on every call by reflection, so the class needs an
               // accessible no-arg constructor. Failures while loading, instantiating or casting
               // are logged and return null, the same result as an unmapped type.
               elmCG = (FlowElementCG) Class.forName(cgClass).newInstance();
           }
           catch (Exception e)
           {
               log.error("Error loading CG Class " + cgClass, e);
           }
       }
       
       return elmCG;
    }
}
