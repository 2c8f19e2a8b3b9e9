/*
 * Base for providers that hold a back-reference to the manager that registered them, set through
 * setDataSourceManager, and forward exception creation to that manager.
 */
package com.ixnodor.transform.runtime.database;

import com.ixnodor.transform.runtime.VolanteServerException;

public abstract class AbstractDataSourceProvider implements DataSourceProvider
{
    /**
     * Null until a manager registers this provider, so the exception helpers below throw
     * NullPointerException before then.
     */
    private AbstractDataSourceManager dataSourceManager;

    protected AbstractDataSourceManager getDataSourceManager()
    {
        return dataSourceManager;
    }

    protected void setDataSourceManager(AbstractDataSourceManager dataSourceManager)
    {
        this.dataSourceManager = dataSourceManager;
    }

    protected VolanteServerException createSimpleException(String code, Throwable e)
    {
        return getDataSourceManager().createSimpleException(code, e);
    }

    protected VolanteServerException createSimpleException(String code, Object[] arg, Throwable e)
    {
        return getDataSourceManager().createSimpleException(code, arg, e);
    }
}
