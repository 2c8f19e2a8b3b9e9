/*
 * Builds the Tools > External Tools submenu and launches the tools configured there. populateMenu
 * clears the submenu, adds a Configure entry, reloads the tool list from the application
 * configuration, adds an entry with a null action when at least one tool exists, then one entry
 * per tool. On its first call it finds the submenu in the frame's menu bar and attaches a listener
 * that reruns populateMenu whenever the menu is selected, so configuration changes appear the next
 * time it opens. execute expands macros in the executable, initial directory and each parameter,
 * sends process output to the output tab and runs the command on a SwingWorker thread.
 */
package com.ixnodor.transform.design.ui.config;

import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.app.ext.IOutputTab;
import com.ixnodor.transform.design.config.ExternalToolDef;
import com.ixnodor.transform.design.config.ExternalToolsConfiguration;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.util.ConfigurationManager;
import com.ixnodor.transform.util.ExternalExecutableCommand;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.StringUtils;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingWorker;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class ExternalToolsAddin {
	public static final String EXTERNAL_TOOLS_MENU = "External Tools";
	public static final String TOOLS_MENU = "Tools";
	IApplication application;
	/**
	 * Ensures the menu listener is attached once; populateMenu runs again on every menu selection
	 * and would otherwise stack listeners.
	 */
	private boolean hooked;
	public ExternalToolsAddin(IApplication application) {
		this.application = application;
	}
	public void populateMenu() {
		final IMainWindow mainWindow = application.getMainWindow();
		// Clearing first is what keeps repeated rebuilds from duplicating entries.
		mainWindow.removeAllMenus(TOOLS_MENU, EXTERNAL_TOOLS_MENU);
		ExtendedAction action = new ExtendedAction("Configure", null) {
			{
				setHelpId("External Tools");
				setDescription("Configure External Tools");
			}
			public void actionPerformed(ActionEvent e) {
				mainWindow.showConfigurationSettings(EXTERNAL_TOOLS_MENU);
			}			
		};
		mainWindow.addMainMenu(action, TOOLS_MENU, EXTERNAL_TOOLS_MENU);
		
		// The configuration is registered under the same string used as the submenu label, and
		// must be an ExternalToolsConfiguration for this cast.
		ExternalToolsConfiguration externalToolsConfiguration = (ExternalToolsConfiguration )ConfigurationManager.getInstance().getConfig( EXTERNAL_TOOLS_MENU );
		externalToolsConfiguration.load( application.getConfig() );
		List tools =externalToolsConfiguration.getTools();
		if (tools.size() > 0) {
			mainWindow.addMainMenu(null, TOOLS_MENU, EXTERNAL_TOOLS_MENU);
		}
		for (int i = 0; i < tools.size(); i++) {
			// Declared final so the anonymous action below can capture this particular tool.
			final ExternalToolDef externalToolDef = (ExternalToolDef )tools.get(i);
			ExtendedAction externalToolAction = new ExtendedAction( externalToolDef.getName(), null ) {
				{
					setHelpId(EXTERNAL_TOOLS_MENU);
					setDescription( externalToolDef.getDescription() );
				}
				public void actionPerformed(ActionEvent e) {
					ExternalToolsAddin.this.execute(externalToolDef);
				}
			};			
			mainWindow.addMainMenu(externalToolAction, TOOLS_MENU, EXTERNAL_TOOLS_MENU);
		}
		
		if (!hooked) {
			hooked = true;			
			JFrame frameWindow = (JFrame )mainWindow.getFrameWindow();
			JMenuBar menuBar = frameWindow.getJMenuBar();
			JMenu mainMenu = findMainMenu( menuBar, TOOLS_MENU );
			JMenuItem menuItem = findMenuItem( mainMenu, EXTERNAL_TOOLS_MENU );
			// Requires the Tools menu to contain an External Tools item that is a JMenu; the
			// lookups return null otherwise.
			hookExternalToolsMenu((JMenu )menuItem);
		}
		
	}
	void hookExternalToolsMenu(JMenu menu) {
		menu.addMenuListener(new MenuListener() {
			// Rebuilding on selection means the entries always reflect the latest saved tool list.
			public void menuSelected(MenuEvent e) {
				populateMenu();
			}
			
			public void menuDeselected(MenuEvent e) {
				
			}
			
			public void menuCanceled(MenuEvent e) {
				
			}
		});
	}
	
	final void execute(ExternalToolDef externalToolDef) {
		final ExternalExecutableCommand externalExecutableCommand = new ExternalExecutableCommand();
        try {
        	// Macro errors surface as IllegalArgumentException carrying the tool name and
        	// property, caught below and shown in a dialog, in which case nothing is launched.
        	String executable = replaceMacros(externalToolDef.getExecutable(), externalToolDef, "Executable");
	        String initDir = replaceMacros(externalToolDef.getInitialDirectory(), externalToolDef, "Initial Directory");
	        String paramString = externalToolDef.getParameters();
	        
	        externalExecutableCommand.setCommand( executable );
	
	        if (StringUtils.isNotEmpty( paramString )) {
	        	// Parameters are split before expansion, so "-v ${DIR}" yields -v and ${DIR}, and
	        	// ${DIR} is expanded on its own; a directory value containing spaces stays one
	        	// argument.
	        	List paramList = ListUtil.splitSupportQuotes(paramString, " ");
	        	for (int i = 0; i < paramList.size(); i++) {
	        		String p = (String )paramList.get(i);
		        	p = replaceMacros(p, externalToolDef, "Parameter");
	        		externalExecutableCommand.addArg( p );
	        	}
	        }
			// The working directory is only set when the expanded value is non-empty.
			if (StringUtils.isNotEmpty(initDir)) {
				externalExecutableCommand.setInitialDir( initDir );
			}        
        } catch (IllegalArgumentException e) {
        	DetailMessagePane.showDetailErrorMessage(application.getMainWindow().getFrameWindow(), e.getMessage(), e);
        	return;
        }
        // Writers are attached before the worker starts so the process output goes to the output
        // tab from its first line.
        IOutputTab outputTab = application.getMainWindow().getOutputTab();
        externalExecutableCommand.setOutputWriter( outputTab.getOutputWriter() );
        externalExecutableCommand.setErrorWriter( outputTab.getErrorWriter() );
        
        // Runs the command off the event dispatch thread so the interface stays responsive while
        // the tool runs.
        SwingWorker swingWorker = new SwingWorker() {
			@Override
			protected Object doInBackground() throws Exception {
				externalExecutableCommand.execute();
				return null;
			}
        	
        };
        swingWorker.execute();
        // Shown immediately after starting, without waiting for the tool to finish.
        application.getMainWindow().showMessageWindow( true );
        
	}
	/**
	 * Expands macros using the application's active set; null or empty input is returned unchanged
	 * without consulting them.
	 */
	private String replaceMacros(String str, ExternalToolDef externalToolDef, String propName) {
		try {
			if (StringUtils.isNotEmpty(str) == false) {
				return str;
			}
			Map activeMacros = application.getActiveMacros();
			String replaced = StringUtils.replacePropertyInString(str, activeMacros, true);
			return replaced;
		} catch (IllegalArgumentException e) {
			StringBuffer msg = new StringBuffer();
			// For a tool named Build with a bad executable this reads: Error executing tool
			// 'Build'. Invalid 'Executable' : followed by the cause's message.
			msg.append("Error executing tool '").append(externalToolDef.getName()).append("'. Invalid '").append(propName).append("' : ").append(e.getMessage());
			throw new IllegalArgumentException(msg.toString(), e);
		}
	}
	/**
	 * Linear scan by exact menu text; returns the first match or null.
	 */
	private JMenu findMainMenu(JMenuBar menuBar, String menuName) {
		int count = menuBar.getMenuCount();
		for (int i = 0; i < count; i++) {
			JMenu menu = menuBar.getMenu( i );
			if (menu != null) {
				String text = menu.getText();
				if (text != null && text.equals(menuName) ) {
					return menu;
				}
			}
		}
		return null;
	}
	/**
	 * Returns null for a null menu, which lets a missing Tools menu pass straight through.
	 */
	private JMenuItem findMenuItem(JMenu menu, String menuItemName) {
		if (menu == null) {
			return null;
		}
		int count = menu.getItemCount();
		for (int i = 0; i < count; i++) {
			JMenuItem menuItem = menu.getItem( i );
			if (menuItem == menu) {
				continue;
			}			
			if (menuItem != null) {
				String text = menuItem.getText();
				if (text != null && text.equals(menuItemName) ) {
					return menuItem;
				}				
			}
		}
		return null;
	}
}
