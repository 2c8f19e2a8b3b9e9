package com.ixnodor.transform.design;

/**
 * This interface serves as a base interface in designer for all the types that will have generic attributes like
 * private/public etc.
 */
public interface StandAloneElement {
    /**
     * StandAloneElementHelper uses the result without a null check.
     */
    public StandAloneElementProperties getStandAloneElementProperties();
}
