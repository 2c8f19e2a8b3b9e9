package com.ixnodor.transform.runtime;

import java.io.Serializable;

public class TriggerInfo implements Serializable {
}
