/*
 * Builds three tabs, syntax styles, font and feature switches, from the values stored under
 * /gui/editor, and writes nothing until OK. Styles are loaded into a fresh StyleContext that
 * SyntaxHighlightingCustomizer edits and are exported back on OK. The font combo, size spinner and
 * one check box per SWITCHES entry are read from preferences in the constructor and written by the
 * OK listener, which then disposes the dialog.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleContext;

import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.project.Session;
import solvitix.util.Language;

import torn.editor.syntax.customize.SyntaxHighlightingCustomizer;
import torn.prefs.Preferences;

/** Edits the editor preferences: syntax styles, font and the features' switches; OK stores them and the open editors follow. */
public class CustomizeEditorDialog extends JDialog {
    private static final Preferences editorPreferences = Preferences.getGlobalInstance().node("/gui/editor");

    /** the features' switches: node (under /gui/editor) and key; each is labelled by the text "customize.KEY" */
    private static final String[] SWITCHES = {
            "misc/line-numbering", "misc/line-wrap", "misc/auto-indent", "misc/closing-token", "misc/replace-tabs-with-spaces",
            "misc/highlight-line-at-cursor", "misc/clone-or-delete-line", "misc/move-line", "misc/undo-after-save-enabled",
            "features/text-block-collapsing", "features/marker-enabled", "features/auto-text-enabled",
            "behavior/code-completion-enabled", "behavior/smart-home-key", "search/highlight-matching-text",
            "refactor/not-existing-method-highlighting"
    };

    public CustomizeEditorDialog(ObjectContentEditor editor, Session session) {
        super(SwingUtilities.getWindowAncestor(editor), Language.getText("editor.customize"));
        Preferences text = editorPreferences.node("text-appeareance");
        Preferences syntax = text.node("syntax");
        StyleContext styles = SyntaxHighlightingFeature.createStyleContext();
        // Edits touch only this StyleContext, so Cancel leaves the stored styles as they were.
        SyntaxHighlightingFeature.importPreferences(syntax, styles);

        JComboBox<String> font = new JComboBox<>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        // On this non-editable combo a stored family missing from the machine's list leaves the
        // first font selected; a null value clears the selection.
        font.setSelectedItem(text.get("font-family"));
        // The stored size defaults to 12; the spinner allows 6 to 72 in steps of 1.
        JSpinner size = new JSpinner(new SpinnerNumberModel(text.getInt("font-size", 12), 6, 72, 1));
        JPanel fontPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fontPane.add(font);
        fontPane.add(size);

        // Insertion order keeps the SWITCHES order; the map ties each path to its box for the OK
        // listener.
        Map<String, JCheckBox> switches = new LinkedHashMap<>();
        JPanel switchPane = new JPanel(new GridLayout(0, 1));
        for (String path : SWITCHES) {
            // The path splits at its first slash: "misc/line-wrap" reads key "line-wrap" from node
            // "misc" and takes its label from "customize.line-wrap"; a switch never stored shows
            // checked.
            int slash = path.indexOf('/');
            JCheckBox box = new JCheckBox(Language.getText("customize." + path.substring(slash + 1)),
                    editorPreferences.node(path.substring(0, slash)).getBoolean(path.substring(slash + 1), true));
            switches.put(path, box);
            switchPane.add(box);
        }

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(Language.getText("customize.syntax"), new SyntaxHighlightingCustomizer(styles, SyntaxHighlightingFeature.syntaxStyles));
        tabs.addTab(Language.getText("customize.font"), fontPane);
        tabs.addTab(Language.getText("customize.features"), new JScrollPane(switchPane));

        JButton ok = new JButton(Language.getText("customize.ok"));
        // Writes go to the same nodes and keys the constructor read.
        ok.addActionListener(e -> {
            SyntaxHighlightingFeature.exportPreferences(syntax, styles);
            // Skipped when the combo has no selection, keeping the stored family.
            if (font.getSelectedItem() != null) {
                text.put("font-family", font.getSelectedItem());
            }
            text.put("font-size", size.getValue());
            switches.forEach((path, box) -> {
                int slash = path.indexOf('/');
                editorPreferences.node(path.substring(0, slash)).put(path.substring(slash + 1), box.isSelected());
            });
            dispose();
        });
        JButton cancel = new JButton(Language.getText("customize.cancel"));
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(ok);
    }
}
