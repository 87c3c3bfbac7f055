/*
 * Leaf btr bound to one structural event: a statement, a branch, a def-use pair or a prebuilt
 * signature singleton. Calling check marks it satisfied at the given time and passes the check up
 * the container chain to any enclosing btr. It is its own only elementary constituent.
 */
package galviro;

import java.util.ArrayList;

public class Primitive_btr extends btr {
	public SigSingleton structuralEvent;

	public Primitive_btr(Statement st) {
		structuralEvent = new StmtElement(st.className, st.methodName, st.methodSignature, st.index);
		container = null;
		// A timestamp of -1 marks the event as not yet observed; check replaces it with the real
		// time.
		timeStamp = -1;
	}

	public Primitive_btr(Branch b) {
		structuralEvent = new BranchElement(b.s1.className, b.s1.methodName, b.s1.methodSignature, b.s1.index, b.s2.index);
		container = null;
		timeStamp = -1;
	}

	public Primitive_btr(DU_Pair du) {
		structuralEvent = new DUPairElement(du.s1, du.s2);
		container = null;
		timeStamp = -1;
	}

	public Primitive_btr(SigSingleton e) {
		structuralEvent = e;
		container = null;
		timeStamp = -1;
	}

	/**
	 * Each call overwrites the timestamp, so after repeated hits it holds the latest time passed
	 * in.
	 */
	public void check(long ts) {
		timeStamp = ts;
		satisfied = true;
		// An id of -1 suppresses the satisfaction message.
		if (id != -1) System.out.println("\ntr " + id + " satisfied @ " + timeStamp);
		
		if (container != null) {
			container.check(ts);
		}
	}
	
	public void displayStatus() {
		if (satisfied) {
			System.out.println("Primitive_btr was satisfied, tr id: " + id);
		} else {
			System.out.println("Primitive_btr was not satisfied, tr id: " + id);
		}
	}
	
	public ArrayList<Primitive_btr> getElementaryConstituents(){
		ArrayList<Primitive_btr> res = new ArrayList<Primitive_btr>();
		res.add(this);
		return res;
	}
	
	/**
	 * A leaf reads no state variables, so the list is always empty.
	 */
	public ArrayList<StateVariable> getRelevantVariables() {
		ArrayList<StateVariable> res = new ArrayList<StateVariable>();
		return res;
	}

	public SigSingleton getStructuralEvent() {
		return structuralEvent;
	}
}
