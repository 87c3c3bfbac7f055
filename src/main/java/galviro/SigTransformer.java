/*
 * Rewrites loaded application classes with BCEL so their running code calls static probes on
 * galviro.SigMatcher, which matches the reported events against signature patterns. The
 * constructor passes the signature combinations and tracked variables to SigMatcher and sets two
 * static flags that choose the generic probes. transform sends each method with code through fixed
 * passes: branch target discovery, entry and exit probes, basic block probes, state update probes,
 * per-element probes for classes, methods, statements, branches and def-use points, then a
 * catch-all handler. Each inserted instruction carries isAdded=yes so later passes skip it, and
 * jumps or handlers aimed at a probed instruction are moved onto the probe.
 */
package galviro;

import java.io.ByteArrayInputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;
import java.util.ArrayList;

import org.apache.bcel.Constants;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.ConstantFieldref;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.AALOAD;
import org.apache.bcel.generic.AASTORE;
import org.apache.bcel.generic.ALOAD;
import org.apache.bcel.generic.ASTORE;
import org.apache.bcel.generic.ArrayInstruction;
import org.apache.bcel.generic.BALOAD;
import org.apache.bcel.generic.BASTORE;
import org.apache.bcel.generic.BranchInstruction;
import org.apache.bcel.generic.CALOAD;
import org.apache.bcel.generic.CASTORE;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.CodeExceptionGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.DALOAD;
import org.apache.bcel.generic.DASTORE;
import org.apache.bcel.generic.DLOAD;
import org.apache.bcel.generic.DSTORE;
import org.apache.bcel.generic.FALOAD;
import org.apache.bcel.generic.FASTORE;
import org.apache.bcel.generic.FLOAD;
import org.apache.bcel.generic.FSTORE;
import org.apache.bcel.generic.FieldInstruction;
import org.apache.bcel.generic.GETFIELD;
import org.apache.bcel.generic.GETSTATIC;
import org.apache.bcel.generic.IALOAD;
import org.apache.bcel.generic.IASTORE;
import org.apache.bcel.generic.IINC;
import org.apache.bcel.generic.ILOAD;
import org.apache.bcel.generic.ISTORE;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionConstants;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.LALOAD;
import org.apache.bcel.generic.LASTORE;
import org.apache.bcel.generic.LLOAD;
import org.apache.bcel.generic.LSTORE;
import org.apache.bcel.generic.LoadInstruction;
import org.apache.bcel.generic.LocalVariableGen;
import org.apache.bcel.generic.LocalVariableInstruction;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.ObjectType;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.PUTFIELD;
import org.apache.bcel.generic.PUTSTATIC;
import org.apache.bcel.generic.ReferenceType;
import org.apache.bcel.generic.ReturnInstruction;
import org.apache.bcel.generic.SALOAD;
import org.apache.bcel.generic.SASTORE;
import org.apache.bcel.generic.Select;
import org.apache.bcel.generic.StoreInstruction;
import org.apache.bcel.generic.Type;

/**
 * The JVM's instrumentation hands each loading class's bytes to transform. The static fields are
 * written by the constructor and read by every later transform call, so constructing a second
 * instance replaces, for both instances, what the first one set.
 */
public class SigTransformer implements ClassFileTransformer {

    /**
     * Signature combinations. The outer index c into this list and the inner index i into a
     * combination's sigCombs are the pair of ints pushed before most SigMatcher probe calls, so
     * the run-time side resolves them against the same list it received in SigMatcher.init.
     */
    private static ArrayList<SigCombination> combDB;
    /**
     * Variables whose writes instrumentStateUpdateLocations reports. A variable's position in this
     * list is the vindex passed to istoreUpdate or astoreUpdate, so the order of the list fixes
     * what each probe reports.
     */
    private static ArrayList<StateVariable> relevantVariables;
    /**
     * True when any single element of any combination is a BranchElement. It turns on
     * determineTargets and the basic block entry probes in every method of every instrumented
     * class, not only in classes a signature names.
     */
    private static boolean considerBranches;
    /**
     * True when any element has no singleton, that is, holds a sequence. It turns on entry, exit
     * and exception-exit probes for every method of every instrumented class.
     */
    private static boolean considerMethodPairs;

    /**
     * Scans every element of every combination once to set the two flags, which start false so
     * only this combDB decides them. Example: combinations holding a StmtElement and a sequence
     * set considerMethodPairs and leave considerBranches false; a BranchElement anywhere sets
     * considerBranches.
     */
    public SigTransformer(ArrayList<SigCombination> combDB, ArrayList<StateVariable> relevantVariables) {

        // do not remove - initializes matching data structures
        SigMatcher.init(combDB, relevantVariables);

        SigTransformer.combDB = combDB;
        SigTransformer.relevantVariables = relevantVariables;

        considerBranches = false;
        considerMethodPairs = false;

        ArrayList<SigElement> sigDB = null;
        SigElement currentSig = null;
        SigSingleton currentSigElmt = null;

        for (int c = 0; c < combDB.size(); c++) {

            sigDB = combDB.get(c).sigCombs;
            for (int i = 0; i < sigDB.size(); i++) {
                currentSig = sigDB.get(i);
                // Singleton elements other than BranchElement, such as statements or def-use
                // pairs, leave both flags unchanged; their probes are placed by the per-element
                // code in transform.
                if (currentSig.sigSingleton != null) {
                    currentSigElmt = currentSig.sigSingleton;
                    if (currentSigElmt instanceof BranchElement)
                        considerBranches = true;
                }
                else
                    considerMethodPairs = true;
            }
        }
    }

    /*helpers to display and navigate in the instruction list*/

    public void display(InstructionList il) {

        // Prints every handle followed by its isAdded attribute, so inserted probes show yes and
        // original instructions show null. Any exception while printing ends the whole JVM through
        // System.exit(0), not just this transform.
        InstructionHandle h = il.getStart();

        try {
            System.out.println("---------- Start ---------");
            while (h != null) {
                System.out.println(h + " ### " + h.getAttribute("isAdded"));
                h = h.getNext();
            }
            System.out.println("---------- End ---------");
        }
        catch (Exception ex) {

            System.out.println("Problem in display: ");
            System.out.println(ex);
            System.exit(0);
        }
    }

    /**
     * Walks backwards from the handle before x, skipping handles tagged isAdded=yes, and returns
     * the nearest original instruction; any attribute value other than yes counts as original.
     * Returns null when only probes or nothing precede x. Example: original A, probes P1 and P2,
     * then x gives A; probes P1 and P2 at the list start before x give null.
     */
    public InstructionHandle getPrevNotAdded(InstructionHandle x) {

        InstructionHandle h = x.getPrev();
        Object obj;
        String str;

        while (h != null) {
            obj = h.getAttribute("isAdded");
            if (obj == null)
                return h;
            str = (String) obj;
            if (!str.equals("yes"))
                return h;
            h = h.getPrev();
        }
        return null;
    }

    /**
     * Mirror of getPrevNotAdded going forward from the handle after x; returns null when only
     * probes or nothing follow x.
     */
    public InstructionHandle getNextNotAdded(InstructionHandle x) {

        InstructionHandle h = x.getNext();
        Object obj;
        String str;

        while (h != null) {
            obj = h.getAttribute("isAdded");
            if (obj == null)
                return h;
            str = (String) obj;
            if (!str.equals("yes"))
                return h;
            h = h.getNext();
        }
        return null;
    }

    /**
     * Like getNextNotAdded but tests x itself first. transform calls it from the list start to
     * find the first original instruction; inserting before that handle places a new start probe
     * after every probe already at the start, so start probes run in the order they were placed,
     * with registerMethodEntry first when it is present.
     */
    public InstructionHandle getFirstNotAddedStartingFrom(InstructionHandle x) {

        InstructionHandle h = x;
        Object obj;
        String str;

        while (h != null) {
            obj = h.getAttribute("isAdded");
            if (obj == null)
                return h;
            str = (String) obj;
            if (!str.equals("yes"))
                return h;
            h = h.getNext();
        }
        return null;
    }

    /**
     * Places four instructions before the original first instruction: three string pushes and the
     * static call registerMethodEntry(className, methodName, signature), which pops all three, so
     * the stack is unchanged. Inserting each before the same h0 keeps them in written order. Jumps
     * aimed at h0 are not moved, so a loop back to the first instruction does not report another
     * entry.
     */
    public void instrumentMethodEntry(InstructionList method_il, ClassGen cg, ConstantPoolGen cpg, MethodGen classMethodGen, InstructionFactory factory) {

        InstructionHandle h0 = method_il.getStart();
        InstructionHandle insTarget;

        insTarget = method_il.insert(h0, new PUSH(cpg, cg.getClassName()));
        insTarget.addAttribute("isAdded", "yes");
        method_il.insert(h0, new PUSH(cpg, classMethodGen.getName())).addAttribute("isAdded", "yes");
        method_il.insert(h0, new PUSH(cpg, classMethodGen.getSignature())).addAttribute("isAdded", "yes");
        // The static call is referenced through the transformed class's own constant pool, so
        // galviro.SigMatcher has to be resolvable from that class's loader when the probe first
        // runs.
        method_il.insert(h0, factory.createInvoke("galviro.SigMatcher", "registerMethodEntry", Type.VOID, new Type[]{Type.STRING, Type.STRING, Type.STRING}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
    }

    /**
     * Original handles whose branches and handler starts already point at a probe. Later probes
     * for the same handle are inserted directly before it, behind the first probe, so jumps
     * through the first probe still reach them and no second redirect is needed. Reset for each
     * method in transform.
     */
    ArrayList<InstructionHandle> alreadyRedirected;

    /**
     * Identity search, so two handles holding equal instructions stay distinct; the cost grows
     * with the number of redirected handles.
     */
    public boolean alreadyRedirected(InstructionHandle h) {

        for (int i = 0; i < alreadyRedirected.size(); i++)
            if (alreadyRedirected.get(i) == h)
                return true;
        return false;
    }

    /**
     * Before every return instruction, pushes class name, method name and signature and calls
     * registerMethodExit. The inserts land before h and the loop then steps to h.getNext(), so
     * they are not revisited. Jumps and handler starts aimed at the return move to the first push,
     * so a return reached by a jump also reports the exit. Exits by a thrown exception are
     * reported by the handler transform appends.
     */
    public void instrumentMethodExits(InstructionList method_il, ClassGen cg, ConstantPoolGen cpg, MethodGen classMethodGen, InstructionFactory factory) {

        InstructionHandle h0 = method_il.getStart();
        InstructionHandle h = h0;
        InstructionHandle insTarget;

        while (h != null) {

            if (h.getInstruction() instanceof ReturnInstruction) {

                // The pushed class name is that of the class being transformed, taken from the
                // ClassGen, so each class's copy of the probe names itself.
                insTarget = method_il.insert(h, new PUSH(cpg, cg.getClassName()));
                insTarget.addAttribute("isAdded", "yes");
                method_il.insert(h, new PUSH(cpg, classMethodGen.getName())).addAttribute("isAdded", "yes");
                method_il.insert(h, new PUSH(cpg, classMethodGen.getSignature())).addAttribute("isAdded", "yes");
                method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "registerMethodExit", Type.VOID, new Type[]{Type.STRING, Type.STRING, Type.STRING}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                if (!alreadyRedirected(h)) {

                    // Moves every branch aimed at h onto the first pushed instruction; this call
                    // changes only branch instructions, so handler starts are moved separately by
                    // updateHandlerTarget.
                    method_il.redirectBranches(h, insTarget);
                    updateHandlerTarget(classMethodGen, h, insTarget);
                    alreadyRedirected.add(h);
                }
            }
            h = h.getNext();
        }
    }

    /**
     * Handles that start a basic block because a branch jumps to them or because they follow a
     * branch; rebuilt per method by determineTargets and read by the basic block and BranchElement
     * passes.
     */
    ArrayList<InstructionHandle> targets;

    public boolean isTarget(InstructionHandle h) {

        for (int i = 0; i < targets.size(); i++)
            if (targets.get(i) == h)
                return true;
        return false;
    }

    /**
     * Keeps targets free of duplicates, so a handle reached by several branches appears once.
     */
    public void addToTargets(InstructionHandle h) {

        if (!isTarget(h))
            targets.add(h);
    }

    /**
     * For each original branch, records the next handle and the jump target; for a switch,
     * getTarget gives the default and getTargets every case. Example: IFEQ at instruction 5
     * jumping to 12 adds 6 and 12; GOTO adds its target and whatever follows it. In transform it
     * runs before any probe enters the method, so the skip of tagged handles does not fire there.
     */
    public void determineTargets(InstructionList method_il) {

        // A new list per method, since the handles of one method never occur in another method's
        // list.
        targets = new ArrayList<InstructionHandle>();

        InstructionHandle h = method_il.getStart();
        Object obj;
        String str;
        InstructionHandle[] trg;
        InstructionHandle h2;
        InstructionHandle brTarget;

        while (h != null) {

            obj = h.getAttribute("isAdded");
            if (obj != null) {
                str = (String) obj;
                if (str.equals("yes")) {
                    h = h.getNext();
                    continue;
                }
            }
            // BCEL's BranchInstruction covers conditional jumps, goto, jsr and the two switch
            // forms, which are the Select case below.
            if (h.getInstruction() instanceof BranchInstruction) {

                // A null next means the branch is the method's last instruction, and then only its
                // target is added.
                h2 = h.getNext();
                if (h2 != null)
                    addToTargets(h2);
                brTarget = ((BranchInstruction) h.getInstruction()).getTarget();
                addToTargets(brTarget);
                if (h.getInstruction() instanceof Select) {

                    trg = ((Select) h.getInstruction()).getTargets();
                    for (int i = 0; i < trg.length; i++)
                        addToTargets(trg[i]);
                }
            }
            h = h.getNext();
        }
    }

    /**
     * Numbers original instructions 0, 1, 2 and so on, skipping probes, and puts
     * registerBasicBlockEntry(n) before each block start: the list's start handle, branch targets,
     * handler starts, and any instruction whose previous original instruction is an invoke or a
     * branch. Example: aload_0, invokevirtual, istore_1, return gets probes with 0 before aload_0
     * and 2 before istore_1. The StmtElement and BranchElement passes count the same way, so a
     * statement number names the same instruction in all three.
     */
    public void instrumentBasicBlockEntries(InstructionList method_il, ClassGen cg, ConstantPoolGen cpg, MethodGen classMethodGen, InstructionFactory factory) {

        InstructionHandle h0 = method_il.getStart();
        InstructionHandle h = h0;
        InstructionHandle insTarget;
        Object obj;
        String str;
        InstructionHandle prev;

        int currentStmtNum = 0;

        // Handler starts are collected once before the loop; a handler's catch code begins a block
        // even though no branch points at it.
        ArrayList<InstructionHandle> exceptionHandlers = new ArrayList<InstructionHandle>();
        for (CodeExceptionGen exceptionGen : classMethodGen.getExceptionHandlers())
            exceptionHandlers.add(exceptionGen.getHandlerPC());

        while (h != null) {

            obj = h.getAttribute("isAdded");
            if (obj != null) {
                str = (String) obj;
                if (str.equals("yes")) {
                    h = h.getNext();
                    continue;
                }
            }

            // Instructions that are neither the start handle, a target nor a handler start get a
            // probe only when they follow an invoke or a branch; the else side covers those three
            // kinds, which get a probe without further test.
            if (h != h0 && !isTarget(h) && !exceptionHandlers.contains(h)) {

                prev = getPrevNotAdded(h);
                // prev is null when only probes precede h, and then no probe is placed.
                if (prev != null && (prev.getInstruction() instanceof InvokeInstruction || prev.getInstruction() instanceof BranchInstruction)) {

                    insTarget = method_il.insert(h, new PUSH(cpg, currentStmtNum));
                    insTarget.addAttribute("isAdded", "yes");
                    method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "registerBasicBlockEntry", Type.VOID, new Type[]{Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                    // Moving jumps and handler starts onto the pushed number makes a block entered
                    // by a jump report itself just as one entered by falling through.
                    if (!alreadyRedirected(h)) {

                        method_il.redirectBranches(h, insTarget);
                        updateHandlerTarget(classMethodGen, h, insTarget);
                        alreadyRedirected.add(h);
                    }
                }
            }
            else {

                insTarget = method_il.insert(h, new PUSH(cpg, currentStmtNum));
                insTarget.addAttribute("isAdded", "yes");
                method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "registerBasicBlockEntry", Type.VOID, new Type[]{Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                if (!alreadyRedirected(h)) {

                    method_il.redirectBranches(h, insTarget);
                    updateHandlerTarget(classMethodGen, h, insTarget);
                    alreadyRedirected.add(h);
                }
            }
            // Incremented only for original instructions, since tagged ones leave the loop through
            // the continue above.
            currentStmtNum++;
            h = h.getNext();
        }
    }

    /**
     * For each original ISTORE, ASTORE, PUTFIELD or PUTSTATIC whose variable equals an entry of
     * relevantVariables, copies the value about to be written and reports it with the entry's
     * index. Trace for istore_2 of a tracked int at index 4: [v] becomes [v v] by dup, [v v 4] by
     * the push, [v] after istoreUpdate pops two, and istore_2 then stores v as before. Runs for
     * every method regardless of the two flags.
     */
    public void instrumentStateUpdateLocations(InstructionList method_il, ClassGen cg, ConstantPoolGen cpg, MethodGen classMethodGen, InstructionFactory factory) {

        // An empty list can match nothing, so the walk is skipped.
        if (SigTransformer.relevantVariables.size() == 0)
            return;

        InstructionHandle h0 = method_il.getStart();
        InstructionHandle h = h0;
        Instruction currentInstruct;
        InstructionHandle insTarget;
        Object obj;
        String str;
        int index;
        StateVariable svl;
        int vindex;
        org.apache.bcel.classfile.LocalVariable localVar;

        while (h != null) {

            // Probes from earlier passes are skipped, so an instruction they added is never itself
            // taken for a write.
            obj = h.getAttribute("isAdded");
            if (obj != null) {
                str = (String) obj;
                if (str.equals("yes")) {
                    h = h.getNext();
                    continue;
                }
            }

            currentInstruct = h.getInstruction();

            // ISTORE covers int, boolean, byte, char and short locals; LSTORE, FSTORE and DSTORE
            // get no probe.
            if (currentInstruct instanceof ISTORE) {

                index = ((StoreInstruction) currentInstruct).getIndex();

                // A slot can hold different variables, and a long or double takes two slots, so the
                // name is resolved from the table at the position just past the store, as for
                // ASTORE below. No table entry means no probe.
                localVar = classMethodGen.getLocalVariableTable(cpg).getLocalVariable(index, h.getPosition() + currentInstruct.getLength());

                // -1 marks no match; the first list entry equal to svl supplies the index.
                vindex = -1;
                if (localVar != null) {

                    // A local is identified by kind Local, its table name, the class, and the
                    // method name and signature, so equal names in overloaded methods stay apart.
                    svl = new StateVariable("Local", localVar.getName(), cg.getClassName(), classMethodGen.getName(), classMethodGen.getSignature());
                    for (int i = 0; i < SigTransformer.relevantVariables.size(); i++)
                        if (svl.equals(SigTransformer.relevantVariables.get(i))) {
                            vindex = i;
                            break;
                        }
                }

                // dup copies the single-slot int so istoreUpdate consumes the copy and the
                // original store still finds its value.
                if (vindex != -1) {

                    /*determine identifiers of updated state variable*/
                    insTarget = method_il.insert(h, InstructionFactory.createDup(1));
                    insTarget.addAttribute("isAdded", "yes");
                    // vindex is pushed as a constant, so it is fixed at the moment the class is
                    // transformed.
                    method_il.insert(h, new PUSH(cpg, vindex)).addAttribute("isAdded", "yes");

                    method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "istoreUpdate", Type.VOID, new Type[]{Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                    if (!alreadyRedirected(h)) {

                        method_il.redirectBranches(h, insTarget);
                        updateHandlerTarget(classMethodGen, h, insTarget);
                        alreadyRedirected.add(h);
                    }
                }
            }

            else if (currentInstruct instanceof ASTORE) {

                index = ((StoreInstruction) currentInstruct).getIndex();
                // A variable's scope in the table starts after its first store, so the position
                // just past the store is used.
                int position = h.getPosition() + currentInstruct.getLength();
                // A slot can hold different variables at different points, so the name is resolved
                // from both the slot and the bytecode position after the store. No table entry
                // means no probe.
                localVar = classMethodGen.getLocalVariableTable(cpg).getLocalVariable(index, position);

                vindex = -1;
                if (localVar != null) {

                    svl = new StateVariable("Local", localVar.getName(), cg.getClassName(), classMethodGen.getName(), classMethodGen.getSignature());
                    for (int i = 0; i < SigTransformer.relevantVariables.size(); i++)
                        if (svl.equals(SigTransformer.relevantVariables.get(i))) {
                            vindex = i;
                            break;
                        }
                }

                // For ASTORE the top slot is a reference, so the same one-slot dup feeds
                // astoreUpdate(Object, int).
                if (vindex != -1) {

                    /*determine identifiers of updated state variable*/
                    insTarget = method_il.insert(h, InstructionFactory.createDup(1));
                    insTarget.addAttribute("isAdded", "yes");
                    method_il.insert(h, new PUSH(cpg, vindex)).addAttribute("isAdded", "yes");

                    method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "astoreUpdate", Type.VOID, new Type[]{Type.OBJECT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                    if (!alreadyRedirected(h)) {

                        method_il.redirectBranches(h, insTarget);
                        updateHandlerTarget(classMethodGen, h, insTarget);
                        alreadyRedirected.add(h);
                    }
                }
            }
            else if (currentInstruct instanceof PUTFIELD || currentInstruct instanceof PUTSTATIC) {

                // PUTFIELD has the object reference under the value and PUTSTATIC only the value,
                // so in both the value to be written is on top and a one-slot dup copies it.
                FieldInstruction fieldInstruction = (FieldInstruction) currentInstruct;
                String name = fieldInstruction.getFieldName(classMethodGen.getConstantPool());

                /*is it an updatable field?*/
                svl = new StateVariable("Instance", name, fieldInstruction.getClassName(classMethodGen.getConstantPool()), classMethodGen.getName(), classMethodGen.getSignature());
                vindex = -1;
                for (int i = 0; i < SigTransformer.relevantVariables.size(); i++)
                    if (svl.equals(SigTransformer.relevantVariables.get(i))) {
                        vindex = i;
                        break;
                    }

                // Field writes are matched by field name, by the owning class named in the
                // instruction, and by the current method. The value on top of the stack is
                // duplicated and passed with vindex: an int-like one to istoreUpdate, a reference to
                // astoreUpdate. Long, float and double values get no probe, as for their locals.
                Type valueType = fieldInstruction.getFieldType(classMethodGen.getConstantPool()).normalizeForStackOrLocal();
                // normalizeForStackOrLocal maps boolean, byte, char and short to int, so such
                // fields equal Type.INT. Example: a boolean or char field write goes to
                // istoreUpdate, while an array or String field write goes to astoreUpdate.
                boolean reference = valueType instanceof ReferenceType;
                if (vindex != -1 && (reference || valueType == Type.INT)) {

                    /*determine identifiers of updated state variable*/
                    insTarget = method_il.insert(h, InstructionFactory.createDup(1));
                    insTarget.addAttribute("isAdded", "yes");
                    method_il.insert(h, new PUSH(cpg, vindex)).addAttribute("isAdded", "yes");
                    // The method name and first parameter type are chosen by the same flag, so the
                    // call descriptor matches the duplicated value: Object for references, int
                    // otherwise.
                    method_il.insert(h, factory.createInvoke("galviro.SigMatcher", reference ? "astoreUpdate" : "istoreUpdate", Type.VOID, new Type[]{reference ? Type.OBJECT : Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                    if (!alreadyRedirected(h)) {

                        method_il.redirectBranches(h, insTarget);
                        updateHandlerTarget(classMethodGen, h, insTarget);
                        alreadyRedirected.add(h);
                    }
                }
            }

            h = h.getNext();
        }
    }

    /**
     * Returning null tells the JVM the class is unchanged. Classes outside the instrumentable set
     * get that answer. Synchronized, because the per-method lists are fields of this transformer
     * and classes may load on several threads at once.
     */
    @Override
    public synchronized byte[] transform(ClassLoader loader, String className, Class redefiningClass, ProtectionDomain domain, byte[] bytes) throws IllegalClassFormatException {
        // Everything runs inside one try, so any failure while parsing or rewriting is printed and
        // rethrown with the class name.
        try {
            // Checks the name the JVM passes against the excluded platform and tool prefixes;
            // excluded classes keep their bytes.
            if (!isInstrumentable(className))
                return null;

            ClassParser cp = new ClassParser(new ByteArrayInputStream(bytes), className + ".java");
            JavaClass jc = cp.parse();

            // The ClassGen and its ConstantPoolGen are shared by all methods, so every pushed
            // string and probe method reference lands in the one pool written out at the end.
            ClassGen cg = new ClassGen(jc); //BCEL
            ConstantPoolGen cpg = cg.getConstantPool();
            InstructionFactory factory = new InstructionFactory(cg, cpg);

            if (jc.getClassName().equals("java.lang.Object"))
                return bytes;

            Method classMethod;
            MethodGen classMethodGen;
            InstructionList method_il;
            InstructionHandle h;
            InstructionHandle h0;
            InstructionHandle insTarget;
            InstructionHandle prev;
            InstructionHandle handlerStart;
            InstructionHandle handlerEnd;
            InstructionHandle tryBlockEnd;
			/* 
			 * bytecode type accumulator variables
			 */
            Instruction currentInstruct;
            ArrayInstruction arrayInstruct;
            FieldInstruction fieldInstruct;
            ArrayVariable currentVarArray;
            InstanceField currentVarInstance;
            StaticField currentVarStatic;
            LocalVariable currentVarLocal;
            ConstantFieldref fieldRef;
            SigElement currentSig;
            SigCombination currentComb;
            SigSingleton currentSigElmt;
            SigSingleton currentSeqElmt;
            Statement currentVarPt;
            StmtElement stmt;
            DUPairElement duPair;
            BranchElement branch;
            SigSequence currentSigSeq;
            Type fieldType;
            String newLocalVariableName;
            LocalVariableGen newLocalVariable;
            Object obj;
            String str;
            String fieldName, fieldClassName;
            int index;
            int arrayIndex;


			/* 
			 * control and utility variables
			 */
            boolean checked;
            boolean checkedSrc;
            boolean checkedTgt;
            boolean def;
            boolean use;
            boolean seq;
            boolean classFlag;
            Method[] classMethods;
            ArrayList<SigElement> sigDB;
            ArrayList<InstructionHandle> exceptionHandlers;

            int currentStmtNum;
            int startArgs;
            int endArgs;

            classMethod = null;
            classMethodGen = null;
            method_il = null;
            insTarget = null;
            handlerStart = null;
            handlerEnd = null;
            currentSigElmt = null;
            currentSigSeq = null;
            seq = false;
            startArgs = 0;
            endArgs = 0;
            classFlag = false;
            checked = false;
            checkedSrc = false;
            checkedTgt = false;
            def = false;
            use = false;

            // The methods are read once; each is rebuilt in turn and swapped in by replaceMethod
            // at the end of its iteration.
            classMethods = cg.getMethods();

            for (int meth = 0; meth < classMethods.length; meth++) {

                classMethodGen = new MethodGen(classMethods[meth], className, cpg);

                // Stack and local sizes are computed from the original code here; transform
                // recomputes both after all passes have inserted their probes.
                classMethodGen.setMaxLocals();
                classMethodGen.setMaxStack();

                method_il = classMethodGen.getInstructionList();
                // Abstract and native methods have no instruction list and are left as they are;
                // an empty list is skipped too.
                if (method_il == null)
                    continue;
                if (method_il.getStart() == null)
                    continue;

                // Handles belong to one method's list, so the redirect record starts empty for
                // each method.
                alreadyRedirected = new ArrayList<InstructionHandle>();

                /*determine targets of branches, if any*/
                if (considerBranches)
                    determineTargets(method_il);

                /*method events probes are instrumented for all methods to check whether any of them are in a partially 
                 * matched signature; probes are only inserted if there is at least one pair of dependent methods in a 
                 * signature
                 * method entry and exit probes are added for the instruction list*/
                if (considerMethodPairs) {

                    // Entry and exit probes go in before the per-element probes, so at the method
                    // start registerMethodEntry runs before any setNCheck call placed later
                    // through getFirstNotAddedStartingFrom.
                    instrumentMethodEntry(method_il, cg, cpg, classMethodGen, factory);
                    instrumentMethodExits(method_il, cg, cpg, classMethodGen, factory);
                }

                /*probe calls inserted for all methods if there are branch statements in the signature*/
                if (considerBranches)
                    instrumentBasicBlockEntries(method_il, cg, cpg, classMethodGen, factory);

                // State update probes are placed in every method whether or not any signature
                // names it.
                instrumentStateUpdateLocations(method_il, cg, cpg, classMethodGen, factory);

                // c and i here are the same indices pushed into the probes below, so each run-time
                // call names its combination and element.
                for (int c = 0; c < combDB.size(); c++) {

                    currentComb = combDB.get(c);

                    /*Set the events to be recorded into each signature pattern monitor*/
                    sigDB = currentComb.sigCombs;
                    for (int i = 0; i < sigDB.size(); i++) {

                        currentSig = sigDB.get(i);

                        // The class, def, use and sequence flags are reset for each element so one
                        // element's match does not carry into the next.
                        classFlag = false;
                        def = false;
                        use = false;
                        seq = false;

                        if (currentSig.sigSingleton != null) {

                            currentSigElmt = currentSig.sigSingleton;
                            seq = false;
                        }
                        else {
                            // An element without a singleton is read as an exact sequence of
                            // singleton elements.
                            currentSigSeq = currentSig.exctSeqs;
                            seq = true;
                        }

                        if (seq) {

                            // Each sequence position is matched on its own; its index seqIndex is
                            // the third int pushed to the sequence probes.
                            for (int seqIndex = 0; seqIndex < currentSigSeq.elementCount; seqIndex++) {

                                currentSeqElmt = currentSigSeq.elements.get(seqIndex);
                                classFlag = def = use = false;

                                // This call runs now, inside the transformer, not in the
                                // instrumented code; it tells SigMatcher that this class matches
                                // sequence position seqIndex of element (c, i).
                                if (cg.getClassName().equals(currentSeqElmt.className)) {

                                    SigMatcher.setNCheckSequenceClass(c, i, seqIndex);
                                    classFlag = true;
                                }

                                // A method matches only on both name and signature, so overloads
                                // are told apart. The setNCheckSequenceMethod probe goes before
                                // the first original instruction, after any earlier start probes.
                                if (classFlag && classMethodGen.getName().equals(currentSeqElmt.methodName) && classMethodGen.getSignature().equals(currentSeqElmt.methodSignature)) {

                                    // The four instructions are inserted before the same handle in
                                    // written order, giving [c i seqIndex] for the three-int call.
                                    // Jumps to the method's first instruction are not moved onto
                                    // them.
                                    h0 = getFirstNotAddedStartingFrom(method_il.getStart());
                                    insTarget = method_il.insert(h0, new PUSH(cpg, c));
                                    insTarget.addAttribute("isAdded", "yes");
                                    method_il.insert(h0, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                    method_il.insert(h0, new PUSH(cpg, seqIndex)).addAttribute("isAdded", "yes");
                                    method_il.insert(h0, factory.createInvoke("galviro.SigMatcher", "setNCheckSequenceMethod", Type.VOID, new Type[]{Type.INT, Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");


                                    // A sequence position that is a MethodElement also reports its
                                    // exits, so setNCheckSequenceMethodExit goes before every
                                    // return.
                                    if (currentSeqElmt instanceof MethodElement) {

                                        /*method exit*/
                                        h0 = method_il.getStart();
                                        h = h0;
                                        // This walk does not test isAdded, but no inserted
                                        // instruction is a return, so only original returns are
                                        // matched.
                                        while (h != null) {

                                            if (h.getInstruction() instanceof ReturnInstruction) {

                                                insTarget = method_il.insert(h, new PUSH(cpg, c));
                                                insTarget.addAttribute("isAdded", "yes");
                                                method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                method_il.insert(h, new PUSH(cpg, seqIndex)).addAttribute("isAdded", "yes");
                                                method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckSequenceMethodExit", Type.VOID, new Type[]{Type.INT, Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                                if (!alreadyRedirected(h)) {

                                                    method_il.redirectBranches(h, insTarget);
                                                    updateHandlerTarget(classMethodGen, h, insTarget);
                                                    alreadyRedirected.add(h);
                                                }
                                            }
                                            h = h.getNext();
                                        }
                                    }
                                }
                            }
                        }

                        else if (!seq) {

							/*
							 * Perform matching
							 */

                            if (currentSigElmt instanceof DUPairElement) {

                                // A def-use pair may span two classes. The def and use sides are
                                // tested separately, and def and use record which of them lives in
                                // this class; both are true when the two sides share it.
                                if (cg.getClassName().equals(((DUPairElement) currentSigElmt).def.className)) {

                                    // As in the sequence case, these calls run at transform time
                                    // and tell SigMatcher which side of pair (c, i) this class
                                    // holds.
                                    SigMatcher.setNCheckDefClass(c, i);
                                    classFlag = true;
                                    def = true;
                                }

                                if (cg.getClassName().equals(((DUPairElement) currentSigElmt).use.className)) {

                                    SigMatcher.setNCheckUseClass(c, i);
                                    classFlag = true;
                                    use = true;
                                }
                            }
                            else if (cg.getClassName().equals(currentSigElmt.className)) {

                                // Other singletons name one class, matched by its full name.
                                SigMatcher.setNCheckClass(c, i);
                                classFlag = true;
                            }

                            // Further probes for element (c, i) are placed only when the class
                            // matched and SigMatcher.getSigMatch(c, i), read at transform time
                            // after the calls above, is positive.
                            if (classFlag && SigMatcher.getSigMatch(c, i) > 0) {

                                /*method entry*/
                                if (!(currentSigElmt instanceof DUPairElement)) {

                                    // setNCheckMethod(c, i) marks entry into the element's method;
                                    // def-use pairs get their own def and use method probes
                                    // further down instead.
                                    if (classMethodGen.getName().equals(currentSigElmt.methodName) && classMethodGen.getSignature().equals(currentSigElmt.methodSignature)) {

                                        h0 = getFirstNotAddedStartingFrom(method_il.getStart());
                                        insTarget = method_il.insert(h0, new PUSH(cpg, c));
                                        insTarget.addAttribute("isAdded", "yes");
                                        method_il.insert(h0, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                        method_il.insert(h0, factory.createInvoke("galviro.SigMatcher", "setNCheckMethod", Type.VOID, new Type[]{Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                    }
                                }

                                // Statement and branch elements are probed only inside the one
                                // method the element names.
                                if (classMethodGen.getName().equals(currentSigElmt.methodName) && classMethodGen.getSignature().equals(currentSigElmt.methodSignature)) {

                                    /*if it is possible to get srcMethodName and tgtMethodName from the listed method signatures with arguments, then there is a more precise manner of limiting ranges of relevant locations*/

                                    if (currentSigElmt instanceof StmtElement) {

                                        // Counts original instructions from 0 as the basic block
                                        // pass does and puts setNCheckStmt(c, i) before the one
                                        // whose count equals stmtNum, then stops. Example: stmtNum
                                        // 3 puts it before the fourth original instruction. A
                                        // stmtNum at or past the method's length places nothing.
                                        h0 = method_il.getStart();
                                        checked = false;

                                        h = h0;
                                        stmt = (StmtElement) currentSigElmt;
                                        currentStmtNum = 0;
                                        while (h != null && !checked) {

                                            obj = h.getAttribute("isAdded");
                                            if (obj != null) {
                                                str = (String) obj;
                                                if (str.equals("yes")) {
                                                    h = h.getNext();
                                                    continue;
                                                }
                                            }

                                            // Only original instructions reach this test, so
                                            // statement numbers ignore every probe added so far.
                                            if (stmt.stmtNum == currentStmtNum) {
                                                checked = true;
                                                insTarget = method_il.insert(h, new PUSH(cpg, c));
                                                insTarget.addAttribute("isAdded", "yes");
                                                method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckStmt", Type.VOID, new Type[]{Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                                if (!alreadyRedirected(h)) {

                                                    method_il.redirectBranches(h, insTarget);
                                                    updateHandlerTarget(classMethodGen, h, insTarget);
                                                    alreadyRedirected.add(h);
                                                }
                                            }
                                            currentStmtNum++;
                                            h = h.getNext();
                                        }
                                    }

                                    else if (currentSigElmt instanceof BranchElement) {

                                        // Places setNCheckBranchSrc before instruction srcStmtNum
                                        // and setNCheckBranchTgt before tgtStmtNum, each only when
                                        // that instruction starts a block: the first original
                                        // instruction, one after an invoke, one after a branch, a
                                        // branch target, or a handler start. Equal numbers put
                                        // both probes before one instruction, source first.
                                        h0 = getFirstNotAddedStartingFrom(method_il.getStart());
                                        checkedSrc = false;
                                        checkedTgt = false;

                                        h = h0;
                                        branch = (BranchElement) currentSigElmt;

                                        exceptionHandlers = new ArrayList<InstructionHandle>();
                                        for (CodeExceptionGen exceptionGen : classMethodGen.getExceptionHandlers())
                                            exceptionHandlers.add(exceptionGen.getHandlerPC());

                                        currentStmtNum = 0;
                                        // The walk stops once both ends are placed; when either
                                        // number never qualifies as a block start, it runs to the
                                        // end and that end gets no probe.
                                        while (h != null && (!checkedSrc || !checkedTgt)) {

                                            obj = h.getAttribute("isAdded");
                                            if (obj != null) {
                                                str = (String) obj;
                                                if (str.equals("yes")) {
                                                    h = h.getNext();
                                                    continue;
                                                }
                                            }

                                            currentInstruct = h.getInstruction();

                                            // prev is the nearest original instruction before h,
                                            // used to decide whether h opens a block.
                                            prev = getPrevNotAdded(h);

                                            // h == h0 is tested first, so prev is not read for the
                                            // first original instruction, where it is null. An
                                            // invoke counts as a block end only when its method
                                            // name lacks setNCheck.
                                            if ((currentStmtNum == branch.srcStmtNum) && (h == h0 || (prev.getInstruction() instanceof InvokeInstruction && !((InvokeInstruction) prev.getInstruction()).getMethodName(cpg).contains("setNCheck")) || (prev.getInstruction() instanceof BranchInstruction) || isTarget(h) || exceptionHandlers.contains(h))) {

                                                checkedSrc = true;
                                                insTarget = method_il.insert(h, new PUSH(cpg, c));
                                                insTarget.addAttribute("isAdded", "yes");
                                                method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckBranchSrc", Type.VOID, new Type[]{Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                                if (!alreadyRedirected(h)) {

                                                    method_il.redirectBranches(h, insTarget);
                                                    updateHandlerTarget(classMethodGen, h, insTarget);
                                                    alreadyRedirected.add(h);
                                                }
                                            }
                                            if ((currentStmtNum == branch.tgtStmtNum) && (h == h0 || (prev.getInstruction() instanceof InvokeInstruction && !((InvokeInstruction) prev.getInstruction()).getMethodName(cpg).contains("setNCheck")) || (prev.getInstruction() instanceof BranchInstruction) || isTarget(h) || exceptionHandlers.contains(h))) {

                                                checkedTgt = true;
                                                insTarget = method_il.insert(h, new PUSH(cpg, c));
                                                insTarget.addAttribute("isAdded", "yes");
                                                method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckBranchTgt", Type.VOID, new Type[]{Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                                if (!alreadyRedirected(h)) {

                                                    method_il.redirectBranches(h, insTarget);
                                                    updateHandlerTarget(classMethodGen, h, insTarget);
                                                    alreadyRedirected.add(h);
                                                }
                                            }

                                            currentStmtNum++;
                                            h = h.getNext();
                                        }

                                        /*method exit*/
                                        h0 = method_il.getStart();
                                        h = h0;
                                        while (h != null) {

                                            obj = h.getAttribute("isAdded");
                                            if (obj != null) {
                                                str = (String) obj;
                                                if (str.equals("yes")) {
                                                    h = h.getNext();
                                                    continue;
                                                }
                                            }

                                            if (h.getInstruction() instanceof ReturnInstruction) {

                                                insTarget = method_il.insert(h, new PUSH(cpg, c));
                                                insTarget.addAttribute("isAdded", "yes");
                                                method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckMethodExit", Type.VOID, new Type[]{Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                                if (!alreadyRedirected(h)) {

                                                    method_il.redirectBranches(h, insTarget);
                                                    updateHandlerTarget(classMethodGen, h, insTarget);
                                                    alreadyRedirected.add(h);
                                                }

                                            }
                                            h = h.getNext();
                                        }
                                    }
                                }

                                // j 0 handles the def side and j 1 the use side; a side whose
                                // class is not this one is skipped through the def and use flags.
                                if (currentSigElmt instanceof DUPairElement) {

                                    duPair = (DUPairElement) currentSigElmt;
                                    for (int j = 0; j < 2; j++) {

                                        if (j == 0) {
                                            currentVarPt = duPair.def;
                                            if (!def)
                                                continue;
                                        }
                                        else {
                                            currentVarPt = duPair.use;
                                            if (!use)
                                                continue;
                                        }
                                        // The side's method must match by name and signature; only
                                        // there are that side's probes placed.
                                        if (classMethodGen.getName().equals(currentVarPt.methodName) && classMethodGen.getSignature().equals(currentVarPt.methodSignature)) {

                                            // Argument slots start at 1 in an instance method
                                            // because slot 0 holds this. Example: instance m(int,
                                            // int) gives 1 and 2; static m(int, int) gives 0 and
                                            // 1. The range counts arguments, so a long or double
                                            // argument adds one to it though it takes two slots.
                                            startArgs = classMethodGen.isStatic() ? 0 : 1;
                                            endArgs = classMethodGen.isStatic() ? (classMethodGen.getArgumentTypes().length - 1) : classMethodGen.getArgumentTypes().length;

                                            h0 = getFirstNotAddedStartingFrom(method_il.getStart());

                                            // setNCheckDefMethod or setNCheckUseMethod(c, i) is
                                            // placed after the earlier start probes, before the
                                            // first original instruction.
                                            insTarget = method_il.insert(h0, new PUSH(cpg, c));
                                            insTarget.addAttribute("isAdded", "yes");
                                            method_il.insert(h0, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                            if (j == 0)
                                                method_il.insert(h0, factory.createInvoke("galviro.SigMatcher", "setNCheckDefMethod", Type.VOID, new Type[]{Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                            else
                                                method_il.insert(h0, factory.createInvoke("galviro.SigMatcher", "setNCheckUseMethod", Type.VOID, new Type[]{Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                            // Unlike the entry probe, jumps back to the first
                                            // original instruction are moved here, so a loop back
                                            // through the method start reports the def or use
                                            // method again.
                                            if (!alreadyRedirected(h0)) {

                                                method_il.redirectBranches(h0, insTarget);
                                                updateHandlerTarget(classMethodGen, h0, insTarget);
                                                alreadyRedirected.add(h0);
                                            }

                                            // Stack size and byte offsets are recomputed after the
                                            // insertions.
                                            classMethodGen.setMaxStack();
                                            method_il.setPositions(true);


                                            // A local def also reports leaving its method, through
                                            // setNCheckDefMethodExit before every original return.
                                            if (currentVarPt instanceof LocalVariable && j == 0) {

                                                h0 = method_il.getStart();
                                                h = h0;
                                                while (h != null) {

                                                    if (h.getInstruction() instanceof ReturnInstruction) {

                                                        insTarget = method_il.insert(h, new PUSH(cpg, c));
                                                        insTarget.addAttribute("isAdded", "yes");
                                                        method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                        method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckDefMethodExit", Type.VOID, new Type[]{Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                                        if (!alreadyRedirected(h)) {

                                                            method_il.redirectBranches(h, insTarget);
                                                            updateHandlerTarget(classMethodGen, h, insTarget);
                                                            alreadyRedirected.add(h);
                                                        }
                                                    }
                                                    h = h.getNext();
                                                }
                                                classMethodGen.setMaxStack();
                                                method_il.setPositions(true);
                                            }


                                            /*store instructions within the def method and load instructions within the use method
                                             * are probed; this static selection is broader than necessary, the dynamic matching
                                             * performs the detailed check*/
                                            h0 = getFirstNotAddedStartingFrom(method_il.getStart());

                                            // checked records that the def or use point itself got
                                            // a probe.
                                            checked = false;

                                            // A local def at position 0 may be a parameter or
                                            // this, defined on entry without any store. Example:
                                            // static m(int a, int b) with varIndex 1 lies in 0..1,
                                            // so setNCheckLocalDUDef(c, i, 0, 1) goes at the
                                            // start. In an instance method varIndex 0 fails the
                                            // range test and, being this, gets (c, i, 0, 0).
                                            if (j == 0 && currentVarPt instanceof LocalVariable && currentVarPt.index == 0) {

                                                if (((LocalVariable) currentVarPt).varIndex >= startArgs && ((LocalVariable) currentVarPt).varIndex <= endArgs) {

                                                    checked = true;
                                                    insTarget = method_il.insert(h0, new PUSH(cpg, c));
                                                    insTarget.addAttribute("isAdded", "yes");
                                                    method_il.insert(h0, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                    method_il.insert(h0, new PUSH(cpg, 0)).addAttribute("isAdded", "yes");
                                                    method_il.insert(h0, new PUSH(cpg, ((LocalVariable) currentVarPt).varIndex)).addAttribute("isAdded", "yes");
                                                    method_il.insert(h0, factory.createInvoke("galviro.SigMatcher", "setNCheckLocalDUDef", Type.VOID, new Type[]{Type.INT, Type.INT, Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                                }
                                                else if (!classMethodGen.isStatic() && ((LocalVariable) currentVarPt).varIndex == 0) {

                                                    checked = true;
                                                    insTarget = method_il.insert(h0, new PUSH(cpg, c));
                                                    insTarget.addAttribute("isAdded", "yes");
                                                    method_il.insert(h0, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                    method_il.insert(h0, new PUSH(cpg, 0)).addAttribute("isAdded", "yes");
                                                    method_il.insert(h0, new PUSH(cpg, 0)).addAttribute("isAdded", "yes");
                                                    method_il.insert(h0, factory.createInvoke("galviro.SigMatcher", "setNCheckLocalDUDef", Type.VOID, new Type[]{Type.INT, Type.INT, Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                                }
                                            }

                                            h = h0;
                                            currentStmtNum = 0;
                                            // Field walks stop once checked is set; local and
                                            // array walks run to the end of the method.
                                            while (h != null && (!checked || currentVarPt instanceof ArrayVariable || currentVarPt instanceof LocalVariable)) {

                                                obj = h.getAttribute("isAdded");
                                                if (obj != null) {
                                                    str = (String) obj;
                                                    if (str.equals("yes")) {
                                                        h = h.getNext();
                                                        continue;
                                                    }
                                                }

                                                currentInstruct = h.getInstruction();

                                                // Every instruction but the one numbered like the
                                                // point takes this path, and for locals so do all
                                                // once the point is checked. Here only local defs
                                                // are probed: a store or IINC to the same slot
                                                // elsewhere still reports a def with its own number.
                                                // Example: varIndex 2, index 5; istore_2 at 3
                                                // reports (c, i, 3, 2) here and the store at 5 is
                                                // handled below.
                                                if ((checked && !(currentVarPt instanceof ArrayVariable)) || currentVarPt.index != currentStmtNum) {

                                                    if (currentVarPt instanceof LocalVariable && j == 0 && def) {

                                                        // IINC reads and writes its slot, so it counts as a
                                                        // def here and as a use below; the cast to
                                                        // LocalVariableInstruction holds for both.
                                                        if ((currentInstruct instanceof StoreInstruction || currentInstruct instanceof IINC) && ((LocalVariable) currentVarPt).varIndex == ((LocalVariableInstruction) currentInstruct).getIndex() && currentVarPt.index != currentStmtNum) {

                                                            currentVarLocal = (LocalVariable) currentVarPt;

                                                            insTarget = method_il.insert(h, new PUSH(cpg, c));
                                                            insTarget.addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, currentStmtNum)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, ((LocalVariableInstruction) currentInstruct).getIndex())).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckLocalDUDef", Type.VOID, new Type[]{Type.INT, Type.INT, Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");

                                                            if (!alreadyRedirected(h)) {

                                                                method_il.redirectBranches(h, insTarget);
                                                                updateHandlerTarget(classMethodGen, h, insTarget);
                                                                alreadyRedirected.add(h);
                                                            }
                                                        }
                                                    }
                                                    // The counter and handle advance here because
                                                    // continue skips the shared step at the end of the
                                                    // loop.
                                                    currentStmtNum++;
                                                    h = h.getNext();
                                                    continue;
                                                }

                                                // Reached only at the instruction numbered like the
                                                // point, and for locals only while the point is
                                                // unchecked.
                                                if (currentVarPt instanceof LocalVariable) {

                                                    currentVarLocal = (LocalVariable) currentVarPt;

                                                    if (j == 0 && def) {

                                                        // A def at the point reports its number and slot; an
                                                        // instruction there that is no store or IINC to the
                                                        // slot places nothing.
                                                        if ((currentInstruct instanceof StoreInstruction || currentInstruct instanceof IINC) && currentVarLocal.varIndex == ((LocalVariableInstruction) currentInstruct).getIndex()) {

                                                            checked = true;
                                                            insTarget = method_il.insert(h, new PUSH(cpg, c));
                                                            insTarget.addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, currentStmtNum)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, ((LocalVariableInstruction) currentInstruct).getIndex())).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckLocalDUDef", Type.VOID, new Type[]{Type.INT, Type.INT, Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                                        }
                                                    }
                                                    if (j == 1 && use) {

                                                        // A use reports only (c, i), with no statement
                                                        // number or value.
                                                        if ((currentInstruct instanceof LoadInstruction || currentInstruct instanceof IINC) && currentVarLocal.varIndex == ((LocalVariableInstruction) currentInstruct).getIndex()) {

                                                            checked = true;
                                                            insTarget = method_il.insert(h, new PUSH(cpg, c));
                                                            insTarget.addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckLocalDUUse", Type.VOID, new Type[]{Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                                        }
                                                    }
                                                }

                                                else if (currentVarPt instanceof InstanceField && currentInstruct instanceof FieldInstruction) {

                                                    // The field's class comes from the constant pool's
                                                    // field reference, so it is the class named at the
                                                    // access site, which may differ from the class
                                                    // declaring the field.
                                                    fieldInstruct = (FieldInstruction) currentInstruct;
                                                    fieldName = fieldInstruct.getFieldName(cpg);
                                                    index = fieldInstruct.getIndex();
                                                    fieldRef = (ConstantFieldref) cpg.getConstant(index);
                                                    fieldClassName = fieldRef.getClass(cpg.getConstantPool());
                                                    fieldType = fieldInstruct.getFieldType(cpg);

                                                    currentVarInstance = (InstanceField) currentVarPt;

                                                    // Only a PUTFIELD of the same class and field name
                                                    // is a def; a GETFIELD of it at the def point places
                                                    // nothing.
                                                    if (j == 0 && def) {

                                                        // PUTFIELD finds [ref, value] and the probe needs
                                                        // ref. One-slot value: DUP2 gives [ref v ref v], POP
                                                        // leaves [ref v ref], and the call consumes ref with
                                                        // its five pushed arguments, leaving [ref v].
                                                        // Two-slot value: DUP2_X1 gives [v ref v], POP2 [v
                                                        // ref], DUP_X2 [ref v ref], with the same result.
                                                        if (currentInstruct instanceof PUTFIELD && currentVarInstance.fieldClassName.equals(fieldClassName) && currentVarInstance.fieldName.equals(fieldName)) {

                                                            checked = true;
                                                            if (fieldType.equals(Type.LONG) || fieldType.equals(Type.DOUBLE)) {
                                                                insTarget = method_il.insert(h, InstructionConstants.DUP2_X1);
                                                                insTarget.addAttribute("isAdded", "yes");
                                                                method_il.insert(h, InstructionConstants.POP2).addAttribute("isAdded", "yes");
                                                                method_il.insert(h, InstructionConstants.DUP_X2).addAttribute("isAdded", "yes");
                                                            }
                                                            else {
                                                                insTarget = method_il.insert(h, InstructionConstants.DUP2);
                                                                insTarget.addAttribute("isAdded", "yes");
                                                                method_il.insert(h, InstructionConstants.POP).addAttribute("isAdded", "yes");
                                                            }
                                                            method_il.insert(h, new PUSH(cpg, c)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, currentStmtNum)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, fieldClassName)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, fieldName)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckInstanceDUDef", Type.VOID, new Type[]{Type.OBJECT, Type.INT, Type.INT, Type.INT, Type.STRING, Type.STRING}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                                        }
                                                    }
                                                    if (j == 1 && use) {

                                                        // GETFIELD finds [ref]; dup leaves a copy under the
                                                        // probe's arguments, so after the call [ref] remains
                                                        // for the read.
                                                        if (currentInstruct instanceof GETFIELD && currentVarInstance.fieldClassName.equals(fieldClassName) && currentVarInstance.fieldName.equals(fieldName)) {

                                                            checked = true;
                                                            insTarget = method_il.insert(h, InstructionFactory.createDup(1));
                                                            insTarget.addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, c)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, currentStmtNum)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, fieldClassName)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, fieldName)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckInstanceDUUse", Type.VOID, new Type[]{Type.OBJECT, Type.INT, Type.INT, Type.INT, Type.STRING, Type.STRING}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                                        }
                                                    }
                                                }
                                                else if (currentVarPt instanceof StaticField && currentInstruct instanceof FieldInstruction) {

                                                    fieldInstruct = (FieldInstruction) currentInstruct;
                                                    fieldClassName = fieldInstruct.getClassName(cpg);
                                                    fieldName = fieldInstruct.getFieldName(cpg);

                                                    currentVarStatic = (StaticField) currentVarPt;

                                                    // Static accesses need no object, so only three ints
                                                    // are pushed and the stack seen by the field
                                                    // instruction is unchanged.
                                                    if (j == 0 && def) {

                                                        if (currentInstruct instanceof PUTSTATIC && (currentVarStatic.fieldClassName.equals(fieldClassName) && currentVarStatic.fieldName.equals(fieldName))) {

                                                            checked = true;
                                                            insTarget = method_il.insert(h, new PUSH(cpg, c));
                                                            insTarget.addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, currentStmtNum)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckStaticDUDef", Type.VOID, new Type[]{Type.INT, Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                                        }
                                                    }
                                                    else if (j == 1 && use) {

                                                        if (currentInstruct instanceof GETSTATIC && (currentVarStatic.fieldClassName.equals(fieldClassName) && currentVarStatic.fieldName.equals(fieldName))) {

                                                            checked = true;
                                                            insTarget = method_il.insert(h, new PUSH(cpg, c));
                                                            insTarget.addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, currentStmtNum)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckStaticDUUse", Type.VOID, new Type[]{Type.INT, Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                                        }
                                                    }
                                                }

                                                else if (currentVarPt instanceof ArrayVariable && currentInstruct instanceof ArrayInstruction) {

                                                    // Array stores find [array, index, value]. The value
                                                    // is parked in a fresh local, DUP2 copies array and
                                                    // index for setNCheckArrayDUDef, and the load puts
                                                    // the value back, so the store runs on the original
                                                    // stack. Parking the value is what lets DUP2 reach
                                                    // the array and index under it, for one-slot and
                                                    // two-slot values alike.
                                                    arrayInstruct = (ArrayInstruction) currentInstruct;
                                                    currentVarArray = (ArrayVariable) currentVarPt;
                                                    // arrayIndex holds the slot of the temporary local,
                                                    // not an array subscript; -1 means nothing was
                                                    // placed.
                                                    arrayIndex = -1;

                                                    // The array itself is not compared here; any store
                                                    // opcode at the point qualifies, and the array
                                                    // reference is passed to the probe.
                                                    if (j == 0 && def) {

                                                        if (currentInstruct instanceof AASTORE) {

                                                            checked = true;
                                                            // Each probed store gets its own new local; the name
                                                            // is fresh because addLocalVariable records it
                                                            // before the next call to createLocalVariableName.
                                                            newLocalVariableName = SigTransformer.createLocalVariableName(classMethodGen);
                                                            newLocalVariable = classMethodGen.addLocalVariable(newLocalVariableName, Type.OBJECT, null, null);
                                                            arrayIndex = newLocalVariable.getIndex();

                                                            insTarget = method_il.insert(h, new ASTORE(arrayIndex));
                                                            insTarget.addAttribute("isAdded", "yes");
                                                            // DUP2 copies the array reference and index, which
                                                            // are on top once the value is parked.
                                                            method_il.insert(h, InstructionConstants.DUP2).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, c)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, currentStmtNum)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckArrayDUDef", Type.VOID, new Type[]{Type.OBJECT, Type.INT, Type.INT, Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                                            // Reloading the value restores [array, index, value]
                                                            // for the original store.
                                                            method_il.insert(h, new ALOAD(arrayIndex)).addAttribute("isAdded", "yes");
                                                        }
                                                        else if (currentInstruct instanceof BASTORE || currentInstruct instanceof CASTORE || currentInstruct instanceof IASTORE || currentInstruct instanceof SASTORE) {

                                                            // Boolean, byte, char and short array stores all
                                                            // take an int value on the stack, so one int
                                                            // temporary serves all four.
                                                            checked = true;
                                                            newLocalVariableName = SigTransformer.createLocalVariableName(classMethodGen);
                                                            newLocalVariable = classMethodGen.addLocalVariable(newLocalVariableName, Type.INT, null, null);
                                                            arrayIndex = newLocalVariable.getIndex();

                                                            insTarget = method_il.insert(h, new ISTORE(arrayIndex));
                                                            insTarget.addAttribute("isAdded", "yes");
                                                            method_il.insert(h, InstructionConstants.DUP2).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, c)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, currentStmtNum)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckArrayDUDef", Type.VOID, new Type[]{Type.OBJECT, Type.INT, Type.INT, Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new ILOAD(arrayIndex)).addAttribute("isAdded", "yes");
                                                        }
                                                        else if (currentInstruct instanceof DASTORE) {

                                                            // A double value takes two slots, so it needs a
                                                            // double temporary; long and float below follow the
                                                            // same pattern with their own types.
                                                            checked = true;
                                                            newLocalVariableName = SigTransformer.createLocalVariableName(classMethodGen);
                                                            newLocalVariable = classMethodGen.addLocalVariable(newLocalVariableName, Type.DOUBLE, null, null);
                                                            arrayIndex = newLocalVariable.getIndex();

                                                            insTarget = method_il.insert(h, new DSTORE(arrayIndex));
                                                            insTarget.addAttribute("isAdded", "yes");
                                                            method_il.insert(h, InstructionConstants.DUP2).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, c)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, currentStmtNum)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckArrayDUDef", Type.VOID, new Type[]{Type.OBJECT, Type.INT, Type.INT, Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new DLOAD(arrayIndex)).addAttribute("isAdded", "yes");
                                                        }
                                                        else if (currentInstruct instanceof FASTORE) {

                                                            checked = true;
                                                            newLocalVariableName = SigTransformer.createLocalVariableName(classMethodGen);
                                                            newLocalVariable = classMethodGen.addLocalVariable(newLocalVariableName, Type.FLOAT, null, null);
                                                            arrayIndex = newLocalVariable.getIndex();

                                                            insTarget = method_il.insert(h, new FSTORE(arrayIndex));
                                                            insTarget.addAttribute("isAdded", "yes");
                                                            method_il.insert(h, InstructionConstants.DUP2).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, c)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, currentStmtNum)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckArrayDUDef", Type.VOID, new Type[]{Type.OBJECT, Type.INT, Type.INT, Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new FLOAD(arrayIndex)).addAttribute("isAdded", "yes");
                                                        }
                                                        else if (currentInstruct instanceof LASTORE) {

                                                            checked = true;
                                                            newLocalVariableName = SigTransformer.createLocalVariableName(classMethodGen);
                                                            newLocalVariable = classMethodGen.addLocalVariable(newLocalVariableName, Type.LONG, null, null);
                                                            arrayIndex = newLocalVariable.getIndex();

                                                            insTarget = method_il.insert(h, new LSTORE(arrayIndex));
                                                            insTarget.addAttribute("isAdded", "yes");
                                                            method_il.insert(h, InstructionConstants.DUP2).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, c)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, currentStmtNum)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckArrayDUDef", Type.VOID, new Type[]{Type.OBJECT, Type.INT, Type.INT, Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new LLOAD(arrayIndex)).addAttribute("isAdded", "yes");
                                                        }
                                                    }
                                                    else if (j == 1 && use) {

                                                        // Array loads find [array, index]; DUP2 copies both
                                                        // for setNCheckArrayDUUse, and the load still finds
                                                        // the originals.
                                                        if (currentInstruct instanceof AALOAD || currentInstruct instanceof BALOAD || currentInstruct instanceof CALOAD || currentInstruct instanceof DALOAD || currentInstruct instanceof FALOAD || currentInstruct instanceof IALOAD || currentInstruct instanceof LALOAD || currentInstruct instanceof SALOAD) {

                                                            checked = true;
                                                            insTarget = method_il.insert(h, InstructionConstants.DUP2);
                                                            insTarget.addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, c)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, new PUSH(cpg, currentStmtNum)).addAttribute("isAdded", "yes");
                                                            method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckArrayDUUse", Type.VOID, new Type[]{Type.OBJECT, Type.INT, Type.INT, Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                                        }
                                                    }
                                                }

                                                // Jumps and handlers aimed at the probed instruction
                                                // move to the first inserted instruction, so the
                                                // probe runs on every path into it.
                                                if (checked && !alreadyRedirected(h)) {

                                                    method_il.redirectBranches(h, insTarget);
                                                    updateHandlerTarget(classMethodGen, h, insTarget);
                                                    alreadyRedirected.add(h);
                                                }
                                                currentStmtNum++;
                                                h = h.getNext();
                                            }
                                        }
                                    }
                                }
                            }

                            // For a def-use pair whose def is a field or array element, writes are
                            // also probed in every method of every class reaching this point, not
                            // only the def method, since this block lies outside the class-match
                            // test above.
                            if (currentSigElmt instanceof DUPairElement && !(((DUPairElement) currentSigElmt).def instanceof LocalVariable)) {

                                currentVarPt = ((DUPairElement) currentSigElmt).def;

                                h0 = method_il.getStart();
                                h = h0;
                                insTarget = null;
                                currentStmtNum = 0;
                                // Counts original instructions only, like the other passes.
                                while (h != null) {

                                    obj = h.getAttribute("isAdded");
                                    if (obj != null) {
                                        str = (String) obj;
                                        if (str.equals("yes")) {
                                            h = h.getNext();
                                            continue;
                                        }
                                    }

                                    currentInstruct = h.getInstruction();

                                    // Only writes are probed here; field reads and array loads
                                    // place nothing.
                                    if (currentVarPt instanceof InstanceField && currentInstruct instanceof PUTFIELD) {

                                        // The instruction numbered like the def point is left out
                                        // in every method; in the def method the pass above covers
                                        // it.
                                        if (currentStmtNum == currentVarPt.index) {

                                            currentStmtNum++;
                                            h = h.getNext();
                                            continue;
                                        }

                                        fieldInstruct = (FieldInstruction) currentInstruct;
                                        fieldName = fieldInstruct.getFieldName(cpg);
                                        index = fieldInstruct.getIndex();
                                        fieldRef = (ConstantFieldref) cpg.getConstant(index);
                                        fieldClassName = fieldRef.getClass(cpg.getConstantPool());
                                        fieldType = fieldInstruct.getFieldType(cpg);

                                        currentVarInstance = (InstanceField) currentVarPt;

                                        // Class and field name must both match; the same stack
                                        // rearrangement as in the def pass copies the object
                                        // reference out from under the value for
                                        // setNCheckInstanceDUDef.
                                        if (currentVarInstance.fieldClassName.equals(fieldClassName) && currentVarInstance.fieldName.equals(fieldName)) {

                                            if (fieldType.equals(Type.LONG) || fieldType.equals(Type.DOUBLE)) {
                                                insTarget = method_il.insert(h, InstructionConstants.DUP2_X1);
                                                insTarget.addAttribute("isAdded", "yes");
                                                method_il.insert(h, InstructionConstants.POP2).addAttribute("isAdded", "yes");
                                                method_il.insert(h, InstructionConstants.DUP_X2).addAttribute("isAdded", "yes");
                                            }
                                            else {
                                                insTarget = method_il.insert(h, InstructionConstants.DUP2);
                                                insTarget.addAttribute("isAdded", "yes");
                                                method_il.insert(h, InstructionConstants.POP).addAttribute("isAdded", "yes");
                                            }
                                            method_il.insert(h, new PUSH(cpg, c)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, currentStmtNum)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, fieldClassName)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, fieldName)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckInstanceDUDef", Type.VOID, new Type[]{Type.OBJECT, Type.INT, Type.INT, Type.INT, Type.STRING, Type.STRING}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                            if (!alreadyRedirected(h)) {

                                                method_il.redirectBranches(h, insTarget);
                                                updateHandlerTarget(classMethodGen, h, insTarget);
                                                alreadyRedirected.add(h);
                                            }
                                        }
                                    }
                                    else if (currentVarPt instanceof StaticField && currentInstruct instanceof PUTSTATIC) {

                                        if (currentStmtNum == currentVarPt.index) {

                                            currentStmtNum++;
                                            h = h.getNext();
                                            continue;
                                        }

                                        fieldInstruct = (FieldInstruction) currentInstruct;
                                        fieldClassName = fieldInstruct.getClassName(cpg);
                                        fieldName = fieldInstruct.getFieldName(cpg);

                                        currentVarStatic = (StaticField) currentVarPt;

                                        // Class and field name must both match; static writes push
                                        // only the three ints and leave the value untouched.
                                        if ((currentVarStatic.fieldClassName.equals(fieldClassName) && currentVarStatic.fieldName.equals(fieldName))) {

                                            insTarget = method_il.insert(h, new PUSH(cpg, c));
                                            insTarget.addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, currentStmtNum)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckStaticDUDef", Type.VOID, new Type[]{Type.INT, Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                            if (!alreadyRedirected(h)) {

                                                method_il.redirectBranches(h, insTarget);
                                                updateHandlerTarget(classMethodGen, h, insTarget);
                                                alreadyRedirected.add(h);
                                            }
                                        }
                                    }
                                    else if (currentVarPt instanceof ArrayVariable && currentInstruct instanceof ArrayInstruction) {

                                        // The numbered point is skipped here as well.
                                        if (currentStmtNum == currentVarPt.index) {

                                            currentStmtNum++;
                                            h = h.getNext();
                                            continue;
                                        }

                                        arrayInstruct = (ArrayInstruction) currentInstruct;
                                        currentVarArray = (ArrayVariable) currentVarPt;
                                        arrayIndex = -1;

                                        // Same temporary-local scheme as in the array def pass
                                        // above.
                                        if (currentInstruct instanceof AASTORE) {

                                            newLocalVariableName = SigTransformer.createLocalVariableName(classMethodGen);
                                            newLocalVariable = classMethodGen.addLocalVariable(newLocalVariableName, Type.OBJECT, null, null);
                                            arrayIndex = newLocalVariable.getIndex();

                                            insTarget = method_il.insert(h, new ASTORE(arrayIndex));
                                            insTarget.addAttribute("isAdded", "yes");
                                            method_il.insert(h, InstructionConstants.DUP2).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, c)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, currentStmtNum)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckArrayDUDef", Type.VOID, new Type[]{Type.OBJECT, Type.INT, Type.INT, Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new ALOAD(arrayIndex)).addAttribute("isAdded", "yes");
                                        }
                                        else if (currentInstruct instanceof BASTORE || currentInstruct instanceof CASTORE || currentInstruct instanceof IASTORE || currentInstruct instanceof SASTORE) {

                                            newLocalVariableName = SigTransformer.createLocalVariableName(classMethodGen);
                                            newLocalVariable = classMethodGen.addLocalVariable(newLocalVariableName, Type.INT, null, null);
                                            arrayIndex = newLocalVariable.getIndex();

                                            insTarget = method_il.insert(h, new ISTORE(arrayIndex));
                                            insTarget.addAttribute("isAdded", "yes");
                                            method_il.insert(h, InstructionConstants.DUP2).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, c)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, currentStmtNum)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckArrayDUDef", Type.VOID, new Type[]{Type.OBJECT, Type.INT, Type.INT, Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new ILOAD(arrayIndex)).addAttribute("isAdded", "yes");
                                        }
                                        else if (currentInstruct instanceof DASTORE) {

                                            newLocalVariableName = SigTransformer.createLocalVariableName(classMethodGen);
                                            newLocalVariable = classMethodGen.addLocalVariable(newLocalVariableName, Type.DOUBLE, null, null);
                                            arrayIndex = newLocalVariable.getIndex();

                                            insTarget = method_il.insert(h, new DSTORE(arrayIndex));
                                            insTarget.addAttribute("isAdded", "yes");
                                            method_il.insert(h, InstructionConstants.DUP2).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, c)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, currentStmtNum)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckArrayDUDef", Type.VOID, new Type[]{Type.OBJECT, Type.INT, Type.INT, Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new DLOAD(arrayIndex)).addAttribute("isAdded", "yes");
                                        }
                                        else if (currentInstruct instanceof FASTORE) {

                                            newLocalVariableName = SigTransformer.createLocalVariableName(classMethodGen);
                                            newLocalVariable = classMethodGen.addLocalVariable(newLocalVariableName, Type.FLOAT, null, null);
                                            arrayIndex = newLocalVariable.getIndex();

                                            insTarget = method_il.insert(h, new FSTORE(arrayIndex));
                                            insTarget.addAttribute("isAdded", "yes");
                                            method_il.insert(h, InstructionConstants.DUP2).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, c)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, currentStmtNum)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckArrayDUDef", Type.VOID, new Type[]{Type.OBJECT, Type.INT, Type.INT, Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new FLOAD(arrayIndex)).addAttribute("isAdded", "yes");
                                        }
                                        else if (currentInstruct instanceof LASTORE) {

                                            newLocalVariableName = SigTransformer.createLocalVariableName(classMethodGen);
                                            newLocalVariable = classMethodGen.addLocalVariable(newLocalVariableName, Type.LONG, null, null);
                                            arrayIndex = newLocalVariable.getIndex();

                                            insTarget = method_il.insert(h, new LSTORE(arrayIndex));
                                            insTarget.addAttribute("isAdded", "yes");
                                            method_il.insert(h, InstructionConstants.DUP2).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, c)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, i)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new PUSH(cpg, currentStmtNum)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, factory.createInvoke("galviro.SigMatcher", "setNCheckArrayDUDef", Type.VOID, new Type[]{Type.OBJECT, Type.INT, Type.INT, Type.INT, Type.INT}, Constants.INVOKESTATIC)).addAttribute("isAdded", "yes");
                                            method_il.insert(h, new LLOAD(arrayIndex)).addAttribute("isAdded", "yes");
                                        }

                                        // A load gets no probe (arrayIndex stays -1), so nothing
                                        // is redirected to.
                                        if (arrayIndex != -1 && !alreadyRedirected(h)) {

                                            method_il.redirectBranches(h, insTarget);
                                            updateHandlerTarget(classMethodGen, h, insTarget);
                                            alreadyRedirected.add(h);
                                        }
                                    }
                                    currentStmtNum++;
                                    h = h.getNext();
                                }
                            }
                        }
                    }
                }

                /*Exception handlers are inserted with the method exception probes:
                 * Handlers for exceptions thrown within the scope of monitored methods guarantees detection
                 * of abnormally terminated methods --otherwise, method exit event may be missed,
                 * causing succession of events in the signature pattern to be broken*/

                if (considerMethodPairs) {

                    // The protected range ends at the last instruction before the handler is
                    // appended, so the handler does not cover itself.
                    tryBlockEnd = method_il.getEnd();
                    handlerEnd = method_il.append(InstructionConstants.ATHROW);
                    // The handler calls registerMethodExitException, which takes no arguments and
                    // leaves the caught Throwable on the stack; the ATHROW after it rethrows that
                    // object, so the method still ends abruptly with the same exception.
                    handlerStart = method_il.insert(handlerEnd, factory.createInvoke("galviro.SigMatcher", "registerMethodExitException", Type.VOID, new Type[]{}, Constants.INVOKESTATIC));
                    handlerStart.addAttribute("isAdded", "yes");

                    // Catching Throwable from the method start to the original end lets an
                    // exception leaving that range report an exit before propagating.
                    classMethodGen.addExceptionHandler(method_il.getStart(), tryBlockEnd, handlerStart, new ObjectType("java.lang.Throwable"));
                }

                // Stack and local sizes are recomputed to cover all inserted pushes, duplicates
                // and temporaries.
                classMethodGen.setMaxStack();
                classMethodGen.setMaxLocals();
                // All local variable entries, including the temporaries added without ranges, are
                // dropped, so the rewritten method carries no local variable table.
                classMethodGen.removeLocalVariables();
                // Byte offsets are recomputed before getMethod builds the final code.
                method_il.setPositions(true);

                // Swaps the rewritten method in for the original in the shared ClassGen.
                cg.replaceMethod(classMethods[meth], classMethodGen.getMethod());
            }

            // The returned bytes replace the class being loaded.
            JavaClass jcNew = cg.getJavaClass(); //new Java class produced after instrumentation
            return jcNew.getBytes();
        } catch (Exception ex) {
            // The JVM treats an exception escaping a transformer as if it had returned null, so
            // the class then loads unchanged; the printed trace records the failure.
            System.err.println("Exception while instrumenting " + className);
            System.err.println("==== TRACE ====");
            ex.printStackTrace();
            System.err.println("== END TRACE ==");
            throw new RuntimeException("instrumenting "+ className, ex);
        }
    }

    /**
     * redirectBranches moves only branch instructions, so a handler whose catch code began at the
     * probed handle is moved here; without it the catch code would start past the probe. Try-range
     * bounds are not changed.
     */
    private static void updateHandlerTarget(MethodGen methodGen, InstructionHandle oldTarget, InstructionHandle newTarget) {

        // Every handler whose start is oldTarget is moved, so several handlers sharing one start
        // stay together.
        CodeExceptionGen[] exceptions = methodGen.getExceptionHandlers();
        for (int i = 0; i < exceptions.length; i++)
            if (exceptions[i].getHandlerPC() == oldTarget)
                exceptions[i].setHandlerPC(newTarget);
    }

    /**
     * Returns the name of the first local whose slot equals index, ignoring where in the code each
     * entry is valid; null when none matches or there are no locals.
     */
    private static String getLocalVariableName(MethodGen methodGen, int index) {

        LocalVariableGen[] localVariables = methodGen.getLocalVariables();
        String name = null;

        if (localVariables != null) {
            for (int j = 0; j < localVariables.length; j++) {

                if (index == localVariables[j].getIndex()) {
                    name = localVariables[j].getName();
                    break;
                }
            }
        }
        return name;
    }

    /*createLocalVariableName searches for a String s starting with the prefix $$_ until it finds a
     * String that is not already a name of a local variable for the method
     * note: this assumes that no local variable or argument names start with $$_*/

    private static String createLocalVariableName(MethodGen methodGen) {

        // Candidates are checked against the method's current locals, which include temporaries
        // added earlier in the same transform.
        LocalVariableGen[] localVariables = methodGen.getLocalVariables();
        String base = "$$_";
        boolean success = false;
        String candidate = null;
        int n = 0;

        while (!success) {

            // Example: with $$_0 and $$_1 taken, both are rejected and $$_2 is returned.
            candidate = base + Integer.toString(n);
            boolean found = false;
            for (int i = 0; i < localVariables.length; i++) {

                if (candidate.equals(localVariables[i].getName())) {

                    found = true;
                    break;
                }
            }
            success = !found;
            n++;
        }
        return candidate;
    }

    /**
     * A class is rewritten only when it is neither under a platform prefix nor under the galviro
     * or BCEL prefixes.
     */
    private static boolean isInstrumentable(String className) {

        // Dots become slashes, so dotted and internal names are tested alike.
        className = className.replace('.', '/');
        return !isSystemClass(className) && !isInstrumentClass(className);
    }

    private static boolean isInstrumentClass(String className) {

        // The first prefix has no trailing slash, so any package name beginning with galviro
        // is excluded too.
        return (className.startsWith("galviro") || className.startsWith("org/apache/bcel/"));
    }

    /**
     * The allowances are tested first, so javax/servlet classes are instrumented though javax/ is
     * in the system list; org/apache is allowed too, but org/apache/bcel is still excluded by
     * isInstrumentClass. Example: javax/servlet/http/HttpServlet gives false, javax/swing/JFrame
     * gives true.
     */
    private static boolean isSystemClass(String className) {

        if (className.startsWith("javax/servlet"))
            return false;
        if (className.startsWith("org/apache"))
            return false;
        if (className.startsWith("org/w3c/tidy"))
            return false;

        // Any other class under these platform prefixes is reported as a system class and left
        // unchanged.
        return className.startsWith("com/sun") || className.startsWith("java/") || className.startsWith("jdk/") || className.startsWith("javax/") || className.startsWith("org/ietf") || className.startsWith("org/omg") || className.startsWith("org/xml") || className.startsWith("sun/") || className.startsWith("sunw/");
    }
}
