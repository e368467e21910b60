// Stand-in for the maker's Omea GUI: told when a selector's selected object changes.
package torn.omea.gui.selectors;

import java.util.EventListener;

public interface SelectedObjectListener<T> extends EventListener {
    void selectedObjectChanged(T previous, T next);
}
