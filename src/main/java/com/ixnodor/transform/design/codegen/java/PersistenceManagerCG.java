/*
 * Static helpers that work out a persistence manager's data source name and lookup name for code
 * generators; they keep no state, and the data source name depends on a property read through the
 * given generator.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.codegen.AbstractDesignElementCG;
import com.ixnodor.transform.design.persistence.PersistenceManager;

/**
 * Names shared by the generators of a PersistenceManager (the EJB bean and the T-plus runtime
 * element), so that both describe the same data source and are looked up under the same name.
 */
public class PersistenceManagerCG {

    /**
     * The JNDI name of the data source given in the element's "Data Source" code generation
     * property, read through the generator that owns those properties, or "transformdb" when the
     * property is empty.
     */
    public static String getDataSourceName(AbstractDesignElementCG cg, PersistenceManager pm) {
        String dataSource = cg.getPropertyValue(pm, DesignElementJavaCG.DATA_SOURCE_NAME_PROPERTY);
        // A null, empty or all-blank property falls back to the default data source, so a value of
        // "   " never becomes an empty JNDI name.
        if (dataSource == null || dataSource.trim().length() == 0) {
            return DesignElementJavaCG.DEFAULT_DATA_SOURCE;
        }
        // Surrounding whitespace is dropped, so " jdbc/Trade " yields "jdbc/Trade".
        return dataSource.trim();
    }

    /**
     * The runtime lookup name: the internal message's name with "PM", such as "TradePM".
     */
    public static String getLookupName(PersistenceManager pm) {
        return JavaCGHelper.getLookupName(pm);
    }
}
