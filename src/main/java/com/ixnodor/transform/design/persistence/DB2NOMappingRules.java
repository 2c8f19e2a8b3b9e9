/*
 * Holds the mapping rules from one database table format to one message normalized format.
 * validate runs the inherited cleanup steps first, then re-binds one-to-one sources to the current
 * table format, resolves formula mappings against a context built from both formats, and finally
 * checks each rule's source and types, reporting problems to the listener instead of throwing. The
 * getters expose the two formats in the shapes the base class and formula context ask for.
 */
package com.ixnodor.transform.design.persistence;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FormulaMappingRule;
import com.ixnodor.transform.design.MappingException;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.MessageStructure;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.OneToOneMappingRule;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;

import java.util.Iterator;
import java.util.Map;

public class DB2NOMappingRules
    extends BaseMappingRules
{
	/**
	 * The target of every mapping; it is also what getDestinationField searches.
	 */
	protected MessageNormalizedFormat destinationNormalizedFormat;	
	/**
	 * The only source format; getSourceFormats and getSourceField both read from it.
	 */
	protected DatabaseTableFormat srcDatabaseFormat;
	static final long serialVersionUID = 5053794282503566307L;


	public DB2NOMappingRules(String name, DatabaseTableFormat srcDatabaseFormat, MessageNormalizedFormat destinationNormalizedFormat) {
		super(name);
		this.destinationNormalizedFormat = destinationNormalizedFormat;
		this.srcDatabaseFormat = srcDatabaseFormat;
	}
	
   /*
    * Re-resolves one-to-one mapping sources that are no longer part of the
    * given table format, looking them up again by qualified name.
    */
   void cleanupMappingRulesSource(DatabaseTableFormat srcDatabaseFormat) {
       @SuppressWarnings("unchecked")
       Iterator<Map.Entry<DataField, MappingRule>> it = getMappingRules().entrySet().iterator();
       while (it.hasNext()) {
           Map.Entry<DataField, MappingRule> entry = it.next();
           MappingRule rule = entry.getValue();
           if (rule instanceof OneToOneMappingRule) {
               OneToOneMappingRule oneRule = (OneToOneMappingRule)rule;
               DataField sourceField = oneRule.getSourceField();
               if (!srcDatabaseFormat.contains(sourceField, true)) {
               	DataField newSrcField = srcDatabaseFormat.getQualifiedField(sourceField.getQualifiedName(true), true);
               	if(newSrcField!=null)
               		oneRule.setSourceField(newSrcField);
               }
           }
       }
   }
   
   @SuppressWarnings("rawtypes")
public void validate(ValidationMessageListener listener) {		
		NormalizedFormat destinationNormalizedFormat = getDestinationNormalizedFormat();
		DatabaseTableFormat sourceDatabaseFormat = getSourceDatabaseFormat();

	   clearDeepestMapping();
	
	   cleanupMappingRules();
	
	   // remove orphaned mapfields
	   clearOrphanedMaps();
	
	   checkMappingOrphans(listener);
	
      // This must run before the loop below, or rules whose fields were re-bound by name would
      // still fail the contains check there.
      cleanupMappingRulesSource(sourceDatabaseFormat);

      DataFormat[] sourceFormats = new DataFormat[] {
			sourceDatabaseFormat
		};
		// The formula context lists the database table as its only source format, so formulas
		// resolve names against that table alone.
		DataFormatContext cxt = DataFormatContext.getDataFormatContext(this, sourceFormats, destinationNormalizedFormat);
		preprocessFormulaMapping(destinationNormalizedFormat, cxt, listener);
		resolveFormulaMapping(destinationNormalizedFormat, cxt, listener);
		try {
            // A non-null result means a deeper mapping conflict was found; a MappingException is
            // reported with the field it carries.
            if (checkDeepestMappingIgnoreNonRepeating(destinationNormalizedFormat, sourceDatabaseFormat) != null)
                listener.validationError("", "A top level field in the destination Database format is mapped to a nested field in the source Internal format.", null, null);
		}catch(MappingException e) {
			listener.validationError("",e.getMessage(),e.getField(),"Mapping");
		}
		Iterator it = mappingRules.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			DataField mappingField = (DataField)entry.getKey();
			MappingRule rule = (MappingRule)entry.getValue();
			if (rule instanceof OneToOneMappingRule) {
				OneToOneMappingRule oneRule = (OneToOneMappingRule)rule;
				DataField inFld = oneRule.getSourceField();
                DataField nFld = oneRule.getDestinationField();
                // The source field is checked against the table format again after the re-binding,
                // so only fields with no match by qualified name reach this error.
                if (!sourceDatabaseFormat.contains(inFld, true)) {
					listener.validationError("", "The source Enterprise element '"+inFld.getName()+"' specified in the mapping does not exist.", nFld, "Mapping");
                }
				DataTypeConstants.isAssignableType(nFld.getType(), inFld.getType());
			} else if (rule instanceof FormulaMappingRule) {
				FormulaMappingRule frule = (FormulaMappingRule)rule;
				// When a rule can convert itself to a formula rule, the converted form is the one
				// checked.
				FormulaMappingRule preProcRule = rule.toFormulaMappingRule();
				if(preProcRule!=null) {
					frule = preProcRule;
				}
				frule.getFormula();
				// Rules without a formula type skip the type check. Otherwise the type is
				// converted to a DesignerType, and any DataTypeException from that or from the
				// assignability check becomes a validation error naming the destination field.
				if(frule.getFormulaType() != null) {
					try {
						if(frule.getFormulaType() != null) {								
							DesignerType designerType = DataTypeConstants.toDesignerType(frule.getFormulaType());
							DataTypeConstants.isAssignableType(mappingField.getType(), designerType);
						}
						
					} catch(DataTypeException e) {
						listener.validationError("", "Type mismatch in formula mapping for field '"+mappingField.getQualifiedName()+"':"+e.getMessage(), mappingField, "Mapping");
					}
				}
			}
		}
   }
   
	/**
	 * Returns the destination format for this mapping.
	 * @return NormalizedFormat.
	 */
	public MessageNormalizedFormat getDestinationNormalizedFormat() {
		return destinationNormalizedFormat;
	}
	
	/**
	 * Returns the source format for this mapping.
	 * @return DatabaseFormat.
	 */
	public DatabaseTableFormat getSourceDatabaseFormat() {
		return srcDatabaseFormat;
	}
	
    /**
     * The table format is returned as a MessageStructure so generic mapping code can handle it
     * without knowing its concrete type.
     */
    public MessageStructure getSourceElement() {
        return getSourceDatabaseFormat();
    }
    
    public MessageStructure getDestinationElement() {
        return getDestinationNormalizedFormat();
    }
    
	/**
	 * Looks the name up by qualified path in the destination format, using aliases when useAlias
	 * is true; the lookup result is returned unchanged.
	 */
	public DataField getDestinationField(String name, boolean useAlias) {
		NormalizedFormat nf = getDestinationNormalizedFormat();
		DataField nfield = nf.getQualifiedField(name, useAlias);
		return nfield;
	}

	public DataField getSourceField(String name, boolean useAlias) {
		DatabaseTableFormat nf = getSourceDatabaseFormat();
		DataField nfield = nf.getQualifiedField(name, useAlias);

		return nfield;
	}

	/**
	 * Each call builds a new one-element array, so callers may change it freely.
	 */
	public DataFormat[] getDestinationFormats() {
		return new DataFormat[] {
			getDestinationNormalizedFormat()
		};
	}
	public DataFormat[] getSourceFormats() {
		return new DataFormat[] {
			getSourceDatabaseFormat()
		};
	}
}
