package solvitix.editor.features;

import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

import solvitix.editor.DocumentSharingContext;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.modules.object.ObjectEditContext;
import solvitix.project.Session;
import solvitix.util.DescriptionResolver;
import solvitix.util.Language;

import palio.application.util.MenuCapable;

import torn.editor.gutter.Gutter;
import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 *  Install all features available in this package for /<b>textComponent</b>/
 *  @param forcedFeatures showing of install: feature mapped to false - don't install component.
 *                        feature mapped to true  - install without a menu enable-option
 */
public class Features
{
    /**
     * These preference nodes are static, so every editor set up through this class reads and
     * listens to the same nodes.
     */
    private final static Preferences textPreferences      = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance");
    private final static Preferences miscPreferences      = Preferences.getGlobalInstance().node("/gui/editor/misc");
    private final static Preferences featuresPreferences  = Preferences.getGlobalInstance().node("/gui/editor/features");
    private final static Preferences searchPreferences    = Preferences.getGlobalInstance().node("/gui/editor/search");
    private final static Preferences behaviorPreferences  = Preferences.getGlobalInstance().node("/gui/editor/behavior");
    private final static Preferences refactorPreferences  = Preferences.getGlobalInstance().node("/gui/editor/refactor");

    /**
     * A feature is installed unless forcedFeatures maps its class to false. A null map or a
     * missing entry means install.
     */
    private static boolean shouldEnable(Map<Class,Boolean> forcedFeatures, Class featureClass)
    {
        if(forcedFeatures==null)
            return true;
        Boolean forced = forcedFeatures.get(featureClass);
        return (forced==null) || forced;
    }

    /**
     * Forcing happens only on an explicit mapping to true. A null map or a missing entry means not
     * forced.
     */
    private static boolean shouldForce(Map<Class,Boolean> forcedFeatures, Class featureClass)
    {
        if(forcedFeatures==null)
            return false;
        Boolean forced = forcedFeatures.get(featureClass);
        return (forced!=null) && forced;
    }

    /**
     * The feature is published as a client property, so a menu toggle can be offered, only when
     * its class has no entry in forcedFeatures. The key is the instance's runtime class. An entry
     * mapped to true therefore hides the toggle, while the feature itself stays installed.
     */
    private static void addChangeMenu(Map<Class,Boolean> forcedFeatures, JTextComponent textComponent, String property, Object feature)
    {
        if((forcedFeatures==null) || (forcedFeatures.get(feature.getClass())==null))
            textComponent.putClientProperty(property,feature);
    }

	/**
	 * session, semanticAnalyzer and disposables are used without null checks. The "Default" style
	 * of styleContext is read when the tabulator or font-size feature is enabled.
	 */
	public static void installAllFeatures(final Session session, JTextComponent textComponent,
									                    final StyleContext styleContext,
									                    Gutter gutter,
                                      DescriptionResolver describer,
                                      Disposables disposables,
                                      final ObjectEditContext editContext,
									                    DocumentSharingContext documentSharingContext,
                                      final SemanticAnalyzer semanticAnalyzer, 
                                      Map<Class, Boolean> forcedFeatures)

    {
        // JEditorPane.setEditorKit installs a new document from the kit, so this must run before
        // any feature attaches to the document. Otherwise those features would be bound to the
        // discarded one. Tool tips cast the document to SyntaxDocument, so other component types
        // must already hold one.
        if (textComponent instanceof JEditorPane) {
            ((JEditorPane)textComponent).setEditorKit(SyntaxHighlightingFeature.createEditorKit());
        }

        if (shouldEnable(forcedFeatures, IndentationFeature.class))
				    IndentationFeature.install(textComponent, miscPreferences, disposables);
        if (shouldEnable(forcedFeatures, ClosingTokenFeature.class))
            ClosingTokenFeature.install(textComponent, miscPreferences, disposables);
        if (shouldEnable(forcedFeatures, CodeCompletionFeature.class))
				    CodeCompletionFeature.installCodeCompletion(textComponent, session, behaviorPreferences);
        if (shouldEnable(forcedFeatures, AutoTextFeature.class))
						AutoTextFeature.install(textComponent, featuresPreferences, disposables);
        if (shouldEnable(forcedFeatures, TabulatorFeature.class))
				    TabulatorFeature.install(textComponent,  styleContext.getStyle("Default"), miscPreferences, disposables);
        if (shouldEnable(forcedFeatures, MultipleContentSupportFeature.class))
			      MultipleContentSupportFeature.install(textComponent);
        if (shouldEnable(forcedFeatures, HighlightLineAtCursorFeature.class))
                HighlightLineAtCursorFeature.install(textComponent, miscPreferences, disposables);

        if(shouldEnable(forcedFeatures, CloneOrDeleteLineAtCursorFeature.class))
                CloneOrDeleteLineAtCursorFeature.install(textComponent, miscPreferences, disposables);

        if(shouldEnable(forcedFeatures, LineAtCursorMoveFeature.class))
        {
            LineAtCursorMoveFeature.install(textComponent, miscPreferences, disposables);
        }

        if (shouldEnable(forcedFeatures, EditorPropertiesHandler.class))
		    {
				    EditorPropertiesHandler.installSelectionPreferencesHandler(textComponent,   miscPreferences, disposables);
						EditorPropertiesHandler.installColorPreferencesHandler(textComponent,    textPreferences,    disposables);
		   }

       // Line numbering also receives the forced flag. When forced, no "line-numbering-menu"
       // property is set.
       if (shouldEnable(forcedFeatures, LineNumberingFeature.class))
			      addChangeMenu(forcedFeatures, textComponent, "line-numbering-menu", new LineNumberingFeature(textComponent, gutter, miscPreferences, disposables, shouldForce(forcedFeatures, LineNumberingFeature.class)));
       if (shouldEnable(forcedFeatures, TextBlockCollapsingFeature.class))
            TextBlockCollapsingFeature.install(textComponent, featuresPreferences, gutter, disposables);
       if (shouldEnable(forcedFeatures, MarkerFeature.class))
            MarkerFeature.install(textComponent, featuresPreferences, gutter, true, disposables);
       if (shouldEnable(forcedFeatures, LineWrapFeature.class))
            addChangeMenu(forcedFeatures, textComponent, "line-wrap-menu", new LineWrapFeature(textComponent, miscPreferences, false, disposables));
       if (shouldEnable(forcedFeatures, QuickFontSizeAdjustFeature.class))
            addChangeMenu(forcedFeatures, textComponent, "quick-font-size-adjust-menu", new QuickFontSizeAdjustFeature(styleContext.getStyle("Default"), textPreferences, disposables));
       if (shouldEnable(forcedFeatures, ReplaceTabsWithSpacesFeature.class))
            ReplaceTabsWithSpacesFeature.install(textComponent, miscPreferences, disposables);
       if (shouldEnable(forcedFeatures, SmartHomeKeyFeature.class))
            SmartHomeKeyFeature.install(textComponent, behaviorPreferences, disposables);
       if (shouldEnable(forcedFeatures, SmartToolTipFeature.class))
            SmartToolTipFeature.install(textComponent, describer, semanticAnalyzer);


       // Search, undo/redo and clipboard support ignore forcedFeatures. The actions registered
       // below and the matching-text highlighter need these instances.
       SearchFeature searchFeature=new SearchFeature(textComponent);
       UndoRedoFeature undoRedoFeature=new UndoRedoFeature(textComponent, miscPreferences, disposables);
       CopyPasteActions copyPasteActions=new CopyPasteActions(textComponent);

       // compound:
       HighlightMatchingTextFeature.install(textComponent, searchFeature, searchPreferences, disposables);
       // These are installed whatever forcedFeatures says.
       NotExistingMethodHighlighting.install(textComponent, session, refactorPreferences);
			 semanticAnalyzer.install(session.palio().context(), textComponent, disposables, editContext, documentSharingContext);

       // actions:
       ActionMap actionMap=textComponent.getActionMap();

       // ActionMap.put replaces any action already stored under the same name.
       actionMap.put("shift-line-left",
                     AutomatedTextManagement.shiftLineLeftAction (textComponent));
       actionMap.put("shift-line-right",
                     AutomatedTextManagement.shiftLineRightAction(textComponent));
       actionMap.put("comment",
                     AutomatedTextManagement.commentAction       (textComponent));
       actionMap.put("commentBlock",
                     AutomatedTextManagement.commentBlockAction       (textComponent));

       actionMap.put("find-text",          searchFeature.findTextAction);
       actionMap.put("find-next",          searchFeature.findNextAction);
       actionMap.put("go-to-line",         searchFeature.goToLineAction);
       actionMap.put("search-and-replace", searchFeature.searchAndReplaceAction);

       actionMap.put("undo",               undoRedoFeature.undoAction);
       actionMap.put("redo",               undoRedoFeature.redoAction);

       // These keys are the standard DefaultEditorKit clipboard action names, so they override the
       // kit's own copy, cut and paste.
       actionMap.put("copy-to-clipboard",   copyPasteActions.copyAction);
       actionMap.put("cut-to-clipboard",    copyPasteActions.cutAction);
       actionMap.put("paste-from-clipboard",copyPasteActions.pasteAction);

       // This creates the component's shared Marker if it does not exist yet, and binds Ctrl+J. It
       // does so even when MarkerFeature was not installed; the marker then has no painter.
       actionMap.put("jump-to-related-token",
        MarkerFeature.createJumpToRelatedTokenAction(textComponent, true));

		    // The menu is built on each createMenuElement call. The "HtmlTag" style is therefore
		    // looked up at that time, not at install time.
		    textComponent.putClientProperty("html-text-conversion-menu", new MenuCapable()
		    {
				    public JMenuItem createMenuElement()
				    {
						    return ContextSensitiveTextConversionFeature.createMenu(
									  Language.getText("editor.html-text-conversion-menu"),
								    new Style[] {
										    styleContext.getStyle("HtmlTag")
								    });
				    }
		    });
    }
}
