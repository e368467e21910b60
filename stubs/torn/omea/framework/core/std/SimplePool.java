// Stand-in for the maker's Omea framework: a pool of objects keyed by plain values (Long ids).
package torn.omea.framework.core.std;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;

public class SimplePool {
    /** The id of an object of a pool: the pool and the key. */
    public static final class Id implements OmeaObjectId {
        private final SimplePool pool;
        private final Object key;

        Id(SimplePool pool, Object key) {
            this.pool = pool;
            this.key = key;
        }

        public SimplePool getPool() {
            return pool;
        }

        public Object getKey() {
            return key;
        }

        public boolean equals(Object o) {
            return o instanceof Id && ((Id) o).pool == pool && Objects.equals(((Id) o).key, key);
        }

        public int hashCode() {
            return Objects.hashCode(key);
        }

        public String toString() {
            return pool.name + ":" + key;
        }
    }

    private final String name;
    private final Map<Object, OmeaObject> objects = new ConcurrentSkipListMap<>();

    public SimplePool(String name) {
        this.name = name;
    }

    public Id getObjectId(Object key) {
        return new Id(this, key);
    }

    public OmeaObject getObject(Object key) {
        return objects.get(key);
    }

    /** Adds (or replaces) the object of the key and gives it. */
    public OmeaObject create(Object key) {
        OmeaObject object = new OmeaObject(getObjectId(key));
        objects.put(key, object);
        return object;
    }

    /** The ids of the pool's objects, in the order of their keys. */
    public List<Id> getObjectIds() {
        List<Id> ids = new ArrayList<>();
        for (Object key : objects.keySet())
            ids.add(getObjectId(key));
        return ids;
    }
}
