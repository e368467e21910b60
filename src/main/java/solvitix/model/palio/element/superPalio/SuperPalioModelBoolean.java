package solvitix.model.palio.element.superPalio;

import solvitix.model.palio.PalioModelExpression;

import pl.com.torn.jpalio.lang.classes.PalioClassInfo;
import pl.com.torn.jpalio.lang.classes.SharedPalioClassInfo;

/**
 * A SuperPalio Boolean operator: a Boolean of Boolean operands (the children), named by its operator.
 */
public abstract class SuperPalioModelBoolean extends PalioModelExpression {
	protected SuperPalioModelBoolean(int startOffset, int stopOffset, String operator) {
		setElementBounds(startOffset, stopOffset);
		setName(operator);
	}

	/**
	 * Always Boolean; the operands' classes are not checked here.
	 */
	public PalioClassInfo getResultClass() {
		return SharedPalioClassInfo.getClassBoolean();
	}
}
