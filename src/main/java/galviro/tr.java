/*
 * Base of every tr node: an id (at -1, satisfaction is not printed), a satisfied flag, a container
 * notified on satisfaction and the last satisfied timestamp.
 */
package galviro;

import java.util.ArrayList;

public abstract class tr {
    int id = -1;
    boolean satisfied;
    tr container;
    long timeStamp;

    public tr () {
        satisfied = false;
    }

    // abstract methods
    abstract void check (long ts);
    abstract void displayStatus ();
    abstract ArrayList<Primitive_btr> getElementaryConstituents ();
    abstract ArrayList<StateVariable> getRelevantVariables ();

    void setID (int n) {
        this.id = n;
    }

}
