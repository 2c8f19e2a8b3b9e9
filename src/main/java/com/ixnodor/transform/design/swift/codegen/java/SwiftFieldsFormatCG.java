/*
 * Adds nothing to FieldsFormatCG; the factory methods of this package return it.
 */
package com.ixnodor.transform.design.swift.codegen.java;

import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;

public class SwiftFieldsFormatCG extends FieldsFormatCG {

}
