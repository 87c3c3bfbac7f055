package galviro;

import java.util.ArrayList;

/**
 * Records one array element, identified by the class the array was created from and an index, and
 * the objects seen stored there.
 */
public class ArrayVariable extends Statement{
	public String arrayClassName;
	public int arrayIndex;
	public ArrayList<Object> instances;
	
	public ArrayVariable(String className, 
			String methodName, 
			String methodSignature, 
			int stmtNum, 
			String arrayClassName,
			int arrayIndex){
		super(className, methodName, methodSignature, stmtNum);
		this.arrayClassName = arrayClassName;
		this.arrayIndex = arrayIndex;
		instances = new ArrayList<Object>();
	}
	
	public void addInstance(Object instance){
		this.instances.add(instance);
	}
	
	/**
	 * Removes by position, so pass the value returned by containsInstance, not the object itself.
	 */
	public void removeInstance(int index){
		this.instances.remove(index);
	}
	
	//return the index of the instance in the current array, -1 if not found
	public int containsInstance(Object instance){
		for(int i = 0; i < this.instances.size(); i++){
			// Compares by identity, not equals; an object added twice is reported at its first
			// position only.
			if(this.instances.get(i) == instance)
				return i;
		}
		return -1;
	}
	
	public int nbOfInstances(){
		return this.instances.size();
	}
	
	//displays the statement, the class the array was instantiated from
	//and the index in the array
	public String toString(){
		return super.toString() + " <" + this.arrayClassName + " [" + this.arrayIndex + "]>";
	}
	
	public boolean equals(ArrayVariable v){
		return super.equals(v) && (v.arrayClassName.equals(this.arrayClassName)) 
			&& (v.arrayIndex == this.arrayIndex);
	}
	
}
