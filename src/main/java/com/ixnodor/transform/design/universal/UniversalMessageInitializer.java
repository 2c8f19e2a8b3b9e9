/*
 * Universal-standard message initializer that adds nothing to inherited behavior.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.AbstractMessageInitializer;

public class UniversalMessageInitializer extends AbstractMessageInitializer {

}
