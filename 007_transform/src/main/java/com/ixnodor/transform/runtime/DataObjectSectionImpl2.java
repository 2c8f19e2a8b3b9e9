package com.ixnodor.transform.runtime;


public class DataObjectSectionImpl2 extends AbstractDataObjectSection {
}
