package galviro;

/**
 * A structural event naming one method: met when that method is entered.
 */
public class MethodElement extends SigSingleton {

	public MethodElement(String className, String methodName, String methodSignature) {
		super(className, methodName, methodSignature);
		this.matchLevel = 2;
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if ((o == null) || (o.getClass() != this.getClass()))
			return false;
		MethodElement x = (MethodElement) o;
		return this.methodSignature.equals(x.methodSignature) && this.methodName.equals(x.methodName)
			&& this.className.equals(x.className);
	}
}
