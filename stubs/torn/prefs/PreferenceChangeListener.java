// Stand-in for the maker's preferences: hears the value changes of one node.
package torn.prefs;

public interface PreferenceChangeListener {
	void preferenceChange(PreferenceChangeEvent e);
}
