package com.ixnodor.transform.design.composer;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.NormalizedField;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

/**
 * FormatFlattener is used by Volante Integration Engine to flatten a Multi-Level or Nested
 * format to a two-level format.
 *
 **/

public class FormatFlattener extends FormatChanger {

    /**
     * When true, getMergedName ignores its prefix and name arguments and builds every name from
     * getFlattenedName instead.
     */
    private boolean useSimpleNaming ;
    protected static Log log = LogFactory.getLog(FormatFlattener.class);

    /**
     * FormatFlattener constructor.
     *
     * @param useSimpleNaming whether or not flattened format should be simple or complex
     * (e.g. BA_Address or just Address)
     *
     * @see #flatten
     */
    public FormatFlattener(boolean useSimpleNaming) {
        this.useSimpleNaming = useSimpleNaming;
    }

    /**
     * Flattens the specified format into a two-level hierarchy in order to create a flat data structure
     * from a hierarchical or multi-level data structure. Also records the mapping rules between the input
     * format and the flattened format.
     * @param df Format that needs to be flattened
     * @param nf whether or not flattened DataFormat object should be a NormalizedFormat object
     * @param inputMapping BaseMappingRules object that specifies the input mapping
     * @param outputMapping BaseMappingRules object that specifies the output mapping
     * @return DataFormat DataFormat object for the flattened format
     *
     * @see DataFormat
     */
    DataFormat flatten(DataFormat df, boolean nf, BaseMappingRules inputMapping, BaseMappingRules outputMapping) {
        // The result takes the source's name. With nf set it is a NormalizedFormat, so fields
        // created in it can be cast to NormalizedField when lengths are copied.
        DataFormat mergeWith = nf ? new NormalizedFormat(df.getName()) : new DataFormat(df.getName());
        flatten(df, mergeWith, "", nf, inputMapping, outputMapping);
        return mergeWith;
    }

    @Override
    public void map(DataFormat src, DataFormat mergeWith, BaseMappingRules inputMapping, BaseMappingRules outputMapping) {
        // nf is taken from the target's type here, so the NormalizedField cast in flatten applies
        // to every NormalizedFormat target.
        flatten(src, mergeWith, "", (mergeWith instanceof NormalizedFormat), inputMapping, outputMapping);
    }

    /**
    * Flatten the data format src, if needed and merge the flattened fields
    * in the DataFormat mergeWith.
    * @param src Format that needs to be flattened
    * @param mergeWith DataFormat into which the flattened fields will be merged into
    * @param prefix The string which needs to be prefixed in the name of each field
    * @param nf whether or not flattened DataFormat object should be a NormalizedFormat object
    * @param inputMapping BaseMappingRules object that specifies the input mapping
    * @param outputMapping BaseMappingRules object that specifies the output mapping
    *
    * @see DataFormat
    */
      
  public void flatten
        (DataFormat src, DataFormat mergeWith, String prefix, boolean nf, BaseMappingRules inputMapping, BaseMappingRules outputMapping)
    {
        int fieldCount = src.getFieldCountAvailable();
        DataFormat srcReference = null;

        //Check for recursive fields.
        if (src.isReference() == true) {
            // references holds the formats being expanded on the current recursion path. Meeting
            // one again means a cycle, so nothing is added for this occurrence.
            srcReference = DataFormat.getReferenceFormat(src);
            if (references.contains(srcReference)) 
            {
                log.warn("Ignoring recursive field " + srcReference.getQualifiedName());
                return;
            }
            // A reference format is iterated with getFieldCount rather than
            // getFieldCountAvailable.
            fieldCount = src.getFieldCount();
            references.add(srcReference);
        }

        for (int i = 0; i < fieldCount; i++) 
        {
            DataField fld = src.getField(i);
            // Disabled or hidden fields get no output field and no mapping rule.
            if (! fld.isEnabled() || fld.isHidden())
                continue;
            if (fld instanceof DataFieldSection) {
                DataFieldSection sec = (DataFieldSection) fld;
                // A repeating section stays a nested section in the output. Its contents flatten
                // into a new format with an empty prefix, so names inside it start again without
                // the outer prefix.
                if (sec.isRepeating())
                {
                    // The new format takes the name of the enclosing format, not the section's
                    // name.
                    DataFormat newSecDF = nf ? new NormalizedFormat(src.getName()) : new DataFormat(src.getName());
                    String name = null;
                    if (name == null) {
                        name =  getMergedName(fld, outputMapping, prefix, sec.getName());
                    }
                    DataFieldSection newSec = new DataFieldSection(name, newSecDF);
                    newSec.setRepeating(true);
                    newSec.setMaxOccurs(sec.getMaxOccurs());
                    // Optional if the section is optional, or if any unmapped ancestor below the
                    // nearest mapped one is optional.
                    newSec.setOptional(isOptional(sec, outputMapping));
                    newSec.setDetailedName(sec.getDetailedName());
                    mergeWith.addField(newSec);
                    // Called once for each section or field added to the destination.
                    checkAndIncrementDestFieldCount();
                    if (inputMapping != null) {
                        inputMapping.setMappingRule(newSec, inputMapping.createMappingRule(newSec, sec));
                    }           
                    // Input rules map new to old and output rules map old to new. The rule for sec
                    // is set before recursing, so name and optionality walks for its children stop
                    // at sec.
                    if (outputMapping != null) {
                        outputMapping.setMappingRule(sec, outputMapping.createMappingRule(sec, newSec));
                    }           
                    flatten(sec.getSectionFormat(), newSecDF, "", nf, inputMapping, outputMapping);
                } else 
                {
                    String newPrefix = null;
                    // A non-repeating section is dissolved and its label becomes the prefix, e.g.
                    // prefix "BA" and section "Address" give "BA_Address". Only a section without
                    // child sections may use a label shorter than 50 characters.
                    if (! sec.getSectionFormat().hasChildSection()) {
                        String desc = getNameOrDescription(sec);
                        if (desc != null && desc.length() < 50) {
                            newPrefix = getMergedName(fld, outputMapping, prefix, desc);
                        }
                    }
                    if (newPrefix == null)
                        newPrefix = getMergedName(fld, outputMapping, prefix, sec.getName());
                    flatten(sec.getSectionFormat(), mergeWith, newPrefix, nf, inputMapping, outputMapping);
                }
            } else 
            {
                String name = null;
                // When the parent format has no child sections, a sole field takes just the parent
                // section's label, with the outer prefix dropped. Otherwise the field gets
                // label_fieldName.
                if (! fld.getParentFormat().hasChildSection()) {
                    DataFieldSection sec = fld.getParentSection();
                    // Check whether the current field is the only field in the format
                    if (fld.getParentFormat().getFieldCountAvailable() == 1) {
                        // Just use the parent section name.
                        if (sec != null)
                            name = getMergedName(fld, outputMapping, null, getNameOrDescription(sec));
                    } else 
                    {
                        if (sec != null) {
                            name = getMergedName(fld, outputMapping, getNameOrDescription(sec), fld.getName());
                        }
                    }
                }
                //If a field with a given name has already been merged, 
                //use the inherited name.
                if ((name != null)  && (mergeWith.findField(name) != -1)) { 
                    name = null;
                }
                if (name == null) {
                    name = getMergedName(fld, outputMapping, prefix, fld.getName());
                }
                DataField newField = mergeWith.createField(name, fld.getType());
                checkAndIncrementDestFieldCount();
                // In nf mode mergeWith must create NormalizedField instances for this cast to
                // hold. A negative length is not copied.
                if (nf) 
                {
                    int length = fld.getMaximumLength();
                    if (length >= 0) {
                        ((NormalizedField)newField).setMaximumLength(length);
                    }
                }

                boolean optional = isOptional(fld, outputMapping);
                newField.setDescription(fld.getDescription());
                newField.setSynthesized(fld.isSynthesized());
                // Optionality becomes nullability on the flat field.
                newField.setNullable(optional);
                newField.setDetailedName(fld.getDetailedName());
                mergeWith.addField(newField);
                if (inputMapping != null) {
                    inputMapping.setMappingRule(newField, inputMapping.createMappingRule(newField, fld));
                }           
                if (outputMapping != null) {
                    outputMapping.setMappingRule(fld, outputMapping.createMappingRule(fld, newField));
                }           
            }
        }
        if (srcReference != null) {
            references.remove(srcReference);
        }
    }

    /**
     * True if fld itself is optional, or if an ancestor on the way up to the first mapped element
     * is optional.
     */
    static boolean isOptional(DataField fld, BaseMappingRules outputMapping)
    {
        if (fld.isOptional() == true) {
            return true;
        }
        return isFlattenedParentOptional(fld, outputMapping);
    }

    /**
     * outputMapping may be null, in which case no element counts as mapped. The walk starts at fld and returns false at the first
     * element that already has an output rule, so optionality above a kept section is not
     * inherited.
     */
    static boolean isFlattenedParentOptional(DataField fld, BaseMappingRules outputMapping)
    {
        DataField parent = fld;
        while (parent != null) {
            if (outputMapping != null && outputMapping.getMappingRule(parent) != null)
                return false;
          if  (parent.isOptional() == true)  { //If the current point is optional field, the other fields above it need not be optional
                return true;
            }
            parent = parent.getParentSection();
        }
        return false;
   }

    /**
     * Joins names from fld upward, stopping below the nearest mapped ancestor. fld's own rule is
     * ignored. For example, Line1 in Address in Party, none mapped, gives "Party_Address_Line1".
     */
    static String getFlattenedName(DataField fld, BaseMappingRules outputMapping) {
        String flattenedName = "";
        DataField parent = fld;
        while (parent != null) {
            if (outputMapping != null && outputMapping.getMappingRule(parent) != null && parent != fld)
                break;
            flattenedName =  parent.getName()
                + (flattenedName.length() > 0 ? ("_" + flattenedName) : "");
            parent = parent.getParentSection();
        }
        return flattenedName;
    }

    /**
     * A description of up to 40 characters is used as the label. A longer or null description
     * falls back to the section name.
     */
    static String getNameOrDescription(DataFieldSection section) {
        String desc = section.getDescription();
        if ((desc != null) && (desc.length() <= 40))
            return section.getDescription();
        return section.getName();
    }

    /**
     * A null or empty prefix gives the name alone. Otherwise the two are joined with "_", e.g.
     * "BA" and "Address" give "BA_Address".
     */
    String getMergedName(DataField fld, BaseMappingRules outputMapping, String prefix, String name) {
        if (this.useSimpleNaming)
            return getFlattenedName(fld, outputMapping);
        else {
            String merged =  ((prefix != null) && (prefix.length() > 0) ? (prefix + "_") : "") 
            	    + name;
           return merged;
        }
    }

    /**
     * Follows the reference chain to the first non-reference format. If the chain ends in null,
     * src is returned.
     */
    private DataFormat getReferenceFormat(DataFormat src) {
        DataFormat ref = src;
        while ((ref != null) && ref.isReference())
            ref = ref.getReferenceFormat();
        return (ref == null) ? src : ref;
    }

}
