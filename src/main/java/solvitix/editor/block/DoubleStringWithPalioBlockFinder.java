package solvitix.editor.block;

import java.util.List;

import solvitix.editor.ParagraphContext;

/**
 * A "..." string; in a Palio object's HTML or JavaScript it may hold Palio code.
 */
public class DoubleStringWithPalioBlockFinder extends BlockFinder {

	@Override
	public List<LanguageBlock> findBlocks(ParagraphContext context, char[] text, int offset, int length, int objectType) {
		// Strings in Groovy objects (22067) never hold Palio code; the flag applies only outside
		// Palio code.
		return findString(context, text, offset, length, objectType, '"', PALIO_STRING, DOUBLE_STRING, objectType != 22067);
	}
}
