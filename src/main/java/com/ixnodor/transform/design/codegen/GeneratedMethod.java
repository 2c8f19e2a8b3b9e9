/*
 * Memberless type; GeneratedClass collects its instances as global declarations.
 */
package com.ixnodor.transform.design.codegen;

public class GeneratedMethod {

}
