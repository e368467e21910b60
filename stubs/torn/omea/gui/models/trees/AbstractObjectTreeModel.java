// Stand-in for the maker's Omea GUI models: the base of a tree model written by its user.
package torn.omea.gui.models.trees;

public abstract class AbstractObjectTreeModel implements ObjectTreeModel {
}
