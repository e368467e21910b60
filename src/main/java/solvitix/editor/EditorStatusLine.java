package solvitix.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.text.JTextComponent;

import palio.application.gui.Swing;
import palio.application.util.Utils;

import torn.editor.features.CaretPositionPane;
import torn.editor.features.TextInsertionModeSwitch;

/**
 * This class implements the status line for the SolviTix editor window
 */

public class EditorStatusLine extends JPanel
{
	private final JSlider highlightingLevelSlider;

	/**
	 * Create a new EditorStatusLine.
	 *
	 * @param editor the text component, which this status line belongs to
	 * @param textInsertionModeSwitch insertion mode switch to display
	 * @param actions list of actions to be added to the toolbar
	 */

	EditorStatusLine(
	        JTextComponent editor,
	        TextInsertionModeSwitch textInsertionModeSwitch,
	        Object[] actions)
	{
		// BoxLayout needs this panel as its target, which is not available before super returns,
		// so the layout is set right after.
		super(null);
		
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		/*
		 * Add the status line panel contents
		 */

		JLabel lineAndColumnInfo = new CaretPositionPane(editor);
		
		lineAndColumnInfo.setForeground(Color.black);
		// Equal minimum, preferred and maximum widths keep BoxLayout from stretching or shrinking
		// this label. Only the height may grow.
		lineAndColumnInfo.setMinimumSize(new Dimension(60, 24));
		lineAndColumnInfo.setPreferredSize(new Dimension(60, 24));
		lineAndColumnInfo.setMaximumSize(new Dimension(60, Integer.MAX_VALUE));
		lineAndColumnInfo.setBorder(new InsetBorder());

		JLabel modeInfo = textInsertionModeSwitch.createLabelComponent();
		
		modeInfo.setForeground(Color.black);
		modeInfo.setMinimumSize(new Dimension(40, 24));
		modeInfo.setPreferredSize(new Dimension(40, 24));
		modeInfo.setMaximumSize(new Dimension(40, Integer.MAX_VALUE));
		modeInfo.setBorder(new InsetBorder());

		add(lineAndColumnInfo);
		add(Utils.createRigidHorizontalStrut(4));
		add(modeInfo);
		add(Utils.createRigidHorizontalStrut(8));
		add(Swing.toolBar(false, actions));
		add(Utils.createRigidHorizontalStrut(8));
		
		// The range is 0 to 1 and starts at 1, so syntax highlighting is the initial level.
		highlightingLevelSlider = new JSlider(JSlider.HORIZONTAL, 0, 1, 1);
		highlightingLevelSlider.setPaintLabels(true);
		highlightingLevelSlider.setSnapToTicks(true);

        Hashtable<Integer,JLabel> highlightingLevelLabels = new Hashtable<>();
        // The label keys must match the slider values 0 and 1.
        highlightingLevelLabels.put(0, new JLabel("None"));
        highlightingLevelLabels.put(1, new JLabel("Syntax"));
        highlightingLevelSlider.setLabelTable(highlightingLevelLabels);
		highlightingLevelSlider.createStandardLabels(1);
		
        highlightingLevelSlider.setMinimumSize(new Dimension(80, 24));
        highlightingLevelSlider.setPreferredSize(new Dimension(80, 24));
        highlightingLevelSlider.setMaximumSize(new Dimension(80, Integer.MAX_VALUE));

		add(highlightingLevelSlider);
	}


	/*
	 * Lets the status line stretch horizontally, keeping its preferred height
	 */
	
	@Override
    public Dimension getMaximumSize()
	{
		return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
	}
	
	public JSlider getHighlightingLevelSlider() {
		return highlightingLevelSlider;
	}
}
