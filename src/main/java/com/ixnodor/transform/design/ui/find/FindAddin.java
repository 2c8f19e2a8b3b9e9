/*
 * Wires text search into the designer through actions for a toolbar combo box, find and find-next
 * in the active element, and a "find in path" search over the explorer's element tree. In-element
 * searches hand a FindProperties loaded from the "SEARCH_SETTINGS" config section to the active
 * design element UI. Path searches load a DesignElementFindProperties from "SEARCH_PATH_SETTINGS"
 * and walk the tree, collecting matches in a listener whose list is shown in the search results
 * window and summarised in the output tab. The recent search and replace texts live in the shared
 * global FindInfo: init loads them from config, a change listener keeps the combo and config in
 * step, and onExit writes them back. init must run before the handlers, since it captures the
 * config, windows and result UI they rely on.
 */
package com.ixnodor.transform.design.ui.find;

import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.FindMessage;
import com.ixnodor.transform.design.FindMessageListenerImpl;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.ext.IAddin;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.app.ext.IOutputTab;
import com.ixnodor.transform.design.app.ext.IOutputWindow;
import com.ixnodor.transform.design.ui.IDesignElementUI;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.FindComboBox;
import com.ixnodor.transform.swing.GenericDialog;
import com.ixnodor.transform.swing.GenericPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.NotificationLabel;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.text.FindInfo;
import com.ixnodor.transform.util.AbstractTask;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.ISection;
import com.ixnodor.transform.util.StringUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FindAddin implements IAddin {
    public static final String EDIT_FIND = "EDIT_FIND";
    public static final String EDIT_FIND_NEXT = "EDIT_FIND_NEXT";
    public static final String EDIT_FIND_IN_PATH_NEXT = "EDIT_FIND_IN_PATH_NEXT";
    public static final String SEARCH_IN_DESIGN_ELEMENT_XML = "FindInPath.xml";
    public static final String SEARCH_REPLACE_IN_DESIGN_ELEMENT_XML = "ReplaceInPath.xml";
    public static final String SEARCH_IN_DESIGN_ELEMENT_SIMPLE_XML = "FindInPathSimple.xml";
    public static final String FIND_IN_DESIGN_ELEMENT = "FIND_IN_DESIGN_ELEMENT";
    public static final String REPLACE_IN_DESIGN_ELEMENT = "REPLACE_IN_DESIGN_ELEMENT";
    /**
     * Built at construction, so it exists before init; pressing find in the combo runs
     * onEditFindNext, the same path as F3.
     */
    private FindComboBox findComboBox = new FindComboBox("Search");
    /**
     * Set in init; these stay null until then.
     */
    private IConfiguration config;
    IApplication app;
    private IExplorerWindow explorer;
    private IOutputTab messageTab;
    IMainWindow mainWindow;
    IOutputWindow outputWindow;
    FindListUI findUI;
    /**
     * Config sections holding the recent lists as keys Text0, Text1, ... written by writeList and
     * read by readList.
     */
    static String FIND_LIST_SECTION = "FindList";
    static String REPLACE_LIST_SECTION = "ReplaceList";
    /**
     * Created in readSearchSettings and detached in onExit.
     */
    ChangeListener globalFindChangeListener;
    /**
     * writeList stores at most this many entries, e.g. a 25-item list is saved as Text0..Text19
     * and the last five are dropped from config.
     */
    private static final int MAX_MRU_SIZE = 20;
    private Designer designer;

    public FindAddin(Designer designer) {
        this.designer = designer;
        FindComboBox.FindActionListener listener = new FindComboBox.FindActionListener() {
            public void actionPerformed(ActionEvent e) {
                onEditFindNext();
            }
        };
        findComboBox.addFindActionListener(listener);

        HelpManager.setHelpIdString(findComboBox, "Find in UI");
    }

    /**
     * Order matters: config and windows are captured first because FindListUI, the output window
     * registration and read() all depend on them. Always returns true.
     */
    public boolean init(IApplication app) {
        this.app = app;
        this.config = app.getConfig();
        this.mainWindow = app.getMainWindow();
        this.explorer = mainWindow.getExplorerWindow();
        this.messageTab = mainWindow.getOutputTab();

        this.outputWindow = mainWindow.getOutputWindow();
        this.findUI = new FindListUI(app, mainWindow);
        // Registers the results panel under its own window name with the "alt 4" shortcut; findAll
        // and setMatchesComplete later open it by the name "Search Results".
        outputWindow.addWindow(findUI.getWindowName(), "alt 4", findUI);
        mainWindow.getWindowGroup("Task Pane");

        // Loads the recent lists into the global FindInfo and starts listening for changes to it.
        read();

        return true;
    }

    public void exit(IApplication app) {

    }

    /**
     * Detaches the listener so global changes no longer touch the combo or config, then saves the
     * lists one last time.
     */
    public void onExit() {
        FindInfo.getGlobalFindInfo().removeChangeListener(globalFindChangeListener);
        write();
    }

    public void read() {
        readSearchSettings();
    }

    public void write() {
        writeSearchSettings();
    }

    /**
     * Builds a new map on each call, keyed by the command ids under which the application looks
     * the actions up. Each action keeps a reference to this add-in and forwards to one of its
     * private handlers.
     */
    public Map getActions() {
        Map actions = new HashMap();
        actions.put("SPEEDBAR-SEARCH", new SpeedBarAction(this));

        actions.put(FIND_IN_DESIGN_ELEMENT, new DesignElementFindAction(this));
        actions.put(EDIT_FIND, new FindAction(this));
        actions.put(EDIT_FIND_NEXT, new FindNextAction(this));
        actions.put(EDIT_FIND_IN_PATH_NEXT, new FindNextInPathAction(this));

        return actions;
    }

    public FindComboBox getFindCombo() {
        return findComboBox;
    }

    /**
     * Moves focus to the combo box and selects its text so typing replaces it.
     */
    static class SpeedBarAction extends AbstractAction {
        final FindAddin addin;

        SpeedBarAction(FindAddin addin) {
            super("Speed-Bar");
            this.addin = addin;
        }

        public void actionPerformed(ActionEvent e) {
            addin.onSpeedBarAction();
        }
    }

    static class DesignElementFindAction extends ExtendedAction {
        final FindAddin addin;

        DesignElementFindAction(FindAddin addin) {
            super("Find in Path ...", "/images/findinpath.gif");
            this.addin = addin;

            setDescription("Find a string in document (all nodes)");
            setHelpId("Find in Path");
        }

        public void actionPerformed(ActionEvent e) {
            // Main window editing is updated before the dialog opens and the path search reads the
            // element tree.
            addin.app.getMainWindow().updateEditing();
            addin.onFindInPath();
        }
    }

    /**
     * This is currently not used.
     */
    static class DesignElementFindReplaceAction extends ExtendedAction {
        final FindAddin addin;

        DesignElementFindReplaceAction(FindAddin addin) {
            super("Replace in Path ...", "/images/findinpath.gif");
            this.addin = addin;

            setDescription("Find a string in document (all nodes) and replace it with another");
            setHelpId("Replace in Path");
        }

        public void actionPerformed(ActionEvent e) {
            addin.app.getMainWindow().updateEditing();
            addin.onFindReplaceInPath();
        }
    }

    static class FindAction extends ExtendedAction {
        final FindAddin addin;

        FindAction(FindAddin addin) {
            super("Find ...", "/images/find.gif");
            this.addin = addin;

            setMnemonic('F');
            setDescription("Find the specified text in active element");
            setAccelerator("ctrl F");
            setHelpId("Find in UI");
        }

        /**
         * Runs onEditFind, which passes the search to the active element UI.
         */
        public void actionPerformed(ActionEvent e) {
            addin.onEditFind();
        }
    }

    static class FindNextAction extends ExtendedAction {
        final FindAddin addin;

        FindNextAction(FindAddin addin) {
            super("Find Next", "/images/findagain.gif");
            this.addin = addin;

            setDescription("Repeat find in active element");
            setAccelerator("F3");
            setHelpId("Find in UI");
        }

        /**
         * Runs onEditFindNext, which searches again in the active element UI without persisting
         * settings.
         */
        public void actionPerformed(ActionEvent e) {
            addin.onEditFindNext();
        }
    }

    static class FindNextInPathAction extends ExtendedAction {
        final FindAddin addin;

        FindNextInPathAction(FindAddin addin) {
            super("Find In Path", "/images/findinpath.gif");
            this.addin = addin;

            setDescription("Find text in path");
            setHelpId("Find in Path");
        }

        public void actionPerformed(ActionEvent e) {
            // Repeats the path search with the saved path settings, without showing a dialog.
            addin.onFindNextInPath();
        }
    }

    Frame getFrameWindow() {
        return app.getMainWindow().getFrameWindow();
    }

    private void onFindNextInPath() {
        DesignElementFindProperties designElementFindProperties = getFindInPathProperties();
        // Done before reading the global text, so a non-empty combo selection becomes the search
        // text; otherwise the previous global text is used.
        addSelectionToGlobalFind();
        String searchText = FindInfo.getGlobalFindInfo().getSearchText();
        searchText = StringUtils.fixNull(searchText);
        designElementFindProperties.setProperty("Search.Text", searchText);
        find(designElementFindProperties);
    }

    private void onFindInPath() {
        // When the dialog resource is missing, the method returns without any message.
        InputStream is = getFindInDesignElementXML();
        if (is != null) {
            DesignElementFindProperties designElementFindProperties = getFindInPathProperties();
            GenericDialog searchDialog = new GenericDialog(getFrameWindow(), "Find in Path", is, designElementFindProperties);
            GenericPanel genericPanel = searchDialog.getGenericPanel();
            List searchList = FindInfo.getGlobalFindInfo().getSearchList();
            // The dialog's search field gets the global recent list as its choices; that same list
            // object is updated and set back below.
            genericPanel.setComboItems("Search.Text", searchList, true);
            searchDialog.setHelpId("Find in path", HelpManager.getHelpManager());
            searchDialog.setLocationRelativeTo(searchDialog.getParent());
            searchDialog.setVisible(true);
            // isOK is read right after setVisible returns, so the dialog's result must be ready at
            // that point.
            if (searchDialog.isOK()) {
                // designElementFindProperties is read again after the dialog, so the text and
                // scope entered are expected in that object. The returned map updates the
                // in-element FindProperties too, so both kinds of search share the chosen options.
                Map updatedPropertiesMap = (Map) searchDialog.getComponentObject();
                FindProperties findProperties = getFindProperties();
                findProperties.updateFindProperties(updatedPropertiesMap);
                FindInfo.addMRUList(searchList, designElementFindProperties.getProperty("Search.Text"));
                FindInfo.getGlobalFindInfo().setSearchList(searchList);
                find(designElementFindProperties);
                // Both setting sets are saved only after the search has been started, and only
                // when the dialog was accepted.
                saveDesignElementSearchSettings(designElementFindProperties);
                saveFindProperties(findProperties);
            }
        }
    }

    private void onFindReplaceInPath() {
        // Follows the same flow as onFindInPath with the replace dialog, but fills no combo items
        // and leaves the recent list unchanged.
        InputStream is = FindAddin.class.getResourceAsStream(SEARCH_REPLACE_IN_DESIGN_ELEMENT_XML);
        if (is != null) {
            DesignElementFindProperties designElementFindProperties = getFindInPathProperties();
            GenericDialog searchDialog = new GenericDialog(getFrameWindow(), "Replace in Path", is, designElementFindProperties);
            searchDialog.setHelpId("Replace in Path", HelpManager.getHelpManager());
            searchDialog.setLocationRelativeTo(searchDialog.getParent());
            searchDialog.setVisible(true);
            if (searchDialog.isOK()) {
                Map updatedPropertiesMap = (Map) searchDialog.getComponentObject();
                FindProperties findProperties = getFindProperties();
                findProperties.updateFindProperties(updatedPropertiesMap);
                find(designElementFindProperties);
                saveDesignElementSearchSettings(designElementFindProperties);
                saveFindProperties(findProperties);
                List list = findUI.getFindList();
                for (int i = 0; i < list.size(); i++) {
                    FindMessage findMessage = (FindMessage) list.get(i);
                    findMessage.getLocationString();
                    findMessage.getProperty();
                }
            }
        }
    }

    /**
     * can be called from external code.
     */
    public void find(DesignElementFindProperties designElementFindProperties) {
        // The output tab is cleared first; if the tree has no root, nothing is searched and the
        // tab stays empty.
        messageTab.clear();
        if (designElementFindProperties.getProperty("Search.Scope") == null) {
            // A missing scope defaults to the whole tree.
            designElementFindProperties.setProperty("Search.Scope", "Search.Scope.All");
        }
        IDesignElement cat = explorer.getRootElement();
        IDesignElement selElm = explorer.getSelectedElement();
        PrintWriter outputStream = messageTab.getAsWriter();
        if (cat != null) {
            FindMessageListenerImpl listener = new FindMessageListenerImpl(cat, outputStream, outputStream);
            listener.setApplication(app);
            String scope = designElementFindProperties.getProperty("Search.Scope");
            // Exactly one flag can be true. An unrecognised scope matches no branch, so only the
            // status text changes.
            boolean prj = "Search.Scope.All".equals(scope);
            boolean elmAndChildren = "Search.Scope.Selected.IncludeChild".equals(scope);
            boolean elmOnly = "Search.Scope.Selected".equals(scope);
            try {
                app.getMainWindow().setStatusText("Find ...");
                // Both selection scopes need a selected element. The exception is caught below and
                // shown as an error dialog, as is any IllegalArgumentException raised by the
                // element search itself.
                if ((elmAndChildren || elmOnly) && selElm == null) {
                    throw new IllegalArgumentException("No element is selected.");
                }
                // The two tree scopes run in a background task and return at once. The
                // selected-only scope searches synchronously and reports its result straight away.
                if (prj) {
                    findAll(cat, designElementFindProperties, listener);
                } else if (elmAndChildren) {
                    findAll(selElm, designElementFindProperties, listener);
                } else if (elmOnly) {
                    listener.setCurrentElement(selElm);
                    selElm.find(designElementFindProperties, listener);
                    listener.unsetCurrentElement(selElm);
                    setMatchesComplete(listener.getMatches());
                }
            } catch (IllegalArgumentException e) {
                DetailMessagePane.showMessageDialog(getFrameWindow(), e.getMessage(), "Search Error", JOptionPane.ERROR_MESSAGE);
            } finally {
                // For the tree scopes this runs as soon as the task is queued, and the task then
                // sets its own busy status.
                app.getMainWindow().setStatusText("Done");
            }
        }
    }

    /**
     * Prepares the listener and clears the results list on the calling thread, then runs the tree
     * search as a background task that streams results to the UI.
     */
    private void findAll(final IDesignElement cat, final DesignElementFindProperties designElementFindProperties, final FindMessageListenerImpl listener) {
        final Icon busyIcon = ImageUtils.getImage("/images/busy.gif", this);
        listener.setCurrentElement(cat);
        mainWindow.getOutputWindow().setWindowVisible("Search Results", true);
        findUI.setFindList(new ArrayList()); // clear area. start with new list
        AbstractTask task = new AbstractTask("Find", "Find") {
            public Object run() throws Exception {
                try {
                    // The observer is called during the search. It pushes a snapshot only when the
                    // match count has changed, e.g. notifications at sizes 0, 3, 3, 5 produce
                    // updates for 3 and 5 only. Copying the list keeps the UI away from the live
                    // list still being filled.
                    designElementFindProperties.setObserver(new Observer() {
                        int matchesSize = 0;

                        public void update(Observable o, Object arg) {
                            List matches = listener.getMatches();
                            if (matches.size() != matchesSize) {
                                final List allMatches = new ArrayList(matches);
                                matchesSize = matches.size();
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        setMatches(allMatches);
                                    }
                                });
                            }
                        }
                    });

                    app.getMainWindow().setStatusText("Find ...", busyIcon);
                    taskDisplayer.setCompletionStatus(50, 2);
                    taskDisplayer.setIndeterminate();
                    cat.findAll(designElementFindProperties, listener);
                    listener.unsetCurrentElement(cat);
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            setMatchesComplete(listener.getMatches());
                            if (designElementFindProperties.isStop()) {
                                mainWindow.setStatusText("Search Stopped. ");
                            }
                        }
                    });
                }
                return null;
            }

            // Besides stopping the task, it sets the stop flag on the shared properties that the
            // completion step checks.
            public synchronized void stop() {
                super.stop();
                designElementFindProperties.setStop(true);
            }
        };
        app.addBackgroundTask(task);
    }

    /**
     * Interim update during a running search; it shows the list but prints no count.
     */
    public void setMatches(List matches) {
        findUI.setFindList(matches);
    }

    /**
     * Final update: 1 match prints "1 Match", 3 print "3 Matches", and the results window is
     * opened. With zero matches it prints "Search completed." and leaves the window as it is.
     */
    public void setMatchesComplete(List matches) {
        findUI.setFindList(matches);
        int matchesCount = matches.size();
        PrintWriter outputStream = messageTab.getAsWriter();
        if (matchesCount != 0) {
            String matchStr = matchesCount + " Match";
            if (matchesCount > 1) {
                matchStr += "es";
            }
            outputStream.println(matchStr);
            mainWindow.setStatusText("Search completed. " + matchStr, getImage("/images/ok.gif"));
            mainWindow.getOutputWindow().setWindowVisible("Search Results", true);
        } else {
            outputStream.println("Search completed.");
            mainWindow.setStatusText("Search completed. No matches found", getImage("/images/ok.gif"));
        }
    }

    public void clearMatches() {
        findUI.clearFindList();
    }

    private void onSpeedBarAction() {
        findComboBox.requestFocus();
        findComboBox.getEditor().selectAll();
    }

    /**
     * Resolved relative to this class's package; returns null when the resource is missing.
     */
    public InputStream getFindInDesignElementXML() {
        return FindAddin.class.getResourceAsStream(SEARCH_IN_DESIGN_ELEMENT_XML);
    }

    /**
     * Returns a fresh object on each call, so dialog edits reach config only through
     * saveDesignElementSearchSettings.
     */
    DesignElementFindProperties getFindInPathProperties() {
        DesignElementFindProperties findInPathProperties = new DesignElementFindProperties();
        SearchSettingsUtil.readSettingsFromConfig(config, "SEARCH_PATH_SETTINGS", findInPathProperties);
        return findInPathProperties;
    }

    private void saveDesignElementSearchSettings(DesignElementFindProperties designElementFindProperties) {
        SearchSettingsUtil.writeSettingsIntoConfig(config, "SEARCH_PATH_SETTINGS", designElementFindProperties);
    }

    /**
     * Loads both lists, then registers the listener. Each call adds another listener, and only the
     * last one is stored for removal in onExit, so this should run once.
     */
    private void readSearchSettings() {
        FindInfo globalFindInfo = FindInfo.getGlobalFindInfo();
        globalFindInfo.setSearchList(readList(FIND_LIST_SECTION));
        globalFindInfo.setReplaceList(readList(REPLACE_LIST_SECTION));

        // Any change to the global FindInfo refreshes the combo and saves both lists, so changes
        // made through other find UIs reach config.
        globalFindChangeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateComboFromGlobal();
                writeSearchSettings();
            }
        };
        globalFindInfo.addChangeListener(globalFindChangeListener);
        updateComboFromGlobal();
    }

    private void updateComboFromGlobal() {
        FindInfo globalFindInfo = FindInfo.getGlobalFindInfo();
        findComboBox.setList(globalFindInfo.getSearchList());
    }

    /**
     * Reads keys Text0 up to the section's count minus one, which relies on the contiguous keys
     * that writeList writes. A missing key yields an empty string, and an empty section yields an
     * empty list.
     */
    private List readList(String sectionName) {
        List searchList = new ArrayList();
        ISection section = config.getSection(sectionName);
        String item;
        for (int i = 0; i < section.getCount(); i++) {
            item = section.getKeyValue("Text" + i, "");
            searchList.add(item);
        }
        return searchList;
    }

    /**
     * Clearing the section first keeps stale keys from a longer earlier list from surviving. Items
     * are cast to String, so the list must hold only strings.
     */
    public void writeList(List list, String sectionName) {
        ISection section = config.getSection(sectionName);
        section.removeAllKeys();
        int size = Math.min(list.size(), MAX_MRU_SIZE);
        String text;
        for (int i = 0; i < size; i++) {
            text = (String) list.get(i);
            section.addKeyValue("Text" + i, text);
        }
    }

    private void writeSearchSettings() {
        FindInfo globalFindInfo = FindInfo.getGlobalFindInfo();
        writeList(globalFindInfo.getSearchList(), FIND_LIST_SECTION);
        writeList(globalFindInfo.getReplaceList(), REPLACE_LIST_SECTION);
    }

    /**
     * Builds a fresh object from "SEARCH_SETTINGS", then overrides the items and the search text
     * with the global FindInfo values.
     */
    FindProperties getFindProperties() {
        FindProperties findProperties = new FindProperties();
        SearchSettingsUtil.readSettingsFromConfig(config, "SEARCH_SETTINGS", findProperties);
        FindInfo globalFindInfo = FindInfo.getGlobalFindInfo();
        List searchList = globalFindInfo.getSearchList();
        findProperties.setFindItems(searchList);
        findProperties.setProperty("Search.Text", globalFindInfo.getSearchText());
        return findProperties;
    }

    void saveFindProperties(FindProperties findProperties) {
        SearchSettingsUtil.writeSettingsIntoConfig(config, "SEARCH_SETTINGS", findProperties);
    }

    /**
     * Returns null when no element UI is active. Otherwise the combo's current text replaces the
     * search text before the UI initialises its properties from it.
     */
    private IDesignElementUI getFindDesignElementUI(FindProperties findProperties) {
        IDesignElementUI selElmUI = mainWindow.getDesignElementWindow().getDesignElementUI();
        if (selElmUI != null) {
            String searchText = findComboBox.getSelectedText();
            findProperties.setProperty("Search.Text", searchText);
            selElmUI.initProperties(findProperties);
            return selElmUI;
        }
        return null;
    }

    /**
     * Nothing happens without an active element UI. The combo's items replace the global list as
     * find choices.
     */
    private void onEditFind() {
        FindProperties findProperties = getFindProperties();
        IDesignElementUI selElmUI = getFindDesignElementUI(findProperties);
        if (selElmUI != null) {
            findProperties.setFindItems(findComboBox.getItems());
            if (selElmUI.onFind(findProperties) == false) {
                NotificationLabel.showNotification(getFrameWindow(), "Cannot find the string '" + findProperties.getProperty("Search.Text") + "'", 1);
            }
            // Search.Text is read back after onFind, since the text actually searched for may
            // differ. It is recorded and the settings are saved whether or not a match was found.
            String newSearchText = findProperties.getProperty("Search.Text");
            addToGlobalFind(newSearchText);
            saveFindProperties(findProperties);
        }
    }

    /**
     * Unlike onEditFind, a miss shows a modal information dialog instead of a notification, and no
     * settings are saved.
     */
    private void onEditFindNext() {
        FindProperties findProperties = getFindProperties();
        addSelectionToGlobalFind();
        String searchText = findComboBox.getSelectedText();
        findProperties.setProperty("Search.Text", searchText);
        IDesignElementUI selElmUI = getFindDesignElementUI(findProperties);
        if (selElmUI != null) {
            if (selElmUI.find(findProperties) == false) {
                DetailMessagePane.showMessageDialog(getFrameWindow(), "Cannot find the string '" + findProperties.getProperty("Search.Text") + "'",
                        "Not Found", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    private static ImageIcon getImage(String name) {
        return ImageUtils.getImage(name, FindAddin.class);
    }

    private void addSelectionToGlobalFind() {
        String searchText = findComboBox.getSelectedText();
        addToGlobalFind(searchText);
    }

    private void addToGlobalFind(String newSearchText) {
        // Null or empty text is ignored. Otherwise the text is added to the combo, to the global
        // recent list and as the current global text, and the lists are persisted.
        if (StringUtils.isNotEmpty(newSearchText)) {
            findComboBox.addToCombo(newSearchText);
            FindInfo globalFindInfo = FindInfo.getGlobalFindInfo();
            List searchList = globalFindInfo.getSearchList();
            FindInfo.addMRUList(searchList, newSearchText);
            globalFindInfo.setSearchText(newSearchText);
            writeSearchSettings();
        }
    }

}
