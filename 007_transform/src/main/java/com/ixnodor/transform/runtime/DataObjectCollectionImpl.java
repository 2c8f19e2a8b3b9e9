package com.ixnodor.transform.runtime;


public class DataObjectCollectionImpl extends AbstractDataObjectSection {
}
