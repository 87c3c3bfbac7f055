/*
 * Combines two btr objects so that this one becomes satisfied once both operands are. The
 * constructor makes this object the container of each operand. check sets the timestamp and
 * satisfied flag when both operand flags hold, then passes the same timestamp to its own
 * container, so satisfaction spreads upward through nested combinations.
 */
package galviro;

import java.util.ArrayList;

public class Conjunctive_btr extends btr{
	btr b1;
	btr b2;
	
	//p.container is used in determining the satisfaction of conjunctive btr objects
	public Conjunctive_btr(btr b1, btr b2){
		this.b1 = b1;
		this.b2 = b2;
		this.container = null;
		this.timeStamp = -1L;
		// Because each operand's container points here, its check call can reach this object's
		// check.
		b1.container = this;
		b2.container = this;
	}
	
	//function for determining and displaying satisfaction
	public void displayStatus(){
		if(this.satisfied)
			System.out.println("Conjunctive_btr was satisfied, tr id: " + this.id);
		else
			System.out.println("Conjunctive_btr was not satisfied, tr id: " + this.id);
	}
	
	public void check(long ts){
			// If either operand is still unsatisfied nothing changes, so a later call can succeed.
			// A repeated call while both hold overwrites timeStamp and notifies the container
			// again.
			if(b1.satisfied && b2.satisfied){
				this.timeStamp = ts;
				this.satisfied = true;
				// Only ids other than -1 print a message.
				if(this.id != -1){
					System.out.println("\n" + "tr " + this.id + " satisfied @ " + this.timeStamp);
				}
				if(this.container != null)
					this.container.check(ts);
			}
	}
	
	public ArrayList<Primitive_btr> aggregateElem(ArrayList<Primitive_btr> A, ArrayList<Primitive_btr> B){
		// Concatenates A then B into a new list, keeping duplicates.
		ArrayList<Primitive_btr> C = new ArrayList<Primitive_btr>();
		for(int i = 0; i < A.size(); i++)
			C.add(A.get(i));
		for(int i = 0; i < B.size(); i++)
			C.add(B.get(i));
		
		return C;
	}
	
	public ArrayList<Primitive_btr> getElementaryConstituents(){
		// Constituents are b1's first, then b2's, gathered recursively through nested operands.
		ArrayList<Primitive_btr> result = b1.getElementaryConstituents();
		result = this.aggregateElem(result, b2.getElementaryConstituents());
		
		return result;
	}
	
	public ArrayList<StateVariable> aggregateVars(ArrayList<StateVariable> A, ArrayList<StateVariable> B){
		ArrayList<StateVariable> C = new ArrayList<StateVariable>();
		for(int i = 0; i < A.size(); i++)
			C.add(A.get(i));
		for(int i = 0; i < B.size(); i++)
			C.add(B.get(i));
		
		return C;
	}
	
	public ArrayList<StateVariable> getRelevantVariables(){
		ArrayList<StateVariable> result = b1.getRelevantVariables();
		result = this.aggregateVars(result, b2.getRelevantVariables());
		
		return result;
	}
	
}
