/*
 * Models a Palio constant by turning its source text into a Java value; the class of that value
 * becomes the element's result class.
 */
package solvitix.model.palio.element;

import java.math.BigDecimal;

import solvitix.model.palio.PalioModelExpression;

import pl.com.torn.jpalio.lang.classes.PalioClassInfo;
import pl.com.torn.jpalio.lang.classes.SharedPalioClassInfo;

/**
 * A constant: a quoted text, a number, true/false, or a bare word or "@name" (texts). Its name is its source text.
 */
public class PalioModelConstant extends PalioModelExpression {
	private final Object value;

	public PalioModelConstant(int startOffset, int stopOffset, String textBetweenBounds) {
		setElementBounds(startOffset, stopOffset);
		setName(textBetweenBounds);
		value = resolveValueFromToken(textBetweenBounds);
	}

	/**
	 * Tries the forms in this order. "true" or "false" gives a Boolean. An optionally negative run
	 * of digits gives a Long, and digits with one decimal point give a BigDecimal. Text starting
	 * with a quote loses its first and last characters. Anything else stays as text. For example,
	 * "-12" gives Long -12, "3.50" gives BigDecimal 3.50 and "'ab'" gives "ab".
	 */
	protected Object resolveValueFromToken(String text) {
		if (text.equals("true") || text.equals("false")) {
			return Boolean.valueOf(text);
		} else if (text.matches("-?\\d+")) {
			return Long.valueOf(text);
		} else if (text.matches("-?\\d+\\.\\d+")) {
			return new BigDecimal(text);
		} else if (text.startsWith("'")) {
			return text.substring(1, text.length() - 1);
		}
		return text;
	}

	public PalioClassInfo getResultClass() {
		// Looks up the registry's class info for the value's Java class; for example, "7" gives
		// Long.
		return SharedPalioClassInfo.getSharedRegistry().getClassInfo(value.getClass());
	}
}
