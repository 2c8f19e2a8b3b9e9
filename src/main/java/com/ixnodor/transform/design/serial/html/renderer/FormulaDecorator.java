package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.AccessibleDataFormats;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldReplacement;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.formula.parser.FormulaTokenizer;
import com.ixnodor.transform.util.StringUtils;
import com.volante.util.html.ColumnDecorator;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class FormulaDecorator extends ColumnDecorator {

    /* (non-Javadoc)
     * @see com.volante.util.html.ColumnDecorator#decorate(java.lang.Object)
     */
    public String decorate(Object columnValue) {
    	String value = decorate0(columnValue);
        return value;
    }
    
    String decorate0(Object columnValue){
    	if(columnValue == null){
            return null;
    	}
    	
        // In PDF, fields show as alias names. Other values are wrapped in a Courier fo:block with
        // CDATA, so line breaks, spacing and markup characters are kept.
        if(isPDF(getPageContext())){
            String toRet;
            if(columnValue instanceof DataField){
                DataField fld = (DataField)columnValue;
                toRet = fld.getQualifiedAliasName();
            }else{
                toRet = columnValue.toString();
                toRet = new StringBuilder("<fo:block font-family='Courier' linefeed-treatment='preserve'  white-space-treatment='preserve'><![CDATA[").append(toRet).append("]]>").append("</fo:block>").toString();
            }
            return toRet;
        }else if(isNonHTML(getPageContext())){
            if(columnValue instanceof DataField){
                DataField fld = (DataField)columnValue;
                return fld.getQualifiedAliasName();
            }else{
                return columnValue.toString();
            }
        }else {
            //if the object is a data field render it as a field
            if(columnValue instanceof DataField){
                DataField fld = (DataField)columnValue;
                return DataFieldDecorator.getFieldLink(fld,fld.getQualifiedAliasName(),getPageContext());
            }
            //not a formula object ensure a formula instance
            if(!(columnValue instanceof Formula)){
                String value = columnValue.toString();
                columnValue = new Formula(value);
            }
    	    
            Formula formula = (Formula)columnValue;
    	    return decorateFormula(formula);
    	}
    }

    private String decorateFormula(Formula formula) {
        FormulaTokenizer.FormulaRepresentation rep = formula.getRepresentation();
        
        // A formula with no representation renders as null.
        if(rep == null){
            return null;
        }
        
        Map fieldStrReplements = new HashMap();
        
        // Gives each placeholder a unique name, e.g. ${A__A1}, ${A__A2}.
        int replacements = 0;
        
        //get the rep
        String fStr = rep.getFormula();

        //get all of the identifier tokens
        FormulaTokenizer.IdentifierToken[] tokens = rep.getIdentifierTokens();
  
        //create a string buffer since we will be making changes to the formula string
        StringBuffer toRet = new StringBuffer(fStr);

        //iterate through the identifiers
        for (int i = tokens.length -1; i >= 0; i--) {
            // Tokens are taken from last to first, so replacing one token's text doesn't shift the
            // offsets of the tokens still to be replaced.
            FormulaTokenizer.IdentifierToken token = tokens[i];
   
            //get the replement
            Object replacement = token.getReplacement();
 
            //check if replacement is a FieldReplacement
            if(replacement instanceof FieldReplacement){
               //increment replacements
                replacements ++;
                //calculate property name
                String propName = new StringBuilder("A__A").append(replacements).toString();
                //calculate new string replacement value
                String tmpReplaceStr = new StringBuilder("${").append(propName).append("}").toString();
                //cast the field reference
                FieldReplacement fldReplacement = (FieldReplacement)replacement;
                //get the linked version of the fieldcoe
                String fieldLink = DataFieldDecorator.getFieldLink(fldReplacement.getField(),replacement.toString(),getPageContext());
                //add property replacement
                fieldStrReplements.put(propName,fieldLink);
                //replace the token in the formula
                token.replaceWith(toRet,tmpReplaceStr);
            }
        }
        
        // Each field token is now a ${A__An} placeholder, numbered from 1 starting at the last
        // token. Highlighting runs on this text, and the links replace the placeholders
        // afterwards, so link markup is never highlighted itself.
        String str = toRet.toString();
        

        //export formaul as HTML Fragment
        str = FormulaHTMLExport.exportAsHTMLFragment(str,getProjectScope(formula));
        
        //replace any properties
        str = StringUtils.replacePropertyInString(str,fieldStrReplements);
        //return the final formula with representation
        return str;
    }

    
    ProjectScope getProjectScope(Formula formula){
        AccessibleDataFormats formats = formula.getAccessibleDataFormats();
        if(formats != null){
            DataFormat[] sourceFormats = formats.getSourceFormats();
            if(sourceFormats.length > 0){
                // The scope comes from the first source format's ancestor. With no accessible
                // formats, or an empty list, null is returned.
                ProjectScope projectScope = (ProjectScope)sourceFormats[0].getAncestorElement(ProjectScope.class);
                return projectScope;
            }
        }
        return null;
    }
}
