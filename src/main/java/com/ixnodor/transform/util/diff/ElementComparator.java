package com.ixnodor.transform.util.diff;

/**
 * getSimilarityIndex returns one of these codes. EQUAL is 0, and NOT_EQUAL is the only negative
 * value.
 */
public interface ElementComparator
{
    public static final int NOT_EQUAL = -1;

    public static final int EQUAL = 0;

    public static final int ALMOST_EQUAL = 1;
    public static final int ALMOST_EQUAL2 = 2;

    public static final int ALMOST_EQUAL3 = 3;

    public static final int MAY_BE_EQUAL = 10;

    /**
     * Get similarity index between 2 objects
     * 
     * @param obj1
     * @param obj2
     * @return -1- not equal, 0-equal, 1-almost equal, 2-greater almost equal
     */
    public int getSimilarityIndex(Object obj1, Object obj2);

}
