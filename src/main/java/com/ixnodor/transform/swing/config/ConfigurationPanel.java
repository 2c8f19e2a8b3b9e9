/*
 * Editor for one configuration, given to it by init, with save and validity check.
 */
package com.ixnodor.transform.swing.config;

import com.ixnodor.transform.util.Configuration;

public interface ConfigurationPanel {
    void init(Configuration configuration);

    void stopEditing();

    boolean save();

    boolean checkValid() throws IllegalStateException;

}
