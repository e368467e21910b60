// Stand-in for the maker's syntax framework: typed spans over a document's text, kept in the root element's
// attributes and painted by SyntaxEditorKit's views.
package torn.editor.syntax;

import java.util.List;

public interface InspectionSet {
	/** Gives [startOffset, endOffset) the type, replacing the spans it covers. */
	void replaceToken(int startOffset, int endOffset, int type);

	/** The spans within [startIndex, endIndex), in order. */
	List<TypedFragment> getFragments(int startIndex, int endIndex);

	void updateAfterInsert(int eventOffset, int eventLength);

	void updateAfterRemove(int eventOffset, int eventLength);
}
