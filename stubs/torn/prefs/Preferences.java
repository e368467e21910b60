// Stand-in for the maker's preferences: a tree of nodes holding typed values in memory, with defaults from the
// classpath resource /preferences.properties (lines "<node path>/<key>=<value>") and change listeners.
package torn.prefs;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Preferences {
	private static Preferences global;

	private final Preferences parent;
	private final Map<String, Preferences> children = new HashMap<>();
	private final Map<String, Object> values = new HashMap<>(), defaults = new HashMap<>();
	private final List<PreferenceChangeListener> listeners = new ArrayList<>();
	private final List<HierarchyChangeListener> hierarchyListeners = new ArrayList<>();

	private Preferences(Preferences parent) {
		this.parent = parent;
	}

	public static synchronized Preferences getGlobalInstance() {
		if (global == null) {
			global = new Preferences(null);
			try (InputStream in = Preferences.class.getResourceAsStream("/preferences.properties")) {
				if (in != null) {
					BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
					for (String line; (line = r.readLine()) != null;) {
						int eq = line.indexOf('='), slash = line.lastIndexOf('/', eq);
						if (!line.startsWith("#") && slash >= 0) {
							global.node(line.substring(0, slash)).defaults.put(line.substring(slash + 1, eq), parse(line.substring(eq + 1).trim()));
						}
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException("Reading preference defaults failed", e);
			}
		}
		return global;
	}

	/** "true"/"false" give a Boolean, "#rrggbb" a Color, a whole number an Integer, the rest a String. */
	private static Object parse(String v) {
		if (v.equals("true") || v.equals("false")) {
			return Boolean.valueOf(v);
		}
		if (v.matches("#[0-9a-fA-F]{6}")) {
			return new Color(Integer.parseInt(v.substring(1), 16));
		}
		return v.matches("-?\\d{1,9}") ? Integer.valueOf(v) : v;
	}

	/** The node at the path: absolute when it starts with "/", else relative to this node; created when missing. */
	public synchronized Preferences node(String path) {
		Preferences n = path.startsWith("/") ? getGlobalInstance() : this;
		for (String name : path.split("/")) {
			if (!name.isEmpty()) {
				Preferences p = n;
				n = p.children.computeIfAbsent(name, k -> new Preferences(p));
			}
		}
		return n;
	}

	/** The value set, else the default, else null. */
	public synchronized Object get(String key) {
		return values.containsKey(key) ? values.get(key) : defaults.get(key);
	}

	public boolean getBoolean(String key, boolean def) {
		Object v = get(key);
		return v == null ? def : v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(v.toString());
	}

	public int getInt(String key, int def) {
		Object v = get(key);
		return v == null ? def : v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString());
	}

	/** Sets the value (null returns the key to its default) and tells the listeners when the value changed. */
	public void put(String key, Object value) {
		Object old;
		synchronized (this) {
			old = get(key);
			if (value == null) {
				values.remove(key);
			} else {
				values.put(key, value);
			}
		}
		if (!Objects.equals(old, get(key))) {
			PreferenceChangeEvent e = new PreferenceChangeEvent(this, key);
			for (PreferenceChangeListener l : new ArrayList<>(listeners)) {
				l.preferenceChange(e);
			}
			for (Preferences n = this; n != null; n = n.parent) {
				for (HierarchyChangeListener l : new ArrayList<>(n.hierarchyListeners)) {
					l.hierarchyChange(e);
				}
			}
		}
	}

	public void addPreferenceChangeListener(PreferenceChangeListener l) {
		listeners.add(l);
	}

	public void removePreferenceChangeListener(PreferenceChangeListener l) {
		listeners.remove(l);
	}

	/** The listener hears the changes of this node and of all nodes below it. */
	public void addHierarchyChangeListener(HierarchyChangeListener l) {
		hierarchyListeners.add(l);
	}

	public void removeHierarchyChangeListener(HierarchyChangeListener l) {
		hierarchyListeners.remove(l);
	}
}
