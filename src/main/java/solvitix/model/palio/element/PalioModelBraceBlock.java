package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelExpression;

/**
 * A block of HTML with nested Palio: "{ ... }" as an argument, "${ ... }" of SuperPalio, or the whole text.
 */
public class PalioModelBraceBlock extends PalioModelExpression {
	public PalioModelBraceBlock(int startOffset, int stopOffset) {
		setElementBounds(startOffset, stopOffset);
		// The generator renames SuperPalio blocks to "${}".
		setName("{}");
	}
}
