package solvitix.editor;

import solvitix.editor.block.BlockFinder;

/**
 * Tokenizes JavaScript text (which may hold Palio code).
 */
public class JavaScriptTwoLevelSemanticTokenizer extends PalioTwoLevelSemanticTokenizer {

	/**
	 * With JAVASCRIPT as object type, findNext starts each unopened line in JavaScript rather than
	 * HTML.
	 */
	public JavaScriptTwoLevelSemanticTokenizer() {
		super(BlockFinder.JAVASCRIPT);
	}
}
