/*
 * Pairs one signature singleton with a sequence of further singletons and scores the pairing in
 * matchLevel. Each element kind carries a fixed weight. The contains queries all delegate to the
 * singleton, and toString prints the singleton under its kind label followed by any non-empty
 * sequence.
 */
package galviro;

import java.io.Serializable;

public class SigElement implements Serializable {
	/**
	 * These are the weights per element kind: method 2, statement 3, branch 4, def-use pair 6.
	 */
	final int METHOD_MATCH = 2;
	final int STMT_MATCH = 3;
	final int DUPAIR_MATCH = 6;
	final int BRANCH_MATCH = 4;

	/**
	 * Shared by every instance; each constructor advances it, including the one given an explicit
	 * id.
	 */
	static int counter = 0;
	public int id;
	public int matchLevel;
	//TODO: Consider making sigSingleton & exctSeqs private
	public SigSingleton sigSingleton;
	public SigSequence exctSeqs;

	public SigElement() {
		id = counter ++;
		matchLevel = 0;
		sigSingleton = null;
		exctSeqs = new SigSequence(); 
	}

	public SigElement(int id) {
		this.id = id;
		counter ++;
		matchLevel = 0;
		sigSingleton = null;
		exctSeqs = new SigSequence(); 
	}

	/**
	 * This call assigns matchLevel rather than adding to it. Calling it after addSeqElement would
	 * discard the sequence weights already summed.
	 */
	public void addSigSingleton(SigSingleton sigSingleton) {
		this.sigSingleton = sigSingleton;
		
		if (sigSingleton instanceof MethodElement) {
			matchLevel = METHOD_MATCH;
		} else if (sigSingleton instanceof StmtElement) {
			matchLevel = STMT_MATCH;
		} else if (sigSingleton instanceof BranchElement) {
			matchLevel = BRANCH_MATCH;
		} else if (sigSingleton instanceof DUPairElement) {
			matchLevel = DUPAIR_MATCH;
		}
	}

	/**
	 * Adds the kind's weight to the running total and also stamps that weight on the element
	 * itself. For example, a statement singleton (3) followed by a method and a branch in sequence
	 * gives 3 + 2 + 4 = 9. An element of any other kind is stored but adds nothing.
	 */
	public void addSeqElement(SigSingleton seqElement) {
		this.exctSeqs.addElement(seqElement);
		
		if (seqElement instanceof MethodElement) {
			this.matchLevel += METHOD_MATCH;
			seqElement.matchLevel = METHOD_MATCH;
		} else if (seqElement instanceof StmtElement) {
			this.matchLevel += STMT_MATCH;
			seqElement.matchLevel = STMT_MATCH;
		} else if (seqElement instanceof BranchElement) {
			this.matchLevel += BRANCH_MATCH;
			seqElement.matchLevel = BRANCH_MATCH;
		} else if (seqElement instanceof DUPairElement) {
			this.matchLevel += DUPAIR_MATCH;
			seqElement.matchLevel = DUPAIR_MATCH;
		}

	}

	/**
	 * Like addSigSingleton but with the kind fixed by the parameter type, so matchLevel is reset
	 * to that kind's weight alone.
	 */
	public void addMethodElement(MethodElement methodElement) {
		sigSingleton = methodElement;
		matchLevel = METHOD_MATCH;
	}

	public void addStmtElement(StmtElement stmtElement) {
		sigSingleton = stmtElement;
		matchLevel = STMT_MATCH;
	}

	public void addBranchElement(BranchElement branch) {
		sigSingleton = branch;
		matchLevel = BRANCH_MATCH;
	}

	public void addDUPairElement(DUPairElement duPair) {
		sigSingleton = duPair;
		matchLevel = DUPAIR_MATCH;
	}


	/**
	 * This query and every contains method after it call the singleton directly, so a SigElement
	 * with no singleton set throws NullPointerException.
	 */
	public boolean containsClass(String className) {
		return sigSingleton.containsClass(className);
	}

	public boolean containsDefClass(String className) {
		return sigSingleton.containsDefClass(className);
	}

	public boolean containsUseClass(String className) {
		return sigSingleton.containsUseClass(className);
	}

	public boolean containsMethod(String methodName, String methodSignature) {
		return sigSingleton.containsMethod(methodName, methodSignature);
	}

	public boolean containsDefMethod(String methodName, String methodSignature) {
		return sigSingleton.containsDefMethod(methodName, methodSignature);
	}

	public boolean containsUseMethod(String methodName, String methodSignature)	{
		return sigSingleton.containsUseMethod(methodName, methodSignature);
	}

	public boolean containsStmt(int stmtNum) {
		return sigSingleton.containsStmt(stmtNum);
	}

	public boolean containsBranchSrc(int srcStmtNum) {
		return sigSingleton.containsBranchSrc(srcStmtNum);
	}

	public boolean containsBranchTgt(int tgtStmtNum) {
		return sigSingleton.containsBranchTgt(tgtStmtNum);
	}

	public boolean containsLocalParam(int stmtNum, int varIndex) {
		return sigSingleton.containsLocalParam(stmtNum, varIndex);
	}

	public boolean containsLocalDef(int stmtNum, int varIndex) {
		return sigSingleton.containsLocalDef(stmtNum, varIndex);
	}

	public boolean containsLocalUse(int stmtNum, int varIndex) {
		return sigSingleton.containsLocalUse(stmtNum, varIndex);
	}

	public boolean containsInstanceDef(int stmtNum, String fieldClassName, String fieldName, String instanceClassName) {
		return sigSingleton.containsInstanceDef(stmtNum, fieldClassName, fieldName, instanceClassName);
	}

	public boolean containsInstanceUse(int stmtNum, String fieldClassName, String fieldName, String instanceClassName) {
		return sigSingleton.containsInstanceUse(stmtNum, fieldClassName, fieldName, instanceClassName);
	}

	public boolean containsStaticDef(int stmtNum, String fieldClassName, String fieldName) {
		return sigSingleton.containsStaticDef(stmtNum, fieldClassName, fieldName);
	}

	public boolean containsStaticUse(int stmtNum, String fieldClassName, String fieldName) {
		return sigSingleton.containsStaticUse(stmtNum, fieldClassName, fieldName);
	}

	public boolean containsArrayDef(int stmtNum, String arrayClassName, int arrayIndex) {
		return sigSingleton.containsArrayDef(stmtNum, arrayClassName, arrayIndex);
	}

	public boolean containsArrayUse(int stmtNum, String arrayClassName, int arrayIndex) {
		return sigSingleton.containsArrayUse(stmtNum, arrayClassName, arrayIndex);
	}

	/*---------------- String Representation ---------------------*/
	public String toString() {
		String contents = "";

		if (sigSingleton instanceof MethodElement) {
			contents += "Method: " + sigSingleton + "\n";
		}

		if (sigSingleton instanceof StmtElement) {
			contents += "Statement: " + sigSingleton + "\n";
		}

		if (sigSingleton instanceof DUPairElement) {
			contents += "DUPair: " + sigSingleton + "\n";
		}

		if (sigSingleton instanceof BranchElement) {
			contents += "Branch: " + sigSingleton + "\n";
		}

		// The sequence is printed only when its elementCount is nonzero.
		if (exctSeqs.elementCount != 0) {
			contents += exctSeqs + "\n\n";
		}

		return contents;
	}
}
