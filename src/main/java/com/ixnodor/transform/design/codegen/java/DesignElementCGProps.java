/*
 * Serializable abstract base for Java code-generation property holders; it declares only its
 * serialization id.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.codegen.IDesignElementCGProps;

import java.io.Serializable;

abstract class DesignElementCGProps implements Serializable, IDesignElementCGProps {
	private static final long serialVersionUID = 3944030922102920764L;

}
