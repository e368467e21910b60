/*
 * Models SuperPalio negation, named "!"; its result class is Boolean.
 */
package solvitix.model.palio.element.superPalio;

/**
 * SuperPalio "!a".
 */
public class SuperPalioModelNegation extends SuperPalioModelBoolean {
	public SuperPalioModelNegation(int startOffset, int stopOffset) {
		super(startOffset, stopOffset, "!");
	}
}
