/*
 * Code panel for XPath expressions that adds a namespace-prefix toolbar action and XPath-specific
 * formatting, insertion, syntax checking and testing to the shared edit panel. Syntax checks
 * validate against the message structure of the first source format, with the default field as
 * context, and hand the resulting tree to the text panel. Testing opens a separate viewer frame
 * with the expression, a context path and the current namespaces.
 */
package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageStructure;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FunctionConfig;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.xml.NamespaceManager;
import com.ixnodor.transform.design.xml.XPathAST;
import com.ixnodor.transform.design.xml.XPathContextImpl;
import com.ixnodor.transform.design.xml.XPathDataFormatHelper;
import com.ixnodor.transform.design.xml.XPathExpressionValidator;
import com.ixnodor.transform.design.xml.XPathSupport;
import com.ixnodor.transform.design.xml.xpath.ui.HTMLViewerFrame;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.text.TextEditComponent;
import com.ixnodor.transform.util.StringUtils;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class EditXPathPanel extends EditCodePanel
{
    public EditXPathPanel(IDesignElement reference, Object[] dataFormatArray, String formulaText)
    {
        super(reference, dataFormatArray, formulaText);
        initXPathPanel();
    }

    public EditXPathPanel(FormulaDesignContext dataFormats, String formulaText)
    {
        super(dataFormats, formulaText);
        initXPathPanel();
    }

    @Override
    public String getHelpIdString()
    {
        return "Entering XPath Validation";
    }

    private void initXPathPanel()
    {
        // The action reads the namespace manager and read-only flag when clicked, so it reflects
        // their state at that moment rather than at construction.
        ExtendedAction nsAction = new ExtendedAction("Namespace Prefixes", "/images/xmlfile.gif") {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                NamespaceManager namespaceManager = dataFormats.getNamespaceManager();
                PrefixesPanel.onNamespacePrefix(namespaceManager, EditXPathPanel.this, isReadOnly());
            }
        };
        actionToolBar.addToolBarAction(nsAction);
    }

	@Override
	protected CodeResolver createCodeResolver(FormulaDesignContext formulaDesignContext)
	{
		return new XPathCodeResolver(formulaDesignContext);
	}

    @Override
    protected void onFormatCode()
    {
        String text = formulaTextPanel.getFormulaText();
        try
        {
            // Empty text is left as it is, without creating a validator.
            if (StringUtils.isEmpty(text))
            	return;
            
            XPathExpressionValidator xPathExpressionValidator = XPathSupport.createExpressionValidator();
            String prettyText = xPathExpressionValidator.format(text);
            formulaTextPanel.setFormulaText(prettyText);
        }
        catch (Exception e)
        {
            // Any failure from the validator leaves the text unchanged and is shown as a parsing
            // error.
            DetailMessagePane.showDetailErrorMessage(this, "XPath Parsing Error. Cannot format formula with syntax errors.", "Formula Parsing Error", e);
        }
    }

    @Override
    protected void insertFunction(FunctionConfig selectedFormula, String[] args)
    {
    	// Axis entries are inserted as their bare name with the args ignored, e.g. a function
    	// named child inserts just child; other categories use the base insertion.
    	if (selectedFormula.getCategory().equals("Axis"))
    	{
    		String name = selectedFormula.getName(); 
	        FormulaInsertSupportPanel topPanel = getCurrentPanel();
	        // Nothing is inserted when no panel is current.
	        if (topPanel != null)
	        {
	            TextEditComponent cmp = topPanel.getEditFormulaField();
	            insertText(cmp, name);
	        }
    	}
    	else
    		super.insertFunction(selectedFormula, args);
    }

    @Override
    protected void onTestFormula()
    {
        FormulaTextArea formulaTextArea = formulaTextPanel.getFormulaTextArea();
        String formula = formulaTextArea.getText();

        DataField defaultField = dataFormats.getDefaultField();

        String contextPath = null;
        // Without a default field the expression is evaluated from the document root "/";
        // otherwise the context is the field's XPath under the current namespaces.
        if (defaultField != null)
        {
            contextPath = XPathDataFormatHelper.getXPath(defaultField, dataFormats.getNamespaceManager());
        }
        else
        {
            contextPath = "/";
        }
        show(formula, contextPath);
    }

    private void show(String formula, String contextPath)
    {
        // Each test opens a new frame that is disposed on close, so tests do not share viewer
        // state.
        HTMLViewerFrame viewerFrame = new HTMLViewerFrame(getApplication(),false);
        viewerFrame.setHasRule(true);
        HelpManager.setHelpIdString(viewerFrame.getHtmlViewer(), "Testing XPath Validation");
        NamespaceManager namespaceManager = dataFormats.getNamespaceManager();
        viewerFrame.setXPath(contextPath, formula, namespaceManager.getNamespaces());
        viewerFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        viewerFrame.setVisible(true);
    }

    @Override
    protected void checkSyntax(String xpathExpr) throws FormulaException
    {
        MessageStructure ms;
        DataFormat sourceFormats[] =  dataFormats.getSourceFormats();
        // Needs at least one source format; when the first is not itself a MessageStructure its
        // parent must be one, or the cast throws.
        if (sourceFormats[0] instanceof MessageStructure)
             ms= (MessageStructure)sourceFormats[0];
        else
            ms = (MessageStructure)(sourceFormats[0].getParent());
        // If validation throws, the text panel keeps its previous tree.
        XPathAST pathAST = XPathSupport.validateXPath(xpathExpr, dataFormats.getNamespaceManager(),new XPathContextImpl(ms, dataFormats.getDefaultField()));
        formulaTextPanel.setFormulaAST(pathAST);
    }
}
