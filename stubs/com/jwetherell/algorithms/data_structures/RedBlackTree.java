package com.jwetherell.algorithms.data_structures;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the RedBlackTree of the com.jwetherell data-structure library, which no registry
 * serves: a red-black tree with null leaves. Only the members the project calls.
 */
public class RedBlackTree<T extends Comparable<T>> {
    protected static final boolean BLACK = false;
    protected static final boolean RED = true;

    protected Node<T> root;

    public boolean add(T id) {
        Node<T> parent = null;
        Node<T> node = root;
        while (node != null) {
            int cmp = id.compareTo(node.id);
            if (cmp == 0)
                return false;
            parent = node;
            node = cmp < 0 ? node.lesser : node.greater;
        }
        // New nodes get null children here, which isRed counts as black, whereas the library's
        // red-black tree gives each node it adds two black leaf nodes with a null value.
        RedBlackNode<T> added = new RedBlackNode<T>(parent, id, RED);
        if (parent == null)
            root = added;
        else if (id.compareTo(parent.id) < 0)
            parent.lesser = added;
        else
            parent.greater = added;
        balanceAfterInsert(added);
        return true;
    }

    public boolean remove(T id) {
        Node<T> node = find(id);
        if (node == null)
            return false;
        removeNode(node);
        return true;
    }

    protected Node<T> find(T id) {
        Node<T> node = root;
        while (node != null) {
            int cmp = id.compareTo(node.id);
            if (cmp == 0)
                return node;
            node = cmp < 0 ? node.lesser : node.greater;
        }
        return null;
    }

    /**
     * Unlinks the node (a node with two children takes its successor's id, and the successor is
     * unlinked instead), then restores the colours if a black node went.
     */
    protected void removeNode(Node<T> node) {
        if (node.lesser != null && node.greater != null) {
            Node<T> successor = node.greater;
            while (successor.lesser != null)
                successor = successor.lesser;
            node.id = successor.id;
            node = successor;
        }
        Node<T> child = node.lesser != null ? node.lesser : node.greater;
        Node<T> parent = node.parent;
        replace(parent, node, child);
        if (!isRed(node))
            balanceAfterDelete(child, parent);
    }

    private void replace(Node<T> parent, Node<T> oldChild, Node<T> newChild) {
        if (newChild != null)
            newChild.parent = parent;
        if (parent == null)
            root = newChild;
        else if (parent.lesser == oldChild)
            parent.lesser = newChild;
        else if (parent.greater == oldChild)
            parent.greater = newChild;
    }

    private void balanceAfterInsert(RedBlackNode<T> node) {
        while (node.parent != null && isRed(node.parent)) {
            RedBlackNode<T> parent = (RedBlackNode<T>) node.parent;
            RedBlackNode<T> grandParent = (RedBlackNode<T>) parent.parent;
            if (grandParent == null)
                break;
            RedBlackNode<T> uncle = parent.getSibling();
            if (isRed(uncle)) {
                parent.color = BLACK;
                uncle.color = BLACK;
                grandParent.color = RED;
                node = grandParent;
                continue;
            }
            if (node == parent.greater && parent == grandParent.lesser) {
                rotateLeft(parent);
                node = parent;
                parent = (RedBlackNode<T>) node.parent;
            } else if (node == parent.lesser && parent == grandParent.greater) {
                rotateRight(parent);
                node = parent;
                parent = (RedBlackNode<T>) node.parent;
            }
            parent.color = BLACK;
            grandParent.color = RED;
            if (node == parent.lesser)
                rotateRight(grandParent);
            else
                rotateLeft(grandParent);
        }
        ((RedBlackNode<T>) root).color = BLACK;
    }

    // node stands one black short; it may be null, a leaf below parent.
    private void balanceAfterDelete(Node<T> node, Node<T> parent) {
        while (node != root && !isRed(node) && parent != null) {
            RedBlackNode<T> sibling = node != null ? ((RedBlackNode<T>) node).getSibling()
                    : (RedBlackNode<T>) (parent.lesser == null ? parent.greater : parent.lesser);
            if (sibling == null) {
                node = parent;
                parent = node.parent;
                continue;
            }
            boolean nodeIsLesser = sibling == parent.greater;
            if (isRed(sibling)) {
                sibling.color = BLACK;
                ((RedBlackNode<T>) parent).color = RED;
                if (nodeIsLesser)
                    rotateLeft(parent);
                else
                    rotateRight(parent);
                continue;
            }
            Node<T> near = nodeIsLesser ? sibling.lesser : sibling.greater;
            Node<T> far = nodeIsLesser ? sibling.greater : sibling.lesser;
            if (!isRed(near) && !isRed(far)) {
                sibling.color = RED;
                node = parent;
                parent = node.parent;
                continue;
            }
            if (!isRed(far)) {
                ((RedBlackNode<T>) near).color = BLACK;
                sibling.color = RED;
                if (nodeIsLesser)
                    rotateRight(sibling);
                else
                    rotateLeft(sibling);
                sibling = (RedBlackNode<T>) near;
                far = nodeIsLesser ? sibling.greater : sibling.lesser;
            }
            sibling.color = ((RedBlackNode<T>) parent).color;
            ((RedBlackNode<T>) parent).color = BLACK;
            ((RedBlackNode<T>) far).color = BLACK;
            if (nodeIsLesser)
                rotateLeft(parent);
            else
                rotateRight(parent);
            node = root;
        }
        if (node != null)
            ((RedBlackNode<T>) node).color = BLACK;
    }

    private void rotateLeft(Node<T> node) {
        Node<T> pivot = node.greater;
        node.greater = pivot.lesser;
        if (pivot.lesser != null)
            pivot.lesser.parent = node;
        replace(node.parent, node, pivot);
        pivot.lesser = node;
        node.parent = pivot;
    }

    private void rotateRight(Node<T> node) {
        Node<T> pivot = node.lesser;
        node.lesser = pivot.greater;
        if (pivot.greater != null)
            pivot.greater.parent = node;
        replace(node.parent, node, pivot);
        pivot.greater = node;
        node.parent = pivot;
    }

    private static boolean isRed(Node<?> node) {
        return node != null && ((RedBlackNode<?>) node).color == RED;
    }

    private void inOrder(Node<T> node, List<T> out) {
        if (node == null)
            return;
        inOrder(node.lesser, out);
        out.add(node.id);
        inOrder(node.greater, out);
    }

    protected static class Node<T extends Comparable<T>> {
        protected T id;
        protected Node<T> parent;
        protected Node<T> lesser;
        protected Node<T> greater;

        protected Node(Node<T> parent, T id) {
            this.parent = parent;
            this.id = id;
        }
    }

    protected static class RedBlackNode<T extends Comparable<T>> extends Node<T> {
        protected boolean color;

        protected RedBlackNode(Node<T> parent, T id, boolean color) {
            super(parent, id);
            this.color = color;
        }

        protected RedBlackNode<T> getSibling() {
            if (parent == null)
                return null;
            return (RedBlackNode<T>) (parent.lesser == this ? parent.greater : parent.lesser);
        }
    }

    /**
     * The tree as a java.util.Collection, iterated in order.
     */
    public static class JavaCompatibleRedBlackTree<T extends Comparable<T>> extends AbstractCollection<T> {
        private final RedBlackTree<T> tree = new RedBlackTree<T>();

        public boolean add(T value) {
            return tree.add(value);
        }

        @SuppressWarnings("unchecked")
        public boolean remove(Object value) {
            return tree.remove((T) value);
        }

        /**
         * This stub counts by walking the whole tree in order and copying every value on each
         * call, so size() takes time linear in the number of values; the library's collection
         * returns a count its tree keeps up to date.
         */
        public int size() {
            return values().size();
        }

        private List<T> values() {
            List<T> out = new ArrayList<T>();
            tree.inOrder(tree.root, out);
            return out;
        }

        /**
         * remove() takes out the value last returned by next(); before any, it does nothing.
         */
        public Iterator<T> iterator() {
            final Iterator<T> values = values().iterator();
            return new Iterator<T>() {
                private T last;

                public boolean hasNext() {
                    return values.hasNext();
                }

                public T next() {
                    last = values.next();
                    return last;
                }

                public void remove() {
                    if (last != null)
                        tree.remove(last);
                    last = null;
                }
            };
        }
    }
}
