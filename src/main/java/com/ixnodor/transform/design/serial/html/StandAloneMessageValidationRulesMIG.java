package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.StandAloneMessageValidation;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.volante.util.html.PageContext;

import java.util.ArrayList;
import java.util.List;

public class StandAloneMessageValidationRulesMIG extends ValidationRulesMIG {

    public String getTitle(IDesignElement designElement){
        return designElement.getName();
    }

    protected String getDisplayName(IDesignElement designElement){
        return designElement.getName();
    }
    /**
     * Groups the message's rules into sets and writes only the sets that hold at least one rule.
     */
    public void writeHTMLFragment(IDesignElement elm, PageContext pw,
            SerializationContext cxt) throws SerialException {
        StandAloneMessageValidation fieldRules = (StandAloneMessageValidation) elm;
        List validationRulesList = new ArrayList(fieldRules.getValidationRuleList());
        List ruleSets = getRuleSets(validationRulesList);
        for(int i=0; i < ruleSets.size(); i++) {
            List ruleSet = (List) ruleSets.get(i);
            if(hasRules(ruleSet)) {
                writeValidationRules((ValidationRules[])ruleSet.toArray(new ValidationRules[ruleSet.size()]), pw, cxt);
            }
        }
    }

    /**
     * Fields-style rules are split by position into header (0), data (1) and trailer (2) sets;
     * other rules go into set 0. Example: fields-style A and B give
     * [[A.header,B.header],[A.data,B.data],[A.trailer,B.trailer]]. Empty input gives no sets, so
     * nothing is written.
     */
    private List getRuleSets(List validationRulesList) {
        List toRet = new ArrayList();
        for(int i = 0; i < validationRulesList.size(); i++) {
            DesignElement designElement = (DesignElement) validationRulesList.get(i);
            if (designElement instanceof FieldsValidationRules) {
                FieldsValidationRules fieldsValidationRules = (FieldsValidationRules)designElement;
                if(toRet.size() == 1) {
                    toRet.add(new ArrayList());
                    toRet.add(new ArrayList());
                }
                if(toRet.size() == 0) {
                    toRet.add(new ArrayList());
                    toRet.add(new ArrayList());                    
                    toRet.add(new ArrayList());                    
                }
                List headerSet = (List) toRet.get(0); 
                List dataSet = (List) toRet.get(1); 
                List trailerSet = (List) toRet.get(2); 
                headerSet.add(fieldsValidationRules.getHeaderValidationRules());
                dataSet.add(fieldsValidationRules.getDataValidationRules());
                trailerSet.add(fieldsValidationRules.getTrailerValidationRules());
            } else {
                ValidationRules validationRules = (ValidationRules) designElement;
                if(toRet.size() == 0) {
                    toRet.add(new ArrayList());                    
                }
                List valSet = (List) toRet.get(0); 
                valSet.add(validationRules);                                    
            }
        }
        return toRet;
    }



    /**
     * True once any rules object in the set has a rule; an empty set gives false.
     */
    private boolean hasRules(List ruleSet) {
        for(int j=0;j<ruleSet.size();j++){
            ValidationRules validationRules = (ValidationRules) ruleSet.get(j);
            if(validationRules.getAllValidationRules().size() > 0) {
                return true;
            }
        }
        return false;
    }

}
