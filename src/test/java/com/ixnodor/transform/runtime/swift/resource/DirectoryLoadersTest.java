/*
 * Checks the Bank Directory Plus, REACH Plus and service directory providers, plus the time zone
 * lookup, against the small test directories. It covers lookups by BIC, national id and CHIPS id,
 * rows flagged deleted being skipped, and entries grouped under one BDP key.
 */
package com.ixnodor.transform.runtime.swift.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.swift.BankDirectoryPlusProvider;
import com.ixnodor.transform.runtime.swift.BICProvider;
import com.ixnodor.transform.runtime.swift.SwiftFunctions;

import org.junit.Test;

/**
 * The directory loaders read the small tab-separated directories in src/test/resources.
 */
public class DirectoryLoadersTest {

    @Test
    public void bankDirectoryPlusIsIndexedByBicNationalIdAndChips() throws Exception {
        // The providers are static fields of the loader, and isAvailable confirms the directory
        // was loaded before any lookup is made.
        BankDirectoryPlusProvider bdp = BankDirectoryPlusDirectoryLoader.BANK_DIRECTORY_PLUS_PROVIDER;
        assertTrue(bdp.isAvailable());
        // an 8-character BIC is looked up as its XXX branch
        DataObject berlin = bdp.getBankDirectoryPlusFromBIC("TESTDEFF");
        assertEquals("BERLIN", berlin.getField("CITY"));
        // a numeric branch code is padded to three digits
        assertEquals("NEW YORK", bdp.getBankDirectoryPlusFromBIC("TESTUS33007").getField("CITY"));
        assertEquals("NEW YORK", bdp.getBankDirectoryPlusFromChipsId("0042").getField("CITY"));
        assertEquals("BERLIN", bdp.getBankDirectoryPlusFromNationalId("DE", "10070000").getField("CITY"));
        // This national id has two rows: the single lookup returns one of them, the Berlin row,
        // and the entries lookup returns a section holding both.
        assertEquals(2, bdp.getBankDirectoryPlusEntriesFromNationalId("DE", "10070000").getElementCount());
        // An unknown BIC yields null.
        assertNull(bdp.getBankDirectoryPlusFromBIC("NONEXXXXXXX"));

        BICProvider bic = BankDirectoryPlusDirectoryLoader.BIC_PROVIDER;
        // The BIC provider is filled from the same rows, and an 8-character BIC found there counts
        // as valid.
        assertTrue(bic.isValid("TESTDEF2"));
        assertFalse(bic.isValid("NONEDEFF"));
    }

    @Test
    public void aRowFlaggedDeletedIsNotLoaded() {
        // TESTFRPP is present in the file but flagged deleted, so neither provider knows it.
        assertNull(BankDirectoryPlusDirectoryLoader.BANK_DIRECTORY_PLUS_PROVIDER.getBankDirectoryPlusFromBIC("TESTFRPP"));
        assertFalse(BankDirectoryPlusDirectoryLoader.BIC_PROVIDER.isValid("TESTFRPP"));
    }

    @Test
    public void timeZoneOffsetsCountTheirMinutes() {
        // the offsets are HHMM: +0430 is 4 hours 30 minutes
        assertEquals(270, SwiftFunctions.getTimeZoneDifference("AF", "*", SwiftFunctions.parseSwiftDate("20240102", "yyyyMMdd")));
        // A negative offset keeps its sign on both parts: -570 is -(9 × 60 + 30), the minutes of
        // -0930.
        assertEquals(-570, SwiftFunctions.getTimeZoneDifference("PF", "2", SwiftFunctions.parseSwiftDate("20240102", "yyyyMMdd")));
    }

    @Test
    public void reachPlusAndServiceDirectoryGroupByBdpKey() throws Exception {
        DataObjectSection reach = REACHPLUSDirectoryLoader.REACH_PLUS_PROVIDER.getREACHPLUSFromBDPKey("BP1");
        assertEquals(2, reach.getElementCount());
        assertEquals("SDD", reach.getElement(1).getField("SERVICE ID"));
        // A key without entries yields an empty section, not null.
        assertEquals(0, REACHPLUSDirectoryLoader.REACH_PLUS_PROVIDER.getREACHPLUSFromBDPKey("BP9").getElementCount());

        DataObjectSection services = ServiceDirectoryLoader.SERVICE_DIRECTORY_PROVIDER.getServiceDirectoryFromBDPKey("BP2");
        assertEquals(1, services.getElementCount());
        assertEquals("FW", services.getElement(0).getField("SERVICE CODE"));
    }
}
