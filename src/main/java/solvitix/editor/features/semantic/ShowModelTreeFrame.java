/*
 * Shows a document's semantic model in a dialog with two trees side by side: the model's own debug
 * tree on the left and a tree of its model elements on the right. The right tree is driven by an
 * object tree model over a hidden synthetic root whose children are the model's top-level
 * elements. Each node is drawn through a shared presentation that shows the element's text and, as
 * info, its class name, its start and end offsets and, for expressions, its result class.
 */
package solvitix.editor.features.semantic;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;

import solvitix.model.AbstractModelElement;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelExpression;
import solvitix.util.Language;

import palio.application.gui.CommonTree;

import pl.com.torn.jpalio.lang.classes.PalioClassRegistryException;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.trees.AbstractObjectTreeModel;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.SwingModels;

public class ShowModelTreeFrame extends JDialog {

	private AbstractObjectTreeModel model;
	private TreeSelector selector;
	private Component pane;
	private JTree jTree;
	private List<? extends AbstractModelElement> modelExpressions;
	private JTree astTree;

    private OmeaObjectId item;

    public ShowModelTreeFrame(Window parent, OmeaObjectId item, PalioInternalModel palioInternalModel) {
        super(parent, Language.getText("semantic.objectModel"));

        // Stored before initialize() because the tree model built there reads this list whenever
        // the tree asks for the root's children.
        this.modelExpressions = palioInternalModel.getChildren();
        this.astTree = palioInternalModel.getDebugTree();

        initialize();
        // jTree exists only after initialize(), so the borders and scroll panes come after that
        // call; each pane asks for 300 by 350 pixels before pack() sizes the dialog.
        jTree.setBorder(new EmptyBorder(10, 10, 10, 10));
        astTree.setBorder(new EmptyBorder(10, 10, 10, 10));
        JScrollPane astScrollPane = new JScrollPane(astTree);
        astScrollPane.setPreferredSize(new Dimension(300, 350));
        JScrollPane jTreeScrollPane = new JScrollPane(jTree);
        jTreeScrollPane.setPreferredSize(new Dimension(300, 350));
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.add(astScrollPane);
        splitPane.add(jTreeScrollPane);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(splitPane, BorderLayout.CENTER);
        pack();
	}

	private void initialize() {
		// ROOT stands for the model itself; every other node is an AbstractModelElement whose
		// child list gives its branches.
		model = new AbstractObjectTreeModel()
		{
			public boolean isLeaf(Object node)
				{
				if ( node == ObjectTreeModel.ROOT )
					return modelExpressions.isEmpty();
				return ( ( AbstractModelElement ) node ).getChildren().isEmpty();
				}
			public Object getChild(Object parent, int index)
				{
				if ( parent == ObjectTreeModel.ROOT )
					return modelExpressions.get( index );
				// An element with an empty child list yields null instead of indexing into the
				// list.
				return  (( AbstractModelElement ) parent ).getChildren().isEmpty() ? null : (( AbstractModelElement ) parent ).getChildren().get( index );
				}
			public int getChildCount(Object parent)
				{
				if ( parent == ObjectTreeModel.ROOT )
					return modelExpressions.size();
				return ( ( AbstractModelElement ) parent ).getChildren().size();
				}
			public int getChildIndex(Object parent, Object object)
				{
				if ( parent == ObjectTreeModel.ROOT )
					return modelExpressions.indexOf( object );
				return ( ( AbstractModelElement ) parent ).getChildren().indexOf( object );
				}
			public Object getParent(Object child)
				{
				if (  child == ObjectTreeModel.ROOT )
					return null;
				Object parent = (( AbstractModelElement ) child ).getParent();
				// Top-level elements have no parent, so they report ROOT, which matches getChild
				// on the root.
				return parent == null ? ObjectTreeModel.ROOT : parent;
				}
			};

		jTree = new CommonTree(model, new ObjectChangesModel[0]);
		jTree.setShowsRootHandles(true);
		// The root is hidden and its handles shown, so top-level elements form the first visible
		// level.
		jTree.setRootVisible(false);
		jTree.setCellRenderer(SwingModels.createTreeRenderer(objectModelContent));
	}

	/**
	 * One presentation with no fields, shared by the renderer of every dialog.
	 */
	private static final AbstractPresentation<Object> objectModelContent = instanceObjectModelContent();

	private static AbstractPresentation<Object> instanceObjectModelContent() {
		return new AbstractPresentation<Object>(){
			@Override
			public String getTitle(Object object) throws ResultUnavailableException {
				if (object instanceof AbstractModelElement) {
					 // Nodes that are not model elements get no title.
					 return object.toString();
				}
				return null;
			}

			public Icon getIcon(Object object) throws ResultUnavailableException {
				return null;
			}

			@Override
			public String getInfo(Object object) throws ResultUnavailableException {
				if (object instanceof AbstractModelElement) {
					try {
						// Class.toString() gives "class" plus the full name, so the text after the
						// last dot is the simple name; for example, an element of class a.b.Expr
						// spanning 4 to 12 shows "Expr 4, 12", with the result class name in angle
						// brackets appended for expressions.
						return object.getClass().toString().substring(
								object.getClass().toString().lastIndexOf('.') + 1)
								+ " "
								+ (( AbstractModelElement ) object).getElementStart()
								+ ", "
								+ (( AbstractModelElement ) object).getElementEnd()
								+ (object instanceof PalioModelExpression ? " <"
									+ (( PalioModelExpression ) object).getResultClass().getClassName() + ">" : "");
					} catch (PalioClassRegistryException e) {
						// If the result class cannot be resolved, the trace is printed and the
						// base presentation's default info is returned.
						e.printStackTrace();
					}
				}
				return super.getInfo(object);
			}
		};

	}
}
