// Stand-in for the maker's syntax framework: told of each change of a SyntaxDocument before its lines are re-tokenized.
package torn.editor.syntax;

import javax.swing.event.DocumentEvent;

public interface DocumentPreTokenizerListener {
	void insertUpdate(DocumentEvent e);

	void removeUpdate(DocumentEvent e);
}
