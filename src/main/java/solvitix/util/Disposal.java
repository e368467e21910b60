/*
 * Pairs each listener registration with a Disposable that undoes exactly that registration, so an
 * owner can collect the Disposables and release all its listeners together. Each method adds the
 * listener first and then returns a lambda that captures the same target and listener, so
 * disposing it removes that one listener instance. The workspace variant registers with the static
 * WorkspaceManager instead of a given object.
 */
package solvitix.util;

import javax.swing.JComponent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;

import torn.editor.context.EditContext;
import torn.prefs.HierarchyChangeListener;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposable;

/**
 * Adds listeners and gives the Disposable that removes them again.
 */
public final class Disposal {
	/** When fireNow, the listener is called at once with a null event, to take the current values. */
	public static Disposable addPreferenceChangeListenerAndDisposal(Preferences node, PreferenceChangeListener l, boolean fireNow) {
		node.addPreferenceChangeListener(l);
		// The immediate call comes after registration, runs on the calling thread and passes a
		// null event, so a listener used with fireNow must accept null.
		if (fireNow) {
			l.preferenceChange(null);
		}
		return () -> node.removePreferenceChangeListener(l);
	}

	public static Disposable addPreferenceHierarchyChangeListenerAndCreateDisposal(Preferences node, HierarchyChangeListener l) {
		node.addHierarchyChangeListener(l);
		return () -> node.removeHierarchyChangeListener(l);
	}

	public static Disposable addDocumentListenerAndCreateDisposal(Document document, DocumentListener l) {
		document.addDocumentListener(l);
		return () -> document.removeDocumentListener(l);
	}

	public static Disposable addAncestorListenerAndCreateDisposal(JComponent component, AncestorListener l) {
		component.addAncestorListener(l);
		return () -> component.removeAncestorListener(l);
	}

	public static Disposable addModificationStateListenerAndCreateDisposal(EditContext context, ChangeListener l) {
		context.addModificationStateListener(l);
		return () -> context.removeModificationStateListener(l);
	}

	public static Disposable addWorkspaceListenerAndCreateDisposal(WorkspaceListener l) {
		WorkspaceManager.addWorkspaceListener(l);
		return () -> WorkspaceManager.removeWorkspaceListener(l);
	}
}
