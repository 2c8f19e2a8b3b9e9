/*
 * Supplies license resources through this class's getResourceAsStream, so relative names resolve
 * in this package and a missing one yields null.
 */
package com.ixnodor.transform.design.app;

import com.ixnodor.license.ResourceHook;

import java.io.InputStream;

class GlobalResource implements ResourceHook {

    public java.io.InputStream getResourceStream( String name) {
        InputStream ret = this.getClass().getResourceAsStream( name);
        return ret;
    }

}
