package galviro;

/**
 * A variable whose value the agent follows at run time: a local ("Local") or a field
 * ("Instance") written in the named method. Two StateVariables are the same variable when all
 * their identifiers are equal; value is the last value written, null until then.
 */
public class StateVariable {
	public String kind;
	public String name;
	public String className;
	public String methodName;
	public String methodSignature;
	public Object value;

	public StateVariable(String kind, String name, String className, String methodName, String methodSignature) {
		this.kind = kind;
		this.name = name;
		this.className = className;
		this.methodName = methodName;
		this.methodSignature = methodSignature;
		this.value = null;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof StateVariable))
			return false;
		StateVariable x = (StateVariable) obj;
		return kind.equals(x.kind) && name.equals(x.name) && className.equals(x.className)
			&& methodName.equals(x.methodName) && methodSignature.equals(x.methodSignature);
	}
}
