// Stand-in for the maker's Omea GUI models: a tree of objects under the node ROOT.
package torn.omea.gui.models.trees;

public interface ObjectTreeModel {
    Object ROOT = new Object() {
        public String toString() {
            return "ROOT";
        }
    };

    boolean isLeaf(Object node);

    Object getChild(Object parent, int index);

    int getChildCount(Object parent);

    int getChildIndex(Object parent, Object object);

    Object getParent(Object child);
}
