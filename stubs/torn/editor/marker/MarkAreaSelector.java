// Stand-in for the maker's torn.editor.marker.MarkAreaSelector: finds the text a Marker marks for a caret position.
package torn.editor.marker;

import javax.swing.text.JTextComponent;

import torn.editor.common.Fragment;

public interface MarkAreaSelector {
    /** @return the fragment to mark for the caret position in textComponent (which may be null), or null for none */
    Fragment getFragmentToMark(JTextComponent textComponent, int caretPosition);
}
