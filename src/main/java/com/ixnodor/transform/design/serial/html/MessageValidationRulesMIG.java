/*
 * Writes a message's validation rules, grouped by the section they belong to. writeHTMLFragment
 * takes the message's validation-rules list and drops the first entry whenever there is more than
 * one. It then groups the entries with getRuleSets and writes each group as one block. A group is
 * written only if hasRules finds at least one rule in it. The title and display name are simply
 * the element's name.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.volante.util.html.PageContext;

import java.util.ArrayList;
import java.util.List;

public class MessageValidationRulesMIG extends ValidationRulesMIG {
	public String getTitle(IDesignElement designElement) {
		return designElement.getName();
	}

	protected String getDisplayName(IDesignElement designElement) {
		return designElement.getName();
	}

	public void writeHTMLFragment(IDesignElement elm, PageContext pw,
			SerializationContext cxt) throws SerialException {
		// The element must be an IMessage; other types fail the cast.
		IMessage fieldRules = (IMessage) elm;
		List validationRulesList = fieldRules.getValidationRulesList();
		// With one entry, that entry is kept. With two or more, the first one is removed before
		// grouping.
		if (validationRulesList.size() > 1)
			validationRulesList.remove(0);
		// An empty list produces no groups, so nothing is written.
		List ruleSets = getRuleSets(validationRulesList);
		for (int i = 0; i < ruleSets.size(); i++) {

			List ruleSet = (List) ruleSets.get(i);
			// If any member of a group has rules, the whole group is written, including any empty
			// members.
			if (hasRules(ruleSet)) {
				writeValidationRules((ValidationRules[]) ruleSet
						.toArray(new ValidationRules[ruleSet.size()]), pw, cxt);
			}
		}

	}

	/**
	 * Returns at most three groups, in header, data and trailer order. Plain ValidationRules
	 * always join group 0. For example, [fields A, plain B] gives group 0 = [A header, B], group 1
	 * = [A data] and group 2 = [A trailer]. If a plain entry comes first, it gets group 0 alone
	 * until a fields entry adds the other two groups.
	 */
	private List getRuleSets(List validationRulesList) {
		List toRet = new ArrayList();
		for (int i = 0; i < validationRulesList.size(); i++) {
			DesignElement designElement = (DesignElement) validationRulesList
					.get(i);
			if (designElement instanceof FieldsValidationRules) {
				FieldsValidationRules fieldsValidationRules = (FieldsValidationRules) designElement;
				// Missing groups are created until there are three, so later elements add to the
				// groups already made.
				while (toRet.size() < 3) {
					toRet.add(new ArrayList());
				}
				List headerSet = (List) toRet.get(0);
				List dataSet = (List) toRet.get(1);
				List trailerSet = (List) toRet.get(2);
				headerSet.add(fieldsValidationRules.getHeaderValidationRules());
				dataSet.add(fieldsValidationRules.getDataValidationRules());
				trailerSet.add(fieldsValidationRules
						.getTrailerValidationRules());
			} else {
				// Any entry that is not a FieldsValidationRules must be a ValidationRules;
				// anything else throws ClassCastException.
				ValidationRules validationRules = (ValidationRules) designElement;
				if (toRet.size() == 0) {
					toRet.add(new ArrayList());
				}
				List valSet = (List) toRet.get(0);
				valSet.add(validationRules);
			}
		}
		return toRet;
	}

	/**
	 * Returns true on the first rule set that holds any rules and false for an empty group. Later
	 * sets are not checked once one is found.
	 */
	private boolean hasRules(List ruleSet) {
		for (int j = 0; j < ruleSet.size(); j++) {
			ValidationRules validationRules = (ValidationRules) ruleSet.get(j);
			if (validationRules.getAllValidationRules().size() > 0)
				return true;
		}
		return false;
	}

}
