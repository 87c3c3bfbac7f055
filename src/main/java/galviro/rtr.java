/*
 * Wraps a tr and counts its recent satisfaction reports. It becomes satisfied when that count lies
 * within the optional bounds set by setMin and setMax, and each time it is satisfied it passes the
 * timestamp on to its container. With no bound set, every report satisfies it.
 */
package galviro;

import java.util.ArrayList;
import java.util.LinkedList;

public class rtr extends tr {
    tr t;
    Integer repeatMin; // at least
    Integer repeatMax; // up to
    /**
     * Window of report timestamps, trimmed to at most max entries, or to min entries when only min
     * is set.
     */
    LinkedList<Long> timestamps;

    public rtr (tr t) {
        super();
        this.t = t;
        this.repeatMin = null;
        this.repeatMax = null;
        this.container = null;
        this.timeStamp = -1;
        timestamps = new LinkedList<Long>();
        t.container = this;
    }

    public void setMin (int min) {
        repeatMin = min;
    }

    public void setMax (int max) {
        repeatMax = max;
    }

    @Override
    public void check(long ts) {
        // Example with min 2 and max 3: reports one and two give sizes 1 (fails) and 2
        // (satisfies). A fourth report gives size 4, which fails, and the oldest entry is dropped,
        // leaving 3.
        if ((repeatMax != null) || (repeatMin != null)) {
            timestamps.addLast(ts);
            int s = timestamps.size();
            boolean tmpSatisfied = true;
            if (repeatMin != null) {
                if (s < repeatMin.intValue())
                    tmpSatisfied = false;
            }
            if (repeatMax != null) {
                if (s > repeatMax.intValue())
                    tmpSatisfied = false;
            }
            // Here min is non-null, since the outer test requires at least one bound.
            if (repeatMax == null) {
                if (s > repeatMin.intValue())
                    timestamps.removeFirst();
            }
            if (repeatMax != null) {
                if (s > repeatMax.intValue())
                    timestamps.removeFirst();
            }
            if (!tmpSatisfied)
                return;
        }
        this.timeStamp = ts;
        this.satisfied = true;
        if (id != -1)
        System.out.println("\ntr " + id + " satisfied @ " + this.timeStamp);
        if (container != null)
            container.check(ts);
    }

    public void displayStatus () {
        if (this.satisfied)
            System.out.println("rtr was satisfied, tr id: " + this.id);
        else
            System.out.println("rtr was not satisfied, tr id: " + this.id);
    }

    // to get Primitive_btr elements of tr
    @Override
    public ArrayList<Primitive_btr> getElementaryConstituents () {
        return t.getElementaryConstituents();
    }

    @Override
    public ArrayList<StateVariable> getRelevantVariables () {
        return t.getRelevantVariables();
    }

}
