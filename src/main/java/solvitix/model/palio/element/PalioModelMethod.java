/*
 * Models a function or operator call in parsed Palio code. The constructor pulls the name out of
 * the raw token text, either as a run of identifier characters or as a run of operator symbols.
 * Operator symbols are mapped to internal method names such as "add" or "equals". Name offsets
 * shift by one when the call begins with '$', and the parameter list runs from the end of the name
 * to the end of the element. The result class comes from the registry function set through
 * setRegistryMethod, or is the generic Object class when none is set.
 */
package solvitix.model.palio.element;

import solvitix.model.palio.DollarInformer;
import solvitix.model.palio.PalioModelParametrizedExpression;

import pl.com.torn.jpalio.lang.classes.PalioClassInfo;
import pl.com.torn.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.torn.jpalio.lang.classes.SharedPalioClassInfo;
import pl.com.torn.jpalio.lang.modules.PalioModuleFunctionInfo;

import torn.omea.utils.JavaUtils;

public class PalioModelMethod extends PalioModelParametrizedExpression implements DollarInformer {
	private boolean startingFromDollar;
	private PalioModuleFunctionInfo palioModuleFunctionInfo;
	private String internalMethod;

	public PalioModelMethod(int startOffset, int stopOffset, String textBetweenBounds, boolean operatorMethod, boolean startingFromDollar) {
		// Must be assigned first: findName, findOperatorName and the name offsets used below all
		// read it.
		this.startingFromDollar = startingFromDollar;
		setElementBounds(startOffset, stopOffset);
		if (operatorMethod) {
			setName(findOperatorName(textBetweenBounds));
			internalMethod = resolveInternalMethod(getName());
		} else {
			setName(findName(textBetweenBounds));
			internalMethod = getName();
		}
		// When no name was found, getNameEndOffset yields -2, so the parameter bounds start at -2.
		parameters.setElementBounds(getNameEndOffset(), getElementEnd());
	}

	/**
	 * Maps a one- or two-character operator to its internal name by its first character and, where
	 * relevant, its second. For example "+=" gives "addSelf", "<>" gives "notEquals", "=" gives
	 * "palio.setParam" and "==" gives "equals". Null gives an empty string.
	 */
	private static String resolveInternalMethod(String exp) {
		if (exp == null) {
			return "";
		}
		// Anything of three or more characters is passed through unchanged.
		if (exp.length() > 2) {
			return exp;
		}
		switch (exp.charAt(0)) {
			case '+':
				if (exp.length() > 1 && exp.charAt(1) == '+') {
					return "increment";
				} else {
					if (exp.length() > 1 && exp.charAt(1) == '=') {
						return "addSelf";
					} else {
						return "add";
					}
				}
			case '-':
				if (exp.length() > 1 && exp.charAt(1) == '-') {
					return "decrement";
				} else {
					if (exp.length() > 1 && exp.charAt(1) == '=') {
						return "subtractSelf";
					} else {
						return "subtract";
					}
				}
			case '*':
				return "multiply";
			case '/':
				return "divide";
			case '%':
				return "remainder";
			case '=':
				if (exp.length() > 1 && exp.charAt(1) == '=') {
					return "equals";
				} else {
					return "palio.setParam";
				}
			case '<':
				if (exp.length() > 1 && exp.charAt(1) == '=') {
					return "lesserOrEquals";
				} else {
					if (exp.length() > 1 && exp.charAt(1) == '>') {
						return "notEquals";
					} else {
						return "lesser";
					}
				}
			case '>':
				if (exp.length() > 1 && exp.charAt(1) == '=') {
					return "biggerOrEquals";
				} else {
					return "bigger";
				}
			case '!':
				if (exp.length() > 1 && exp.charAt(1) == '=') {
					return "notEquals";
				} else {
					return "not";
				}
			case '@':
				if (exp.length() > 1 && exp.charAt(1) == '=') {
					return "palio.setLocalParam";
				} else {
					// A lone '@' is kept as written; only "@=" is mapped.
					return exp;
				}
			case '?':
				return "if";
			case '&':
				if (exp.length() > 1 && exp.charAt(1) == '&') {
					return "and";
				} else {
					return "bitwiseAnd";
				}
			case '|':
				if (exp.length() > 1 && exp.charAt(1) == '|') {
					return "or";
				} else {
					return "bitwiseOr";
				}
			case '^':
				return "bitwiseXor";
			case '~':
				return "bitwiseNot";
			case '#':
				return "lang.getTranslation";
			// Unmapped symbols are passed through as written.
			default:
				return exp;
		}
	}

	public String getInternalName() {
		return internalMethod;
	}

	public int getNameStartOffset() {
		// Skips the leading '$' so the name span covers only the identifier.
		return startingFromDollar?getElementStart()+1:getElementStart();
	}

	public int getNameEndOffset() {
		// -2 marks a missing name. Otherwise, for example, start 5 with '$' and name "foo" gives 6
		// + 3 = 9.
		return JavaUtils.isEmpty(getName())?-2:getNameStartOffset()+getName().length();
	}

	/**
	 * Scans from just after an optional '$' to the first character that ends a name and returns
	 * the text in between. For example "$text.upper(x)" gives "text.upper". Returns null for empty
	 * text, or when no ending character occurs before the end.
	 */
	private String findName(String textBetweenBounds) {
		if (textBetweenBounds != null && textBetweenBounds.length() > 0) {
			for (int i = getRelativeNameStartOffset(); i < textBetweenBounds.length(); i++) {
				if (isNameEndOffset(textBetweenBounds, i)) {
					return textBetweenBounds.substring(getRelativeNameStartOffset(), i);
				}
			}
			return null;
		}
		return null;
	}

	private String findOperatorName(String textBetweenBounds) {
		// Same scan as findName, but it stops at the first character outside the operator set. For
		// example "+=x" gives "+=". Text made only of operator symbols yields null.
		if (textBetweenBounds != null && textBetweenBounds.length() > 0) {
			for (int i = getRelativeNameStartOffset(); i < textBetweenBounds.length(); i++) {
				if (isOperatorNameEndOffset(textBetweenBounds, i)) {
					return textBetweenBounds.substring(getRelativeNameStartOffset(), i);
				}
			}
			return null;
		}
		return null;
	}

	private int getRelativeNameStartOffset() {
		if (startingFromDollar) {
			return 1;
		} else {
			return 0;
		}
	}

	private static boolean isNameEndOffset(String text, int i) {
		// Letters, digits, '_' and '.' continue a name, so dotted module-qualified names are kept
		// whole; any other character ends it.
		return text.charAt(i) == '(' || (!Character.isDigit(text.charAt(i)) && !Character.isLetter(text.charAt(i)) && text.charAt(i) != '_' && text.charAt(i) != '.');
	}

	private static boolean isOperatorNameEndOffset(String text, int i) {
		return text.charAt(i) != '=' && text.charAt(i) != '<' && text.charAt(i) != '>' && text.charAt(i) != '!'
				&& text.charAt(i) != '@' && text.charAt(i) != '?' && text.charAt(i) != '+'
				&& text.charAt(i) != '-' && text.charAt(i) != '*' && text.charAt(i) != '/'
				&& text.charAt(i) != '%' && text.charAt(i) != '&' && text.charAt(i) != '|'
				&& text.charAt(i) != '^' && text.charAt(i) != '#' && text.charAt(i) != '~';
	}

	public boolean isDollarStartingElement() {
		return startingFromDollar;
	}

	public void setRegistryMethod(PalioModuleFunctionInfo palioModuleFunctionInfo) {
		this.palioModuleFunctionInfo = palioModuleFunctionInfo;
	}

	public PalioClassInfo getResultClass() {
		// With no registry function the type is unknown, so Object is reported.
		if (palioModuleFunctionInfo == null) {
			return SharedPalioClassInfo.getClassObject();
		} else {
			try {
				return palioModuleFunctionInfo.getResultClass();
			} catch (PalioClassRegistryException e) {
				// A registry lookup failure is printed and reported as a null result class.
				e.printStackTrace();
				return null;
			}
		}
	}

	public String toString() {
		// Prints the name with its '$' prefix when present, e.g. "$foo()".
		return (startingFromDollar?"$"+getName():getName())+"()";
	}
}
