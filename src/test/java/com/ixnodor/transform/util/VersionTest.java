package com.ixnodor.transform.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class VersionTest {

    /**
     * Equal versions find each other as map keys, also when written differently.
     */
    @Test
    public void equalVersionsAreOneKey() {
        Map<Version, String> releases = new HashMap<Version, String>();
        releases.put(new Version("1.2"), "first");
        releases.put(new Version("1.2.0"), "second");
        assertEquals(1, releases.size());
        assertEquals("second", releases.get(new Version("1.2")));
    }
}
