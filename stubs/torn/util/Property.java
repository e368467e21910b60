// Stand-in for the maker's torn.util.Property: a key and value handed to an action's constructor.
package torn.util;

public class Property {
    public final String key;
    public final Object value;

    public Property(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
