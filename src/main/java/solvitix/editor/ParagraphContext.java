/*
 * Tracks where a lexer is inside a paragraph by keeping two stacks of integer context codes, one
 * for server code and one for browser code, plus a flag naming which stack is active and an
 * optional escape-character array. addContext routes each new code to a stack and switches to
 * server mode on code 22067, while removeContext pops from whichever stack the flag names. The
 * isBrowserContextAfter… methods scan the server stack from its top down to a stopping code to
 * decide whether the lexer is back in browser context after a given token. The getLastContext… and
 * getForceContext… methods pick the top-most code that is not filtered out, with 1 meaning no
 * context. equals and hashCode compare both stacks and the flag but not the escape characters.
 */
package solvitix.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import solvitix.editor.block.BlockFinder;

import torn.editor.syntax.ParagraphState;

public class ParagraphContext implements ParagraphState {

	/**
	 * Values for lastContextType: true means the browser stack is active, false means the server
	 * stack is.
	 */
	public static final boolean BROWSER = true;
	public static final boolean SERVER = false;

	/**
	 * Stacks of context codes whose top is the last list element; the add methods reject codes of
	 * zero or below.
	 */
	protected List<Integer> serverLexerContext, browserLexerContext;
	protected boolean lastContextType;
	protected char[] escapeChar;

	public List<Integer> getServerLexerContext() {
		return serverLexerContext;
	}

	public void setServerLexerContext(List<Integer> serverLexerContext) {
		this.serverLexerContext = serverLexerContext;
	}

	public List<Integer> getBrowserLexerContext() {
		return browserLexerContext;
	}

	public void setBrowserLexerContext(List<Integer> browserLexerContext) {
		this.browserLexerContext = browserLexerContext;
	}

	public final boolean getLastContextType() {
		return lastContextType;
	}

	public final void setLastContextType(boolean lastContextType) {
		this.lastContextType = lastContextType;
	}

	public void addServerLexerContext(int type) {
		if (type <= 0) {
			throw new IllegalArgumentException("Token context must be > 0");
		}
		serverLexerContext.add(type);
	}

	public void addBrowserLexerContext(int type) {
		if (type <= 0) {
			throw new IllegalArgumentException("Token context must be > 0");
		}
		browserLexerContext.add(type);
	}

	public void clear() {
		serverLexerContext.clear();
		browserLexerContext.clear();

		escapeChar = null;
	}

	/**
	 * Counts every occurrence of code 24073 anywhere in the server stack, not only at the top.
	 */
	public final int getNumberOfJavaBrackets() {
		int numberOfJavaParen = 0;

		int i = 0;
		int j = serverLexerContext.size();
		while (i < j) {
			if (serverLexerContext.get(i) == 24073) {
				numberOfJavaParen++;
			}
			i++;
		}

		return numberOfJavaParen;
	}

	public final int getNumberOfPalioParen() {
		int numberOfPalioParen = 0;

		int i = 0;
		int j = serverLexerContext.size();
		while (i < j) {
			if (serverLexerContext.get(i) == 8025) {
				numberOfPalioParen++;
			}
			i++;
		}
		return numberOfPalioParen;
	}

	/**
	 * Counts only code 26079 immediately followed by 56169, so [26079, 56169, 26079] gives 1.
	 */
	public final int getNumberOfPalioParameterParen() {
		int numberOfPalioParameterParen = 0;

		int i = 0;
		int j = serverLexerContext.size();
		while (i < j) {
			if (serverLexerContext.get(i) == 26079 && i + 1 < j
					&& serverLexerContext.get(i + 1) == 56169) {
				numberOfPalioParameterParen++;
			}
			i++;
		}
		return numberOfPalioParameterParen;
	}

	public final int getNumberOfBraces() {

		int numberOfBraces = 0;

		int i = 0;
		int j = serverLexerContext.size();
		while (i < j) {
			if (serverLexerContext.get(i) == 52157) {
				numberOfBraces++;
			}
			i++;
		}
		return numberOfBraces;
	}

	public final char[] getEscapeChar() {
		return escapeChar;
	}

	/**
	 * Stores a clone, so later changes to the caller's array do not reach this context.
	 */
	public void setEscapeChar(char[] escapeChar) {
		this.escapeChar = escapeChar != null ? escapeChar.clone() : null;
	}

	/**
	 * Keeps the given lists and array as passed, so the add, remove and clear methods change the
	 * caller's lists too.
	 */
	public ParagraphContext(List<Integer> serverLexerContext, List<Integer> browserLexerContext, boolean lastContextType,
			char[] escapeChar) {
		this.serverLexerContext = serverLexerContext;
		this.browserLexerContext = browserLexerContext;
		this.lastContextType = lastContextType;
		this.escapeChar = escapeChar;
	}

	/**
	 * Copies both stacks into new lists so pushes on the copy leave the source alone; the
	 * escape-character array is still shared.
	 */
	public ParagraphContext(ParagraphContext paragraphContext) {
		serverLexerContext = new ArrayList<Integer>();
		serverLexerContext.addAll(paragraphContext.getServerLexerContext());

		browserLexerContext = new ArrayList<Integer>();
		browserLexerContext.addAll(paragraphContext.getBrowserLexerContext());

		lastContextType = paragraphContext.getLastContextType();
		escapeChar = paragraphContext.getEscapeChar();
	}

	/**
	 * An empty context starts in browser mode.
	 */
	public ParagraphContext() {
		serverLexerContext = new ArrayList<Integer>(1);
		browserLexerContext = new ArrayList<Integer>(1);
		lastContextType = BROWSER;
		escapeChar = null;
	}

	/**
	 * Returns 1 for an empty stack, the same value the lookup methods treat as no context.
	 */
	public final int getLastContextOnServer() {
		if (serverLexerContext.size() <= 0) {
			return 1;
		}
		return (serverLexerContext.get(serverLexerContext.size() - 1));
	}

	public final int getLastContextOnBrowser() {
		if (browserLexerContext.size() <= 0) {
			return 1;
		}
		return (browserLexerContext.get(browserLexerContext.size() - 1));
	}

	/**
	 * When the last server code is popped, the active side falls back to the browser.
	 */
	public final boolean removeLastContextFromServer() {
		if (serverLexerContext.isEmpty()) {
			return false;
		}
		serverLexerContext.remove(serverLexerContext.size() - 1);

		if (serverLexerContext.isEmpty()) {
			lastContextType = BROWSER;
		}
		return true;
	}

	/**
	 * Unlike the server pop, this never changes lastContextType.
	 */
	public final boolean removeLastContextFromBrowser() {
		if (browserLexerContext.isEmpty()) {
			return false;
		}
		browserLexerContext.remove(browserLexerContext.size() - 1);
		return true;
	}

	public final boolean getContextType() {
		return lastContextType;
	}

	/**
	 * A code is not pushed when it already sits on top of its stack, so [22067, 8025] stays
	 * unchanged when 8025 is added again.
	 */
	public final void addContext(int language) {
		// these token contexts always go to the server stack
		if (language == 52157 || language == 56169 || language == 8025
				|| language == BlockFinder.PALIO_COMMENT || language == BlockFinder.PALIO_SINGLE_STRING
				|| language == 26079 || language == BlockFinder.PALIO_STRING) {

			if (language != getLastContextOnServer()) {
				serverLexerContext.add(language);
			}
		} else if (lastContextType == BROWSER && language == 22067) {

			lastContextType = SERVER;
			serverLexerContext.add(language);
		} else if (lastContextType == BROWSER) {

			if (language != getLastContextOnBrowser()) {
				browserLexerContext.add(language);
			}
		} else {
			if (language != getLastContextOnServer()) {
				serverLexerContext.add(language);
			}
		}
	}

	/**
	 * Pushes without the duplicate check that addContext applies; the assertion only runs when
	 * assertions are enabled.
	 */
	public final void forceAddBraceContext(int language) {
		assert language == 52157 : "Incorrect language";
		serverLexerContext.add(language);
	}

	public final void forceAddSuperPalioContext(int language) {
		assert language == 28085 : "Incorrect language";
		serverLexerContext.add(language);
	}

	/**
	 * lastContextType true is BROWSER, so browser mode pops the browser stack.
	 */
	public final void removeContext() {
		if (lastContextType) {
			removeLastContextFromBrowser();
		} else {
			removeLastContextFromServer();
		}
	}

	/**
	 * Scans down from the top: 8025 or 26079 ends the scan with true, 28085 gives false, and an
	 * empty stack gives true. For [22067, 28085, 52157] the scan passes 52157 and hits 28085, so
	 * the result is false.
	 */
	public boolean isBrowserContextAfterBraceOpen() {
		boolean contextOnBrowser = true;
		if (!serverLexerContext.isEmpty()) {
			for (int i = getServerLexerContext().size() - 1; i >= 0; i--) {
				if (serverLexerContext.get(i) == 8025
						|| serverLexerContext.get(i) == 26079) {
					break;
				}
				if (serverLexerContext.get(i) == 28085) {
					contextOnBrowser = false;
					break;
				}
			}
		}
		return contextOnBrowser;
	}

	/**
	 * 52157 stops the scan with true; 8025 or 28085 found first gives false. The semicolon and
	 * paren-close checks below use the same rule.
	 */
	public boolean isBrowserContextAfterBraceClose() {
		boolean contextOnBrowser = true;
		if (!serverLexerContext.isEmpty()) {
			for (int i = getServerLexerContext().size() - 1; i >= 0; i--) {
				if (serverLexerContext.get(i) == 52157) {
					break;
				}
				if (serverLexerContext.get(i) == 8025
						|| serverLexerContext.get(i) == 28085) {
					contextOnBrowser = false;
					break;
				}
			}
		}
		return contextOnBrowser;
	}

	/**
	 * Only 8025 turns the result false here; 28085 is passed over.
	 */
	public boolean isBrowserContextAfterBracketClose() {
		boolean contextOnBrowser = true;
		if (!serverLexerContext.isEmpty()) {
			for (int i = getServerLexerContext().size() - 1; i >= 0; i--) {
				if (serverLexerContext.get(i) == 52157) {
					break;
				}
				if (serverLexerContext.get(i) == 8025) {
					contextOnBrowser = false;
					break;
				}
			}
		}
		return contextOnBrowser;
	}

	public boolean isBrowserContextAfterSemicolon() {
		boolean contextOnBrowser = true;
		if (!serverLexerContext.isEmpty()) {
			for (int i = getServerLexerContext().size() - 1; i >= 0; i--) {
				if (serverLexerContext.get(i) == 52157) {
					break;
				}
				if (serverLexerContext.get(i) == 8025
						|| serverLexerContext.get(i) == 28085) {
					contextOnBrowser = false;
					break;
				}
			}
		}
		return contextOnBrowser;
	}

	public boolean isBrowserContextAfterParenOpen() {
		assert false : "unused temporaly";
		return false;
	}

	public boolean isBrowserContextAfterParenClose() {
		boolean contextOnBrowser = true;
		if (!serverLexerContext.isEmpty()) {
			for (int i = getServerLexerContext().size() - 1; i >= 0; i--) {
				if (serverLexerContext.get(i) == 52157) {
					break;
				}
				if (serverLexerContext.get(i) == 8025
						|| serverLexerContext.get(i) == 28085) {
					contextOnBrowser = false;
					break;
				}
			}
		}
		return contextOnBrowser;
	}

	public boolean isBrowserContextAfterDoubleQuoteClose() {
		return true;
	}

	/**
	 * In server mode, the server top is used unless it is 1 (empty stack or a top equal to 1);
	 * then it falls back to the browser top, which is also used directly in browser mode.
	 */
	public final int getLastContext() {
		int lastContext = 1;
		if (lastContextType == SERVER)
			lastContext = getLastContextOnServer();
		if (lastContext == 1) {
			lastContext = getLastContextOnBrowser();
		}

		return lastContext;
	}

	public final int getLastContextForGroovyObject() {

		return getLastContextOnServer();
	}

	/**
	 * Returns the top-most browser code other than 1 when the brace-open check says browser,
	 * switching to browser mode. Otherwise it returns the top-most server code outside the listed
	 * codes without touching the mode. If none qualifies, it switches to browser and returns the
	 * last code examined, which is the bottom server code: for [8025] that is 8025; for an empty
	 * stack it is 1.
	 */
	public final int getForceContext() {
		int language = 1;

		if (isBrowserContextAfterBraceOpen()) {
			for (int i = browserLexerContext.size(); i > 0; i--) {
				language = (browserLexerContext.get(i - 1));
				if (language != 1) {
					lastContextType = BROWSER;
					return language;
				}
			}
			lastContextType = BROWSER;
			return language;
		}

		for (int i = serverLexerContext.size(); i > 0; i--) {
			language = (serverLexerContext.get(i - 1));
			if (language != 8025 && language != 26079
					&& language != 52157 && language != BlockFinder.PALIO_SINGLE_STRING &&
					language != 1) {
				return language;
			}
		}

		lastContextType = BROWSER;
		return language;
	}

	/**
	 * Skips 52157 codes from the top; an empty stack gives 1, and a stack of only 52157 gives
	 * 52157.
	 */
	public final int getLastContextForBraceInGroovyObject() {
		int language = 1;
		for (int i = serverLexerContext.size(); i > 0; i--) {
			language = (serverLexerContext.get(i - 1));
			if (language != 52157) {
				return language;
			}
		}
		return language;
	}

	public final int getForceContextWithNoStrings() {
		int language = 1;
		for (int i = serverLexerContext.size(); i > 0; i--) {
			language = (serverLexerContext.get(i - 1));
			if (language != 8025 && language != 26079
					&& language != 52157 && language != BlockFinder.PALIO_SINGLE_STRING
					&& language != BlockFinder.SINGLE_STRING && language != BlockFinder.DOUBLE_STRING
					&& language != 20061 && language != 1) {
				return language;
			}
		}
		language = 1; // no server context qualifies: look in the browser stack
		// If no browser code qualifies either, the bottom browser code is returned, or 1 when the
		// browser stack is empty.
		for (int i = browserLexerContext.size(); i > 0; i--) {
			language = (browserLexerContext.get(i - 1));
			if (language != BlockFinder.SINGLE_STRING && language != BlockFinder.DOUBLE_STRING
					&& language != 20061 && language != 1) {
				return language;
			}
		}
		return language;
	}

	public final boolean getSuperPalioCommentContextTypeInPalioObject() {

		// True when the browser top is HTML, TAG, SCRIPT or DOUBLE_STRING, or when the server
		// stack is empty and the browser top is HTML, TAG or SCRIPT.
		if (!browserLexerContext.isEmpty()
				&& (getLastContextOnBrowser() == BlockFinder.HTML
						|| getLastContextOnBrowser() == BlockFinder.TAG
						|| getLastContextOnBrowser() == BlockFinder.SCRIPT
						|| getLastContextOnBrowser() == BlockFinder.DOUBLE_STRING)
				||
				serverLexerContext.isEmpty()
						&& (getLastContextOnBrowser() == BlockFinder.HTML
								|| getLastContextOnBrowser() == BlockFinder.TAG
								|| getLastContextOnBrowser() == BlockFinder.SCRIPT)) {
			return true;
		}
		return false;
	}

	public final boolean isAnyNestedLeftBraceUnderSuperPalio() {

		// Needs at least three server codes: [22067, 52157, 28085] gives true, [52157, 28085]
		// gives false.
		if (serverLexerContext.size() > 2 && serverLexerContext.get(serverLexerContext.size() - 1) == 28085
				&& serverLexerContext.get(serverLexerContext.size() - 2) == 52157) {
			return true;
		}

		return false;
	}

	/**
	 * Clears the escape character when no server context is open.
	 */
	public final void setPreviewEscapeChar() {
		if (serverLexerContext.isEmpty()) {
			escapeChar = null;
		}
	}

	/**
	 * Escape characters are left out, so contexts differing only there are equal; hashCode uses
	 * the same three values.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ParagraphContext that = (ParagraphContext) o;

		if (!getBrowserLexerContext().equals(that.getBrowserLexerContext()))
			return false;

		if (!getServerLexerContext().equals(that.getServerLexerContext()))
			return false;

		if (getLastContextType() != that.getLastContextType())
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return Objects.hash(getBrowserLexerContext(), getServerLexerContext(), getLastContextType());
	}
}
