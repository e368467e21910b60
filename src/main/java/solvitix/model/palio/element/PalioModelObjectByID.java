/*
 * Models an object reference written as a two-character prefix followed by an identifier and
 * printed as "$*" plus the name. The name is read from the token text after that prefix and ends
 * at the first character other than a letter, digit or '_'. Its span is measured from element
 * start plus two.
 */
package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelParametrizedExpression;

import torn.omea.utils.JavaUtils;

public class PalioModelObjectByID extends PalioModelParametrizedExpression {
	public PalioModelObjectByID(int startOffset, int stopOffset, String textBetweenBounds) {
		setElementBounds(startOffset, stopOffset);
		setName(findName(textBetweenBounds));
	}

	public int getNameStartOffset() {
		return getElementStart()+2;
	}

	public int getNameEndOffset() {
		// -2 marks a missing name; e.g. start 10 with name "ab" gives 12 + 2 = 14.
		return JavaUtils.isEmpty(getName())?-2:getNameStartOffset()+getName().length();
	}

	/**
	 * Unlike the method-call scan, a name that runs to the end of the text is returned whole. For
	 * example "$*abc" gives "abc" at the last index, and "$*id(x)" gives "id". Text of two
	 * characters or fewer skips the loop and yields null.
	 */
	private String findName(String textBetweenBounds) {
		if (textBetweenBounds != null && textBetweenBounds.length() > 0) {
			for (int i = getRelativeNameStartOffset(); i < textBetweenBounds.length(); i++) {
				if (isNameEndOffset(textBetweenBounds, i)) {
					return textBetweenBounds.substring(getRelativeNameStartOffset(), i);
				} else {
					if (i+1 == textBetweenBounds.length()) {
						return textBetweenBounds.substring(getRelativeNameStartOffset(), i+1);
					}
				}
			}
			return null;
		}
		return null;
	}

	public int getRelativeNameStartOffset() {
		return 2;
	}

	private static boolean isNameEndOffset(String text, int i) {
		// A dot ends the name here, so dotted names are not kept whole.
		return text.charAt(i) == '(' || (!Character.isDigit(text.charAt(i)) && !Character.isLetter(text.charAt(i)) && text.charAt(i) != '_');
	}

	public String toString() {
		return "$*"+getName();
	}
}
