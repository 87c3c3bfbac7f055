package com.jwetherell.algorithms.data_structures.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.jwetherell.algorithms.data_structures.Trie;

/**
 * Stand-in for the library's own Trie tests (no registry serves them): run by RuntimeDriver as
 * "trie".
 */
public class TrieTests {
    @Test
    public void testTrie() {
        Trie<String> trie = new Trie<String>();
        String[] words = { "tea", "ten", "te", "inn", "in", "a" };
        for (String word : words)
            assertTrue(word, trie.add(word));
        for (String word : words)
            assertFalse(word, trie.add(word));
    }
}
