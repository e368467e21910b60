/*
 * Builds a Swing panel that edits the text content of objects through an ObjectEditContext. The
 * constructor creates one style context and one DocumentSharingContext, then builds the root
 * editor and embeds it in an ObjectTabbedEditor. Selection changes in that tabbed editor load the
 * chosen item into the root editor through the edit context, or clear it. cloneView opens further
 * frames whose editors load the same item through the edit context. activeEditorWrapper records
 * which editor's window was activated last, so text insertion follows that editor. Listeners and
 * editors are collected in disposables and released by dispose.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleContext;

import solvitix.editor.features.BrowseSymbolAtCursor;
import solvitix.editor.features.Features;
import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.editor.features.TextTransformFeature;
import solvitix.editor.features.ToolTipResolver;
import solvitix.editor.features.i18n.InternationalizationUsingModuleLang;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.modules.object.ObjectEditContext;
import solvitix.parts.TextInsertable;
import solvitix.project.Session;
import solvitix.util.DescriptionResolver;
import solvitix.util.Disposal;
import solvitix.util.FileOperation;
import solvitix.util.Language;

import palio.application.gui.CommonFrame;
import palio.application.gui.CommonUIManager;
import palio.application.gui.SharedBorders;
import palio.application.gui.Swing;
import palio.application.session.CommonSession;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;
import palio.application.util.MenuCapable;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.dynamic.StaticInvocation;
import torn.editor.common.TextComponentDocumentHandler;
import torn.editor.context.AbstractEditor;
import torn.editor.context.EditContext;
import torn.editor.context.EditContextAdapter;
import torn.editor.context.EditContextEvent;
import torn.editor.context.Editor;
import torn.editor.context.StorageException;
import torn.editor.features.TextInsertionModeSwitch;
import torn.editor.gutter.Gutter;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.frame.WindowPopupManager;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.Disposable;
import torn.util.Disposables;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Implements Disposable so that an owner can release, in one call, every editor, listener and
 * context registered while the panel was built.
 */
public class ObjectContentEditor extends JPanel implements Disposable {

    private final Session session;
    private final ObjectEditContext editContext;
    private final BrowseRequestHandler browseRequestHandler;

    private final DocumentSharingContext documentSharingContext;
    private final DescriptionResolver describer;
    private final StyleContext styleContext;
    private final ObjectTabbedEditor openEditors;

    /**
     * Null until setInsertPartActions is called. The popup submenu reads it when the menu is
     * built, and cloneView joins it into each clone window's toolbar.
     */
    private Action[] insertPartActions;

    /**
     * Created once in the constructor and never replaced. The tabbed selector, the global import
     * and export actions, the Edit and Customize menus and the search actions all refer to this
     * editor, never to a clone.
     */
    private final TextEditor rootEditorWrapper;
    private TextEditor activeEditorWrapper;  // aktualnie aktywne okno edycyjne (np. desktop lub okno clone view)
    /**
     * Kept so that cloneView builds clone windows in the same read-only mode as the root editor.
     */
    private boolean readOnly;

    /**
     * @return the session
     */
    public Session getSession() {
        return session;
    }

    public ObjectEditContext getEditContext() {
        return editContext;
    }

    public TextEditor getEditor() {
        return rootEditorWrapper;
    }

    public DocumentSharingContext getDocumentSharingContext() {
        return documentSharingContext;
    }

    public ObjectContentEditor(final Session session, final Selector objectSelector, final ObjectEditContext editContext, final DescriptionResolver describer, final BrowseRequestHandler browseRequestHandler, final SemanticAnalyzer semanticAnalyzer, final boolean readOnly) {
        // The tabbed editor is added to the CENTER of this BorderLayout further down.
        super(new BorderLayout());

        // The field is declared at the end of the class but is assigned before anything reads it.
        // The document context and the features installed by createFullFeaturedEditor both receive
        // it.
        this.semanticAnalyzer = semanticAnalyzer;
        this.readOnly = readOnly;
        // obiekty konfiguracyjne redaktora
        this.session = session;
        this.editContext = editContext;
        this.describer = describer;
        this.browseRequestHandler = browseRequestHandler;
        // The disposables field initializer runs right after super(), so the collection already
        // exists here. The static preference nodes are initialized when the class loads.
        this.styleContext = SyntaxHighlightingFeature.createStyleContext(syntaxPreferences, textPreferences, disposables);
        // Must exist before any editor is built, because createFullFeaturedEditor and
        // createEditorWrapper take their documents and highlighting state from it.
        this.documentSharingContext = new DocumentSharingContext(session, styleContext, editContext, semanticAnalyzer);
        disposables.add(documentSharingContext);

        // The root editor gets both the browse and the clone-view actions, runs left to right and
        // has no forced features. createFullFeaturedEditor also adds it to the panel's
        // disposables.
        rootEditorWrapper = createFullFeaturedEditor(disposables, true, true, readOnly, true, null);
        // Starts on the root editor, so textInsertionTarget and setInsertPartActions have a target
        // before any window is activated.
        activeEditorWrapper = rootEditorWrapper;
        // Needs the finished root editor. getContentSelector delegates to openEditors, so the
        // selection listener below can only be registered after this line.
        openEditors = new ObjectTabbedEditor(session.palio(), this, objectSelector, rootEditorWrapper, editContext);

        add(openEditors, BorderLayout.CENTER);

        // jeżeli obiekt został usunięty z kontekstu edycji, to kasujemy odpowiedni tab w panelu otwartych edytorów
        editContext.addEditContextListener(new EditContextAdapter() {
            @Override
            public void itemDeleted(final EditContextEvent e) {
                // Items in the edit context are cast to OmeaObjectId here. Any other item type
                // would make this cast fail.
                openEditors.dropTab((OmeaObjectId) e.getItem());
            }
        });

        // Reads the root editor's pane, so it has to run after that pane exists.
        installRootEditorActivator();
        createGlobalActions();

        getContentSelector().addObjectSelectionListener(new SelectedObjectListener<OmeaObjectId>() {
            @Override
            public void selectedObjectChanged(final OmeaObjectId previous, final OmeaObjectId next) {
                // Loads the newly selected item into the root editor, or clears the editor when
                // the selection becomes null.
                try {
                    if (next != null) {
                        editContext.setEditedItem(rootEditorWrapper, next);
                    } else {
                        editContext.clearEditedItem(rootEditorWrapper);
                    }
                } catch (final StorageException ex) {
                    // If loading fails, the root editor is cleared so it does not keep the
                    // previous item's text under the new selection.
                    editContext.clearEditedItem(rootEditorWrapper);
                    Messages.showErrorMessage(ex);
                }
                // Runs even after a StorageException, so the outer selector always mirrors the
                // tabbed selection.
                objectSelector.setSelectedItem(next);
            }
        });
        // synchronizacja selektora obiektow
        rootEditorWrapper.getTextComponent().addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(final FocusEvent e) {
                // When focus returns to the root editor, for example after working in a clone
                // window, the outer selector is pointed back at the tab shown here.
                objectSelector.setSelectedItem(getContentSelector().getSelectedItem());
            }
        });
    }

    public Selector<OmeaObjectId> getContentSelector() {
        return openEditors.getContentSelector();
    }

    /**
     * Registers the import and export actions in this panel's ActionMap. MethodInvocation refers
     * to the target method by its name as a string, so renaming importContentFromFile or
     * exportContentToFile also requires changing these strings.
     */
    private void createGlobalActions() {
        final ActionMap actionMap = getActionMap();
        final Action importContentFromFileAction = new GenericAction(
                Language.getText("editor.import-content-from-file"),
                new Property("MenuItemIcon", ResourceManager.getIcon("actions/import-from-file.png")),
                new MethodInvocation(this, "importContentFromFile")
        );
        // Keeps the action disabled while the root editor has no edited item.
        enableWhenItemEdited(rootEditorWrapper, importContentFromFileAction);
        actionMap.put("import-content-from-file", importContentFromFileAction);

        final Action exportContentToFileAction = new GenericAction(
                Language.getText("editor.export-content-to-file"),
                new Property("MenuItemIcon", ResourceManager.getIcon("actions/export-to-file.png")),
                new MethodInvocation(this, "exportContentToFile")
        );
        enableWhenItemEdited(rootEditorWrapper, exportContentToFileAction);
        actionMap.put("export-content-to-file", exportContentToFileAction);
    }

    /**
     * The menu entry is stored only on the text component of the editor that is active at the time
     * of the call. createPopupMenu shows it only when this client property is present.
     */
    public void setInsertPartActions(final Action[] actions) {
        // akcje są podstawiane jako atrybut komponentu, aby menu kontekstowe mogło z nich budować podmenu
        this.insertPartActions = actions;
        activeEditorWrapper.getTextComponent().putClientProperty("insertsAction-menu",
                new MenuCapable() {
                    @Override
                    public JMenuItem createMenuElement() {
                        // The submenu is built from the field each time, so a later call with new
                        // actions changes what an editor that already has this property shows.
                        return GUIUtils.createMenu(Language.getText("objects.insert"), insertPartActions);
                    }
                }
        );
    }

    /**
     * The contract that the edit context and the rest of the panel use for an editor. getPane
     * returns the whole assembled component, including the status line. getTextComponent returns
     * only the inner text editor.
     */
    public interface TextEditor extends Editor, Disposable {
        Component getPane();

        JTextComponent getTextComponent();

        void setText(String text);

        String getText();

        void moveCaretTo(int position);
    }

    // ----------------------------- internals

    private final Disposables disposables = new Disposables();

    // ----------------------------- layout manager do JLayeredPane

    private static final class LayeredPaneLayoutManager implements LayoutManager2 {

        /**
         * Sizes cached from the last layoutContainer call. They stay null until the first layout,
         * and the size queries return an empty Dimension until then.
         */
        private Dimension minSize;
        private Dimension maxSize;
        private Dimension preferredSize;

        @Override
        public void addLayoutComponent(final String name, final Component comp) {
        }

        @Override
        public void addLayoutComponent(final Component comp, final Object constr) {
        }

        @Override
        public void removeLayoutComponent(final Component comp) {
        }

        @Override
        public void invalidateLayout(final Container parent) {
        }

        /**
         * Copies the parent's three size hints and then gives every child the parent's bounds and
         * those hints. Every child must be a JComponent, or the cast below fails.
         */
        @Override
        public void layoutContainer(final Container parent) {
            // Falls back to an empty Dimension when the parent reports no size.
            if (parent.getPreferredSize() != null) {
                preferredSize = parent.getPreferredSize();
            } else {
                preferredSize = new Dimension();
            }

            if (parent.getMaximumSize() != null) {
                maxSize = parent.getMaximumSize();
            } else {
                maxSize = new Dimension();
            }

            if (parent.getMinimumSize() != null) {
                minSize = parent.getMinimumSize();
            } else {
                minSize = new Dimension();
            }

            // Each child is stacked at the same bounds, so every layer covers the whole pane.
            for (int i = 0, n = parent.getComponentCount(); i < n; ++i) {
                final JComponent comp = (JComponent) parent.getComponent(i);
                comp.setBounds(parent.getBounds());
                comp.setPreferredSize(preferredSize);
                comp.setMinimumSize(minSize);
                comp.setMaximumSize(maxSize);
            }
        }

        /**
         * Before the first layout this returns 0x0. After that it returns the parent's minimum
         * size captured during layout.
         */
        @Override
        public Dimension minimumLayoutSize(final Container parent) {
            if (minSize == null) {
                return new Dimension();
            } else {
                return minSize;
            }
        }

        @Override
        public Dimension preferredLayoutSize(final Container parent) {
            if (preferredSize == null) {
                return new Dimension();
            } else {
                return preferredSize;
            }
        }

        @Override
        public Dimension maximumLayoutSize(final Container parent) {
            if (maxSize == null) {
                return new Dimension();
            } else {
                return maxSize;
            }
        }

        /**
         * Children always align to the left edge.
         */
        @Override
        public float getLayoutAlignmentX(final Container parent) {
            return Component.LEFT_ALIGNMENT;
        }

        /**
         * Children always align to the top edge.
         */
        @Override
        public float getLayoutAlignmentY(final Container parent) {
            return Component.TOP_ALIGNMENT;
        }
    }

    // ----------------------------- kreacja edytorów

    private TextEditor createFullFeaturedEditor(final Disposables disposables, final boolean enableBrowseAction, final boolean enableCloneViewAction, final boolean readOnly, final boolean leftToRight, final Map<Class, Boolean> forcedFeatures) {
        // obiekt odpowiedzialny za przełączanie trybu wstawiania/nadpisywania
        final TextInsertionModeSwitch textInsertionModeSwitch = new TextInsertionModeSwitch();

        // panel edycyjny
        final JEditorPane editor = new JEditorPane() {
            // Tooltips come from a ToolTipResolver stored under the "tool-tip-resolver" client
            // property. Without one the editor shows no tooltip.
            @Override
            public String getToolTipText(final MouseEvent e) {
                final ToolTipResolver toolTipResolver = (ToolTipResolver) getClientProperty("tool-tip-resolver");
                return toolTipResolver != null ? toolTipResolver.getToolTipText(e) : null;
            }

            @Override
            public JToolTip createToolTip() {
                final JToolTip toolTip = super.createToolTip();
                // Every tooltip of this editor gets a light yellow background.
                toolTip.setBackground(new Color(255, 255, 200));
                return toolTip;
            }

            // Lets the insertion-mode switch act on the component before the standard replacement
            // runs, so typing follows the current insert or overwrite mode.
            @Override
            public void replaceSelection(final String content) {
                // przygotowanie zamiany zaznaczenia zgodnie z trybem wstawiania/nadpisywania
                textInsertionModeSwitch.prepareReplaceSelection(this, content);

                super.replaceSelection(content);
            }

            @Override
            public void repaint(long tm, int x, int y, int width, int height) {
                super.repaint(tm, x, y, width, height);
                try {
                    // Also repaints the sixth ancestor, reached through the scroller and layered
                    // containers built below. Any exception, such as a NullPointerException while
                    // the chain is shorter than six levels before embedding, is swallowed and only
                    // the editor itself repaints.
                    getParent().getParent().getParent().getParent().getParent().getParent().repaint();
                } catch (Exception ex) {
                    /**/
                }
            }
        };

        // modyfikacje zachowania interfejsu edytora
        textInsertionModeSwitch.install(editor);

        // pasek z numerkami linii, podłączony do panelu edycyjnego
        final Gutter gutter = createGutter(editor, leftToRight);

        // instalacja cech edytora (m.in. podświetlania składni)
        Features.installAllFeatures(session, editor, styleContext, gutter, describer, disposables, editContext, documentSharingContext, semanticAnalyzer, forcedFeatures);

        // instalacja menu podręcznego dla edytora
        Utils.installPopupMenu(editor, Dynamic.factory(
                new StaticInvocation(getClass(), "createPopupMenu"),
                new Object[]{ editor, Boolean.valueOf(readOnly) }
        ));

        // Actions are added to the editor's own ActionMap by key. The popup menu, the status line
        // and the menus find them by these keys, and createPopupMenu omits an entry whose key is
        // absent.
        final ActionMap actionMap = editor.getActionMap();
        // The settings dialog class is created by name through Dynamic.factory with this panel and
        // the session, and shown through the single-window popup manager.
        actionMap.put(
                "customize",
                new GenericAction(
                        Language.getText("editor.customize"),
                        new Property("MenuItemIcon", ResourceManager.getIcon("small/options.png")),
                        // otwiera okno ustawień edytora
                        WindowPopupManager.invocation_createSingleWindow(
                                Dynamic.factory(
                                        "solvitix.editor.CustomizeEditorDialog",
                                        new Object[]{ ObjectContentEditor.this, session }
                                )
                        )
                )
        );

        // instalacja dodatkowych akcji
        if (enableCloneViewAction) {
            // Only the root editor gets clone-view, bound to Ctrl+W. cloneEditor and cloneView
            // pass false here, so a clone window cannot spawn further clones.
            actionMap.put("clone-view", new GenericAction(
                    Language.getText("editor.clone-view"),
                    new Property("SmallIcon", ResourceManager.getIcon("cool/clone.png")),
                    new Property("MenuItemIcon", ResourceManager.getIcon("cool/clone.png")),
                    new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK)),
                    new MethodInvocation(this, "cloneView")
                    )
            );
        }
        if (enableBrowseAction) {
            // Browse-at-cursor is given only to editors built with enableBrowseAction, which in
            // this class means only the root editor.
            actionMap.put("browse-symbol-at-cursor", new BrowseSymbolAtCursor(editor, browseRequestHandler, readOnly));
        }
        if (!readOnly) {
            // The i18n action is installed only on editable editors, matching the status line and
            // popup lists that list it only when not read-only.
            actionMap.put("lang-i18n", new InternationalizationUsingModuleLang(editor, session));
        }

        // pasek statusu edytora - musi powstać jak najpóźniej, ponieważ ma wiedzieć, jakie akcje zostały zainstalowane
        final Object[] statusLineActions;
        // Read-only editors get only the find-text and go-to-line buttons. Editable ones also get
        // undo, redo, line shifting, commenting and i18n, with "-" marking separators.
        if (!readOnly) {
            statusLineActions = new Object[]{
                    "undo", "redo", "-",
                    "find-text", "search-and-replace", "go-to-line", "-",
                    "shift-line-left", "shift-line-right", "-",
                    "comment", "commentBlock", "-",
                    "lang-i18n"
            };
        } else {
            statusLineActions = new Object[]{
                    "find-text", "go-to-line"
            };
        }

        // lookupActions resolves the names against the editor's ActionMap. That is why the status
        // line is built only after all actions above are installed.
        final EditorStatusLine statusLine = new EditorStatusLine(editor, textInsertionModeSwitch, Utils.lookupActions(editor, statusLineActions));
        statusLine.getHighlightingLevelSlider().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                // A slider value of 1 or more enables highlighting, and 0 disables it. The flag is
                // set on the single DocumentSharingContext that every editor of this panel uses.
                documentSharingContext.setHighlightingEnabled(statusLine.getHighlightingLevelSlider().getValue() >= 1);
                // The edited item's id is kept in the "content" client property by the editor
                // wrapper.
                final OmeaObjectId id = (OmeaObjectId) editor.getClientProperty("content");
                // No item is edited when this is null, so there is no document to retokenize.
                if (id != null) {
                    documentSharingContext.updateTokenizer(id);
                }
            }
        });

        final JPanel editorBox = new JPanel(new BorderLayout());   // container dla edytora i gutter'a
        editor.setBorder(SharedBorders.empty2Pixels);

        final JScrollPane editorScroller = new JScrollPane(editor);
        // With right-to-left orientation the scroller reverses and the gutter moves to the EAST
        // side.
        editorScroller.setComponentOrientation(leftToRight ? ComponentOrientation.LEFT_TO_RIGHT : ComponentOrientation.RIGHT_TO_LEFT);
        editorScroller.setBorder(null);

        editorBox.setBorder(new InsetBorder());
        // The gutter sits on the side where lines start: WEST for left-to-right, EAST otherwise.
        editorBox.add(gutter, leftToRight ? BorderLayout.WEST : BorderLayout.EAST);
        editorBox.add(editorScroller, BorderLayout.CENTER);
        editorBox.setOpaque(false);

        // Any repaint request is widened to the full width while keeping its vertical range. For
        // example, (tm, 120, 40, 30, 16) becomes (tm, 0, 40, getWidth(), 16).
        final JLayeredPane editorLayers = new JLayeredPane() {
            @Override
            public void repaint(long tm, int x, int y, int width, int height) {
                super.repaint(tm, 0, y, getWidth(), height);
            }

            @Override
            public void repaint(Rectangle r) {
                super.repaint(r);
            }
        };
        // A JLayeredPane has no layout manager by default, so without this manager editorBox would
        // never be sized to fill the layers.
        editorLayers.setLayout(new LayeredPaneLayoutManager());
        editorLayers.add(editorBox, JLayeredPane.DEFAULT_LAYER);
        // This combined component is what the wrapper's getPane returns and what cloneView sets as
        // a frame's content pane.
        final Component pane = Swing.borderVertical(0, null, editorLayers, statusLine);

        // The wrapper joins the text component to the edit context. It goes into the caller's
        // disposables, so its lifetime is the panel's for the root editor and the frame's for a
        // clone.
        final TextEditor editorWrapper = createEditorWrapper(editContext, documentSharingContext, editor, pane, readOnly);
        disposables.add(editorWrapper);

        return editorWrapper;
    }

    // ----------------------------- helpery

    private Gutter createGutter(final JTextComponent textComponent, final boolean leftToRight) {
        final Gutter gutter = new Gutter(textComponent, leftToRight);
        // The gutter background is the look-and-feel panel color passed through Utils.brighter
        // with factor 0.85.
        gutter.setBackground(Utils.brighter(UIManager.getColor("Panel.background"), 0.85));
        return gutter;
    }

    /**
     * Re-evaluates the action on every content-change notification of the editor. setEnabled is
     * called only when the state differs, which avoids redundant property-change events.
     */
    public static void enableWhenItemEdited(final Editor editor, final Action action) {
        editor.addContentChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                final boolean enabled = editor.getEditedItem() != null;
                if (enabled != action.isEnabled()) {
                    action.setEnabled(enabled);
                }
            }
        });
        // Sets the initial state directly, because the listener reacts only to later changes.
        action.setEnabled(editor.getEditedItem() != null);
    }

    public TextInsertable textInsertionTarget() {
        // A new adapter is returned on each call. It reads activeEditorWrapper when used, so
        // insertions go to the editor whose window was activated last.
        return new TextInsertable() {
            @Override
            public void insertText(final String text) {
                // Checked only when assertions are enabled. Otherwise a disabled editor still
                // receives the text.
                assert canInsert();
                final JTextComponent textComponent = activeEditorWrapper.getTextComponent();
                textComponent.requestFocus();
                final int caretPosition = textComponent.getCaretPosition();
                try {
                    // Inserts straight into the document at the caret. This bypasses
                    // replaceSelection, so the insert or overwrite mode does not apply and any
                    // selected text stays.
                    textComponent.getDocument().insertString(caretPosition, text, null);
                    // Selects the inserted text. For example, with the caret at 10, inserting
                    // "abc" selects 10 to 13. A BadLocationException is ignored and leaves the
                    // text unchanged.
                    textComponent.select(caretPosition, caretPosition + text.length());
                } catch (final BadLocationException ex) {   /**/}

            }

            @Override
            public boolean canInsert() {
                // Text components are disabled while they edit no item, so this is false until an
                // item is loaded.
                return activeEditorWrapper != null && activeEditorWrapper.getTextComponent().isEnabled();
            }

            @Override
            public Component getPane() {
                return activeEditorWrapper.getPane();
            }
        };
    }

    /**
     * The parameter, not the readOnly field, decides whether search-and-replace is offered. The
     * actions are always looked up on the root editor.
     */
    public Object[] getSearchActions(final boolean readOnly) {
        return Utils.lookupActions(rootEditorWrapper.getTextComponent(),
                !readOnly ?
                        new Object[]{
                                "find-text", "find-next", "search-and-replace", "go-to-line"
                        } :
                        new Object[]{
                                "find-text", "find-next", "go-to-line",
                        }
        );
    }

    /**
     * Builds the Edit menu from the root editor's actions plus a text-transform submenu created
     * for that component.
     */
    public JMenu createEditMenu(final String title) {
        final JTextComponent textComponent = rootEditorWrapper.getTextComponent();
        return GUIUtils.createMenu(title,
                Utils.lookupActions(textComponent,
                        new Object[]{
                                "undo", "redo", "-",
                                "copy-to-clipboard", "cut-to-clipboard", "paste-from-clipboard", "-",
                                GUIUtils.createMenu(Language.getText("editor.transform.title"), TextTransformFeature.createTextTransformActions(textComponent)), "-",
                                "clone-view", "-",
                                "lang-i18n"
                        }
                )
        );
    }

    public JMenu createCustomizeMenu(final String title) {
        return GUIUtils.createMenu(title,
                Utils.lookupActions(rootEditorWrapper.getTextComponent(),
                        new Object[]{
                                "customize", "quick-font-size-adjust-menu", "html-text-conversion-menu",
                                "line-numbering-menu", "line-wrap-menu"
                        }
                )
        );
    }

    /**
     * Static so that the wrapper depends only on its parameters, which the local class captures.
     */
    private static TextEditor createEditorWrapper(final EditContext editContext, final DocumentSharingContext documentSharingContext, final JTextComponent textComponent, final Component pane, final boolean readOnly) {
        class DefaultTextEditor extends AbstractEditor implements TextEditor {

            /**
             * Turns the document's insert and remove events into content-change notifications of
             * this editor. Listeners such as those from enableWhenItemEdited react to these
             * notifications.
             */
            final TextComponentDocumentHandler documentChangeForwarder = new TextComponentDocumentHandler() {
                @Override
                public void insertUpdate(final DocumentEvent e) {
                    fireContentChanged();
                }

                @Override
                public void removeUpdate(final DocumentEvent e) {
                    fireContentChanged();
                }
            };

            /**
             * Starts with the sharing context's document for no item and a disabled component. It
             * then registers with the edit context and only after that listens for document
             * changes.
             */
            DefaultTextEditor() {
                textComponent.setDocument(documentSharingContext.getSharedDocument(null, null, null));
                textComponent.setEnabled(false);
                editContext.register(this);
                documentChangeForwarder.install(textComponent);
            }

            @Override
            public void dispose() {
                // Puts back the document for no item, unregisters from the edit context and stops
                // forwarding document events.
                textComponent.setDocument(documentSharingContext.getSharedDocument(null, null, null));
                editContext.unregister(this);
                documentChangeForwarder.uninstall(textComponent);
            }

            @Override
            public String getContentType() {
                return "DOCUMENT";
            }

            @Override
            public Object getEditedItem() {
                // The "content" client property is the single record of which item this wrapper
                // edits. The status-line slider listener reads it too.
                return textComponent.getClientProperty("content");
            }

            @Override
            public Object getContent() {
                final Object itemID = getEditedItem();
                if (itemID == null) {
                    return null;
                }
                // Packs the type id stored alongside the item and the document's current text.
                return new DocumentContent(
                        (Long) textComponent.getClientProperty("typeID"),
                        Utils.getText(textComponent.getDocument())
                );
            }

            @Override
            public void clearContent() {
                // Does nothing when no item is loaded. Otherwise it returns the component to the
                // disabled, no-item state set up in the constructor.
                if (getEditedItem() != null) {
                    textComponent.putClientProperty("content", null);
                    textComponent.putClientProperty("typeID", null);
                    textComponent.setEnabled(false);
                    textComponent.setDocument(documentSharingContext.getSharedDocument(null, null, null));
                }
            }

            @Override
            public void setContent(final Object itemID, final Object value) {
                final DocumentContent content = (DocumentContent) value;
                // A different item swaps in that item's document from the sharing context and
                // fires a change. For the same item, only the current document's text is replaced
                // with the content's tag.
                if (!eq(itemID, getEditedItem())) {
                    textComponent.putClientProperty("content", itemID);
                    textComponent.putClientProperty("typeID", content.getTypeId());
                    // A null item id leaves the component disabled.
                    textComponent.setEnabled(itemID != null);
                    textComponent.setDocument(documentSharingContext.getSharedDocument(itemID, content.getTypeId(), content.getTag()));
                    fireContentChanged();
                } else {
                    Utils.setText(textComponent.getDocument(), content.getTag());
                }

                // ustawienia dla widoku jako view-only
                if (readOnly) {
                    // Editability is only ever switched off here, never back on, so read-only is
                    // fixed for the wrapper's lifetime.
                    textComponent.setEditable(false);
                }
            }

            @Override
            public Component getPane() {
                return pane;
            }

            @Override
            public JTextComponent getTextComponent() {
                return textComponent;
            }

            @Override
            public void setText(final String text) {
                Utils.setText(textComponent.getDocument(), text);
            }

            @Override
            public String getText() {
                return Utils.getText(textComponent.getDocument());
            }

            @Override
            public void moveCaretTo(final int position) {
                // The caret moves first, and then the component takes focus so the new position is
                // visible to the user.
                textComponent.setCaretPosition(position);
                textComponent.requestFocus();
            }
        }
        return new DefaultTextEditor();
    }

    private static boolean eq(final Object a, final Object b) {
        // Null-safe equality: two nulls are equal, and a null never equals a non-null value.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Called by name through StaticInvocation with the editor and a Boolean, so its name and
     * parameter types must stay as they are. The result is a list of action keys with "-"
     * separators. For a read-only root editor it reads: browse, jump, -, copy, -, customize, font,
     * html, numbering, wrap, -, clone-view.
     */
    public static JPopupMenu createPopupMenu(final JTextComponent textComponent, final boolean readOnly) {
        final ArrayList list = new ArrayList();
        final ActionMap actionMap = textComponent.getActionMap();

        // Entries that depend on installed actions are added only when their key exists in the
        // component's ActionMap.
        if (actionMap.get("browse-symbol-at-cursor") != null) {
            list.add("browse-symbol-at-cursor");
        }
        list.add("jump-to-related-token");
        if (!readOnly) {
            list.add("-");
            list.add("lang-i18n");
            list.add("-");
            list.add("undo");
            list.add("redo");
        }
        list.add("-");
        list.add("copy-to-clipboard");
        if (!readOnly) {
            list.add("cut-to-clipboard");
            list.add("paste-from-clipboard");
        }

        // The insert-part submenu appears only on editable components whose client property was
        // set by setInsertPartActions.
        if (!readOnly && textComponent.getClientProperty("insertsAction-menu") != null) {
            list.add("-");
            list.add("insertsAction-menu");
        }
        list.add("-");

        if (actionMap.get("customize") != null) {
            list.add("customize");
        }
        list.add("quick-font-size-adjust-menu");
        // The PL/SQL conversion entry depends on a client property that features may set on the
        // component.
        if (textComponent.getClientProperty("plsql-text-conversion-menu") != null) {
            list.add("plsql-text-conversion-menu");
        }
        list.add("html-text-conversion-menu");
        list.add("line-numbering-menu");
        list.add("line-wrap-menu");

        if (actionMap.get("clone-view") != null) {
            list.add("-");
            // Added as the Action object itself rather than as its key.
            list.add(actionMap.get("clone-view"));
        }

        return GUIUtils.createPopupMenu(Utils.lookupActions(textComponent, list.toArray()));
    }

    /**
     * Builds a full editor without browse or clone-view actions. The caller's disposables own it.
     */
    public TextEditor cloneEditor(final Disposables disposables, final boolean readOnly, final boolean leftToRight, final Map<Class, Boolean> forcedFeatures) {
        return createFullFeaturedEditor(disposables, false, false, readOnly, leftToRight, forcedFeatures);
    }

    public Document createExternalDocument(final Long typeID, final String initialText) {
        return documentSharingContext.createDocument(typeID, initialText);
    }

    public void cloneView() {
        // Does nothing when the root editor has no item, so there is nothing to clone.
        final Object itemID = rootEditorWrapper.getEditedItem();
        if (itemID == null) {
            return;
        }
        // okno widoku sklonowanego
        final CommonFrame clonedViewFrame = new CommonFrame(Language.getText("editor.clone-view_title", ((SimplePool.Id) itemID).getKey().toString(), describer.describe("object", itemID))) {
            @Override
            public void close() {
                // Closing the frame disposes it instead of using any other close behaviour.
                dispose();
            }
        };
        // dedykowany podsystem dysposali wyłącznie dla tego okna
        final Disposables disposables = clonedViewFrame.getDisposables();

        // kreacja klonowanego edytora i ustawienie dla niego kontekstu edycji
        final TextEditor editorWrapper = createFullFeaturedEditor(disposables, false, false, readOnly, true, null);
        try {
            // Loads the same item through the edit context into the new editor.
            editContext.setEditedItem(editorWrapper, itemID);
        } catch (StorageException ex) {
            Messages.showErrorMessage(ex);
            // On failure, everything collected so far is released and the frame is never shown.
            disposables.disposeAll();
            return;
        }

        // akcja 'save' dla toolbar'a okna
        final Action saveAction = new ExtendedAction(
                Language.getText("editor.save"),
                new Property("SmallIcon", ResourceManager.getIcon("small/save.png")),
                new Property("MenuItemIcon", ResourceManager.getIcon("small/save.png")),
                new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK))
        ) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                try {
                    // Saves the item through the edit context. Errors are shown to the user and
                    // the window stays open.
                    editContext.saveChanges(itemID);
                } catch (StorageException ex) {
                    Messages.showErrorMessage(ex);
                }
            }
        };
        // aktywacja/dezaktywacja akcji 'save' zgodnie z tym, czy obiekt treści został zmodyfikowany
        saveAction.setEnabled(editContext.isItemModified(itemID));
        final ChangeListener actionUpdater = new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                saveAction.setEnabled(editContext.isItemModified(itemID));
            }
        };
        // The modification listener is registered together with a disposal that removes it with
        // the frame.
        disposables.add(Disposal.addModificationStateListenerAndCreateDisposal(editContext, actionUpdater));

        // reset contentPane okna
        clonedViewFrame.setContentPane((Container) editorWrapper.getPane());
        // The toolbar shows the save action followed by the current insert-part actions.
        final Object[] toolBarData = CollectionUtils.join(new Object[]{ saveAction }, insertPartActions);
        clonedViewFrame.setToolBar(Swing.toolBar(false, toolBarData));

        // zamknięcie okna przy usunięciu sesji lub zmianie aktywnej sesji
        final WorkspaceListener workspaceHandler = new WorkspaceListener() {
            @Override
            public void sessionAdded(final CommonSession context) {
            }

            @Override
            public void sessionRemoved(final CommonSession context) {
                // The clone belongs to one session, so removing a session closes it.
                clonedViewFrame.dispose();
            }

            @Override
            public void activeSessionChanged(final CommonSession oldContext, final CommonSession newContext) {
                // Switching the active session also closes the clone.
                clonedViewFrame.dispose();
            }
        };
        WorkspaceManager.addWorkspaceListener(workspaceHandler);
        // Registers the removal of the workspace listener, so a closed frame stops receiving
        // workspace events.
        disposables.add(Disposal.addWorkspaceListenerAndCreateDisposal(workspaceHandler));

        // obsługa zmian Look & Feel dla okna
        CommonUIManager.installLookAndFeelHandler(clonedViewFrame, disposables);

        // aktywacja okna prowadzi do aktywacji edytora klonowanego
        installEditorActivator(clonedViewFrame, editorWrapper);
        // The frame is packed and maximized before it is shown, so it appears at full size.
        clonedViewFrame.pack();
        GUIUtils.maximize(clonedViewFrame);
        clonedViewFrame.setVisible(true);
    }

    /**
     * Each activation of the clone window makes its editor the target of insertions and of later
     * setInsertPartActions calls.
     */
    private void installEditorActivator(final Window window, final TextEditor editorWrapper) {
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(final WindowEvent e) {
                activeEditorWrapper = editorWrapper;
            }
        });
    }

    private void installRootEditorActivator() {
        // Follows whichever window currently holds the root pane, and reactivates the root editor
        // whenever that window is activated.
        class RootEditorActivator extends WindowAdapter implements AncestorListener {

            Window window;

            @Override
            public void windowActivated(final WindowEvent e) {
                activeEditorWrapper = rootEditorWrapper;
            }

            public void ancestorAdded(final AncestorEvent event) {
                update();
            }

            public void ancestorRemoved(final AncestorEvent event) {
                update();
            }

            public void ancestorMoved(final AncestorEvent event) {
            }

            void update() {
                // Ancestor events fire when the pane is added to or removed from a hierarchy. The
                // window listener is moved from the old window to the new one, so it stays
                // registered on one window at most.
                final Window newWindow = SwingUtilities.windowForComponent(rootEditorWrapper.getPane());
                if (newWindow != window) {
                    if (window != null) {
                        window.removeWindowListener(this);
                    }
                    if (newWindow != null) {
                        newWindow.addWindowListener(this);
                    }
                    window = newWindow;
                }
            }
        }
        // The pane must be a JComponent to take an AncestorListener. The disposal removes the
        // listener when the panel is disposed.
        disposables.add(Disposal.addAncestorListenerAndCreateDisposal((JComponent) rootEditorWrapper.getPane(), new RootEditorActivator()));
    }

    public void dispose() {
        // Releases everything registered in the panel's collection: the document context, the root
        // editor and the activator listener.
        disposables.disposeAll();
    }

    // ------------------------------------------------ ----------------------------------------------- import/export do pliku

    public void importContentFromFile() {
        final Object itemID = rootEditorWrapper.getEditedItem();
        // Without an edited item there is nothing to import into, which matches the action being
        // disabled.
        if (itemID == null) {
            return;
        }
        FileOperation.performFileOperation((JFrame) Utils.getArbitraryParentFrame(), new FileOperation.FileLoadOperation() {
            @Override
            public Object perform(final InputStream stream, final File fileName) throws IOException {
                // The file is decoded with the platform default charset.
                final InputStreamReader reader = new InputStreamReader(stream);
                final char[] chars = new char[2048];
                final StringBuffer buf = new StringBuffer(2048);
                // Reads in 2048-character chunks until read reports the end of the stream. For
                // example, a 5000-character file takes chunks of 2048, 2048 and 904.
                for (int numread; (numread = reader.read(chars)) > 0;) {
                    buf.append(chars, 0, numread);
                }
                // Replaces the root editor's whole text, which marks the item as changed through
                // the edit context rather than saving it.
                rootEditorWrapper.setText(buf.toString());
                return null;
            }
        });
    }

    public void exportContentToFile() {
        FileOperation.performFileOperation((JFrame) Utils.getArbitraryParentFrame(), new FileOperation.SaveFileOperation() {
            @Override
            public Object perform(final OutputStream stream, final File fileName) throws IOException {
                // The text is encoded with the platform default charset.
                final OutputStreamWriter writer = new OutputStreamWriter(stream);
                writer.write(rootEditorWrapper.getText());
                // Flushing pushes the writer's buffered characters into the stream before perform
                // returns.
                writer.flush();
                return null;
            }
        });
    }

    // ---------------------------------------------------- LOCALS ----------------------------------------------------

    private static final Preferences textPreferences = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance");
    /**
     * Static preference nodes shared by all instances. The constructor passes both to
     * SyntaxHighlightingFeature to build the style context.
     */
    private static final Preferences syntaxPreferences = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance/syntax");

    /**
     * Assigned first in the constructor and passed on to the document sharing context and to the
     * features of every editor.
     */
    private final SemanticAnalyzer semanticAnalyzer;

}
