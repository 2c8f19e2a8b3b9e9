/*
 * An abstract subclass of MessageFlowElementCG that declares no members of its own.
 */
package com.ixnodor.transform.design.conductor.codegen;

public abstract class ExternalMessageFlowElementCG extends MessageFlowElementCG {

}
