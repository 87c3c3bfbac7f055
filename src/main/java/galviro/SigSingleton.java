/*
 * Base type of the structural events, answering whether an event refers to a given class, method,
 * statement, branch or variable. def() and use() give the two statements of a DUPairElement and
 * null for every other kind. at() then checks a statement's kind and index, so the def and use
 * queries answer false for any other element. The class and method queries match the element's own
 * fields or either side of a def-use pair. The field and array queries build a variable at the
 * def's or use's own location and compare it with equals.
 */
package galviro;

import java.io.Serializable;

/**
 * Base of the structural events (method, statement, branch, def-use pair). The contains*
 * queries answer from the element's own data; a query that does not apply to the element's
 * kind answers false.
 */
public class SigSingleton implements Serializable {
	private static final long serialVersionUID = 1L;

	public String className;
	public String methodName;
	public String methodSignature;
	/**
	 * Set to 0 by both constructors here; subclasses such as MethodElement overwrite it
	 * (MethodElement uses 2).
	 */
	public int matchLevel;

	public SigSingleton() {
		matchLevel = 0;
	}

	public SigSingleton(String className, String methodName, String methodSignature) {
		this.className = className;
		this.methodName = methodName;
		this.methodSignature = methodSignature;
		matchLevel = 0;
	}

	public String toString() {
		return className + "." + methodName + methodSignature;
	}

	private Statement def() {
		// Returning null for non-pair kinds lets every def query fail through at() or the null
		// check without a cast error.
		return (this instanceof DUPairElement) ? ((DUPairElement) this).def : null;
	}

	private Statement use() {
		return (this instanceof DUPairElement) ? ((DUPairElement) this).use : null;
	}

	private static boolean at(Statement s, Class<?> kind, int stmtNum) {
		// Class.isInstance(null) is false, so a null def or use fails here before s.index is read.
		return kind.isInstance(s) && s.index == stmtNum;
	}

	public boolean containsClass(String className) {
		// The argument is the receiver of equals, so it must be non-null. A null field on this
		// element only yields a false match, as with the no-argument constructor.
		return className.equals(this.className) || containsDefClass(className) || containsUseClass(className);
	}

	public boolean containsDefClass(String className) {
		return def() != null && className.equals(def().className);
	}

	public boolean containsUseClass(String className) {
		return use() != null && className.equals(use().className);
	}

	public boolean containsMethod(String methodName, String methodSignature) {
		// Name and signature must both match on the same side. The element itself, the def or the
		// use each counts on its own.
		return (methodName.equals(this.methodName) && methodSignature.equals(this.methodSignature))
			|| containsDefMethod(methodName, methodSignature) || containsUseMethod(methodName, methodSignature);
	}

	public boolean containsDefMethod(String methodName, String methodSignature) {
		return def() != null && methodName.equals(def().methodName) && methodSignature.equals(def().methodSignature);
	}

	public boolean containsUseMethod(String methodName, String methodSignature) {
		return use() != null && methodName.equals(use().methodName) && methodSignature.equals(use().methodSignature);
	}

	public boolean containsStmt(int stmtNum) {
		return (this instanceof StmtElement) && ((StmtElement) this).stmtNum == stmtNum;
	}

	public boolean containsBranchSrc(int srcStmtNum) {
		return (this instanceof BranchElement) && ((BranchElement) this).srcStmtNum == srcStmtNum;
	}

	public boolean containsBranchTgt(int tgtStmtNum) {
		return (this instanceof BranchElement) && ((BranchElement) this).tgtStmtNum == tgtStmtNum;
	}

	// A parameter's def is recorded at statement 0, as SigTransformer probes it.
	public boolean containsLocalParam(int stmtNum, int varIndex) {
		// For example, containsLocalParam(0, 1) is true for a pair whose def is a LocalVariable at
		// index 0 with varIndex 1. Any stmtNum other than 0 answers false at once.
		return stmtNum == 0 && containsLocalDef(stmtNum, varIndex);
	}

	public boolean containsLocalDef(int stmtNum, int varIndex) {
		return at(def(), LocalVariable.class, stmtNum) && ((LocalVariable) def()).varIndex == varIndex;
	}

	public boolean containsLocalUse(int stmtNum, int varIndex) {
		return at(use(), LocalVariable.class, stmtNum) && ((LocalVariable) use()).varIndex == varIndex;
	}

	public boolean containsInstanceDef(int stmtNum, String fieldClassName, String fieldName, String instanceClassName) {
		// Class, method, signature and statement number are copied from def() itself and already
		// checked by at(). So the result turns on the field class, field name and instance class,
		// as far as InstanceField.equals compares them.
		return at(def(), InstanceField.class, stmtNum) && ((InstanceField) def()).equals(
			new InstanceField(def().className, def().methodName, def().methodSignature, stmtNum, fieldClassName, fieldName, instanceClassName));
	}

	public boolean containsInstanceUse(int stmtNum, String fieldClassName, String fieldName, String instanceClassName) {
		return at(use(), InstanceField.class, stmtNum) && ((InstanceField) use()).equals(
			new InstanceField(use().className, use().methodName, use().methodSignature, stmtNum, fieldClassName, fieldName, instanceClassName));
	}

	public boolean containsStaticDef(int stmtNum, String fieldClassName, String fieldName) {
		// The same scheme as containsInstanceDef, without an instance class.
		return at(def(), StaticField.class, stmtNum) && ((StaticField) def()).equals(
			new StaticField(def().className, def().methodName, def().methodSignature, stmtNum, fieldClassName, fieldName));
	}

	public boolean containsStaticUse(int stmtNum, String fieldClassName, String fieldName) {
		return at(use(), StaticField.class, stmtNum) && ((StaticField) use()).equals(
			new StaticField(use().className, use().methodName, use().methodSignature, stmtNum, fieldClassName, fieldName));
	}

	public boolean containsArrayDef(int stmtNum, String arrayClassName, int arrayIndex) {
		// The array type name and element index are the parts still in question after at() has
		// checked the location.
		return at(def(), ArrayVariable.class, stmtNum) && ((ArrayVariable) def()).equals(
			new ArrayVariable(def().className, def().methodName, def().methodSignature, stmtNum, arrayClassName, arrayIndex));
	}

	public boolean containsArrayUse(int stmtNum, String arrayClassName, int arrayIndex) {
		return at(use(), ArrayVariable.class, stmtNum) && ((ArrayVariable) use()).equals(
			new ArrayVariable(use().className, use().methodName, use().methodSignature, stmtNum, arrayClassName, arrayIndex));
	}
}
