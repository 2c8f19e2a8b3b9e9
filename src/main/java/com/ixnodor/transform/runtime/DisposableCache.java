/*
 * Keeps disposable objects by key so that all of them can be released at once, and lets cacheable
 * objects point back to this cache. Disposables added without a name get a generated key.
 * disposeAll calls dispose on each stored object, ignores anything thrown, and then empties the
 * map.
 */
package com.ixnodor.transform.runtime;

import java.util.HashMap;
import java.util.Map;

public class DisposableCache implements IDisposableCache {

    public ICacheble add(ICacheble cachebleObj) {
        cachebleObj.setCacheContext(this);
        return cachebleObj;
    }


    @Override
    public IDisposable add(IDisposable disposable) {
        // Generated keys run "DIS$1111", "DIS$1112" and so on; a named add with the same key
        // replaces the stored object.
        Object key = "DIS$" + nameIndex++;
        return add(key, disposable);
    }

    @Override
    public IDisposable add(Object name, IDisposable disposable) {
        disposableObjects.put(name, disposable);

        return disposable;
    }

    @Override
    public IDisposable get(Object name) {
        return (IDisposable) disposableObjects.get(name);
    }

    @Override
    public void disposeAll() {
        if (disposableObjects.size() > 0) {
            for (Object o : disposableObjects.values()) {
                IDisposable obj = (IDisposable) o;
                try {
                    obj.dispose();
                } catch (final Throwable e) {
                    // ignore
                }
            }


            // The map is cleared only after the loop, so it is not changed while its values are
            // being iterated.
            disposableObjects.clear();
        }

    }
    
    Map disposableObjects = new HashMap();
    int nameIndex = 1111;

}
