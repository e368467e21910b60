/*
 * Models SuperPalio conjunction, named "&&"; its result class is Boolean.
 */
package solvitix.model.palio.element.superPalio;

/**
 * SuperPalio "a && b".
 */
public class SuperPalioModelConjunction extends SuperPalioModelBoolean {
	public SuperPalioModelConjunction(int startOffset, int stopOffset) {
		super(startOffset, stopOffset, "&&");
	}
}
