package com.ixnodor.transform.lang;

/**
 * Restores a proxy that was reset, typically by handing it the classes of a reloaded bundle
 * through AbstractPoolingProxy.reset(Class, Class).
 */
public interface ClassResolver {

	void resolve(AbstractPoolingProxy proxy);
}
