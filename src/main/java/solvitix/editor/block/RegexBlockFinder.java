/*
 * Scans past the opening '/', skipping escaped characters and ignoring '/' inside [...], then
 * takes trailing letters as flags.
 */
package solvitix.editor.block;

import java.util.List;

import solvitix.editor.ParagraphContext;

/**
 * A JavaScript /regex/flags at text[offset]; a '/' not closed in the line is plain JavaScript.
 */
public class RegexBlockFinder extends BlockFinder {

	@Override
	public List<LanguageBlock> findBlocks(ParagraphContext context, char[] text, int offset, int length, int objectType) {
		LanguageBlockContainer blocks = new LanguageBlockContainer();
		int end = offset + length, i = offset + 1;
		boolean inClass = false;
		for (; i < end && (text[i] != '/' || inClass); i++) {
			if (text[i] == '\\') {
				i++;
			} else if (text[i] == '[' || text[i] == ']') {
				inClass = text[i] == '[';
			}
		}
		if (i < end) {
			// E.g. "/a[/]b/gi;" yields the 64193 block "/a[/]b/gi".
			while (++i < end && Character.isLetter(text[i])) {
			}
			add(blocks, offset, i, 64193);
		} else {
			add(blocks, offset, offset + 1, JAVASCRIPT);
		}
		return blocks;
	}
}
