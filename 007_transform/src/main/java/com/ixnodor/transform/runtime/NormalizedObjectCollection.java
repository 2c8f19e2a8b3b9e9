package com.ixnodor.transform.runtime;


public class NormalizedObjectCollection extends DataObjectCollectionImpl {
}
