package galviro;

public class BranchElement extends SigSingleton{
	//the statement numbers of the source/destination of the branch;
	//the source is the conditional jump instruction in the case of branches
	public int srcStmtNum;
	public int tgtStmtNum;
	
	public BranchElement(String className, 
			String methodName, 
			String methodSignature,
			int srcStmtNum, 
			int tgtStmtNum){
		super(className, methodName, methodSignature);
		// Every branch element gets the fixed level 4, while DU pairs get 6.
		this.matchLevel = 4;
		this.srcStmtNum = srcStmtNum;
		this.tgtStmtNum = tgtStmtNum;
	}
	
	//displays the branch element
	public String toString(){
		return super.toString() + " @ " + this.srcStmtNum + " -> " + this.tgtStmtNum;
	}
	
	public boolean equals(Object obj){
        if(this == obj)//if they are references to a same memory location
            return true;
        // Comparing exact classes keeps a subclass instance from ever being equal, so equality
        // stays symmetric.
        if((obj == null) || (obj.getClass() != this.getClass()))
            return false;
        
        BranchElement x = (BranchElement) obj;
        // The integer fields are compared first. The three name strings must be non-null in this
        // object.
        if(this.srcStmtNum != x.srcStmtNum)
			return false;
		else if(this.tgtStmtNum != x.tgtStmtNum)
			return false;
        else if(!this.methodSignature.equals(x.methodSignature))
        	return false;
        else if(!this.methodName.equals(x.methodName))
        	return false;
        else if(!this.className.equals(x.className))
        	return false;
        else
        	return true;
	}
	
}
