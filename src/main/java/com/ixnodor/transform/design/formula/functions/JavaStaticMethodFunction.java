/*
 * Inherits everything from StaticMethodFunction; it only gives that behaviour another class name.
 */
package com.ixnodor.transform.design.formula.functions;

public class JavaStaticMethodFunction extends StaticMethodFunction {
}
