/*
 * Builds an ORDERS table with a LINES sub-table joined by a foreign key, and turns formula
 * conditions into the SQL tail that follows the root table. Operators are mapped to SQL (== to =,
 * || to OR, && to AND). Every column is qualified by its table, and each binary operation is
 * parenthesised, so the formula's grouping survives. A reference to the sub-table adds that table
 * to the FROM list together with its join condition.
 */
package com.ixnodor.transform.design.ui.persistence;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.design.formula.FunctionManagerFactory;
import com.ixnodor.transform.design.persistence.DatabaseField;
import com.ixnodor.transform.design.persistence.DatabaseTableFormat;

/**
 * Generate Query of a finder: the formula condition becomes the SQL text after the root table.
 */
public class Formula2SQLTest {

    /**
     * Registers the function manager from the designer's formula configuration once, before any
     * test converts a formula.
     */
    @BeforeClass
    public static void useDesignerConfig() {
        FunctionManagerFactory.setFunctionManager(FunctionManager.FUNCTION_MANAGER_NAME, FunctionManagerFactory
                .createFunctionManager(new File("src/main/config/formula").getAbsolutePath()));
    }

    /** ORDERS(ID, QTY, PRICE) with the sub-table LINES(ORDER_ID referring to ORDERS.ID, ITEM). */
    private static String generateQuery(String formula) {
        DatabaseTableFormat orders = new DatabaseTableFormat("ORDERS");
        DatabaseField id = (DatabaseField) orders.createField("ID", DataTypeConstants.DESIGNER_INT_TYPE);
        id.setPrimaryKey(true);
        orders.addField(id);
        orders.addField(orders.createField("QTY", DataTypeConstants.DESIGNER_INT_TYPE));
        orders.addField(orders.createField("PRICE", DataTypeConstants.DESIGNER_INT_TYPE));
        DatabaseTableFormat lines = new DatabaseTableFormat("LINES");
        DatabaseField orderId = (DatabaseField) lines.createField("ORDER_ID", DataTypeConstants.DESIGNER_INT_TYPE);
        // The foreign key to ORDERS.ID supplies the join condition ORDERS.ID = LINES.ORDER_ID in
        // the expected SQL.
        orderId.setForeignKey(true);
        orderId.setForeignKeyTable("ORDERS");
        orderId.setForeignKeyColumn("ID");
        lines.addField(orderId);
        lines.addField(lines.createField("ITEM", DataTypeConstants.DESIGNER_INT_TYPE));
        orders.addField(orders.createSection("LINES", lines));
        return new Formula2SQL().generateQuery(formula, orders, new DataFormat("Parameters"));
    }

    @Test
    public void theFormulaKeepsItsGroupingAndCannotBypassTheJoin() {
        assertEquals(" where (((ORDERS.QTY = 1) OR (ORDERS.PRICE = 2)) AND (ORDERS.QTY < 3))",
                generateQuery("(QTY == 1 || PRICE == 2) && QTY < 3"));
        assertEquals(" where (((ORDERS.QTY + 1) * 2) > ORDERS.PRICE)", generateQuery("(QTY + 1) * 2 > PRICE"));
        // The whole formula sits inside one pair of parentheses after the join condition, so its
        // OR cannot loosen the join to rows of LINES that belong to other orders.
        assertEquals(", LINES where ORDERS.ID = LINES.ORDER_ID and ((ORDERS.QTY = 1) OR (LINES.ITEM = 2))",
                generateQuery("QTY == 1 || LINES.ITEM == 2"));
    }
}
