/*
 * Builds a short description of a module function or an instance object for display. A function is
 * looked up in the instance's declaration strings, and all matching declarations are joined with
 * <br/>. An object is first turned into an id, then read from the instance context and described
 * by its code and language. An unknown id or any lookup error gives the does-not-exist text.
 */
package solvitix.util;

import java.util.Arrays;

import palio.PalioInstance;

import solvitix.project.PalioModuleRegistry;
import solvitix.project.Session;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;

/** Describes the instance's objects and module functions, for tool tips and titles. */
public class DescriptionResolver {
    private final Session session;

    public DescriptionResolver(Session session) {
        this.session = session;
    }

    /**
     * @param kind "object" (a Long id or an object id), "object-code" (a code) or "function" (a name, with or without its module)
     */
    public String describe(String kind, Object value) {
        PalioInstance palio = session.palio();
        if (kind.equals("function")) {
            StringBuilder found = new StringBuilder();
            for (String declaration : palio.getModuleFunctions()) {
                // The name is the declaration up to its first '('. For example,
                // "html.write(Object): Object" gives "html.write", so the value "html.write"
                // matches directly, and the bare value "write" matches through the default module
                // html.
                String name = declaration.substring(0, declaration.indexOf('('));
                if (name.equals(value) || Arrays.stream(PalioModuleRegistry.DEFAULT_MODULES).anyMatch(m -> name.equals(m + "." + value))) {
                    found.append(found.length() > 0 ? "<br/>" : "").append(declaration);
                }
            }
            return found.length() > 0 ? found.toString() : Language.getText("editor.function-unknown", value);
        }
        // A value that is not an OmeaObjectId is treated as a key of the objects pool. A code or
        // key with no object gives a null id, which skips straight to the missing text.
        OmeaObjectId id = kind.equals("object-code") ? palio.codeToObject().getObjectForValue(value)
                : value instanceof OmeaObjectId ? (OmeaObjectId) value : palio.pool("objects").getObjectId(value);
        try {
            OmeaObject object = id == null ? null : palio.context().get(id, false);
            if (object != null) {
                Object type = ((SimplePool.Id) object.getReference("object-type")).getKey();
                return Language.getText("objects.description", object.getAttribute("code"),
                        type.equals(PalioInstance.PALIO_TYPE) ? "Palio" : "Groovy");
            }
        } catch (OmeaException e) {
            // told as missing below
        }
        return Language.getText("objects.does-not-exist");
    }
}
