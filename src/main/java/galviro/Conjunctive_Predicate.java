/*
 * Combines two predicates with logical AND. Evaluation short-circuits, so p2 is evaluated only
 * when p1 is true. The involved variables are p1's followed by p2's.
 */
package galviro;

import java.util.ArrayList;

public class Conjunctive_Predicate extends Predicate{
	Predicate p1;
	Predicate p2;
	
	public Conjunctive_Predicate(Predicate p1, Predicate p2){
		this.p1 = p1;
		this.p2 = p2;
	}
	
	//returns the conjunction of the operand predicates p1 & p2
	public boolean evaluate(){
		return this.p1.evaluate() && this.p2.evaluate();
	}
	
	//this variant is using aggregation
	public ArrayList<StateVariable> getVariablesInvolved(){
		ArrayList<StateVariable> L1 = p1.getVariablesInvolved();
		ArrayList<StateVariable> L2 = p2.getVariablesInvolved();
		
		// Duplicates are kept, so a variable used by both operands appears twice.
		ArrayList<StateVariable> result = new ArrayList<StateVariable>();
		for(int i = 0; i < L1.size(); i++)
			result.add(L1.get(i));
		for(int i = 0; i < L2.size(); i++)
			result.add(L2.get(i));
		
		return result;
	}
}
