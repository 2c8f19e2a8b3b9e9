package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.external.router.MessageMatcher;
import com.ixnodor.transform.runtime.external.router.MessageTemplate;

/**
 * The InputMessageRoutingConfig class represents a RuleRouterConfig corresponding to Input Message Route XML element 
 * 
 * <pre>
 * <CommandProcessorConfig id="transformation cmd.xml">
 *  <InputDef>
 *    <InputHandler type="com.ixnodor.transform.runtime.external.handler.FileInputHandler">
 *       <property name="fileDirectory" value="/export/demos/inputs"/>
 *       <MessageHandler>
 *         <property name="skipDir" value="/export/demos/inputs/Processed"/>
 *       </MessageHandler>
 *    </InputHandler>
  * <InputMessageRoute name ="route1">
 *      <MessageTemplate>
 *            <root type="element">
  *              <element name="TransactionType">
 *                <equals> 
 *                    <string>BatchFill</string>
 *		     <element name="TransactionType"/>
  *                  </equals>
 *             </element>
  *         </root>
 *      </MessageTemplate>
  *      <TransformContext>
 *          <property name="input.format" value="FixedRegEx"/>
  *          <property name="override.output.format" value="FixedRegEx"/>
  *          <property name="input.mapping" value="sampleMapping.xml"/>
 *        </TransformContext>
   *  </InputMessageRoute>
   *       <OutputDef>
 *        <OutputHandler type="com.ixnodor.transform.runtime.external.handler.FileOutputHandler">
 *          <OutputHandler type="com.ixnodor.transform.runtime.external.handler.FileOutputHandler">
 *            <property name="fileDirectory" value="/export/demos/outputs/filled"/>
 *         <MessageHandler>
 *           <property name="skipDir" value="/export/demos/outputs/filled/errors"/>
 *          </MessageHandler>
 *          <SelectOutputs>
 *             <CurrentPath/> 
 *         </SelectOutputs>
 *         </OutputHandler/> 
 *     </InputDef>
 *  </CommandProcessorConfig>
 * </pre>
 *
 */
public class InputMessageRoutingConfig implements MessageRoutingConfig {
	  	  
	  /**
	   * Created eagerly, so createTransformcontext and getContextProperties never return null and
	   * both hand out this same object.
	   */
	  TransformContextProperties transformContextProps = new TransformContextProperties();
	  MessageMatcher messageMatcher;
	  	
	  /**
	   * Each call replaces the matcher with a fresh MessageTemplate, so match only ever uses the
	   * one created last.
	   */
	  public MessageMatcher createMessageTemplate(){
	  	messageMatcher = new MessageTemplate();
		return messageMatcher;
	  }
	  
	  public TransformContextProperties createTransformcontext(){
	  	return transformContextProps;
	  }
	  
	  public TransformContextProperties getContextProperties(){
	  	return transformContextProps;
	  }
	  
	  public boolean match(DataObject messageData){
		  // A route with no MessageTemplate never matches any message.
		  if (messageMatcher == null)
			  return false;
		  return messageMatcher.match(messageData);
	  }
	
	public String toString() {
		FastStringBuffer toRet = new FastStringBuffer();
		// The supertype is Object here, so this prefix is the class name and identity hash.
		toRet.append(super.toString());
		toRet.append(", ");
		toRet.append("transformcontext = " +transformContextProps);
		return toRet.toString();
	}

}
