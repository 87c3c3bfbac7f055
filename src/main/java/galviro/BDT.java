package galviro;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Stack;

import org.apache.bcel.generic.BranchInstruction;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.GotoInstruction;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.StackConsumer;
import org.apache.bcel.generic.StackProducer;

public class BDT implements Serializable{
	private static final long serialVersionUID = 1L;
	
	String className;
	String methodName;
	String methodSig;
	
	//this array is sorted based on node indices
	ArrayList<BDTNode> nodes;
	
	/**
	 * Walks forward from startingIH, which sits at startingIndex, and returns the position where
	 * the target is met, or -1 if it is never reached, as for a backward target. The first forward
	 * goto met, the start handle included, replaces the target with its own target once; a loop's
	 * backward goto does not. Example: a branch at 5 aims at 9 and a goto at 7 jumps to the handle
	 * at 12, so 12 is returned.
	 */
	public int getTargetIndex(InstructionHandle targetIH, InstructionHandle startingIH, int startingIndex){
		int index = startingIndex;
		InstructionHandle r;
		InstructionHandle t = targetIH;
		boolean gotoAlreadyReached = false;
		for(r = startingIH; r != null; r = r.getNext()){
			if(r == t)
				return index;
			
			//the first forward goto met redirects the target once
			if(!gotoAlreadyReached){
				if(r.getInstruction() instanceof GotoInstruction && ((GotoInstruction)r.getInstruction()).getTarget().getPosition() > r.getPosition()){
					GotoInstruction goto_inst = (GotoInstruction)r.getInstruction();
					t = goto_inst.getTarget();
					gotoAlreadyReached = true;
				}
			}
			
			index++;
		}
		
		return -1;
	}
	
	public BDT(MethodGen m_methodGen, ConstantPoolGen _cpg){
		// The start node is never added to nodes, so it is never a mapping candidate. Its
		// targetIndex stays -1, so the pop loop never removes it and peek always has a node.
		BDTNode startNode = new BDTNode(-1000, "start");
		//the start node is not a real node, and the level of the other nodes must be
		//offset by 1
		startNode.setLevel(0);
		this.className = m_methodGen.getClassName();
		this.methodName = m_methodGen.getName();
		this.methodSig = m_methodGen.getSignature();
		this.nodes = new ArrayList<BDTNode>();
		
		//the currently active branching nodes (implicitly contains the start node)
		Stack<BDTNode> controlNodeStack = new Stack<BDTNode>();
		controlNodeStack.push(startNode);
		
		//the currently active data nodes (note: we maintain two stacks for this
		//purpose: one for node pointers, and one for the number of stack words
		//each of those nodes produced)
		Stack<BDTNode> dataNodeStack = new Stack<BDTNode>();
		Stack<Integer> numStack = new Stack<Integer>();
		
		InstructionList method_il = m_methodGen.getInstructionList();
		if(null == method_il)
			return;
		
		InstructionHandle h0 = method_il.getStart();
		InstructionHandle h;
		int index = 0;
		h = h0;
		while(h != null){
			
			// Only the top is checked, so a branch is popped only after every branch pushed after
			// it. The loop pops all branches that share this target.
			while(index == controlNodeStack.peek().getTargetIndex()){
				controlNodeStack.pop();
			}
			
			Instruction inst = h.getInstruction();
			// Only the name part before "_" is kept, so "iload_1" and "iload" both become "iload"
			// and match each other.
			String []parts = inst.getName().split("_");
			BDTNode currentNode = new BDTNode(index, parts[0]);
			nodes.add(currentNode);
			
			// -1 means the instruction does not consume or produce; 0 is a real count.
			int consumed = -1;
			int produced = -1;
			if(inst instanceof StackConsumer){
				StackConsumer StackConsumer_Inst = (StackConsumer)inst;
				consumed = StackConsumer_Inst.consumeStack(_cpg);
			}
			if(inst instanceof StackProducer){
				StackProducer StackProducer_Inst = (StackProducer)inst;
				produced = StackProducer_Inst.produceStack(_cpg);
			}
			
			if(consumed != -1){
				int sum = 0;
				// Pops whole entries until at least the consumed word count is reached. Each entry
				// counts the words its node produced, so a two-word value is one pop.
				while(sum < consumed){
					int Np = numStack.pop();
					BDTNode nd = dataNodeStack.pop();
					currentNode.addDataDirectAncestor(nd);
					sum += Np;
				}
			}
			if(produced != -1){
				dataNodeStack.push(currentNode);
				numStack.push(produced);
			}
			
			//setting the ancestor
			BDTNode top = controlNodeStack.peek();
			if(top != null){
				currentNode.addControlDirectAncestor(top);
				// The level is the branch nesting depth plus 1. The start node has level 0, so
				// top-level instructions get 1.
				currentNode.setLevel(top.getLevel() + 1);
			}
			
			// The branch is pushed only after its own ancestor is set, so it is never its own
			// ancestor. Instructions up to its target then depend on it, and this holds for gotos
			// too. A backward branch (-1) would never be popped, so it is not pushed.
			if(inst instanceof BranchInstruction){
				BranchInstruction br_inst = (BranchInstruction)inst;
				currentNode.setTargetIndex(getTargetIndex(br_inst.getTarget(), h, index));
				if(currentNode.getTargetIndex() != -1)
					controlNodeStack.push(currentNode);
			}
			
			h = h.getNext();
			index++;
		}
		
		
	}
	
	/**
	 * Maps an index in this tree to the index of the matching node in newBDT. Candidates sharing
	 * the opcode are narrowed by descendants, then by ancestors, for levels 1 to 3, then by left
	 * and right siblings for distances 1 to 3. Returns -1 when none remains or several still
	 * remain.
	 */
	public int getNewIndex(int oldIndex, BDT newBDT){
		BDTNode toBeMapped = getNode(oldIndex);
		if(toBeMapped == null)
			return -1;
		ArrayList<BDTNode> candidates = newBDT.getCandidates(toBeMapped.getOpcode());
		BDTNode left;
		BDTNode right;
		
		if(candidates.size() == 0)
			return -1;
		if(candidates.size() == 1)
			return candidates.get(0).getIndex();
		
		// Each filter returns as soon as one candidate is left, so the order of the checks decides
		// the result.
		for(int level = 1; level <= 3; level++){
			//check for equivalence of descendants
			ArrayList<BDTNode> A = toBeMapped.getDescendants(level);
			sortBasedOnIndex(A);
			ArrayList<BDTNode> temp = new ArrayList<BDTNode>();
			for(int i = 0; i < candidates.size(); i++){
				ArrayList<BDTNode> B = candidates.get(i).getDescendants(level);
				sortBasedOnIndex(B);
				if(areEqualBasedOnOpcode(A, B)){
					temp.add(candidates.get(i));
				}
			}
			candidates = temp;
			if(candidates.size() == 0)
				return -1;
			if(candidates.size() == 1)
				return candidates.get(0).getIndex();

			//check for equivalence of ancestors
			A = toBeMapped.getAncestors(level);
			sortBasedOnIndex(A);
			temp = new ArrayList<BDTNode>();
			for(int i = 0; i < candidates.size(); i++){
				ArrayList<BDTNode> B = candidates.get(i).getAncestors(level);
				sortBasedOnIndex(B);
				if(areEqualBasedOnOpcode(A, B)){
					temp.add(candidates.get(i));
				}
			}
			candidates = temp;
			if(candidates.size() == 0)
				return -1;
			if(candidates.size() == 1)
				return candidates.get(0).getIndex();
		}
		
		//check for equivalence of siblings
		for(int distance = 1; distance <= 3; distance++){
			BDTNode node;
			// This is null when there are fewer than distance siblings. Two nulls compare equal,
			// so a candidate without one survives only if the old node also lacks one.
			left = getLeftSibling(toBeMapped, distance);
			ArrayList<BDTNode> temp = new ArrayList<BDTNode>();
			for(int i = 0; i < candidates.size(); i++){
				node = newBDT.getLeftSibling(candidates.get(i), distance);
				if(areEqualBasedOnOpcode(left, node)){
					temp.add(candidates.get(i));
				}
			}	
			candidates = temp;
			if(candidates.size() == 0)
				return -1;
			if(candidates.size() == 1)
				return candidates.get(0).getIndex();

			right = getRightSibling(toBeMapped, distance);
			temp = new ArrayList<BDTNode>();
			for(int i = 0; i < candidates.size(); i++){
				node = newBDT.getRightSibling(candidates.get(i), distance);
				if(areEqualBasedOnOpcode(right, node)){
					temp.add(candidates.get(i));
				}
			}
			candidates = temp;
			if(candidates.size() == 0)
				return -1;
			if(candidates.size() == 1)
				return candidates.get(0).getIndex();
		}

		
	    return -1;
	}
	
	//Get the left and right siblings of the input node, which has the given distance from the input node
	//note: two nodes are siblings if they have the same level     
	private BDTNode getLeftSibling(BDTNode n, int distance){
		int level = n.getLevel();
		int index = n.getIndex();
		
		//get all the nodes having the same level, and a smaller index than the input node
		ArrayList<BDTNode> A = new ArrayList<BDTNode>();
		for(int i = 0; i < this.nodes.size(); i++){
			BDTNode node = this.nodes.get(i);
			if((node.getLevel() == level) && (node.getIndex() < index)){
				A.add(node);
			}
		}
		
		if(distance > A.size()){
			return null;
		}
		
	    sortBasedOnIndex(A);

		// A is ascending, so distance 1 is the nearest preceding sibling. Example: siblings 2, 5
		// and 9 before node 12 give 9 for distance 1 and 2 for distance 3.
		return A.get(A.size() - distance);
	}
	
	private BDTNode getRightSibling(BDTNode n, int distance){
		int level = n.getLevel();
		int index = n.getIndex();
		
		//get all the nodes having the same level, and a larger index than the input node
		ArrayList<BDTNode> A = new ArrayList<BDTNode>();
		for(int i = 0; i < this.nodes.size(); i++){
			BDTNode node = this.nodes.get(i);
			if((node.getLevel() == level) && (node.getIndex() > index)){
				A.add(node);
			}
		}
		
		if(distance > A.size()){
			return null;
		}
		
	    sortBasedOnIndex(A);

		// Distance 1 is the nearest following sibling, the first element.
		return A.get(distance - 1);
	}

	//Sorts the array, assuming each element is a BDTNode object
	//Bubble Sort is used here, with ascending order
	private void sortBasedOnIndex(ArrayList<BDTNode> A){
		BDTNode temp;
		int Index1, Index2;
		for(int right = A.size() - 1; right >= 1; right--){
			for(int i = 0; i < right; i++){
				Index1 = A.get(i).getIndex();
				Index2 = A.get(i+1).getIndex();
				if(Index1 > Index2){
					temp = A.get(i+1);
					A.set(i+1, A.get(i));
					A.set(i, temp);
				}
			}
		}
	}
	
	/**
	 * Two nulls count as equal; a null never equals a string.
	 */
	private boolean areEqual(String s1, String s2){
		if(s1 == null){
			if(s2 == null)
				return true;			
			else
				return false;
		}
		else{
			if(s2 == null){
				return false;				
			}
			else
				return s1.equals(s2);
		}
	}
	
	//Check for opcode equality between two sequences of BDTNodes
	private boolean areEqualBasedOnOpcode(ArrayList<BDTNode> A, ArrayList<BDTNode> B){
		// Compares position by position, so both lists must be sorted the same way first.
		if(A.size() != B.size())
			return false;
		for(int i = 0; i < A.size(); i++){
			if(!(A.get(i).getOpcode().equals(B.get(i).getOpcode())))
				return false;
		}
		return true;
	}
	
	//Check for opcode equality between two BDTNodes
	private boolean areEqualBasedOnOpcode(BDTNode n1, BDTNode n2){
		// Two missing nodes count as equal; one missing node never matches.
		if(n1 == null){
			if(n2 == null)
				return true;			
			else
				return false;
		}
		else{
			if(n2 == null){
				return false;				
			}
			else
				return n1.getOpcode().equals(n2.getOpcode());
		}
	}	
	
	/**
	 * Returns null for an index with no node, including the start node's -1000.
	 */
	private BDTNode getNode(int index){
		for(int i = 0; i < this.nodes.size(); i++){
			if(this.nodes.get(i).getIndex() == index)
				return this.nodes.get(i);
		}
		return null;
	}
	
	/**
	 * Exact match on the shortened opcode name.
	 */
	private ArrayList<BDTNode> getCandidates(String opcode){
		ArrayList<BDTNode> result = new ArrayList<BDTNode>();
		for(int i = 0; i < this.nodes.size(); i++){
			if(this.nodes.get(i).getOpcode().equals(opcode))
				result.add(this.nodes.get(i));
		}
		return result;
	}
			
}
