/*
 * Adds field navigation to data format tables: going to a field's definition, listing where it is
 * used in its cartridge, and finding the mapping rules that map to or from it. Every action
 * extends GoToAction. On actionPerformed, GoToAction reads the selected field from the table and
 * passes it to execute. The context is either set explicitly with setCxt or taken from the element
 * UI. Going to a definition can also be triggered from a hyperlink in the table's name column.
 * Results open an element in the main window, go to the "Find" add-in as a match list, or, when
 * empty, produce a warning dialog.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FindMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.ReferenceDataFormat;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.ui.find.FindAddin;
import com.ixnodor.transform.design.ui.table.DataFormatTable;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.table.HyperLinkCellRenderer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class GoToHelper
{
    /**
     * Loaded once per class and shared by every action instance.
     */
    private static final ImageIcon FIELDS_ICON = ImageUtils.getImage("/images/inputfields.gif", GoToHelper.class);
    private static final ImageIcon MAP_ICON  = ImageUtils.getImage("/images/map.gif", GoToHelper.class);
    
    public static void enableFindUsages(DesignElementUI elm, DataFormatView table)
    {
        FindUsagesAction findUsagesAction = new FindUsagesAction(elm, table);
        // Each call adds a null entry followed by a new action, so calling this twice adds both
        // twice.
        table.addContextMenuAction(null);
        table.addContextMenuAction(findUsagesAction);
    }
    
    public static void enableGoToDefinition(DesignElementUI elm, DataFormatView table)
    {
        GoToDefinitionAction goToDefAction = new GoToDefinitionAction(elm, table);
        table.addContextMenuAction(null);
        table.addContextMenuAction(goToDefAction);
        // Also turns field names into links that run a second, separate GoToDefinitionAction.
        enableGoToDefinitionLink(elm, table, table.getNameColumnRenderer());
    }
    /**
     * This method can be used when the Go To Element is called with the Context
     * @param cxt
     * @param table
     * @param indentCellRenderer
     */
    public static void enableGoToDefinitionLink(DesignUIContext cxt, DataFormatView table, IndentCellRenderer indentCellRenderer)
    {
        // No element UI is given, so getContext depends entirely on the context set on the next
        // line.
        GoToDefinitionAction goToDefAction = new GoToDefinitionAction(null, table);
        goToDefAction.setCxt(cxt);
    	assignAction(goToDefAction, indentCellRenderer);
    }
    /**
     * This method can be used when the Go To Element is called without the Context
     * @param elm 
     * @param table
     * @param indentCellRenderer
     */
    public static void enableGoToDefinitionLink(DesignElementUI elm, DataFormatView table, IndentCellRenderer indentCellRenderer)
    {
        GoToDefinitionAction goToDefAction = new GoToDefinitionAction(elm, table);
    	assignAction(goToDefAction, indentCellRenderer);
    }

    private static void assignAction(GoToDefinitionAction goToDefAction, IndentCellRenderer indentCellRenderer) {
		// The renderer must deliver a HyperLinkActionEvent whose source is a DataFormatTable,
		// because both casts assume it; the clicked row is turned into a field through
		// getDataField.
		ActionListener gotoDefListener = new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        HyperLinkCellRenderer.HyperLinkActionEvent hyperLinkActionEvent = (HyperLinkCellRenderer.HyperLinkActionEvent)e;
		        DataFormatTable sourceTable = (DataFormatTable)hyperLinkActionEvent.getSourceTable();
		        int row = hyperLinkActionEvent.getRow();
		        DataField fld = sourceTable.getDataField(row);
		        goToDefAction.execute(fld);
		    }
		};
		indentCellRenderer.addActionListener(gotoDefListener);
		indentCellRenderer.setHyperLinkMask(2);
	}    
    
    abstract static class GoToAction extends ExtendedAction
    {
        protected DataFormatView table;
        private DesignElementUI elmUI;
        /**
         * Set through setCxt; when non-null it takes precedence over the element UI's context.
         */
        DesignUIContext cxt;
        
        protected GoToAction(String name, Icon icon, DataFormatView table, DesignElementUI elmUI)
        {
            super(name, icon, (char)0);
            this.table = table;
            this.elmUI = elmUI;
        }
    	
        /** setCxt - setContext from the Outside 
         * @param cxt
         */
        public void setCxt(DesignUIContext cxt) {
			this.cxt = cxt;
		}

		public void actionPerformed(ActionEvent e)
        {
            // With no selected field the action does nothing; execute's boolean result is ignored
            // here.
            DataField fld = table.getSelectedField();
            if(fld != null)
            {
                execute(fld);
            }
        }
        
        /** Returns the explicitly set context, otherwise the context of the element UI */
        protected DesignUIContext getContext()
        {
        	// The explicit context wins; the element UI is only a fallback, and null is returned
        	// when neither is set.
        	if(cxt != null){
        		return cxt;
        	}
            if(elmUI != null)
            {
                return elmUI.getContext();
            }
            return null;
        }
        
        /**
         * Returns true when something was found or opened.
         */
        protected abstract boolean execute(DataField fld);
    }
    
    // goto definition of field selected
    static class GoToDefinitionAction extends GoToAction
    {
        GoToDefinitionAction(DesignElementUI elmUI, DataFormatView table)
        {
            super("Go To Field Definition", FIELDS_ICON, table, elmUI);
            setHelpId("Moving Back to a Field Definition");
        }
        
        protected boolean execute(DataField fld)
        {
            // A field seen through a reference format is swapped for its original, so navigation
            // lands on the real definition rather than the referencing copy.
            fld = resolveReference(fld);
            
            DesignUIContext cxt = getContext();
            DataFormat root = fld.getRootFormat();
            IDesignElement elm = null;
            // A normalized format is opened itself; for any other root format, the element that
            // owns it is opened instead.
            if(root instanceof NormalizedFormat)
            {
                elm = root;
            }
            else
            {
                elm = root.getParent();
            }
            // Opens that element focused on the field with no property, and reports whether the
            // open succeeded.
            boolean success = cxt.getApplication().getMainWindow().
                openDesignElement(elm, fld, null);
            return success;
        }
        
        private DataField resolveReference(DataField fld)
        {
            // Falls back to the given field when it is not reached through a reference.
            DataField toRet = getOriginalField(fld);
            if(toRet == null)
            {
                toRet = fld;
            }
            return toRet;
        }
        
        private DataField getOriginalField(DataField fld)
        {
            if(fld != null)
            {
                // A section whose own format is a reference resolves to the section that holds the
                // original format.
                if(fld instanceof DataFieldSection)
                {
                    DataFieldSection dataFieldSection = (DataFieldSection)fld;
                    DataFormat dataFormat = dataFieldSection.getSectionFormat();
                    if(dataFormat instanceof ReferenceDataFormat)
                    {
                        ReferenceDataFormat referenceDataFormat = (ReferenceDataFormat)dataFormat;
                        DataFormat originalFormat = referenceDataFormat.getOriginalFormat();
                        return originalFormat.getParentSection();
                    }
                }
                
                // A field inside a reference format is looked up by name in the original format;
                // if no field there has that name, null is returned and resolveReference keeps the
                // given field.
                DataFormat parentFormat = fld.getParentFormat();
                if(parentFormat instanceof ReferenceDataFormat)
                {
                    ReferenceDataFormat referenceDataFormat = (ReferenceDataFormat)parentFormat;
                    DataFormat originalFormat = referenceDataFormat.getOriginalFormat();
                    DataField originalField = originalFormat.getField(fld.getName());
                    return originalField;
                }
            }
            return null;
        }
    }

    public static class FindUsagesAction extends GoToAction
    {
        FindUsagesAction(DesignElementUI elm, DataFormatView table)
        {
            super("Usages", GoToHelper.FIELDS_ICON, table, elm);
            setHelpId("Moving from a Field to its Usage Items");
        }
        
        /**
         * Uses the nearest Cartridge ancestor of the field's message format as the scope searched
         * for usages.
         */
        ProjectScope getProjectScope(DataField fld)
        {
            IDesignElement elm = getMessageFormat(fld);
            ProjectScope projectScope = (ProjectScope)elm.getAncestorElement(Cartridge.class);
            return projectScope;
        }
        
        protected boolean execute(DataField fld)
        {
            DesignUIContext cxt = getContext();
            
            ProjectScope projectScope = getProjectScope(fld);
            List dependencies = projectScope.findDependencies(fld);
            // With no usages, a warning dialog is shown, yet the Find add-in still receives the
            // list on the next lines.
            if(dependencies.size() == 0)
            {
                DetailMessagePane.showMessageDialog(cxt.getApplication().
                       getMainWindow().getFrameWindow(), 
                        "The field '" + fld.getQualifiedName() + "' is not referenced (used) by other nodes.", 
                        "No usages", 
                        JOptionPane.WARNING_MESSAGE);
            }
            IApplication application = cxt.getApplication();
            FindAddin findAddin = (FindAddin)application.getAddin("Find");
            findAddin.setMatchesComplete(dependencies);
            // True only when at least one usage was found.
            if(dependencies.size()> 0) return true;
            return false;
        }

        /**
         * Follows the same root-format rule as GoToDefinitionAction.execute: a normalized format
         * itself, otherwise the element that owns it.
         */
        private IDesignElement getMessageFormat(DataField fld)
        {
            DataFormat root = fld.getRootFormat();
            IDesignElement elm = null;
            if(root instanceof NormalizedFormat)
            {
                elm = root;
            }
            else
            {
                elm = root.getParent();
            }
            return elm;
        }
    }
    
    /** Finds Mappings To the Given Destination Field*/
    public static class FindDestinationMappingsAction extends GoToAction
    {
        FindDestinationMappingsAction(DesignElementUI elm, DataFormatView table)
        {
            super("Mappings To", GoToHelper.MAP_ICON, table, elm);
            setHelpId("Moving from a Field to its Mapping Rule");
        }

        protected boolean execute(DataField fld)
        {
            List/*FindMessage*/ fieldMappings = new ArrayList(); 
            DesignUIContext cxt = getContext();
            // Mappings are only searched when the current element's parent is a ServiceElement;
            // otherwise the list stays empty and the "no mappings" dialog appears.
            IDesignElement parentMessage = cxt.getCurrentElement().getParent();
            if(parentMessage instanceof ServiceElement)
            {
            	ServiceElement parentElement = (ServiceElement)parentMessage;
                Cartridge car = (Cartridge)parentMessage.getAncestorElement(Cartridge.class);
            	List messageMappings = car.getMessageMappings();
	            for(int i = 0 ; i < messageMappings.size() ; i++)
            	{
                	MessageMapping messageMapping = (MessageMapping)messageMappings.get(i);
                    // Only mappings whose destination side includes this service contribute; each
                    // one appends its dependencies for the field to fieldMappings, so results from
                    // several mappings add up.
                    if(messageMapping.findInDestination(parentElement, new ArrayList()))
                    {
                        BaseMappingRules baseMappingRules = messageMapping
								.getMappingRules();
						baseMappingRules.getDestinationMessageDependencies(
								fld, fieldMappings);                    
                    }
            	}
            }
            showMappings(fld, fieldMappings, cxt);
            if(fieldMappings.size()> 0) return true;
            return false;
        }

        private void showMappings(DataField fld, List fieldMappings,
                DesignUIContext cxt)
        {
            // Zero matches show a warning and one match opens that element at its property; in
            // both cases, and with more matches, the list goes to the Find add-in. For example,
            // three matches only fill the Find list.
            if(fieldMappings.size() == 0)
            {
                DetailMessagePane.showMessageDialog(cxt.getApplication().
                       getMainWindow().getFrameWindow(), 
                        "The field '" + fld.getQualifiedName() + "' has no mappings.", 
                        "No mappings", 
                        JOptionPane.WARNING_MESSAGE);
            }
            else if(fieldMappings.size() == 1)
            {               
                FindMessage findMessage = (FindMessage)fieldMappings.get(0);
                cxt.getApplication().getMainWindow().
                openDesignElement(findMessage.getDesignElementReference(), fld, findMessage.getProperty());
            }
            IApplication application = cxt.getApplication();
            FindAddin findAddin = (FindAddin)application.getAddin("Find");
            findAddin.setMatchesComplete(fieldMappings);
        }
    }
    
     /** Find Mappings From the Source Field*/
    public static class FindSourceMappingsAction extends GoToAction
    {
        FindSourceMappingsAction(DesignElementUI elm, DataFormatView table)
        {
            super("Mappings Usage", GoToHelper.MAP_ICON, table, elm);
            setHelpId("Moving from a Field to its Mapping Usage");
        }

        protected boolean execute(DataField fld)
        {
            List/*FindMessage*/ fieldMappings = new ArrayList(); 
            DesignUIContext cxt = getContext();
            IDesignElement parentMessage = cxt.getCurrentElement().getParent();
            if(parentMessage instanceof ServiceElement)
            {
            	ServiceElement parentElement = (ServiceElement)parentMessage;
                Cartridge car = (Cartridge)parentMessage.getAncestorElement(Cartridge.class);
            	List messageMappings = car.getMessageMappings();
	            for(int i = 0 ; i < messageMappings.size() ; i++)
            	{
                	MessageMapping messageMapping = (MessageMapping)messageMappings.get(i);
                    // Mirrors FindDestinationMappingsAction, but tests the source side of each
                    // mapping and collects source dependencies.
                    if(messageMapping.findInSource(parentElement, new ArrayList()))
                    {
                        BaseMappingRules baseMappingRules = messageMapping.getMappingRules();
                        baseMappingRules.getSourceMessageDependencies(fld, fieldMappings);                    
                    }
            	}
            }
            
            showMappings(fld, fieldMappings, cxt);
            if(fieldMappings.size()> 0) return true;
            return false;
        }
        
        /**
         * Same display rules as FindDestinationMappingsAction.showMappings: warn on zero, open
         * directly on exactly one, always update the Find add-in.
         */
        private void showMappings(DataField fld, List fieldMappings,
                DesignUIContext cxt)
        {
            if(fieldMappings.size() == 0)
            {
                DetailMessagePane.showMessageDialog(cxt.getApplication().
                       getMainWindow().getFrameWindow(), 
                        "The field '" + fld.getQualifiedName() + "' has no mappings.", 
                        "No mappings", 
                        JOptionPane.WARNING_MESSAGE);
            }
            else if(fieldMappings.size() == 1)
            {               
                FindMessage findMessage = (FindMessage)fieldMappings.get(0);
                cxt.getApplication().getMainWindow().
                openDesignElement(findMessage.getDesignElementReference(), fld, findMessage.getProperty());
            }
            IApplication application = cxt.getApplication();
            FindAddin findAddin = (FindAddin)application.getAddin("Find");
            findAddin.setMatchesComplete(fieldMappings);
        }
    }
        
}
