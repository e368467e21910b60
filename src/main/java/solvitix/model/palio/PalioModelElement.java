/*
 * Base of the Palio model elements: it holds a name and an ordered list of nested expressions.
 * getChildren exposes that list as it is.
 */
package solvitix.model.palio;

import java.util.ArrayList;
import java.util.List;

import solvitix.model.AbstractModelElement;

/**
 * An element of the Palio model: a name and the nested expressions.
 */
public abstract class PalioModelElement extends AbstractModelElement {
	protected final List<PalioModelExpression> children = new ArrayList<>();
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public List<? extends PalioModelElement> getChildren() {
		return children;
	}

	public void addChild(PalioModelExpression child) {
		children.add(child);
	}

	/**
	 * Gives null when no name has been set.
	 */
	public String toString() {
		return getName();
	}
}
