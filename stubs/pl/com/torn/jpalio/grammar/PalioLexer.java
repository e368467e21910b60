// Stand-in for the maker's Palio lexer (ANTLR 3): splits a piece of Palio code into the tokens the editor colours.
package pl.com.torn.jpalio.grammar;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.Lexer;

public class PalioLexer extends Lexer {
	public static final int WS = 6, NAME = 7, COMMENT = 9, LPAREN = 10, RPAREN = 11, COMMA = 12, PUNCT = 13, STRING = 14,
			OBJECT_CODE = 15, OBJECT_ID = 16, METHOD = 20, VAR_METHOD = 21, LOCAL_VAR = 23, GLOBAL_VAR = 24,
			OPERATOR = 46, LITERAL = 63;
	private static final String OPERATORS = "=!&|?:<>+-*/%#^~";

	private int last;

	public PalioLexer(CharStream input) {
		super(input);
	}

	private int la(int i) {
		return input.LA(i);
	}

	private void skip(int n) {
		while (n-- > 0) {
			input.consume();
		}
	}

	private static boolean isName(int c) {
		return c == '_' || Character.isLetterOrDigit(c);
	}

	/** Consumes a name, with dots when dotted. */
	private void name(boolean dotted) {
		while (isName(la(1)) || dotted && la(1) == '.' && isName(la(2))) {
			input.consume();
		}
	}

	private boolean commentStart(int i) {
		return la(i) == '/' && (la(i + 1) == '/' || la(i + 1) == '*');
	}

	@Override
	public void mTokens() {
		int c = la(1);
		int type = PUNCT;
		if (commentStart(1) || c == '$' && commentStart(2)) {
			type = COMMENT;
			skip(c == '$' ? 2 : 1);
			boolean multi = la(1) == '*';
			input.consume();
			while (la(1) != CharStream.EOF && !(multi && la(1) == '*' && la(2) == '/')) {
				input.consume();
			}
			skip(multi && la(1) == '*' ? 2 : 0);
		} else if (Character.isWhitespace(c)) {
			type = WS;
			while (Character.isWhitespace(la(1))) {
				input.consume();
			}
		} else if (c == '"' || c == '\'') {
			type = STRING;
			input.consume();
			while (la(1) != CharStream.EOF && la(1) != c) {
				skip(la(1) == '\\' ? 2 : 1);
			}
			skip(la(1) == c ? 1 : 0);
		} else if (Character.isDigit(c)) {
			type = LITERAL;
			name(true);
		} else if (c == '@') {
			type = GLOBAL_VAR;
			input.consume();
			name(false);
		} else if (c == '$') {
			input.consume();
			c = la(1);
			if (c == '@' && isName(la(2))) {
				type = LOCAL_VAR;
				input.consume();
				name(false);
			} else if (c == '*') {
				type = Character.isDigit(la(2)) ? OBJECT_ID : OBJECT_CODE;
				input.consume();
				name(true);
			} else if (isName(c) || c == '#' && isName(la(2))) {
				type = METHOD;
				input.consume();
				name(true);
			} else if (c == '@' || c == '{' || OPERATORS.indexOf(c) >= 0) {
				type = OPERATOR;
				do {
					input.consume();
				} while (OPERATORS.indexOf(la(1)) >= 0);
			}
		} else if (c == '.' && last == LOCAL_VAR && isName(la(2))) {
			type = VAR_METHOD;
			input.consume();
			name(false);
		} else if (isName(c)) {
			int start = getCharIndex();
			name(true);
			String word = input.substring(start, getCharIndex() - 1);
			type = word.equals("true") || word.equals("false") || word.equals("null") ? LITERAL
					: la(1) == '(' ? METHOD : NAME;
		} else if (OPERATORS.indexOf(c) >= 0) {
			type = OPERATOR;
			do {
				input.consume();
			} while (OPERATORS.indexOf(la(1)) >= 0 && !commentStart(1));
		} else {
			type = c == '(' ? LPAREN : c == ')' ? RPAREN : c == ',' ? COMMA : PUNCT;
			input.consume();
		}
		state.type = last = type;
	}
}
