/*
 * Pairs a defining statement with a statement that uses it, as a SigSingleton with match level 6.
 * Equality needs the same runtime class plus equal def and use.
 */
package galviro;

public class DUPairElement extends SigSingleton{
	public Statement def;
	public Statement use;
	
	public DUPairElement(Statement def, Statement use){
		this.def = def;
		this.use = use;
		this.matchLevel = 6;
	}
	
	public String toString(){
		return this.def + " -> " + this.use;
	}
	
	public boolean equals(Object obj){
        if(this == obj)//if they are references to a same memory location
            return true;
        if((obj == null) || (obj.getClass() != this.getClass()))
            return false;
        
        DUPairElement x = (DUPairElement) obj;
        // Compares def and use with Statement's equals. A null def here throws
        // NullPointerException.
        if(!this.def.equals(x.def))
        	return false;
        else if(!this.use.equals(x.use))
        	return false;
        else
        	return true;
	}
}
