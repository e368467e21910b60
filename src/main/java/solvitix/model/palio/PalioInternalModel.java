/*
 * Root of the internal model: a brace block whose children are the top-level elements that
 * CompilationAnalyze walks. It also holds the parser's RecognitionException list and an ANTLR
 * CommonTree. From that tree, getDebugTree builds a Swing JTree once and then caches it for
 * inspection.
 */
package solvitix.model.palio;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTree;

import solvitix.model.palio.element.PalioModelBraceBlock;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;

import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.trees.AbstractObjectTreeModel;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.swing.SwingModels;

public class PalioInternalModel extends PalioModelBraceBlock {

  public PalioInternalModel(int startOffset, int stopOffset) {
    super(startOffset, stopOffset);
  }

  private JTree jTree = null;
  private CommonTree debugCommonTree;
  /**
   * Starts empty with room for three errors; setErrorList replaces the whole list object, not its
   * contents.
   */
  private List<RecognitionException> errorList = new ArrayList<RecognitionException>(3);

  public List<RecognitionException> getErrorList() {
    return errorList;
  }

  public void setErrorList(List<RecognitionException> errorList) {
    this.errorList = errorList;
  }

  public void setDebugTree(CommonTree debugCommonTree) {
    this.debugCommonTree = debugCommonTree;
  }

  /**
   * Shared renderer content: a CommonTree node's title is its text, and its info is "type, token
   * start, token stop", for example "4, 10, 12".
   */
  private static final AbstractPresentation<Object> objectModelContent =
          instanceObjectModelContent();

  private static AbstractPresentation<Object> instanceObjectModelContent() {
    return new AbstractPresentation<Object>() {

      @Override
      public String getTitle(final Object object) throws ResultUnavailableException {
        if (object instanceof CommonTree) {
          return object.toString();
        }
        return null;
      }

      public Icon getIcon(final Object object) throws ResultUnavailableException {
        return null;
      }

      @Override
      public String getInfo(final Object object) throws ResultUnavailableException {
        if (object instanceof CommonTree) {
          return ((CommonTree) object).getType() + ", " + ((CommonTree) object).getTokenStartIndex() + ", " + ((CommonTree) object).getTokenStopIndex();
        }
        return super.getInfo(object);
      }
    };
  }

  /**
   * The JTree is built on the first call and reused afterwards. The tree model reads the
   * debugCommonTree field on every call, so that field must be set before the tree is shown.
   */
  public JTree getDebugTree() {
    if (jTree == null) {

      final AbstractObjectTreeModel model = new AbstractObjectTreeModel() {

        @Override
        public boolean isLeaf(final Object node) {
          // ObjectTreeModel.ROOT stands in for debugCommonTree. Each method maps it to that tree,
          // and any other node is treated as a CommonTree.
          if (node == ObjectTreeModel.ROOT) {
            return debugCommonTree.getChildren() == null || debugCommonTree.getChildren().isEmpty();
          }
          return ((CommonTree) node).getChildren() == null || ((CommonTree) node).getChildren().isEmpty();
        }

        @Override
        public Object getChild(final Object parent,
                               final int index) {
          if (parent == ObjectTreeModel.ROOT) {
            return debugCommonTree.getChild(index);
          }
          return ((CommonTree) parent).getChild(index);
        }

        @Override
        public int getChildCount(
                final Object parent) {
          if (parent == ObjectTreeModel.ROOT) {
            return debugCommonTree.getChildCount();
          }
          return ((CommonTree) parent).getChildCount();
        }

        @Override
        public int getChildIndex(
                final Object parent,
                final Object object) {
          if (parent == ObjectTreeModel.ROOT) {
            return debugCommonTree.getChildren().indexOf(object);
          }
          // Returns -1 when the parent has no child list, instead of failing.
          return ((CommonTree) parent).getChildren() == null ? -1 : ((CommonTree) parent).getChildren().indexOf(object);
        }

        @Override
        public Object getParent(
                final Object child) {
          if (child == ObjectTreeModel.ROOT) {
            return null;
          }
          final Object parent = ((CommonTree) child).getParent();
          // A node with no parent hangs under the sentinel root, so top-level nodes link back to
          // it.
          return parent == null ? ObjectTreeModel.ROOT : parent;
        }
      };

      try {
        jTree = new palio.application.gui.CommonTree(model, new ObjectChangesModel[0]);
      } catch (Throwable e) {
        e.printStackTrace();
      }

      jTree.setShowsRootHandles(true);
      // The root is hidden; its children appear as top-level rows, and handles let them be
      // expanded.
      jTree.setRootVisible(false);
      jTree.setCellRenderer(SwingModels.createTreeRenderer(objectModelContent));
    }

    return jTree;
  }
}
