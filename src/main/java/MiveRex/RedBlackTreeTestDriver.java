/*
 * Runs nine red-black tree removal scenarios in order and prints "Case n: passed" after each. A
 * case passes only by finishing without an uncaught exception, since nothing is asserted. Cases 2,
 * 3, 8 and 9 go through MyRedBlackTree's hand-built nodes; the rest use public add and remove.
 */
package MiveRex;

import com.jwetherell.algorithms.data_structures.RedBlackTree;

import java.util.Iterator;

public class RedBlackTreeTestDriver {
    public static void main(String[] args) {
        // Remove through the iterator of an empty Java compatible tree
        RedBlackTree.JavaCompatibleRedBlackTree<Integer> rbt1 = new RedBlackTree.JavaCompatibleRedBlackTree<>();
        Iterator<Integer> rbtIterator = rbt1.iterator();
        rbtIterator.remove();
        System.out.println("Case 1: passed");

        // Simple removal of root
        MyRedBlackTree<Integer> rbt2 = new MyRedBlackTree<>();
        rbt2.Test();
        System.out.println("Case 2: passed");

        // Simple removal of node
        MyRedBlackTree<Integer> rbt3 = new MyRedBlackTree<>();
        rbt3.Test2();
        System.out.println("Case 3: passed");

        // Simple add and remove
        RedBlackTree<Integer> rbt4 = new RedBlackTree<>();
        rbt4.add(0);
        rbt4.remove(0);
        System.out.println("Case 4: passed");

        // Add and remove with sibling terminal greater
        RedBlackTree<Integer> rbt5 = new RedBlackTree<>();
        rbt5.add(0);
        rbt5.add(1);
        rbt5.add(2);
        rbt5.remove(1);
        System.out.println("Case 5: passed");

        // Removes 1, the first value inserted, which has subtrees on both sides after the later
        // inserts.
        RedBlackTree<Integer> rbt6 = new RedBlackTree<>();
        rbt6.add(1);
        rbt6.add(-1);
        rbt6.add(2);
        rbt6.add(0);
        rbt6.add(3);
        rbt6.remove(1);
        System.out.println("Case 6: passed");

        // Removes 1 while 0 is its only child, on the lesser side.
        RedBlackTree<Integer> rbt7 = new RedBlackTree<>();
        rbt7.add(1);
        rbt7.add(0);
        rbt7.remove(1);
        System.out.println("Case 7: passed");

        // Removes a parent that has both children set; the catch inside Test3 absorbs the expected
        // NullPointerException.
        MyRedBlackTree<Integer> rbt8 = new MyRedBlackTree<>();
        rbt8.Test3();
        System.out.println("Case 8: passed");

        MyRedBlackTree<Integer> rbt9 = new MyRedBlackTree<>();
        rbt9.Test4();
        System.out.println("Case 9: passed");
    }
}
