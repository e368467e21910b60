// Stand-in for the maker's torn.editor.features.TextInsertionModeSwitch: Insert key toggles insert/overwrite mode.
package torn.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public class TextInsertionModeSwitch {
    private boolean overwrite;
    private final JLabel label = new JLabel("INS", SwingConstants.CENTER);

    public void install(JTextComponent textComponent) {
        textComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "toggle-insertion-mode");
        textComponent.getActionMap().put("toggle-insertion-mode", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                overwrite = !overwrite;
                label.setText(overwrite ? "OVR" : "INS");
            }
        });
    }

    /** In overwrite mode selects the characters that typed content replaces (not past the line's end). */
    public void prepareReplaceSelection(JTextComponent textComponent, String content) {
        int dot = textComponent.getCaretPosition();
        if (!overwrite || content == null || content.indexOf('\n') >= 0 || dot != textComponent.getCaret().getMark())
            return;
        Element root = textComponent.getDocument().getDefaultRootElement();
        int end = Math.min(dot + content.length(), root.getElement(root.getElementIndex(dot)).getEndOffset() - 1);
        if (end > dot)
            textComponent.moveCaretPosition(end);
    }

    public JLabel createLabelComponent() {
        return label;
    }
}
