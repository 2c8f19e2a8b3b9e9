/*
 * Abstract design element for a callable function, holding its name, description, category and a
 * parameter format whose fields and sections are owned by this element. Validation checks the name
 * as a Java identifier and then each parameter in turn, sending every problem to the listener
 * instead of throwing. The function config is built lazily from this definition and cleared on
 * each rename, so the next getFunctionConfig call rebuilds it. Each setNodeModified call records a
 * transient timestamp that lastModified returns.
 */
package com.ixnodor.transform.design.function;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.NestedDataField;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.ValidationHelper;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.CartridgeFunctionConfig;
import com.ixnodor.transform.design.formula.FunctionConfig;
import com.ixnodor.transform.design.formula.functions.designer.AnyDesignerType;
import com.ixnodor.transform.design.formula.functions.designer.TokenDesignerType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public abstract class FunctionDef extends DesignElement implements IFunctionDef {
    public static final String USER_DEFINED_CATEGORY = "User Defined";
    /**
     * Created with this element as parent, so getRootFormat().getParent() in
     * synchronizeMessageFields leads back to this FunctionDef.
     */
    ParametersDataFormat parameters = new ParametersDataFormat(this, "Parameters");
    String description;
    String functionCategory = USER_DEFINED_CATEGORY;
    private FunctionConfig functionConfig;
    /**
     * Transient, so it is not serialized and reads 0 after deserialization until the next
     * setNodeModified call.
     */
    private transient long lastModified;

    private static final long serialVersionUID = -5533547199270093339L;

    public FunctionDef() {
        this("Query");
    }

    public FunctionDef(String name) {
        super(name);
        // Calls the overridden setName, so the rename handling here also runs for the initial
        // name.
        setName(name);
    }

    public IDesignElement getScope() {
        return getAncestorElement(ServiceElement.class);
    }

    public void setNodeModified(boolean modified) {
    	// The timestamp is refreshed whether modified is true or false.
    	lastModified = System.currentTimeMillis();
        super.setNodeModified(modified);
    }

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getFunctionCategory() {
		return functionCategory;
	}

    public void setFunctionCategory(String functionCategory) {
    	// Null falls back to the user-defined category; an empty string is stored as given.
    	if ( functionCategory == null ) {
    		functionCategory = USER_DEFINED_CATEGORY;
    	}
		this.functionCategory = functionCategory;	    	
    }

	public String getFunctionName() {
    	return getName();
    }

    public void setFunctionName(String name) {
        setName(name);
    }

    public void setName(String name) {
        super.setName(name);
        // Drops the cached config so that the next getFunctionConfig builds one for the new name.
        functionConfig = null;
    }
    
    public ParametersDataFormat getParameters() {
        return parameters;
    }

    public abstract Object getResultType();

    public void validate(ValidationMessageListener listener) {
        ValidationHelper.checkJavaIdentifier(getName(), listener, "Name", null);
        validateParameters(listener);
    }

    public long lastModified() {
		return lastModified;
	}

    public static class ParametersDataFormat extends DataFormat {
        public static final DesignerType[] RETURN_DATA_TYPES;
        public static final DesignerType[] PARAM_DATA_TYPES;
        private static final long serialVersionUID = -2763031476266436578L;

        static {
            // Both arrays come from one list. Return types are ANY first, then all data types,
            // then list types. Parameter types add TOKEN at the end and remove the void type, so
            // void can be a return type but never a parameter type.
            List paramTypeList = new ArrayList();
            paramTypeList.addAll(Arrays.asList(DataTypeConstants.getAllDataTypes()));
            paramTypeList.addAll(Arrays.asList(DataTypeConstants.getListDataTypes()));
            paramTypeList.add(0, AnyDesignerType.ANY);
            RETURN_DATA_TYPES = (DesignerType[]) paramTypeList.toArray(new DesignerType[paramTypeList.size()]);
            paramTypeList.add(TokenDesignerType.TOKEN);
            paramTypeList.remove(DataTypeConstants.DESIGNER_VOID_TYPE);
            PARAM_DATA_TYPES = (DesignerType[]) paramTypeList.toArray(new DesignerType[paramTypeList.size()]);
        }
        
        public ParametersDataFormat(FunctionDef functionDef, String name) {
            super(name);
            setParent(functionDef);
            setSectionSupported(true);
        }

        public ParametersDataFormat(String name) {
            super(name);
            setSectionSupported(true);
        }

        public String getDefaultFieldName() {
            // The suffix is the current field count; with two fields this gives "Param2".
            return "Param" + getFieldCount();
        }

        public DataField createField(String name, DesignerType type) {
            return new NestedDataField(name, type);
        }

        public DataFieldSection createSection(String name) {
            return new NestedDataSection(name);
        }

        public DesignerType[] getTypes() {
            return PARAM_DATA_TYPES;
        }
        
        public DesignerType[] getReturnTypes() {
            return RETURN_DATA_TYPES;
        }

        public DesignerType getReturnDesignerType(String returnTypeStr) {
            return getDesignerType(RETURN_DATA_TYPES, returnTypeStr);
        }

		/**
		 * For each section parameter, looks up its original message by name in the project scope.
		 * A message that is found supplies its normalized format to resynchronize against;
		 * otherwise the section resynchronizes without one. The cast assumes the root format's
		 * parent is a FunctionDef.
		 */
		public void synchronizeMessageFields() {
			for ( int i=0; i < getFieldCount(); i++ ) {
				DataField fld = getField(i);
				if(fld instanceof NestedDataSection) {
					NestedDataSection sec = (NestedDataSection) fld;
					String messageName = sec.getOriginalMessageName();
					FunctionDef elm = (FunctionDef) getRootFormat().getParent();
					IMessage message = elm.getProjectScope().getMessage(messageName);
					if ( message != null ) {
                        sec.synchronizeMessageFields(message.getMessageStructure().getNormalizedFormat());
                    } else {
                        sec.synchronizeMessageFields();
                    }
				}
			}
		}
        
    }

    /**
     * Reports every problem and does not stop at the first. For names a, b, a, the third field
     * gets one duplicate error; every later repeat of a name gets its own error.
     */
    private void validateParameters(ValidationMessageListener listener) {
        ParametersDataFormat parameters = getParameters();
        int count = parameters.getFieldCount();
        HashSet nameSet = new HashSet();
        for (int i = 0; i < count; i++) {
            DataField fld = parameters.getField(i);
            if(fld instanceof NestedDataSection) {
            	NestedDataSection sec = (NestedDataSection) fld;
				Object obj = sec.getOriginalMessage();
				// A section whose original message cannot be resolved is reported, but its
				// remaining checks still run.
				if (obj == null) {
					listener.validationError("",
						"Message variable '" + fld.getName()
							+ "' refers to an undefined message '"
							+ ((NestedDataSection) fld).getOriginalMessageName()
							+ "'. Message definition missing.", fld, "");
                }
				// Untyped invocation is only accepted together with Allow Any.
				if (sec.isAllowUntyped() && (!sec.isAllowAny())) {
					listener.validationError("", "For parameter " + sec.getName()
							+ ", 'Allow Any' must be selected if 'Allow untyped invocation' is enabled", fld, null);
				}
            }
            ValidationHelper.checkJavaIdentifier(fld.getName(), listener, "Parameter name", null);
            if(nameSet.contains(fld.getName())) {
				listener.validationError("",
						"Duplicate parameter name '" + fld.getName() + "'", fld, null);
            }
            nameSet.add(fld.getName());
            // Field-level validation runs after the name checks for every field, including
            // duplicates.
            fld.validate(listener);
        }
    }

    public ProjectScope getProjectScope() {
        return (ProjectScope) getAncestorElement(Cartridge.class);
    }

    public FunctionConfig getFunctionConfig() {
    	// Built on first request and then reused until setName clears it.
    	if ( functionConfig == null ) {
    		functionConfig = new CartridgeFunctionConfig(this);	
    	}
        return functionConfig;
    }
    
}
