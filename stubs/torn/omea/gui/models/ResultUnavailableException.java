// Stand-in for the maker's Omea GUI models: a presentation cannot give its result.
package torn.omea.gui.models;

public class ResultUnavailableException extends Exception {
}
