/*
 * findString with palio off, so '$' never opens Palio code; typed PALIO_SINGLE_STRING within Palio
 * code, else SINGLE_STRING.
 */
package solvitix.editor.block;

import java.util.List;

import solvitix.editor.ParagraphContext;

/**
 * A '...' string.
 */
public class SingleStringBlockFinder extends BlockFinder {

	@Override
	public List<LanguageBlock> findBlocks(ParagraphContext context, char[] text, int offset, int length, int objectType) {
		return findString(context, text, offset, length, objectType, '\'', PALIO_SINGLE_STRING, SINGLE_STRING, false);
	}
}
