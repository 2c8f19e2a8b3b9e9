/*
 * Keeps an ordered list of QueryFinder entries. Each entry is a named query with a formula
 * condition, an SQL condition, optional pre and post select text, and its own parameter format.
 * SQL select and count strings are built by appending a finder's SQL condition to a statement
 * generated from the owning DatabaseTableFormat's table. Validation, find and diff walk the list
 * and delegate to each finder, and diff pairs finders of two managers by name before pairing their
 * parameters by name. A shared ALL_FINDER named "All" is placed at the front of lookups but is not
 * kept in the stored list.
 */
package com.ixnodor.transform.design.persistence;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ILocation;
import com.ixnodor.transform.design.ReadWriteEnum;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;
import com.ixnodor.transform.util.sql.schema.SQLGenerator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * This represents a list of queries.
 */

public class QueryManager extends DesignElement {

    /**
     * Property keys shared by set/get, validation messages, find matches and diff reports to label
     * which part of a finder is involved.
     */
    public static final String FORMULA = "Formula";
    public static final String SQL_CONDITION = "SQL Condition";
    public static final String PARAMETER = "Parameter";
    public static final String QUERY_NAME = "Name";
    
    public QueryManager(String name, DatabaseTableFormat databaseTableFormat) {
        super(name);
        this.databaseTableFormat = databaseTableFormat;
    }
    
    /**
     * Scans stored finders in list order and returns the first whose location name (its query
     * name) equals the argument, or null. ALL_FINDER is not searched here.
     */
    public Object getLocationFromString(String relativeLocation){
    	for(int i=0; i<finders.size(); ++i){
    		QueryFinder queryFinder = (QueryFinder) finders.get(i);
    		if(queryFinder.getLocationName().equals(relativeLocation)){
    			return queryFinder;
    		}
    	}
    	return null;
    }

    public DatabaseTableFormat getDatabaseTableFormat(){
        return databaseTableFormat;
    }

    public QueryFinder[] getFinders() {
        return (QueryFinder[])finders.toArray(new QueryFinder[finders.size()]);
    }

    /**
     * Works on a copy so that inserting ALL_FINDER at index 0 leaves the stored list untouched;
     * with two stored finders the result has three entries, "All" first.
     */
    public QueryFinder[] getFinders(boolean includeAllFinder) {
        List toRet = new ArrayList(finders);
		if(includeAllFinder){
			toRet.add(0, ALL_FINDER); 
		}
    	return (QueryFinder[]) toRet.toArray(new QueryFinder[toRet.size()]);
    }

    /**
     * The first name match wins, and because ALL_FINDER is searched first, the name "All" resolves
     * to it even when a stored finder has that name.
     */
    public QueryFinder getFinder(String name) {
		QueryFinder[] finders = getFinders(true);
    	for(int i=0; i<finders.length; ++i){
    		QueryFinder finder = finders[i];
    		if(finder.getName().equals(name)){
    			return finder;
    		}
    	}
    	return null;
    }

    public QueryFinder getFinder(int index){
        return (QueryFinder)finders.get(index);
    }
    
    public int getFinderCount(){
        return finders.size();
    }
    
    /**
     * Column names come from SQLGenerator in its "hsql" mode, applied to the table produced by the
     * DatabaseTableFormat.
     */
    public String getColumnNames(){
    	SQLGenerator gen = new SQLGenerator("hsql");
    	String names = gen.getColumnNames(databaseTableFormat.toDatabaseTable());
        return names;
    }
    
    /**
     * The condition is appended directly after the generated select with no separator added, so
     * the condition text must carry its own leading space and clause keyword. A finder made by
     * addFinder starts with an empty SQL condition, so the result is just the select statement;
     * the null branch applies only after setSQLCondition(null).
     */
    public String getSQLSelectString(QueryFinder finder){
    	SQLGenerator gen = new SQLGenerator("hsql");
    	databaseTableFormat.hasBinaryField();
        String prefix = gen.generateSelectStatement(databaseTableFormat.toDatabaseTable(), false);
        String sqlCondition = finder.getSQLCondition();
        if(sqlCondition != null){
            return prefix + sqlCondition;
        }else{
            return prefix;
        }
    }

    public String getSQLSelectCondition(QueryFinder finder){
        String sqlCondition = finder.getSQLCondition();
        return sqlCondition==null?"":sqlCondition;
    }
    
    /**
     * The second generator argument is the negation of hasBinaryField, so a table with a binary
     * field passes false. The condition is appended the same way as in getSQLSelectString.
     */
    public String getSQLCountString(QueryFinder finder){
    	SQLGenerator gen = new SQLGenerator("hsql");
    	boolean binary = databaseTableFormat.hasBinaryField();
        String prefix = gen.generateCountStatement(databaseTableFormat.toDatabaseTable(), !binary);
        String sqlCondition = finder.getSQLCondition();
        if(sqlCondition != null){
            return prefix + sqlCondition;
        }else{
            return prefix;
        }
    }
    
    /**
     * Each finder validates itself first; then a name already seen produces one duplicate error on
     * the later finder. For names A, B, A, the third finder is reported. A HashSet accepts null,
     * so two unnamed finders are also flagged.
     */
    public void validate(ValidationMessageListener listener){
        Set names = new HashSet();
        for(int i=0; i<finders.size(); ++i){
            QueryFinder queryFinder = (QueryFinder)finders.get(i);
            queryFinder.validate(listener);
            String queryName = queryFinder.getName();
            if(names.contains(queryName)){
                listener.validationError("", "Duplicate query " + queryName, queryFinder, QUERY_NAME);
            }
            names.add(queryName);
        }
    }
    
    public void removeFinder(int index) {
        finders.remove(index);
    }
    
    /**
     * Setting the back-reference makes the new finder's getParent return this manager. The finder
     * starts with an empty SQL condition and no parameters.
     */
    public QueryFinder addFinder(String name, String condition) {
        QueryFinder finder = new QueryFinder(name, condition);
        finder.queryManager = this;
        finders.add(finder);
        return finder;
    }
    
    /**
     * Matches by identity rather than equals, and removes only the first occurrence.
     */
    public void removeFinder(QueryFinder finder){
        for(int i=0; i<finders.size(); ++i){
            if(finders.get(i) == finder){
                finders.remove(i);
                return;
            }
        }
    }
    
    /**
     * An out-of-range newIndex returns false with the list unchanged. The index argument is
     * expected to be valid, since Vector.get and set throw on a bad index.
     */
    public boolean swapFinder(int index, int newIndex){
        if(newIndex < 0){
            return false;
        }
        if(newIndex >= finders.size()){
            return false;
        }
        Object obj = finders.get(newIndex);
        finders.set(newIndex, finders.get(index));
        finders.set(index, obj);
        return true;
    }

	/**
	 * When the parent is a PersistenceManager its content name is used as a prefix, e.g. "Orders"
	 * gives "OrdersQueries".
	 */
	public String getContentName() {
        IDesignElement formatElm = getParent();
		if(formatElm instanceof PersistenceManager){
			return ((PersistenceManager)formatElm).getContentName() + "Queries";
		}
		return "Queries";
	}
	
	/**
	 * Uses getFinders() without the flag, so ALL_FINDER is never searched.
	 */
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener){
		 QueryFinder[] queryFinders = getFinders();
		 for(int i=0; i<queryFinders.length; ++i){
			 QueryFinder queryFinder = queryFinders[i];
			 queryFinder.find(findProperties, listener);
		 }
	}

    /**
     * Parameter format for a finder: read-write, no sections. Default names use the current field
     * count, so with two fields the next default is "param2".
     */
    public static class ParameterDataFormat extends DataFormat{
       
        private static final long serialVersionUID = -8087809532704661234L;

        public ParameterDataFormat(){
            super("Parameters");
            setSectionSupported(false);
            setReadWriteState(ReadWriteEnum.READ_WRITE);
        }
        
        public String getDefaultFieldName(){
            return "param" + getFieldCount();
        }
    }
    
    /**
     * One instance shared by all managers. It is created without a manager, so its getParent
     * returns null.
     */
    static final QueryFinder ALL_FINDER = new QueryFinder("All", "");
    
    public static QueryFinder getAllFinder(){
    	return ALL_FINDER;
    }

	public static class QueryFinder implements java.io.Serializable, ILocation {
        
	    public QueryFinder(String name, String condition) {
	        this.name = name;
	        this.condition = condition;
	        sqlCondition = "";
	        parameters = new ParameterDataFormat();
	    }
	    
	    public DataFormat getParameters() {
			return parameters;
		}
	    
	    public void setParameters(DataFormat parameters) {
			this.parameters = parameters;
		}
	
		/**
		 * New parameters are string-typed and take the format's default name, e.g. "param0" for
		 * the first.
		 */
		public DataField createNewParameter() {
	        DataField fld = parameters.addField(parameters.getDefaultFieldName(), DataTypeConstants.DESIGNER_STRING_TYPE);
			return fld;
		}
	    
	    public String getName(){
	        return name;
	    }
	    
	    public void setName(String name){
	    	this.name = name;
	    }
	    
	    public void setCondition(String condition){
	        this.condition = condition;
	    }
	
	    public void setSQLCondition(String sqlCondition){
	        this.sqlCondition = sqlCondition;
	    }
	    
	    public String getCondition(){
	        return condition;
	    }
	    
	    public String getSQLCondition(){
	        return sqlCondition;
	    }
	
	    public String getSqlPreSelect() {
			return sqlPreSelect;
		}
	
		public void setSqlPreSelect(String sqlPreSelect) {
			this.sqlPreSelect = sqlPreSelect;
		}
	
		public String getSqlPostSelect() {
			return sqlPostSelect;
		}
	
		public void setSqlPostSelect(String sqlPostSelect) {
			this.sqlPostSelect = sqlPostSelect;
		}
	    
		public String toString(){
	        return name;
	    }
		private String condition;
	    private String sqlCondition;
	    private String sqlPreSelect;
	    private String sqlPostSelect;
	    
	    private String name;
	    
		/**
		 * Builds "name(type name,type name)", using each parameter type's string form, in
		 * parameter order. A finder "byCity" with one parameter param0 yields "byCity(<type>
		 * param0)", and with no parameters yields "byCity()".
		 */
		public String getMethodSignature() {
			StringBuffer sign = new StringBuffer(name);
			sign.append("(");
			for(int i=0; i<parameters.getFieldCount(); ++i){
				if(i>0){
					sign.append(",");
				}
				DataField fld = parameters.getField(i);
				String fldName = fld.getName();
                DesignerType fldType = fld.getType();
				sign.append(fldType).append(" ").append(fldName);
			}
			sign.append(")");
			return sign.toString();
		}
	
		/**
		 * Name, formula and SQL condition are compared as strings, then the two parameter lists
		 * are copied and paired by ListMatcher, so the matcher never works on the formats' own
		 * lists.
		 */
		public void diff(QueryFinder other, DiffMessageListener listener) {
			DiffHelper.diffString(this.getName(), other.getName(), this, other, QUERY_NAME, listener, false);
			DiffHelper.diffString(this.getCondition(), other.getCondition(), this, other, FORMULA, listener, false);
			DiffHelper.diffString(this.getSQLCondition(), other.getSQLCondition(), this, other, SQL_CONDITION, listener,
					false);
	
			DataFormat parameterFormat = getParameters();
			DataFormat otherParameterFormat = other.getParameters();
			List parameterFields1 = new ArrayList(parameterFormat.getFields());
			List parameterFields2 = new ArrayList(otherParameterFormat.getFields());
			new ListMatcher(new ParameterComparator(this, other, listener)).match(parameterFields1, parameterFields2);
	
		}
	
		/**
		 * Only parameters with equal names score as similar (0); every other pair scores -1,
		 * whatever their types.
		 */
		static class ParameterComparator extends AbstractElementComparator {
			public ParameterComparator(QueryFinder queryFinder, QueryFinder otherQueryFinder, DiffMessageListener listener) {
				this.queryFinder = queryFinder;
				this.otherQueryFinder = otherQueryFinder;
				this.listener = listener;
			}
	
			public int getSimilarityIndex(Object obj1, Object obj2) {
				DataField parameter1 = (DataField) obj1;
				DataField parameter2 = (DataField) obj2;
				if (parameter1.getName().equals(parameter2.getName())) {
					return 0;
				}else if (parameter1.getType().equals(parameter2.getType())) {
				}
				return -1;
			}
	
			/**
			 * When both sides are present, name and type are compared and labelled with the first
			 * parameter's name. A parameter present on only one side is reported as NEW or DELETED
			 * under the PARAMETER label.
			 */
			public void applyMatch(ObjectMatch match) {
				DataField parameter1 = (DataField) match.getElement1();
				DataField parameter2 = (DataField) match.getElement2();
				if (parameter1 != null && parameter2 != null) {
					DiffHelper.diffString(parameter1.getName(), parameter2.getName(), queryFinder, otherQueryFinder, "Name - Parameter '"
							+ parameter1.getName() + "'", listener, false);
					DiffHelper.diffObject(parameter1.getType(), parameter2.getType(), queryFinder, otherQueryFinder, "Type - Parameter '"
							+ parameter1.getName() + "'", listener, false);
				}
				if (parameter1 == null && parameter2 != null) {
					listener.diffFound(DiffType.NEW, null, parameter2, null, otherQueryFinder, PARAMETER);
				}
				if (parameter1 != null && parameter2 == null) {
					listener.diffFound(DiffType.DELETED, parameter1, null, queryFinder, null, PARAMETER);
				}
			}
	
			QueryFinder queryFinder;
			QueryFinder otherQueryFinder;
			private DiffMessageListener listener;
		}
	
		/**
		 * The name is always checked. The formula is searched only when "Search.Formula" is true,
		 * and the SQL condition only when "Search.Others" is true; both default to false.
		 */
		public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
			DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
			designElementFindHelper.matchName(getName(), this, listener);
	
			boolean searchFormula = findProperties.getBooleanProperty("Search.Formula", false);
			if (searchFormula) {
				if (designElementFindHelper.isMatch(condition)) {
					listener.matchFound(condition, this.name, FORMULA);
				}
			}
	
			boolean shouldSearchOthers = findProperties.getBooleanProperty("Search.Others", false);
			if (shouldSearchOthers) {
				if (designElementFindHelper.isMatch(sqlCondition)) {
					listener.matchFound(sqlCondition, this.name, SQL_CONDITION);
				}
			}
		}
		
		/**
		 * An empty or null name reports an error, and the parameter format is validated in either
		 * case.
		 */
		public void validate(ValidationMessageListener listener){
			String name = getName();
			if(name == null || name.length() == 0){
				listener.validationError("", "Query name not specified", name, QUERY_NAME);
			}
			getParameters().validate(listener);
		}

		public String getLocationName() {
			return getName();
		}

		/**
		 * The identifier is the full signature, so two finders with the same name but different
		 * parameters are told apart.
		 */
		public String getUniqueIdentifierString() {
			return getMethodSignature();
		}

		/**
		 * The manager that added this finder; null for ALL_FINDER.
		 */
		public Object getParent() {
			return queryManager;
		}

		/**
		 * Unknown properties return false and change nothing. The value is cast to String, so any
		 * other type throws ClassCastException.
		 */
		public boolean set(String property, Object value) {
			if (QUERY_NAME.equals(property)) {
				setName((String) value);
			} else if (FORMULA.equals(property)) {
				setCondition((String) value);
			} else if (SQL_CONDITION.equals(property)) {
				setSQLCondition((String) value);
			} else {
				return false;
			}
			return true;
		}

		/**
		 * Returns null for any property other than the three keys handled by set.
		 */
		public Object get(String property) {
			if (QUERY_NAME.equals(property)) {
				return getName();
			} else if (FORMULA.equals(property)) {
				return getCondition();
			} else if (SQL_CONDITION.equals(property)) {
				return getSQLCondition();
			}
			return null;
		}
	    
	    private DataFormat parameters;
	    private QueryManager queryManager;
	    
	}
	
	/**
	 * Order of this Vector is the order used by getFinder(index), swapFinder, validation, find and
	 * diff.
	 */
	private Vector finders = new Vector();
	private DatabaseTableFormat databaseTableFormat;
	private static final long serialVersionUID = -8087809532704661124L;

	/**
	 * The argument must be a QueryManager, otherwise the cast throws. Both lists are copied before
	 * matching.
	 */
	public void diff(IDesignElement with, DiffMessageListener listener) {
		QueryManager other = (QueryManager) with;
		List finders1 = new ArrayList(finders);
		List finders2 = new ArrayList(other.finders);
		new ListMatcher(new QueryFinderComparator(this, other, listener)).match(finders1, finders2);
	}

	static class QueryFinderComparator extends AbstractElementComparator {
		public QueryFinderComparator(QueryManager queryManager, QueryManager otherQueryManager, DiffMessageListener listener) {
			this.queryManager = queryManager;
			this.otherQueryManager = otherQueryManager;
			this.listener = listener;
		}

		/**
		 * Finders pair only when their names are equal; no other attribute affects pairing.
		 */
		public int getSimilarityIndex(Object obj1, Object obj2) {
			QueryFinder finder1 = (QueryFinder) obj1;
			QueryFinder finder2 = (QueryFinder) obj2;
			if (finder1.getName().equals(finder2.getName())) { 
				return 0;
			}
			return -1;
		}

		/**
		 * matchLocations is called for every match, including one-sided ones. Then either the full
		 * finder diff runs, or the finder is reported as NEW or DELETED with no property label.
		 */
		public void applyMatch(ObjectMatch match) {
			QueryFinder finder1 = (QueryFinder) match.getElement1();
			QueryFinder finder2 = (QueryFinder) match.getElement2();
			listener.matchLocations(finder1, finder2);
			if (finder1 != null && finder2 != null) {
				finder1.diff(finder2, listener);
			}
			
			if(finder1 == null && finder2 != null){
				listener.diffFound(DiffType.NEW, null, null, null, finder2, null);
			}
			if(finder1 != null && finder2 == null){
				listener.diffFound(DiffType.DELETED, null, null, finder1, null, null);
			}
		}

		QueryManager queryManager;
		QueryManager otherQueryManager;
		private DiffMessageListener listener;
	}
}
