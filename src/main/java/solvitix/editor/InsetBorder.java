package solvitix.editor;

import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/** A soft lowered border around the editor and the status line's fields. */
public class InsetBorder extends SoftBevelBorder {
    /**
     * Lowered, so the content looks set into the frame.
     */
    public InsetBorder() {
        super(BevelBorder.LOWERED);
    }
}
