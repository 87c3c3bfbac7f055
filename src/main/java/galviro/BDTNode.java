package galviro;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One instruction node, linked both ways to a single control ancestor and to any number of data
 * ancestors.
 */
public class BDTNode implements Serializable{
	private static final long serialVersionUID = 1L;
	
	//Opcode
	private String opcode;
	//index of the instruction represented by this node in the method bytecode
	private int index;
	//if the instruction is a BranchInstruction, then the target instruction is
	//mapped as the targetIndex of this node, else the value is -1
	private int targetIndex;
	//level of this node in the tree (note: level is different from depth in that
	//siblings have the same level, but possibly different depth)
	private int level;
	//direct ancestor node according to control flow
	private BDTNode controlDirectAncestor;
	//direct ancestor node(s) according to data flow
	private ArrayList<BDTNode> dataDirectAncestors;
	//direct dependent node(s) according to control flow
	ArrayList<BDTNode> controlDirectDependents;
	//direct dependent node(s) according to data flow
	ArrayList<BDTNode> dataDirectDependents;
	
	public BDTNode(int index, String opcode){
		this.index = index;
		this.opcode = opcode;
		// Default level; BDT overwrites it with branch depth plus 1.
		this.level = 1;
		this.targetIndex = -1;
		this.controlDirectAncestor = null;
		this.dataDirectAncestors = new ArrayList<BDTNode>();
		this.controlDirectDependents = new ArrayList<BDTNode>();
		this.dataDirectDependents = new ArrayList<BDTNode>();
	}
	
	public int getLevel(){
		return this.level;
	}
	
	public void setLevel(int L){
		this.level = L;
	}
	
	public void setTargetIndex(int targetIndex){
		this.targetIndex = targetIndex;
	}
	
	/**
	 * Replaces the previous ancestor, but this node stays in that ancestor's dependents list; BDT
	 * calls this once per node.
	 */
	public void addControlDirectAncestor(BDTNode node){
		this.controlDirectAncestor = node;
		node.controlDirectDependents.add(this);
	}
	
	public void addDataDirectAncestor(BDTNode node){
		this.dataDirectAncestors.add(node);
		node.dataDirectDependents.add(this);
	}
	
	public String getOpcode(){
		return this.opcode;
	}
	
	public int getIndex(){
		return this.index;
	}
	
	public int getTargetIndex(){
		return this.targetIndex;
	}
	
	//get the descendants lying exactly the given number of levels below
	//the calling node (the node itself for level 0)
	public ArrayList<BDTNode> getDescendants(int level){
		ArrayList<BDTNode> descendants = new ArrayList<BDTNode>();
		descendants.add(this);
		int l;
		ArrayList<BDTNode> temp;
		for(l = 0; l < level; l++){
			temp = new ArrayList<BDTNode>();
			for(int i = 0; i < descendants.size(); i++){
				this.append(temp, descendants.get(i).controlDirectDependents);
				this.append(temp, descendants.get(i).dataDirectDependents);
			}
			descendants = temp;
		}
		
		return descendants;
	}
	
	//get the ancestors lying exactly the given number of levels above
	//the calling node (the node itself for level 0)
	public ArrayList<BDTNode> getAncestors(int level){
		ArrayList<BDTNode> ancestors = new ArrayList<BDTNode>();
		ancestors.add(this);
		int l;
		ArrayList<BDTNode> temp;
		for(l = 0; l < level; l++){
			temp = new ArrayList<BDTNode>();
			for(int i = 0; i < ancestors.size(); i++){
				BDTNode node = ancestors.get(i).controlDirectAncestor;
				if(node != null){
					if(!temp.contains(node))
						temp.add(node);
				}
				this.append(temp, ancestors.get(i).dataDirectAncestors);
			}
			ancestors = temp;
		}
		
		return ancestors;
	}
	
	/**
	 * Skips elements already in A, compared by identity since BDTNode does not override equals.
	 */
	private void append(ArrayList<BDTNode> A, ArrayList<BDTNode> B){
		for(int i = 0; i < B.size(); i++){
			if(!A.contains(B.get(i)))
				A.add(B.get(i));
		}
	}
}
