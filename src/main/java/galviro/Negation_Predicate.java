/*
 * Inverts the result of one wrapped predicate and reports exactly that predicate's involved
 * variables.
 */
package galviro;

import java.util.ArrayList;

public class Negation_Predicate extends Predicate{
	Predicate pred;
	
	public Negation_Predicate(Predicate pred){
		this.pred = pred;
	}
	
	public boolean evaluate(){
		return !(this.pred.evaluate());
	}
	
	public ArrayList<StateVariable> getVariablesInvolved(){
		return this.pred.getVariablesInvolved();
	}
}
