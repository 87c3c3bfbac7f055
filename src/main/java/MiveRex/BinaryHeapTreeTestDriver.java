/*
 * Builds six small integer heaps with the library's tree-based binary heap, adds consecutive
 * values from 0, then removes one value from each. The heaps hold one, two, four, three, six and
 * four values. Nothing is checked or printed, so a case only shows up if it throws.
 */
package MiveRex;

import com.jwetherell.algorithms.data_structures.BinaryHeap;

public class BinaryHeapTreeTestDriver {
    public static void main(String[] args) {
        // Each case uses a fresh heap, so no removal depends on an earlier one.
        BinaryHeap.BinaryHeapTree<Integer> bht1 = new BinaryHeap.BinaryHeapTree<>();
        bht1.add(0);
        bht1.remove(0);

        BinaryHeap.BinaryHeapTree<Integer> bht2 = new BinaryHeap.BinaryHeapTree<>();
        bht2.add(0);
        bht2.add(1);
        bht2.remove(1);

        BinaryHeap.BinaryHeapTree<Integer> bht3 = new BinaryHeap.BinaryHeapTree<>();
        bht3.add(0);
        bht3.add(1);
        bht3.add(2);
        bht3.add(3);
        bht3.remove(0);

        BinaryHeap.BinaryHeapTree<Integer> bht4 = new BinaryHeap.BinaryHeapTree<>();
        bht4.add(0);
        bht4.add(1);
        bht4.add(2);
        bht4.remove(1);

        BinaryHeap.BinaryHeapTree<Integer> bht5 = new BinaryHeap.BinaryHeapTree<>();
        bht5.add(0);
        bht5.add(1);
        bht5.add(2);
        bht5.add(3);
        bht5.add(4);
        bht5.add(5);
        bht5.remove(1);

        BinaryHeap.BinaryHeapTree<Integer> bht6 = new BinaryHeap.BinaryHeapTree<>();
        bht6.add(0);
        bht6.add(1);
        bht6.add(2);
        bht6.add(3);
        bht6.remove(2);
    }
}
