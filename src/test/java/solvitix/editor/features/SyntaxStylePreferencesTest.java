package solvitix.editor.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import javax.swing.SwingUtilities;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.junit.Test;

import torn.prefs.Preferences;
import torn.util.Disposables;

public class SyntaxStylePreferencesTest {

	@Test
	public void styleAttributesTravelThroughPreferences() throws Exception {
		Preferences syntax = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance/syntax");
		Disposables disposables = new Disposables();
		// The style context stays bound to the syntax node until the disposables are disposed at
		// the end of the test.
		StyleContext context = SyntaxHighlightingFeature.createStyleContext(syntax, null, disposables);
		// This same Style object is read again after the preference changes, so re-styling must
		// change it in place and not replace it.
		Style method = context.getStyle("PalioMethod");

		// an edited style and the defaults, exported to a node and imported into a fresh context, come back the same
		StyleConstants.setForeground(context.getStyle("PalioComment"), Color.MAGENTA);
		Preferences exported = Preferences.getGlobalInstance().node("/test/exported-syntax");
		SyntaxHighlightingFeature.exportPreferences(exported, context);
		// A fresh context with no preferences bound, so its values can only come from the import.
		StyleContext other = SyntaxHighlightingFeature.createStyleContext();
		SyntaxHighlightingFeature.importPreferences(exported, other);
		assertEquals(Color.MAGENTA, StyleConstants.getForeground(other.getStyle("PalioComment")));
		// Bold is never set here; it comes from the default style that was exported along with the
		// edited one.
		assertTrue(StyleConstants.isBold(other.getStyle("PalioMethod")));

		// a later change of the editor's preferences re-styles its context; null brings the default back
		syntax.node("PalioMethod").put("foreground", Color.ORANGE);
		// The empty task ends only after the events queued before it have run, so the re-styled
		// value can be read next.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(Color.ORANGE, StyleConstants.getForeground(method));
		syntax.node("PalioMethod").put("foreground", null);
		SwingUtilities.invokeAndWait(() -> { });
		// 0x0000ff is the default foreground of PalioMethod, restored by the null value.
		assertEquals(new Color(0x0000ff), StyleConstants.getForeground(method));
		disposables.disposeAll();
	}
}
