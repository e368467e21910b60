/*
 * A parameters expression printed as "$#params()", whose name always occupies the six characters
 * after a two-character prefix.
 */
package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelParametrizedExpression;

public class PalioModelHashParameters extends PalioModelParametrizedExpression {
	public PalioModelHashParameters(int startOffset, int stopOffset) {
		setElementBounds(startOffset, stopOffset);
		setName("params");
		// Parameters start where the name ends, e.g. element start 10 gives name 12..18 and
		// parameters 18..end.
		parameters.setElementBounds(getNameEndOffset(), getElementEnd());
	}

	public int getNameStartOffset() {
		return getElementStart()+2;
	}

	public int getNameEndOffset() {
		return getElementStart()+8;
	}

	public String toString() {
		return "$#"+this.getName()+"()";
	}
}
