package galviro;

import java.util.ArrayList;

//A special data structure for storing information related to field values
public class InstanceField extends Statement{
	//the name of the class the field belongs to
	public String fieldClassName;
	//the name of the field in the class
	public String fieldName;
	//the class from which the object containing the field was instantiated
	public String instanceClassName;
	ArrayList<Object> instances;
	
	public InstanceField(String className, 
			String methodName, 
			String methodSignature, 
			int stmtNum, 
			String fieldClassName,
			String fieldName,
			String instanceClassName){
		super(className, methodName, methodSignature, stmtNum);
		this.fieldClassName = fieldClassName;
		this.fieldName = fieldName;
		this.instanceClassName = instanceClassName;
		instances = new ArrayList<Object>();
	}
	
	public void addInstance(Object instance){
		instances.add(instance);
	}
	
	/**
	 * Removes by position, so pass the value returned by containsInstance, not the object itself.
	 */
	public void removeInstance(int index){
		instances.remove(index);
	}
	
	//return the index of the instance in the current field, -1 if not found
	public int containsInstance(Object instance){
		for(int i = 0; i < instances.size(); i++){
			// Compares by identity, not equals; an object added twice is reported at its first
			// position only.
			if(instances.get(i) == instance)
				return i;
		}
		return -1;
	}
	
	public int nbOfInstances(){
		return instances.size();
	}
	
	public String toString(){
		// Example: field class "Point", field "x" and instance class "Point3D" append "
		// <Point.x_Point3D>".
		return super.toString() + " <" + this.fieldClassName + "." + this.fieldName 
		+ "_" + this.instanceClassName + ">";
	}
	
	/**
	 * All three strings must be non-null in v; the statement fields are compared first.
	 */
	public boolean equals(InstanceField v){
		return super.equals(v) && (v.fieldClassName.equals(this.fieldClassName)) 
			&& (v.fieldName.equals(this.fieldName))
			&& (v.instanceClassName.equals(this.instanceClassName));
	}

}
