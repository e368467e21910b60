// Stand-in for the maker's Omea framework: a failure to reach an object of the instance.
package torn.omea.framework.errors;

public class OmeaException extends Exception {
    public OmeaException(String message) {
        super(message);
    }
}
