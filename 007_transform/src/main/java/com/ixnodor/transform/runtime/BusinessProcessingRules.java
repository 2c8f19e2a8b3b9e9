package com.ixnodor.transform.runtime;


public abstract class BusinessProcessingRules extends ProcessingRules {
}
