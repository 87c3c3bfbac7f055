package galviro;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Stack;
import java.util.Vector;

/**
 * Tracks how far each signature in each combination has matched. A signature's progress is a
 * BitSet whose cardinality is compared with its matchLevel, so the number of bits set, not which
 * bits, decides each gate.
 */
public class SigMatcher {
	//
	// Method signature static field index
	//
	static final int CLASS_INDEX = 0;
	static final int METHOD_INDEX = 1;
	static final int STMT_INDEX = 2;
	/**
	 * SRC_INDEX shares bit 2 with STMT_INDEX. The bit means statement for a StmtElement and branch
	 * source for a BranchElement, as checkMatch treats them.
	 */
	static final int SRC_INDEX = 2;
	static final int TGT_INDEX = 3;
	//
	// DU pair signature static field index
	//
	static final int DEF_CLASS_INDEX = 0;
	/**
	 * The DU gates count bits. A def needs at least 2 set (def class and def method), and a use
	 * needs at least 5 (every index before USE_INDEX), so this numbering fixes the order.
	 */
	static final int DEF_METHOD_INDEX = 1;
	static final int DEF_INDEX = 2;
	static final int USE_CLASS_INDEX = 3;
	static final int USE_METHOD_INDEX = 4;
	static final int USE_INDEX = 5;
	//
	// The SignatureCombination database and vector of relevant variables
	//
	private static ArrayList<SigCombination> combDB=null;
	private static ArrayList<StateVariable> relevantVariables=null;
	//
	// The BitSet and Vector of BitSet to keep track of signature and signature 
	// combination checking.
	//
	private static BitSet[] combMatch;
	/**
	 * Element j of sigMatch[i] is a BitSet for a singleton signature, or a Vector of BitSets (one
	 * per sequence element) for a sequence. Every cast below depends on which.
	 */
	private static Vector[] sigMatch;
	//
	// data is a thread local variable to store the thread method callstack and the
	// thread's current and previous basic block statements.
	//
	private static ThreadLocal data = new ThreadLocal() {
		// Each thread gets its own ThreadIDSDataInfo on its first data.get(), so method stacks are
		// kept per thread.
		protected synchronized Object initialValue() {
			return new ThreadIDSDataInfo();
		}
	};
	/**
	 * Every entry equal to the one at index gets the value, so a variable listed more than once
	 * stays consistent.
	 */
	public static void istoreUpdate(
							int value, 
							int index){
		//
		// Get the relevant variable
		//
		StateVariable statevar = relevantVariables.get(index);
		//
		// Go through relevant variable array list and update
		// all corresponding local variable values
		//
		for(int i=0; i<relevantVariables.size(); i++){
			StateVariable tempvar = relevantVariables.get(i);
			if(tempvar.equals(statevar)){
				tempvar.setValue(value);
			}
		}
	}
	/**
	 * Same rule as istoreUpdate, for reference values.
	 */
	public static void astoreUpdate(
							Object value,
							int index){
		//
		// Get the relevant variable
		//
		StateVariable statevar = relevantVariables.get(index);
		//
		// Go through relevant variable array list and update
		// all corresponding local variable values
		//
		for(int i=0; i<relevantVariables.size(); i++){
			StateVariable tempvar = relevantVariables.get(i);
			if(tempvar.equals(statevar)){
				tempvar.setValue(value);
			}
		}
	}
	/**
	 * Must run before any other hook. The lists are kept by reference, and the arrays are sized
	 * from combDBIn.
	 */
	public static void init(ArrayList<SigCombination> combDBIn,
							ArrayList<StateVariable> vars){
		//
		// Create SignatureCombination database and vector of relevant 
		// variables
		//
		combDB = combDBIn;
		relevantVariables = vars;
		//
		// Set up the system
		//
		combMatch = new BitSet[combDB.size()];
		sigMatch = new Vector[combDB.size()];
		for(int i=0; i<combDB.size(); i++){
			SigCombination sigComb = combDB.get(i);
			// The constructor sizes are only initial capacities. Cardinality is what gets compared
			// with matchLevel.
			combMatch[i] = new BitSet(sigComb.matchLevel);
			sigMatch[i] = new Vector(sigComb.matchLevel);
			// 
			// Set up individual signature matching structure
			//
			for(int j=0; j<sigComb.sigCombs.size(); j++){
				// Sequence signatures have a null sigSingleton. Entries are added at j in order,
				// so index j here lines up with index j in sigCombs.
				SigElement sigElement = sigComb.sigCombs.get(j);
				if(sigElement.sigSingleton == null){
					Vector sigSequence = new Vector(sigElement.exctSeqs.elementCount);
					for(int k=0; k<sigElement.exctSeqs.elementCount; k++){
						sigSequence.add(k, new BitSet(sigElement.exctSeqs.elements.get(k).matchLevel));
					}
					sigMatch[i].add(j, sigSequence);
				}else{
					sigMatch[i].add(j, new BitSet(sigElement.sigSingleton.matchLevel));
				}	
			}
		}
	}

	public static void registerBasicBlockEntry(int stmtNum) {
		// Example: entering blocks at statements 10 then 25 leaves previous=10 and current=25.
		// That matches a branch with srcStmtNum 10 and tgtStmtNum 25. Each thread keeps its own.
		ThreadIDSDataInfo temp = (ThreadIDSDataInfo) data.get();
		temp.previousBasicBlockStmtNum = temp.currentBasicBlockStmtNum;
		temp.currentBasicBlockStmtNum = stmtNum;
	}
	
	public static void registerMethodEntry(String className, String methodName, String methodSignature) {
		//
		// Get a string of the form:
		// className---IDS---methodName---IDS---methodSignature
		//
		String str = className+"---IDS---"+methodName+"---IDS---"+methodSignature;
		//
		// Get method stack and push method onto stack
		//
		ThreadIDSDataInfo temp = (ThreadIDSDataInfo) data.get();
		Stack methodStack = temp.methodStack;
		// setNCheckSequenceMethod splits on the separator and expects exactly three fields. A name
		// containing it would shift them.
		methodStack.push(str);
	}
	
	public static void registerMethodExit(String className, String methodName, String methodSignature) {
		
		//
		// Get method stack and pop method off stack
		//
		ThreadIDSDataInfo temp = (ThreadIDSDataInfo) data.get();
		Stack methodStack = temp.methodStack;
		// An exit with no matching entry stops the JVM with status 0 instead of throwing.
		if(methodStack.empty()){
			System.out.println("registerMethodExit failed because methodStack is empty");
			System.exit(0);
		}
		//
		// Make sure the front of method stack is the same as the exiting method
		//
		String str = className+"---IDS---"+methodName+"---IDS---"+methodSignature;
		String top = (String) methodStack.peek();
		if(!str.equals(top)){
			System.out.println("Top of stack doesn't match exiting method");
			System.out.println("Top: "+top);
			System.out.println("str: "+str);
			System.out.println("methodStack:");
			System.out.println(methodStack);
			System.exit(0);
		}
		// Popped only after the top is confirmed to be this method.
		methodStack.pop();
	}
	
	public static void registerMethodExitException() {
		//
		// Get method stack and pop method off stack
		//
		ThreadIDSDataInfo temp = (ThreadIDSDataInfo) data.get();
		Stack methodStack = temp.methodStack;
		// No check here: Stack.pop on an empty stack throws EmptyStackException.
		methodStack.pop();
	}
	
	//
	// Called by the setNCheck methods that complete a singleton signature
	//
	public static void checkMatch(int combID, int sigID) {
		//
		// Only singleton signatures are tracked by a BitSet
		//
		if(!(sigMatch[combID].get(sigID) instanceof BitSet)){
			return;
		}
		// Once the signature reaches matchLevel, its combMatch bit is set. When the whole
		// combination is matched, TRManager is notified and the final-stage bits are
		// cleared.
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		if(sigBitSet.cardinality()==sigElement.matchLevel){ 
			combMatch[combID].set(sigID);
			if(combMatch[combID].cardinality()==combDB.get(combID).matchLevel){
				// 
				// notify TRManager
				//
				TRManager.notifyElementary(sigElement.sigSingleton);
				//
				// reset specific signature checking result
				//
				if(sigElement.sigSingleton instanceof MethodElement){
					// Clearing only the final-stage bits drops cardinality below matchLevel but
					// keeps the class and method bits. The same signature can then match again on
					// its next statement, branch or use.
					sigBitSet.clear(METHOD_INDEX);
				}else if(sigElement.sigSingleton instanceof StmtElement){
					sigBitSet.clear(STMT_INDEX);
				}else if(sigElement.sigSingleton instanceof BranchElement){
					sigBitSet.clear(SRC_INDEX);
					sigBitSet.clear(TGT_INDEX);
				}else if(sigElement.sigSingleton instanceof DUPairElement){
					sigBitSet.clear(DEF_INDEX);
					sigBitSet.clear(USE_INDEX);
				}
			}
		}
	}
	
	/**
	 * No gate here. The class bit is what opens the cardinality >= 1 gate in setNCheckMethod.
	 */
	public static void setNCheckClass(int combID, int sigID){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		sigBitSet.set(CLASS_INDEX);
	}
	
	public static void setNCheckDefClass(int combID, int sigID){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		sigBitSet.set(DEF_CLASS_INDEX);
	}
	
	public static void setNCheckUseClass(int combID, int sigID){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		sigBitSet.set(USE_CLASS_INDEX);
	}
	
	public static void setNCheckMethod(int combID, int sigID){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		//
		// Skip this signature
		//
		if(sigBitSet.cardinality()<1 || sigBitSet.cardinality()>=sigElement.matchLevel){
			return;
		}
		// Reached only with at least the class bit set and the signature not yet full. A full
		// signature keeps its bits.
		sigBitSet.set(METHOD_INDEX);
		checkMatch(combID, sigID);
	}
	
	public static void setNCheckDefMethod(int combID, int sigID){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		//
		// Skip this signature
		//
		if(sigBitSet.cardinality()<1 || sigBitSet.cardinality()>=sigElement.matchLevel){
			return;
		}
		sigBitSet.set(DEF_METHOD_INDEX);
	}
	
	public static void setNCheckUseMethod(int combID, int sigID){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		//
		// Skip this signature
		//
		if(sigBitSet.cardinality()<1 || sigBitSet.cardinality()>=sigElement.matchLevel){
			return;
		}
		sigBitSet.set(USE_METHOD_INDEX);
	}
	
	public static void setNCheckMethodExit(int combID, int sigID){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		//
		// Signature identically matches
		//
		if(sigBitSet.cardinality() == sigElement.matchLevel){
			return;
		}
		//
		// Reset method signature matching result
		//
		sigBitSet.clear(METHOD_INDEX);
		// Leaving the method drops partial progress, so a statement only matches inside a live
		// call. A branch also loses its source and target bits.
		if(sigElement.sigSingleton instanceof BranchElement){
			sigBitSet.clear(SRC_INDEX);
			sigBitSet.clear(TGT_INDEX);
		}
	}
	
	/**
	 * Clears both method bits plus the def and use bits but keeps both class bits. A pair still
	 * partial at this exit must be rebuilt from the method bits.
	 */
	public static void setNCheckDefMethodExit(int combID, int sigID){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		//
		// Signature identically matches
		//
		if(sigBitSet.cardinality() == sigElement.matchLevel){
			return;
		}
		//
		// Reset definition method signature matching result
		//
		sigBitSet.clear(DEF_METHOD_INDEX);
		//
		// Reset definition statement signature matching result
		//
		sigBitSet.clear(DEF_INDEX);
		//
		// Reset use method signature matching result
		//
		sigBitSet.clear(USE_METHOD_INDEX);
		//
		// Reset use statement signature matching result
		//
		sigBitSet.clear(USE_INDEX);
	}
	
	public static void setNCheckStmt(int combID, int sigID){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		//
		// Skip this signature
		//
		if(sigBitSet.cardinality()<2 || sigBitSet.cardinality()>=sigElement.matchLevel){
			return;
		}
		// Needs the class and method bits first. checkMatch then decides whether this completes
		// the signature.
		sigBitSet.set(STMT_INDEX);
		checkMatch(combID, sigID);
	}
	
	public static void setNCheckBranchSrc(int combID, int sigID){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		//
		// Skip this signature
		//
		if(sigBitSet.cardinality()<2 || sigBitSet.cardinality()>=sigElement.matchLevel){
			return;
		}
		// Needs the class and method bits. Setting the source bit lets setNCheckBranchTgt pass its
		// cardinality-3 gate.
		sigBitSet.set(SRC_INDEX);
	}
	
	public static void setNCheckBranchTgt(int combID, int sigID){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		//
		// Skip this signature
		//
		if(sigBitSet.cardinality()<3 || sigBitSet.cardinality()>=sigElement.matchLevel){
			return;
		}
		BranchElement brInfo = (BranchElement) sigElement.sigSingleton;
		// The target counts only when the last two basic-block entries were exactly source then
		// target, in this thread.
		ThreadIDSDataInfo temp = (ThreadIDSDataInfo) data.get();
		if(brInfo.srcStmtNum==temp.previousBasicBlockStmtNum && brInfo.tgtStmtNum==temp.currentBasicBlockStmtNum){
			sigBitSet.set(TGT_INDEX);
			checkMatch(combID, sigID);
		}
	}
	
	//
	// For a parameter def no statement number is checked, the def bit
	// is set so that the signature can still reach its match level.
	//
	public static void setNCheckParamDUDef(int combID, int sigID){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		//
		// Skip this signature
		//
		if(sigBitSet.cardinality()<2 || sigBitSet.cardinality()>=sigElement.matchLevel){
			return;
		}
		sigBitSet.set(DEF_INDEX);
	}
	
	/**
	 * The def bit follows the latest def seen for this signature. A matching def sets it and any
	 * other clears it, so a later use pairs only with an undisturbed def.
	 */
	public static void setNCheckLocalDUDef(int combID, int sigID, int stmtNum, int varIndex){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		//
		// Skip this signature
		//
		if(sigBitSet.cardinality()<2 || sigBitSet.cardinality()>=sigElement.matchLevel){
			return;
		}
		if(sigElement.containsLocalDef(stmtNum, varIndex)){
			sigBitSet.set(DEF_INDEX);
		}else{
			sigBitSet.clear(DEF_INDEX);
		}
	}
	
	public static void setNCheckLocalDUUse(int combID, int sigID){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		//
		// Skip this signature
		//
		if(sigBitSet.cardinality()<5 || sigBitSet.cardinality()>=sigElement.matchLevel){
			return;
		}
		// Gate 5 requires def class, def method, def, use class and use method. No variable is
		// compared here.
		sigBitSet.set(USE_INDEX);
		checkMatch(combID, sigID);
	}
	
	/**
	 * Tracked per object. A def at the signature's statement, field and runtime class records the
	 * instance. A def of the same field name anywhere else removes it. The def bit stays set while
	 * any instance remains recorded.
	 */
	public static void setNCheckInstanceDUDef(Object instance, int combID, int sigID, int stmtNum, String fieldClassName, String fieldName){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		//
		// Skip this signature
		//
		DUPairElement duSigSingleton = null;
		if(sigBitSet.cardinality()<2 || sigBitSet.cardinality()>=sigElement.matchLevel){
			return;
		}
		// A null instance throws NullPointerException here.
		String instanceClassName = instance.getClass().getName();
		//
		// Record instance and corresponding field info
		//
		duSigSingleton = (DUPairElement) sigElement.sigSingleton;
		InstanceField sigDef = (InstanceField) duSigSingleton.def;
		if(sigDef.index == stmtNum && sigDef.fieldClassName.equals(fieldClassName) 
								   && sigDef.fieldName.equals(fieldName)
								   && sigDef.instanceClassName.equals(instanceClassName)){
			sigBitSet.set(DEF_INDEX);
			// Each instance is recorded at most once.
			if(sigDef.containsInstance(instance)==-1){
				sigDef.addInstance(instance);
			}
		}else if(fieldName.equals(sigDef.fieldName)){
			//
			// delete record of current instance
			//
			int index = sigDef.containsInstance(instance);
			// Only instances recorded earlier are removed. The def bit clears when the last one
			// goes.
			if(index!=-1){
				sigDef.removeInstance(index);
				if(sigDef.nbOfInstances()==0){
					sigBitSet.clear(DEF_INDEX);
				}
			}
		}
	}

	public static void setNCheckInstanceDUUse(Object instance, int combID, int sigID, int stmtNum, String fieldClassName, String fieldName){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		//
		// Skip this signature
		//
		InstanceField sigUse = (InstanceField) ((DUPairElement)sigElement.sigSingleton).use;
		if(sigBitSet.cardinality()<5 || sigBitSet.cardinality()>=sigElement.matchLevel){
			return;
		}
		String instanceClassName = instance.getClass().getName();
		//
		// Get the signature use information and check whether
		// the use could correspond to the def
		//
		if(sigUse.index == stmtNum &&
		   sigUse.fieldClassName.equals(fieldClassName) &&
		   sigUse.fieldName.equals(fieldName) &&
		   sigUse.instanceClassName.equals(instanceClassName)){
			//
			// Get definition of the field
			//
			InstanceField sigDef = (InstanceField) ((DUPairElement)sigElement.sigSingleton).def;
			// The use counts only for an object defined at the signature's def statement and not
			// redefined since.
			if(sigDef.containsInstance(instance)!=-1){
				sigBitSet.set(USE_INDEX);
				checkMatch(combID, sigID);
			}
		}
	}

	public static void setNCheckStaticDUDef(int combID, int sigID, int stmtNum){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		//
		// Skip this signature
		//
		if(sigBitSet.cardinality()<2 || sigBitSet.cardinality()>=sigElement.matchLevel){
			return;
		}
		DUPairElement duSigSingleton = (DUPairElement) sigElement.sigSingleton;
		// A static field has one location, so only the statement number decides. Any other def
		// clears the bit.
		if(duSigSingleton.def.index == stmtNum){
			sigBitSet.set(DEF_INDEX);
		}else{
			sigBitSet.clear(DEF_INDEX);
		}
	}
	
	public static void setNCheckStaticDUUse(int combID, int sigID, int stmtNum){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		//
		// Skip this signature
		//
		if(sigBitSet.cardinality()<5 || sigBitSet.cardinality()>=sigElement.matchLevel){
			return;
		}
		DUPairElement duSigSingleton = (DUPairElement) sigElement.sigSingleton;
		if(duSigSingleton.use.index == stmtNum){
			sigBitSet.set(USE_INDEX);
			checkMatch(combID, sigID);
		}
	}

	/**
	 * Same scheme as instance fields, keyed by the array object and its runtime class name.
	 */
	public static void setNCheckArrayDUDef(Object arrayObj, int arrayIndex, int combID, int sigID, int stmtNum){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		ArrayVariable sigDef = (ArrayVariable) ((DUPairElement)sigElement.sigSingleton).def;
		//
		// Skip this signature
		//
		if(sigBitSet.cardinality()<2 || sigBitSet.cardinality()>=sigElement.matchLevel){
			return;
		}
		String arrayClassName = arrayObj.getClass().getName();
		//
		// Record instance at specific statement and remove 
		// record when it is defined elsewhere
		//
		if(sigDef.index == stmtNum &&
           sigDef.arrayClassName.equals(arrayClassName)){
			sigBitSet.set(DEF_INDEX);
			if(sigDef.containsInstance(arrayObj)==-1){
				sigDef.addInstance(arrayObj);
			}
		}else{
			// Only arrays of the signature's class are removed from the record.
			if(arrayClassName.equals(sigDef.arrayClassName)){
				int instanceIndex = sigDef.containsInstance(arrayObj);
				if(instanceIndex!=-1){
					sigDef.removeInstance(instanceIndex);
					if(sigDef.nbOfInstances()==0){
						sigBitSet.clear(DEF_INDEX);
					}
				}
			}
		}
	}
	
	public static void setNCheckArrayDUUse(Object arrayObj, int arrayIndex, int combID, int sigID, int stmtNum){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		ArrayVariable sigUse = (ArrayVariable) ((DUPairElement)sigElement.sigSingleton).use;
		//
		// Skip this signature
		//
		if(sigBitSet.cardinality()<5 || sigBitSet.cardinality()>=sigElement.matchLevel){
			return;
		}
		String arrayClassName = arrayObj.getClass().getName();
		//
		// If use is found, check whether def can be matched
		//
		if(sigUse.index == stmtNum &&
           sigUse.arrayClassName.equals(arrayClassName)){
			//
			// Get definition of the array
			//
			ArrayVariable sigDef = (ArrayVariable) ((DUPairElement)sigElement.sigSingleton).def;
			// Only an array recorded by the def and not redefined since completes the use.
			if(sigDef.containsInstance(arrayObj)!=-1){
				sigBitSet.set(USE_INDEX);
				checkMatch(combID, sigID);
			}
		}
	}
	
	/**
	 * A sequence is credited only on the call for its last element, and only if every element is
	 * at its matchLevel. Example: three elements at matchLevel 2 each. Calls for index 0 and 1
	 * return once their element fills; the call for index 2 then checks all three and sets the
	 * combination bit. This only prints; it does not notify TRManager or clear bits.
	 */
	public static void checkSequenceMatch(int combID, int sigID, int seqIndex){
		//
		// Instantiated by setNCheckSequenceMethod
		//
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		if(!(sigMatch[combID].get(sigID) instanceof Vector)){
			return;
		}
		Vector seqVector = (Vector)sigMatch[combID].get(sigID);
		//
		// This is the first one in the sequence
		//
		if(seqIndex==0){
			// Do nothing
		}else{
			BitSet previousSig = (BitSet) seqVector.get(seqIndex-1);
			if(previousSig.cardinality()!=sigElement.exctSeqs.get(seqIndex-1).matchLevel){
				return;
			}
		}
		//
		// not first one in the sequence, but matched previous one
		//
		BitSet seqSig = (BitSet) seqVector.get(seqIndex);
		if(seqSig.cardinality()==sigElement.exctSeqs.get(seqIndex).matchLevel){
			if(seqIndex != seqVector.size()-1 ){
				return;
			}
		}else{
			return;
		}
		//
		// Every element of the sequence must be fully matched
		//
		for(int i=0; i<seqVector.size(); i++){
			BitSet tempSig = (BitSet) seqVector.get(i);
			if(tempSig.cardinality()!=sigElement.exctSeqs.get(i).matchLevel){
				return;
			}
		}
		//
		//  update overall signature combination match
		//
		combMatch[combID].set(sigID);
		System.out.println("\n!!! Matching signature "+sigID+" in signature combination "+combID);
		if(combMatch[combID].cardinality()==combDB.get(combID).matchLevel){
			System.out.println("\n!!! Matching signature combination "+combID);
		}
	}
	
	public static void setNCheckSequenceClass(int combID, int sigID, int seqIndex){
		Vector seqVector = (Vector) sigMatch[combID].get(sigID);
		BitSet seqBitSet = (BitSet) seqVector.get(seqIndex);
		seqBitSet.set(CLASS_INDEX);
	}
	
	public static void setNCheckSequenceDefClass(int combID, int sigID, int seqIndex){
		Vector seqVector = (Vector) sigMatch[combID].get(sigID);
		BitSet seqBitSet = (BitSet) seqVector.get(seqIndex);
		seqBitSet.set(DEF_CLASS_INDEX);
	}
	
	public static void setNCheckSequenceUseClass(int combID, int sigID, int seqIndex){
		Vector seqVector = (Vector) sigMatch[combID].get(sigID);
		BitSet seqBitSet = (BitSet) seqVector.get(seqIndex);
		seqBitSet.set(USE_CLASS_INDEX);
	}
	
	public static void setNCheckSequenceMethod(int combID, int sigID, int seqIndex){
		//
		// Get the method call stack of the current thread
		//
		ThreadIDSDataInfo temp = (ThreadIDSDataInfo)data.get();
		Stack methodStack = temp.methodStack;
		//
		// Get the matching element contained in signature combination database
		//
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		Vector seqVector = (Vector)sigMatch[combID].get(sigID);
		//
		// Skip this signature
		//
		BitSet seqSig = (BitSet) seqVector.get(seqIndex);
		// Needs this element's class bit, and the element must not already be full.
		if(seqSig.cardinality()<1 || seqSig.cardinality()>=sigElement.exctSeqs.get(seqIndex).matchLevel){
			return;
		}
		//
		// This is the first one in the sequence
		//
		if(seqIndex==0){
			// Do nothing
		}else{
			BitSet previousSig = (BitSet) seqVector.get(seqIndex-1);
			if(previousSig.cardinality()!=sigElement.exctSeqs.get(seqIndex-1).matchLevel){
				return;
			}
		}
		//
		// If this is the first element in the sequence, initialize bit matching signature
		//
		BitSet seqBitSet;
		// The first element has no caller check. Later elements need the previous element full and
		// that element's method as the direct caller.
		if(seqIndex==0){
			seqBitSet = (BitSet) seqVector.get(seqIndex);
			seqBitSet.set(METHOD_INDEX);
			checkSequenceMatch(combID, sigID, seqIndex);
		}else if(!methodStack.empty()){
			//
			// If not empty, pop current method off the stack
			//
			String methodStr = (String) methodStack.pop();
			//
			// Look at the calling method, if there is one
			//
			if(!methodStack.empty()){
				//
				// Check previous method and restore the current one
				//
				String previousMethodStr = (String) methodStack.peek();
				// Pushed back right after peeking. The else branch below does the same, so the
				// stack is unchanged on every path.
				methodStack.push(methodStr);
				//
				// The caller must match the previous element of the sequence
				//
				String[] strArray = previousMethodStr.split("---IDS---");
				// The three fields follow registerMethodEntry's format: class, method name, method
				// signature.
				String previousClassName = strArray[0];
				String previousMethodName = strArray[1];
				String previousMethodSignature = strArray[2];
				SigSingleton previousSingleton = sigElement.exctSeqs.get(seqIndex-1);
				if(!previousSingleton.className.equals(previousClassName)){
					return;
				}
				if(!previousSingleton.methodName.equals(previousMethodName)){
					return;
				}
				if(!previousSingleton.methodSignature.equals(previousMethodSignature)){
					return;
				}
				//
				// if class name and method signature are set and match accordingly
				//
				seqBitSet = (BitSet) seqVector.get(seqIndex);
				seqBitSet.set(METHOD_INDEX);
				checkSequenceMatch(combID, sigID, seqIndex);
			}else{
				// With only one frame there is no caller, so a later element cannot match.
				methodStack.push(methodStr);
			}
		}
	}
	
	/**
	 * Exiting an element's method clears its method bit even when that element is full. Only a
	 * full last element is spared. So element 0's method must still be running when element 1 is
	 * reached, while a completed sequence stays matched.
	 */
	public static void setNCheckSequenceMethodExit(int combID, int sigID, int seqIndex){
		// 
		// Get the matching element contained in signature combination database
		//
		SigElement sigElement = combDB.get(combID).sigCombs.get(sigID);
		//
		// Skip this signature if the whole sequence is already matched
		//
		Vector seqVector = (Vector) sigMatch[combID].get(sigID);
		if(seqIndex==seqVector.size()-1){
			BitSet seqSig = (BitSet) seqVector.get(seqIndex);
			if(seqSig.cardinality()==sigElement.exctSeqs.get(seqIndex).matchLevel){
				return;
			}
		}
		//
		// Reset method signature matching result
		//
		BitSet seqBitSet = (BitSet) seqVector.get(seqIndex);
		seqBitSet.clear(METHOD_INDEX);
	}
	
	/**
	 * Only valid for singleton signatures. A sequence entry is a Vector, and the cast throws
	 * ClassCastException.
	 */
	public static int getSigMatch(int combID, int sigID){
		BitSet sigBitSet = (BitSet)sigMatch[combID].get(sigID);
		return sigBitSet.cardinality();
	}

}
