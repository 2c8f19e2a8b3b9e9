/*
 * Master-detail editor for a list of Locale objects. The detail panel edits the language and
 * country through two combo boxes and the variant through a text field. setLocales and getLocales
 * pass the list to and from MasterDetailPanel. A new entry starts as English with no country or
 * variant. On save, the detail panel builds a Locale from the current inputs and replaces the
 * entry it was loaded from.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.MasterDetailPanel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.list.JListExt;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.StringUtils;

import java.util.List;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

class ManageLocalesPanel extends MasterDetailPanel {

    public ManageLocalesPanel() {
        super.init();
        setHelpId("Customizing Locales");
        JListExt list = (JListExt) this.getUIList();
        list.setMinimumWidth(200);
        list.setCellRenderer(new LocaleCellRenderer());
        addValueAction.setName("Add Locale");
        removeValueAction.setName("Remove Selected Locale(s)");
    }

    protected DetailPanel createDetailPanel() {
        return new LocaleDetailPanel(this);
    }

    protected Object onCreateNewValue() {
        // New entries default to English.
        return new Locale("en", "", "");
    }

    public void setLocales(List locales) {
        setValues(locales);
    }

    public List getLocales() {
        return getValues();
    }

    class LocaleDetailPanel extends DetailPanel {

        JComboBox languageCombo = new JComboBox();
        JComboBox countryCombo = new JComboBox();
        JTextField variantTextField = new JTextField();
        Locale locale;
        ManageLocalesPanel localesPanel;

        public LocaleDetailPanel(ManageLocalesPanel localesPanel) {
            // The combos hold LocaleUtils.Language and LocaleUtils.Country objects from
            // LocaleUtils, which getValue casts back; they are filled before initUI adds them.
            List langs = LocaleUtils.getLanguages();
            Object[] languages = langs.toArray(new Object[langs.size()]);
            languageCombo.setModel(new DefaultComboBoxModel(languages));
            List conts = LocaleUtils.getCountries();
            Object[] countries = conts.toArray(new Object[conts.size()]);
            countryCombo.setModel(new DefaultComboBoxModel(countries));
            initUI();
            this.localesPanel = localesPanel;
        }

        void initUI() {
            double[][] tableLayoutInfo = {
                    {12, TableLayout.PREFERRED, 12},
                    {12, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 12}
            };
            this.setLayout(new TableLayout(tableLayoutInfo));
            this.add(new JLabel("Language:"), "1, 1");
            this.add(languageCombo, "1, 3");
            this.add(new JLabel("Country:"), "1, 5");
            this.add(countryCombo, "1, 7");
            this.add(new JLabel("Variant:"), "1, 9");
            this.add(variantTextField, "1, 11");
        }

        /**
         * A null value is shown as a locale with empty codes. The combos are selected through
         * LocaleUtils lookups by code, and the loaded locale is kept so updateLocale can find its
         * position.
         */
        public void setValue(Object value) {
            locale = (Locale) value;
            if (locale == null) {
                locale = new Locale("");
            }
            languageCombo.setSelectedItem(LocaleUtils.getLanguage(locale.getLanguage()));
            String country = locale.getCountry();
            countryCombo.setSelectedItem(LocaleUtils.getCountry(country));
            variantTextField.setText(locale.getVariant());
        }

        /**
         * Builds a new Locale from the current inputs; language en, country GB and an empty
         * variant give en_GB.
         */
        public Object getValue() {
            LocaleUtils.Language language = (LocaleUtils.Language) languageCombo.getSelectedItem();
            LocaleUtils.Country country = (LocaleUtils.Country) countryCombo.getSelectedItem();
            String variant = variantTextField.getText();
            return new Locale(language.getCode(), country.getCode(), variant);

        }

        private boolean updateLocale() {
            List localeList = localesPanel.getLocales();
            // The entry is found by the locale loaded in setValue; a negative index means nothing
            // is replaced.
            int index = ListUtil.findIndex(localeList, locale);
            Locale current = (Locale) getValue();
            // The entry is replaced only when language, country or variant is non-empty, so an
            // all-empty input keeps the old locale; save returns true either way.
            if (index >= 0 && (StringUtils.isNotEmpty(current.getLanguage()) || StringUtils.isNotEmpty(current.getCountry()) || StringUtils.isNotEmpty(current.getVariant()))) {
                localeList.set(index, getValue());
            }
            return true;
        }

        public boolean save() {
            return updateLocale();
        }

        public boolean checkValid() throws IllegalStateException {
            return true;
        }
    }

}
