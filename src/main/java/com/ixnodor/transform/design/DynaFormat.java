package com.ixnodor.transform.design;

/**
 * Interface marking the Dynamic Format.
 */
public interface DynaFormat {

}
