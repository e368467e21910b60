// Stand-in for the maker's Omea GUI: holds a selected object and tells its listeners when it changes.
package torn.omea.gui.selectors;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class Selector<T> {
    private final List<SelectedObjectListener<T>> listeners = new CopyOnWriteArrayList<>();
    private T selected;

    public T getSelectedItem() {
        return selected;
    }

    public void setSelectedItem(T item) {
        T previous = selected;
        if (!Objects.equals(previous, item)) {
            selected = item;
            for (SelectedObjectListener<T> l : listeners) {
                l.selectedObjectChanged(previous, item);
            }
        }
    }

    public void addObjectSelectionListener(SelectedObjectListener<T> l) {
        listeners.add(l);
    }
}
