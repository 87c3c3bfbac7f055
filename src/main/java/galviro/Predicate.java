/*
 * Abstract boolean condition that also reports the state variables it reads.
 */
package galviro;

import java.util.ArrayList;

public abstract class Predicate {
	public abstract boolean evaluate();
	public abstract ArrayList<StateVariable> getVariablesInvolved();
}
