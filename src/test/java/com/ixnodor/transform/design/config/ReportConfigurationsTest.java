/*
 * Covers saving and reading back the visibility of report table columns, and applying an edited
 * copy to the live configuration. A helper builds one report, Cartridge, with one table of three
 * columns, all visible by default. Saving records only columns whose visibility differs from the
 * default, and reading lays those values over a fresh default set. Cloning is deep, and apply
 * copies visibility and column order from the copy while leaving default visibility alone.
 */
package com.ixnodor.transform.design.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportConfigurationsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A report as its serializer describes it: every column visible by default. */
    private static ReportConfigurations defaults() {
        // Default and current visibility both start true, so no column counts as changed.
        ReportTableConfiguration table = new ReportTableConfiguration("Summary Table");
        String[] columns = {"Name", "Type", "Length"};
        for (int i = 0; i < columns.length; i++) {
            ReportTableColumnConfiguration column = new ReportTableColumnConfiguration(columns[i]);
            column.setDefaultVisible(true);
            column.setVisible(true);
            table.addTableColumn(column);
        }
        ReportConfiguration report = new ReportConfiguration("Cartridge");
        report.addItem(table);
        ReportConfigurations configs = new ReportConfigurations();
        configs.add(report);
        return configs;
    }

    private static ReportTableConfiguration table(ReportConfigurations configs) {
        return (ReportTableConfiguration) configs.getReportConfiguration("Cartridge").getItem("Summary Table");
    }

    @Test
    public void onlyColumnsChangedFromTheirDefaultAreSavedAndReadBack() throws Exception {
        ReportConfigurations edited = defaults();
        // Only Type now differs from its default, so it alone is written out.
        table(edited).getItem("Type").setVisible(false);
        File file = new File(tmp.getRoot(), "htmlreports.xml");
        edited.save(file.getAbsolutePath(), true);

        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(xml, xml.contains("Type"));
        assertFalse(xml, xml.contains("Length"));

        // Read onto a fresh default set: Length is missing from the file, so it keeps its default,
        // visible.
        ReportConfigurations restored = defaults();
        restored.read(file.getAbsolutePath());
        assertFalse(table(restored).getItem("Type").isVisible());
        assertTrue(table(restored).getItem("Length").isVisible());
    }

    @Test
    public void applyTakesVisibilityAndColumnOrderOfTheModifiedCopy() {
        ReportConfigurations configs = defaults();
        // Edits go to the copy; the first assertion below shows the original is left alone.
        ReportConfigurations modified = (ReportConfigurations) configs.clone();
        ReportTableConfiguration modifiedTable = table(modified);
        modifiedTable.getItem("Name").setVisible(false);
        // Moves Length from index 2 to the front: Name, Type, Length becomes Length, Name, Type.
        modifiedTable.getTableColumns().add(0, modifiedTable.getTableColumns().remove(2));

        assertTrue("the copy is deep", table(configs).getItem("Name").isVisible());
        configs.apply(modified);

        assertFalse(table(configs).getItem("Name").isVisible());
        assertEquals(0, table(configs).getColumnIndex("Length"));
        // apply changes the current visibility but not the default one.
        assertTrue(table(configs).getItem("Name").isDefaultVisible());
    }
}
