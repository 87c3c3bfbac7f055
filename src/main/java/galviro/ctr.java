/*
 * Wraps a tr with a Predicate. It is satisfied when its inner tr was satisfied at the timestamp
 * now being checked and the predicate then evaluates true, and it passes that timestamp on to its
 * own container. Its leaves are those of the inner tr, and its variables are the predicate's
 * followed by the inner tr's.
 */
package galviro;

import java.util.ArrayList;

/**
 * 
 * This is a class used to constrain tr using predicates
 * 
 *
 */


public class ctr extends tr {

    tr t;
    Predicate pred;

    public ctr (tr t, Predicate pred) {
        super();
        this.t = t;
        this.pred = pred;
        this.container = null;
        this.timeStamp = -1;
        // Registers itself as the inner tr's container, so the inner tr's satisfaction can call
        // this check.
        t.container = this;
    }
    
    @Override
    public void check(long ts) {
        // Short-circuit: the predicate is evaluated only when the inner tr's last timestamp equals
        // ts.
        if ((t.timeStamp == ts) && (pred.evaluate())) {
            this.timeStamp = ts;
            this.satisfied = true;
            if (id != -1)
            System.out.println("\ntr " + id + " satisfied @ " + this.timeStamp);
            if (container != null)
                container.check(ts);
        }
    }

    public void displayStatus () {
        if (this.satisfied)
            System.out.println("ctr was satisfied, tr id: " + this.id);
        else
            System.out.println("ctr was not satisfied, tr id: " + this.id);
    }

    // to get Primitive_btr element of tr
    @Override
    public ArrayList<Primitive_btr> getElementaryConstituents () {
        return t.getElementaryConstituents();
    }

    /**
     * Builds a new list with A's elements followed by B's, keeping duplicates.
     */
    public ArrayList<StateVariable> aggregate (ArrayList<StateVariable> A, ArrayList<StateVariable> B) {
        ArrayList<StateVariable> C = new ArrayList<StateVariable>();
        for (int i = 0; i < A.size(); i++)
            C.add(A.get(i));
        for (int i = 0; i < B.size(); i++)
            C.add(B.get(i));
        return C;
    }

    @Override
    public ArrayList<StateVariable> getRelevantVariables () {
        ArrayList<StateVariable> A = pred.getVariablesInvolved();
        ArrayList<StateVariable> B = t.getRelevantVariables();
        return aggregate(A,B);
    }
}
