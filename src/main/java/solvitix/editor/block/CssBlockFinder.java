/*
 * Scans the line with its mode taken from the top of the browser context: plain CSS, inside a rule
 * or inside a comment. Entering a rule or comment pushes its context, leaving one pops it, and the
 * mode is re-read after each.
 */
package solvitix.editor.block;

import java.util.List;

import solvitix.editor.ParagraphContext;

/**
 * CSS: selectors, { rule } bodies with their property names, and /* *&#47; comments, the last two
 * kept open in the context across lines.
 */
public class CssBlockFinder extends BlockFinder {

	@Override
	public List<LanguageBlock> findBlocks(ParagraphContext context, char[] text, int offset, int length, int objectType) {
		LanguageBlockContainer blocks = new LanguageBlockContainer();
		int end = offset + length, start = offset, mode = context.getLastContextOnBrowser();
		for (int i = offset; i < end;) {
			int type = mode == CSS_COMMENT || mode == CSS_RULE ? mode : CSS;
			// E.g. "a{color: red}" from plain mode: "a" CSS, "{" CSS_RULE (pushed), "color"
			// CSS_PROPERTY since a colon follows after spaces, ": red}" CSS_RULE ending at the
			// brace, which pops. A property is recognised only if its colon is on the same line.
			if (mode == CSS_COMMENT ? startsWith(text, i, end, "*/") : mode == CSS_RULE && text[i] == '}') {
				i += mode == CSS_COMMENT ? 2 : 1;
				add(blocks, start, i, type);
				context.removeLastContextFromBrowser();
			} else if (mode != CSS_COMMENT && (startsWith(text, i, end, "/*") || mode != CSS_RULE && text[i] == '{')) {
				add(blocks, start, i, type);
				boolean rule = text[i] == '{';
				context.addBrowserLexerContext(rule ? CSS_RULE : CSS_COMMENT);
				add(blocks, i, i += rule ? 1 : 2, rule ? CSS_RULE : CSS_COMMENT);
			} else if (mode == CSS_RULE && (Character.isLetter(text[i]) || text[i] == '-')) {
				int j = i;
				while (j < end && (Character.isLetterOrDigit(text[j]) || text[j] == '-')) {
					j++;
				}
				int k = j;
				while (k < end && text[k] == ' ') {
					k++;
				}
				if (k < end && text[k] == ':') {
					add(blocks, start, i, type);
					add(blocks, i, j, CSS_PROPERTY);
					start = j;
				}
				i = j;
				continue;
			} else {
				i++;
				continue;
			}
			start = i;
			mode = context.getLastContextOnBrowser();
		}
		// Leftover text is typed by the mode still open, which carries into the next line.
		add(blocks, start, end, mode == CSS_COMMENT || mode == CSS_RULE ? mode : CSS);
		return blocks;
	}
}
