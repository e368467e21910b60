/*
 * Holds the parenthesised arguments of a parametrized expression, named "()". getChildren narrows
 * the list type to expressions, which is all that addChild accepts.
 */
package solvitix.model.palio.element;

import java.util.List;

import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioModelExpression;

/**
 * The parenthesised arguments of an expression.
 */
public class PalioModelParameterContainer extends PalioModelElement {
	public PalioModelParameterContainer(int startOffset, int stopOffset) {
		setElementBounds(startOffset, stopOffset);
		setName("()");
	}

	@Override
	public List<PalioModelExpression> getChildren() {
		return children;
	}
}
