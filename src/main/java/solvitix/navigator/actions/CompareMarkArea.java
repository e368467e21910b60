package solvitix.navigator.actions;

import javax.swing.text.JTextComponent;

import torn.editor.common.Fragment;
import torn.editor.marker.MarkAreaSelector;

/** The fixed part of a compared text that a CompareLineMarker marks, moved by the comparison pane on edits. */
public class CompareMarkArea implements MarkAreaSelector {
    private Fragment fragment;

    public CompareMarkArea(int startOffset, int length) {
        fragment = new Fragment(startOffset, length);
    }

    /**
     * The comparison pane sets a new fragment after edits; the marker reads it on its next call.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The text component and caret are ignored. The area is always the fragment last set.
     */
    public Fragment getFragmentToMark(JTextComponent textComponent, int caretPosition) {
        return fragment;
    }
}
