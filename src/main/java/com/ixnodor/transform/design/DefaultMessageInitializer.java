package com.ixnodor.transform.design;

/**
 * This is the default message initializer implementation.
 *
 */
public class DefaultMessageInitializer extends AbstractMessageInitializer {	
		
}
