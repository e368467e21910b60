// Stand-in for the maker's editor framework: editors register here; it loads each editor's item,
// tracks modified items, saves, revokes, reloads and drops deleted ones, telling its listeners.
package torn.editor.context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class EditContext {
    private final List<Editor> editors = new CopyOnWriteArrayList<>();
    private final Set<Object> modified = new LinkedHashSet<>();
    /** the latest content of the modified items, kept for when no editor shows them */
    private final Map<Object, Object> edited = new ConcurrentHashMap<>();
    private final List<EditContextListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ChangeListener> stateListeners = new CopyOnWriteArrayList<>();
    private boolean loading;

    private final ChangeListener contentHandler = e -> {
        Editor editor = (Editor) e.getSource();
        Object item = editor.getEditedItem();
        if (!loading && item != null) {
            edited.put(item, editor.getContent());
            if (modified.add(item)) {
                fire(EditContextListener::itemModified, item);
            }
        }
    };

    /** Reads the item's content from the storage. */
    protected abstract Object load(Object item) throws StorageException;

    /** Writes the item's content to the storage. */
    protected abstract void store(Object item, Object content) throws StorageException;

    public void register(Editor editor) {
        editors.add(editor);
        editor.addContentChangeListener(contentHandler);
    }

    public void unregister(Editor editor) {
        editor.removeContentChangeListener(contentHandler);
        editors.remove(editor);
    }

    /** Shows the item in the editor: its edited content when it has one, else the stored one. */
    public void setEditedItem(Editor editor, Object item) throws StorageException {
        if (item.equals(editor.getEditedItem())) {
            return;
        }
        Object content = getContent(item);
        if (content == null) {
            content = load(item);
        }
        loading = true;
        try {
            editor.setContent(item, content);
        } finally {
            loading = false;
        }
    }

    public void clearEditedItem(Editor editor) {
        loading = true;
        try {
            editor.clearContent();
            if (editor instanceof AbstractEditor) {
                ((AbstractEditor) editor).fireContentChanged();
            }
        } finally {
            loading = false;
        }
    }

    public boolean isItemModified(Object item) {
        return modified.contains(item);
    }

    public void saveChanges(Object item) throws StorageException {
        if (modified.contains(item)) {
            store(item, getContent(item));
            forget(item);
            fire(EditContextListener::changesSaved, item);
        }
    }

    public void saveAllChanges() throws StorageException {
        for (Object item : new ArrayList<>(modified)) {
            store(item, getContent(item));
            forget(item);
        }
        fire(EditContextListener::allChangesSaved, null);
    }

    /** Drops the item's changes: its views show the stored content again. */
    public void revokeChanges(Object item) throws StorageException {
        if (modified.contains(item)) {
            Object content = load(item);
            forget(item);
            reload(item, content, EditContextListener::changesRevoked);
        }
    }

    /** Shows the stored content of an unmodified item again (its storage changed). */
    public void reloadItem(Object item) throws StorageException {
        reload(item, modified.contains(item) ? null : load(item), EditContextListener::itemReloaded);
    }

    /** Drops the item deleted from the storage: its views are cleared. */
    public void deleteItem(Object item) {
        for (Editor editor : editors) {
            if (item.equals(editor.getEditedItem())) {
                clearEditedItem(editor);
            }
        }
        forget(item);
        fire(EditContextListener::itemDeleted, item);
    }

    public void addEditContextListener(EditContextListener l) {
        listeners.add(l);
    }

    public void removeEditContextListener(EditContextListener l) {
        listeners.remove(l);
    }

    /** The listener learns of every change of the modified items. */
    public void addModificationStateListener(ChangeListener l) {
        stateListeners.add(l);
    }

    public void removeModificationStateListener(ChangeListener l) {
        stateListeners.remove(l);
    }

    /** The item's content as an editor shows it or as last edited, null when neither. */
    protected Object getContent(Object item) {
        for (Editor editor : editors) {
            if (item.equals(editor.getEditedItem())) {
                return editor.getContent();
            }
        }
        return edited.get(item);
    }

    private void reload(Object item, Object content, BiConsumer<EditContextListener, EditContextEvent> event) {
        loading = true;
        try {
            for (Editor editor : editors) {
                if (content != null && item.equals(editor.getEditedItem())) {
                    editor.setContent(item, content);
                }
            }
            fire(event, item);
        } finally {
            loading = false;
        }
    }

    private void forget(Object item) {
        modified.remove(item);
        edited.remove(item);
    }

    private void fire(BiConsumer<EditContextListener, EditContextEvent> event, Object item) {
        EditContextEvent e = new EditContextEvent(this, item);
        for (EditContextListener l : listeners) {
            event.accept(l, e);
        }
        ChangeEvent change = new ChangeEvent(this);
        for (ChangeListener l : stateListeners) {
            l.stateChanged(change);
        }
    }
}
