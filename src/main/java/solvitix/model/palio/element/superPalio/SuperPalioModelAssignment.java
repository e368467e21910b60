/*
 * Models a SuperPalio assignment; its result class is the class of its right side.
 */
package solvitix.model.palio.element.superPalio;

import solvitix.model.palio.PalioModelExpression;

import pl.com.torn.jpalio.lang.classes.PalioClassInfo;
import pl.com.torn.jpalio.lang.classes.PalioClassRegistryException;

/**
 * SuperPalio "@x = expr": the children are the variable and the assigned value.
 */
public class SuperPalioModelAssignment extends PalioModelExpression {
	public SuperPalioModelAssignment(int startOffset, int stopOffset) {
		setElementBounds(startOffset, stopOffset);
		setName("=");
	}

	public PalioModelExpression getLeftSide() {
		// The children must be added variable first and value second, or the two sides swap.
		// Reading a side before its child is added throws IndexOutOfBoundsException.
		return children.get(0);
	}

	public PalioModelExpression getRightSide() {
		return children.get(1);
	}

	public PalioClassInfo getResultClass() throws PalioClassRegistryException {
		return getRightSide().getResultClass();
	}
}
