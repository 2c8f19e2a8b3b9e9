package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.ICartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IServiceElement;
import com.ixnodor.transform.design.IServiceElementGroup;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.SymbolMatcherOptions;
import com.ixnodor.transform.design.TopLevelEntityExt;
import com.ixnodor.transform.design.TopLevelEntityHelper;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.function.IFunctionDef;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.PopupDialog;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.swing.text.autocomplete.AutoCompleter;
import com.ixnodor.transform.util.StringUtils;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class SymbolFinder
{
    private final IMainWindow mainWindow;
    private IApplication application;

    FindSymbolAction findSymbolAction = new FindSymbolAction();
    FindCartridgeAction findCartridgeAction = new FindCartridgeAction();
    FindServicesAction findServicesAction = new FindServicesAction();
    FindFunctionAction findFunctionAction = new FindFunctionAction();

    public
    SymbolFinder(IApplication application)
    {
        this.application = application;

        this.mainWindow = application.getMainWindow();
    }

    class FindSymbolPanel extends DialogPanel {

        FindSymbolPanel(final SymbolMatcherOptions symbolMatcherOptions, String kind) {
            setLayout(new MigLayout("fill"));

            JLabel label = new JLabel("Enter " + kind + ":");
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            add(label, "wrap");

            final JTextField searchField = new JTextField(40);
            searchField.putClientProperty("JTextField.variant", "search");
            add(searchField, "wrap");
            new AutoCompleter(searchField) {
                {
                    list.setCellRenderer(new ServiceNameRenderer());
                }
                @Override
                protected boolean updateListData() {
                    String value = searchField.getText();
                    if (StringUtils.isEmpty(value)) {
                        list.setListData(Collections.EMPTY_LIST.toArray());
                    }
                    else {
                        List matchingSymbols = getMatchingSymbols(value, symbolMatcherOptions);
                        list.setListData(matchingSymbols.toArray());
                    }
                    return true;
                }
                @Override
                protected void acceptedListItem(final Object selected) {
                    if (selected == null) {
                        return;
                    }
                    textComp.setText(selected.toString());
                    // when the user hits an item in the list, we want to dispose the popup dialog,
                    // as long as the state of the application is updated correctly (e.g. tree selection).
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            onNavigateToSymbol(selected, symbolMatcherOptions);
                            FindSymbolPanel.this.dispose();
                        }
                    });
                }
            };

            searchField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onNavigateToSymbol(searchField.getText(), symbolMatcherOptions);
                }
            });
            setBorder(new EmptyBorder(2, 2, 4, 2));

            // ESC key event is registered on a component. If focus is in the text field, the text
            // field registers the ESC key event. If we do not register globally, when the focus is
            // in the auto complete list and if the user hits the ESC key, the dialog would be not
            // closed. Hence register to the entire panel and the textfield. When the focus is in
            // the text field, the ESC key will be registered twice - once in the textfield and once
            // for the entire panel. It has to be registered whenever the focus is in the list or
            // textfield.
            ActionListener disposeAction = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            };

            registerKeyboardAction(disposeAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            searchField.registerKeyboardAction(disposeAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), WHEN_FOCUSED);
        }

        void dispose() {
            Window w = (Window)SwingUtilities.getAncestorOfClass(Window.class, this);
            w.dispose();
        }

        @Override
        public boolean save() {
            return true;
        }

        @Override
        public boolean checkValid() throws IllegalStateException {
            return true;
        }

    }

    private void onFindSymbol(SymbolMatcherOptions symbolMatcherOptions, String kind, String helpId) {

        Frame frameWindow = mainWindow.getFrameWindow();
        FindSymbolPanel panel = new FindSymbolPanel(symbolMatcherOptions, kind);
        panel.setHelpId(helpId);
        PopupDialog dlg = new PopupDialog(frameWindow, panel);
        dlg.setDrawBorder(true);
        dlg.setRounded(true);
        HelpManager.setHelpIdString(dlg, helpId);
        dlg.showDialog();
    }

    private void onNavigateToSymbol(Object match, SymbolMatcherOptions symbolOptions) {
        IDesignElement root = mainWindow.getExplorerWindow().getRootElement();
        if (root instanceof TopLevelEntityExt) {
            TopLevelEntityExt topLevelEntity = (TopLevelEntityExt) root;
            if (match instanceof String) {
                List matchingSymbols = TopLevelEntityHelper.getMatchingSymbols(topLevelEntity, (String) match, symbolOptions);
                match = null;
                if (matchingSymbols.size() > 0) {
                    match = matchingSymbols.get(0);
                }
            }
            onNavigateToSymbol(root, match);
        }
    }

    public void onNavigateToSymbol(IDesignElement root, Object match) {
        if (root instanceof IServiceElementGroup) {
            IExplorerWindow explorerWindow = application.getMainWindow().getExplorerWindow();
            IServiceElementGroup serviceElementGroup = (IServiceElementGroup) root;
            if (match instanceof IServiceElement) {
                ServiceElement element = ComposerUtils.resolve(application, serviceElementGroup, (IServiceElement) match, true);
                if (element != null) {
                    explorerWindow.select(element);
                }
            } else if (match instanceof ICartridge) {
                FileElement element = ComposerUtils.resolve(application, (IServiceElementGroup) match, true);
                if (element != null) {
                    explorerWindow.select(element);
                }
            } else if (match instanceof IFunctionDef && root instanceof TopLevelEntityExt) {
                IFunctionDef iFunctionDef = (IFunctionDef) match;
                String name = iFunctionDef.getName();
                FormulaFunctionDef formulaFunctionDef = getFunction((TopLevelEntityExt) root, name);
                if (formulaFunctionDef != null) {
                    explorerWindow.select(formulaFunctionDef);
                }

            }
        }
    }

    private FormulaFunctionDef getFunction(TopLevelEntityExt topLevelEntityExt, String operation) {
        if (topLevelEntityExt instanceof Cartridge) {
            return ComposerUtils.getFunction((Cartridge)topLevelEntityExt , operation);
        } else {
            return ComposerUtils.resolve(application,topLevelEntityExt,operation,true);
        }
    }

    private List   getMatchingSymbols(String text, SymbolMatcherOptions symbolMatcherOptions) {

        IDesignElement root = mainWindow.getExplorerWindow().getRootElement();
        if (root instanceof TopLevelEntityExt) {
            TopLevelEntityExt element = (TopLevelEntityExt) root;
            symbolMatcherOptions = (SymbolMatcherOptions) symbolMatcherOptions.clone();
            if (element instanceof ICartridge) {
                symbolMatcherOptions.setIncludeReferences(true);
            }
            List matchingSymbols = TopLevelEntityHelper.getMatchingSymbols(element, text, symbolMatcherOptions);
            return matchingSymbols;
        }
        else {
            return new ArrayList();
        }
    }


    class FindSymbolAction extends ExtendedAction
    {
        FindSymbolAction()
        {
            super("Symbol ...",EmptyIcon.DEFAULT, '\u0000');
            setDescription("Find symbol");
            setHelpId("Find Symbol");
            setAccelerator("ctrl shift Y");
        }

        public void actionPerformed(ActionEvent ae)
        {
            application.getMainWindow().updateEditing();
            SymbolMatcherOptions symbolMatcherOptions = new SymbolMatcherOptions();
            symbolMatcherOptions.selectAll();
            onFindSymbol(symbolMatcherOptions, "Symbol", getHelpId());
        }
    }

    class FindCartridgeAction extends ExtendedAction
    {
        FindCartridgeAction()
        {
            super("Cartridge ...",EmptyIcon.DEFAULT, '\u0000');
            setDescription("Find Cartridge");
            setHelpId("Find Cartridge");
            setAccelerator("ctrl shift C");
        }

        public void actionPerformed(ActionEvent ae)
        {
            application.getMainWindow().updateEditing();
            SymbolMatcherOptions symbolMatcherOptions = new SymbolMatcherOptions();
            symbolMatcherOptions.setCartridge(true);
            onFindSymbol(symbolMatcherOptions, "Cartridge Name", getHelpId());
        }
    }

    class FindServicesAction extends ExtendedAction
    {
        FindServicesAction()
        {
            super("Service Element ...",EmptyIcon.DEFAULT, '\u0000');
            setDescription("Find Services in project/cartridge");
            setHelpId("Find Service Element");
            setAccelerator("ctrl shift S");
        }

        public void actionPerformed(ActionEvent ae)
        {
            application.getMainWindow().updateEditing();
            SymbolMatcherOptions symbolMatcherOptions = new SymbolMatcherOptions();
            symbolMatcherOptions.setMessage(true);
            symbolMatcherOptions.setMapping(true);
            symbolMatcherOptions.setMessageFlow(true);
            onFindSymbol(symbolMatcherOptions, "Service Name", getHelpId());
        }
    }

    class FindFunctionAction extends ExtendedAction
    {
        FindFunctionAction()
        {
            super("Function ...",EmptyIcon.DEFAULT, '\u0000');
            setDescription("Find Function");
            setHelpId("Find Function");
            setAccelerator("ctrl shift F");
        }

        public void actionPerformed(ActionEvent ae)
        {
            application.getMainWindow().updateEditing();
            SymbolMatcherOptions symbolMatcherOptions = new SymbolMatcherOptions();
            symbolMatcherOptions.setFunction(true);
            onFindSymbol(symbolMatcherOptions, "Function Name", getHelpId());
        }
    }
}
