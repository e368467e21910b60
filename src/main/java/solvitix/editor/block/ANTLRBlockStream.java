/*
 * Presents a slice of a shared char array, starting at offset and n chars long, as an ANTLR
 * character stream; p, n and every index given to LA and substring stay relative to that offset.
 */
package solvitix.editor.block;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;

public class ANTLRBlockStream extends ANTLRStringStream {

	private final int offset;

	public ANTLRBlockStream(char[] data, int offset, int length) {
		this.data = data;
		this.offset = offset;
		n = length;
	}

	@Override
	public void consume() {
		if (p < n) {
			charPositionInLine++;

			if (data[offset + p] == '\n') {
				line++;
				charPositionInLine = 0;
			}

			p++;
		}
	}

	@Override
	public int LA(int i) {
		if (i == 0) {
			return 0; // undefined
		}
		if (i < 0) {
			i++; // e.g., translate LA(-1) to use offset 0
			if ((p + i - 1) < 0) {
				return CharStream.EOF; // invalid; no char before first char
			}
		}

		if ((p + i - 1) >= n) {
			return CharStream.EOF;
		}
		// For example, with offset 10 and p 0, LA(1) reads data[10], and LA(-1) gives EOF.
		return data[offset + p + i - 1];
	}

	@Override
	public String substring(int start, int stop) {
		return new String(data, offset + start, stop - start + 1);
	}
}
