package galviro;

/**
 * 
 * This class is a subclass of Statement 
 * This defines the static field object as a statement
 * 
 */

public class StaticField extends Statement{

	public String fieldClassName; //Name of class of the field "name"
	public String fieldName;

	public StaticField (String className, String methodName, String methodSignature,int stmtNum,String fieldClassName,String fieldName) {
		super(className, methodName, methodSignature,stmtNum);
		this.fieldClassName=fieldClassName;
		this.fieldName=fieldName;
	}



	public String toString () {
		// The inherited text plus the qualified field, e.g. " <Cls.f>".
		return super.toString() + " <" + fieldClassName+"."+ fieldName + ">";
	}


	/**
	 * Requires the inherited statement fields to match, then the field's class and name; v's two
	 * field strings must not be null.
	 */
	public boolean equals (StaticField v){
		return super.equals(v) && v.fieldClassName.equals(this.fieldClassName) && v.fieldName.equals(this.fieldName) ;
	}



}
