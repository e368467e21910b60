// Stand-in for the maker's editor framework: an editor keeping its content change listeners.
package torn.editor.context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractEditor implements Editor {
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void addContentChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    public void removeContentChangeListener(ChangeListener l) {
        listeners.remove(l);
    }

    /** Tells the listeners that the edited item or its content changed. */
    protected void fireContentChanged() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : listeners) {
            l.stateChanged(e);
        }
    }
}
