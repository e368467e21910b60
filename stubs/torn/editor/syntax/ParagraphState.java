// Stand-in for the maker's syntax framework: the state a tokenizer carries from the end of a line into the next.
package torn.editor.syntax;

/** A line's end state; SyntaxDocument compares states with equals to know when re-tokenizing may stop. */
public interface ParagraphState {
}
