package solvitix.editor;

/** Receives the symbols the editor browses to. */
public interface BrowseRequestHandler {
    /**
     * @param kind "object" (symbol is the Long id), "object-code" (the code) or "function" (the function's name)
     */
    void browse(String kind, Object symbol);
}
