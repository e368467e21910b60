// Stand-in for the maker's GUI toolkit: a Swing list model over a list of items.
package torn.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;

public class CollectionListModel extends AbstractListModel<Object> {
    private final List<Object> items = new ArrayList<>();

    public int getSize() {
        return items.size();
    }

    public Object getElementAt(int index) {
        return items.get(index);
    }

    public Object get(int index) {
        return items.get(index);
    }

    public void clear() {
        int size = items.size();
        items.clear();
        if (size > 0)
            fireIntervalRemoved(this, 0, size - 1);
    }

    public void addAll(Collection<?> added) {
        int size = items.size();
        items.addAll(added);
        if (items.size() > size)
            fireIntervalAdded(this, size, items.size() - 1);
    }
}
