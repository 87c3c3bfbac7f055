/*
 * Names one bytecode instruction by class, method, signature and its position counted from 0;
 * toString gives, for example, "tot_info.info([[D)D @ 74".
 */
package galviro;

import java.io.Serializable;

/**
 * One original instruction of a method: the index-th instruction of the method's bytecode,
 * counted from 0.
 */
public class Statement implements Serializable {
	private static final long serialVersionUID = 1L;

	public String className;
	public String methodName;
	public String methodSignature;
	public int index;

	public Statement(String className, String methodName, String methodSignature, int stmtNum) {
		this.className = className;
		this.methodName = methodName;
		this.methodSignature = methodSignature;
		this.index = stmtNum;
	}

	public String toString() {
		return className + "." + methodName + methodSignature + " @ " + index;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Requiring the exact same runtime class means a subclass instance never equals a plain
		// Statement with the same four fields.
		if ((obj == null) || (obj.getClass() != this.getClass()))
			return false;
		Statement x = (Statement) obj;
		return (this.index == x.index) && this.className.equals(x.className)
			&& this.methodName.equals(x.methodName) && this.methodSignature.equals(x.methodSignature);
	}
}
