/*
 * Provides static type tests and type-combining rules for formula validation. The check methods
 * ask the validation context for each argument node's return type, reduce it with
 * FormulaType.toPrimaryType and test it against the type constants. The enclosing-type methods
 * fold types pairwise into one wider result. implicitCast decides assignability after unwrapping
 * non-repeating sections and the dynamic SECTION_TYPE and MESSAGE_TYPE constants. listTypeMap is
 * filled once in the static initializer and links each element type to its list class in both
 * directions.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.runtime.collection.BigDecimalList;
import com.ixnodor.transform.runtime.collection.BigIntegerList;
import com.ixnodor.transform.runtime.collection.BinaryList;
import com.ixnodor.transform.runtime.collection.BooleanList;
import com.ixnodor.transform.runtime.collection.CalendarList;
import com.ixnodor.transform.runtime.collection.CharList;
import com.ixnodor.transform.runtime.collection.DateList;
import com.ixnodor.transform.runtime.collection.DoubleList;
import com.ixnodor.transform.runtime.collection.FloatList;
import com.ixnodor.transform.runtime.collection.IntList;
import com.ixnodor.transform.runtime.collection.LongList;
import com.ixnodor.transform.runtime.collection.RawMessageList;
import com.ixnodor.transform.runtime.collection.ScaledDecimalList;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.collection.VariantList;
import com.ixnodor.transform.util.BidirectionalMap;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

public class TypeFunctions implements FormulaTypeConstants {
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.formula.functions");

	/**
	 * Two-way map: the forward side (formula type to list class) serves getListType, and the
	 * reverse side (list class to formula type) serves getListElementType and isListType, so each
	 * key and value must appear only once.
	 */
	static BidirectionalMap listTypeMap = new BidirectionalMap();
	static  {
		listTypeMap.put(INT_TYPE , IntList.class);
		listTypeMap.put(LONG_TYPE , LongList.class);
		listTypeMap.put(BIG_INTEGER_TYPE , BigIntegerList.class);
		listTypeMap.put(CHAR_TYPE , CharList.class);
		listTypeMap.put(FLOAT_TYPE , FloatList.class);
		listTypeMap.put(DOUBLE_TYPE , DoubleList.class);
		listTypeMap.put(BIG_DECIMAL_TYPE , BigDecimalList.class);
		listTypeMap.put(BOOLEAN_TYPE , BooleanList.class);
		listTypeMap.put(STRING_TYPE , StringList.class);
		listTypeMap.put(BINARY_TYPE , BinaryList.class);
		listTypeMap.put(RAW_MESSAGE_TYPE , RawMessageList.class);

		listTypeMap.put(DATE_TYPE , DateList.class);
		listTypeMap.put(ISO_DATE_TYPE , CalendarList.class);
		listTypeMap.put(SCALED_DECIMAL_TYPE , ScaledDecimalList.class);
		// OBJECT_TYPE elements are held in a VariantList, while ISO_DATE_TYPE uses CalendarList
		// rather than DateList.
		listTypeMap.put(OBJECT_TYPE , VariantList.class);
	

	}

	/**
	 * Unlike most checks here, this one does not call resolveArgs first, so arguments after the
	 * first non-boolean are never passed to the context. An empty argument array returns true.
	 */
	public static boolean checkBooleanType(FormulaValidationContext cxt, ExpressionNode [] args) throws FormulaException {
		Object type;


		for(int i=0;i<args.length;i++) {
			type = cxt.getReturnType(args[i]);

			type = FormulaType.toPrimaryType(type);

			if(!type.equals(BOOLEAN_TYPE) ) 
				return false;
		}	

		return true;
	}


	public static boolean checkPrimitiveNumericType(FormulaValidationContext cxt, ExpressionNode [] args) throws FormulaException {
		Object type;

		// Every argument is passed to the context here, even though the loop below returns false
		// at the first non-matching argument.
		resolveArgs(args, cxt);

		for(int i=0;i<args.length;i++) {
			type = cxt.getReturnType(args[i]);
			type = FormulaType.toPrimaryType(type);
			if(!isPrimitiveNumeric(type)) {
				return false;
			}
		}	

		return true;
	}

	public static boolean checkNumericType(FormulaValidationContext cxt, ExpressionNode [] args) throws FormulaException {
		Object type;

		resolveArgs(args, cxt);

		for(int i=0;i<args.length;i++) {
			type = cxt.getReturnType(args[i]);
			type = FormulaType.toPrimaryType(type);
			if(!isNumeric(type)) {
				return false;
			}
		}	

		return true;
	}

	public static boolean checkCharType(FormulaValidationContext cxt, ExpressionNode [] args) throws FormulaException {
		Object type;

		resolveArgs(args, cxt);

		for(int i=0;i<args.length;i++) {
			type = cxt.getReturnType(args[i]);
			type = FormulaType.toPrimaryType(type);
			if(!isChar(type)) {
				return false;
			}
		}	

		return true;
	}

	public static boolean checkBasicType(FormulaValidationContext cxt, ExpressionNode [] args) throws FormulaException {
		Object type;

		resolveArgs(args, cxt);

		for(int i=0;i<args.length;i++) {
			type = cxt.getReturnType(args[i]);
			type = FormulaType.toPrimaryType(type);
			// Only DATE_TYPE counts as a date, so an ISO_DATE_TYPE argument makes this check fail.
			if(!isPrimitive(type) && !isString(type) && !isDate(type)) {
				return false;
			}
		}

		return true;
	}


	public static boolean checkPrimitiveType(FormulaValidationContext cxt, ExpressionNode [] args) throws FormulaException {
		Object type;

		for(int i=0;i<args.length;i++) {
			type = cxt.getReturnType(args[i]); 
			type = FormulaType.toPrimaryType(type);

			if(!isPrimitive(type)){
				return false;
			}
		}

		return true;
	}

	public static boolean isPrimitive(Object type) {
		type = FormulaType.toPrimaryType(type);
		// Goes through isNumeric, so BIG_INTEGER_TYPE, BIG_DECIMAL_TYPE and SCALED_DECIMAL_TYPE
		// also count as primitive here, not only int, long, float and double.
		if( isNumeric(type) || BOOLEAN_TYPE.equals(type) ||
				CHAR_TYPE.equals(type) ) {
			return true;
		}

		return false;

	}

	public static boolean isVoid(Object type) {

		// Compares the type as given, without reducing it through toPrimaryType as the other
		// is-tests do.
		if( VOID_TYPE.equals(type) ) {
			return true;
		}

		return false;

	}


	public static boolean isString(Object type) {
		type = FormulaType.toPrimaryType(type);

		if(STRING_TYPE.equals(type)) {
			return true;
		}

		return false;
	}

	public static boolean isDate(Object type) {
		type = FormulaType.toPrimaryType(type);

		if(DATE_TYPE.equals(type)) {
			return true;
		}

		return false;
	}


	public static boolean isChar(Object type) {
		type = FormulaType.toPrimaryType(type);
		if(CHAR_TYPE.equals(type)) {
			return true;
		}

		return false;
	}

	public static boolean isBoolean(Object type) {
		type = FormulaType.toPrimaryType(type);
		if(BOOLEAN_TYPE.equals(type)) {
			return true;
		}
		return false;
	}


	public static boolean isNumeric(Object type) {
		type = FormulaType.toPrimaryType(type);
		// Accepts exactly seven numeric types: int, double, float, long, big integer, big decimal
		// and scaled decimal.
		if(	INT_TYPE.equals(type) ||
				DOUBLE_TYPE.equals(type) ||
				FLOAT_TYPE.equals(type) ||
				LONG_TYPE.equals(type) ||
				type.equals(BIG_INTEGER_TYPE) ||
				BIG_DECIMAL_TYPE.equals(type) ||
				SCALED_DECIMAL_TYPE.equals(type)
		) {
			return true;
		}
		return false;	
	}

	public static boolean isPrimitiveNumericNoVariant(Object type) {
		// Compares the type exactly as given, with no toPrimaryType step, so only the four plain
		// constants themselves match.
		if( INT_TYPE.equals(type) ||
				DOUBLE_TYPE.equals(type) ||
				FLOAT_TYPE.equals(type) ||
				LONG_TYPE.equals(type)
		) {
			return true;
		}
		return false;	
	}



	public static boolean isPrimitiveNumeric(Object type) {
		type = FormulaType.toPrimaryType(type);
		if( INT_TYPE.equals(type) ||
				DOUBLE_TYPE.equals(type) ||
				FLOAT_TYPE.equals(type) ||
				LONG_TYPE.equals(type)
		) {
			return true;
		}
		return false;	
	}

	/**
	 * Passes only when all arguments fall into one family: int, long, float and double may mix,
	 * but booleans must all be boolean and chars must all be char. For example, (int, double)
	 * gives true, (int, boolean) fails at the second argument, and any big or scaled numeric fails
	 * at once.
	 */
	public static boolean checkCompatiblePrimitiveType(FormulaValidationContext cxt, ExpressionNode [] args) throws FormulaException {
		Object type;

		resolveArgs(args, cxt);

		FormulaType exprType = null;

		for(int i=0;i<args.length;i++) {
			type = cxt.getReturnType(args[i]);
			type = FormulaType.toPrimaryType(type);
			if(isPrimitiveNumeric(type)) {
				// exprType records the family of the previous argument, and the first argument
				// only seeds it.
				if(exprType == null) {
					exprType = (FormulaType)type;
					continue;
				} else {
					if(!isPrimitiveNumeric(exprType)) {
						return false;
					}
					exprType = (FormulaType)type;
				}
			} else if(type.equals(BOOLEAN_TYPE)) {
				if(exprType == null) {
					exprType  = BOOLEAN_TYPE;
					continue;
				} else {
					if(!exprType.equals(BOOLEAN_TYPE)) {
						return false;
					}
					exprType = BOOLEAN_TYPE;
				}

			} else if(type.equals(CHAR_TYPE)) {
				if(exprType ==  null)  {
					exprType = CHAR_TYPE;
					continue;
				} else {
					if(exprType.equals(CHAR_TYPE)) {
						exprType = CHAR_TYPE;
					} else {
						return false;
					}
				}

			} else {
				return false;
			}
		}	

		return true;
	}


	/**
	 * Uses the same rules as getEnclosingType but replaces its failure with a message that names
	 * both types as a formula-block return mismatch.
	 */
	public static Object getEnclosingReturnType(Object enclosingType, Object returnType) throws FormulaException {
		try {
			return getEnclosingType(enclosingType, returnType);
		} catch (FormulaException e) {
			throw new FormulaFunctionException("Incompatible return types from formula block. '" + enclosingType + "' and '" + returnType + "' are not compatible.");
		}
	}

	/**
	 * Folds a type into a running result. A null enclosingType means this is the first value, and
	 * the reference-equal case returns without touching nullability. The result is nullable when
	 * either input is nullable.
	 */
	public static Object getEnclosingType(Object enclosingType, Object returnType) throws FormulaException {
		if(enclosingType == null) {
			return returnType;
		}
		if(enclosingType == returnType) {
			return enclosingType;
		}
		boolean nullable = FormulaType.isNullableType(enclosingType) || FormulaType.isNullableType(returnType);

		returnType = FormulaType.toPrimaryType(returnType);
		enclosingType = FormulaType.toPrimaryType(enclosingType);
		// Widening depends only on returnType: enclosing int with return long gives long, long
		// with float gives float, and double with long stays double. Big integer, big decimal and
		// scaled decimal return types match no branch and leave enclosingType unchanged.
		if(isNumeric(enclosingType) && isNumeric(returnType)) {

			// Widen towards double, then float, then long; int leaves the type unchanged
			if( returnType.equals(DOUBLE_TYPE)) {
				enclosingType = DOUBLE_TYPE;
			} else if(returnType.equals(FLOAT_TYPE)) {
				if(!enclosingType.equals(DOUBLE_TYPE)) {
					enclosingType = FLOAT_TYPE ;
				}				
			} else if(returnType.equals(INT_TYPE)) {
				//no action required
			} else if(returnType.equals(LONG_TYPE)) {
				if(! (DOUBLE_TYPE.equals(enclosingType) ||
					FLOAT_TYPE.equals(enclosingType))
				){
					enclosingType = LONG_TYPE;
				}
			}
			if(nullable) {
				return FormulaType.toNullableType(enclosingType);
			}
			return enclosingType;
		}
		
		// The direction is from returnType to enclosingType. For example, enclosing DOUBLE_TYPE
		// with return STRING_TYPE throws. When the cast is allowed, the result keeps
		// enclosingType.
		if(enclosingType != returnType && 
				!enclosingType.equals(returnType) && !implicitCast(returnType,enclosingType)) {
		    throw new FormulaFunctionException("Incompatible types '" + enclosingType + "' and '" + returnType + "' ");
		}

		if(nullable) {
			return FormulaType.toNullableType(enclosingType);
		} else {
			return enclosingType;
		}

	}
	

	/**
	 * In case of simple type resolution numeric and variants are accepted.
	 * So the resolved type can be Variant too.  
	 * @param enclosingType
	 * @param returnType
	 * @return
	 * @throws FormulaException
	 */
	public static Object getEnclosingTypeAllowVariant(Object enclosingType, Object returnType) throws FormulaException {
		// Unlike getEnclosingType, this neither tracks nullability nor reduces the types before
		// comparing, and two different non-numeric types give OBJECT_TYPE instead of an exception.
		if(enclosingType == null) {
			return returnType;
		}

		if(isNumeric(enclosingType) && isNumeric(returnType)) {

			// Widen towards double, then float, then long; int leaves the type unchanged
			if( returnType.equals(DOUBLE_TYPE)) {
				enclosingType = DOUBLE_TYPE;
			} else if(returnType.equals(FLOAT_TYPE)) {
				if(!enclosingType.equals(DOUBLE_TYPE)) {
					enclosingType = FLOAT_TYPE ;
				}				
			} else if(returnType.equals(INT_TYPE)) {
				//no action required
			} else if(returnType.equals(LONG_TYPE)) {
				if(! (DOUBLE_TYPE.equals(enclosingType) ||
					FLOAT_TYPE.equals(enclosingType))
				){
					enclosingType = LONG_TYPE;
				}
			}
			return enclosingType;
		}
		
		if(enclosingType != returnType && 
				!enclosingType.equals(returnType)) {
			return OBJECT_TYPE;
		}

		return enclosingType;
	}

	/**
	 * Compares the raw return types by reference, so two equal but distinct type objects, or a
	 * nullable and a plain form, count as different.
	 */
	public static boolean isSameType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
		Object type;

		Object commonType = null;

		for(int i=0;i<args.length;i++) {
			type = cxt.getReturnType(args[i]);
			if(commonType == null) {
				commonType = type;
				continue;
			}
			if(commonType != type) {
				return false;
			}
		}	

		return true;
	}

	public static boolean isPrimitiveNumericType(FormulaValidationContext cxt, ExpressionNode [] args) throws FormulaException {
		Object type;

		for(int i=0;i<args.length;i++) {
			type = cxt.getReturnType(args[i]); 
			type = FormulaType.toPrimaryType(type);

			// isPrimitiveNumeric accepts a subset of isNumeric, so this accepts all seven numeric
			// types.
			if(!isPrimitiveNumeric(type) && !isNumeric(type)){
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns null as soon as a big or scaled numeric argument appears, and throws only for a
	 * non-numeric argument found before that. For example, (int, BIG_DECIMAL_TYPE, STRING_TYPE)
	 * returns null without reporting the string.
	 */
	public static FormulaType getEnclosingPrimitiveNumericType(FormulaValidationContext cxt, ExpressionNode [] args) throws FormulaException {
		Object type;

		FormulaType enclosingType = null;

		resolveArgs(args, cxt);

		for(int i=0;i<args.length;i++) {
			type = cxt.getReturnType(args[i]);

			type = FormulaType.toPrimaryType(type);
			if(!isPrimitiveNumeric(type)) {
				if(!isNumeric(type)) {
					throw new FormulaFunctionException("Argument '" + (i+1) + "' is not a numeric");
				} else {
					return null;
				}
			}

			enclosingType = getEnclosingPrimitiveNumericType(enclosingType, type );
		}

		return enclosingType;

	}



	/**
	 * Widens one step: a null enclosingType takes the type itself. Then int+long gives long,
	 * long+float gives float, and float+double gives double. The casts assume both values are
	 * FormulaType instances.
	 */
	public static FormulaType getEnclosingPrimitiveNumericType(Object enclosingType, Object type ) {
		type = FormulaType.toPrimaryType(type);

		if(enclosingType != null) {
			if( type.equals(DOUBLE_TYPE)) {
				enclosingType = DOUBLE_TYPE;
			} else if(type.equals(FLOAT_TYPE)) {
				if(!enclosingType.equals(DOUBLE_TYPE)) {
					enclosingType = FLOAT_TYPE ;
				}				
			} else if(type.equals(INT_TYPE)) {
				//no action required
			} else if(type.equals(LONG_TYPE)) {
				if(!enclosingType.equals(DOUBLE_TYPE) &&
					!enclosingType.equals(FLOAT_TYPE)
				){
					enclosingType = LONG_TYPE;
				}
			}
		} else {
			enclosingType = (FormulaType)type;
		}

		return (FormulaType)enclosingType;
	}
	
	/**
	 * Widens across the wider numeric set. For example, (int, BIG_INTEGER_TYPE) gives big integer,
	 * and (BIG_INTEGER_TYPE, double) or (float, BIG_INTEGER_TYPE) gives big decimal.
	 * SCALED_DECIMAL_TYPE becomes the result only as the first argument, because a later one
	 * matches no branch.
	 */
	public static FormulaType getEnclosingNumericType(FormulaValidationContext cxt, ExpressionNode [] args) throws FormulaException {
		Object type;

		FormulaType enclosingType = null;

		resolveArgs(args, cxt);

		for(int i=0;i<args.length;i++) {
			type = cxt.getReturnType(args[i]);

			// The numeric test runs before toPrimaryType, but isNumeric reduces the type itself.
			// The loop throws with a 1-based argument position.
			if(!isNumeric(type)) {
				throw new FormulaFunctionException("Argument '" + (i+1) + "' is not a numeric");
			}
			type = FormulaType.toPrimaryType(type);
			boolean nullable = FormulaType.isNullableType(type);
			if(enclosingType != null) {

				// Big decimal absorbs every other numeric type once it appears as an argument.
				if(type == BIG_DECIMAL_TYPE) {
					enclosingType = BIG_DECIMAL_TYPE;
				} else if(type.equals(BIG_INTEGER_TYPE)) {
					if(enclosingType == BIG_DECIMAL_TYPE || enclosingType == DOUBLE_TYPE || enclosingType == FLOAT_TYPE) {
						enclosingType = BIG_DECIMAL_TYPE;
					}
					if(enclosingType == SCALED_DECIMAL_TYPE) {
						enclosingType = SCALED_DECIMAL_TYPE;
					} else if(enclosingType.equals(LONG_TYPE) ||
							enclosingType.equals(INT_TYPE) 
							){
						enclosingType = BIG_INTEGER_TYPE;
					}
					
				}
				// Double against big decimal or big integer becomes big decimal, and against
				// scaled decimal it stays scaled. Otherwise the result is double.
				if(type.equals(DOUBLE_TYPE)) {
					if(enclosingType.equals(BIG_DECIMAL_TYPE)  || enclosingType.equals(BIG_INTEGER_TYPE) ) {
						enclosingType = BIG_DECIMAL_TYPE;
					} else if(enclosingType.equals(SCALED_DECIMAL_TYPE)) {
						enclosingType = SCALED_DECIMAL_TYPE;
					} else {
						enclosingType = DOUBLE_TYPE;
					}
				} else if(type.equals(FLOAT_TYPE)) {
					if(enclosingType.equals(BIG_DECIMAL_TYPE)  || enclosingType.equals(BIG_INTEGER_TYPE)) {
						enclosingType = BIG_DECIMAL_TYPE;
					} else if(enclosingType.equals(SCALED_DECIMAL_TYPE)) {
						enclosingType = SCALED_DECIMAL_TYPE;
					} else if(enclosingType.equals(DOUBLE_TYPE) ) {
						enclosingType = DOUBLE_TYPE;
					} else {
						enclosingType = FLOAT_TYPE;
					}
					
				} else if(type.equals(INT_TYPE)) {
					//no action required
				} else if(type.equals(LONG_TYPE)) {
					if(!enclosingType.equals(BIG_DECIMAL_TYPE) &&
							!enclosingType.equals(BIG_INTEGER_TYPE) &&
						!enclosingType.equals(DOUBLE_TYPE) &&
						!enclosingType.equals(FLOAT_TYPE) &&
						!enclosingType.equals(SCALED_DECIMAL_TYPE) 
					){
						enclosingType = LONG_TYPE;
					}
				}
			} else {
				enclosingType = (FormulaType)type;
			}
		}

		return enclosingType;

	}



	/**
	 * The results are discarded. The point is that every argument is passed to the context before
	 * callers run loops that may stop early.
	 */
	private static void resolveArgs(ExpressionNode[] args,
			FormulaValidationContext cxt) throws FormulaException {
		for(int i=0;i<args.length;i++) {
			cxt.getReturnType(args[i]);
		}

	}

	/**
	 * Checks whether a value of type "from" can be implicitly cast to type "to".
	 */
	public static boolean implicitCast(Object from , Object to) {
		// Both arguments are required, and a null on either side raises IllegalArgumentException
		// rather than returning false.
		if(from == null) {
			throw new IllegalArgumentException("From type is null");
		}	
		if(to == null) {
			throw new IllegalArgumentException("To type is null");
		}
		
		// Checked on the unreduced type, before toPrimaryType runs, so a nullable source is always
		// assignable to OBJECT_TYPE.
		if(FormulaType.isNullableType(from) && to.equals(OBJECT_TYPE)) {
			return true;
		}
		
		from = FormulaType.toPrimaryType(from);
		to = FormulaType.toPrimaryType(to);
		if(to.equals(from)) {
			return true;
		}
		// If the to is an non-repeating message then allow the cast.
		if(to instanceof DataFieldSection && ((DataFieldSection) to).isNonRepeatingMessage()) {
			to = ((DataFieldSection) to).getSectionFormat();
		}
		// Turns the SECTION_TYPE and MESSAGE_TYPE constants into the undefined-message section or
		// format, so the checks below can treat them as DataFieldSection or DataFormat.
		to = fixDynaType(to);
		if(from instanceof DataFieldSection && ((DataFieldSection) from).isNonRepeatingMessage()) {
			from = ((DataFieldSection) from).getSectionFormat();
		}
		from = fixDynaType(from);
		// When both sides are sections, only their formats are compared.
		if(from instanceof DataFieldSection && to instanceof DataFieldSection) {
			from = ((DataFieldSection) from).getSectionFormat();
			to = ((DataFieldSection) to).getSectionFormat();
		}

		// Compare again after the normalization
		if(to.equals(from) || from.equals(to)) {
			return true;
		}
		// The following checks for complex types.
		if(to instanceof DataFormat && from instanceof DataFormat) {
	        DataFormat toFmt = (DataFormat) to;
		    DataFormat fromFmt = (DataFormat) from;
			// The direction matters: the target format decides whether it accepts the source
			// format.
			if( toFmt.canAssignFrom(fromFmt)) {
				return true;
			}
		}

		// Reaching here with a big integer or big decimal target always gives false, so, for
		// example, int to BIG_DECIMAL_TYPE is rejected unless the types matched earlier.
		if(to.equals(BIG_INTEGER_TYPE) ) {
			return false;
		}
		if(to.equals(BIG_DECIMAL_TYPE) ) {
			return false;
		}

		// Only these widenings remain: int to double, float or long, then long to double and float
		// to double. For example, long to float returns false.
		if(from.equals(INT_TYPE)) {
			if(to.equals(DOUBLE_TYPE) || to.equals(FLOAT_TYPE) || to.equals(LONG_TYPE) || 
					to.equals(BIG_INTEGER_TYPE) || to.equals(BIG_DECIMAL_TYPE) ) {
				return true;
			}
		}
		if(from.equals(LONG_TYPE)) {
			if(to.equals(DOUBLE_TYPE) || to.equals(BIG_INTEGER_TYPE) || to.equals(BIG_DECIMAL_TYPE) ) {
				return true;
			}
		}
		if(from.equals(BIG_INTEGER_TYPE)) {
			if(to.equals(BIG_DECIMAL_TYPE)) {
				return true;
			}
		}
		if(from.equals(FLOAT_TYPE)) {
			if(to.equals(DOUBLE_TYPE) || to.equals(BIG_DECIMAL_TYPE)) {
				return true;
			}
		}
		if(from.equals(DOUBLE_TYPE)) {
			if(to.equals(BIG_DECIMAL_TYPE)){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * This method is for function evaluation, as it avoids 
	 * casting to undefined type. 
	 */
	public static boolean implicitCastNoUndefinedCast(Object argType, Object formulaType) {
		// Same as implicitCast, except that an undefined-format argument may not go to a defined
		// target. For example, a MESSAGE_TYPE argument against a concrete DataFormat is rejected,
		// while undefined to undefined is still allowed.
		boolean assignable = implicitCast(argType, formulaType);
		if(assignable && isUndefinedType(argType) && !isUndefinedType( formulaType)) {
			assignable = false;
		}
		return assignable;
	}

	public static boolean isUndefinedType(Object argType) {
		// Unwraps in order from dynamic constant to section, then to section format, then to
		// original format, so every wrapped form of the undefined format is recognized.
		argType = fixDynaType(argType);
		if(argType instanceof DataFieldSection) {
			argType = ((DataFieldSection)argType).getSectionFormat();
		}
		if(argType instanceof DataFormat) {
			argType = ((DataFormat) argType).getOriginalFormat();
		}
		
		// An identity comparison against the single undefined format instance.
		if(argType == UndefinedMessage.getUndefinedFormat()) {
			return true;
		}
		return false;
	}

	/**
	 * To Convert SECTION_TYPE, MESSAGE_TYPE etc. to the corresponding
	 * DataFormat
	 * @param to
	 * @return
	 */
	public static Object fixDynaType(Object to) {
		// Matched by reference against the constants, so only these exact instances are converted
		// and any other value is returned unchanged.
		if(to == SECTION_TYPE) {
			return UndefinedMessage.getUndefinedMessageSection();
		}
		if(to == MESSAGE_TYPE) {
			return UndefinedMessage.getUndefinedMessage().getNormalizedFormat();
		}
		return to;
	}

	public static Object getListType(Object formulaType) throws FormulaException {
		// Looked up by the exact key. A type with no list class, such as VOID_TYPE, throws a
		// FormulaException rather than returning null.
		Object listType = listTypeMap.getForwardMap().get(formulaType);
		if(listType != null) {
			return(listType);
		}
		throw new FormulaException("Unsupported type @'" +formulaType + "' for list");
	}

	public static Object getListElementType(Object listType) throws FormulaException  {
		// The reverse of getListType. An unknown class throws a FormulaException, while isListType
		// returns false for the same input.
		Object componentType = listTypeMap.getReverseMap().get(listType);
		if(componentType != null) {
			return(componentType);
		}
		throw new FormulaException("Unsupported list type " + listType);
	}

	/**
	 * Checks if the supplied param is a list type
	 * @param listType
	 */
	public static boolean isListType(Object listType) throws FormulaException {
		Object componentType = listTypeMap.getReverseMap().get(listType);
		if(componentType != null) {
			return(true);
		} 
		return false;
	}

	/**
	 * Returns a user-friendly name for the given formula type.
	 * 
	 * @param formulaType
	 * @return Qualified name for the given DataFormat or FormulaType.toString() for other types.
	 */
	public static String toTypeName(Object formulaType) {
		// Tested first, so a nested section reports its display type even if a later instanceof
		// test would also match it. A null type returns null.
		if(formulaType instanceof NestedDataSection) {
			return ((NestedDataSection)formulaType).getDisplayType();
		}
		if(formulaType instanceof DataFieldSection) {
			// A section is named by its section format's qualified name, not by the section
			// itself.
			DataFormat sectionFormat = ((DataFieldSection) formulaType).getSectionFormat();
			return sectionFormat.getQualifiedName();
		}
		if(formulaType instanceof DataFormat ) {
			return ((DataFormat)formulaType).getQualifiedName();
		}
		if(formulaType != null) {
			return formulaType.toString();
		}
		return null;
	}
}
