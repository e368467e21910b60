// Stand-in for the maker's preferences: hears the value changes of a node and of the nodes below it.
package torn.prefs;

public interface HierarchyChangeListener {
	void hierarchyChange(PreferenceChangeEvent e);
}
