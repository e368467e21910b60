// Stand-in for the maker's jPalio class registry error: a class that cannot be resolved.
package pl.com.torn.jpalio.lang.classes;

public class PalioClassRegistryException extends Exception {
    public PalioClassRegistryException(String message, Throwable cause) {
        super(message, cause);
    }
}
