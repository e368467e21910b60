/*
 * Checks that FileComparisonPane marks deleted, changed and inserted text between two texts, by
 * whole lines or by tokens, and that its icon columns and copy button edit the compared object.
 * Each test builds a Session over a temporary folder holding one object and creates an
 * ObjectContentEditor on the Swing event thread. It reads the pane's marks through fragments as
 * "start-end:kind " entries, where kind 1 is an insertion, 2 a deletion and 3 a change. The shared
 * frame, filled by show, and the editor are disposed after each test.
 */
package solvitix.editor.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static solvitix.editor.EditorTestSupport.find;
import static solvitix.editor.EditorTestSupport.fragments;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solvitix.editor.ObjectContentEditor;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.modules.object.ObjectEditContext;
import solvitix.project.Session;
import solvitix.util.DescriptionResolver;

import torn.editor.features.LineIconsWithActionPanel;
import torn.omea.gui.selectors.Selector;

/** The comparison pane on an ObjectContentEditor over a small instance (needs a display). */
public class FileComparisonPaneTest {
    /**
     * Compared with LEFT, RIGHT drops "two", upper-cases "four" and adds "six", so each kind of
     * difference appears once.
     */
    private static final String LEFT = "one\ntwo\nthree\n<b>four</b>\nfive\n", RIGHT = "one\nthree\n<b>FOUR</b>\nfive\nsix\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Session session;
    private ObjectContentEditor editor;
    private final JFrame frame = new JFrame();

    @Before
    public void setUp() throws Exception {
        Files.writeString(folder.newFile("instance.txt").toPath(), "role designer\n");
        // This object, with RIGHT as its content, is the one the second test fetches by id 1 from
        // the "objects" pool and compares against.
        Files.writeString(folder.newFile("1.page.palio").toPath(), RIGHT);
        // Built inside invokeAndWait so the components are created on the event thread; the lambda
        // assigns the fields, which the tests and tearDown read after it returns.
        SwingUtilities.invokeAndWait(() -> {
            session = new Session(folder.getRoot());
            editor = new ObjectContentEditor(session, new Selector<>(), new ObjectEditContext(session), new DescriptionResolver(session),
                    (kind, symbol) -> { }, new SemanticAnalyzer(), false);
        });
    }

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            frame.dispose();
            editor.dispose();
        });
    }

    /**
     * Sizing and showing the frame gives the pane's text components a layout, so the offsets that
     * click turns into points through modelToView land on real lines.
     */
    private void show(FileComparisonPane pane) {
        frame.add(pane);
        frame.setSize(900, 700);
        frame.setVisible(true);
        frame.validate();
    }

    /**
     * Picks the left or right difference set; fragments turns it into the "start-end:kind " string
     * that the assertions compare.
     */
    private static String kinds(FileComparisonPane pane, boolean left) {
        return fragments(left ? pane.leftDifferences : pane.rightDifferences, 1000);
    }

    @Test
    public void marksInsertedDeletedAndChangedLinesAndChangedTokens() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            FileComparisonPane pane = new FileComparisonPane(editor, "a", LEFT, "b", RIGHT);
            assertFalse(pane.isDocumentsIdentical());
            // deleted "two", changed "four" -> "FOUR", inserted "six"
            assertEquals("4-8:2 14-26:3 ", kinds(pane, true));
            // On RIGHT, line mode marks the whole changed line "<b>FOUR</b>\n" at 10-22 and the
            // inserted "six\n" at 27-31.
            assertEquals("10-22:3 27-31:1 ", kinds(pane, false));

            show(pane);
            // The combo box picks token comparison, and compareAgain recomputes with it: in LEFT
            // only "two" at 4-7 and "four" at 17-21 stay marked, without their newlines or tags.
            find(pane, JComboBox.class).setSelectedIndex(FileComparisonPane.COMPARE_BY_TOKENS);
            pane.compareAgain();
            // only the changed word, not its line
            assertEquals("4-7:2 17-21:3 ", kinds(pane, true));
            assertEquals("13-17:3 27-30:1 ", kinds(pane, false));

            assertTrue(new FileComparisonPane(editor, "a", LEFT, "b", LEFT).isDocumentsIdentical());
        });
    }

    @Test
    public void iconsAndCopyAllDifferencesEditTheObject() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            FileComparisonPane pane;
            try {
                // The right side is the stored object rather than a string, so edits on the right
                // text change the object. The constructor's checked exception is rethrown as an
                // AssertionError because the lambda cannot throw it.
                pane = new FileComparisonPane(editor, "saved", LEFT, "object", session.palio().pool("objects").getObjectId(1L));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            show(pane);
            // Each icon panel's grandparent holds the text component of the same side, so find
            // reaches the right and left editors from them.
            JTextComponent right = find(pane.rightActions.getParent().getParent(), JTextComponent.class);
            JTextComponent left = find(pane.leftActions.getParent().getParent(), JTextComponent.class);

            // "FOUR" typed back to "four": the difference goes from both sides
            right.select(13, 17);
            right.replaceSelection("four");
            assertFalse(kinds(pane, true).contains(":3"));
            assertFalse(kinds(pane, false).contains(":3"));

            // Offset 5 lies in LEFT's "two" line; clicking the left icon there inserts that line
            // into the right text.
            click(pane.leftActions, left, 5);     // the insert icon beside "two"
            assertEquals("one\ntwo\nthree\n<b>four</b>\nfive\nsix\n", right.getText());
            assertFalse(kinds(pane, true).contains(":2"));
            // After "two\n" is inserted, "six" starts at 27 + 4 = 31, so offset 32 now falls on
            // its line.
            click(pane.rightActions, right, 32);  // the delete icon beside "six", moved by the insertion
            assertEquals(LEFT, right.getText());

            // With the texts already equal, copying all differences must leave the right text
            // unchanged.
            find(pane, AbstractButton.class, "Copy all differences").doClick();
            assertEquals(LEFT, right.getText());

            // closing the comparison takes its marks off the object
            right.setText(RIGHT);
            // Restoring RIGHT and comparing again brings the marks back, so the empty result after
            // dispose shows that dispose removed them.
            pane.compareAgain();
            pane.dispose();
            assertEquals("", kinds(pane, false));
        });
    }

    /** Clicks the icon column beside the line holding offset. */
    private static void click(LineIconsWithActionPanel icons, JTextComponent text, int offset) {
        try {
            // The rectangle of the offset's character gives the line's height. Its vertical middle
            // is converted into the icon panel's coordinates, and one MOUSE_CLICKED event is
            // dispatched there. Checked failures become AssertionError because callers run inside
            // lambdas.
            java.awt.Rectangle r = text.modelToView(offset);
            Point p = SwingUtilities.convertPoint(text, 0, r.y + r.height / 2, icons);
            icons.dispatchEvent(new MouseEvent(icons, MouseEvent.MOUSE_CLICKED, 0, 0, p.x + 4, p.y, 1, false));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
