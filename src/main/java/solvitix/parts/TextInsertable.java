package solvitix.parts;

import java.awt.Component;

/** A place that text (a part) can be inserted into. */
public interface TextInsertable {
    void insertText(String text);

    boolean canInsert();

    /**
     * The component that dialogs about an insertion are placed over, as in ObjectManager's
     * reference insertion.
     */
    Component getPane();
}
