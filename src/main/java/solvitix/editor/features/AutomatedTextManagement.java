package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.function.UnaryOperator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import torn.gui.ExtendedAction;
import torn.prefs.Preferences;
import torn.util.Property;
import torn.util.ResourceManager;

/** Shifting and Palio commenting of the selected lines, and the line helpers of the editing features. */
public class AutomatedTextManagement {
    /**
     * One node shared by every editor; tab-size and replace-tabs-with-spaces are read on each use.
     */
    private static final Preferences misc = Preferences.getGlobalInstance().node("/gui/editor/misc");

    public static Action shiftLineRightAction(JTextComponent c) {
        return bind(c, "shift-line-right", "alt shift RIGHT", () -> {
            int size = misc.getInt("tab-size", 4);
            String unit = misc.getBoolean("replace-tabs-with-spaces", true) ? " ".repeat(size) : "\t";
            // Empty lines stay empty, so shifting adds no trailing whitespace.
            changeLines(c, line -> line.isEmpty() ? line : unit + line);
        });
    }

    public static Action shiftLineLeftAction(JTextComponent c) {
        return bind(c, "shift-line-left", "alt shift LEFT", () -> changeLines(c, line -> {
            int n = 0, size = misc.getInt("tab-size", 4);
            while (n < size && n < line.length() && line.charAt(n) == ' ')
                n++;
            // A leading tab loses just that tab; otherwise up to tab-size spaces go. With size 4,
            // six spaces before "x" leave two.
            return line.substring(line.startsWith("\t") ? 1 : n);
        }));
    }

    /** Comments the selected lines out with $//, or uncomments them when all are so commented. */
    public static Action commentAction(JTextComponent c) {
        return bind(c, "comment", "ctrl SLASH", () -> {
            // Leading whitespace is ignored and every line must match, so a mixed selection gets
            // commented once more.
            boolean commented = Arrays.stream(lines(c)).allMatch(line -> line.trim().startsWith("$//"));
            // Uncommenting drops the first "$//" and keeps the indentation in front of it;
            // commenting puts "$//" before the indentation.
            changeLines(c, line -> commented ? line.replaceFirst("\\$//", "") : "$//" + line);
        });
    }

    /** Puts the Palio block comment marks around the selection. */
    public static Action commentBlockAction(JTextComponent c) {
        return bind(c, "commentBlock", "ctrl shift SLASH", () -> {
            int start = c.getSelectionStart(), end = c.getSelectionEnd();
            replace(c.getDocument(), start, end, "$/*" + text(c.getDocument(), start, end) + "*/");
            c.select(start + 3, end + 3);
        });
    }

    // ----------------------------- helpers of the editing features

    /** An editing action named by the text "editor.NAME", put in the action map under NAME and bound to the key. */
    static Action bind(JTextComponent c, String name, String key, Runnable edit) {
        KeyStroke keyStroke = KeyStroke.getKeyStroke(key);
        Action action = new ExtendedAction(Language.getText("editor." + name),
                new Property("SmallIcon", ResourceManager.getIcon("actions/" + name + ".png")),
                new Property("AcceleratorKey", keyStroke)) {
            public void actionPerformed(ActionEvent e) {
                // A read-only or disabled component ignores the key.
                if (c.isEditable() && c.isEnabled())
                    edit.run();
            }
        };
        // The key maps to the name, and the name to the action; both are needed for the key to run
        // it.
        c.getInputMap().put(keyStroke, name);
        c.getActionMap().put(name, action);
        return action;
    }

    /** Puts in place of the named action one that runs the given one while the preference is set, else the former. */
    static void override(JTextComponent c, String name, Preferences preferences, String key, Runnable run) {
        // The former action is read once, when override runs.
        Action former = c.getActionMap().get(name);
        c.getActionMap().put(name, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (preferences.getBoolean(key, true))
                    run.run();
                else
                    former.actionPerformed(e);
            }
        });
    }

    /** @return the first and last line of the selection (one ending at a line's start leaves that line out) */
    static int[] selectedLines(JTextComponent c) {
        Element root = c.getDocument().getDefaultRootElement();
        int start = c.getSelectionStart(), end = c.getSelectionEnd();
        int first = root.getElementIndex(start), last = root.getElementIndex(end);
        return new int[] { first, last > first && root.getElement(last).getStartOffset() == end ? last - 1 : last };
    }

    static int lineOf(Document d, int offset) {
        return d.getDefaultRootElement().getElementIndex(offset);
    }

    static int lineStart(Document d, int line) {
        return d.getDefaultRootElement().getElement(line).getStartOffset();
    }

    /** @return the offset of the line's newline */
    static int lineEnd(Document d, int line) {
        // An element's end lies past its newline; on the last line it points at the newline Swing
        // keeps at the document's end.
        return d.getDefaultRootElement().getElement(line).getEndOffset() - 1;
    }

    /** @return the text of its line before the offset */
    static String before(Document d, int offset) {
        return text(d, lineStart(d, lineOf(d, offset)), offset);
    }

    static String indentation(String line) {
        // "  \tx" gives "  \t".
        return line.substring(0, line.length() - line.stripLeading().length());
    }

    static String text(Document d, int from, int to) {
        try {
            return d.getText(from, to - from);
        } catch (BadLocationException e) {
            // Offsets outside the document become an unchecked exception.
            throw new IllegalArgumentException(e);
        }
    }

    static void replace(Document d, int from, int to, String text) {
        try {
            ((AbstractDocument) d).replace(from, to - from, text, null);
        } catch (BadLocationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Selects from mark to dot, both moved by shift. */
    static void reselect(JTextComponent c, int mark, int dot, int shift) {
        // setCaretPosition places the mark and moveCaretPosition the dot, so the selection keeps
        // its direction.
        c.setCaretPosition(mark + shift);
        c.moveCaretPosition(dot + shift);
    }

    private static String[] lines(JTextComponent c) {
        int[] lines = selectedLines(c);
        Document d = c.getDocument();
        // The limit -1 keeps trailing empty strings, so an empty last line still counts.
        return text(d, lineStart(d, lines[0]), lineEnd(d, lines[1])).split("\n", -1);
    }

    /** Changes each selected line, replacing them at once; a selection then spans the changed lines. */
    private static void changeLines(JTextComponent c, UnaryOperator<String> change) {
        Document d = c.getDocument();
        int[] lines = selectedLines(c);
        int from = lineStart(d, lines[0]), to = lineEnd(d, lines[1]);
        // The change keeps the number of lines; joining with "\n" restores the line breaks.
        String result = String.join("\n", Arrays.stream(text(d, from, to).split("\n", -1)).map(change).toArray(String[]::new));
        boolean selection = c.getSelectionStart() != c.getSelectionEnd();
        // The caret moves by the change in length, then is kept inside the changed lines.
        int dot = c.getCaretPosition() + result.length() - (to - from);
        replace(d, from, to, result);
        if (selection)
            c.select(from, from + result.length());
        else
            c.setCaretPosition(Math.max(from, Math.min(dot, from + result.length())));
    }
}
