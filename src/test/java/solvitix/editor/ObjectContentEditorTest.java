/*
 * Exercises the object content editor over a temporary instance folder holding a role line, one
 * module declaration, one Palio object and one Groovy object. setUp writes the files and builds
 * the session and editor on the event thread, and every test drives Swing through edt. tearDown
 * disposes all windows and the editor. The tests cover switching between objects that have unsaved
 * changes, saving and revoking, import and export through the shared file chooser, a cloned view
 * that shares the document and undo, and the customize dialog's effect on preferences, gutter and
 * tokenizers.
 */
package solvitix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static solvitix.editor.EditorTestSupport.edt;
import static solvitix.editor.EditorTestSupport.find;
import static solvitix.editor.EditorTestSupport.open;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solvitix.modules.object.ObjectEditContext;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.CommonFrame;

import torn.editor.gutter.Gutter;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.Tokenizer;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;
import torn.prefs.Preferences;

/** The object content editor built as the Object manager builds it, over a small instance folder. */
public class ObjectContentEditorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File main, other;
    private Selector<OmeaObjectId> objects;
    private ObjectEditContext context;
    private ObjectContentEditor editor;
    private OmeaObjectId mainId, otherId;

    @Before
    public void setUp() throws Exception {
        Files.writeString(folder.newFile("instance.txt").toPath(), "role designer\nhtml.write(Object): Object\n");
        // The keys 1L and 2L read below match the numeric prefixes of these two file names.
        main = folder.newFile("1.main.palio");
        other = folder.newFile("2.other.groovy");
        Files.writeString(main.toPath(), "<p>$html.write(\"a\")</p>");
        Files.writeString(other.toPath(), "println 1");
        // The session, selector and editor are created on the event thread because the editor
        // builds Swing components and registers listeners on them.
        edt(() -> {
            Session session = new Session(folder.getRoot());
            mainId = session.palio().pool("objects").getObjectId(1L);
            otherId = session.palio().pool("objects").getObjectId(2L);
            objects = new Selector<>();
            // The browse handler ignores every request, since none of these tests follows a link.
            editor = open(session, objects, (kind, symbol) -> { });
            context = editor.getEditContext();
            return null;
        });
    }

    @After
    public void tearDown() throws Exception {
        edt(() -> {
            // All windows are disposed, including cloned views and dialogs a test left open, so
            // none of them carries over into the next test.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            editor.dispose();
            return null;
        });
    }

    /**
     * Each object keeps its own unsaved change while another object is shown. Saving other writes
     * only other's file, and revoking main puts the instance's text back in the editor.
     */
    @Test
    public void editsSavesAndRevokesTheSelectedObject() throws Exception {
        JTextComponent text = editor.getEditor().getTextComponent();
        edt(() -> {
            objects.setSelectedItem(mainId);
            assertEquals("<p>$html.write(\"a\")</p>", text.getText());
            text.setCaretPosition(0);
            text.replaceSelection("x");

            objects.setSelectedItem(otherId);
            assertEquals("println 1", text.getText());
            // Offset 9 is the end of "println 1" (nine characters), so the inserted 0 gives
            // "println 10".
            text.setCaretPosition(9);
            text.replaceSelection("0");
            context.saveChanges(otherId);

            // the unsaved change waits for its object; revoking it reloads the instance's text
            objects.setSelectedItem(mainId);
            assertEquals("x<p>$html.write(\"a\")</p>", text.getText());
            context.revokeChanges(mainId);
            assertEquals("<p>$html.write(\"a\")</p>", text.getText());
            return null;
        });
        // The files are read after edt returns, once the save on the event thread has finished.
        // main's file still holds its first text because its change was only revoked, never saved.
        assertEquals("println 10", Files.readString(other.toPath()));
        assertEquals("<p>$html.write(\"a\")</p>", Files.readString(main.toPath()));
    }

    /**
     * Export and import each open a modal chooser, so they are queued with invokeLater. choose,
     * running on the test thread, then finds the dialog and approves a file in it.
     */
    @Test
    public void importsAndExportsThroughFiles() throws Exception {
        File exported = new File(folder.getRoot(), "out.txt");
        File imported = folder.newFile("in.txt");
        Files.writeString(imported.toPath(), "from file");
        edt(() -> {
            objects.setSelectedItem(mainId);
            return null;
        });
        SwingUtilities.invokeLater(editor::exportContentToFile);
        choose(exported);
        // An empty task on the event thread returns only after the queued export, including its
        // file write, has finished.
        edt(() -> null);
        assertEquals("<p>$html.write(\"a\")</p>", Files.readString(exported.toPath()));

        SwingUtilities.invokeLater(editor::importContentFromFile);
        choose(imported);
        edt(() -> {
            assertEquals("from file", editor.getEditor().getText());
            // Import replaces the editor text without saving it, so main now counts as modified in
            // the edit context.
            assertTrue(context.isItemModified(mainId));
            return null;
        });
    }

    /**
     * The cloned view opens in a separate frame, shows its own text component over the same
     * document, and edits in either view are undone through the same history.
     */
    @Test
    public void twoViewsShareTheDocumentAndItsUndo() throws Exception {
        edt(() -> {
            objects.setSelectedItem(mainId);
            editor.cloneView();
            return null;
        });
        JTextComponent root = editor.getEditor().getTextComponent();
        edt(() -> {
            CommonFrame view = null;
            // The last showing CommonFrame in the window list is taken as the clone's frame.
            for (Window w : Window.getWindows()) {
                view = w instanceof CommonFrame && w.isShowing() ? (CommonFrame) w : view;
            }
            JTextComponent clone = find(view, JEditorPane.class);
            assertTrue(view.getHeight() > 200); // maximized, even with no window manager
            assertNotSame(root, clone);
            assertSame(root.getDocument(), clone.getDocument());
            clone.setCaretPosition(0);
            clone.replaceSelection("y");
            assertEquals("y<p>$html.write(\"a\")</p>", root.getText());
            // Running undo from the root view's action map removes the y typed in the clone, which
            // shows the two views share one undo history.
            root.getActionMap().get("undo").actionPerformed(null);
            assertEquals("<p>$html.write(\"a\")</p>", clone.getText());

            // the change made in the closed view is saved while no view shows the object
            clone.replaceSelection("z");
            objects.setSelectedItem(otherId);
            view.close();
            context.saveChanges(mainId);
            return null;
        });
        // The z was typed at the start of main's text, so the saved file begins with it.
        assertEquals("z<p>$html.write(\"a\")</p>", Files.readString(main.toPath()));
    }

    /**
     * Triggering customize twice must leave only one dialog showing; the window loop fails if it
     * finds a second CustomizeEditorDialog.
     */
    @Test
    public void customizeDialogOpensOnceAndTheEditorFollowsIt() throws Exception {
        Preferences misc = Preferences.getGlobalInstance().node("/gui/editor/misc");
        Preferences features = Preferences.getGlobalInstance().node("/gui/editor/features");
        edt(() -> {
            objects.setSelectedItem(otherId);
            SyntaxDocument<?> groovy = (SyntaxDocument<?>) editor.getEditor().getTextComponent().getDocument();
            Tokenizer<?> tokenizer = groovy.getTokenizer();
            for (int i = 0; i < 2; i++) {
                editor.getEditor().getTextComponent().getActionMap().get("customize").actionPerformed(null);
            }
            JDialog dialog = null;
            for (Window w : Window.getWindows()) {
                if (w instanceof CustomizeEditorDialog && w.isShowing()) {
                    assertEquals(null, dialog);
                    dialog = (JDialog) w;
                }
            }
            // Each click flips line numbering, auto-indent or the marker feature. The default
            // button then applies the choices to the global preference nodes read above.
            for (String key : new String[]{ "line-numbering", "auto-indent", "marker-enabled" }) {
                find(dialog, JCheckBox.class, Language.getText("customize." + key)).doClick();
            }
            dialog.getRootPane().getDefaultButton().doClick();
            try {
                assertFalse(misc.getBoolean("auto-indent", true));
                assertFalse(find(editor, Gutter.class).getComponent(0).isVisible()); // the line numbers
                // a feature change renews the documents' tokenizers, each of its own language
                assertNotSame(tokenizer, groovy.getTokenizer());
                // Offset 0 is the p of println, and JavaDefault there shows the renewed tokenizer
                // still reads Groovy.
                assertEquals("JavaDefault", groovy.getTokenInfoForPosition(0).getTokenStyle());
            } finally {
                // Putting null resets the keys changed by the dialog, and the finally block does
                // so whether or not the asserts pass, so the global preferences don't leak into
                // other tests.
                misc.put("line-numbering", null);
                misc.put("auto-indent", null);
                features.put("marker-enabled", null);
            }
            return null;
        });
    }

    /** Waits for the open file chooser and approves the file in it. */
    private static void choose(File file) throws Exception {
        // Polls up to 100 times, 100 ms apart (about 10 s), because the chooser appears only after
        // the queued action has run on the event thread.
        for (int i = 0; i < 100; i++) {
            JFileChooser chooser = edt(() -> {
                for (Window w : Window.getWindows()) {
                    JFileChooser found = w.isShowing() ? find(w, JFileChooser.class) : null;
                    if (found != null) {
                        return found;
                    }
                }
                return null;
            });
            if (chooser != null) {
                // The selection and approval run on the event thread without the test waiting for
                // them; once approveSelection closes the dialog, the queued import or export
                // resumes with the chosen file.
                SwingUtilities.invokeLater(() -> {
                    chooser.setSelectedFile(file);
                    chooser.approveSelection();
                });
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no file chooser");
    }
}
