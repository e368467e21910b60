// Stand-in for the maker's preferences: a changed value of a node.
package torn.prefs;

import java.util.EventObject;

public class PreferenceChangeEvent extends EventObject {
	private final String key;

	public PreferenceChangeEvent(Preferences node, String key) {
		super(node);
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
