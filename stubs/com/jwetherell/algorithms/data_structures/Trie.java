package com.jwetherell.algorithms.data_structures;

import java.util.ArrayList;

/**
 * Stand-in for the Trie of the com.jwetherell data-structure library, which no registry serves:
 * a prefix tree whose nodes are made by an INodeCreator. Only the members the project calls.
 */
public class Trie<C extends CharSequence> {
    protected INodeCreator creator;
    protected Node root;

    public Trie() {
        this(new INodeCreator() {
            public Node createNewNode(Node parent, Character character, boolean isWord) {
                return new Node(parent, character, isWord);
            }
        });
    }

    public Trie(INodeCreator creator) {
        this.creator = creator;
    }

    /**
     * Adds the word; returns false when it was already there.
     */
    public boolean add(C seq) {
        if (root == null)
            root = creator.createNewNode(null, null, false);
        Node node = root;
        for (int i = 0; i < seq.length(); i++) {
            Character c = seq.charAt(i);
            Node child = node.getChild(c);
            if (child == null) {
                child = creator.createNewNode(node, c, false);
                node.children.add(child);
            }
            node = child;
        }
        if (node.isWord)
            return false;
        node.isWord = true;
        return true;
    }

    protected interface INodeCreator {
        Node createNewNode(Node parent, Character character, boolean isWord);
    }

    protected static class Node {
        protected Node parent;
        protected Character character;
        protected boolean isWord;
        protected ArrayList<Node> children = new ArrayList<Node>();

        protected Node(Node parent, Character character, boolean isWord) {
            this.parent = parent;
            this.character = character;
            this.isWord = isWord;
        }

        protected Node getChild(Character c) {
            for (Node child : children)
                if (c.equals(child.character))
                    return child;
            return null;
        }
    }
}
