/*
 * Checks semantic analysis end to end. An editor and a problems pane share one analyzer and one
 * edit context in a split frame. The test waits for the analysis to list and mark the four
 * problems of a Palio object, then checks token types, tool tips, the jump to a problem on double
 * click, the pane following the selected object, marks shifting with an edit, and everything
 * clearing once the text is corrected. Results that depend on the analysis are read with poll,
 * which retries on the event thread until the expected value appears.
 */
package solvitix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static solvitix.editor.EditorTestSupport.edt;
import static solvitix.editor.EditorTestSupport.find;
import static solvitix.editor.EditorTestSupport.fragments;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.model.AbstractModelElement;
import solvitix.modules.object.ObjectEditContext;
import solvitix.project.Session;
import solvitix.util.DescriptionResolver;

import torn.editor.syntax.InspectionSet;
import torn.editor.syntax.SyntaxDocument;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;

/** Semantic analysis in an editor joined as the Object manager joins it: problems listed and marked, then gone. */
public class SemanticAnalysisTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        edt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
    }

    @Test
    public void problemsAreListedAndMarkedAfterGenerationAndGoWhenCorrected() throws Exception {
        Files.writeString(folder.newFile("instance.txt").toPath(), "role designer\nhtml.write(Object): Object\npalio.setLocalParam(String, Object): Object\n");
        // Each line carries one problem: an unknown method, an unknown local variable, a missing
        // object id, and a missing comma between arguments. Together they match the four expected
        // messages.
        Files.writeString(folder.newFile("1.main.palio").toPath(), "<p>$nosuch(1)</p>\n<p>$@x</p>\n <p>$*999</p>\n$html.write(\"a\" \"b\")");
        Files.writeString(folder.newFile("2.g.groovy").toPath(), "println $x");
        Session session = new Session(folder.getRoot());
        OmeaObjectId main = session.palio().pool("objects").getObjectId(1L), groovy = session.palio().pool("objects").getObjectId(2L);
        Selector<OmeaObjectId> objects = new Selector<>();
        SemanticAnalyzer analyzer = new SemanticAnalyzer();
        JList<?>[] list = new JList<?>[1];
        JTextComponent text = edt(() -> {
            ObjectEditContext context = new ObjectEditContext(session);
            ObjectContentEditor editor = new ObjectContentEditor(session, objects, context, new DescriptionResolver(session), (k, s) -> { }, analyzer, false);
            SemanticProblemsPane pane = new SemanticProblemsPane(session, context, editor, analyzer);
            list[0] = find(pane, JList.class);
            JFrame frame = new JFrame();
            frame.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, editor, pane));
            frame.setSize(600, 400);
            frame.setVisible(true);
            objects.setSelectedItem(main);
            return editor.getEditor().getTextComponent();
        });
        List<String> expected = List.of("(4, 17) : Expected ')' but found '\"'", "(1, 4) : Unknown method: nosuch(Long)",
                "(2, 4) : Unknown local variable(x)", "(3, 5) : No object with id 999");
        assertEquals(expected, poll(() -> items(list[0]), expected));
        // Each mark reads start-end:type. For example, 3-13 covers "$nosuch(1)" on the first line.
        // The second line starts at 18, so "$@x" is 21-24. The third starts at 29, so "$*999" is
        // 33-38. The fourth starts at 43, so 59-60 is the quote where the comma should be.
        assertEquals("3-13:3 21-24:3 33-38:5 59-60:3 ", edt(() -> marks(text)));
        edt(() -> {
            // the unknown object is painted as such; tool tips give the messages and descriptions
            assertEquals(AbstractModelElement.NOT_EXISTS, ((SyntaxDocument<?>) text.getDocument()).getTokenInfoForPosition(35).getTokenType());
            // Offset 35 lies inside "$*999", whose tool tip begins with the problem message.
            // Offset 45 lies inside html.write on the last line, whose tool tip gives the
            // function's declaration.
            assertEquals("<html>No object with id 999<br/>", toolTip(text, 35));
            assertEquals("<html>html.write(Object): Object</html>", toolTip(text, 45));

            // a double click on a problem puts the caret at it
            list[0].setSelectedIndex(3);
            // A MOUSE_CLICKED event with a click count of 2 at (5, 5) is dispatched straight to
            // the list as a double click, so no real mouse is needed.
            list[0].dispatchEvent(new MouseEvent(list[0], MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
            return null;
        });
        // 33 is the start of "$*999", the problem at index 3 of the list.
        assertEquals(33, (int) edt(text::getCaretPosition));
        edt(() -> {
            // the pane follows the selection: a Groovy object has no problems listed
            objects.setSelectedItem(groovy);
            assertEquals(0, list[0].getModel().getSize());
            objects.setSelectedItem(main);
            assertEquals(4, list[0].getModel().getSize());

            // the marks follow an edit at once
            text.getDocument().insertString(0, "xx", null);
            // Inserting two characters at offset 0 shifts every mark by 2 at once (for example
            // 3-13 becomes 5-15), without waiting for a new analysis.
            assertEquals("5-15:3 23-26:3 35-40:5 61-62:3 ", marks(text));
            // The replacement text has no problems, so the list and the marks become empty once
            // the analysis reruns; poll waits for both.
            text.setText("<p>$html.write(1)</p>\n$@=(x, 1)$@x $*1 ${ html.write(1) }");
            return null;
        });
        assertEquals(List.of(), poll(() -> items(list[0]), List.of()));
        assertEquals("", poll(() -> marks(text), ""));
        // In the new text, the second line starts at 22 and "$*1" sits at 35-37, so the tool tip
        // describes object 1. Offset 42 is the h of html.write inside ${ }.
        assertEquals("<html>main (Palio)</html>", edt(() -> toolTip(text, 35)));
        assertEquals("<html>html.write(Object): Object</html>", edt(() -> toolTip(text, 42)));
        // The Groovy object was selected once, yet the engine holds no Palio model for it.
        assertNull(analyzer.getPalioModelGenerationEngine().getInternalModel(groovy));
    }

    private static String toolTip(JTextComponent text, int pos) throws Exception {
        // modelToView gives the character's box, and a point 1 and 2 pixels inside that box lands
        // on the character when the tool tip is looked up.
        Rectangle r = text.modelToView(pos);
        return text.getToolTipText(new MouseEvent(text, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 1, r.y + 2, 0, false));
    }

    private static String marks(JTextComponent text) {
        // The analyzer's InspectionSet is kept as the "SemanticAnalyzer" attribute of the
        // document's root element; while that attribute is absent, there are no marks.
        Object set = text.getDocument().getDefaultRootElement().getAttributes().getAttribute("SemanticAnalyzer");
        return set == null ? "" : fragments((InspectionSet) set, text.getDocument().getLength());
    }

    private static List<String> items(JList<?> list) {
        List<String> all = new ArrayList<>();
        for (int j = 0; j < list.getModel().getSize(); j++) {
            all.add(list.getModel().getElementAt(j).toString());
        }
        return all;
    }

    /** The value once it is the expected one, or after 10 s. */
    private static <T> T poll(Callable<T> value, T expected) throws Exception {
        // Reads up to 100 times, 100 ms apart. It returns the last value read even if it never
        // matched, so the caller's assertEquals shows what was actually found.
        T got = null;
        for (int i = 0; i < 100 && !expected.equals(got); i++) {
            Thread.sleep(100);
            got = edt(value);
        }
        return got;
    }
}
