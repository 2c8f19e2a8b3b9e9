/*
 * A dynamic data format compared by content: it equals another SynthesizedDataFormat when
 * isIdentical holds, and nothing else.
 */
package com.ixnodor.transform.design;

public class SynthesizedDataFormat extends DynamicDataFormat {

    public SynthesizedDataFormat(String name) {
        super(name);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SynthesizedDataFormat) {
            SynthesizedDataFormat other = (SynthesizedDataFormat) o;
            return isIdentical(other);
        }
        return false;
    }

}
