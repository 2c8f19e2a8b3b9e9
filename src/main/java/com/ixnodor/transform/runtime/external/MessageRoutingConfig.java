package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.DataObject;

/**
 * <pre>
 * A MessageRoutingConfig corrresponds to Rule/Route to be used by RuleRouter 
 * MessageRules are used for input-message or lifecycle messages.
 * 
 * <InputMessageRoute name="InputRule1" idref-to="mapping/sampleMapping.xml">
 *  <MessageTemplate>
 *      <root type="group">
 *            <element name="TransactionType">
 *              <equals>
 *                 <string>BatchFill<string>
 *		           <element name="TransactionType"/>
 *              </equals>
 *           </element>
 *       </root>
 *   </MessageTemplate>
 *
 *  <message-route name="route1" type="DataObjectMessage">
 *       <DataObjectPredicate>
 *           <path>
 *               <element name="TransactionType"/>
 *                <element name="StandOrderHeader"/>
 *           </path>
 *           <equals>
 *             <string>PlaceStandOrder</string>
 *             <element name="ErrorDesc"/>
 *          </equals>
 *        </DataObjectPredicate>
 *    </MessageCriteria>
 *  </message-route>
 *  <message-route name="route2">
 *  <MessageCriteria type="TextualMessage">
 *     <RegularExpression>
 *       <pattern>^.{0,14}EXPRESSSALE.*</pattern>
 *     </RegularExpression>
 *  </MessageCriteria>
 * </message-route>
 * </pre>
 *  
 * 
 */
public interface MessageRoutingConfig {
	/**
	 * Returns true when the message belongs to this route. InputMessageRoutingConfig returns false
	 * until a message template has been created.
	 */
	public boolean match(DataObject messageData);
}
