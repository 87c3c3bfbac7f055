/*
 * Subclasses the library red-black tree so it can call the protected removeNode on nodes built by
 * hand instead of through add. Test and Test2 pass a lone node, or a node whose parent does not
 * link back to it. Test3 and Test4 wire up parents, children and a colored sibling with the
 * setters of MyRedBlackNode. MyRedBlackNode also replaces equals and getSibling, so the tree's
 * removal logic runs against these overrides.
 */
package MiveRex;

import com.jwetherell.algorithms.data_structures.RedBlackTree;

public class MyRedBlackTree<T extends Comparable<T>> extends RedBlackTree<T> {
    public void Test() {
        // The id 0 goes to a raw-typed node, and the null parent makes it look like a root.
        Node<T> nodeToRemove = new MyRedBlackNode(null, 0);
        removeNode(nodeToRemove);
    }

    public void Test2() {
        MyRedBlackNode nodeParent = new MyRedBlackNode(null, 0);
        // The child points to its parent, but the parent's lesser and greater links are never set
        // to it.
        Node<T> nodeToRemove = new MyRedBlackNode(nodeParent, 1);
        removeNode(nodeToRemove);
    }

    public void Test3 () {
        MyRedBlackNode nodeParent = new MyRedBlackNode(null, 0);
        Node<T> nodeSibling = new MyRedBlackNode(nodeParent, 1);
        Node<T> nodeToRemove = new MyRedBlackNode(nodeParent, -1);
        nodeParent.setLesser(nodeToRemove);
        nodeParent.setGreater(nodeSibling);
        try {
            // The node removed is the parent, which has both children set; the catch treats a
            // NullPointerException as the expected outcome.
            removeNode(nodeParent);
        } catch (NullPointerException e) {
            System.out.println("Caught expected NullPointerException");
        }
    }

    public void Test4 () {
        MyRedBlackNode nodeRoot = new MyRedBlackNode<Integer>(null, 10);
        // Parent and uncle get null ids, so getSibling's reference comparison sees any two of
        // these null ids as equal.
        MyRedBlackNode nodeParent = new MyRedBlackNode<Integer>(nodeRoot, null);
        nodeRoot.setLesser(nodeParent);
        MyRedBlackNode nodeUncle = new MyRedBlackNode<Integer>(nodeRoot, null);
        nodeUncle.setColor(true);
        nodeRoot.setGreater(nodeUncle);
        MyRedBlackNode nodeChild = new MyRedBlackNode<Integer>(nodeParent, 1);
        MyRedBlackNode nodeChild2 = new MyRedBlackNode<Integer>(nodeParent, null);
        nodeParent.setLesser(nodeChild);
        nodeParent.setGreater(nodeChild2);

        try {
            removeNode(nodeParent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static class MyRedBlackNode<T extends Comparable<T>> extends RedBlackNode<T> {
        protected MyRedBlackNode(Node<T> parent, T id) {
            // Each node starts with the color false; only setColor changes it.
            super(parent, id, false);
        }
        protected void setGreater(Node<T> node) {
            greater = node;
        }
        protected void setLesser(Node<T> node) {
            lesser = node;
        }
        protected void setColor(Boolean color) {
            this.color = color;
        }

        @Override
        public boolean equals(Object second) {
            // Returns false for every argument, the same object included, so no node ever equals
            // another.
            return false;
        }

        @Override
        protected MyRedBlackNode<T> getSibling() {
            // A node with no parent has no sibling.
            if (parent == null) {
                return null;
            }
            // Ids are compared by reference on purpose
            if (((MyRedBlackNode<T>) ((MyRedBlackNode<T>) parent).lesser).id == id) {
                return (MyRedBlackNode<T>) ((MyRedBlackNode<T>) parent).greater;
            } else if (((MyRedBlackNode<T>) ((MyRedBlackNode<T>) parent).greater).id == id) {
                return (MyRedBlackNode<T>) ((MyRedBlackNode<T>) parent).lesser;
            } else {
                // Neither child carries this id, so the link from child to parent disagrees with
                // the parent's links.
                System.err.println("Yikes! I'm not my parents child.");
                return null;
            }
        }
    }
}
