/*
 * Builds a read-only "about" panel for the designer: two shaded boxes at the top show the
 * application build and licence details and the running JRE and OS, and a table below lists
 * component versions with licence expiry. The constructor lays out the widgets in jbInit, then
 * populate gathers the Composer entry, format plugins, add-ins and code generators from the given
 * CartridgeDesigner into NameVersion rows. Those rows feed VersionTableModel, which turns each
 * expiry into "Never", "Invalid License" or a formatted date. populate needs the designer field,
 * so it must run only after that field is assigned.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.VersionInfo;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.design.codegen.CGManager;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.EtchedRoundedBorder;
import com.ixnodor.transform.swing.JHTMLTextLabel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

public class DesignerVersionInfoPanel extends DialogPanel {
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");

    JPanel basePanel = new JPanel();

    BaseTable jPlugInVersionTable = new BaseTable();
    JLabel pluginVersionLabel = new JLabel("Component Versions");

    JHTMLTextLabel versionText = new JHTMLTextLabel();

    JLabel jreVersionText = new JLabel();

    CartridgeDesigner designer = null;

    /**
     * Any exception from layout or population is only logged at debug level, so a failure leaves a
     * partly filled panel rather than failing the caller.
     */
    public DesignerVersionInfoPanel(CartridgeDesigner designer, Frame frame) {
        try {
            jbInit();
            // Assigned before populate because populate dereferences designer; jbInit does not use
            // it.
            this.designer = designer;

            populate();

            this.setPreferredSize(new Dimension(625, 500));
            setHelpId("Designer Version Info");
        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    void jbInit() throws Exception {
        // The first array lists column sizes and the second row sizes; the table sits in the FILL
        // row, index 5 of the row list, so it takes whatever height the fixed rows leave.
        double[][] tableLayoutInfo = {{12.0, TableLayout.PREFERRED, 20.0, TableLayout.PREFERRED, 10.0, TableLayout.FILL, 12.0},
            {12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 2.0, TableLayout.FILL, 20.0, TableLayout.PREFERRED, 12.0}};
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);

        basePanel.setLayout(tableLayout);

        basePanel.add(createDarkerPanel(versionText, "Designer"), "1,1");
        basePanel.add(createDarkerPanel(jreVersionText, "JRE"), "3,1");

        basePanel.add(pluginVersionLabel, "1,3");
        basePanel.add(jPlugInVersionTable.getScrollPane(), "1,5, 5, 5");

        String productKey = DesignerApp.getProductKey();
        String licenseId = DesignerApp.getLicenseIdString();
        String clientId = DesignerApp.getClientId();

        // Product key, licence id and client lines are appended only when StringUtils.isNotEmpty
        // holds for them, so the box shrinks when licence data is absent.
        String versonString = "<html> <body>" + "<font size='4'><b>" + DesignerConstants.APPLICATION_NAME + " " + DesignerConstants.VERSION_STR + "&nbsp;&nbsp;&nbsp;</b></font>"
                + "<br><font size='2'>" + "Build #" + DesignerConstants.BUILD_NUMBER + "<br><font size='2'>" + "Built on : " + new SimpleDateFormat("MMM dd, yyyy").format(DesignerConstants.BUILD_DATE)
                + (StringUtils.isNotEmpty(productKey) ? ("<br><font size='2'>Product Key : " + productKey) : "")
                + (StringUtils.isNotEmpty(licenseId) ? ("<br><font size='2'>License Id  &nbsp; : " + licenseId) : "")
                + (StringUtils.isNotEmpty(clientId) ? ("<br><font size='2'>Licensed to : " + clientId) : "") + "</body></html>";
        versionText.setText(versonString);

        String patchLevel = System.getProperty("sun.os.patch.level");
        // A missing or "unknown" patch level becomes an empty string so the O/S line ends with
        // just the OS name.
        if (patchLevel == null || patchLevel.equalsIgnoreCase("unknown")) {
            patchLevel = "";
        }
        versonString = "<html> <body>" + "<font size='2'><b>" + "JRE :  " + System.getProperty("java.runtime.version") + "</b></font>" + "<br><font size='2'>" + "VM : "
                + System.getProperty("java.vm.name") + "<br><font size='2'>" + "Vendor : " + System.getProperty("java.vm.vendor") + "<br><font size='2'>" + "O/S : " + " "
                + System.getProperty("os.name") + " " + patchLevel + "</font>" + "</body></html>";

        jreVersionText.setText(versonString);

        this.setLayout(new BorderLayout());

        this.add(basePanel);
    }

    private JPanel createTitledPanel(JLabel label, String title) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder(title));
        panel.add(label, BorderLayout.NORTH);

        return panel;

    }

    /**
     * Wraps the component in a panel whose background is each colour channel scaled by 0.97 and
     * truncated, for example a channel of 200 becomes 194, with an etched rounded border and
     * 5-pixel padding; the title argument is not used in the body.
     */
    private static JPanel createDarkerPanel(JComponent toadd, String title) {
        JPanel imagePanel = new JPanel(new BorderLayout(0, 0));
        imagePanel.add(toadd);

        Color oldback = imagePanel.getBackground();

        final double FACTOR = 0.97;
        Color newback = new Color(Math.max((int) (oldback.getRed() * FACTOR), 0), Math.max((int) (oldback.getGreen() * FACTOR), 0), Math.max((int) (oldback.getBlue() * FACTOR), 0));

        imagePanel.setBackground(newback);

        imagePanel.setBorder(new CompoundBorder(new EtchedRoundedBorder(0), new EmptyBorder(5, 5, 5, 5)));

        return imagePanel;
    }

    /**
     * Rows are ordered Composer first, then format plugins, add-ins and code generators; each
     * group is a TreeSet, so it is sorted by name through NameVersion.compareTo, and a later entry
     * whose name equals an earlier one in the same group is dropped.
     */
    void populate() {
        VersionInfo currentVersion = Cartridge.getCurrentVersionInfo();

        List addins = designer.getDesigner().getAddins();
        List plugins = designer.getFormatPlugins();
        List cgs = designer.getCodeGenerators();
        Set pluginList = new TreeSet();

        for (Iterator pluginIt = plugins.iterator(); pluginIt.hasNext();) {
            CartridgeDesigner.FormatPlugin plugin = (CartridgeDesigner.FormatPlugin) pluginIt.next();
            // The display name gets a " Format" suffix, so a plugin named X is listed as "X
            // Format".
            pluginList.add(new NameVersion(plugin.getName() + " Format", plugin.getVersionInfo(), plugin.getLicenseExpiry()));
        }

        Set addinList = new TreeSet();

        // Looked up once and used both for the Composer row and as the fallback expiry for
        // add-ins.
        Date composerExpiry = designer.getDesigner().getLicenseExpiry("volante.composer");
        for (Iterator addinIt = addins.iterator(); addinIt.hasNext();) {
            Designer.AddinInfo addin = (Designer.AddinInfo) addinIt.next();
            // Add-ins without version info get no row at all.
            if (addin.getVersionInfo() != null) {
                String addinName = addin.getName().toLowerCase();
                Date licExp = designer.getDesigner().getLicenseExpiry(CartridgeDesigner.getLicenseNameFor(addinName));
                // A Date(0) expiry, which the table would show as "Invalid License", is replaced
                // by the composer licence expiry.
                if (new Date(0).equals(licExp)) {
                    licExp = composerExpiry;
                }
                addinList.add(new NameVersion(addin.getName(), addin.getVersionInfo(), licExp));
            }
        }

        Set cgList = new TreeSet();
        for (Iterator cgIt = cgs.iterator(); cgIt.hasNext();) {
            CGManager cg = (CGManager) cgIt.next();

            Date licenseExpiry = designer.getDesigner().getLicenseExpiry(CartridgeDesigner.getLicenseNameFor(cg.getLanguage()));

            cgList.add(new NameVersion(cg.getLanguage() + " Code Generator", cg.getVersionInfo(), licenseExpiry));
        }

        List nameList = new ArrayList();
        nameList.add(new NameVersion("Composer", currentVersion, composerExpiry));
        nameList.addAll(pluginList);
        nameList.addAll(addinList);
        nameList.addAll(cgList);

        VersionTableModel model = new VersionTableModel(nameList);
        jPlugInVersionTable.setModel(model);

        TableHelper.initTable(jPlugInVersionTable, false);
    }

    public boolean save() {
        return true;
    }

    public boolean checkValid() throws IllegalStateException {
        return true;
    }

    /**
     * Row value for the version table; ordering and equality in the TreeSets depend on the name
     * alone, and toString leaves out the expiry.
     */
    public static class NameVersion implements Comparable {
        private String name;

        private VersionInfo version;

        private Date expires;

        public NameVersion(String name, VersionInfo version, Date expires) {
            this.name = name;
            this.version = version;
            this.expires = expires;
        }

        @Override
        public int compareTo(Object o) {
            NameVersion other = (NameVersion) o;
            return getName().compareTo(other.getName());
        }

        public String getName() {
            return name;
        }

        public VersionInfo getVersion() {
            return version;
        }

        public Date getExpires() {
            return expires;
        }

        @Override
        public String toString() {
            return "name='" + name + '\'' + ", version=" + version;
        }

    }

    /**
     * Read-only table model over a list of NameVersion rows: column 0 is the name, 1 the
     * VersionInfo object and 2 the expiry text; edits are ignored by setValueAt and refused by
     * isCellEditable.
     */
    class VersionTableModel extends AbstractTableModel {

        String columns[] = {"Component", "Version", "License Expires"};

        List namesList;

        VersionTableModel(List namesList) {
            this.namesList = namesList;
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return columns[columnIndex];
        }

        @Override
        public Class getColumnClass(int columnIndex) {
            return String.class;
        }

        @Override
        public int getRowCount() {
            return namesList.size();
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {

            NameVersion nameVersion = (NameVersion) namesList.get(rowIndex);

            if (columnIndex == 0) {
                return nameVersion.getName();
            }

            else if (columnIndex == 1) {
                return nameVersion.getVersion();
            } else {
                // null means no expiry and shows "Never"; Date(0) shows "Invalid License"; any
                // other date is formatted as two-digit day, short month name and four-digit year.
                if (nameVersion.getExpires() == null) {
                    return "Never";
                } else {
                    if (new Date(0).equals(nameVersion.getExpires())) {
                        return "Invalid License";
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                        return sdf.format(nameVersion.getExpires());
                    }
                }
            }

        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }

}
