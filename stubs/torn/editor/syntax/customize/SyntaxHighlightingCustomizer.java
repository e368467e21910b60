// Stand-in for the maker's syntax framework: a panel that edits the colour, bold and italic of the named styles
// of a StyleContext.
package torn.editor.syntax.customize;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/** Changes go straight into the styles; the list shows each style's description attribute, else its name. */
public class SyntaxHighlightingCustomizer extends JPanel {
	/** The style attribute holding the text that describes the style to the user. */
	public static final Object StyleDescriptionAttribute = "style-description";

	private final StyleContext context;
	private final String[] styleNames;
	private final JList<String> list;
	private final JLabel preview = new JLabel();
	private final JCheckBox bold = new JCheckBox("Bold"), italic = new JCheckBox("Italic");

	public SyntaxHighlightingCustomizer(StyleContext context, String[] styleNames) {
		super(new BorderLayout());
		this.context = context;
		this.styleNames = styleNames;
		String[] titles = new String[styleNames.length];
		for (int i = 0; i < styleNames.length; i++) {
			Object description = context.getStyle(styleNames[i]).getAttribute(StyleDescriptionAttribute);
			titles[i] = description != null ? description.toString() : styleNames[i];
		}
		list = new JList<>(titles);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(e -> showStyle());
		JButton color = new JButton("...");
		color.addActionListener(e -> {
			Style s = selected();
			Color c = s == null ? null : JColorChooser.showDialog(this, list.getSelectedValue(), StyleConstants.getForeground(s));
			if (c != null) {
				StyleConstants.setForeground(s, c);
				showStyle();
			}
		});
		bold.addActionListener(e -> setFlag(StyleConstants.Bold, bold.isSelected()));
		italic.addActionListener(e -> setFlag(StyleConstants.Italic, italic.isSelected()));
		JPanel edit = new JPanel(new FlowLayout(FlowLayout.LEFT));
		edit.add(preview);
		edit.add(color);
		edit.add(bold);
		edit.add(italic);
		add(new JScrollPane(list), BorderLayout.CENTER);
		add(edit, BorderLayout.SOUTH);
		list.setSelectedIndex(0);
	}

	private Style selected() {
		return list.getSelectedIndex() < 0 ? null : context.getStyle(styleNames[list.getSelectedIndex()]);
	}

	private void setFlag(Object attribute, boolean on) {
		if (selected() != null) {
			selected().addAttribute(attribute, on);
			showStyle();
		}
	}

	private void showStyle() {
		Style s = selected();
		if (s != null) {
			preview.setText(list.getSelectedValue());
			preview.setFont(context.getFont(s));
			preview.setForeground(StyleConstants.getForeground(s));
			bold.setSelected(StyleConstants.isBold(s));
			italic.setSelected(StyleConstants.isItalic(s));
		}
	}
}
