/*
 * Copies a data format into a destination format field by field, keeping the nesting. Sections get
 * a new section whose format is filled by a recursive call before it is added. Plain fields get a
 * copy of type, description, optional flag and detailed name. For each element it records two
 * rules: an input rule keyed by the new element and an output rule keyed by the source. The
 * inherited references collection lists the reference formats on the current recursion path, so a
 * format that contains itself is visited only once.
 */
package com.ixnodor.transform.design.composer;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.NormalizedField;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

public class FormatMapper extends FormatChanger {

    protected static Log log = LogFactory.getLog(FormatMapper.class);

    @Override
    public void map(DataFormat src, DataFormat dest,
        BaseMappingRules inputMapping, BaseMappingRules outputMapping)
    {
        int fieldCount = src.getFieldCountAvailable();
        DataFormat srcReference = null;

        //Check for recursive fields.
        if (src.isReference() == true)
        {
            // Follows the reference chain to its last non-reference format, so every alias of one
            // format shares a single entry in references.
            srcReference = getReferenceFormat(src);
            if (references.contains(srcReference))
            {
                log.warn("Ignoring recursive field " + srcReference.getQualifiedName());
                // This return happens before anything is added, so the matching remove at the end
                // is correctly skipped.
                return;
            }
            // A reference format is walked with getFieldCount instead of the
            // getFieldCountAvailable value set above.
            fieldCount = src.getFieldCount();
            references.add(srcReference);
        }

        for (int i = 0; i < fieldCount; i++)
        {
            DataField fld = src.getField(i);
            if (! fld.isEnabled() || fld.isHidden())
            {
                continue;
            }
            if (fld instanceof DataFieldSection)
            {
                DataFieldSection sec = (DataFieldSection)fld;

                DataFieldSection newSec = dest.createSection(sec.getName());
                checkAndIncrementDestFieldCount();
                // The child fields are copied into the new section's format before the section is
                // added to dest.
                map(sec.getSectionFormat(), newSec.getSectionFormat(), inputMapping, outputMapping);
                newSec.setMinOccurs(sec.getMinOccurs());
                newSec.setMaxOccurs(sec.getMaxOccurs());
                newSec.setDetailedName(sec.getDetailedName());
                dest.addField(newSec);
                if (inputMapping != null) {
                    inputMapping.setMappingRule(newSec, inputMapping.createMappingRule(newSec, sec));
                }
                if (outputMapping != null) {
                    outputMapping.setMappingRule(sec, outputMapping.createMappingRule(sec, newSec));
                }
                newSec.setDescription(sec.getDescription());
            }
            else
            {
                DataField newField = dest.createField(fld.getName(), fld.getType());
                checkAndIncrementDestFieldCount();
                // The maximum length is copied only when dest creates normalized fields; a
                // negative length such as -1 leaves the new field's default.
                if (newField instanceof NormalizedField)
                {
                    int length = fld.getMaximumLength();
                    if (length >= 0) {
                        ((NormalizedField)newField).setMaximumLength(length);
                    }
                }
                newField.setDescription(fld.getDescription());
                newField.setSynthesized(fld.isSynthesized());
                newField.setOptional(fld.isOptional());
                newField.setDetailedName(fld.getDetailedName());

                dest.addField(newField);
                if (inputMapping != null) {
                    inputMapping.setMappingRule(newField, inputMapping.createMappingRule(newField, fld));
                }
                if (outputMapping != null) {
                    outputMapping.setMappingRule(fld, outputMapping.createMappingRule(fld, newField));
                }
            }
        }
        // Removing the entry after the walk keeps only the current path in references, so a format
        // reached again through a sibling branch is still copied.
        if (srcReference != null) {
            references.remove(srcReference);
        }
    }

    private static DataFormat getReferenceFormat(DataFormat src)
    {
        DataFormat ref = src;
        while ((ref != null) && ref.isReference())
        {
            ref = ref.getReferenceFormat();
        }
        // If the chain ends in null, the original src is returned instead.
        return (ref == null) ? src : ref;
    }
}
