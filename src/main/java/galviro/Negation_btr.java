/*
 * Wraps one btr and reports the opposite outcome. It starts satisfied, links itself as the wrapped
 * btr's container so that btr's checks climb into it, and turns unsatisfied once it sees that btr
 * satisfied.
 */
package galviro;

import java.util.ArrayList;

public class Negation_btr extends btr {
	btr b;
	
	public Negation_btr(btr b) {
		this.b = b;
		satisfied = true;
		timeStamp = 0;
		container = null;
		
		// This back-link is what lets the wrapped btr's check call reach this node's check.
		b.container = this;
	}
	
	public void displayStatus() {
		if (satisfied) {
			System.out.println("Negation_btr was satisfied, tr id: " + id);
		} else {
			System.out.println("Negation_btr was not satisfied, tr id: " + id);
		}
	}
	
	public void check(long ts) {
		if (b.satisfied) {
			timeStamp = -1;
			satisfied = false;
		}
		
		if (container != null)
			container.check(ts);
	}
	
	public ArrayList<Primitive_btr> getElementaryConstituents() {
		return b.getElementaryConstituents();
	}
	
	public ArrayList<StateVariable> getRelevantVariables() {
		return b.getRelevantVariables();
	}
}
