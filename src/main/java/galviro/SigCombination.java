/*
 * Numbered container that holds at most one SigElement, with all instances sharing one id counter.
 */
package galviro;

import java.io.Serializable;
import java.util.ArrayList;

public class SigCombination implements Serializable {
	static int counter = 0;
	public int id;
	public int matchLevel;
	public ArrayList<SigElement> sigCombs;

	public SigCombination() {
		id = counter ++;
		matchLevel = 0;
		sigCombs = new ArrayList<SigElement>(0); 
	}

	/**
	 * The counter still advances with an explicit id, so later default ids skip ahead by one.
	 */
	public SigCombination(int id) {
		this.id = id;
		counter ++;
		matchLevel = 0;
		sigCombs = new ArrayList<SigElement>(0); 
	}

	/**
	 * A second add prints a message and ends the whole JVM through System.exit(0).
	 */
	public void addSignature(SigElement sig) {
		if (sigCombs.size() > 0) {
			System.out.println("SigCombination is not allowed to hold more than one SigElement");
			System.exit(0);
		} else sigCombs.add(sig);
	}
	
	public String toString() {
		String contents = "";

		for (int i = 0; i < sigCombs.size(); i++) {
			contents += "Signature " + i + " : " + sigCombs.get(i) + "\n";
		}

		return contents;
	}
}
