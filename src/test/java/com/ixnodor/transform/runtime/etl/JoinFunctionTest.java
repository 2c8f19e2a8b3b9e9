/*
 * Runs JoinFunction.secJoin as an inner join of two sections of order records on their Symbol
 * fields, and checks both the joined records and the rejects. Each JoinSource pairs a name with a
 * section and an optional section for its unmatched records. The JoinCondition refers to the
 * sources by those names. Only the left source is given a rejects section.
 */
package com.ixnodor.transform.runtime.etl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsano.external.ordercsv.OrderCSVRecordData;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;

import org.junit.Test;

/** The join that a generated ETL flow runs: two sections of the sample's order records by symbol. */
public class JoinFunctionTest {

    /**
     * Each quantity is the step times the record's position, so step 1 gives 1, 2, 3 and step 100
     * gives 100, 200, 300; this tells left records from right records in the joined output.
     */
    private static DataObjectSection orders(int quantityStep, String... symbols) throws Exception {
        DataObjectSection records = new OrderCSVRecordData().getRecords();
        for (int i = 0; i < symbols.length; i++) {
            OrderCSVRecordData.Records r = new OrderCSVRecordData.Records(records);
            r.setSymbol(symbols[i]);
            r.setQuantity(quantityStep * (i + 1));
            records.addElement(r);
        }
        return records;
    }

    @Test
    public void anInnerJoinPairsTheMatchingRecordsAndRejectsTheRest() throws Exception {
        DataObjectSection rejects = new DataObjectSectionImpl();
        DataObjectSection joined = JoinFunction.secJoin(
                new JoinSource[] {new JoinSource("L", orders(1, "IBM", "MSFT", "SAP"), rejects),
                        new JoinSource("R", orders(100, "SAP", "IBM", "ORCL"), null)},
                new JoinCondition[] {new JoinCondition(JoinCondition.JoinType.Inner, "L", new String[] {"Symbol"},
                        "R", new String[] {"Symbol"}, null)},
                null);

        // Two symbols appear on both sides, giving two joined records in the left side's order:
        // the first left record pairs quantity 1 with the right's 200, and the third left record
        // pairs 3 with 100.
        assertEquals(2, joined.size());
        String ibm = joined.getElement(0).toXMLString();
        assertTrue(ibm, ibm.contains("<Symbol>IBM</Symbol>") && ibm.contains("<Quantity>1</Quantity>") && ibm.contains("<Quantity>200</Quantity>"));
        String sap = joined.getElement(1).toXMLString();
        assertTrue(sap, sap.contains("<Quantity>3</Quantity>") && sap.contains("<Quantity>100</Quantity>"));
        // The left symbol with no match lands in the left rejects section once; the unmatched
        // right record goes nowhere, because that source was given null.
        assertEquals(1, rejects.size());
        assertEquals("MSFT", ((OrderCSVRecordData.Records) rejects.getElement(0)).getSymbol());
    }
}
