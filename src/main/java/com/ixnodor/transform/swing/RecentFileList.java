/*
 * Keeps a most-recently-used list of file paths in the configuration section "MRU_" plus mruName,
 * stored under keys file0, file1 and so on, and builds a menu from it. Each public operation reads
 * the list from configuration, changes it and writes it back, so the configuration is the only
 * lasting state; until init is called, reads return nothing and writes are skipped. When a base
 * directory is given, existing files are stored relative to it and turned back into absolute
 * canonical paths on read. Picking a menu entry sends an ActionEvent with id RECENT_FILE_SELECTED
 * and the path as command to the listener.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.ISection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class RecentFileList
{
    /**
     * Longest menu label in characters; longer paths are shortened with "..." by
     * IOUtil.getCompressedFileName.
     */
    final static int MAX_MENU_LENGTH = 75;

    String mruName;
    /**
     * Maximum number of entries read from configuration and shown in the menu.
     */
    int size;

    JMenu menu;
    ActionListener listener;
    public final static int RECENT_FILE_SELECTED = 103;

    private IConfiguration config;
    private String relativeTo;
    /**
     * Used as both the label and the action path of the last menu item; choosing it writes an
     * empty list.
     */
    public final static String CLEAR_LIST_MENU = "Clear List";

    public RecentFileList(String mruName, int size, ActionListener listener)
    {
        this.size = size;
        this.mruName = mruName;
        this.listener = listener;
    }

    /**
     * Must run before the list can be read or written; a null relativeTo turns off relative path
     * handling.
     */
    public void init(IConfiguration config, String relativeTo)
    {
        this.config = config;
        this.relativeTo = relativeTo;
    }

    public List getRecentFiles()
    {
        List recentFiles = new ArrayList();
        read(recentFiles);
        return recentFiles;
    }

    /**
     * Appends entries from file0 up to file(size-1) and stops at the first missing key, so a gap
     * ends the list.
     */
    public void read(List mruList)
    {
        if ( config == null )
        {
            return;
        }

        ISection sec = config.getSection("MRU_" + mruName);

        for (int i = 0; i < size; i++)
        {
            String fileName = sec.getKeyValue("file" + i, null);

            if (fileName == null)
            {
                break;
            }
            if (relativeTo != null) {
                // If this is not a absolute file name the make it absolute.
                File file = new File (fileName);
                // A relative name that does not exist under relativeTo is kept exactly as stored.
                if (!file.isAbsolute())
                {
                    File absFile = new SafeFile(relativeTo, fileName);
                    if (absFile.exists())
                    {
                        fileName = absFile.getPath();
                        try
                        {
                            // If canonicalisation fails, the joined path from the previous step
                            // stays in use.
                            fileName = absFile.getCanonicalPath();
                        }
                        catch (IOException e)
                        {
                            // Keep the non-canonical path.
                        }
                    }
                }
            }

            // Removing before adding moves a repeated name to the end, so each name appears only
            // once, at its last position.
            mruList.remove(fileName);
            mruList.add(fileName);
        }
    }
    
    /**
     * Replaces the whole section. Files that exist are stored relative to relativeTo, and other
     * names are stored as given; a null entry stops the writing.
     */
    public void write(List mruList) {
        if ( config == null )
        {
            return;
        }

        ISection sec = config.getSection("MRU_" + mruName);
        sec.removeAllKeys();

        int i = 0;
        for (int j=0; j<mruList.size(); j++) 
        {
            String fileName = (String)mruList.get(j);

            if ( fileName == null )
            {
                break;
            }
            if (relativeTo != null)
            {
                if (new SafeFile(fileName).exists()) {
                    fileName = IOUtil.getRelativePath(new SafeFile(relativeTo), new File(fileName));
                }
            }
            sec.addKeyValue("file" + i, fileName);

            if (i > size)
            {
                break;
            }
            i++;
        }
    }

    List read()
    {
        List mruList = new ArrayList();

        read(mruList);
        return mruList;
    }
    /**
     * Returns the newest entry, which add always places at index 0, or null when the list is
     * empty.
     */
    public String getRecent()
    {
        List mruList = read();

        if ( mruList.size() > 0 )
        {
            return (String) mruList.get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * Reads the list, drops an existing entry that matches ignoring case, puts pathName first and
     * writes everything back. The method is synchronized so that two adds on this object cannot
     * interleave their read and write.
     */
    public synchronized void add(String pathName)
    {
        List mruList = read();

        remove(mruList, pathName);

        mruList.add(0, pathName);

        write(mruList);
    }
    /**
     * Removes only the first case-insensitive match, which is enough because read leaves no
     * duplicates.
     */
    private void remove(List mruList, String pathName) {
        Iterator it = mruList.iterator();

        while (it.hasNext())
        {
            String name = (String) it.next();

            if (comparePaths(name, pathName))
            {
                it.remove();
                break;
            }
        }
    }

    public void setMenu(JMenu menu) {
        // The field must be assigned before hookMRUMenu, because updateMRUMenu works on this.menu
        // and not on the parameter.
        this.menu = menu;
        hookMRUMenu(menu);
    }

    /**
     * Looks for a top-level menu whose text equals parentName and adds a new submenu named
     * menuName to it. Returns false and leaves the menu field unchanged when no menu matches.
     */
    public boolean setupMenu(JMenuBar menuBar, String menuName, String parentName) {
        for (int i = 0; i < menuBar.getMenuCount(); i++)
        {
            if (parentName.equals(menuBar.getMenu(i).getText()))
            {
                menu = new JMenu(menuName);
                menuBar.getMenu(i).add(menu);
                hookMRUMenu(menu);
                return true;                
            }
        }
        return false;
    }
    /**
     * Ignores case, so "C:\A.txt" and "c:\a.txt" count as the same entry.
     */
    static boolean comparePaths(String pathOne, String pathTwo)
    {
        return pathOne.equalsIgnoreCase(pathTwo);
    }

    void removeMenus()
    {
        menu.removeAll();
    }

    /**
     * The first entry gets the Ctrl+J accelerator. The separator and the clear item are always
     * added, even when the list is empty.
     */
    void addMenus()
    {
        List mruList = read();
        Iterator it = mruList.iterator();
        int i = 0;

        while(it.hasNext() && (i < size) )
        {
            String name = (String)it.next();
            String menuName = IOUtil.getCompressedFileName(name, MAX_MENU_LENGTH, "...");

            JMenuItem item = addMenuItem(menu, menuName, name);
            if (i == 0) {
                item.setAccelerator(KeyStroke.getKeyStroke("ctrl J"));
            }
            i++;
        }
        menu.addSeparator();
        addMenuItem(menu, CLEAR_LIST_MENU, CLEAR_LIST_MENU);
    }

    void updateMRUMenu()
    {
        removeMenus();
        addMenus();
    }

    void fileSelected(String pathName)
    {
        if ( listener != null )
        {
            listener.actionPerformed(new ActionEvent(this, RECENT_FILE_SELECTED, pathName));
        }
    }

    JMenuItem addMenuItem(JMenu menu, String menuName, String menuPath)
    {
        JMenuItem menuItem = new JMenuItem(menuName);

        menu.add(menuItem);

        // The anonymous listener captures menuPath, which tells the clear item apart from file
        // entries.
        menuItem.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if (menuPath.equals(CLEAR_LIST_MENU ) ) {
                        // just clear the entire list...
                        write(new ArrayList());
                    }                    
                    else {
                        fileSelected(menuPath);
                    }
                }
            }
        );

        return menuItem;
    }

    /**
     * Fills the menu now and rebuilds it each time it is selected, so it always shows the current
     * configuration.
     */
    void hookMRUMenu(JMenu menu)
    {
        updateMRUMenu();

        menu.addMenuListener(
            new MenuListener()
            {
                public void menuSelected(MenuEvent e)
                {
                    updateMRUMenu();
                }
                public void menuDeselected(MenuEvent e)
                {
                }
                public void menuCanceled(MenuEvent e)
                {
                }
            }
            );
    }
    
    public void finish()
    {
    }
}
