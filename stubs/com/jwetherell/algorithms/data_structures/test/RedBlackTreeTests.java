package com.jwetherell.algorithms.data_structures.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.jwetherell.algorithms.data_structures.RedBlackTree;

/**
 * Stand-in for the library's own RedBlackTree tests (no registry serves them): run by
 * RuntimeDriver as "redblacktree".
 */
public class RedBlackTreeTests {
    @Test
    public void testRedBlackTree() {
        RedBlackTree.JavaCompatibleRedBlackTree<Integer> tree = new RedBlackTree.JavaCompatibleRedBlackTree<Integer>();
        for (int i = 0; i < 50; i++)
            assertTrue(tree.add((i * 17) % 50));
        assertFalse(tree.add(3));
        for (int i = 0; i < 50; i += 2)
            assertTrue(tree.remove(i));
        List<Integer> values = new ArrayList<Integer>(tree);
        assertEquals(25, values.size());
        for (int i = 0; i < 25; i++)
            assertEquals(Integer.valueOf(2 * i + 1), values.get(i));
    }
}
