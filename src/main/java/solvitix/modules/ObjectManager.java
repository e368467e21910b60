/*
 * Builds the Object manager module of a session: a list of the instance's objects beside a content
 * editor, with the semantic problems pane below the editor. The list and the selector given to the
 * editor follow each other's selection, so picking an object in either place moves the other.
 * Actions save the edited object, compare it with its saved text, show its generated model and
 * insert object references. Browse requests select the object that a code or an id names. Sessions
 * without the designer role get a read-only editor and menus without save, import or insert.
 */
package solvitix.modules;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import solvitix.editor.BrowseRequestHandler;
import solvitix.editor.ObjectContentEditor;
import solvitix.editor.SemanticProblemsPane;
import solvitix.editor.compare.FileComparisonPane;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.editor.features.semantic.ShowModelTreeFrame;
import solvitix.main.Module;
import solvitix.model.palio.PalioInternalModel;
import solvitix.modules.object.ObjectEditContext;
import solvitix.project.Session;
import solvitix.util.DescriptionResolver;
import solvitix.util.Language;

import palio.application.gui.CommonFrame;
import palio.application.util.Messages;

import torn.editor.context.StorageException;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.selectors.Selector;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * The Object manager module: the instance's objects (their selection is the editor's object selector),
 * the object content editor and the semantic problems of the open object.
 */
public class ObjectManager implements Module, BrowseRequestHandler {
    private final Session session;
    /**
     * True when the session lacks the designer role. The editor is then created read-only, gets no
     * insert actions, and the save, import and Insert menu entries are left out.
     */
    private final boolean readOnly;
    /**
     * The session's "objects" pool, the source of the list, the labels, the ids for insertion and
     * the check made by browse.
     */
    private final SimplePool objects;
    private final ObjectEditContext editContext;
    /**
     * Shared by the editor and the problems pane; showModel reads the generated models from its
     * engine.
     */
    private final SemanticAnalyzer semanticAnalyzer = new SemanticAnalyzer();
    /**
     * The selector handed to the editor; the object list and browse requests change the chosen
     * object through it.
     */
    private final Selector<OmeaObjectId> objectSelector = new Selector<>();
    private final JList<SimplePool.Id> objectList;
    private final ObjectContentEditor editor;
    private final JSplitPane contentPane;
    private final Action save, compareWithSaved, showModel, insertReference;

    public ObjectManager(Session session) {
        this.session = session;
        readOnly = !session.hasRoles(false, "designer");
        objects = session.palio().pool("objects");
        editContext = new ObjectEditContext(session);
        editor = new ObjectContentEditor(session, objectSelector, editContext, new DescriptionResolver(session), this, semanticAnalyzer, readOnly);

        // The list is filled once from the pool's ids, so objects added to the pool afterwards do
        // not appear in it.
        objectList = new JList<>(objects.getObjectIds().toArray(new SimplePool.Id[0]));
        objectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        objectList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focused) {
                // Renders each id as its label instead of the id's own string.
                return super.getListCellRendererComponent(list, label((SimplePool.Id) value), index, selected, focused);
            }
        });
        objectList.addListSelectionListener(e -> {
            // A cleared list selection is ignored, so the chosen object stays as it was.
            if (objectList.getSelectedValue() != null) {
                objectSelector.setSelectedItem(objectList.getSelectedValue());
            }
        });
        // A choice made elsewhere, for example by browse, is selected in the list and scrolled
        // into view.
        objectSelector.addObjectSelectionListener((previous, next) -> objectList.setSelectedValue(next, true));

        SemanticProblemsPane problems = new SemanticProblemsPane(session, editContext, editor, semanticAnalyzer);
        problems.setPreferredSize(new Dimension(200, 100));
        JSplitPane editorAndProblems = new JSplitPane(JSplitPane.VERTICAL_SPLIT, editor, problems);
        // The editor takes 85 percent of any extra height and the problems pane the rest.
        editorAndProblems.setResizeWeight(0.85);
        contentPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(objectList), editorAndProblems);

        // Ctrl+S saves; the other three actions have no icon or shortcut.
        save = action("editor.save", "small/save.png", KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK), this::save);
        compareWithSaved = action("objects.compare-with-saved", null, null, this::compareWithSaved);
        showModel = action("objects.show-model", null, null, this::showModel);
        insertReference = action("objects.insert-reference", null, null, this::insertReference);
        // A read-only editor gets an empty array of insert actions.
        editor.setInsertPartActions(readOnly ? new Action[0] : new Action[]{ insertReference });
    }

    /**
     * Builds an action named from the language texts, with an optional icon and accelerator, and
     * registers it with the editor through enableWhenItemEdited.
     */
    private Action action(String key, String icon, KeyStroke stroke, Runnable run) {
        Action action = new GenericAction(Language.getText(key), new Property("MenuItemIcon", icon == null ? null : ResourceManager.getIcon(icon)),
                new Property("AcceleratorKey", stroke), run);
        ObjectContentEditor.enableWhenItemEdited(editor.getEditor(), action);
        return action;
    }

    /** "id code" of an object. */
    private String label(SimplePool.Id id) {
        // Joins the key and the object's "code" attribute with two spaces. For example, key 12
        // with code "home" gives "12  home".
        return id.getKey() + "  " + objects.getObject(id.getKey()).getAttribute("code");
    }

    private OmeaObjectId editedObject() {
        // Casts the editor's edited item to an object id; requestFocus allows for it being null.
        return (OmeaObjectId) editor.getEditor().getEditedItem();
    }

    private void save() {
        try {
            // Storage errors are shown to the user instead of being thrown.
            editContext.saveChanges(editedObject());
        } catch (StorageException e) {
            Messages.showErrorMessage(e);
        }
    }

    /** The instance's saved text on the left, the edited object on the right. */
    private void compareWithSaved() {
        OmeaContext context = session.palio().context();
        try {
            // The saved text is read from the object that the edited object's "tag" reference
            // points to.
            OmeaObject tag = context.get(context.get(editedObject()).getReference("tag"));
            FileComparisonPane pane = new FileComparisonPane(editor, Language.getText("objects.saved"), (String) tag.getAttribute("content"),
                    label((SimplePool.Id) editedObject()), editedObject());
            CommonFrame frame = new CommonFrame(pane.getTitle());
            // The pane is registered among the frame's disposables.
            frame.getDisposables().add(pane);
            frame.setContentPane(pane);
            frame.setSize(1000, 700);
            frame.setVisible(true);
        } catch (StorageException | OmeaException e) {
            Messages.showErrorMessage(e);
        }
    }

    private void showModel() {
        // Takes the model last kept for the edited object. A null model, for example before any
        // generation, shows a message instead of the tree.
        PalioInternalModel model = semanticAnalyzer.getPalioModelGenerationEngine().getInternalModel(editedObject());
        if (model == null) {
            JOptionPane.showMessageDialog(contentPane, Language.getText("objects.no-model"));
            return;
        }
        ShowModelTreeFrame frame = new ShowModelTreeFrame(SwingUtilities.getWindowAncestor(contentPane), editedObject(), model);
        frame.setVisible(true);
    }

    /** Inserts a reference $*id to an object chosen from the instance. */
    private void insertReference() {
        List<SimplePool.Id> ids = objects.getObjectIds();
        // Labels are built in the same order as the ids, so the index of the chosen label is also
        // the index of its id.
        Object[] labels = ids.stream().map(this::label).toArray();
        Object chosen = JOptionPane.showInputDialog(editor.textInsertionTarget().getPane(), Language.getText("objects.choose-object"),
                Language.getText("objects.insert-reference"), JOptionPane.QUESTION_MESSAGE, null, labels, null);
        if (chosen != null) {
            // Inserts "$*" and the object's key, such as "$*12" for key 12. A cancelled dialog
            // returns null and inserts nothing.
            editor.textInsertionTarget().insertText("$*" + ids.get(Arrays.asList(labels).indexOf(chosen)).getKey());
        }
    }

    /** Opens the object that a browsed id or code names. */
    @Override
    public void browse(String kind, Object symbol) {
        // "object-code" looks the symbol up as a code. "object" is accepted only if the pool holds
        // such an object. Any other kind, or no match, leaves the selection as it was.
        OmeaObjectId id = kind.equals("object-code") ? session.palio().codeToObject().getObjectForValue(symbol)
                : kind.equals("object") && objects.getObject(symbol) != null ? objects.getObjectId(symbol) : null;
        if (id != null) {
            objectSelector.setSelectedItem(id);
        }
    }

    @Override
    public String getTitle() {
        return Language.getText("objects.module-description");
    }

    @Override
    public Container getContentPane() {
        return contentPane;
    }

    @Override
    public JMenuBar createMenuBar() {
        JMenuBar bar = new JMenuBar();
        // Read-only sessions pass null in place of save and of import; "-" entries mark
        // separators.
        bar.add(GUIUtils.createMenu(Language.getText("objects.menu"), new Object[]{
                readOnly ? null : save, "-",
                readOnly ? null : editor.getActionMap().get("import-content-from-file"),
                editor.getActionMap().get("export-content-to-file"), "-",
                compareWithSaved, showModel
        }));
        bar.add(editor.createEditMenu(Language.getText("objects.menu-edit")));
        bar.add(GUIUtils.createMenu(Language.getText("objects.menu-search"), editor.getSearchActions(readOnly)));
        // The Insert menu is added only when the session may edit.
        if (!readOnly) {
            bar.add(GUIUtils.createMenu(Language.getText("objects.insert"), new Object[]{ insertReference }));
        }
        bar.add(editor.createCustomizeMenu(Language.getText("objects.menu-customize")));
        return bar;
    }

    /**
     * Gives focus to the text component when an object is open, and to the object list otherwise.
     */
    @Override
    public void requestFocus() {
        (editedObject() != null ? editor.getEditor().getTextComponent() : objectList).requestFocusInWindow();
    }

    @Override
    public void dispose() {
        // Only the editor is disposed here.
        editor.dispose();
    }
}
