package solvitix.editor;

/** Receives the symbols the editor browses to. */
public interface BrowseRequestHandler {
    /**
     * @param kind "object" (symbol is the Long id) or "object-code" (the code)
     */
    void browse(String kind, Object symbol);
}
