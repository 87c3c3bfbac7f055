/*
 * Checks BDT by building BCEL method bodies by hand. Each BDT wraps them as a static int method
 * m(int a) of class T. OLD is the shared source side of getNewIndex, mapped onto edited copies.
 * The loop case checks nesting levels of nodes instead.
 */
package galviro;

import static org.junit.Assert.assertEquals;

import org.apache.bcel.Const;
import org.apache.bcel.generic.BranchHandle;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.GOTO;
import org.apache.bcel.generic.IFLE;
import org.apache.bcel.generic.IINC;
import org.apache.bcel.generic.ILOAD;
import org.apache.bcel.generic.ISTORE;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionConst;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.Type;
import org.junit.Test;

/** BDT.getNewIndex: how statement numbers move from old code to new code. */
public class BDTTest {
    static BDT bdt(Instruction... code) {
        InstructionList il = new InstructionList();
        for (Instruction i : code)
            il.append(i);
        return bdt(il);
    }

    static BDT bdt(InstructionList il) {
        // A throwaway class gives MethodGen a constant pool. The instructions used here need no
        // entries in it.
        ConstantPoolGen cpg = new ClassGen("T", "java.lang.Object", "T.java", Const.ACC_PUBLIC, null).getConstantPool();
        // Gives each handle its byte offset before MethodGen reads the list.
        il.setPositions();
        return new BDT(new MethodGen(Const.ACC_STATIC, Type.INT, new Type[] { Type.INT }, new String[] { "a" }, "m", "T", il, cpg), cpg);
    }

    // a = a + 1; return a * 2;
    static final BDT OLD = bdt(new ILOAD(0), InstructionConst.ICONST_1, InstructionConst.IADD, new ISTORE(0),
            new ILOAD(0), InstructionConst.ICONST_2, InstructionConst.IMUL, InstructionConst.IRETURN);

    @Test
    public void unchangedMethodMapsEachIndexToItself() {
        BDT same = bdt(new ILOAD(0), InstructionConst.ICONST_1, InstructionConst.IADD, new ISTORE(0),
                new ILOAD(0), InstructionConst.ICONST_2, InstructionConst.IMUL, InstructionConst.IRETURN);
        for (int i = 0; i < 8; i++)
            assertEquals(i, OLD.getNewIndex(i, same));
    }

    @Test
    public void insertedInstructionShiftsTheIndicesAfterIt() {
        // "a - 3" computed and dropped before the old code
        BDT inserted = bdt(new ILOAD(0), InstructionConst.ICONST_3, InstructionConst.ISUB, InstructionConst.POP,
                new ILOAD(0), InstructionConst.ICONST_1, InstructionConst.IADD, new ISTORE(0),
                new ILOAD(0), InstructionConst.ICONST_2, InstructionConst.IMUL, InstructionConst.IRETURN);
        // Four instructions are inserted in front, so every old index moves up by 4. For example,
        // 2 becomes 6 and 7 becomes 11.
        assertEquals(6, OLD.getNewIndex(2, inserted));
        assertEquals(7, OLD.getNewIndex(3, inserted));
        assertEquals(10, OLD.getNewIndex(6, inserted));
        assertEquals(11, OLD.getNewIndex(7, inserted));
    }

    @Test
    public void opcodeNoLongerPresentGivesMinusOne() {
        BDT changed = bdt(new ILOAD(0), InstructionConst.ICONST_1, InstructionConst.IADD, new ISTORE(0),
                new ILOAD(0), InstructionConst.ICONST_2, InstructionConst.IDIV, InstructionConst.IRETURN);
        // IMUL at old index 6 became IDIV, so there is no match. An index past the old code also
        // gives -1.
        assertEquals(-1, OLD.getNewIndex(6, changed));
        assertEquals(-1, OLD.getNewIndex(99, changed));
    }

    @Test
    public void codeAfterAWhileLoopIsBackAtTheTopLevel() {
        // while (a > 0) a--; return a;
        InstructionList il = new InstructionList();
        InstructionHandle head = il.append(new ILOAD(0));
        BranchHandle exit = il.append(new IFLE(null));
        il.append(new IINC(0, -1));
        il.append(new GOTO(head));
        exit.setTarget(il.append(new ILOAD(0)));
        il.append(InstructionConst.IRETURN);
        BDT loop = bdt(il);
        // The IINC at index 2 sits in the loop body, one level deeper than the ILOAD and IRETURN
        // at 4 and 5 reached by the exit jump.
        assertEquals(2, loop.nodes.get(2).getLevel());
        assertEquals(1, loop.nodes.get(4).getLevel());
        assertEquals(1, loop.nodes.get(5).getLevel());
    }
}
