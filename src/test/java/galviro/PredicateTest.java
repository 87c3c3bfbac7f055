/*
 * Checks how Primitive_Predicate compares a StateVariable's value with either a literal or a
 * second variable. It also checks how the conjunction, disjunction and negation predicates combine
 * those results. var builds a variable with a fixed kind, name and method and sets its value. eval
 * wraps one comparison and evaluates it at once, so each assertion applies one operator to one
 * pair of values.
 */
package galviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The predicates a constrained requirement evaluates over state variables. */
public class PredicateTest {
    /**
     * Every variable made here has the same kind, name, class, method and descriptor. Only the
     * value set afterwards tells two of them apart.
     */
    static StateVariable var(Object value) {
        StateVariable v = new StateVariable("Local", "v", "C", "m", "()V");
        v.setValue(value);
        return v;
    }

    /**
     * The third argument is passed as a plain literal here. The later tests pass a second
     * StateVariable in that position instead.
     */
    static boolean eval(String op, Object value, Object literal) {
        return new Primitive_Predicate(op, var(value), literal).evaluate();
    }

    @Test
    public void literalComparisonsFollowTheLiteralsType() {
        // Boundary cases: 3 LESS_THAN 3 is expected false, while 3 LESS_THAN_OR_EQUAL 3 is true.
        // Each row keeps both sides of the same boxed type (Integer, Long, Double, Float,
        // Character or String).
        assertTrue(eval("LESS_THAN", 2, 3));
        assertFalse(eval("LESS_THAN", 3, 3));
        assertTrue(eval("LESS_THAN_OR_EQUAL", 3, 3));
        assertTrue(eval("GREATER_THAN", 4L, 3L));
        assertTrue(eval("GREATER_THAN_OR_EQUAL", 2.5, 2.5));
        assertFalse(eval("GREATER_THAN", 1.5f, 2f));
        // Characters are expected to order by code, so 'a' comes before 'b'.
        assertTrue(eval("LESS_THAN", 'a', 'b'));
        assertTrue(eval("EQUAL", "done", "done"));
        assertTrue(eval("DIFFERENT", "done", "open"));
        // EQUAL uses equals, so an Integer never equals a Long
        assertFalse(eval("EQUAL", 1, 1L));
    }

    @Test
    public void nullOnEitherSideComparesReferences() {
        assertTrue(eval("EQUAL", null, null));
        // An ordering operator with a null value is expected to give false rather than throw.
        assertFalse(eval("LESS_THAN", null, 3));
        assertFalse(eval("DIFFERENT", "x", null));
        assertTrue(new Primitive_Predicate("GREATER_THAN", var(null), var(null)).evaluate());
        // When only one of the two variables holds null, EQUAL is expected to be false.
        assertFalse(new Primitive_Predicate("EQUAL", var(null), var(1)).evaluate());
    }

    @Test
    public void twoVariableFormTakesTheTypeOfTheFirst() {
        // In the two-variable form, the second variable's value is read when the predicate is
        // evaluated. Each pair here keeps both values of one type: Integer, Double, then String.
        assertTrue(new Primitive_Predicate("LESS_THAN", var(1), var(2)).evaluate());
        assertFalse(new Primitive_Predicate("GREATER_THAN", var(1.0), var(2.0)).evaluate());
        assertTrue(new Primitive_Predicate("EQUAL", var("a"), var("a")).evaluate());
        // a StateVariable given as a literal is compared as a value, not followed
        assertFalse(new Primitive_Predicate("EQUAL", var(1), var(1), true).evaluate());
        // Passing false as the fourth argument makes the second variable be read for its value, so
        // 1 EQUAL 1 holds. This matches what the three-argument calls above expect.
        assertTrue(new Primitive_Predicate("EQUAL", var(1), var(1), false).evaluate());
    }

    @Test
    public void mismatchedTypesThrow() {
        // fail() throws an AssertionError, which this catch does not swallow. The test therefore
        // passes only if comparing a String with an Integer raises the ClassCastException.
        try {
            eval("LESS_THAN", "text", 3);
            fail();
        } catch (ClassCastException expected) {
        }
    }

    @Test
    public void compoundPredicates() {
        // t holds because 1 EQUAL 1, and f does not because 1 EQUAL 2. Each predicate wraps its
        // own StateVariable from a separate var call.
        Predicate t = new Primitive_Predicate("EQUAL", var(1), 1), f = new Primitive_Predicate("EQUAL", var(1), 2);
        assertFalse(new Conjunctive_Predicate(t, f).evaluate());
        assertTrue(new Disjunctive_Predicate(f, t).evaluate());
        assertTrue(new Negation_Predicate(f).evaluate());
        // Two variables are expected: the one in t and the one in f, the second reached through
        // the negation.
        assertEquals(2, new Conjunctive_Predicate(t, new Negation_Predicate(f)).getVariablesInvolved().size());
    }
}
