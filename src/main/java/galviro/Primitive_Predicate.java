/*
 * Compares one state variable's current value either with a literal or with a second state
 * variable. It does this under an operator named by a string. The constructors fix which form is
 * used through isMixed, and evaluate branches on that flag. getVariablesInvolved reports the one
 * or two variables the comparison reads.
 */
package galviro;

import java.util.ArrayList;

public class Primitive_Predicate extends Predicate {
	StateVariable variable1;
	StateVariable variable2;
	/**
	 * Holds the literal operand when isMixed is true; it stays null in the two-variable form.
	 */
	Object value;	
	/**
	 * True means variable1 is compared with value, and false means it is compared with variable2.
	 */
	boolean isMixed;
	String operator;
	
	public Primitive_Predicate(String op, StateVariable var1, StateVariable var2) {
		variable1 = var1;
		variable2 = var2;
		value = null;
		isMixed = false;
		operator = op;
	}
	
	/**
	 * Always builds the literal form, even when val is itself a StateVariable.
	 */
	public Primitive_Predicate(String op, StateVariable var1, Object val) {
		variable1 = var1;
		variable2 = null;
		value = val;
		isMixed = true;
		operator = op;
	}

	/**
	 * A StateVariable passed with isValueALiteral false becomes the second variable. Any other
	 * val, or a literal flag of true, is stored as a literal.
	 */
	public Primitive_Predicate(String op, StateVariable var1, Object val, boolean isValueALiteral) {
		if (isValueALiteral == false && (val instanceof StateVariable)) {
			variable1 = var1;
            variable2 = (StateVariable) val;
            value = null;
            isMixed = false;
            operator = op;
		} else {
			variable1 = var1;
			variable2 = null;
			value = val;
			isMixed = true;
			operator = op;
		}
	}

	/**
	 * EQUAL and DIFFERENT use equals, so Integer 5 against Long 5L is not EQUAL. Every operator
	 * string other than EQUAL, DIFFERENT, LESS_THAN, LESS_THAN_OR_EQUAL and GREATER_THAN is
	 * handled as greater-or-equal.
	 */
	public boolean evaluate() {
		if (isMixed == true) {
			// When either side is null, the reference comparison after this block is true only
			// when both are null. For example, a null variable against a literal 3 gives false for
			// every operator.
			if (variable1.value != null && value != null) {
				int temp_val1, temp_val2;
				if (operator.equals("EQUAL"))
					return variable1.value.equals(value);
				else if (operator.equals("DIFFERENT"))
					return !variable1.value.equals(value);
				else {
					// The numeric type comes from the literal and is forced onto the variable's
					// value. For example, LESS_THAN with value 3 against literal 5 gives true,
					// while value 3 against literal 5L fails the Long cast.
					try {
						if (value instanceof Integer) {
							temp_val1 = ((Integer) variable1.value).intValue();
							temp_val2 = ((Integer) value).intValue();
							if (operator.equals("LESS_THAN"))
								return (temp_val1 < temp_val2);
							else if (operator.equals("LESS_THAN_OR_EQUAL"))
								return (temp_val1 <= temp_val2);
							else if (operator.equals("GREATER_THAN"))
								return (temp_val1 > temp_val2);
							else
								return (temp_val1 >= temp_val2);
						} else if (value instanceof Long) {
							long long_val1, long_val2;
							long_val1 = ((Long) variable1.value).longValue();
							long_val2 = ((Long) value).longValue();
							if (operator.equals("LESS_THAN"))
								return (long_val1 < long_val2);
							else if (operator.equals("LESS_THAN_OR_EQUAL"))
								return (long_val1 <= long_val2);
							else if (operator.equals("GREATER_THAN"))
								return (long_val1 > long_val2);
							else
								return (long_val1 >= long_val2);
						} else if (value instanceof Float) {
							float float_val1, float_val2;
							float_val1 = ((Float) variable1.value).floatValue();
							float_val2 = ((Float) value).floatValue();
							if (operator.equals("LESS_THAN"))
								return (float_val1 < float_val2);
							else if (operator.equals("LESS_THAN_OR_EQUAL"))
								return (float_val1 <= float_val2);
							else if (operator.equals("GREATER_THAN"))
								return (float_val1 > float_val2);
							else
								return (float_val1 >= float_val2);
						} else if (value instanceof Double) {
							double double_val1, double_val2;
							double_val1 = ((Double) variable1.value).doubleValue();
							double_val2 = ((Double) value).doubleValue();
							if (operator.equals("LESS_THAN"))
								return (double_val1 < double_val2);
							else if (operator.equals("LESS_THAN_OR_EQUAL"))
								return (double_val1 <= double_val2);
							else if (operator.equals("GREATER_THAN"))
								return (double_val1 > double_val2);
							else
								return (double_val1 >= double_val2);
						} else {
							// Any literal that is not Integer, Long, Float or Double is assumed to
							// be a Character. A String literal, for instance, ends in the
							// ClassCastException handler.
							char char_val1, char_val2;
							char_val1 = ((Character) variable1.value).charValue();
							char_val2 = ((Character) value).charValue();
							if (operator.equals("LESS_THAN"))
								return (char_val1 < char_val2);
							else if (operator.equals("LESS_THAN_OR_EQUAL"))
								return (char_val1 <= char_val2);
							else if (operator.equals("GREATER_THAN"))
								return (char_val1 > char_val2);
							else
								return (char_val1 >= char_val2);
						}
					} catch (ClassCastException e) {
						// The mismatch is printed with the variable's name and both values, and
						// the exception is then rethrown to the caller rather than swallowed.
						System.out.println("Cannot compare for " + variable1.name + "=" + variable1.value + " and " + value);
						throw e;
					}
				}
			} else 
				return (variable1.value == value);
		} else {
			// Here the type comes from variable1's value, and no handler wraps the casts. A type
			// mismatch between the two variables therefore throws ClassCastException without the
			// printed message.
			if (variable1.value != null && variable2.value != null) {
				int temp_val1, temp_val2;
				if (operator.equals("EQUAL"))
					return variable1.value.equals(variable2.value);
				else if (operator.equals("DIFFERENT"))
					return ! variable1.value.equals(variable2.value);
				else {
					// value is null here, so the type is taken from the first variable
					if (variable1.value instanceof Integer) {
						temp_val1 = ((Integer) variable1.value).intValue();
						temp_val2 = ((Integer) variable2.value).intValue();
						if (operator.equals("LESS_THAN"))
							return (temp_val1 < temp_val2);
						else if (operator.equals("LESS_THAN_OR_EQUAL"))
							return (temp_val1 <= temp_val2);
						else if (operator.equals("GREATER_THAN"))
							return (temp_val1 > temp_val2);
						else
							return (temp_val1 >= temp_val2);
					} else if (variable1.value instanceof Long) {
						long long_val1, long_val2;
						long_val1 = ((Long) variable1.value).longValue();
						long_val2 = ((Long) variable2.value).longValue();
						if (operator.equals("LESS_THAN"))
							return (long_val1 < long_val2);
						else if (operator.equals("LESS_THAN_OR_EQUAL"))
							return (long_val1 <= long_val2);
						else if (operator.equals("GREATER_THAN"))
							return (long_val1 > long_val2);
						else
							return (long_val1 >= long_val2);
					} else if (variable1.value instanceof Float) {
						float float_val1, float_val2;
						float_val1 = ((Float) variable1.value).floatValue();
						float_val2 = ((Float) variable2.value).floatValue();
						if (operator.equals("LESS_THAN"))
							return (float_val1 < float_val2);
						else if (operator.equals("LESS_THAN_OR_EQUAL"))
							return (float_val1 <= float_val2);
						else if (operator.equals("GREATER_THAN"))
							return (float_val1 > float_val2);
						else
							return (float_val1 >= float_val2);
					} else if (variable1.value instanceof Double) {
						double double_val1, double_val2;
						double_val1 = ((Double) variable1.value).doubleValue();
						double_val2 = ((Double) variable2.value).doubleValue();
						if (operator.equals("LESS_THAN"))
							return (double_val1 < double_val2);
						else if (operator.equals("LESS_THAN_OR_EQUAL"))
							return (double_val1 <= double_val2);
						else if (operator.equals("GREATER_THAN"))
							return (double_val1 > double_val2);
						else
							return (double_val1 >= double_val2);
					} else {
						char char_val1, char_val2;
						char_val1 = ((Character) variable1.value).charValue();
						char_val2 = ((Character) variable2.value).charValue();
						if (operator.equals("LESS_THAN"))
							return (char_val1 < char_val2);
						else if (operator.equals("LESS_THAN_OR_EQUAL"))
							return (char_val1 <= char_val2);
						else if (operator.equals("GREATER_THAN"))
							return (char_val1 > char_val2);
						else
							return (char_val1 >= char_val2);
					}
				}
			} else
				return (variable1.value == variable2.value);
		}
	}
	
	
	/**
	 * Returns one variable for the literal form and two for the two-variable form, in operand
	 * order.
	 */
	public ArrayList<StateVariable> getVariablesInvolved() {
		ArrayList<StateVariable> res = new ArrayList<StateVariable>();
		res.add(variable1);
		if (isMixed == false)
			res.add(variable2);
		return res;
	}
}
