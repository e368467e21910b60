/*
 * Exercises the editing aids of an ObjectContentEditor by sending synthetic key events to its text
 * component on the Swing event thread: auto-indent, closing tokens, tab stops, abbreviations, line
 * duplication, moving and commenting, undo shared by two views, HTML and case conversions, and
 * line wrap. setUp gives the session two objects, opens the editor through EditorTestSupport.open
 * and selects the empty "main" object. Every test then works on that editor's text component.
 * Settings come from the global "/gui/editor/misc" preference node, and a test that changes one
 * puts null back in a finally block.
 */
package solvitix.editor.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static solvitix.editor.EditorTestSupport.edt;
import static solvitix.editor.EditorTestSupport.open;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solvitix.editor.ObjectContentEditor;
import solvitix.project.Session;

import palio.application.util.MenuCapable;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;
import torn.prefs.Preferences;
import torn.util.Disposables;

/** Typing aids, line operations, undo, conversions and line wrap in an ObjectContentEditor (needs a display). */
public class EditingAidsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Changes to this node reach the open editor at once: putting "tab-size" is asserted to change
     * the document's "tabSize" property without reopening the editor.
     */
    private final Preferences misc = Preferences.getGlobalInstance().node("/gui/editor/misc");
    private ObjectContentEditor editor;
    private Selector<OmeaObjectId> objects;
    /**
     * The selector decides which object the editor shows; switching between main and other checks
     * what each document keeps.
     */
    private OmeaObjectId main, other;
    private JTextComponent text;

    @Before
    public void setUp() throws Exception {
        Files.writeString(folder.newFile("instance.txt").toPath(), "role designer\n");
        Files.writeString(folder.newFile("1.main.palio").toPath(), "");
        Files.writeString(folder.newFile("2.other.palio").toPath(), "other");
        SwingUtilities.invokeAndWait(() -> {
            Session session = new Session(folder.getRoot());
            objects = new Selector<>();
            editor = open(session, objects, (kind, symbol) -> { });
            main = session.palio().pool("objects").getObjectId(1L);
            other = session.palio().pool("objects").getObjectId(2L);
            objects.setSelectedItem(main);
            text = editor.getEditor().getTextComponent();
        });
    }

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            editor.dispose();
            // Disposes every window still open, so none is left over for the next test.
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    private void press(String key) throws Exception {
        // The KeyStroke string supplies the key code and modifiers. Only KEY_PRESSED is sent,
        // which is what bindings such as "ctrl D" react to; characters go through type instead.
        KeyStroke k = KeyStroke.getKeyStroke(key);
        edt(() -> text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_PRESSED, 0, k.getModifiers(), k.getKeyCode(), KeyEvent.CHAR_UNDEFINED)));
    }

    private void type(String chars) throws Exception {
        // One KEY_TYPED event per character, each in its own event-thread call, so the
        // closing-token handling sees the characters one at a time.
        for (char c : chars.toCharArray())
            edt(() -> text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c)));
    }

    private void show(String content, int selectionStart, int selectionEnd) throws Exception {
        edt(() -> {
            text.setText(content);
            text.select(selectionStart, selectionEnd);
        });
    }

    @Test
    public void typingAids() throws Exception {
        type("  <p>");
        press("ENTER");                 // keeps the indentation
        type("(");                      // closes the parenthesis, the caret between
        press("TAB");                   // spaces up to the next tab stop (4)
        // Worked through: ENTER after "  <p>" gives "  <p>\n  ", "(" adds "()" with the caret at
        // column 3, and TAB inserts one space to reach column 4. The caret ends at 6 + 2 + 1 + 1 =
        // 10, just before ")".
        assertEquals("  <p>\n  ( )", text.getText());
        assertEquals(10, text.getCaretPosition());
        show("", 0, 0);
        type("(\"a\")");               // the typed closing tokens step over the inserted ones
        assertEquals("(\"a\")", text.getText());

        // The caret is at 4, the end of the two-space indentation on the line that starts at
        // offset 2.
        show("x\n  ", 4, 4);
        type("sp");
        press("ctrl shift SPACE");      // the abbreviation "sp" expands
        press("HOME");
        assertEquals("x\n  $=(@, )", text.getText());
        assertEquals(4, text.getCaretPosition());   // the first non-blank
        press("HOME");
        assertEquals(2, text.getCaretPosition());   // the line's start
        press("ctrl shift SPACE");      // no abbreviation before the caret
        assertEquals("x\n  $=(@, )", text.getText());

        // The default is 4. With "closing-token" false and "tab-size" 2, "(" stays alone and TAB
        // at column 1 adds one space to reach column 2, giving "( ".
        assertEquals(4, text.getDocument().getProperty("tabSize"));
        misc.put("closing-token", false);
        misc.put("tab-size", 2);
        try {
            assertEquals(2, text.getDocument().getProperty("tabSize"));
            show("", 0, 0);
            type("(");
            press("TAB");
            assertEquals("( ", text.getText());
        } finally {
            misc.put("closing-token", null);
            misc.put("tab-size", null);
        }
    }

    @Test
    public void lineOperations() throws Exception {
        show("a\nb\nc", 0, 0);
        press("ctrl D");                // duplicates the line, the caret goes to the copy
        assertEquals("a\na\nb\nc", text.getText());
        assertEquals(2, text.getCaretPosition());
        press("ctrl E");                // deletes it, the caret goes to the next line
        assertEquals("a\nb\nc", text.getText());
        // alt DOWN swaps the caret's line "b" with "c". Then alt shift RIGHT indents it by four
        // spaces, and alt UP moves it back between "a" and "c".
        press("alt DOWN");
        assertEquals("a\nc\nb", text.getText());
        press("alt shift RIGHT");
        press("alt UP");
        assertEquals("a\n    b\nc", text.getText());
        press("alt DOWN");
        press("ctrl E");                // the last line goes with the newline before it
        assertEquals("a\nc", text.getText());

        show("b\n  c\nd", 1, 4);        // the lines "b" and "  c"
        press("alt UP");                // at the top: nothing moves
        // ctrl SLASH puts "$//" at the very start of each selected line, before its indentation,
        // and widens the selection to the whole commented lines; a second press removes the
        // prefixes.
        press("ctrl SLASH");
        assertEquals("$//b\n$//  c\nd", text.getText());
        assertEquals("$//b\n$//  c", text.getSelectedText());
        press("ctrl SLASH");
        assertEquals("b\n  c\nd", text.getText());
        edt(() -> text.select(6, 7));
        press("ctrl shift SLASH");
        assertEquals("b\n  c\n$/*d*/", text.getText());
    }

    @Test
    public void undoIsSharedByTwoViewsAndClearedWithTheDocument() throws Exception {
        Disposables disposables = new Disposables();
        // A one-element array lets the lambda hand the second view's text component back to the
        // test thread.
        JTextComponent[] second = new JTextComponent[1];
        edt(() -> {
            // The cloned view is bound to main through the edit context, and the assertions
            // through second[0] show that it shares the first view's document.
            ObjectContentEditor.TextEditor view = editor.cloneEditor(disposables, false, true, null);
            editor.getEditContext().setEditedItem(view, main);
            second[0] = view.getTextComponent();
        });
        // Undo is taken from the first view and redo from the second, so the checks below prove
        // that both views' actions follow one history.
        Action undo = text.getActionMap().get("undo"), redo = second[0].getActionMap().get("redo");
        show("a\nb", 0, 0);
        press("alt DOWN");              // a removal and an insertion: one step
        assertEquals("b\na", second[0].getText());
        edt(() -> second[0].getActionMap().get("undo").actionPerformed(null));
        assertEquals("a\nb", text.getText());
        assertTrue(redo.isEnabled());
        edt(() -> redo.actionPerformed(null));
        assertEquals("b\na", text.getText());
        // Clearing the document's history disables undo in both views at once.
        edt(() -> UndoRedoFeature.clear(text.getDocument()));
        assertFalse(undo.isEnabled());
        assertFalse(second[0].getActionMap().get("undo").isEnabled());
        edt(disposables::disposeAll);
    }

    @Test
    public void convertsAndTransformsTheSelection() throws Exception {
        // Offsets 0-32 cover the whole text. Conversion item 0 turns the non-ASCII letters into
        // numeric references and "&" and "<" into "&amp;" and "&lt;", but leaves the tags and the
        // quoted attribute alone. Item 1 reverses it.
        show("<p class=\"x\">zażółć & co < 6</p>", 0, 32);
        // The menu comes from a client property on the text component and is built as a JMenu, so
        // its items' actions can be invoked directly.
        JMenu conversions = (JMenu) ((MenuCapable) text.getClientProperty("html-text-conversion-menu")).createMenuElement();
        edt(() -> conversions.getItem(0).getAction().actionPerformed(new ActionEvent(text, 0, null)));
        assertEquals("<p class=\"x\">za&#380;&#243;&#322;&#263; &amp; co &lt; 6</p>", text.getText());
        edt(() -> conversions.getItem(1).getAction().actionPerformed(new ActionEvent(text, 0, null)));
        assertEquals("<p class=\"x\">zażółć & co < 6</p>", text.getText());

        Action[] transforms = TextTransformFeature.createTextTransformActions(text);
        edt(() -> {
            // Offsets 13-24 cover "zażółć & co". Action 0 upper-cases it and action 2 capitalizes
            // each word, and the selection stays on the changed text between the two.
            text.select(13, 24);
            transforms[0].actionPerformed(null);
            assertEquals("ZAŻÓŁĆ & CO", text.getSelectedText());
            transforms[2].actionPerformed(null);
            assertEquals("Zażółć & Co", text.getSelectedText());
        });
    }

    @Test
    public void wrapsLinesAndKeepsEachDocumentsCaret() throws Exception {
        misc.put("line-wrap", true);
        try {
            edt(() -> {
                // a wrapped view asked during the removal of its line, before the views follow it
                text.setText("a\nb\nc");
                // The listener runs during removeUpdate, before the views have followed the
                // removal. modelToView2D(2) there may only fail with BadLocationException, which
                // is ignored; any other exception would end the test.
                text.getDocument().addDocumentListener(new DocumentListener() {
                    public void removeUpdate(DocumentEvent e) {
                        try {
                            text.modelToView2D(2);
                        } catch (BadLocationException ex) { /* not shown yet */ }
                    }
                    public void insertUpdate(DocumentEvent e) { }
                    public void changedUpdate(DocumentEvent e) { }
                });
                // Offsets 2-4 are "b\n", so removing them leaves "a\nc".
                text.select(2, 4);
                text.replaceSelection("");
            });
            assertEquals("a\nc", text.getText());
            // 300 copies of "word " make one 1500-character line. With wrap on, offset 1400 lies
            // on a lower row than offset 10, and the component stays under 600 pixels wide instead
            // of growing to fit the line. Caret 7 is kept for the last check.
            show("word ".repeat(300), 7, 7);
            edt(() -> {
                text.getTopLevelAncestor().validate();
                assertTrue(text.modelToView2D(1400).getY() > text.modelToView2D(10).getY());
                assertTrue(text.getWidth() < 600);
            });
        } finally {
            misc.put("line-wrap", null);
        }
        // After "other" is shown and main is selected again, main's caret is back at 7, the
        // position set by show, so each document keeps its own caret.
        edt(() -> objects.setSelectedItem(other));
        assertEquals("other", text.getText());
        edt(() -> objects.setSelectedItem(main));
        assertEquals(7, text.getCaretPosition());
    }
}
