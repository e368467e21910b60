package solvitix.editor.features;

import java.awt.event.MouseEvent;

/** Gives the editor the tool tip for a mouse position (the text component's "tool-tip-resolver"). */
public interface ToolTipResolver {
    /** @return the tool tip text, or null for none */
    String getToolTipText(MouseEvent e);
}
