package galviro;

/**
 * 
 * This is the abstract base class for all btr in the TMP
 * 
 */

public abstract class btr extends tr {

}
