/*
 * Dockable window that shows the available functions as a tree by wrapping a
 * FormulaTreeSelectionPanel. The panel starts on the factory's function manager, with its
 * description area and insert button hidden. Callers can swap the function manager or select a
 * function through the panel. The tree, rather than the panel, is reported as the primary
 * component.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IWindow;
import com.ixnodor.transform.design.formula.FunctionConfig;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.design.formula.FunctionManagerFactory;
import com.ixnodor.transform.design.formula.ui.FormulaTreeSelectionPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;

/**
 * A window that displays the available functions in a tree.
 */
public class FunctionsWindow extends AbstractWindow implements IWindow
{
    public static final String NAME = "Functions";
    
    /**
     * Loaded once per window instance and returned unchanged by getIcon.
     */
    Icon functionIcon = ImageUtils.getImage("/images/formula16.gif", this);
    
    private IApplication app;
    
    /** Formula Tree Selection Panel */
    private FormulaTreeSelectionPanel formulaTreeSelectionPanel;
    
    public FunctionsWindow(IApplication app)
    {
        this.app = app;
        
        // Starts from the factory's function manager; setFunctionManager can replace it later.
        formulaTreeSelectionPanel = new FormulaTreeSelectionPanel(FunctionManagerFactory.getFunctionManager());
        formulaTreeSelectionPanel.showDescription(false);
        formulaTreeSelectionPanel.setInsertButtonVisible(false);
        // Small preferred and minimum sizes let the surrounding layout shrink the window to 50 by
        // 20 instead of the panel's natural size.
        formulaTreeSelectionPanel.setPreferredSize(new Dimension(50, 20));
        formulaTreeSelectionPanel.setMinimumSize(new Dimension(50, 20));

        
        setLayout(new BorderLayout());
        // With BorderLayout and no constraint, the panel goes in the center and fills the window.
        add(formulaTreeSelectionPanel);

        // The same help id is set on the window and on the panel, so help lookup from either leads
        // to the same topic.
        HelpManager.setHelpIdString(this, "Functions Window");
        HelpManager.setHelpIdString(formulaTreeSelectionPanel, "Functions Window");

        
    }

    public String getWindowName()
    {
        return NAME;
    }

    public Icon getIcon()
    {
        return functionIcon;
    }

    public Component getPrimaryComponent()
    {
        // Returns the inner function tree, not the wrapping panel.
        return formulaTreeSelectionPanel.getFunctionTree();
    }

    public void setFunctionManager(FunctionManager functionManager) {
        formulaTreeSelectionPanel.setFunctionManager(functionManager);
    }
    
    public void select(FunctionConfig functionConfig) {
        formulaTreeSelectionPanel.setSelectedFormula(functionConfig);
    }
}
