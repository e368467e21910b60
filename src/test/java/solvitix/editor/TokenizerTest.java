/*
 * Checks the syntax highlighting tokenizers by building a SyntaxDocument for a language and
 * asserting the style name of the token at chosen parts of the text. The Palio test covers HTML,
 * embedded Palio constructs, JavaScript inside a script tag and a multi-line Palio comment. It
 * also checks that every position has a style the style context defines, then edits the comment
 * opener to show that later lines are restyled. Smaller tests cover Groovy, JavaScript and CSS.
 */
package solvitix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.swing.text.BadLocationException;

import org.junit.Test;

import solvitix.editor.features.SyntaxHighlightingFeature;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;

public class TokenizerTest {

	private static SyntaxDocument<ParagraphContext> document(String language, String text) throws BadLocationException {
		SyntaxDocument<ParagraphContext> document = new SyntaxDocument<>(SyntaxHighlightingFeature.createStyleContext(),
				SyntaxHighlightingFeature.getTokenizer(language));
		document.insertString(0, text, null);
		return document;
	}

	/** The style of the token at the first occurrence of part, after skip characters of it. */
	private static String style(SyntaxDocument<ParagraphContext> document, String part, int skip) throws BadLocationException {
		// Only the first occurrence of part is used, so each part is chosen to hit the intended
		// token. For example, ")\n" finds the parenthesis closing the $=( call at the end of the
		// second line.
		int at = document.getText(0, document.getLength()).indexOf(part);
		return document.getTokenInfoForPosition(at + skip).getTokenStyle();
	}

	private static void assertStyles(SyntaxDocument<ParagraphContext> document, String... partsAndStyles)
			throws BadLocationException {
		// The arguments come in pairs of part and expected style, and the part serves as the
		// assertion message, so a failure names the part that was wrong.
		for (int i = 0; i < partsAndStyles.length; i += 2) {
			assertEquals(partsAndStyles[i], partsAndStyles[i + 1], style(document, partsAndStyles[i], 0));
		}
	}

	@Test
	public void palioObjectGetsItsStylesAndACommentEditRestylesTheNextLine() throws Exception {
		SyntaxDocument<ParagraphContext> document = document(SyntaxHighlightingFeature.PALIO_LANGUAGE,
				"<b class=\"c $@v\">$html.write(\"x\", 12)</b> $*12 $*code $=(@p, {\n"
						+ "<i>in brace</i> })\n"
						+ "<script>var f = 'a'; alert($@x); { }</script> text\n"
						+ "$/* note\n"
						+ "still */ ${ @y = go(1) } $#params(Long n)\n");
		assertStyles(document, "<b", "TagMarker", "b cl", "HtmlTag", "class", "HtmlAttribute", "\"c", "StringDefault",
				"$@v", "PalioLocalVariable", "$html", "PalioMethod", "\"x\"", "StringDefault", "12)", "PalioTypes",
				"$*12", "PalioObjectID", "$*code", "PalioObjectCode", "$=", "PalioOperator", "@p", "PalioGlobalVariable",
				"in brace", "HtmlDefault", ")\n", "PalioDefault", "var", "JavaScriptKeyword", " f ", "JavaScriptDefault",
				"'a'", "StringDefault", "alert", "JavaScriptMethod", "$@x", "PalioLocalVariable", "</script", "TagMarker",
				" text", "HtmlDefault", "note", "PalioComment", "still", "PalioComment", "@y", "PalioGlobalVariable",
				"go(", "PalioMethod", "Long", "PalioTypes");
		// Every position must carry a style name that the document's style context actually
		// defines.
		for (int at = 0; at < document.getLength(); at++) {
			TokenInfo token = document.getTokenInfoForPosition(at);
			assertNotNull(token.getTokenStyle(), document.getStyleContext().getStyle(token.getTokenStyle()));
		}

		int open = document.getText(0, document.getLength()).indexOf("$/*");
		document.remove(open, 3);
		assertStyles(document, "note", "HtmlDefault", "still", "HtmlDefault", "@y", "PalioGlobalVariable");
		document.insertString(open, "$/*", null);
		assertEquals("PalioComment", style(document, "still", 0));
		document.insertString(open + 8, "*/", null);
		assertStyles(document, "note", "PalioComment", "still", "HtmlDefault");
	}

	@Test
	public void groovyTextGetsKeywordCommentAndStringStyles() throws Exception {
		// The // inside the string literal stays string text; only the // after the string starts
		// a comment.
		SyntaxDocument<ParagraphContext> document = document(SyntaxHighlightingFeature.GROOVY_LANGUAGE,
				"def s = \"a // b\" // note\n/* long\nnote */ return s\n");
		assertStyles(document, "def", "JavaKeyword", " s", "JavaDefault", "\"a", "StringDefault", "// note",
				"JavaComment", "long", "JavaComment", "note */", "JavaComment", "return", "JavaKeyword");
	}

	@Test
	public void javaScriptAndCssTextsGetTheirStyles() throws Exception {
		// The second line of the block comment keeps the comment style, and /r+/ passed as an
		// argument is styled as a regular expression.
		assertStyles(document(SyntaxHighlightingFeature.JAVA_SCRIPT_LANGUAGE, "/* a\nb */ if (x) { y(/r+/); }"),
				"b */", "JavaScriptComment", "/r+/", "RegexDefault", "}", "JavaScriptDefault");
		assertStyles(document(SyntaxHighlightingFeature.CSS_LANGUAGE, "p.x { color: red }"), "p.x", "HtmlTag",
				"color", "HtmlAttribute");
	}
}
