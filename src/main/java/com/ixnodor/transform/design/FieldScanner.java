/*
 * Walks a DataFormat tree depth first, calling the listener for each enabled field and descending
 * into sections. Reference formats are followed only while the depth limit and the listener allow
 * it, and reference cycles are cut off.
 */
package com.ixnodor.transform.design;

import java.util.HashSet;
import java.util.Set;

public class FieldScanner {

    /**
     * Lowered to ADJUSTED_DEPTH_MAX the first time a cycle is seen, and never raised again; init()
     * does not restore it, so the lower limit also applies to later scans with the same instance.
     */
    private int DEPTH_MAX = 10;
    private int ADJUSTED_DEPTH_MAX = 6;

    FieldListener fieldListener;

    /**
     * Counts the enabled fields visited; init() resets it at the start of each public scan.
     */
    int fieldsProcessed = 0;

    protected void init() {
        fieldsProcessed = 0;
    }

    public void scanReferences(DataFormat df, FieldListener fieldListener) {
        init();
        this.fieldListener = fieldListener;
        scanReferences(df, new HashSet(), 0);
    }

    /**
     * references holds the reference formats on the current path and is unwound on return, so
     * sibling branches can follow the same reference. The field count starts as the available
     * count and switches to the full count only for a non-cyclic reference within the depth limit
     * that the listener agrees to follow.
     */
    private void scanReferences(DataFormat src, Set references, int depth) {
        int fieldCount = src.getFieldCountAvailable();
        DataFormat srcReference = null;
        if ((depth < DEPTH_MAX || fieldCount > 0) && src.isReference()) {

            srcReference = DataFormat.getReferenceFormat(src);
            boolean cyclicReference = references.contains(srcReference);
            // A reference already on the path is a cycle: srcReference is cleared so it is not
            // removed from the set later, and the field count stays at the available count.
            if (cyclicReference) {
                DEPTH_MAX = ADJUSTED_DEPTH_MAX;
                srcReference = null;
            } else {
                references.add(srcReference);
            }
            if (depth < DEPTH_MAX && fieldListener.shouldContinue(src)) {
                if (!cyclicReference) {
                    fieldCount = src.getFieldCount();
                }
            }
        }

        for (int i = 0; i < fieldCount; i++) {
            DataField fld = src.getField(i);
            // A disabled field is skipped together with its whole section subtree and is not
            // counted.
            if (fld.isEnabled()) {
                fieldsProcessed++;
                fieldListener.onField(fld);

                if (fld instanceof DataFieldSection) {
                    DataFieldSection sec = (DataFieldSection) fld;
                    scanReferences(sec.getSectionFormat(), references, depth + 1);
                }
            }
        }
        if (srcReference != null) {
            references.remove(srcReference);
        }
    }

    public interface FieldListener {

        public void onField(DataField fld);

        public boolean shouldContinue(DataFormat df);
    }
}
