// Stand-in for the maker's syntax framework: a growable TokenSet, tokens added one after another.
package torn.editor.syntax;

import java.util.Arrays;

public class DefaultTokenSet<S extends ParagraphState> implements TokenSet<S> {
	private int[] ends = new int[8], types = new int[8];
	private int count;
	private S state;

	/** Appends a token of the given length after the last one; ignores empty lengths. */
	public void safeAddToken(int length, int type) {
		if (length <= 0) {
			return;
		}
		if (count == ends.length) {
			ends = Arrays.copyOf(ends, count * 2);
			types = Arrays.copyOf(types, count * 2);
		}
		ends[count] = (count == 0 ? 0 : ends[count - 1]) + length;
		types[count++] = type;
	}

	public void setTokenType(int index, int type) {
		types[index] = type;
	}

	public void setState(S state) {
		this.state = state;
	}

	public S getState() {
		return state;
	}

	public int getTokenCount() {
		return count;
	}

	public int getTokenStartOffset(int index) {
		return index == 0 ? 0 : ends[index - 1];
	}

	public int getTokenEndOffset(int index) {
		return ends[index];
	}

	public int getTokenType(int index) {
		return types[index];
	}

	public DefaultTokenSet<S> copy() {
		DefaultTokenSet<S> c = new DefaultTokenSet<>();
		c.ends = ends.clone();
		c.types = types.clone();
		c.count = count;
		c.state = state;
		return c;
	}

	public void clear() {
		count = 0;
		state = null;
	}
}
