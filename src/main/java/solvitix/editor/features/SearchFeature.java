/*
 * Holds the last searched text and its case setting. These are shared by the find dialog, the
 * replace dialog, find next and readers of getSearchedText. A search quotes the text into a
 * regular expression over the whole document text, so it matches literally. When nothing follows
 * the start offset, the search wraps to the top. Each action's key is put in the component's input
 * map under the action's name, and the dialogs are modal option panes built by one helper.
 */
package solvitix.editor.features;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import palio.application.util.Utils;

import torn.gui.ExtendedAction;
import torn.util.Property;
import torn.util.ResourceManager;

/** Find, find next, go to line, search and replace: each an action opening its dialog. */
public class SearchFeature {
    public final Action findTextAction, findNextAction, goToLineAction, searchAndReplaceAction;

    private static final int CTRL = InputEvent.CTRL_DOWN_MASK;
    private final JTextComponent textComponent;
    /**
     * Null until the first search; set by find and by the dialogs.
     */
    private String searchedText;
    private boolean matchCase;

    public SearchFeature(JTextComponent textComponent) {
        this.textComponent = textComponent;
        findTextAction = action("find-text", KeyEvent.VK_F, CTRL, this::showFindDialog);
        findNextAction = action("find-next", KeyEvent.VK_F3, 0, () -> {
            // Without an earlier search, find next opens the find dialog. Otherwise it searches
            // from the selection's end, so the current match is passed over.
            if (searchedText == null)
                showFindDialog();
            else
                findOrTell(textComponent.getSelectionEnd());
        });
        goToLineAction = action("go-to-line", KeyEvent.VK_G, CTRL, this::showGoToLineDialog);
        searchAndReplaceAction = action("search-and-replace", KeyEvent.VK_R, CTRL, this::showReplaceDialog);
    }

    /** @return the text searched last, or null */
    public String getSearchedText() {
        return searchedText;
    }

    /** Selects the first occurrence of what from offset on, starting over from the top; @return whether found. */
    public boolean find(String what, boolean matchCase, int from) {
        searchedText = what;
        this.matchCase = matchCase;
        Matcher m = matcher(what, matchCase);
        // The start is clamped to the document's length because Matcher.find throws on an index
        // past its input. When nothing is found from there, the search restarts at 0. Searching
        // "a" from 5 in "abcab" finds nothing after, then selects 0 to 1.
        if (!m.find(Math.min(from, textComponent.getDocument().getLength())) && !m.find(0))
            return false;
        textComponent.select(m.start(), m.end());
        return true;
    }

    /** Replaces every occurrence of what; @return how many were replaced. */
    public int replaceAll(String what, String with, boolean matchCase) {
        Matcher m = matcher(what, matchCase);
        List<int[]> found = new ArrayList<>();
        while (m.find())
            found.add(new int[] { m.start(), m.end() });
        // Replacements run from the last match back, so the earlier offsets stay valid while later
        // text changes length.
        for (int i = found.size() - 1; i >= 0; i--)
            AutomatedTextManagement.replace(textComponent.getDocument(), found.get(i)[0], found.get(i)[1], with);
        return found.size();
    }

    /** Puts the caret at the start of the line (1-based; clamped to the text's lines). */
    public void goToLine(int line) {
        Element root = textComponent.getDocument().getDefaultRootElement();
        textComponent.setCaretPosition(root.getElement(Math.max(0, Math.min(line, root.getElementCount()) - 1)).getStartOffset());
        textComponent.requestFocusInWindow();
    }

    private Matcher matcher(String what, boolean matchCase) {
        // Case-insensitive matching also folds non-ASCII letters.
        int flags = matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        return Pattern.compile(Pattern.quote(what), flags).matcher(Utils.getText(textComponent.getDocument()));
    }

    private boolean findOrTell(int from) {
        boolean found = find(searchedText, matchCase, from);
        if (!found)
            JOptionPane.showMessageDialog(textComponent, Language.getText("editor.search.not-found", searchedText));
        return found;
    }

    private void showFindDialog() {
        JTextField what = new JTextField(initialText(), 25);
        JCheckBox caseBox = new JCheckBox(Language.getText("editor.search.match-case"), matchCase);
        // A cancelled dialog or an empty text leaves the previous search as it was.
        if (ask("find-text", what, null, caseBox) == JOptionPane.OK_OPTION && !what.getText().isEmpty()) {
            searchedText = what.getText();
            matchCase = caseBox.isSelected();
            // The search starts at the selection's start, so a selection already holding the text
            // is found again in place.
            findOrTell(textComponent.getSelectionStart());
        }
    }

    private void showReplaceDialog() {
        JTextField what = new JTextField(initialText(), 25), with = new JTextField(25);
        JCheckBox caseBox = new JCheckBox(Language.getText("editor.search.match-case"), matchCase);
        Object[] options = { Language.getText("editor.search.find-next"), Language.getText("editor.search.replace"),
                Language.getText("editor.search.replace-all"), Language.getText("editor.search.close") };
        // The dialog reopens after each find or replace. It stops on Close, on a closed window
        // (-1), on empty text, or on a failed search. Choices are indexes into options: 0 find
        // next, 1 replace, 2 replace all.
        for (int choice; (choice = ask("search-and-replace", what, with, caseBox, options)) >= 0 && choice < 3 && !what.getText().isEmpty();) {
            searchedText = what.getText();
            matchCase = caseBox.isSelected();
            if (choice == 2) {
                int count = replaceAll(searchedText, with.getText(), matchCase);
                JOptionPane.showMessageDialog(textComponent, Language.getText("editor.search.replaced", count));
                return;
            }
            String selected = textComponent.getSelectedText();
            // Only a selection equal to the searched text, under the case setting, is replaced; on
            // any other selection, Replace just finds the next match.
            if (choice == 1 && selected != null && (matchCase ? selected.equals(searchedText) : selected.equalsIgnoreCase(searchedText)))
                textComponent.replaceSelection(with.getText());
            // The next search begins after the replaced text, so a replacement that contains the
            // searched text is not matched again at once.
            if (!findOrTell(textComponent.getSelectionEnd()))
                return;
        }
    }

    private void showGoToLineDialog() {
        int lines = textComponent.getDocument().getDefaultRootElement().getElementCount();
        String line = JOptionPane.showInputDialog(textComponent, Language.getText("editor.go-to-line.prompt", lines));
        try {
            // A cancelled prompt gives null and nothing happens; spaces around the number are
            // allowed.
            if (line != null)
                goToLine(Integer.parseInt(line.trim()));
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(textComponent, Language.getText("editor.go-to-line.not-a-number", line));
        }
    }

    private String initialText() {
        String selected = textComponent.getSelectedText();
        // A selection spanning lines is not offered; the last searched text is offered instead,
        // and it may be null.
        return selected != null && selected.indexOf('\n') < 0 ? selected : searchedText;
    }

    private int ask(String name, JTextField what, JTextField with, JCheckBox caseBox, Object... options) {
        JPanel panel = new JPanel(new GridLayout(0, 1));
        panel.add(new JLabel(Language.getText("editor.search.text")));
        panel.add(what);
        if (with != null) {
            panel.add(new JLabel(Language.getText("editor.search.replace-with")));
            panel.add(with);
        }
        panel.add(caseBox);
        what.selectAll();
        // With no options, the pane has OK and Cancel and its value is an Integer. With options,
        // the result is the index of the pressed one. Closing the window without a choice gives -1
        // in both cases.
        boolean confirm = options.length == 0;
        JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, confirm ? JOptionPane.OK_CANCEL_OPTION : JOptionPane.DEFAULT_OPTION,
                null, confirm ? null : options) {
            public void selectInitialValue() {   // the text to find takes the focus
                what.requestFocusInWindow();
            }
        };
        JDialog dialog = pane.createDialog(textComponent, Language.getText("editor." + name));
        dialog.setVisible(true);
        dialog.dispose();
        Object value = pane.getValue();
        return confirm ? (value instanceof Integer ? (Integer) value : JOptionPane.CLOSED_OPTION) : Arrays.asList(options).indexOf(value);
    }

    /** An action with its key, bound in the component's input map. */
    private Action action(String name, int key, int modifiers, Runnable perform) {
        KeyStroke keyStroke = KeyStroke.getKeyStroke(key, modifiers);
        // The action's name is the input map entry, and it also picks the action's text and icon
        // resource.
        textComponent.getInputMap().put(keyStroke, name);
        return new ExtendedAction(Language.getText("editor." + name),
                new Property("SmallIcon", ResourceManager.getIcon("actions/" + name + ".png")),
                new Property("MenuItemIcon", ResourceManager.getIcon("actions/" + name + ".png")),
                new Property("AcceleratorKey", keyStroke)) {
            public void actionPerformed(ActionEvent e) {
                perform.run();
            }
        };
    }
}
