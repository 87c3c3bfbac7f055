package galviro;

//A special data structure for storing information related to local variable values
public class LocalVariable extends Statement{
	//The index of the variable in the local variable array of the current
	//frame
	public int varIndex;
	
	public LocalVariable(String className, 
			String methodName, 
			String methodSignature, 
			int stmtNum,
			int varIndex){
		super(className, methodName, methodSignature, stmtNum);
		this.varIndex = varIndex;
	}

	//displays the local variable
	public String toString(){
		return super.toString() + " <" + this.varIndex + ">";
	}
	
	/**
	 * Equal only for the same statement and the same slot.
	 */
	public boolean equals(LocalVariable v){
		return super.equals(v) && (v.varIndex == this.varIndex); 
	}
	
}
