package solvitix.project;

import java.io.File;

import palio.PalioInstance;
import palio.application.session.CommonSession;

import pl.com.torn.jpalio.lang.classes.PalioClassRegistry;

/**
 * A session signed in to a Palio instance (the stand-in over an instance folder; the sign-in is plain):
 * the instance, the user's roles, and the instance's module and class registries.
 */
public class Session extends CommonSession {
    private final PalioInstance palio;
    private final PalioClassRegistry classRegistry = new PalioClassRegistry();
    private final PalioModuleRegistry moduleRegistry;

    public Session(File instanceFolder) {
        palio = new PalioInstance(instanceFolder);
        // A malformed module declaration in the instance makes this constructor throw
        // IllegalArgumentException.
        moduleRegistry = new PalioModuleRegistry(palio.getModuleFunctions(), classRegistry);
    }

    public PalioInstance palio() {
        return palio;
    }

    /** Whether the user may use what needs these roles: an "admin" may all; else, unless admin is required, any one role is enough. */
    public boolean hasRoles(boolean admin, String... roles) {
        if (palio.getRoles().contains("admin"))
            return true;
        if (admin)
            return false;
        for (String role : roles)
            if (palio.getRoles().contains(role))
                return true;
        return false;
    }

    public PalioModuleRegistry getModuleRegistry() {
        return moduleRegistry;
    }

    public PalioClassRegistry getClassRegistry() {
        return classRegistry;
    }
}
