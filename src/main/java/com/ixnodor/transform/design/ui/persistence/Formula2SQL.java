/*
 * Translates a boolean formula over a DatabaseTableFormat into the tail of an SQL SELECT: a list
 * of extra tables, then " where ", then foreign-key join conditions ANDed with the formula's own
 * condition. generateQuery must run first, because it parses the formula and stores the
 * DataFormatContext in cxt, which generateSQL(FieldAccessNode) later reads to resolve names.
 * Conversion is a recursive descent over the formula AST, with one overload per node type, each
 * returning an SQL fragment. A FormulaException raised anywhere in that descent leaves
 * generateQuery as an IllegalArgumentException.
 */
package com.ixnodor.transform.design.ui.persistence;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.ast.ArrayAccessNode;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.ExpressionStatementNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.ast.FunctionNode;
import com.ixnodor.transform.design.formula.ast.LiteralNode;
import com.ixnodor.transform.design.formula.ast.StatementListNode;
import com.ixnodor.transform.design.formula.ast.StatementNode;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.persistence.DatabaseField;
import com.ixnodor.transform.design.persistence.DatabaseTableFormat;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class converts formula nodes to SQL.
 * The nodes are joined in such a way that all the data fields involved will
 * have their foreign keys joined.
 */
public class Formula2SQL {
	
	/**
	 * State of the current generateQuery call; each call overwrites all four fields, so an
	 * instance serves one query at a time.
	 */
	DatabaseTableFormat tableFormat;
	String formula;
	DataFormat params;
	/**
	 * Built from the table format and the parameter format, and read by
	 * generateSQL(FieldAccessNode) to resolve field names.
	 */
	DataFormatContext cxt;
	
	Formula2SQL () {
	}
	
	/**
	 * Throws IllegalArgumentException for a null or empty formula, for a formula whose type is not
	 * boolean, and for any FormulaException raised while parsing or converting.
	 */
	String generateQuery (String formula, DatabaseTableFormat tf, DataFormat params){ 
		this.formula = formula;
		this.tableFormat = tf;
		this.params = params;
		this.cxt = DataFormatContext.getDataFormatContext (tf, new DataFormat[]{tf, params}, null);

		if ((formula != null) && (formula.length() > 0)) {
			try {
				cxt.reset();
				StatementListNode sn = cxt.getNodeList (formula);
				Object type = sn.getReturnType(cxt);
				if (! type.equals (FormulaTypeConstants.BOOLEAN_TYPE)) {
					throw new IllegalArgumentException("The formula rule should be a boolean expression. The formula '" + formula + "' was of type " + type);
				}

	        	// The formats holding the fields the formula reads, plus every format enclosing
	        	// them, decide which tables are joined.
	        	DataField accessedFields[] = cxt.getAccessedFields(); 
	        	DataFormat dataFormats[] = getDeepestAccessedFormats (tf, accessedFields);
	        	
	        	String where = "";
	        	String postSelect = "";
	        	for (int i = 0; i < dataFormats.length; i++) {
	        		DatabaseTableFormat df = (DatabaseTableFormat) dataFormats[i];
	        		// Formats reporting isRootFormat add nothing; each other one adds one equality
	        		// per foreign-key field to the where text and its table to the table list.
	        		if (! df.isRootFormat()) {
		    			DatabaseField fkfields[] = df.getForeignKeyFields();
		    			for (int j = 0; j < fkfields.length; j++) {
							DatabaseField fk = fkfields [j];
							// For a foreign key lineOrder in format Line whose referenced key is
							// id in format Order, this appends "Order.id = Line.lineOrder", after
							// " AND " when joins already exist; it uses format names, while the
							// table list uses table names.
							DatabaseField referedKey = DatabaseTableFormat.getForeignKeyReference (fk);
		        			if (where.length() > 0) 
		        				where += " AND ";
		        			where += referedKey.getParentFormat().getName();
		        			where += ".";
		        			where += referedKey.getName();
		        			where += " = ";
		        			where += fk.getParentFormat().getName();
		        			where += ".";
		        			where += fk.getName();
		        		}
	        			postSelect += ", ";
	        			// With a schema the qualified name is followed by the bare table name as
	        			// an alias, e.g. ", <qualified name> LINE", so conditions written as
	        			// LINE.column still resolve.
	        			if (df.getSchema() != null)
	        				postSelect += df.getQualifiedTableName() + " " + df.getTableName();
	        			else
	        				postSelect += df.getTableName();

	        		}
	        	}
	        	String sb = generateSQLCondition (sn);
	        	if (sb.length() > 0) {
	        		if (where.length() > 0)
	        			where += " and ";
	        		where += sb;
	        	}
	        	where = postSelect + " where " + where;
	        	return where;
			} catch (FormulaException fex) {
				throw new IllegalArgumentException ("Formula error. " + fex.getMessage());
			}
		} else {
			throw new IllegalArgumentException ("Formula not specified");
		}
	}
        	
    /**
     * Several statements are ANDed together, each in brackets; the first one gets no separator.
     */
    String generateSQLCondition (StatementListNode nd) throws FormulaException {
    	// An empty statement list yields an empty string, which generateQuery leaves out of the
    	// where clause.
    	String toRet = "";
   		List nds = nd.getNodes();
    	for (int i=0; i<nds.size(); i++) {
            StatementNode snd = (StatementNode) nds.get(i);
            if (i > 0) {
            	toRet += " AND ";
            }
            toRet += "(" + generateSQL (snd) + ")";
        }
        return toRet;
    }

    String generateSQL (StatementNode nd) throws FormulaException {
        // Only expression statements have an SQL form; any other statement kind is rejected.
        if (nd instanceof ExpressionStatementNode) {
            ExpressionStatementNode esn = (ExpressionStatementNode) nd;
            return generateSQL (esn.getExpressionNode());
        } else {
            throw new FormulaException ("Statements not supported");
        }
    }

    String generateSQL (ExpressionNode nd) throws FormulaException {
        // The casts pick the type-specific overload at compile time; a node type outside these
        // four raises FormulaException.
        if (nd instanceof FieldAccessNode) {
            return generateSQL ((FieldAccessNode) nd);
        } else if (nd instanceof LiteralNode) {
            return generateSQL ((LiteralNode) nd);
        } else if (nd instanceof ArrayAccessNode) {
            return generateSQL ((ArrayAccessNode) nd);
        } else if (nd instanceof FunctionNode) {
            return generateSQL ((FunctionNode) nd);
        }
        throw new FormulaException ("Formula error : not recognized expression");
    }
    	
	String generateSQL (FieldAccessNode nd) throws FormulaException {
		ExpressionNode oe = nd.getPrimaryExpression();
		String name = nd.getName();

		// Only plain names are handled; a name reached through another expression is rejected.
		if (oe == null) {
			DataField fld = this.cxt.getField (name);
			String fldName = fld.getName();
			DataFormat df = fld.getParentFormat();

			// Table columns become TABLE.column using the table name, matching the table list;
			// fields of any other format become "$" plus the name, e.g. "$minQty".
			if (df instanceof DatabaseTableFormat) {
				DatabaseTableFormat dbf = (DatabaseTableFormat) df;
				return dbf.getTableName() + "." + fldName;
			} else {
				return "$" + fldName;
			}
		} else {
			throw new FormulaException ("does not support nested fields in expression");
		}
	}
	
    String generateSQL (LiteralNode nd) throws FormulaException {
    	return generateSQLLiteral (nd.getValue());
    }
    
    String generateSQL (FunctionNode nd) throws FormulaException {
    	String name = nd.getName();
    	ExpressionNode args[] = nd.getArguments();
    	// Operands are converted before the name is checked, so a bad operand fails even under an
    	// unknown function; binary operators read sqls[0] and sqls[1], unary ones sqls[0], and
    	// names match ignoring case.
    	String sqls[] = generateSQL (args);
    	
        if (name.equalsIgnoreCase ("Plus")) {
        	return sqls [0] + " + " + sqls[1];
        } else if (name.equalsIgnoreCase ("Minus")) {
        	return sqls [0] + " - " + sqls[1];
        } else if (name.equalsIgnoreCase ("Multiply")) {
        	return sqls [0] + " * " + sqls[1];
        } else if (name.equalsIgnoreCase ("Divide")) {
        	return sqls [0] + " / " + sqls[1];
        } else if (name.equalsIgnoreCase ("Equal")) {
        	return sqls [0] + " = " + sqls[1];
        } else if (name.equalsIgnoreCase ("NotEqual")) {
        	return sqls [0] + " <> " + sqls[1];
        } else if (name.equalsIgnoreCase ("Greater")) {
        	return sqls [0] + " > " + sqls[1];
        } else if (name.equalsIgnoreCase ("GreaterEqual")) {
        	return sqls [0] + " >= " + sqls[1];
        } else if (name.equalsIgnoreCase ("Less")) {
        	return sqls [0] + " < " + sqls[1];
        } else if (name.equalsIgnoreCase ("LessEqual")) {
        	return sqls [0] + " <= " + sqls[1];
        } else if (name.equalsIgnoreCase ("And")) {
        	return sqls [0] + " AND " + sqls[1];
        } else if (name.equalsIgnoreCase ("Or")) {
        	return sqls [0] + " OR " + sqls[1];
        } else if (name.equalsIgnoreCase ("Not")) {
        	return " NOT " + sqls[0];
        } else if (name.equalsIgnoreCase ("UnaryPlus")) {
        	return " + " + sqls[0];
        } else if (name.equalsIgnoreCase ("UnaryMinus")) {
        	return " - " + sqls[0];
        } else if (name.equalsIgnoreCase ("IsNull")) {
        	return sqls [0] + " IS NULL";
        } else if (name.equalsIgnoreCase ("In")) {
        	String toRet = sqls [0] + " IN (" ;
        	for (int i = 1; i < sqls.length; i++) {
        		if (i != 1) toRet += ",";
        		toRet += sqls [i];
        	}
        	toRet += ")";
        	return toRet;
        } else if (name.equalsIgnoreCase ("Between")) {
        	return sqls [0] + " BETWEEN " + sqls[1] + " AND " + sqls[2];
        }
        // Any other function name falls back to the node's own toString text.
        return nd.toString();
     }
 	
    String[] generateSQL (ExpressionNode nds[]) throws FormulaException {
    	// Example: Plus(a, Multiply(b, c)) becomes "T.a + (T.b * T.c)".
    	String sqls[] = new String [nds.length];
    	
    	for (int i=0; i<nds.length; i++) {
    		// An operator operand is bracketed so that SQL precedence keeps the formula's grouping.
    		sqls [i] = nds[i] instanceof FunctionNode ? "(" + generateSQL (nds[i]) + ")" : generateSQL (nds[i]);
    	}
    	return sqls;
    }    

	String generateSQL (ArrayAccessNode nd) throws FormulaException {
		return "";
    }

    /**
     * Returns the literal as an SQL statement substring. Strings and characters
     * are quoted; dates are quoted in yyyy-mm-dd hh:mm:ss form; numbers and
     * booleans use their toString, and null becomes "null".
     */
    public String generateSQLLiteral (Object value) throws FormulaException 
    {
    	// A null value matches no instanceof test and reaches the null check at the end; other
    	// types, such as BigDecimal, raise FormulaException.
    	if (value instanceof Integer) {
    		return value.toString(); 
    	} else if (value instanceof Long) {
    		return value.toString(); 
    	} else if (value instanceof Double) {
    		return value.toString(); 
    	} else if (value instanceof Float) {
    		return value.toString(); 
    	} else if (value instanceof String) {
    		// Embedded quotes are doubled: O'Neil becomes 'O''Neil'.
    		return "'" + value.toString().replace("'", "''") + "'"; 
    	} else if (value instanceof Date) {
    		// Timestamp.toString also appends fractional seconds, so a whole-second date ends in
    		// ".0"; the time is rendered in the JVM's default time zone.
    		return "'" + new java.sql.Timestamp (((Date) value).getTime()).toString() + "'";
    	} else if (value instanceof Boolean) {
    		return value.toString();
    	} else if (value instanceof Character) {
    		return "'" + value.toString().replace("'", "''") + "'"; 
    	} else if (value == null) {
			return "null";
    	}
        throw new FormulaException ("Formula error : not a literal");
	}
    
    DataFormat [] getDeepestAccessedFormats(DataFormat df, DataField fields[])
    {
    	// The set drops formats reached through several fields; its iteration order, and so the
    	// order of joins and tables in generateQuery, is not defined.
    	Set databaseTableFormats = new HashSet();
    	for (int i=0; i<fields.length; i++) {
    		DataField fld = fields[i];
    		// Fields not found in df by this deep search add no formats.
    		if (df.contains(fld, true)) {
    			// walk up from the field's format through the enclosing sections
    			DataFormat fieldFormat = fld.getParentFormat();
    			// The walk stops at a format with no parent section, so a field nested two
    			// sections deep adds its own format and both formats above it.
    			while (fieldFormat != null) {
					databaseTableFormats.add (fieldFormat);
					DataFieldSection sec = fieldFormat.getParentSection();
					fieldFormat = sec != null ? sec.getParentFormat() : null;
    			}
    		}
    	}
    	DataFormat dataFormats[] = new DataFormat [databaseTableFormats.size()];
    	dataFormats = (DataFormat[]) databaseTableFormats.toArray (dataFormats);
    	
    	return dataFormats;
    }	
}
