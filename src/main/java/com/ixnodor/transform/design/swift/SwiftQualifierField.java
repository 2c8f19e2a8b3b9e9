/*
 * Wraps one SwiftFieldQualifierDef as a section-type data field. It takes its name and description
 * from that definition and keeps the section's own format in step with it through
 * QualifierOptionManager. Which options are enabled or disabled is tracked by a
 * QualifierOptionManager instance that is created lazily on first use. Optionality depends on the
 * definition's mandatory flag and on the enclosing SwiftField's OR check. Validation, diffing and
 * descriptive text all combine the definition, the option manager and the section format.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SwiftQualifierField class contains other DataFields in a DataFormat
 */

public class SwiftQualifierField extends DataFieldSection {
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.swift");
    private static final String SWIFT_QUALIFIER_FIELD_TYPE = "Qualifier";

    /**
     * Creates a qualifier field.
     * @param qualifierDef An SwiftFieldQualifier to associate with this field.
     */
    public SwiftQualifierField(SwiftFieldQualifierDef qualifierDef) {
        // The section type is fixed to the qualifier constant before the definition is applied. At
        // this point qualifierOptionManager is still null, so setSwiftFieldQualifier skips
        // refreshing the available options.
        super(SWIFT_QUALIFIER_FIELD_TYPE);
        setSwiftFieldQualifier(qualifierDef);
    }

    public String getDisplayType() {
        return SWIFT_QUALIFIER_FIELD_TYPE;
    }

    public SwiftFieldQualifierDef getSwiftFieldQualifier() {
        return qualifierDef;
    }

    /**
     * Return a SwiftSubField with a given name from the underlying DataFormat.
     * This wraps calls to {@link QualifierOptionManager#getSwiftSubField}
     */
    public SwiftSubField getSwiftSubField(String name) {
        // Case-sensitive lookup.
        return getSwiftSubField(name , false);
    }

    /**
     * Return a SwiftSubField with a given name from the underlying DataFormat.
     * This wraps calls to {@link QualifierOptionManager#getSwiftSubField}
     * @param ignoreCase true if ignore case is needed, false otherwise
     */
    public SwiftSubField getSwiftSubField(String name, boolean ignoreCase) {
        // The search runs over this section's own format, which holds the subfields of the
        // qualifier.
        return QualifierOptionManager.getSwiftSubField(getSectionFormat(), name, ignoreCase);
    }

    /**
     * Update the underlying SwiftQualifierDef.  This doesn't verify that the
     * qualifier is in fact a change in value before updating.
     */
    public void setSwiftFieldQualifier(SwiftFieldQualifierDef qualifierDef) {
        // The section format is updated from the new definition before the field is stored. The
        // name becomes the qualifier string, which getQualifier on child subfields later returns.
        // Available options are refreshed only if getOptionManager has already created a manager.
        QualifierOptionManager.updateDataFormat(getSectionFormat(), qualifierDef, true);
        this.qualifierDef = qualifierDef;
        setName(qualifierDef.getQualifier());
        setDescription(qualifierDef.getDescription());
        if (qualifierOptionManager != null) {
            qualifierOptionManager.updateOptionsAvailable(qualifierDef);
        }
    }

    public boolean isRepeating() {
        return qualifierDef.isRepeating();
    }

    public void setRepeating(boolean repeating) {
        qualifierDef.setRepeating(repeating);
    }

    public boolean isOptional() {
        // A mandatory qualifier still counts as optional when the parent field reports that the
        // next field is in an OR presence. For example, mandatory with an OR gives true, and
        // mandatory without one gives false. A non-mandatory qualifier is always optional.
        if (qualifierDef.isMandatory()) {
            if (isNextFieldOR()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public void setOptional(boolean optional) {
        // do nothing on purpose: optionality is derived from the qualifier definition
    }

    public int getMinOccurs() {
        // Derived from isOptional, so a mandatory qualifier followed by an OR field gives 0.
        return isOptional() ? 0 : 1;
    }

    public int getMaxOccurs() {
        // Returns -1 for a repeating qualifier and 1 otherwise.
        return isRepeating() ? -1 : 1;
    }

    public boolean isOrPresence() {
        return qualifierDef.isOrPresence();
    }

    /**
     * Asks the parent SwiftField whether the field following this qualifier
     * is part of an OR presence.
     */
    public boolean isNextFieldOR() {
        // Goes two levels up, from the parent format to its owning section. It casts without a
        // check, so it needs that section to be a SwiftField, or it throws ClassCastException.
        SwiftField fld = (SwiftField)getParentFormat().getParentSection();
        return fld.isNextFieldOR(this);
    }

    public SwiftFieldOptionDef getFirstOption() {
        // Index 0 of the definition's options. What happens with no options is up to the
        // definition.
        return qualifierDef.getOption(0);
    }

    /**
     * Returns true if the option is enabled, false otherwise.
     * option should be part of available options
     */
    public boolean isOptionEnabled(String option) {
        // Creates the option manager on the first call if it does not exist yet.
        return getOptionManager().isOptionEnabled(option);
    }

    /**
     *
     * @param enabled true if enabled, false otherwise
     */
    public void addOptionEnabled(String option, boolean enabled) {

        // The section format is passed in so the manager can apply the enabled state to the
        // qualifier's subfields.
        getOptionManager().addOptionEnabled(getSectionFormat(), option, enabled);
    }

    private QualifierOptionManager getOptionManager() {
        // Lazy creation. Until this runs, setSwiftFieldQualifier has no manager whose available
        // options it could refresh.
        if (qualifierOptionManager == null) {
            qualifierOptionManager = new QualifierOptionManager(true);
        }
        return qualifierOptionManager;
    }

    public SwiftSubField getFormatOptionSubField(boolean ignoreDisabled) {
        return QualifierOptionManager.getFormatOptionSubField(getSectionFormat(), ignoreDisabled);
    }

    /**
     * Method to return the enabled SwiftFieldOptionDefs for this SwiftQualifierDef.
     * The enabled option names are resolved through the swift field instance.
     */
    public SwiftFieldOptionDef[] getEnabledOptions() {
        // Collects the names of the definition's options that the manager reports as enabled. The
        // set removes duplicates but keeps no order. The names are then resolved to option
        // definitions through the definition's swift field instance.
        Set optionSet = new HashSet();
        String []qualifierOptions = qualifierDef.getOptions();
        for (int p = 0; p < qualifierOptions.length; p++) {
            if (isOptionEnabled(qualifierOptions[p])) {
                optionSet.add(qualifierOptions[p]);
            }
        }
        return qualifierDef.getSwiftFieldInstance().getOptions(optionSet);
    }

    public String[] getDisabledOptions() {
        return getOptionManager().getDisabledOptions();
    }

    public void setDisabledOptions(String []disabledOptions) {
        getOptionManager().setDisabledOptions(getSectionFormat(), disabledOptions);
    }

    public void validate(ValidationMessageListener listener) {
        int optionCount = qualifierDef.getOptionCount();
        // The check runs only when the definition has options. For example, with 3 options of
        // which all 3 are disabled, SWT111 is reported against the qualifier and parent format
        // names. The base validation runs afterwards in every case.
        if( optionCount != 0 ) {
            if( optionCount == getOptionManager().getDisabledOptionsCount() ) {
                listener.validationErrorFormatted("SWT111", qualifierDef.getQualifier(),
                        getParentFormat().getName(), this, null);
            }
        }
        super.validate(listener);
    }

    public String getDescriptiveInfo() {
        StringBuffer toRet = new StringBuffer(super.getDescriptiveInfo());
        toRet.append(lineSeparator);
        toRet.append("Options     : ");
        // The definition's options are appended as CSV after the base info and a line separator.
        toRet.append(ListUtil.toCSV(Arrays.asList(qualifierDef.getOptions())));
        return toRet.toString();
    }

    public void diff(DataField that, DiffMessageListener listener) {
        // The cast requires the other field to be a SwiftQualifierField. Name and description are
        // compared from the definitions, and alias, comment and enabled state from the field.
        // After that come the definition diff, the disabled-option diff and the subfield format
        // diff.
        SwiftQualifierField other = (SwiftQualifierField) that;

        String qualifierName = getSwiftFieldQualifier().getQualifier();
        String otherQualifierName =
                other.getSwiftFieldQualifier().getQualifier();
        DiffHelper.diffString(qualifierName, otherQualifierName, this, other, "Name", listener, false);

        DiffHelper.diffString(getAliasName(), other.getAliasName(), this, other, "Alias Name", listener, false);

        String desc = getSwiftFieldQualifier().getDescription();
        String otherDesc =
                other.getSwiftFieldQualifier().getDescription();
        DiffHelper.diffString(desc, otherDesc, this, other, "Description", listener, false);

        DiffHelper.diffObject(getComment(), other.getComment(), this, other, "Comment", listener, false);

        DiffHelper.diffBoolean(isEnabled(), other.isEnabled(), this, other, "Enabled", listener);

        getSwiftFieldQualifier().diff(other.getSwiftFieldQualifier(), this, other, listener);
        diffDisabledOptions(other, listener);
        getSectionFormat().diff(other.getSectionFormat(), listener);
    }

    private void diffDisabledOptions(SwiftQualifierField other,
                                     DiffMessageListener listener) {
        // Both lists are copied into ArrayLists because the fixed-size lists from Arrays.asList do
        // not support removeAll. For example, if this field disables {A, B} and the other disables
        // {B, C}, the first list keeps {A} and the second keeps {C}.
        List disabledOptions =
                new ArrayList(Arrays.asList(getDisabledOptions()));
        List otherDisabledOptions =
                new ArrayList(Arrays.asList(other.getDisabledOptions()));

        disabledOptions.removeAll(otherDisabledOptions);
        // The difference is taken against a fresh copy of this field's disabled options.
        // disabledOptions was already reduced on the line above, so using it would leave shared
        // options in the other list.
        otherDisabledOptions.removeAll(Arrays.asList(getDisabledOptions()));

        for (int i = 0; i < disabledOptions.size(); i++) {
            // An option left here is disabled only in this field, so it is reported as enabled
            // false against true.
            DiffHelper.diffBoolean(false, true, this, other, "Enabled - Option '" + disabledOptions.get(i) + "'", listener);
        }

        for (int i = 0; i < otherDisabledOptions.size(); i++) {
            // An option left here is disabled only in the other field, so it is reported the other
            // way round.
            DiffHelper.diffBoolean(true, false, this, other, "Enabled - Option '" + otherDisabledOptions.get(i) + "'", listener);
        }
    }

    public void normalize() {
        qualifierDef.normalize();
    }

    public String getDetailedName() {
        // The detailed name is the definition's description, not the field name.
        return qualifierDef.getDescription();
    }

    private static final long serialVersionUID = -928262190773942345L;

    private SwiftFieldQualifierDef qualifierDef;
    /**
     * Stays null until getOptionManager first needs it.
     */
    private QualifierOptionManager qualifierOptionManager;
}
