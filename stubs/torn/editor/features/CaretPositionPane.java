// Stand-in for the maker's torn.editor.features.CaretPositionPane: a label with the caret's line and column.
package torn.editor.features;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public class CaretPositionPane extends JLabel {
    public CaretPositionPane(JTextComponent textComponent) {
        super("1:1", SwingConstants.CENTER);
        textComponent.addCaretListener(e -> {
            Element root = textComponent.getDocument().getDefaultRootElement();
            int line = root.getElementIndex(e.getDot());
            setText((line + 1) + ":" + (e.getDot() - root.getElement(line).getStartOffset() + 1));
        });
    }
}
