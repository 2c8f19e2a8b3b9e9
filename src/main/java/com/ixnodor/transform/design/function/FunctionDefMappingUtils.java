/*
 * Keeps a formula function's many-to-many mapping rules in step with its parameters and
 * instantiates those rules for a concrete call. getOrUpdateMappingRules aligns the source format
 * with input parameters and the destination format with output parameters, plus ReturnValue when
 * the return type is not void, inserting, reordering, retyping and removing fields.
 * instantiateMappingRules builds fresh multi-source and multi-destination formats whose field
 * types come from the call's arguments. It copies the rules through a mapper that applies text
 * substitutions to destination names and rule text, validates the copy, and throws
 * FormulaException with the first error.
 */
package com.ixnodor.transform.design.function;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.DesignerTask;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.ManyToManyMappingRules;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.NestedDataFormat;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.functions.TypeFunctions;
import com.ixnodor.transform.design.formula.functions.designer.AnyDesignerType;
import com.ixnodor.transform.io.NullOutputStream;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FunctionDefMappingUtils {

    /**
     * Shared logger; it records each mapping field removed by cleanupFields.
     */
    protected static Log log = LogFactory.getLog(FunctionDefMappingUtils.class);

    public static ManyToManyMappingRules  instantiateMappingRules(ManyToManyMappingRules mappingRules, FunctionDef.ParametersDataFormat functionArgs, 
    		FunctionDef.ParametersDataFormat functionParams, final Map substitutions) throws FormulaException {

    	NestedDataFormat newSrcFormat = MessageMapping.createMultiSourceFormat();
        newSrcFormat.setOpaque(true);
        NestedDataFormat newDestFormat = MessageMapping.createMultiDestinationFormat();
    	// The copy keeps the original rules' name but is built on the new formats.
    	ManyToManyMappingRules newMappingRules = new ManyToManyMappingRules(mappingRules.getName(), newSrcFormat, newDestFormat); 
        NestedDataFormat srcFormat = (NestedDataFormat) mappingRules.getSourceNormalizedFormat();
        NestedDataFormat destFormat = (NestedDataFormat) mappingRules.getDestinationNormalizedFormat();
        
        // The source pass accepts fields that have no matching argument. The destination pass
        // throws for any such field except ReturnValue.
        copyFields (functionArgs, functionParams, srcFormat, newSrcFormat, true);
        copyFields (functionArgs, functionParams, destFormat, newDestFormat, false);
        
        // Gives the copy the same parent as the original rules.
        newMappingRules.setParent(mappingRules.getParent());
        // Validation text output is discarded; the outcome is read back from the listener's error
        // count and tasks.
        PrintWriter dummyWriter = new PrintWriter(new NullOutputStream());
        ValidationMessageListenerImpl listener = new ValidationMessageListenerImpl(newMappingRules, dummyWriter, dummyWriter);

        // Rewrites each destination field's qualified name and each rule's text with the
        // substitutions, then resolves the destination name against the new rules.
        class FieldMapper extends BaseMappingRules.DestinationFieldMapper {
            public DataField getDestinationField(BaseMappingRules dest, DataField destField) {
                String fieldName = destField.getQualifiedName();
                fieldName = preprocessText (fieldName, substitutions);
                DataField newDestinationField = dest.getDestinationField(fieldName);
                return newDestinationField;
            }

            public String getSourceMappingString(MappingRule rule) {
                String ruleStr = rule.toString();
                return preprocessText (ruleStr, substitutions);
            }
        }

        mappingRules.copyTo(newMappingRules, new FieldMapper(), listener);
        newMappingRules.validate(listener, false);
        if (listener.getErrorCount() > 0) {
            List tasks = listener.getTasks();
            // Only the message of the first error reaches the exception; other errors are dropped.
            DesignerMessage errorTask = getFirstError(tasks);
            throw new FormulaException(errorTask.getMessage());
        }
        return newMappingRules;
    }


	/**
	 * Builds the parent's name followed by the argument names; a parent named sum with arguments x
	 * and y gives "sum(x, y)".
	 */
	private static String getSignatureString(ManyToManyMappingRules mappingRules, FunctionDef.ParametersDataFormat functionArgs) {
		StringBuffer toRet = new StringBuffer();
		for (int i = 0; i < functionArgs.getFieldCount(); i++) {
			DataField field = functionArgs.getField(i);
			if ( i > 0 ) {
				toRet.append(", ");
			}
			toRet.append(field.getName());
		}
		return mappingRules.getParent().getName() + "(" + toRet + ")";
	}


	/**
	 * Returns the first task of type ERROR, else the first task. The list must be non-empty, which
	 * holds when the listener has counted errors.
	 */
	private static DesignerMessage getFirstError(List tasks) {
        for (int i = 0; i < tasks.size(); i++) {
            DesignerTask task = (DesignerTask) tasks.get(i);
            if (task.getType() == DesignerTask.ERROR) {
                return task;
            }
        }
        // Falls back to the first task when no task has the ERROR type.
        return (DesignerTask) tasks.get(0);
    }

	/**
	 * Replacements are applied one after another in the map's iteration order, and each sees the
	 * result of the earlier ones, so overlapping keys can depend on that order. An empty map
	 * returns the text unchanged.
	 */
	public static String preprocessText(String code, Map substitutions) {
		//replace all param fields by internal representation
		if ( substitutions.size() > 0 ) {
			Iterator iterator = substitutions.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				code = StringUtils.replace(code, key, value);
			}
			return code;
		}
		return code;
	}


	/**
	 * For each field of the existing format, finds the argument and parameter with the same name
	 * and adds a field to the new format, shaped and typed from the argument.
	 */
	private static void copyFields(FunctionDef.ParametersDataFormat functionArgs,
			FunctionDef.ParametersDataFormat functionParams,
			NestedDataFormat srcFormat, NestedDataFormat newSrcFormat, boolean source) throws FormulaException {
		for ( int i=0; i < srcFormat.getFieldCount(); i++ ) {
        	DataField srcField = srcFormat.getField(i);
        	DataField argField = functionArgs.getField(srcField.getName());
        	DataField paramField  = functionParams.getField(srcField.getName());
        	if ( argField == null ) {
        		if ( source == false && ! srcField.getName().equals("ReturnValue") ) {
        			//ReturnValue and unmatched source fields are copied as is
        			throw new FormulaException("Missing parameter by name " + srcField.getName());
				}
        		newSrcFormat.addField(newSrcFormat.createField(srcField.getName(), srcField.getType()));
        	} else {
        		DesignerType argType = argField.getType();
        		// For an Any argument, its concrete type decides the shape: a section needs a
        		// repeating parameter, a data format needs a non-repeating one, and anything else
        		// becomes a plain field of the converted designer type.
        		if ( argType instanceof AnyDesignerType ) {
        			AnyDesignerType anyType = (AnyDesignerType) argType;
        			Object argFormulaType = anyType.getConcreteType();
        			argFormulaType = TypeFunctions.fixDynaType( argFormulaType );
        			if ( argFormulaType instanceof DataFieldSection ) {
        				DataFieldSection dataFieldSection = (DataFieldSection) argFormulaType;
        				// Assumes the matching parameter is a NestedDataSection.
        				NestedDataSection paramSection = (NestedDataSection) paramField;
        				if(! paramSection.isRepeating() ) {
        					throw new FormulaException ("Type mismatch for parameter " + paramField.getName()
        							+ ". Attempt to pass a Section where DataObject is expected");
    					}
        				DataFormat argOriginalFormat = dataFieldSection.getSectionFormat().getOriginalFormat();
        				NestedDataSection newSec = createNewSection(argOriginalFormat, paramField, true);
						newSrcFormat.addField(newSec);
        			} else if (argFormulaType instanceof DataFormat ) {
        				DataFormat argDataFormat = (DataFormat) argFormulaType;
        				//or if it is not a section, check if it is repeating
        				NestedDataSection paramSection = (NestedDataSection) paramField;
        				if(paramSection.isRepeating() ) {
        					throw new FormulaException("Type mismatch for parameter " + paramField.getName()
        							+ ". Attempt to pass a DataObject where Section is expected");
        				}
        				DataFormat argOriginalFormat = argDataFormat.getOriginalFormat();
        				NestedDataSection newSec = createNewSection(argOriginalFormat, paramField, false);
        				newSrcFormat.addField(newSec);
        			} else {
        				DesignerType type = null;
        				try {
							type = DataTypeConstants.toDesignerType(argFormulaType);
							newSrcFormat.addField(newSrcFormat.createField(srcField.getName(), type));
						} catch (DataTypeException e) {
							e.printStackTrace();
						}
        				
        			}
        		} else if (argField instanceof DataFieldSection) {
        			DataFieldSection dataFieldSection = (DataFieldSection) argField;
        			DataFormat originalFormat = dataFieldSection.getSectionFormat().getOriginalFormat();
        			NestedDataSection newSec = new NestedDataSection( srcField.getName(), originalFormat, srcField.isRepeating() );
        			copyAnyOptions(paramField, newSec);
    				newSrcFormat.addField(newSec);
                } else {
					// A plain argument supplies its own type.
					newSrcFormat.addField(newSrcFormat.createField(srcField.getName(), argField.getType()));
				}
        	}
        }
	}

	private static NestedDataSection createNewSection(DataFormat argOriginalFormat, DataField paramField, boolean repeating) {
		NestedDataSection newSec;
		// When the argument refers to the undefined message and the parameter is an untyped Any
		// section, the parameter's own original format is used instead.
		if(  argOriginalFormat == UndefinedMessage.getUndefinedMessage().getNormalizedFormat() && FormulaFunctionDef.isUntypedAnySection(paramField) ) {
			DataFormat paramOriginalFormat = ((DataFieldSection)paramField).getSectionFormat().getOriginalFormat();
			newSec = new NestedDataSection( paramField.getName(), paramOriginalFormat, repeating );
		} else {
			newSec = new NestedDataSection( paramField.getName(), argOriginalFormat, repeating );
		}
		copyAnyOptions(paramField, newSec);
		return newSec;
	}


	/**
	 * Only nested section parameters pass on Allow Any, untyped and output flags; for other
	 * parameters the new section keeps its defaults.
	 */
	private static void copyAnyOptions(DataField paramField, NestedDataSection newSec) {
		if ( paramField instanceof NestedDataSection ) {
        		NestedDataSection nestedDataSection = (NestedDataSection) paramField;
				newSec.setAllowAny( nestedDataSection.isAllowAny() );
				newSec.setAllowUntyped( nestedDataSection.isAllowUntyped() );
				newSec.setOutput(nestedDataSection.isOutput());
        	}
	}


	/**
	 * Creates mapping rules if necessary and synchronizes their source and
	 * destination formats with the function parameters
	 */
	public static  ManyToManyMappingRules getOrUpdateMappingRules(FormulaFunctionDef formulaFunctionDef) {
		
    	ManyToManyMappingRules manyMappingRules = formulaFunctionDef.getOrCreateMappingRules();
		NestedDataFormat srcFormat = (NestedDataFormat) manyMappingRules.getSourceNormalizedFormat();
		NestedDataFormat destFormat = (NestedDataFormat) manyMappingRules.getDestinationNormalizedFormat();
		FunctionDef.ParametersDataFormat parameters = formulaFunctionDef.getParameters();

        // update mapping formats with input/output arguments
        synchronizeFields(formulaFunctionDef, parameters, srcFormat, true);
        synchronizeFields(formulaFunctionDef, parameters, destFormat, false);

    	return manyMappingRules;
	}


	private static void synchronizeFields(FormulaFunctionDef formulaFunctionDef,
			FunctionDef.ParametersDataFormat functionParams,
			NestedDataFormat mappingFormat, boolean source) {
		// Each kept field is placed at toAddIndex, so the mapping format ends up in parameter
		// order, followed by ReturnValue.
		int toAddIndex = 0;
    	Set approvedFields = new HashSet();
		for ( int i=0; i<functionParams.getFieldCount(); i++  ) {
    		DataField paramField = functionParams.getField(i);
    		// Non-section parameters always count as inputs, so the destination pass skips them.
    		if( isInputParam(paramField) != source ) continue;
    		DataField mappingField = mappingFormat.getField(paramField.getName(), toAddIndex);
    		if ( mappingField == null ) {
    			mappingField = createMappingField( mappingFormat, paramField );
    			mappingFormat.addField( mappingField, toAddIndex );
    		} else {
    			DataFormat.moveField(mappingField, toAddIndex);
    			// May return a new object that has replaced the old field; that returned object is
    			// the one approved.
    			mappingField = updateMappingField(mappingField, paramField);
    		}
    		approvedFields.add(mappingField);
    		toAddIndex++;
    	}
		
		// On the destination side, ReturnValue is placed after all output parameters and given the
		// current return type.
		if ( source == false && formulaFunctionDef.getFunctionReturnType() != DataTypeConstants.DESIGNER_VOID_TYPE ) {
			//mapping from inputs to, field ReturnValue must exist
			DataField mappingField = mappingFormat.getField("ReturnValue", toAddIndex);
			if (mappingField == null) {
				mappingField = mappingFormat.createField( "ReturnValue", formulaFunctionDef.getFunctionReturnType() ); 
				mappingFormat.addField( mappingField, toAddIndex );
			} else {
				DataFormat.moveField(mappingField, toAddIndex);
				mappingField.setType(formulaFunctionDef.getFunctionReturnType());
			}
			approvedFields.add(mappingField);
		}
		
		// Removes every field not placed by this pass.
		cleanupFields(mappingFormat, approvedFields);
	}

	/**
	 * If field types are not corresponding (Any changed), return a new
     * 	DataField, otherwise return the original DataField
	 */
	private static DataField updateMappingField(DataField mappingField, DataField param) {
		DataFormat mappingFormat = mappingField.getParentFormat();
		DataField toRet = null;
		if (param instanceof NestedDataSection) {
			if (mappingField instanceof NestedDataSection) {
				// Section
				((NestedDataSection) mappingField).copyFrom((NestedDataSection) param);
				toRet = mappingField;
			}
		} else {
			//it is field
			if( !( mappingField instanceof NestedDataSection) ) {
				mappingField.setType(param.getType());
				toRet = mappingField;
			}
		}
		if ( toRet == null ) {
			//that means types of field and parameter do not correspond
			//replace the field with correct type
			toRet = createMappingField(mappingFormat, param);
			mappingFormat.replaceField(mappingField, toRet);
		}
		return toRet;
	}


	/**
	 * A section parameter yields a section copied from it; any other parameter yields a field with
	 * its name and type.
	 */
	protected static DataField createMappingField(DataFormat mappingFormat, DataField param) {
		DataField toRet;
		if (param instanceof NestedDataSection) {
			NestedDataSection sec = (NestedDataSection) mappingFormat.createSection(param.getName());
			sec.copyFrom((NestedDataSection) param);
			toRet = sec;
		} else {
			DataField field = mappingFormat.createField( param.getName(), param.getType() ); 
			toRet = field;
		}
		return toRet;
	}


	private static void cleanupFields(  DataFormat destination, Set approvedFields  ) {
		// The index only advances when a field is kept, since removal shifts later fields down.
		// With [a, x, b] and approved {a, b}, x is removed at 1 and b then moves to 1 and is kept.
		for ( int i=0; i<destination.getFieldCountAvailable();  ) {
			DataField fld = destination.getField(i);
			if ( approvedFields.contains(fld) == false ) {
				destination.removeField(i);
				log.debug("Deleting field " + fld.getQualifiedName());
			} else {
				i++;
			}
		}
	}

	private static boolean isInputParam(DataField paramField) {
		// Sections follow their input flag; every other parameter is an input.
		if ( paramField instanceof NestedDataSection ) {
			NestedDataSection nestedDataSection = (NestedDataSection) paramField;
			return nestedDataSection.isInput();
		}
		return true;
	}

}
