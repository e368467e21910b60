// Stand-in for the maker's Palio grammar error texts: a readable message for each kind of syntax error.
package pl.com.torn.jpalio.grammar;

import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.MismatchedTokenException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;

public class PalioRecognitionExceptionResolver {
    public static String getExceptionMessage(RecognitionException e) {
        String found = e.token == null || e.token.getType() == Token.EOF ? PalioParser.describe(Token.EOF)
                : "'" + e.token.getText() + "'";
        if (e instanceof MismatchedTokenException)
            return "Expected " + PalioParser.describe(((MismatchedTokenException) e).expecting) + " but found " + found;
        if (e instanceof NoViableAltException)
            return "Unexpected " + found + " where " + ((NoViableAltException) e).grammarDecisionDescription + " should be";
        if (e instanceof EarlyExitException)
            return "Expected at least one element before " + found;
        return "Syntax error at " + found;
    }
}
