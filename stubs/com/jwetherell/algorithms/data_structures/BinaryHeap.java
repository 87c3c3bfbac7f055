package com.jwetherell.algorithms.data_structures;

/**
 * Stand-in for the BinaryHeap of the com.jwetherell data-structure library, which no registry
 * serves: a min-heap kept as linked nodes. Only the members the project calls.
 */
public class BinaryHeap {

    /**
     * In this stub the heap orders only as a min-heap and takes no type argument. The library's
     * BinaryHeapTree, by contrast, takes a BinaryHeap.Type of MIN or MAX.
     */
    public static class BinaryHeapTree<T extends Comparable<T>> {
        private Node<T> root;
        private int size;

        public boolean add(T value) {
            size++;
            Node<T> node = new Node<T>(value);
            if (root == null) {
                root = node;
                return true;
            }
            Node<T> parent = nodeAt(size / 2);
            node.parent = parent;
            if (parent.left == null)
                parent.left = node;
            else
                parent.right = node;
            siftUp(node);
            return true;
        }

        /**
         * Removes one occurrence of the value; false when the heap does not hold it.
         */
        public boolean remove(T value) {
            Node<T> node = find(root, value);
            if (node == null)
                return false;
            Node<T> last = nodeAt(size);
            size--;
            if (last == root) {
                root = null;
                return true;
            }
            if (last.parent.right == last)
                last.parent.right = null;
            else
                last.parent.left = null;
            if (node != last) {
                node.value = last.value;
                siftUp(node);
                siftDown(node);
            }
            return true;
        }

        public T getHeadValue() {
            return root == null ? null : root.value;
        }

        public int size() {
            return size;
        }

        // Position p (1-based, level order) is reached by following the bits of p below its top bit.
        private Node<T> nodeAt(int p) {
            Node<T> node = root;
            for (int bit = Integer.highestOneBit(p) >> 1; bit > 0; bit >>= 1)
                node = (p & bit) == 0 ? node.left : node.right;
            return node;
        }

        private Node<T> find(Node<T> node, T value) {
            if (node == null || node.value.compareTo(value) > 0)
                return null;
            if (node.value.compareTo(value) == 0)
                return node;
            Node<T> found = find(node.left, value);
            return found != null ? found : find(node.right, value);
        }

        private void siftUp(Node<T> node) {
            while (node.parent != null && node.value.compareTo(node.parent.value) < 0) {
                swap(node, node.parent);
                node = node.parent;
            }
        }

        private void siftDown(Node<T> node) {
            while (true) {
                Node<T> least = node;
                if (node.left != null && node.left.value.compareTo(least.value) < 0)
                    least = node.left;
                if (node.right != null && node.right.value.compareTo(least.value) < 0)
                    least = node.right;
                if (least == node)
                    return;
                swap(node, least);
                node = least;
            }
        }

        private void swap(Node<T> a, Node<T> b) {
            T v = a.value;
            a.value = b.value;
            b.value = v;
        }
    }

    private static class Node<T> {
        T value;
        Node<T> parent, left, right;

        Node(T value) {
            this.value = value;
        }
    }
}
