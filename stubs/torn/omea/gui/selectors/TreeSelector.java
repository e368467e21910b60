// Stand-in for the maker's Omea GUI: the selector of a tree's selected node.
package torn.omea.gui.selectors;

public class TreeSelector extends Selector<Object> {
}
