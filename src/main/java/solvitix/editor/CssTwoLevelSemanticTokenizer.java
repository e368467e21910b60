/*
 * Uses CSS as objectType, so lines outside open constructs go to CssBlockFinder.
 */
package solvitix.editor;

import solvitix.editor.block.BlockFinder;

/**
 * Tokenizes CSS text.
 */
public class CssTwoLevelSemanticTokenizer extends PalioTwoLevelLexicalTokenizer {

	public CssTwoLevelSemanticTokenizer() {
		super(BlockFinder.CSS);
	}
}
