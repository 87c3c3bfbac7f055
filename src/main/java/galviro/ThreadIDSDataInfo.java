package galviro;

import java.util.Stack;

/**
 * Per-thread data holding a stack of methods and the last two basic blocks entered
 */

class ThreadIDSDataInfo {
    /**
     * Raw Stack: elements come back as Object and need casts.
     */
    Stack methodStack = new Stack();
    /**
     * The statements starting the previous and the current basic block; with previous at -1, no
     * branch can match until two blocks have been entered.
     */
    int previousBasicBlockStmtNum = -1;
    int currentBasicBlockStmtNum = -1;

    public ThreadIDSDataInfo(){}

} // ThreadIDSDataInfo class ends
