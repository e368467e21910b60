/*
 * A double-quoted string constant whose value is the token text as given, whose result type is
 * always the shared String class, and whose name span covers the whole element.
 */
package solvitix.model.palio.element;

import pl.com.torn.jpalio.lang.classes.PalioClassInfo;
import pl.com.torn.jpalio.lang.classes.SharedPalioClassInfo;

public class PalioModelDoubleQuoteString extends PalioModelConstant {
	public PalioModelDoubleQuoteString(int startOffset, int stopOffset, String textBetweenBounds) {
		super(startOffset, stopOffset, textBetweenBounds);
	}

	protected Object resolveValueFromToken(String text) {
		// The text is returned unchanged; no quotes are stripped or escapes processed here.
		return text;
	}

	public PalioClassInfo getResultClass() {
		return SharedPalioClassInfo.getClassString();
	}

	public int getNameStartOffset() {
		return getElementStart();
	}

	public int getNameEndOffset() {
		return getElementEnd();
	}

	public String toString() {
		return "\"\"";
	}
}
