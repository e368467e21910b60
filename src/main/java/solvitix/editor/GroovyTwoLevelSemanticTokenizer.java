/*
 * Extends the lexical tokenizer by rewriting the types of the tokens it produced according to
 * their neighbours, after the superclass has built the whole set for the line.
 */
package solvitix.editor;

import torn.editor.syntax.DefaultTokenSet;

public class GroovyTwoLevelSemanticTokenizer extends GroovyTwoLevelLexicalTokenizer{
	public DefaultTokenSet tokenizeLine(ParagraphContext lineContext, char[] text, int offset, int length, int absoluteOffset) {
		DefaultTokenSet paragraphFullContext = super.tokenizeLine(lineContext, text, offset, length, absoluteOffset);
		
		final int tCount = paragraphFullContext.getTokenCount();
		
		// The last token is never visited, so it keeps its lexical type.
		for (int i = 0; i < tCount - 1; i++) {
			final int thisType = paragraphFullContext.getTokenType(i);
			final int nextType = paragraphFullContext.getTokenType(i + 1);
			
			// A 22130 token becomes 22132 if the next token is 22132; otherwise it becomes 22072
			// if the previous token is 22072.
			if (thisType == 22130) {
				if (nextType == 22132) { //new keywords
					 paragraphFullContext.setTokenType(i, 22132);
				} else if (i != 0) {
					int prevType = paragraphFullContext.getTokenType(i - 1);
					
					if (prevType == 22072) {
						paragraphFullContext.setTokenType(i, 22072);
					}
			    }
			} else if (thisType == 2139) {
				if (nextType == 2232) { // Object functions
					paragraphFullContext.setTokenType(i, 2232);
				}
			} else if (thisType == 26110 || thisType == 26108 ||	thisType == 26111) {
				// adjacent parameter tokens are merged into the parameter default type
				if (nextType == 26110 || nextType == 26108 || nextType == 26111) {
					paragraphFullContext.setTokenType(i, 26084);
                }
			
			    if (i != 0) {
			    	int prevType = paragraphFullContext.getTokenType(i - 1);
			    
			    	// Rewrites from the previous iteration are visible here. For example, 26110,
			    	// 26108, 26111 followed by another type all become 26084. A run that ends the
			    	// line, such as 26110, 26108, keeps its final 26108.
			    	if (prevType == 26084) { // the last token of a run
			    		paragraphFullContext.setTokenType(i, 26084);
			    	}
				}
			}
		}
		
		return paragraphFullContext;
	}
	
	public final String toString() {
		return "GroovyTwoLevelSemanticTokenizer[]";
	}
}
