package com.ixnodor.transform.runtime;


public interface Lookup {
}
