/*
 * Drives requirement objects through their parts. Each test builds a Primitive_btr for one method
 * event and wraps it in rtr, Negation_btr, Disjunctive_btr or ctr. It then calls check on the
 * primitive with rising time stamps and reads the wrapper's satisfied flag or timeStamp. The
 * wrappers are expected to update as soon as the primitive is checked, with no call made on the
 * wrapper itself.
 */
package galviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** How repeated, negated and constrained requirements react to their parts' checks. */
public class RequirementsTest {
    /**
     * Each call makes a new MethodElement and Primitive_btr, so two events are separate
     * requirements even though both name C.m()V.
     */
    static Primitive_btr event() {
        return new Primitive_btr(new MethodElement("C", "m", "()V"));
    }

    @Test
    public void minimumNeedsThatManyRepetitions() {
        Primitive_btr p = event();
        rtr r = new rtr(p);
        r.setMin(3);
        p.check(0);
        p.check(1);
        assertFalse(r.satisfied);
        p.check(2);
        assertTrue(r.satisfied);
        p.check(3);
        // After a fourth check past the minimum, timeStamp is expected to be 3, the stamp passed
        // last.
        assertEquals(3, r.timeStamp);
    }

    @Test
    public void maximumStopsCountingPastIt() {
        Primitive_btr p = event();
        rtr r = new rtr(p);
        r.setMax(2);
        p.check(0);
        assertTrue(r.satisfied);
        p.check(1);
        p.check(2);
        p.check(3);
        // With a maximum of 2, timeStamp is expected to stay at 1, the stamp of the second check,
        // because the checks at 2 and 3 come after the maximum.
        assertEquals(1, r.timeStamp);
    }

    @Test
    public void negationFailsOnceItsPartIsMet() {
        Primitive_btr p = event();
        Negation_btr n = new Negation_btr(p);
        Disjunctive_btr d = new Disjunctive_btr(n, event());
        // The negation is satisfied before its part is ever checked. Once p is met, the
        // disjunction with a never-checked event falls to false along with it.
        assertTrue(n.satisfied);
        p.check(0);
        assertFalse(n.satisfied);
        assertFalse(d.satisfied);
    }

    @Test
    public void constraintIsReadWhenThePartIsMet() {
        StateVariable v = new StateVariable("Local", "v", "C", "m", "()V");
        Primitive_btr p = event();
        ctr c = new ctr(p, new Primitive_Predicate("GREATER_THAN", v, 5));
        v.setValue(1);
        p.check(0);
        assertFalse(c.satisfied);
        v.setValue(9);
        // Setting the value alone does not change the result. The predicate is read only at the
        // next check of p, which then sees 9 > 5.
        assertFalse(c.satisfied);
        p.check(1);
        assertTrue(c.satisfied);
    }
}
