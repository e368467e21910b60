/*
 * Keeps one History per document, stored as a document property and registered as its undoable
 * edit listener when first asked for, so all components on that document share it. History groups
 * edits into CompoundEdits by the AWT event being dispatched and runs its listeners after each
 * change. Each component's updater sets the enabled state of both actions and moves to the new
 * document's history when the document is swapped.
 */
package solvitix.editor.features;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 *  Undo (Ctrl+Z) and redo (Ctrl+Y) in the shown document. The history lives with the document (its property
 *  "undo-history", at most "undo-limit" steps), so the views of one document share it; the edits made while
 *  handling one event are one step.
 */
public class UndoRedoFeature {
    public final Action undoAction;
    public final Action redoAction;

    /**
     * The newest edit of this UndoManager may be an open CompoundEdit still taking edits. An
     * in-progress CompoundEdit cannot be undone, so undo and redo call close first.
     */
    private static final class History extends UndoManager {
        private CompoundEdit group;
        private Object groupEvent;
        final List<Runnable> listeners = new ArrayList<>();

        public synchronized void undoableEditHappened(UndoableEditEvent e) {
            Object event = EventQueue.getCurrentEvent();
            // A new group starts when none is open, when the edit arrives outside event dispatch
            // (current event null), or when the event differs. So a remove and an insert made
            // while handling one key press undo as one step.
            if (group == null || event == null || event != groupEvent) {
                close();
                // The group enters the manager while still open; later edits of the same event go
                // into it, not to the manager.
                addEdit(group = new CompoundEdit());
                groupEvent = event;
            }
            group.addEdit(e.getEdit());
            changed();
        }

        void close() {
            if (group != null)
                group.end();
            group = null;
        }

        public synchronized boolean canUndo() {
            // An open group counts as undoable, even though UndoManager alone would refuse it
            // while it is in progress.
            return group != null || super.canUndo();
        }

        public synchronized void undo() {
            close();
            super.undo();
            changed();
        }

        public synchronized void redo() {
            close();
            super.redo();
            changed();
        }

        void changed() {
            // Iterating a copy lets a listener add or remove listeners while the list is being
            // run.
            for (Runnable l : new ArrayList<>(listeners))
                l.run();
        }
    }

    private static History history(Document document, Preferences preferences) {
        History history = (History) document.getProperty("undo-history");
        if (history == null) {
            history = new History();
            // The limit is read once, when the history is made, so later changes of undo-limit do
            // not reach an existing history.
            history.setLimit(preferences.getInt("undo-limit", 1000));
            document.putProperty("undo-history", history);
            // This registration is what feeds the history its edits. The property lookup ensures
            // it happens once per document.
            document.addUndoableEditListener(history);
        }
        return history;
    }

    /** Empties the document's undo history. */
    public static void clear(Document document) {
        if (document.getProperty("undo-history") instanceof History history) {
            history.close();
            // close comes first; otherwise the next edit of the same event would go into the
            // discarded group and never be undoable.
            history.discardAllEdits();
            history.changed();
        }
    }

    public UndoRedoFeature(JTextComponent c, Preferences preferences, Disposables disposables) {
        undoAction = AutomatedTextManagement.bind(c, "undo", "ctrl Z", () -> {
            // The history is looked up on each run, so the action works on the document shown at
            // that moment.
            if (history(c.getDocument(), preferences).canUndo())
                history(c.getDocument(), preferences).undo();
        });
        redoAction = AutomatedTextManagement.bind(c, "redo", "ctrl Y", () -> {
            if (history(c.getDocument(), preferences).canRedo())
                history(c.getDocument(), preferences).redo();
        });
        Runnable updater = () -> {
            undoAction.setEnabled(history(c.getDocument(), preferences).canUndo());
            redoAction.setEnabled(history(c.getDocument(), preferences).canRedo());
        };
        PropertyChangeListener documentFollower = e -> {
            // Moves the updater from the old document's history to the new one's. Looking up a
            // history creates one if the document has none, the old document included.
            history((Document) e.getOldValue(), preferences).listeners.remove(updater);
            history((Document) e.getNewValue(), preferences).listeners.add(updater);
            updater.run();
        };
        c.addPropertyChangeListener("document", documentFollower);
        history(c.getDocument(), preferences).listeners.add(updater);
        updater.run();
        disposables.add(() -> {
            c.removePropertyChangeListener("document", documentFollower);
            // Removes the updater from the history of the current document, the one it was last
            // added to.
            history(c.getDocument(), preferences).listeners.remove(updater);
        });
    }
}
