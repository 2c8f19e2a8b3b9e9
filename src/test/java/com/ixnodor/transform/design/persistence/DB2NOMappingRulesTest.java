/*
 * Checks that a mapping from a database table to an internal message validates without errors when
 * a formula reads a table column through $this. The test registers the designer's formula function
 * manager, builds a message with one int field and a table with one int column, sets a rule for
 * the message field, and validates it with a listener whose error output must stay empty.
 */
package com.ixnodor.transform.design.persistence;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.NormalizedField;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.design.formula.FunctionManagerFactory;

/**
 * The mapping from a database table back to its internal message, as the persistence designer
 * validates it.
 */
public class DB2NOMappingRulesTest {

    @Test
    public void aFormulaReadsTheTableAsThis() {
        // The manager is registered under its standard name before anything is validated, with its
        // functions read from the designer's config/formula folder.
        FunctionManagerFactory.setFunctionManager(FunctionManager.FUNCTION_MANAGER_NAME, FunctionManagerFactory
                .createFunctionManager(new File("src/main/config/formula").getAbsolutePath()));
        MessageNormalizedFormat order = new InternalMessage("Order").getNormalizedFormat();
        order.addField(new NormalizedField("Twice", DataTypeConstants.DESIGNER_INT_TYPE));
        DatabaseTableFormat table = new DatabaseTableFormat("ORDERS");
        table.addField(table.createField("QTY", DataTypeConstants.DESIGNER_INT_TYPE));
        DB2NOMappingRules rules = new DB2NOMappingRules("DB2NO Mapping", table, order);
        // $this.QTY reads the int column QTY of the table, and QTY * 2 is an int again, the same
        // type as the Twice field it fills.
        rules.setMappingRule(order.getField(0), rules.createMappingRule(order.getField(0), "$this.QTY * 2"));
        StringWriter errors = new StringWriter();
        // Informational output goes to a discarded writer; only the error writer is captured.
        rules.validate(new ValidationMessageListenerImpl(rules, new PrintWriter(new StringWriter(), true), new PrintWriter(errors, true)));
        // An empty string means the listener received no error at all.
        assertEquals("", errors.toString());
    }
}
