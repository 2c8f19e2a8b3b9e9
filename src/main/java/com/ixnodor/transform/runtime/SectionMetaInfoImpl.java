/*
 * Describes a section field as a FieldMetaInfoImpl of the section designer type that also knows
 * its element meta info and occurrence bounds. The constructors all funnel into the last one,
 * which fills in the defaults 0 and -1 and the plain section type. The constructors pass the
 * field's optional flag up, derived from minOccurs. They link the element meta info back to this
 * section through setDataObjectMetaInfo, so a data object meta info can find the section that
 * holds it.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

/**
 * A section field: a list of data objects of one meta info, occurring minOccurs to maxOccurs
 * times (-1 for unbounded). The defaults are 0 and -1.
 */
public class SectionMetaInfoImpl extends FieldMetaInfoImpl implements SectionMetaInfo {

    private static final long serialVersionUID = 1L;

    protected static final Log log = LogFactory.getRuntimeLog();

    private DataObjectMetaInfo dataObjectMetaInfo;
    private final int minOccurs;
    private final int maxOccurs;

    public SectionMetaInfoImpl(DataObjectMetaInfo dataObjectMetaInfo, String sectionName) {
        this(dataObjectMetaInfo, sectionName, 0, -1, false);
    }

    public SectionMetaInfoImpl(DataObjectMetaInfo dataObjectMetaInfo, String sectionName, boolean synthesized) {
        this(dataObjectMetaInfo, sectionName, 0, -1, synthesized);
    }

    public SectionMetaInfoImpl(DataObjectMetaInfo dataObjectMetaInfo, String sectionName, int minOccurs, int maxOccurs) {
        this(dataObjectMetaInfo, sectionName, minOccurs, maxOccurs, false);
    }

    public SectionMetaInfoImpl(DataObjectMetaInfo dataObjectMetaInfo, String sectionName, int minOccurs, int maxOccurs,
            boolean synthesized) {
        this(dataObjectMetaInfo, DesignerType.DESIGNER_SECTION_TYPE, sectionName, minOccurs, maxOccurs, synthesized);
    }

    public SectionMetaInfoImpl(DataObjectMetaInfo dataObjectMetaInfo, DesignerType designerType, String sectionName,
            int minOccurs, int maxOccurs, boolean synthesized) {
        // The field is optional exactly when minOccurs is 0, so a section of (1, -1) is required
        // and one of (0, 1) is not.
        super(sectionName, designerType, minOccurs == 0, synthesized);
        this.minOccurs = minOccurs;
        this.maxOccurs = maxOccurs;
        // Called from the constructor so that the element meta info points back to this section
        // from the start.
        setDataObjectMetaInfo(dataObjectMetaInfo);
    }

    public DataObjectMetaInfo getDataObjectMetaInfo() {
        return dataObjectMetaInfo;
    }

    /** Also makes this section the parent of the elements' meta info. */
    public void setDataObjectMetaInfo(DataObjectMetaInfo dataObjectMetaInfo) {
        this.dataObjectMetaInfo = dataObjectMetaInfo;
        // A meta info of another implementation, or null, gets no back link.
        if (dataObjectMetaInfo instanceof DataObjectMetaInfoImpl) {
            ((DataObjectMetaInfoImpl) dataObjectMetaInfo).setParentSection(this);
        }
    }

    public int getMinOccurs() {
        return minOccurs;
    }

    public int getMaxOccurs() {
        return maxOccurs;
    }

    public boolean isRepeating() {
        // Because -1 means unbounded, (0, -1) and (1, 5) both repeat, while (0, 1) or (1, 1) hold
        // at most one element.
        return maxOccurs == -1 || maxOccurs > 1;
    }

    public boolean isSection() {
        return true;
    }
}
