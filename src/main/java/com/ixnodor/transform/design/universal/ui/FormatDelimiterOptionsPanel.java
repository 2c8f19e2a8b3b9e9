/*
 * Dialog page for format-wide delimiter defaults: delimiter settings for the header, data and
 * trailer sections, a default section delimiter, a default field delimiter and a list of named
 * delimiters. setDelimiterOptions loads the option objects into the sub-panels, and save, through
 * updateDelimiterOptions, has each sub-panel write its edits back. Named delimiters supply the
 * choice lists of both the section and the field delimiter panels.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.FeatureSet;
import com.ixnodor.transform.design.universal.DelimiterOption;
import com.ixnodor.transform.design.universal.FieldDelimiterOption;
import com.ixnodor.transform.design.universal.NamedDelimiters;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.border.TitledBorder;

public class FormatDelimiterOptionsPanel extends DialogPanel {
    DelimiterOptionPanel headerDelimiterOptionPanel;

    DelimiterOptionPanel dataDelimiterOptionPanel;

    DelimiterOptionPanel trailerDelimiterOptionPanel;

    DelimiterOptionPanel recordDelimiterOptionPanel;

    FieldDelimiterOptionPanel fieldDelimiterOptionPanel;

    NamedDelimitersPanel namedDelimitersPanel = new NamedDelimitersPanel();

    public FormatDelimiterOptionsPanel() {
        init();
        setHelpId("Default Delimiter Settings");
        setPreferredSize(new Dimension(650, 650));
    }

    public String getDisplayName() {
        return "Delimiter";
    }

    protected void init() {
        // Two content columns, 1 and 3, and five content rows, 1 to 9 by twos, with spacers
        // between them and thin 2-pixel margins top and bottom.
        final double tableLayoutInfo[][] = { { 12, TableLayout.PREFERRED, 10,
                TableLayout.PREFERRED, 12 }, { 2, TableLayout.PREFERRED, 10,
                        TableLayout.PREFERRED, 10, TableLayout.PREFERRED,
                        10 , TableLayout.PREFERRED, 10, TableLayout.PREFERRED , 2} };
        setLayout(new TableLayout(tableLayoutInfo));
        ArrayList arrayList = new ArrayList();
        // The four section panels share one array: DelimiterOption's options without their first
        // entry, so that entry is never offered here; a list of three options leaves the last two.
        arrayList.addAll(Arrays.asList(DelimiterOption.getDelimiterOptions()));
        // drop the first option from the list
        arrayList.remove(0);
        String[] delimiterOptions = (String[]) arrayList
                .toArray(new String[arrayList.size()]);

        headerDelimiterOptionPanel = new DelimiterOptionPanel(delimiterOptions);
        dataDelimiterOptionPanel = new DelimiterOptionPanel(delimiterOptions);
        trailerDelimiterOptionPanel = new DelimiterOptionPanel(delimiterOptions);
        recordDelimiterOptionPanel = new DelimiterOptionPanel(delimiterOptions);
        // Given a null owning UI; setFieldDelimiterOption below likewise receives null for the
        // field type option.
        fieldDelimiterOptionPanel = new FieldDelimiterOptionPanel(null, false);
        add(headerDelimiterOptionPanel, "1,1");
        add(dataDelimiterOptionPanel, "1,3");
        add(trailerDelimiterOptionPanel, "1,5");
        // The named delimiters panel spans column 3 over rows 1 to 5, beside the header, data and
        // trailer panels.
        add(namedDelimitersPanel, "3,1,3,5");
        add(recordDelimiterOptionPanel, "1,7");
        add(fieldDelimiterOptionPanel, "3,7");

        headerDelimiterOptionPanel.setBorder(new TitledBorder("Header"));
        dataDelimiterOptionPanel.setBorder(new TitledBorder("Data"));
        trailerDelimiterOptionPanel.setBorder(new TitledBorder("Trailer"));
        recordDelimiterOptionPanel
                .setBorder(new TitledBorder("Default Section Delimiter"));
        fieldDelimiterOptionPanel
                .setBorder(new TitledBorder("Default Field Delimiter"));
        namedDelimitersPanel.setBorder(new TitledBorder("Named Delimiters"));
    }

    public void setDelimiterOptions(DelimiterOption headerDelimiterOption,
            DelimiterOption dataDelimiterOption,
            DelimiterOption trailerDelimiterOption,
            DelimiterOption recordDelimiterOption,
            FieldDelimiterOption fieldDelimiterOption, NamedDelimiters namedDelimiters) {
        headerDelimiterOptionPanel.setDelimiterOption(headerDelimiterOption, namedDelimiters);
        dataDelimiterOptionPanel.setDelimiterOption(dataDelimiterOption, namedDelimiters);
        recordDelimiterOptionPanel.setDelimiterOption(recordDelimiterOption, namedDelimiters);
        trailerDelimiterOptionPanel.setDelimiterOption(trailerDelimiterOption, namedDelimiters);
        // Field delimiter choices are the named delimiter names combined with FieldOptionHelper's
        // format-level options, and its quote and release lists also come from FieldOptionHelper.
        String strings[] = (String[]) ArrayUtils.add(namedDelimiters.getNames(),
                FieldOptionHelper.formatLevelDelimiterOptions);
        fieldDelimiterOptionPanel.setFieldDelimiterOption(null, fieldDelimiterOption,
                strings, FieldOptionHelper.formatLevelQuoteOptions,
                FieldOptionHelper.formatLevelReleaseOptions);
        namedDelimitersPanel.setNamedDelimiters(namedDelimiters);
    }

    /**
     * Asks each sub-panel to update its option from its controls; those options come from
     * setDelimiterOptions, so that must run first.
     */
    public void updateDelimiterOptions() {
        headerDelimiterOptionPanel.updateDelimiterOption();
        dataDelimiterOptionPanel.updateDelimiterOption();
        recordDelimiterOptionPanel.updateDelimiterOption();
        trailerDelimiterOptionPanel.updateDelimiterOption();
        fieldDelimiterOptionPanel.updateFieldDelimiterOption();
        namedDelimitersPanel.getNamedDelimiters();
    }

    /**
     * Always reports success after updating, and checkValid always accepts.
     */
    public boolean save() {
        updateDelimiterOptions();
        return true;
    }

    public boolean checkValid() throws IllegalStateException {
        return true;
    }

    /**
     * Without the Delimited feature, hides the section, field and named delimiter panels while
     * header, data and trailer stay visible; with it, visibility is left unchanged.
     */
    public void setFeatures(FeatureSet features) {
        if (!features.contains(UniversalFeature.Delimited)) {
            this.recordDelimiterOptionPanel.setVisible(false);
            this.fieldDelimiterOptionPanel.setVisible(false);
            this.namedDelimitersPanel.setVisible(false);
        }
    }

}
