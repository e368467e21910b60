/*
 * Models a cast expression in the parsed Palio tree: the element spans from the start of the cast
 * type to the end of the casted expression, and both are exposed as its two children. Its result
 * class is the one given through setCastClass; until that is set, the inherited result class is
 * used.
 */
package solvitix.model.palio.element;

import java.util.Arrays;
import java.util.List;

import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioModelExpression;

import pl.com.torn.jpalio.lang.classes.PalioClassInfo;
import pl.com.torn.jpalio.lang.classes.PalioClassRegistryException;

public class PalioModelClassCast extends PalioModelExpression {
	private final PalioModelClassElement castType;
	private final PalioModelExpression castedExpression;
	private PalioClassInfo castClass;
	private List<PalioModelElement> children;

	public PalioModelClassCast(PalioModelClassElement castType, PalioModelExpression castedExpression) {
		// Bounds are taken from the arguments before the fields are assigned, so both arguments
		// must be non-null.
		setElementBounds(castType.getElementStart(), castedExpression.getElementEnd());
		this.castType = castType;
		this.castedExpression = castedExpression;
	}

	public void setCastClass (PalioClassInfo castClass) {
		this.castClass = castClass;
	}

	public List<PalioModelElement> getChildren() {
		// The children list is built once on first request and reused; Arrays.asList gives a
		// fixed-size list of exactly the two sub-elements.
		if (children == null) {
			children = Arrays.<PalioModelElement>asList(castType, castedExpression);
		}
		return children;
	}

	/**
	 * A cast has no separate name token, so the name span is the whole element.
	 */
	public int getNameStartOffset() {
		return getElementStart();
	}

	public int getNameEndOffset() {
		return getElementEnd();
	}

	public PalioModelClassElement getCastType() {
		return castType;
	}

	public PalioModelExpression getCastedExpression() {
		return castedExpression;
	}

	public String getName() {
		// Always throws; callers must not ask a cast for its name.
		throw new RuntimeException("getName() shouldn't be invoked on PalioModelClassCast");
	}

	public String toString() {
		return "class cast";
	}

	public PalioClassInfo getResultClass() throws PalioClassRegistryException {
		// An assigned cast class takes precedence over anything the superclass would compute.
		if (castClass != null) {
			return castClass;
		}
		return super.getResultClass();
	}
}
