// Stand-in for the maker's Palio application GUI: a JTree over an Omea object tree model.
package palio.application.gui;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.trees.ObjectTreeModel;

public class CommonTree extends JTree {
    public CommonTree(final ObjectTreeModel model, ObjectChangesModel[] changes) {
        super(new TreeModel() {
            public Object getRoot() {
                return ObjectTreeModel.ROOT;
            }

            public Object getChild(Object parent, int index) {
                return model.getChild(parent, index);
            }

            public int getChildCount(Object parent) {
                return model.getChildCount(parent);
            }

            public boolean isLeaf(Object node) {
                return model.isLeaf(node);
            }

            public int getIndexOfChild(Object parent, Object child) {
                return model.getChildIndex(parent, child);
            }

            public void valueForPathChanged(TreePath path, Object newValue) {
            }

            public void addTreeModelListener(TreeModelListener l) {
            }

            public void removeTreeModelListener(TreeModelListener l) {
            }
        });
        ToolTipManager.sharedInstance().registerComponent(this);
    }
}
