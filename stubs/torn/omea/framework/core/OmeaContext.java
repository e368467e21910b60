// Stand-in for the maker's Omea framework: the objects of the Palio instance, held in named pools.
package torn.omea.framework.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;

public class OmeaContext {
    private final Map<String, SimplePool> pools = new ConcurrentHashMap<>();

    /** The pool of that name, created when first asked for. */
    public SimplePool pool(String name) {
        return pools.computeIfAbsent(name, SimplePool::new);
    }

    public OmeaObject get(OmeaObjectId id) throws OmeaException {
        return get(id, true);
    }

    /** The object of the id; when it does not exist, null, or an OmeaException when it must exist. */
    public OmeaObject get(OmeaObjectId id, boolean mustExist) throws OmeaException {
        OmeaObject object = id instanceof SimplePool.Id ? ((SimplePool.Id) id).getPool().getObject(((SimplePool.Id) id).getKey()) : null;
        if (object == null && mustExist)
            throw new OmeaException("No object " + id);
        return object;
    }
}
