package galviro;

//du-pair: a variable definition (d-) and the statement
//containing its use (-u)
public class DU_Pair{
	/**
	 * Nothing here ties s2 to the variable defined at s1.
	 */
	public Statement s1;
	public Statement s2;
	
	public DU_Pair(Statement s1, Statement s2){
		this.s1 = s1;
		this.s2 = s2;
	}
}
