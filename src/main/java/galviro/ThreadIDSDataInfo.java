package galviro;

import java.util.Stack;

/**
 * Per-thread data holding a stack of methods
 */

class ThreadIDSDataInfo {
    /**
     * Raw Stack: elements come back as Object and need casts.
     */
    Stack methodStack = new Stack();

    public ThreadIDSDataInfo(){}

} // ThreadIDSDataInfo class ends
