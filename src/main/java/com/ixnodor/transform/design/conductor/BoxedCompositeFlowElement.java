/*
 * A CompositeFlowElement subclass whose constructors pass straight through to CompositeFlowElement
 * without adding behaviour.
 */
package com.ixnodor.transform.design.conductor;

import java.util.Iterator;

/*
** A CompositeFlowElement subclass for boxed elements.
*/
public class BoxedCompositeFlowElement extends CompositeFlowElement {

    public BoxedCompositeFlowElement() {
    }

	public BoxedCompositeFlowElement(MessageFlowModel model, Iterator ports) {
		super(model, ports);
	}
}
