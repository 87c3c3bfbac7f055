/*
 * Holds two statements, s1 and s2, as a plain pair.
 */
package galviro;

public class Branch{
	public Statement s1;
	public Statement s2;
	
	public Branch(Statement s1, Statement s2){
		this.s1 = s1;
		this.s2 = s2;
	}
}
