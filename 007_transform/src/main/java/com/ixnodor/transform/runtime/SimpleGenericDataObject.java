package com.ixnodor.transform.runtime;


public class SimpleGenericDataObject extends AbstractDataObject {
}
