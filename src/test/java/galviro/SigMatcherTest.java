/*
 * Puts one branch requirement, from block 10 to block 25, into TRManager's private static
 * elementary list by reflection, then initialises SigMatcher from TRManager's structural events.
 * It replays probe calls in order: class, method, block 10, branch source, block 25, branch
 * target. Another thread enters block 99 between the two blocks. The test expects the branch to be
 * met anyway, so that thread's entry must not count against this one.
 */
package galviro;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Branch probes as each thread of the program calls them. */
public class SigMatcherTest {
    @Test
    public void blocksEnteredByAnotherThreadDoNotBreakABranch() throws Exception {
        BranchElement branch = new BranchElement("C", "m", "()V", 10, 25);
        Primitive_btr p = new Primitive_btr(branch);
        Field elementary = TRManager.class.getDeclaredField("elementary");
        elementary.setAccessible(true);
        elementary.set(null, new ArrayList<Primitive_btr>(Arrays.asList(p)));
        SigMatcher.init(TRManager.getUniqueStructuralEventsAsSigCombinations(), new ArrayList<StateVariable>());

        SigMatcher.setNCheckClass(0, 0);
        SigMatcher.setNCheckMethod(0, 0);
        SigMatcher.registerBasicBlockEntry(10);
        SigMatcher.setNCheckBranchSrc(0, 0);
        Thread other = new Thread(() -> SigMatcher.registerBasicBlockEntry(99));
        other.start();
        other.join();
        SigMatcher.registerBasicBlockEntry(25);
        SigMatcher.setNCheckBranchTgt(0, 0);
        assertTrue(p.satisfied);
    }
}
