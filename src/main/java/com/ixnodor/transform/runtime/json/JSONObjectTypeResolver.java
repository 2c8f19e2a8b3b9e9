/*
 * Reuses the ObjectTypeResolverImpl behaviour and changes only the reported format name, which is
 * "json".
 */
package com.ixnodor.transform.runtime.json;

import com.ixnodor.transform.runtime.ObjectTypeResolverImpl;

/**
 * @tag runtime.core
 */
public class JSONObjectTypeResolver extends ObjectTypeResolverImpl {

	public JSONObjectTypeResolver() {
		super();
	}

	@Override
	public String getFormatName() {
		return "json";
	}

}
