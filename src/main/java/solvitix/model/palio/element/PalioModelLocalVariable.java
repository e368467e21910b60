package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelExpression;

import pl.com.torn.jpalio.lang.classes.PalioClassInfo;
import pl.com.torn.jpalio.lang.classes.PalioClassRegistryException;

/**
 * A local variable "@name" (or a declared parameter's name); its class is set when it is known.
 */
public class PalioModelLocalVariable extends PalioModelExpression {
	private PalioClassInfo localVariableType;

	public PalioModelLocalVariable(int startOffset, int stopOffset, String name) {
		setElementBounds(startOffset, stopOffset);
		// The name is kept without '@'; toString adds it back.
		setName(name);
	}

	public void setLocalVariableType(PalioClassInfo localVariableType) {
		this.localVariableType = localVariableType;
	}

	public PalioClassInfo getResultClass() throws PalioClassRegistryException {
		// Object until the variable's class is set.
		return localVariableType != null ? localVariableType : super.getResultClass();
	}

	public String toString() {
		return "@" + getName();
	}
}
