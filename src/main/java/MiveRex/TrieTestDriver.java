/*
 * Adds words to the library Trie: "ab" after its prefix "a", a repeated "def", and "de" as a
 * prefix of an existing word. It also runs MyTrie's custom-node cases.
 */
package MiveRex;

import com.jwetherell.algorithms.data_structures.Trie;

public class TrieTestDriver {
    public static void main(String[] args) {
        Trie<String> trie1 = new Trie<>();
        trie1.add("a");
        trie1.add("ab");
        trie1.add("c");

        MyTrie<String> trie2 = new MyTrie<>();
        trie2.Test();

        Trie<String> trie3 = new Trie<>();
        trie3.add("abc");
        trie3.add("def");

        trie3.add("def");
        trie3.add("de");


        MyTrie<String> trie4 = new MyTrie<>();
        trie4.Test2();
    }
}
