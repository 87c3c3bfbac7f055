/*
 * Gives the library Trie a custom node creator so its nodes are built as MyNode, then adds words
 * to it. Test adds one single-character word. Test2 adds "abc" and then "efg", which share no
 * prefix. Each method builds its own trie, not this MyTrie instance, and prints exceptions instead
 * of passing them on.
 */
package MiveRex;

import com.jwetherell.algorithms.data_structures.Trie;

public class MyTrie<C extends CharSequence> extends Trie<C> {
    public void Test() {
        MyINodeCreator mINodeCreator = new MyINodeCreator();
        Trie<String> trie = new Trie(mINodeCreator);
        try {
            trie.add("a");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Test2() {
        MyINodeCreator mINodeCreator = new MyINodeCreator();
        Trie<String> trie = new Trie(mINodeCreator);
        try {
            trie.add("abc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            trie.add("efg");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static class MyINodeCreator implements INodeCreator {
        /**
         * Passes its arguments unchanged to MyNode, which adds nothing beyond the base Node
         * constructor.
         */
        public Node createNewNode(Node parent, Character character, boolean isWord) {
            return new MyNode(parent, character, isWord);
        }
    }

    protected static class MyNode extends Node {
        protected MyNode(Node parent, Character character, boolean isWord) {
            super(parent, character, isWord);
        }
    }
}
