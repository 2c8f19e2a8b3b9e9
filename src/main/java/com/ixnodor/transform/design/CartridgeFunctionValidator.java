/*
 * Detects same-named functions visible to a root cartridge whose parameter lists make them
 * duplicates or ambiguous, and reports each case to a ValidationMessageListener. The public entry
 * point groups the manager's function configs by name and compares each newcomer with every
 * earlier config of that name. The pairwise check scores each parameter position with
 * checkParamCompatibility and folds the scores into a duplicate or ambiguous verdict. It then
 * drops pairs that isReleventToCartridge rejects and reports the rest, labelled with
 * getFunctionSignature, while the listener's current element is switched around each report.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.CartridgeFunctionConfig;
import com.ixnodor.transform.design.formula.CartridgeFunctionManager;
import com.ixnodor.transform.design.formula.FunctionConfig;
import com.ixnodor.transform.design.formula.functions.designer.AnyDesignerType;
import com.ixnodor.transform.design.function.FunctionDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartridgeFunctionValidator {

	/**
	 * Per-parameter scores returned by checkParamCompatibility; POSSIBLY_AMBIGUOUS (both
	 * parameters Any) is folded differently from AMBIGUOUS by the pairwise check.
	 */
	public static final int COMPATIBLE = 1;
	public static final int INCOMPATIBLE = -1;
	public static final int AMBIGUOUS = 0;
	public static final int POSSIBLY_AMBIGUOUS = 2;

	/**
	 * A cartridge counts as root unless its parent is a References element; a null parent also
	 * means root.
	 */
	private static boolean isRoot(Cartridge cat) {
		IDesignElement parent = cat.getParent();
		boolean isRootCat = true;
		if ( parent != null && parent instanceof References) {
			isRootCat = false;
		}
		return isRootCat;
	}
	
	/**
	 * Only root cartridges are validated, so functions are checked once for the whole tree rather
	 * than once per referenced cartridge.
	 */
	public static void validateFunctions(Cartridge cat, ValidationMessageListener listener) {
		if (!isRoot(cat)) {
			return;
		}
		listener.unsetCurrentElement(cat);
		CartridgeFunctionManager funcManager = (CartridgeFunctionManager) cat.getCartridgeFunctionManager();
		// prepare() runs before getAllFunctions() so that the returned array reflects the
		// manager's current state.
		funcManager.prepare();
		FunctionConfig[] funcConfigs = funcManager.getAllFunctions();
		Map<String, List<CartridgeFunctionConfig>> funcMap = new HashMap<String, List<CartridgeFunctionConfig>>();
		for (int i = 0; i < funcConfigs.length; i++) {
			if (funcConfigs[i] instanceof CartridgeFunctionConfig) {
				CartridgeFunctionConfig funcConfig = (CartridgeFunctionConfig) funcConfigs[i];
				funcConfig.getFunctionDef();
				
				// Each config is compared with every earlier config of the same name before being
				// added, so each unordered pair is checked exactly once, with the earlier config
				// passed as tempConfig.
				List<CartridgeFunctionConfig> functionWithSameName = funcMap.get(funcConfig.getName());
				if ( functionWithSameName != null) {
					for (int index = 0; index < functionWithSameName.size(); index++) {
						CartridgeFunctionConfig tempConfig = functionWithSameName.get(index);
						validateFunctions(funcConfig, tempConfig, cat, listener);
					}
				} else {
					functionWithSameName = new ArrayList<CartridgeFunctionConfig>();
					funcMap.put(funcConfig.getName(), functionWithSameName);
				}
				functionWithSameName.add(funcConfig);
			} 
		}
		listener.setCurrentElement(cat);
	}
	
	/**
	 * Pairs with different parameter counts are never reported; otherwise the outcome is a
	 * duplicate, an ambiguity or nothing, as decided below.
	 */
	private static void validateFunctions(CartridgeFunctionConfig funcConfig, CartridgeFunctionConfig tempConfig, Cartridge cat, ValidationMessageListener listener) {
		FunctionDef.ParametersDataFormat paramsDF1 = tempConfig.getFunctionDef().getParameters();
		FunctionDef.ParametersDataFormat paramsDF2 = funcConfig.getFunctionDef().getParameters();
		if (paramsDF1.getFieldCount() != paramsDF2.getFieldCount()) {
			return;
		}
		int paramCount = paramsDF1.getFieldCount();
		int[] argsCompatMap = new int[paramCount];
		for (int argsIndex = 0; argsIndex < paramCount; argsIndex++) {
			DataField field1 = paramsDF1.getField(argsIndex);
			DataField field2 = paramsDF2.getField(argsIndex);
			argsCompatMap[argsIndex] = checkParamCompatibility(field1, field2);
		}
		// Folding is order-dependent: INCOMPATIBLE ends the scan with no verdict,
		// POSSIBLY_AMBIGUOUS clears both flags, and AMBIGUOUS sets isAmbiguous. For example
		// [POSSIBLY_AMBIGUOUS, AMBIGUOUS] ends ambiguous, while [AMBIGUOUS, POSSIBLY_AMBIGUOUS]
		// ends with nothing to report.
		boolean isDuplicate = true;
		boolean isAmbiguous = false;
		for (int argsIndex = 0; argsIndex < paramCount; argsIndex++) {
			if (argsCompatMap[argsIndex] == INCOMPATIBLE){
				isDuplicate = false;
				isAmbiguous = false;
				break;
			} else if (argsCompatMap[argsIndex] == POSSIBLY_AMBIGUOUS){
				isAmbiguous = false;
				isDuplicate = false;
			} else if(argsCompatMap[argsIndex] == AMBIGUOUS){
				isAmbiguous = true;
			}
		}
		// A duplicate therefore needs every position to be COMPATIBLE; two parameterless functions
		// count as duplicates.
		isDuplicate = isDuplicate && !isAmbiguous;
		boolean showWarningInsteadOfError = false;
		if (!isDuplicate && !isAmbiguous) {
			return;
		}
		// Pairs whose definitions both sit in the same cartridge, other than this one, are
		// skipped.
		if (!isReleventToCartridge(cat, funcConfig, tempConfig)) {
			return;
		}
		// When neither definition is a child of this cartridge, a same-scope duplicate is reported
		// as a message rather than an error.
		if (!cat.isChild(funcConfig.getFunctionDef()) && !cat.isChild(tempConfig.getFunctionDef())) {
			showWarningInsteadOfError = true;
		}
		// A duplicate is only a warning when exactly one side has cartridge (null) scope;
		// duplicates in two different non-null scopes are not reported at all.
		if (isDuplicate && funcConfig.getScope() != tempConfig.getScope() && (funcConfig.getScope() == null || tempConfig.getScope() == null)) {
			String functionSignature1 = getFunctionSignature(tempConfig.getFunctionDef());
			FunctionDef tempFuncDef = tempConfig.getFunctionDef();
			IDesignElement scope1 = tempConfig.getScope();
			IDesignElement scope2 = funcConfig.getScope();
			String location1 = scope1 != null ? scope1.getDisplayName() : "Cartridge scope";
			String location2 = scope2 != null ? scope2.getDisplayName() : "Cartridge scope";
			StringBuffer warningMsg = new StringBuffer();
			warningMsg.append("Function - ").append(functionSignature1.toString());
			warningMsg.append(" is present in both ").append(location1).append(" and ").append(location2);
			warningMsg.append(". Ambiguity will be resolved depending on call point's scope.");
			listener.setCurrentElement(tempFuncDef);
			// The report is attached to the newer config's scope, or to the older definition's
			// root ancestor when that scope is null.
			listener.validationWarning("DG1110", warningMsg.toString(), scope2 != null ? scope2 : tempFuncDef.getRootAncestor(),"");
			listener.unsetCurrentElement(tempFuncDef);
		}
		// Ambiguities are always sent as plain messages, never as errors.
		if (isAmbiguous) {
			String functionSignature1 = getFunctionSignature(tempConfig.getFunctionDef());
			String functionSignature2 = getFunctionSignature(funcConfig.getFunctionDef());
			FunctionDef tempFuncDef = tempConfig.getFunctionDef();
			IDesignElement scope1 = tempConfig.getScope();
			IDesignElement scope2 = funcConfig.getScope();
			String location1 = scope1 != null ? scope1.getDisplayName() : "Cartridge scope";
			String location2 = scope2 != null ? scope2.getDisplayName() : "Cartridge scope";
			listener.setCurrentElement(tempFuncDef);
			StringBuffer warningMsg = new StringBuffer();
			warningMsg.append("Functions - ").append(functionSignature1).append("located in ").append(location1).append(" and ");
			warningMsg.append(functionSignature2).append("located in ").append(location2).append(" are ambiguous");
			warningMsg.append(". Ambiguity will be resolved at call point.");
			listener.validationMessage("DG1110", warningMsg.toString(), scope2 != null ? scope2 : tempFuncDef.getRootAncestor(),"");
			listener.unsetCurrentElement(tempFuncDef);
		}
		// Scopes are compared by reference, so only configs sharing the very same scope object, or
		// both null, count as a real duplicate.
		if (isDuplicate && funcConfig.getScope() == tempConfig.getScope()) {
			String functionSignature2 = getFunctionSignature(funcConfig.getFunctionDef());
			String scope = tempConfig.getScope() != null ? tempConfig.getScope().getDisplayName() : "Cartridge scope";
			StringBuffer errorMsg = new StringBuffer();
			errorMsg.append("More than one occurrences of method - ");
			errorMsg.append(functionSignature2);
			errorMsg.append(" in ");
			errorMsg.append(scope).append(".");
			listener.setCurrentElement(funcConfig.getFunctionDef());
			// Either branch yields the definition's root ancestor, which is used when the
			// definition has no scope of its own.
			IDesignElement rootElem = cat;
			IDesignElement rootAncestor = funcConfig.getFunctionDef().getRootAncestor();
			IDesignElement rootLocation = rootElem != rootAncestor ? rootAncestor : rootElem;
			if (showWarningInsteadOfError) {
				listener.validationMessage("DG1110", errorMsg.toString(), funcConfig.getFunctionDef().getScope() != null ? funcConfig.getFunctionDef().getScope() : rootLocation, "");
			} else {
				listener.validationError("DG1110", errorMsg.toString(), funcConfig.getFunctionDef().getScope() != null ? funcConfig.getFunctionDef().getScope() : rootLocation, "");
			}
			listener.unsetCurrentElement(funcConfig.getFunctionDef());
		}
	}
	
	/**
	 * Returns false only when both definitions share one Cartridge ancestor that is not this
	 * cartridge; two null ancestors also give false.
	 */
	private static boolean isReleventToCartridge(Cartridge cat, CartridgeFunctionConfig funcConfig1, CartridgeFunctionConfig funcConfig2) {
		FunctionDef functionDef1 = funcConfig1.getFunctionDef();
		FunctionDef functionDef2 = funcConfig2.getFunctionDef();
		Cartridge cat1 = (Cartridge)functionDef1.getAncestorElement(Cartridge.class);
		Cartridge cat2 = (Cartridge)functionDef2.getAncestorElement(Cartridge.class);
		if (cat1 == cat2 && cat1 != cat && cat2 != cat) {
			return false;
		}
		return true;
	}

	/**
	 * Builds text such as name(Any, String, Order{ANY COLLECTION}) for messages; parameters are
	 * joined with ", ".
	 */
	private static String getFunctionSignature(FunctionDef funcDef) {
		FunctionDef.ParametersDataFormat paramsDF = funcDef.getParameters();
		int paramCount = paramsDF.getFieldCount();
		StringBuffer funcSignature = new StringBuffer();
		funcSignature.append(funcDef.getName()).append("(");
		DataField field = null;
		for (int argsIndex = 0; argsIndex < paramCount; argsIndex++) {
			field = paramsDF.getField(argsIndex);
			DesignerType type = field.getType();
			if (argsIndex > 0) {
				funcSignature.append(", ");				
			}
			// Dataobject and section parameters show their display type instead of the generic
			// type name when they are NestedDataSection fields.
			if (type instanceof AnyDesignerType) {
				funcSignature.append("Any");
			} else if (type != DataTypeConstants.DESIGNER_DATAOBJECT_TYPE && type != DataTypeConstants.DESIGNER_SECTION_TYPE) {
				funcSignature.append(type.getName());
			} else {
				if ( field instanceof NestedDataSection) {
					NestedDataSection specialDataObj = (NestedDataSection)field;
					StringBuffer strBuff = new StringBuffer();
					funcSignature.append(specialDataObj.getDisplayType());
					// trim() drops the leading space when only the repeating flag is set, giving
					// {COLLECTION}; with neither flag set no braces are added.
					if (specialDataObj.isAllowAny()) {
						strBuff.append("ANY");
					}
					if (specialDataObj.isRepeating()) {
						strBuff.append(" COLLECTION");
					}
					if(strBuff.length() > 0) {
					funcSignature.append("{");
					funcSignature.append(strBuff.toString().trim());
					funcSignature.append("}");
					}
				} else {
					funcSignature.append(type.getName());
				}
			}
		}
		funcSignature.append(")");
		return funcSignature.toString();
	}

	/**
	 * Starts at INCOMPATIBLE and upgrades only when a rule matches; plain types are compared by
	 * reference identity.
	 */
	private static int checkParamCompatibility(DataField field1, DataField field2) {
		DesignerType type1 = field1.getType();
		DesignerType type2 = field2.getType();
		int result = INCOMPATIBLE;
		// Any on both sides scores POSSIBLY_AMBIGUOUS, and Any on exactly one side scores
		// AMBIGUOUS, before any other type is examined.
		if (type1 instanceof AnyDesignerType && type2 instanceof AnyDesignerType){
			result = POSSIBLY_AMBIGUOUS;
		} else if (type1 instanceof AnyDesignerType && !(type2 instanceof AnyDesignerType) || !(type1 instanceof AnyDesignerType) && type2 instanceof AnyDesignerType) {
			result = AMBIGUOUS;
		}
		else if (type1 == DataTypeConstants.DESIGNER_DATAOBJECT_TYPE || type2 == DataTypeConstants.DESIGNER_DATAOBJECT_TYPE) {
			if (field1 instanceof NestedDataSection && field2 instanceof NestedDataSection) {
				if (((NestedDataSection) field1).getDetailedFieldType().equals(((NestedDataSection) field2).getDetailedFieldType())) {
					NestedDataSection nestedfield1 = (NestedDataSection)field1;
					NestedDataSection nestedfield2 = (NestedDataSection)field2;
					if (nestedfield1.isRepeating() == nestedfield2.isRepeating()) {
					if (nestedfield1.isAllowAny() == nestedfield2.isAllowAny()) {
						result = COMPATIBLE;
					} else if (type1 == type2) {
						result = AMBIGUOUS;
					}
					}
				}
			} else if (field1 instanceof NestedDataField && field2 instanceof NestedDataField && type1 == type2) {
				result = COMPATIBLE;
			} else if (field1 instanceof NestedDataField && field2 instanceof NestedDataField && type1 != type2) {
				result = INCOMPATIBLE;
			} else if (type1 == type2) {
				result = AMBIGUOUS;
			}
		} else if (type1 == DataTypeConstants.DESIGNER_SECTION_TYPE && type2 == DataTypeConstants.DESIGNER_SECTION_TYPE) {
			if (!(field2 instanceof NestedDataSection) && (field1 instanceof NestedDataSection) || !(field1 instanceof NestedDataSection) && (field2 instanceof NestedDataSection)) {
				result = AMBIGUOUS;
			} else if (field1 instanceof NestedDataSection && field2 instanceof NestedDataSection && (((NestedDataSection) field1).getDetailedFieldType().equals(((NestedDataSection) field2).getDetailedFieldType())) && ((NestedDataSection) field1).isRepeating() == ((NestedDataSection) field2).isRepeating()) {
				if (((NestedDataSection) field1).isAllowAny() == ((NestedDataSection) field2).isAllowAny()) {
					result = COMPATIBLE;
				} else {
					result = AMBIGUOUS;
				}
			} else if (!(field1 instanceof NestedDataSection) && !(field2 instanceof NestedDataSection)) {
				result = COMPATIBLE;
			}
		} else if (type1 == type2) {
			result = COMPATIBLE;
		}
		return result;
	}
	 
}
