package com.ixnodor.transform.design.conductor.etl;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.ManyToManyMappingRules;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;

import java.util.List;

/**
 * A flow element whose inputs and outputs are connected through many-to-many mapping rules.
 */
public interface MappableFlowElement  extends FlowElement
{
	
	String getMappingName();

	void setMappingName(String inputMessageType);

	/*
	 * Whether a specific mapping in the project is used for this flow element. 
	 */
	boolean isUseDefinedMapping();
	
	void setUseDefinedMapping(boolean useDefinedMapping);

	/**
	 *  Returns the mapping rules for this flow element, creating them if they are not present.
	 */
	ManyToManyMappingRules getOrUpdateMappingRules(MessageFlow messageFlow);

	/**
	 *  Returns the mapping rules for this flow element.
	 */
	ManyToManyMappingRules getMappingRules();
	
	/*
	 * Returns the input parameters of this flow element as a List of ParamInfo.
	 */
	List getMapInputTypes(ProcessMessageFlowModel model);

	/**
	 * One mapping input: the name it is bound to, its section type and its designer type. All
	 * three are set in the constructor, and there are no setters.
	 */
	public static class ParamInfo
    {
        String name;
        DesignerType designerType;
        DataFieldSection type;

        public ParamInfo(String name, DataFieldSection type, DesignerType designerType)
        {
            this.name = name;
            this.type = type;
            this.designerType = designerType;
        }

        public String getName()
        {
            return name;
        }

        public DesignerType getDesignerType()
        {
            return designerType;
        }

        public DataFieldSection getType()
        {
            return type;
        }

    }
	
	/*
	 * Creates or updates the mapping rules based on the inputs and outputs of this flow element.
	 */
	void initMappingRules(ManyToManyMappingRules manyToManyMappingRules, ProcessMessageFlowModel model); 
}
