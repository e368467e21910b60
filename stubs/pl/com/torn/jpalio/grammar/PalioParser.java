// Stand-in for the maker's Palio grammar parser: a recursive-descent parser of an object's text into an
// ANTLR CommonTree (each node's token keeps its char offsets, line and column) and the syntax errors.
package pl.com.torn.jpalio.grammar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.MismatchedTokenException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;

public class PalioParser {
    /** Node types; single characters expected in errors use their char code as type. */
    public static final int TEMPLATE = 1, METHOD = 2, OPERATOR = 3, LOCAL_VARIABLE = 4, LOCAL_VARIABLE_METHOD = 5,
            OBJECT_ID = 6, OBJECT_CODE = 7, PARAMS = 8, PARAM = 9, IMPORT = 10, STRING = 11, CONSTANT = 12,
            BLOCK = 13, SUPER_PALIO = 14, ASSIGN = 15, AND = 16, OR = 17, NOT = 18, QUESTION = 19,
            CLASS_NAME = 20, NAME = 21, COMMENT_END = 22;
    public static final String[] tokenNames = {"<invalid>", "TEMPLATE", "METHOD", "OPERATOR", "LOCAL_VARIABLE",
            "LOCAL_VARIABLE_METHOD", "OBJECT_ID", "OBJECT_CODE", "PARAMS", "PARAM", "IMPORT", "STRING", "CONSTANT",
            "BLOCK", "SUPER_PALIO", "ASSIGN", "AND", "OR", "NOT", "QUESTION", "a class name", "a name", "'*/'"};
    private static final String OPERATOR_CHARS = "=<>!@?+-*/%&|^~#";

    private final String s;
    private final int[] breaks;
    private final List<RecognitionException> errors = new ArrayList<>();
    private int p;

    public PalioParser(String text) {
        s = text;
        breaks = IntStream.range(0, text.length()).filter(i -> text.charAt(i) == '\n').toArray();
    }

    /** Parses the whole text; the errors met are in getErrors(). */
    public CommonTree parse() {
        p = 0;
        CommonTree root = node(TEMPLATE, 0);
        try {
            content(root, false);
        } catch (RecognitionException e) {
            errors.add(e);
        }
        return end(root);
    }

    public List<RecognitionException> getErrors() {
        return errors;
    }

    /** A readable name of a token type. */
    public static String describe(int type) {
        if (type == Token.EOF)
            return "the end of the text";
        return type >= ' ' ? "'" + (char) type + "'" : tokenNames[type];
    }

    /** HTML text with Palio constructs, up to the end or (in a block) the closing brace. */
    private void content(CommonTree parent, boolean inBlock) throws RecognitionException {
        int depth = 0;
        while (p < s.length()) {
            char c = s.charAt(p);
            if (c == '$') {
                int start = p;
                try {
                    add(parent, dollar());
                } catch (RecognitionException e) {
                    errors.add(e);
                    p = Math.max(e.index, start + 1);
                }
                continue;
            }
            if (inBlock && c == '}' && depth-- == 0)
                return;
            if (inBlock && c == '{')
                depth++;
            p++;
        }
        if (inBlock)
            throw expected('}');
    }

    /** A construct opened by '$', or null for a comment or a literal dollar. */
    private CommonTree dollar() throws RecognitionException {
        int start = p;
        char c = at(p + 1);
        if (c == '$') {
            p += 2;
            return null;
        }
        if (c == '/' && at(p + 2) == '/') {
            while (p < s.length() && s.charAt(p) != '\n')
                p++;
            return null;
        }
        if (c == '/' && at(p + 2) == '*') {
            int close = s.indexOf("*/", p + 3);
            p = close < 0 ? s.length() : close + 2;
            if (close < 0)
                throw expected(COMMENT_END);
            return null;
        }
        if (c == '{')
            return superPalio();
        p++;
        if (c == '@' && nameStart(at(p + 1))) {
            p++;
            return localVariable(start);
        }
        if (c == '*' && nameChar(at(p + 1))) {
            p++;
            boolean digits = Character.isDigit(at(p));
            while (nameChar(at(p)))
                digits &= Character.isDigit(s.charAt(p++));
            CommonTree n = head(node(digits ? OBJECT_ID : OBJECT_CODE, start));
            if (at(p) == '(')
                arguments(n);
            return end(n);
        }
        if (c == '#' && s.startsWith("params", p + 1) && !nameChar(at(p + 7))) {
            p += 7;
            CommonTree n = node(PARAMS, start);
            expect('(');
            for (boolean first = true; !closed(first); first = false) {
                CommonTree param = node(PARAM, p);
                param.addChild(name(CLASS_NAME, true));
                skipSpaces();
                param.addChild(name(NAME, false));
                add(n, end(param));
            }
            return end(n);
        }
        if (nameStart(c)) {
            name(NAME, true);
            if (s.substring(start + 1, p).equals("import")) {
                CommonTree n = node(IMPORT, start);
                expect('(');
                skipSpaces();
                int from = p;
                while (nameChar(at(p)) || at(p) == '.' || at(p) == '*')
                    p++;
                if (p == from)
                    throw fill(new EarlyExitException());
                add(n, end(node(NAME, from)));
                skipSpaces();
                expect(')');
                return end(n);
            }
            return call(head(node(METHOD, start)));
        }
        if (OPERATOR_CHARS.indexOf(c) >= 0) {
            while (OPERATOR_CHARS.indexOf(at(p)) >= 0)
                p++;
            return call(head(node(OPERATOR, start)));
        }
        throw noViableAlt("a Palio construct after '$'");
    }

    /** A local variable (p after its '@' and name start), with a method when followed by ".name(". */
    private CommonTree localVariable(int start) throws RecognitionException {
        while (nameChar(at(p)))
            p++;
        CommonTree variable = end(node(LOCAL_VARIABLE, start));
        if (at(p) != '.' || !nameStart(at(p + 1)))
            return variable;
        CommonTree n = node(LOCAL_VARIABLE_METHOD, start);
        n.addChild(variable);
        p++;
        n.addChild(name(NAME, false));
        return call(head(n));
    }

    private CommonTree call(CommonTree n) throws RecognitionException {
        if (at(p) != '(')
            throw expected('(');
        arguments(n);
        return end(n);
    }

    /** "(expr, ...)": the arguments become children of the node. */
    private void arguments(CommonTree n) throws RecognitionException {
        expect('(');
        for (boolean first = true; !closed(first); first = false)
            add(n, argument());
    }

    /** After '(' or an element: true at ')' (consumed), else consumes a ',' before the next element. */
    private boolean closed(boolean first) throws RecognitionException {
        skipSpaces();
        if (at(p) == ')') {
            p++;
            return true;
        }
        if (!first) {
            if (at(p) != ',')
                throw expected(')');
            p++;
            skipSpaces();
        }
        return false;
    }

    /** An argument of a Palio method. */
    private CommonTree argument() throws RecognitionException {
        char c = at(p);
        int start = p;
        if (c == '$') {
            CommonTree n = dollar();
            skipSpaces();
            return n != null ? n : argument();
        }
        if (c == '{') {
            p++;
            CommonTree n = node(BLOCK, start);
            content(n, true);
            p++;
            return end(n);
        }
        if (c == '@' && nameStart(at(p + 1))) {
            p++;
            while (nameChar(at(p)))
                p++;
            return end(node(CONSTANT, start));
        }
        CommonTree n = constant();
        if (n != null)
            return n;
        if (nameStart(c))
            return end(name(CONSTANT, true));
        throw noViableAlt("an argument");
    }

    /** A quoted string or a number, or null. */
    private CommonTree constant() throws RecognitionException {
        int start = p;
        char c = at(p);
        if (c == '"' || c == '\'') {
            for (p++; at(p) != c; p++) {
                if (p >= s.length())
                    throw expected(c);
                if (s.charAt(p) == '\\')
                    p++;
            }
            p++;
            return end(node(c == '"' ? STRING : CONSTANT, start));
        }
        if (Character.isDigit(c) || c == '-' && Character.isDigit(at(p + 1))) {
            p++;
            while (Character.isDigit(at(p)) || at(p) == '.' && Character.isDigit(at(p + 1)))
                p++;
            return end(node(CONSTANT, start));
        }
        return null;
    }

    /** "${ statement; ... }": assignments and expressions of SuperPalio. */
    private CommonTree superPalio() throws RecognitionException {
        CommonTree n = node(SUPER_PALIO, p);
        p += 2;
        while (true) {
            skipSpaces();
            if (p >= s.length())
                throw expected('}');
            if (at(p) == '}') {
                p++;
                return end(n);
            }
            if (at(p) == ';') {
                p++;
                continue;
            }
            add(n, statement());
            skipSpaces();
            if (at(p) != ';' && at(p) != '}')
                throw expected(';');
        }
    }

    private CommonTree statement() throws RecognitionException {
        int start = p;
        if (at(p) == '@') {
            CommonTree variable = primary();
            skipSpaces();
            if (variable.getType() == LOCAL_VARIABLE && at(p) == '=' && at(p + 1) != '=') {
                p++;
                CommonTree n = node(ASSIGN, start);
                n.addChild(variable);
                n.addChild(question());
                return end(n);
            }
            p = start;
        }
        return question();
    }

    private CommonTree question() throws RecognitionException {
        skipSpaces();
        int start = p;
        CommonTree condition = binary(OR);
        if (!next("?"))
            return condition;
        CommonTree n = node(QUESTION, start);
        n.addChild(condition);
        n.addChild(question());
        skipSpaces();
        expect(':');
        n.addChild(question());
        return end(n);
    }

    /** Operands joined by "||" (OR) or "&&" (AND). */
    private CommonTree binary(int type) throws RecognitionException {
        skipSpaces();
        int start = p;
        String operator = type == OR ? "||" : "&&";
        CommonTree first = type == OR ? binary(AND) : unary();
        if (!next(operator))
            return first;
        CommonTree n = node(type, start);
        n.addChild(first);
        do
            n.addChild(type == OR ? binary(AND) : unary());
        while (next(operator));
        return end(n);
    }

    private CommonTree unary() throws RecognitionException {
        skipSpaces();
        if (at(p) != '!' || at(p + 1) == '=')
            return primary();
        CommonTree n = node(NOT, p++);
        n.addChild(unary());
        return end(n);
    }

    private CommonTree primary() throws RecognitionException {
        skipSpaces();
        int start = p;
        char c = at(p);
        if (c == '(') {
            p++;
            CommonTree n = question();
            skipSpaces();
            expect(')');
            return n;
        }
        if (c == '@' && nameStart(at(p + 1))) {
            p++;
            return localVariable(start);
        }
        CommonTree n = constant();
        if (n != null)
            return n;
        if (nameStart(c)) {
            name(NAME, true);
            String word = s.substring(start, p);
            return word.equals("true") || word.equals("false") ? end(node(CONSTANT, start))
                    : call(head(node(METHOD, start)));
        }
        throw noViableAlt("a SuperPalio expression");
    }

    /** A name (qualified by dots if asked), as a leaf node. */
    private CommonTree name(int type, boolean qualified) throws RecognitionException {
        if (!nameStart(at(p)))
            throw expected(type);
        int start = p;
        while (nameChar(at(p)) || qualified && at(p) == '.' && nameStart(at(p + 1)))
            p++;
        return end(node(type, start));
    }

    private void add(CommonTree parent, CommonTree child) {
        if (child != null)
            parent.addChild(child);
    }

    private CommonTree node(int type, int start) {
        CommonToken token = new CommonToken(type, null);
        token.setStartIndex(start);
        position(token, start);
        CommonTree n = new CommonTree(token);
        n.setTokenStartIndex(start);
        return n;
    }

    /** Names the node by its text so far (a method's head before its arguments). */
    private CommonTree head(CommonTree n) {
        n.getToken().setText(s.substring(n.getTokenStartIndex(), p));
        return n;
    }

    /** Closes the node at the current position; a node without a name is named by its text or type. */
    private CommonTree end(CommonTree n) {
        CommonToken token = (CommonToken) n.getToken();
        token.setStopIndex(p - 1);
        n.setTokenStopIndex(p - 1);
        if (token.getText() == null)
            token.setText(n.getChildCount() == 0 ? s.substring(n.getTokenStartIndex(), p) : tokenNames[n.getType()]);
        return n;
    }

    private void position(Token token, int offset) {
        int i = Arrays.binarySearch(breaks, offset);
        int before = i >= 0 ? i : -i - 1;
        token.setLine(before + 1);
        token.setCharPositionInLine(offset - (before == 0 ? 0 : breaks[before - 1] + 1));
    }

    private void expect(char c) throws RecognitionException {
        if (at(p) != c)
            throw expected(c);
        p++;
    }

    private RecognitionException expected(int type) {
        MismatchedTokenException e = new MismatchedTokenException();
        e.expecting = type;
        return fill(e);
    }

    private RecognitionException noViableAlt(String description) {
        NoViableAltException e = new NoViableAltException();
        e.grammarDecisionDescription = description;
        return fill(e);
    }

    /** Sets the position and the offending token (one character, or EOF) of an error at the current position. */
    private RecognitionException fill(RecognitionException e) {
        int end = Math.min(p, s.length());
        CommonToken token = new CommonToken(p < s.length() ? s.charAt(p) : Token.EOF, p < s.length() ? s.substring(p, p + 1) : null);
        token.setStartIndex(end);
        token.setStopIndex(end);
        position(token, end);
        e.token = token;
        e.index = end;
        e.c = token.getType();
        e.line = token.getLine();
        e.charPositionInLine = token.getCharPositionInLine();
        return e;
    }

    /** Consumes the operator if it follows (after spaces); else stays. */
    private boolean next(String operator) {
        int start = p;
        skipSpaces();
        if (s.startsWith(operator, p)) {
            p += operator.length();
            return true;
        }
        p = start;
        return false;
    }

    private void skipSpaces() {
        while (Character.isWhitespace(at(p)))
            p++;
    }

    private char at(int i) {
        return i < s.length() ? s.charAt(i) : '\0';
    }

    private static boolean nameStart(char c) {
        return Character.isLetter(c) || c == '_';
    }

    private static boolean nameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
