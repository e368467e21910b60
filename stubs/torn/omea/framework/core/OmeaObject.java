// Stand-in for the maker's Omea framework: an object of the Palio instance with its attributes and references.
package torn.omea.framework.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OmeaObject {
    private final OmeaObjectId id;
    private final Map<String, Object> attributes = new ConcurrentHashMap<>();
    private final Map<String, OmeaObjectId> references = new ConcurrentHashMap<>();

    public OmeaObject(OmeaObjectId id) {
        this.id = id;
    }

    public OmeaObjectId getId() {
        return id;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    /** The id of the object this one points to by the named reference. */
    public OmeaObjectId getReference(String name) {
        return references.get(name);
    }

    public void setReference(String name, OmeaObjectId target) {
        references.put(name, target);
    }
}
