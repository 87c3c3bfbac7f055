/*
 * Keeps the structural events of a sequence signature in order, added one at a time by addElement
 * and read by position with get.
 */
package galviro;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The ordered elements of a sequence signature.
 */
public class SigSequence implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<SigSingleton> elements = new ArrayList<SigSingleton>();
	public int elementCount = 0;

	public void addElement(SigSingleton element) {
		elements.add(element);
		elementCount++;
	}

	public SigSingleton get(int i) {
		return elements.get(i);
	}

	public String toString() {
		String contents = "Sequence:";
		for (int i = 0; i < elementCount; i++)
			contents += "\n  " + i + ": " + elements.get(i);
		return contents;
	}
}
