package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelExpression;

/**
 * A class name, as the type of a declared parameter.
 */
public class PalioModelClassElement extends PalioModelExpression {
	public PalioModelClassElement(int startOffset, int stopOffset, String className) {
		setElementBounds(startOffset, stopOffset);
		// The class name is kept as written, unresolved.
		setName(className);
	}
}
