/*
 * Models a reference to an object by its code, optionally followed by arguments.
 */
package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelParametrizedExpression;

/**
 * "$*code" or "$*code(args)": an object by its code.
 */
public class PalioModelObjectByCode extends PalioModelParametrizedExpression {
	public PalioModelObjectByCode(int startOffset, int stopOffset, String code) {
		setElementBounds(startOffset, stopOffset);
		setName(code);
		// The arguments start after the two characters "$*" and the code. For example, code "abc"
		// at offset 5 puts them at 10.
		parameters.setElementBounds(startOffset + 2 + code.length(), stopOffset);
	}

	public String toString() {
		return "$*" + getName();
	}
}
