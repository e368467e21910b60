package solvitix.editor;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.modules.object.ObjectEditContext;
import solvitix.project.Session;
import solvitix.util.DescriptionResolver;

import torn.editor.syntax.InspectionSet;
import torn.editor.syntax.TypedFragment;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;

/** Helpers the editor tests share. */
public final class EditorTestSupport {
    private EditorTestSupport() {
    }

    public interface Step {
        void run() throws Exception;
    }

    /** Runs the task on the event thread; its result is returned here, its failure thrown here as itself. */
    public static <T> T edt(Callable<T> task) throws Exception {
        // A list and an array because the lambda can only capture effectively final locals. The
        // list also holds a null result.
        List<T> result = new ArrayList<>(1);
        Throwable[] error = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(task.call());
            } catch (Throwable e) {
                error[0] = e;
            }
        });
        // Errors, such as AssertionError, are rethrown unchanged. Everything else caught is an
        // Exception thrown by call.
        if (error[0] instanceof Error e)
            throw e;
        if (error[0] != null)
            throw (Exception) error[0];
        // invokeAndWait returns only after the task, so with no error caught the result is
        // present.
        return result.get(0);
    }

    public static void edt(Step step) throws Exception {
        edt(() -> {
            step.run();
            return null;
        });
    }

    /** The components inside c, each before its own. */
    public static List<Component> collect(Container c) {
        // Depth-first, so a container comes before its children. c itself is not in the list.
        List<Component> all = new ArrayList<>();
        for (Component child : c.getComponents()) {
            all.add(child);
            if (child instanceof Container inner)
                all.addAll(collect(inner));
        }
        return all;
    }

    public static <T> T find(Container c, Class<T> type) {
        return find(c, type, null);
    }

    /** The first component of the type inside c, if text is given a button with that text. */
    public static <T> T find(Container c, Class<T> type, String text) {
        // With a text, only AbstractButtons match. The first match in depth-first order wins.
        for (Component child : collect(c))
            if (type.isInstance(child) && (text == null || child instanceof AbstractButton b && text.equals(b.getText())))
                return type.cast(child);
        return null;
    }

    /** The editor built as the Object manager builds it, shown in a frame. */
    public static ObjectContentEditor open(Session session, Selector<OmeaObjectId> objects, BrowseRequestHandler browse) {
        // Same arguments as ObjectManager, except that it is never read-only and gets its own
        // analyzer.
        ObjectContentEditor editor = new ObjectContentEditor(session, objects, new ObjectEditContext(session), new DescriptionResolver(session),
                browse, new SemanticAnalyzer(), false);
        JFrame frame = new JFrame();
        frame.add(editor);
        frame.setSize(600, 400);
        frame.setVisible(true);
        return editor;
    }

    /** The set's spans in [0, end) as "start-end:type ". */
    public static String fragments(InspectionSet set, int end) {
        StringBuilder out = new StringBuilder();
        // A span 0 to 3 of type t prints as "0-3:t ", each span with a trailing space.
        for (TypedFragment f : set.getFragments(0, end))
            out.append(f.getStartOffset()).append('-').append(f.getEndOffset()).append(':').append(f.getType()).append(' ');
        return out.toString();
    }
}
