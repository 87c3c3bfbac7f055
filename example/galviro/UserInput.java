package galviro;

import java.util.ArrayList;

/**
 * Example test requirements on the subject tot_info (stubs/tot_info.java), run through
 * TotInfoDriver on the tables under example/inputs. Statement numbers count the instructions of
 * tot_info.info from 0. Compile against the agent jar (see the README).
 */
public class UserInput {
    public ArrayList<tr> userTRList = new ArrayList<tr>();

    public UserInput() {
        String info = "info", sig = "([[D)D";
        // tr 0: tot_info.info is entered
        add(new Primitive_btr(new MethodElement("tot_info", info, sig)));
        // tr 1: the "all counts zero" return (no example table is all zero: stays unsatisfied)
        add(new Primitive_btr(new Statement("tot_info", info, sig, 74)));
        // tr 2: the branch that skips a zero cell (t2 and t3 have zero cells)
        add(new Primitive_btr(new Branch(new Statement("tot_info", info, sig, 92), new Statement("tot_info", info, sig, 125))));
        // tr 3: info runs at least three times
        rtr repeated = new rtr(new Primitive_btr(new MethodElement("tot_info", info, sig)));
        repeated.setMin(3);
        add(repeated);
    }

    private void add(tr t) {
        t.setID(userTRList.size());
        userTRList.add(t);
    }
}
