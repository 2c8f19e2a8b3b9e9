/*
 * Adds no behavior and uses AbstractFlowElementCG's generation for start elements.
 */
package com.ixnodor.transform.design.conductor.codegen;

public class StartFlowElementCG extends AbstractFlowElementCG {
}
