/*
 * Models SuperPalio disjunction, named "||"; its result class is Boolean.
 */
package solvitix.model.palio.element.superPalio;

/**
 * SuperPalio "a || b".
 */
public class SuperPalioModelDisjunction extends SuperPalioModelBoolean {
	public SuperPalioModelDisjunction(int startOffset, int stopOffset) {
		super(startOffset, stopOffset, "||");
	}
}
