/*
 * Builds the requirements on Subj that Subj's comment refers to. Each requirement is given its
 * list position as its id, so the number in each trailing comment is that id followed by whether
 * Subj meets it. The st, lv, fi, sf and av helpers all place their element in Subj.main, with
 * statements counted from 0 as Subj's comment says. Primitive requirements come first, then
 * conjunction, disjunction and negation over statements 3 and 8. Next are constrained
 * requirements, each pairing a statement with a predicate on a named variable, followed by
 * repetitions of twice. The last two reach into Subj.name and Subj.wide.
 */
package galviro;

// Requirements on Subj with the id each gets and whether Subj meets it.

import java.util.ArrayList;

public class UserInput {
    /**
     * The constructor fills this list, so a new UserInput already holds all twenty-three
     * requirements.
     */
    public ArrayList<tr> userTRList = new ArrayList<tr>();
    /**
     * The class, method and descriptor of Subj.main, shared by every helper below.
     */
    static final String C = "Subj", M = "main", S = "([Ljava/lang/String;)V";

    static Statement st(int n) { return new Statement(C, M, S, n); }
    static LocalVariable lv(int n, int v) { return new LocalVariable(C, M, S, n, v); }
    static InstanceField fi(int n) { return new InstanceField(C, M, S, n, "Subj", "f", "Subj"); }
    static StaticField sf(int n) { return new StaticField(C, M, S, n, "Subj", "s"); }
    static ArrayVariable av(int n) { return new ArrayVariable(C, M, S, n, "[I", 0); }

    /**
     * The id is set before appending, so the first requirement gets 0 and each later one gets the
     * list size at that moment.
     */
    void add(tr t) { t.setID(userTRList.size()); userTRList.add(t); }

    public UserInput() {
        add(new Primitive_btr(st(3)));                       // 0 sat
        add(new Primitive_btr(st(8)));                       // 1 not
        add(new Primitive_btr(new Branch(st(0), st(10))));   // 2 sat
        add(new Primitive_btr(new Branch(st(0), st(8))));    // 3 not
        // The three calls come from the loop in Subj.main, which runs for i = 0, 1 and 2.
        add(new Primitive_btr(new MethodElement(C, "twice", "(I)I")));  // 4 sat, three times
        add(new Primitive_btr(new MethodElement(C, "never", "()V")));   // 5 not
        add(new Primitive_btr(new DU_Pair(lv(4, 2), lv(10, 2))));  // 6 sat
        add(new Primitive_btr(new DU_Pair(lv(15, 4), lv(18, 4)))); // 7 not (killed)
        add(new Primitive_btr(new DU_Pair(fi(28), fi(30))));  // 8 sat
        add(new Primitive_btr(new DU_Pair(fi(38), fi(44))));  // 9 not
        add(new Primitive_btr(new DU_Pair(sf(48), sf(50))));  // 10 sat
        add(new Primitive_btr(new DU_Pair(av(59), av(63))));  // 11 sat
        // These reuse statements 3 and 8 from requirements 0 and 1 but wrap them in new
        // Primitive_btr objects, so they are checked apart from those.
        add(new Conjunctive_btr(new Primitive_btr(st(3)), new Primitive_btr(st(8)))); // 12 not
        add(new Disjunctive_btr(new Primitive_btr(st(3)), new Primitive_btr(st(8)))); // 13 sat
        add(new Negation_btr(new Primitive_btr(st(8))));     // 14 sat
        StateVariable z = new StateVariable("Local", "z", C, M, S);
        add(new ctr(new Primitive_btr(st(18)), new Primitive_Predicate("EQUAL", z, 2)));  // 15 sat
        // z2 names the same local as z but is a separate object, so each predicate reads through
        // its own StateVariable.
        StateVariable z2 = new StateVariable("Local", "z", C, M, S);
        add(new ctr(new Primitive_btr(st(18)), new Primitive_Predicate("EQUAL", z2, 1))); // 16 not
        StateVariable label = new StateVariable("Local", "label", C, M, S);
        add(new ctr(new Primitive_btr(st(80)), new Primitive_Predicate("EQUAL", label, "done"))); // 17 sat
        StateVariable f = new StateVariable("Instance", "f", C, M, S);
        add(new ctr(new Primitive_btr(st(29)), new Primitive_Predicate("EQUAL", f, 3))); // 18 sat
        // A minimum of 3 is met by the three calls to twice; r2 asks for a fourth call that never
        // comes.
        rtr r = new rtr(new Primitive_btr(new MethodElement(C, "twice", "(I)I"))); r.setMin(3);
        add(r);  // 19 sat
        rtr r2 = new rtr(new Primitive_btr(new MethodElement(C, "twice", "(I)I"))); r2.setMin(4);
        add(r2); // 20 not
        // This variable and statement belong to Subj.name rather than main, so they carry that
        // method's descriptor instead of S.
        StateVariable name = new StateVariable("Instance", "name", C, "name", "(Ljava/lang/String;)V");
        add(new ctr(new Primitive_btr(new Statement(C, "name", "(Ljava/lang/String;)V", 3)), new Primitive_Predicate("EQUAL", name, "x"))); // 21 sat
        // c lives in Subj.wide, where the long a takes two slots. The call wide(1L, 7) gives c = 7
        // + 1 = 8.
        StateVariable c = new StateVariable("Local", "c", C, "wide", "(JI)I");
        add(new ctr(new Primitive_btr(new Statement(C, "wide", "(JI)I", 4)), new Primitive_Predicate("EQUAL", c, 8))); // 22 sat
    }
}
