// Stand-in for the maker's syntax framework: a typed span [start, end) of a document.
package torn.editor.syntax;

public class TypedFragment {
	private final int startOffset, endOffset, type;

	public TypedFragment(int startOffset, int endOffset, int type) {
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.type = type;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}

	public int getType() {
		return type;
	}
}
