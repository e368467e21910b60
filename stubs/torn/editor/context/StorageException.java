// Stand-in for the maker's editor framework: loading or storing an item's content failed.
package torn.editor.context;

public class StorageException extends Exception {
    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
