/*
 * Loads script add-ins from the XML files in the designer configuration's addin directory and
 * turns each one into a menu action. init first calls read for every file, and read appends one
 * ScriptInfo per script-addin element to the shared scripts list. init then walks that list to
 * build the actions and place them in the main window's menus. When an action fires,
 * getActiveCartridge works out the cartridge from the explorer selection, and the script runs
 * against it.
 */
package com.ixnodor.transform.design.script;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.References;
import com.ixnodor.transform.design.app.ext.IAddin;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ScriptAddin implements IAddin {

    /**
     * Filled by read during init and then consumed by the menu-building loop; entries from all
     * files accumulate here in the order the files are read.
     */
    List scripts = new ArrayList();

    private IApplication app;

    public boolean init(IApplication app) {
        this.app = app;
        String homeDir = HomeUtils.getConfig("designer");
        File addinDir = new File(homeDir, "addin");
        String addinDirPath = addinDir.getAbsolutePath();
        List files = IOUtil.getAllFiles(addinDirPath, false, "xml");
        for (int i = 0; i < files.size(); i++) {
            String file = (String) files.get(i);
            // A failure in one file is printed and does not stop the loop over the other files.
            try {
                read(file);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < scripts.size(); i++) {
            final ScriptInfo scriptInfo = (ScriptInfo) scripts.get(i);
            String menuName = scriptInfo.getMenuName();
            // The menu path uses "->" as its separator, and its last segment is the item label;
            // for example "Tools->Export->Run Script" yields the item "Run Script" under menu
            // Tools, submenu Export.
            String[] menuNames = StringUtils.split(menuName, "->");
            String menuitemName = menuNames[menuNames.length - 1];
            boolean contextMenu = scriptInfo.isContextMenu();
            ExtendedAction simulatorAction = new ExtendedAction(menuitemName, EmptyIcon.DEFAULT, '\0') {
                {
                    setDescription(scriptInfo.getDescription());
                }

                // The active cartridge is resolved on each click, so the script sees the current
                // selection; failures are printed rather than propagated.
                public void actionPerformed(ActionEvent e) {
                    try {
                        scriptInfo.run(app, ScriptAddin.this.getActiveCartridge());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            };
            // Context-menu entries are not added to any menu here. One segment goes under Tools,
            // two give menu and item, three give menu, submenu and item; deeper paths are not
            // placed.
            if (!contextMenu) {
                IMainWindow mainWindow = app.getMainWindow();
                if (menuNames.length == 1) {
                    mainWindow.addMainMenu(simulatorAction, "Tools");
                } else if (menuNames.length == 2) {
                    mainWindow.addMainMenu(simulatorAction, menuNames[0]);
                } else if (menuNames.length == 3) {
                    mainWindow.addMainMenu(simulatorAction, menuNames[0], menuNames[1]);
                }
            }
        }

        return true;
    }

    public void exit(IApplication app) {
    }

    private void read(String fileName) throws IOException, SAXException, ParserConfigurationException {
        Document document = XMLUtils.createDocument(fileName);
        Element documentElement = document.getDocumentElement();
        NodeList nodeList = XMLUtils.getChildElementsByTagName(documentElement, "script-addin");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element node = (Element) nodeList.item(i);
            String name = XMLUtils.getSingleChildElementValue(node, "name");
            String scriptFileName = XMLUtils.getSingleChildElementValue(node, "script-filename");
            String menuName = XMLUtils.getSingleChildElementValue(node, "menuname");
            String contextMenuName = XMLUtils.getSingleChildElementValue(node, "context-menuname");
            // menuname takes precedence; only when it is absent is context-menuname used, and that
            // absence alone marks the entry as a context-menu script.
            String mName = (menuName == null) ? contextMenuName : menuName;
            boolean contextMenu = (menuName == null);
            ScriptInfo scriptInfo = new ScriptInfo(name, scriptFileName, mName, contextMenu);
            scripts.add(scriptInfo);
        }
    }

    public Cartridge getActiveCartridge() {
        IDesignElement selElm = app.getMainWindow().getExplorerWindow().getSelectedElement();
        if (selElm != null) {
            IDesignElement cat = selElm.getAncestorElement(Cartridge.class);
            if (cat != null) {
                IDesignElement parent = cat.getParent();
                // While the cartridge found sits under a References node, the loop moves up to the
                // next Cartridge ancestor. It stops when the parent is something else or no
                // further Cartridge exists, so the result is the outermost cartridge in that
                // chain.
                while (parent != null && parent instanceof References) {
                    IDesignElement outer = parent.getAncestorElement(Cartridge.class);
                    if (outer == null) break;
                    cat = outer;
                    parent = cat.getParent();
                }
            }
            // Null is returned when nothing is selected or when the selection has no Cartridge
            // ancestor.
            return (Cartridge) cat;
        }
        return null;
    }

}
