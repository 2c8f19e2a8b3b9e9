/*
 * XML section metadata: joins node metadata with section metadata and exposes the section's
 * DataObjectMetaInfo.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.SectionMetaInfo;

public interface XMLSectionMetaInfo extends XMLNodeMetaInfo, SectionMetaInfo {
    public DataObjectMetaInfo getDataObjectMetaInfo();
}
