/*
 * Holds the tracking state as static fields: a list of tr objects read reflectively from
 * galviro.UserInput, the flattened Primitive_btr leaves of those trs, their state variables and a
 * shared event counter. begin must run first; it fills the tr list and then derives the leaves and
 * variables from it. Optionally it rewrites statement numbers in the leaves, using old BDTs read
 * from a file and new BDTs built with BCEL from class files under new_code/. After that,
 * notifyElementary forwards each event to the leaves that match it, with an increasing timestamp,
 * and finish prints each tr's status.
 */
package galviro;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.util.ClassPath;

/**
 * 
 * Responsible for:
 * - Holding the TMP (An Array of 'tr' object)
 * - Proper returning of TMP elements to external caller
 * - Returning an ArrayList<SigCombination> representing all the unique structural events in the ArrayLists of Primitive_btrs
 * - Aggregating StateVariables extracted from All tr in the TMP
 * 
 *
 */

public class TRManager {
    /**
     * Filled only by begin; every method that reads it assumes begin has already run.
     */
    private static ArrayList<tr> userTRList;
    /**
     * Can hold the same Primitive_btr more than once when several trs return it among their
     * constituents.
     */
    private static ArrayList<Primitive_btr> elementary;
    /**
     * Counter passed to check and incremented after each matching leaf, so leaves that match the
     * same event get distinct timestamps.
     */
    private static long timeStamp;
    // BDTs of the old code, read from "plugin_output_BDT"
    private static ArrayList<BDT> oldBDTs;
    /**
     * Concatenation of every tr's relevant variables, with duplicates kept.
     */
    public static ArrayList<StateVariable> allRelevantVariables;

    
    /**
     * 
     * Loads the TMP from the userTRList field of galviro.UserInput,
     * collects its elements and variables and optionally maps statements to the new code
     * 
     */
    
    public static void begin (boolean withMapping) {
        // Registered before loading, so the hook also runs when a load failure below calls
        // System.exit.
        Runtime.getRuntime().addShutdownHook(new ShutDownThread());
        try {
            // Looked up by name at run time: the class must be on the classpath, have an
            // accessible no-argument constructor and a public field named userTRList.
            Class<?> klass = Class.forName("galviro.UserInput");
            Object userIn = klass.newInstance();
            Field field =  klass.getField("userTRList");
            // Raw cast: a field that is not an ArrayList ends in the ClassCastException branch,
            // but elements that are not tr only fail later, when they are used.
            userTRList = (ArrayList)field.get(userIn);
        }
        catch (ClassNotFoundException x) {
            // Every reflective failure prints the same message and exits with status 1.
            System.err.println("Invalid UserInput file supplied!");
            x.printStackTrace();
            System.exit(1);
        }
        catch (InstantiationException x) {
            System.err.println("Invalid UserInput file supplied!");
            x.printStackTrace();
            System.exit(1);
        }
        catch (NoSuchFieldException x) {
            System.err.println("Invalid UserInput file supplied!");
            x.printStackTrace();
            System.exit(1);
        }
        catch (IllegalAccessException x) {
            System.err.println("Invalid UserInput file supplied!");
            x.printStackTrace();
            System.exit(1);
        }
        catch (ClassCastException x) {
            System.err.println("Invalid UserInput file supplied!");
            x.printStackTrace();
            System.exit(1);
        }
        // Order matters: leaves must be collected before mapStatements rewrites their statement
        // numbers, and the counter is reset last.
        extractStructuralElements();
        extractVariables();
        if (withMapping)
            mapStatements();
        timeStamp = 0;
    }
    
    /**
     * 
     * This method prints the final state of TMP elements
     * 
     */

    public static void finish () {
        System.out.println("--- Results ---");
        for (int i = 0; i < userTRList.size(); i++) {
            userTRList.get(i).displayStatus();
        }
    }

    /**
     * 
     * Collects the Primitive_btr constituents of every tr in the TMP
     * 
     */
    
    private static void extractStructuralElements () {
        elementary = new ArrayList<Primitive_btr>();
        for (int i = 0; i < userTRList.size(); i++) {
            ArrayList<Primitive_btr> A = userTRList.get(i).getElementaryConstituents();
            for (int j = 0; j < A.size(); j++)
                elementary.add(A.get(j));
        }
    }
    
    /**
     * 
     * This method obtains all unique StructuralEvents from the userTRList just recently computed
     * return ArrayList<SigCombination> that contains all unique structural events as SigCombination objects
     * 
     *
     */

    public static ArrayList<SigCombination> getUniqueStructuralEventsAsSigCombinations () {
        // Duplicates are removed with contains, so the event type's equals decides. For example,
        // leaves with events A, B, A give unique [A, B]. The cost grows quadratically with the
        // number of leaves.
        ArrayList<SigSingleton> unique = new ArrayList<SigSingleton>();
        for (int i = 0; i < elementary.size(); i++) {
            SigSingleton se = elementary.get(i).getStructuralEvent();
            if (!unique.contains(se))
                unique.add(se);
        }
        ArrayList<SigCombination> result = new ArrayList<SigCombination>();
        for (int i = 0; i < unique.size(); i++) {
            SigCombination dbComb = new SigCombination();
            SigElement db = new SigElement();
            db.addSigSingleton(unique.get(i));
            dbComb.addSignature(db);
            // Each wrapper holds exactly one SigElement containing one singleton; its matchLevel
            // is raised by one from whatever the SigCombination constructor set.
            dbComb.matchLevel++;
            result.add(dbComb);
        }
        return result;
    }
    
    /**
     * 
     * Aggregates the relevant StateVariables of every tr in the TMP
     * 
     *
     */
    
    public static void extractVariables () {
        // Replaces the list rather than appending to it, so a second call does not double its
        // contents.
        allRelevantVariables = new ArrayList<StateVariable>();
        for (int i = 0; i < userTRList.size(); i++) {
            ArrayList<StateVariable> A = userTRList.get(i).getRelevantVariables();
            for (int j = 0; j < A.size(); j++)
                allRelevantVariables.add(A.get(j));
        }
    }


    /**
     * 
     * Notifies every Primitive_btr whose structural event equals the triggered element
     * 
     *
     */
 

    public static void notifyElementary (SigSingleton elt) {
        for (int i = 0; i < elementary.size(); i++) {
            // Matching uses the event's equals. Example: if leaves 0 and 2 match and timeStamp is
            // 5, leaf 0 is checked with 5, leaf 2 with 6, and timeStamp ends at 7.
            if (elementary.get(i).getStructuralEvent().equals(elt)) {
                elementary.get(i).check(timeStamp);
                timeStamp++;
            }
        }
    }
    
    /**
     * 
     * Builds the BDT of the given method from its class file under "new_code/"
     * 
     *
     */

    
    public static BDT getNewBDT (String className, String methodName, String methodSignature) {
        try {
            // The new_code/ prefix is joined to className before BCEL resolves the class file on
            // the classpath.
            String classFile = new ClassPath().getClassFile("new_code/" + className).getPath();
            ClassParser parserTargetClass = new ClassParser(classFile);
            JavaClass _inTargetClass = parserTargetClass.parse();
            Method[] _inMethods = _inTargetClass.getMethods();
            ClassGen _cg = new ClassGen(_inTargetClass);
            ConstantPoolGen _cpg = _cg.getConstantPool();
            // java.lang.Object yields no BDT.
            if (_inTargetClass.getClassName().equals("java.lang.Object"))
                return null;
            if (_inMethods != null) {
                for (int i = 0; i < _inMethods.length; i++) {
                    Method m = _inMethods[i];
                    // Abstract and native methods have no code to build a BDT from, so they are
                    // skipped.
                    if (!(m.isAbstract() || m.isNative())) {
                        MethodGen m_methodGen = new MethodGen(m,_inTargetClass.getClassName(),_cpg);
                        // Name and signature must both match, which separates overloads; the first
                        // method that matches is returned.
                        if (m_methodGen.getName().equals(methodName)) {
                            if (m_methodGen.getSignature().equals(methodSignature))
                                return (new BDT(m_methodGen,_cpg));
                        }
                    }
                }
            }
            // Reached when no method matches; mapStatement then ends the JVM.
            return null;
        }
        catch (Exception ex) {
            // Any failure, such as a missing file or a parse error, prints the exception and exits
            // with status 0.
            System.out.println(ex);
            System.exit(0);
            return null;
        }
    }
    
    /**
     * 
     * This method returns the old BDT 
     * 
     */
    
    public static BDT getOldBDT (String className, String methodName, String methodSignature) {
        // Linear search over oldBDTs, which is null until readOldBDTs has run.
        for (int i = 0; i < oldBDTs.size(); i++) {
            if ((oldBDTs.get(i).className.equals(className)) && (oldBDTs.get(i).methodName.equals(methodName)) && (oldBDTs.get(i).methodSig.equals(methodSignature)) )
                return oldBDTs.get(i);
        }
        return null;
    }
    
    /**
     * 
     * Reads the old BDTs from the file "plugin_output_BDT"
     * 
     */ 
    
    public static void readOldBDTs () {
        try {
            ObjectInputStream ois;
            ois = new ObjectInputStream (new FileInputStream ("plugin_output_BDT"));
            // Unchecked cast: the file must hold a serialized list of BDT objects that the current
            // BDT class can read.
            oldBDTs = (ArrayList<BDT>) ois.readObject();
            ois.close();
        }
        catch (Exception ex) {
            System.out.println(ex);
            System.exit(0);
        }
    }

    /**
     * 
     * Maps a statement index of a method from the old code to the new code
     * 
     */

    public static int mapStatement (String className, String methodName, String methodSignature, int oldIndex) {
        // A missing old or new BDT ends the JVM, so this method never returns for that case; a -1
        // from getNewIndex is passed on, and the caller treats it as a failed mapping.
        BDT _old = getOldBDT (className, methodName, methodSignature);
        if (_old == null) {
            System.out.println("Couldn't find the old BDT of method: " + className + "." + methodName);
            System.exit(0);
        }
        BDT _new = getNewBDT(className, methodName, methodSignature);
        if (_new == null) {
            System.out.println("Couldn't find the new BDT of method: " + className + "." + methodName);
            System.exit(0);
        }
        return _old.getNewIndex(oldIndex,_new);
    }
    
    /**
     * 
     * Iterates over all structural elements and maps the statements they reference to the new code
     * 
     */


    public static void mapStatements () {
        readOldBDTs();
        // A constituent shared by several trs is listed once per tr, but is mapped only once.
        IdentityHashMap<SigSingleton, Boolean> mapped = new IdentityHashMap<SigSingleton, Boolean>();
        for (int i = 0; i<elementary.size(); i++) {
            SigSingleton structuralEvent = elementary.get(i).structuralEvent;
            // put returns the previous value, which is non-null exactly when this object was
            // already seen.
            if (mapped.put(structuralEvent, Boolean.TRUE) != null)
                continue;
            // Statement, branch and def-use events are rewritten; any other kind of event is left
            // unchanged.
            if (structuralEvent instanceof StmtElement) {
                StmtElement se = (StmtElement) structuralEvent;
                int newIndex = mapStatement(se.className,se.methodName,se.methodSignature,se.stmtNum);
                if (newIndex == -1) {
                    System.out.println("Statement mapping failed for: " + structuralEvent);
                    System.exit(0);
                }
                else
                    se.stmtNum = newIndex;
            }
            else if (structuralEvent instanceof BranchElement) {
                BranchElement be = (BranchElement) structuralEvent;
                // Both ends are mapped before either is written, so a failure exits with the
                // branch still unchanged.
                int newSrcIndex = mapStatement(be.className,be.methodName,be.methodSignature,be.srcStmtNum);
                int newTgtIndex = mapStatement(be.className,be.methodName,be.methodSignature,be.tgtStmtNum);
                if (newSrcIndex == -1 || newTgtIndex == -1) {
                    System.out.println("Statement mapping failed for: " + structuralEvent);
                    System.exit(0);
                }
                else {
                    be.srcStmtNum = newSrcIndex;
                    be.tgtStmtNum = newTgtIndex;
                }
            }
            else if (structuralEvent instanceof DUPairElement) {
                DUPairElement de = (DUPairElement) structuralEvent;
                // def and use are each mapped and written in turn, so def may already hold its new
                // index when the use mapping fails and the JVM exits.
                Statement def = de.def;
                int newDefIndex = mapStatement(def.className,def.methodName,def.methodSignature,def.index);
                if (newDefIndex == -1) {
                    System.out.println("Statement mapping failed for: " + structuralEvent);
                    System.exit(0);
                }
                else
                    def.index = newDefIndex;
                Statement use = de.use;
                int newUseIndex = mapStatement(use.className,use.methodName,use.methodSignature,use.index);
                if (newUseIndex == -1) {
                    System.out.println("Statement mapping failed for: " + structuralEvent);
                    System.exit(0);
                }
                else
                    use.index = newUseIndex;
            }
        }
    }
}
