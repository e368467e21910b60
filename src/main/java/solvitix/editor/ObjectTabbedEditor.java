/*
 * Keeps the list opened and the tab strip in step: index i of opened is the id shown by tab i, and
 * open and dropTab change both together. Selections in the object selector or the content selector
 * open or select a tab, and changing tabs publishes the selected id back through the content
 * selector. Tabs hold no component, since the root editor's pane fills the panel's centre, and any
 * modification-state change retitles every tab.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

import palio.PalioInstance;

import solvitix.modules.object.ObjectEditContext;
import solvitix.util.Language;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.selectors.Selector;

/**
 * The tabs of the objects opened (an object selected in the object selector gets one) above the root editor;
 * the selected tab is the content selector's item. A modified object's title ends with "*".
 */
public class ObjectTabbedEditor extends JPanel {
    private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    private final List<OmeaObjectId> opened = new ArrayList<>();
    private final Selector<OmeaObjectId> contentSelector = new Selector<>();
    private final PalioInstance palio;
    private final ObjectEditContext editContext;

    public ObjectTabbedEditor(PalioInstance palio, ObjectContentEditor owner, Selector objectSelector, ObjectContentEditor.TextEditor rootEditor, ObjectEditContext editContext) {
        super(new BorderLayout());
        this.palio = palio;
        this.editContext = editContext;
        add(tabs, BorderLayout.NORTH);
        add(rootEditor.getPane(), BorderLayout.CENTER);

        // The raw selector's items are cast to ids; open ignores a null selection.
        objectSelector.addObjectSelectionListener((previous, next) -> open((OmeaObjectId) next));
        contentSelector.addObjectSelectionListener((previous, next) -> open(next));
        // Index -1, e.g. after the last tab is closed, publishes null.
        tabs.addChangeListener(e -> contentSelector.setSelectedItem(tabs.getSelectedIndex() < 0 ? null : opened.get(tabs.getSelectedIndex())));
        editContext.addModificationStateListener(e -> {
            for (int i = 0; i < opened.size(); i++) {
                tabs.setTitleAt(i, title(opened.get(i)));
            }
        });
        tabs.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int index = tabs.indexAtLocation(e.getX(), e.getY());
                // Checked on both press and release because platforms differ in which event is the
                // popup trigger.
                if (e.isPopupTrigger() && index >= 0) {
                    JPopupMenu menu = new JPopupMenu();
                    // The id is fetched when the item is chosen, from the index captured on the
                    // click.
                    menu.add(Language.getText("editor.close-tab")).addActionListener(a -> dropTab(opened.get(index)));
                    menu.show(tabs, e.getX(), e.getY());
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                mousePressed(e);
            }
        });
    }

    public Selector<OmeaObjectId> getContentSelector() {
        return contentSelector;
    }

    /** Closes the object's tab; the next tab's object is shown. */
    public void dropTab(OmeaObjectId id) {
        // Unknown ids are ignored; the list entry and the tab are removed at the same index.
        int index = opened.indexOf(id);
        if (index >= 0) {
            opened.remove(index);
            tabs.removeTabAt(index);
        }
    }

    private void open(OmeaObjectId id) {
        if (id != null) {
            if (!opened.contains(id)) {
                opened.add(id);
                // The title is computed once here and afterwards refreshed only by the
                // modification listener.
                tabs.addTab(title(id), null);
            }
            // Selecting the tab fires the change listener, which publishes the id through the
            // content selector.
            tabs.setSelectedIndex(opened.indexOf(id));
        }
    }

    private String title(OmeaObjectId id) {
        String code;
        try {
            OmeaObject object = palio.context().get(id, false);
            // The title is the object's code attribute, or the id's string when the object is
            // missing or the lookup throws; when modified it reads "code *".
            code = object == null ? id.toString() : (String) object.getAttribute("code");
        } catch (OmeaException e) {
            code = id.toString();
        }
        return editContext.isItemModified(id) ? code + " *" : code;
    }
}
