/*
 * Identifies one statement by class name, method name, method signature and statement number,
 * setting match level 3 and making two instances equal when all four fields are equal.
 */
package galviro;

/**
 * 
 *
 * This class represents an individual statement
 *
 *
 */


public class StmtElement extends SigSingleton {

    public int stmtNum;

    public StmtElement (String className, String methodName, String methodSignature, int stmtNum) {
        super(className, methodName, methodSignature);
        // Set after the super call, so this value replaces whatever the SigSingleton constructor
        // assigns.
        this.matchLevel = 3;
        this.stmtNum = stmtNum;
    }

    public String toString () {
        return super.toString() + " @ " + stmtNum;
    }


    public boolean equals (Object o) {
        // self check
        if (this == o) {
            return true;
        }
        // null check
        if (o == null) {
            return false;
        }
        // type check and cast
        if (o.getClass() != this.getClass()) {
            return false;
        }
        StmtElement x = (StmtElement)o;
        // field comparison
        if (this.stmtNum != x.stmtNum) {
            return false;
        }
        if (!this.methodSignature.equals(x.methodSignature)) {
            return false;
        }
        if (!this.methodName.equals(x.methodName)) {
            return false;
        }
        if (!this.className.equals(x.className)) {
            return false;
        }
        return true;
    }

}
