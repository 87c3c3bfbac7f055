package com.jwetherell.algorithms.data_structures.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.jwetherell.algorithms.data_structures.BinaryHeap;

/**
 * Stand-in for the library's own BinaryHeap tests (no registry serves them): run by
 * RuntimeDriver as "binaryheap".
 */
public class BinaryHeapTests {
    @Test
    public void testMinHeap() {
        BinaryHeap.BinaryHeapTree<Integer> heap = new BinaryHeap.BinaryHeapTree<Integer>();
        int[] values = { 7, 3, 9, 1, 8, 2, 6, 5, 4, 0 };
        for (int v : values)
            heap.add(v);
        assertEquals(Integer.valueOf(0), heap.getHeadValue());
        heap.remove(6);
        assertFalse(heap.remove(6));
        for (int expected : new int[] { 0, 1, 2, 3, 4, 5, 7, 8, 9 }) {
            assertEquals(Integer.valueOf(expected), heap.getHeadValue());
            heap.remove(expected);
        }
        assertEquals(0, heap.size());
    }
}
