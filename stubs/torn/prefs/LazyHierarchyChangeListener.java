// Stand-in for the maker's preferences: turns a burst of hierarchy changes into one ChangeEvent, given later on
// the event dispatch thread.
package torn.prefs;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LazyHierarchyChangeListener implements HierarchyChangeListener {
	private final ChangeListener listener;
	private boolean pending;

	public LazyHierarchyChangeListener(ChangeListener listener) {
		this.listener = listener;
	}

	public synchronized void hierarchyChange(PreferenceChangeEvent e) {
		if (!pending) {
			pending = true;
			SwingUtilities.invokeLater(() -> {
				synchronized (this) {
					pending = false;
				}
				listener.stateChanged(new ChangeEvent(this));
			});
		}
	}
}
