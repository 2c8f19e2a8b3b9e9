package com.ixnodor.transform.runtime;

import java.io.Serializable;

public abstract class Query implements Serializable {
}
