package solvitix.model.palio.element.superPalio;

import solvitix.model.palio.PalioModelExpression;

import pl.com.torn.jpalio.lang.classes.PalioClassInfo;
import pl.com.torn.jpalio.lang.classes.PalioClassRegistryException;

/**
 * SuperPalio "c ? a : b": the children are the condition and the two values; its class is the first value's.
 */
public class SuperPalioModelQuestion extends PalioModelExpression {
	public SuperPalioModelQuestion(int startOffset, int stopOffset) {
		setElementBounds(startOffset, stopOffset);
		setName("?:");
	}

	/**
	 * The children are the condition, the value if true, then the value if false.
	 */
	public PalioModelExpression getCondition() {
		return children.get(0);
	}

	public PalioClassInfo getResultClass() throws PalioClassRegistryException {
		// Only the first value's class is used; the second one's is ignored.
		return children.get(1).getResultClass();
	}
}
