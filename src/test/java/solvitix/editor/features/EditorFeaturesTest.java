/*
 * Drives an ObjectContentEditor over a two-object session: search and replace, go to line,
 * related-token marks and jumps, block folding from the gutter, completion of module functions
 * declared in instance.txt, marks on unknown ones, and replacing a selection with a translation
 * call. Actions that open a dialog are queued by perform and answered from the test thread by
 * answer. answer polls for the showing dialog, fills its text fields and clicks a button chosen by
 * index. Highlights and the related-token mark are read back through highlightAt and markStart.
 */
package solvitix.editor.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static solvitix.editor.EditorTestSupport.collect;
import static solvitix.editor.EditorTestSupport.edt;
import static solvitix.editor.EditorTestSupport.find;
import static solvitix.editor.EditorTestSupport.open;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solvitix.editor.ObjectContentEditor;
import solvitix.project.Session;

import torn.editor.gutter.Gutter;
import torn.editor.textblock.FilterableBoxView;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;

/** Search, related-token marks, block folding, completion and translation calls in an ObjectContentEditor built as the Object manager builds it (needs a display). */
public class EditorFeaturesTest {
    /**
     * Offsets used below: "{" is at 10, the two "<p>" tags start at 14 and 25, "})" is at 34 and
     * the misspelled "$html.wrte" call starts at 37.
     */
    private static final String TEXT = "$if(true, {\n  <p>a</p>\n  <p>a</p>\n})\n$html.wrte(\"x\")\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ObjectContentEditor editor;
    private JTextComponent text;
    private Runnable showShort;
    /**
     * Each browse callback is recorded as "kind symbol".
     */
    private final List<Object> browsed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Files.writeString(folder.newFile("instance.txt").toPath(),
                "role designer\nhtml.write(Object): Object\nhtml.escape(String): String\nlang.getTranslation(String): String\n");
        Files.writeString(folder.newFile("1.main.palio").toPath(), TEXT);
        Files.writeString(folder.newFile("2.short.palio").toPath(), "x");
        edt(() -> {
            Session session = new Session(folder.getRoot());
            Selector<OmeaObjectId> objects = new Selector<>();
            editor = open(session, objects, (kind, symbol) -> browsed.add(kind + " " + symbol));
            objects.setSelectedItem(session.palio().pool("objects").getObjectId(1L));
            // Switches the editor to the one-line object 2, which the folding test uses.
            showShort = () -> objects.setSelectedItem(session.palio().pool("objects").getObjectId(2L));
            text = editor.getEditor().getTextComponent();
        });
    }

    @After
    public void tearDown() throws Exception {
        edt(() -> {
            editor.dispose();
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    @Test
    public void searchesReplacesAndGoesToLine() throws Exception {
        perform("search-and-replace");
        answer(2, "<P>A</p>", "<p>b</p>");    // replace all, not matching case
        answer(0);                              // "replaced: 2"
        assertEquals(TEXT.replace("<p>a</p>", "<p>b</p>"), text.getText());

        perform("find-text");
        // After the replacement, "p>b" first occurs at 15 inside the first "<p>b</p>", and
        // find-next then reaches 26 in the second.
        answer(0, "p>b");
        edt(() -> assertEquals(15, text.getSelectionStart()));
        perform("find-next");
        edt(() -> {
            assertEquals(26, text.getSelectionStart());
            // the other occurrence of the selection is highlighted
            assertTrue(highlightAt(15));
        });
        perform("find-next");                   // starts over from the top
        edt(() -> assertEquals(15, text.getSelectionStart()));
        perform("find-text");
        answer(0, "zzz");
        answer(0);                              // "not found"

        perform("go-to-line");
        answer(0, "4");
        edt(() -> assertEquals(TEXT.indexOf("})"), text.getCaretPosition()));
    }

    @Test
    public void marksTheRelatedTokenAndJumpsToIt() throws Exception {
        edt(() -> {
            // The caret goes to 11, just after "{", so the mark must start at the "}" offset 34.
            text.setCaretPosition(TEXT.indexOf('{') + 1);   // after "{": its "}" is marked
            assertEquals(TEXT.indexOf('}'), markStart());
            assertTrue(highlightAt(TEXT.indexOf('}')));   // painted
            // The jump puts the caret just after the related "}", at 35.
            text.getActionMap().get("jump-to-related-token").actionPerformed(null);
            assertEquals(TEXT.indexOf('}') + 1, text.getCaretPosition());

            text.setCaretPosition(TEXT.indexOf("})") + 2);  // after the construct's ")": its "$if" is marked
            assertEquals(0, markStart());
            text.getActionMap().get("jump-to-related-token").actionPerformed(null);
            assertEquals(3, text.getCaretPosition());
            assertEquals(TEXT.indexOf("})") + 1, markStart());   // before "(": the ")" again

            text.setCaretPosition(TEXT.length());
            // "$*main" names the object "main"; browsing the symbol at the caret calls the
            // callback with kind "object-code".
            text.replaceSelection("$*main");
            text.getActionMap().get("browse-symbol-at-cursor").actionPerformed(null);
            assertEquals(List.of("object-code main"), browsed);
        });
    }

    @Test
    public void collapsesAndExpandsABlock() throws Exception {
        edt(() -> {
            // The fold marks are the gutter child named "text-block-marks". line0 is the first
            // line's rectangle in its coordinates, so clicks at line0.y + 2 hit the "$if(true, {"
            // line.
            Gutter gutter = find(editor, Gutter.class);
            Component marks = null;
            for (Component c : gutter.getComponents())
                if ("text-block-marks".equals(c.getName()))
                    marks = c;
            Rectangle line0 = SwingUtilities.convertRectangle(text, text.modelToView(0), marks);
            // The first click folds the block, hiding its two inner lines (elements 1 and 2) while
            // "})" (element 3) stays visible; the second click unfolds them.
            for (int i = 0; i < 2; i++) {
                marks.dispatchEvent(new MouseEvent(marks, MouseEvent.MOUSE_CLICKED, 0, 0, 2, line0.y + 2, 1, false));
                Element lines = text.getDocument().getDefaultRootElement();
                FilterableBoxView view = (FilterableBoxView) text.getUI().getRootView(text).getView(0);
                assertEquals(i == 0, view.isHidden(lines.getElement(1)));
                assertEquals(i == 0, view.isHidden(lines.getElement(2)));
                assertFalse(view.isHidden(lines.getElement(3)));
            }
            // a block starting on line 1, then a one-line object: its marks paint without the old blocks
            text.getDocument().insertString(0, "\n", null);
            marks.dispatchEvent(new MouseEvent(marks, MouseEvent.MOUSE_CLICKED, 0, 0, 2, line0.y + line0.height + 2, 1, false));
            showShort.run();
            marks.paint(new java.awt.image.BufferedImage(20, 200, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
            text.setText("\n".repeat(12));   // ten lines and more: once painted, the numbers' column widens
            Container top = text.getTopLevelAncestor();
            top.paint(new java.awt.image.BufferedImage(600, 400, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
            top.validate();
            assertEquals(gutter.getComponent(0).getPreferredSize().width, gutter.getComponent(0).getWidth());
        });
    }

    @Test
    public void completesAModuleFunctionAndMarksAnUnknownOne() throws Exception {
        edt(() -> {
            text.setCaretPosition(TEXT.length());
            // Among the declared functions, only html.escape matches "$html.e", so the popup has
            // exactly one item.
            text.replaceSelection("$html.e");
            text.getActionMap().get("code-completion").actionPerformed(null);
            // The completion popup is the first element of MenuSelectionManager's selected path.
            JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            assertEquals(1, popup.getComponentCount());
            ((JMenuItem) popup.getComponent(0)).doClick();
            assertTrue(text.getText().endsWith("\n$html.escape()"));
            // The caret ends just before the closing ")" of the inserted "$html.escape()".
            assertEquals(text.getText().length() - 1, text.getCaretPosition());
        });
        // Sleeping off the event thread lets delayed work there run before the marks are read.
        // "$html.wrte" at 37 must be marked, and the new call starting at TEXT.length() must not.
        Thread.sleep(800);
        edt(() -> {
            assertTrue(highlightAt(TEXT.indexOf("$html.wrte")));
            assertFalse(highlightAt(TEXT.length()));
        });
    }

    @Test
    public void replacesTheSelectionWithATranslationCall() throws Exception {
        // Selects the "a" between the first "<p>" and "</p>", offsets 17-18.
        edt(() -> text.select(TEXT.indexOf("<p>") + 3, TEXT.indexOf("</p>")));
        perform("lang-i18n");
        answer(0, "main.a");
        // "\\$" escapes the dollar in the replaceFirst replacement, where a bare "$" would start a
        // group reference.
        assertEquals(TEXT.replaceFirst("<p>a", "<p>\\$#(\"main.a\")"), text.getText());
        Properties translations = new Properties();
        // The action also stores the selected text under the key in translations.properties at the
        // project root.
        try (FileReader r = new FileReader(new File(folder.getRoot(), "translations.properties"))) {
            translations.load(r);
        }
        assertEquals("a", translations.getProperty("main.a"));
    }

    private int markStart() {
        // The "marker" client property holds the related-token Marker; the start of its mark is
        // the offset of the token that is marked now.
        return ((torn.editor.marker.Marker) text.getClientProperty("marker")).getMark().getStartOffset();
    }

    private boolean highlightAt(int offset) {
        // True if any highlight, whatever its painter, starts exactly at offset.
        for (javax.swing.text.Highlighter.Highlight h : text.getHighlighter().getHighlights())
            if (h.getStartOffset() == offset)
                return true;
        return false;
    }

    private void perform(String action) {
        // Queued with invokeLater instead of waited for, so the test thread stays free to find and
        // answer the dialog the action may open.
        SwingUtilities.invokeLater(() -> text.getActionMap().get(action).actionPerformed(null));
    }

    /** Waits for the dialog, fills its text fields in order and presses its button of the index. */
    private static void answer(int button, String... fields) throws Exception {
        // Up to 50 polls 100 ms apart, about 5 seconds, before failing with "no dialog".
        for (int tries = 0; tries < 50; tries++) {
            Thread.sleep(100);
            JDialog[] dialog = new JDialog[1];
            edt(() -> {
                // If several dialogs are showing, the last one in the window list is used.
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing())
                        dialog[0] = (JDialog) w;
            });
            if (dialog[0] != null) {
                edt(() -> {
                    List<Component> all = collect(dialog[0]);
                    int field = 0, index = 0;
                    // Text fields and buttons are counted in collect's component order. For
                    // example, answer(2, "<P>A</p>", "<p>b</p>") fills the first two text fields
                    // and clicks the third button.
                    for (Component c : all)
                        if (c instanceof JTextField && field < fields.length)
                            ((JTextField) c).setText(fields[field++]);
                    for (Component c : all)
                        if (c instanceof JButton && index++ == button)
                            ((JButton) c).doClick();
                });
                Thread.sleep(200);      // the action goes on after its dialog
                // An empty invokeAndWait runs after the events queued before it, so the action's
                // work after its dialog has finished when answer returns.
                edt(() -> { });
                return;
            }
        }
        throw new AssertionError("no dialog");
    }
}
