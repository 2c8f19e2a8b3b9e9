/*
 * Gives components one access point to the running application, its configuration, perspectives by
 * id, addins by name, the designer, the task list and the message listener. It also lets callers
 * register application listeners and check whether a feature is enabled.
 */
package com.ixnodor.transform.design.app;

import com.ixnodor.transform.design.DesignerTaskList;
import com.ixnodor.transform.design.app.ext.ApplicationListener;
import com.ixnodor.transform.design.app.ext.IAddin;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.MessageListener;

import java.util.List;
import java.util.Map;

/**
 * Gives access to the application, its configuration, perspectives, addins
 * and the designer.
 */
public interface DesignerComponent
{
	public IApplication getApplication();

    public IConfiguration getConfig();

    public DesignPerspective getPerspective(String perspectiveID);

    public List getPerspectives();

    public void addApplicationListener(ApplicationListener listener);

    public void removeApplicationListener(ApplicationListener listener);

    public DesignerTaskList getDesignerTaskList();
    
    public IAddin getAddin(String addinName);
    
    public Designer getDesigner();

    public MessageListener getMessageListener();
    
    public boolean check(String feature);
    
    /**
     * Returns a raw Map, so this interface fixes neither the key type nor the value type.
     */
    public Map getActiveMacros();

    
}
