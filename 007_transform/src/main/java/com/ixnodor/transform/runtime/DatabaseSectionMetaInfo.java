package com.ixnodor.transform.runtime;


public class DatabaseSectionMetaInfo extends SectionMetaInfoImpl {
}
