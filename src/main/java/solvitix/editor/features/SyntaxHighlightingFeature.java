/*
 * Builds a Swing StyleContext whose "Default" style is the parent of one child style per name in
 * syntaxStyles, each tagged with a localized description. It can keep that context in step with
 * preferences: syntax preferences are imported at once and again on every hierarchy change, while
 * text preferences push foreground and font family into "Default". exportPreferences and
 * importPreferences copy six visual attributes per style to and from a child preference node named
 * after the style. getTokenizer lazily builds and caches one tokenizer per language key.
 * createEditorKit returns a syntax kit whose view factory gives "section" elements their own box
 * view.
 */
package solvitix.editor.features;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import solvitix.editor.CssTwoLevelSemanticTokenizer;
import solvitix.editor.EmptyTokenizer;
import solvitix.editor.GroovyTwoLevelSemanticTokenizer;
import solvitix.editor.JavaScriptTwoLevelSemanticTokenizer;
import solvitix.editor.PalioTwoLevelSemanticTokenizer;
import solvitix.editor.ParagraphContext;
import solvitix.util.Disposal;
import solvitix.util.Language;

import torn.editor.syntax.SyntaxEditorKit;
import torn.editor.syntax.Tokenizer;
import torn.editor.syntax.customize.SyntaxHighlightingCustomizer;
import torn.editor.textblock.FilterableBoxView;
import torn.prefs.HierarchyChangeListener;
import torn.prefs.LazyHierarchyChangeListener;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 * Manages syntax highliting of text components. Maintains
 * a style context and and provides related services.
 */
public class SyntaxHighlightingFeature
{
	/**
	 * Passes three nulls, so no listeners are installed and the null Disposables is never touched.
	 */
	public static StyleContext createStyleContext() {
		return createStyleContext(null, null, null);
	}
		
	/**
	 * Children are created with "Default" as parent, so any attribute a child leaves undefined
	 * resolves through "Default". Handlers are installed only after every style exists, because
	 * importPreferences skips names the context lacks. disposables must be non-null whenever
	 * either preferences argument is.
	 */
	public static StyleContext createStyleContext(
		Preferences syntaxPreferences, // if non-null, it gets registered and style context set from it
		Preferences textPreferences,   // if non-null, it gets install autoupdate handler for applying changes on the style values
		Disposables disposables         // the update registrations are disposed with it
	){
		StyleContext context = new StyleContext();

		Style defaultStyle = context.addStyle("Default", null);
		defaultStyle.addAttribute(SyntaxHighlightingCustomizer.StyleDescriptionAttribute, Language.getText("syntax.Default"));

		// Starts at 1 because index 0 is "Default", added above. This relies on syntaxStyles and
		// syntaxStyleDescr having the same length and order, so that index i pairs a style with
		// its description.
		for (int i = 1; i < syntaxStyles.length; i++) {
			Style style = context.addStyle(syntaxStyles[i], defaultStyle);
			style.addAttribute(SyntaxHighlightingCustomizer.StyleDescriptionAttribute, syntaxStyleDescr[i]);
		}

		if (syntaxPreferences != null) {
			installSyntaxPreferenceUpdateHandler(syntaxPreferences, context, disposables);
		}
		
		if (textPreferences != null) {
			installTextPreferencesUpdateHandler(textPreferences, context, disposables);
		}

		return context;
	}

	/** Propagates text settings (fg color, font) into default style.
	 */
	private static void installTextPreferencesUpdateHandler(Preferences textPreferences, StyleContext styleContext, Disposables disposables){
		
		// "Default" is always present here, since createStyleContext adds it before calling this
		// method.
		final Style defaultStyle = styleContext.getStyle("Default");
		
		disposables.add(
			Disposal.addPreferenceChangeListenerAndDisposal(textPreferences, new PreferenceChangeListener(){
				public void preferenceChange(PreferenceChangeEvent e) {
					// A null event is treated as a full refresh and applies both keys. Any other
					// key leaves the style untouched.
					if (e == null)
					{
						setAttribute(StyleConstants.Foreground, textPreferences.get("foreground"));
						setAttribute(StyleConstants.FontFamily, textPreferences.get("font-family"));
					}
					else if ("foreground".equals(e.getKey()))
					  setAttribute(StyleConstants.Foreground, textPreferences.get("foreground"));
					else if ("font-family".equals(e.getKey()))
					  setAttribute(StyleConstants.FontFamily, textPreferences.get("font-family"));
				}
				
				// A null preference removes the attribute rather than storing null, leaving it
				// undefined in "Default".
				void setAttribute(Object attrName, Object value)
				{
					if (value != null)
						defaultStyle.addAttribute(attrName, value);
					else
						defaultStyle.removeAttribute(attrName);
				}
			}, true)
		);
		
	}
	
	/**
	 * Enables automatic update after copy child styles from base style attributes.
	 * Registers change listener to base style. After every state change it adds child
	 * all base attributes with changed values.
	 *
	 * @param fromStyle Base style.
	 * @param toStyle Child style.
	 * @see javax.swing.text.StyleContext
	 */
	private static void installStyleAutoCopy(final Style fromStyle, final Style toStyle)
	{
		// Nothing is registered if either style is null. On each change of fromStyle, every one of
		// the six tracked attributes is compared null-safely. Only differing values are copied
		// into toStyle, and values now missing from fromStyle are removed, so unchanged attributes
		// are not rewritten.
		if (fromStyle != null && toStyle != null) fromStyle.addChangeListener(new ChangeListener() {
		public void stateChanged(ChangeEvent e)
		{
			for (Object attributeName : syntaxStyleAttributes) {
				Object oldValue = toStyle.getAttribute(attributeName);
				Object newValue = fromStyle.getAttribute(attributeName);
				if (!eq(oldValue, newValue))
				{
					if (newValue != null) toStyle.addAttribute(attributeName, newValue);
					else toStyle.removeAttribute(attributeName);
				}
			}
		}});
	}
	
	/**
	 * Attaches a preference hierarchy listener to editor preferences to <code>syntaxPrefs</code>,
	 * installs style context updater to <code>syntaxPrefs</code> listeners,
	 * creates disposable.
	 */
	private static void installSyntaxPreferenceUpdateHandler(final Preferences syntaxEditorPreferences, final StyleContext styleContext, Disposables disposables)
	{
		// The import runs before the listener is attached, so the context reflects the current
		// preferences immediately rather than only after the first change.
		importPreferences(syntaxEditorPreferences, styleContext);

		// The wrapped ChangeListener re-runs the whole import for every style, not just the
		// changed node.
		HierarchyChangeListener preferencesUpdater = new LazyHierarchyChangeListener( new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				importPreferences( syntaxEditorPreferences, styleContext);
			}
		});
		disposables.add(
				Disposal.addPreferenceHierarchyChangeListenerAndCreateDisposal( syntaxEditorPreferences, preferencesUpdater));
	}

	/**
	 * Contains syntax Style tags. To ensure a style has a meaningful description,
	 * also maintain corresponding entries in syntaxStyleDescr array.
	 * 
	 * @see #syntaxStyleDescr
	 */
	public static final String[] syntaxStyles = {
		"Default", "PalioDefault", "JavaDefault", "HtmlDefault", "SuperPalioDefault", "JavaScriptDefault", "PalioParameterDefault", "StringDefault", "RegexDefault",
		"JavaKeyword", "JavaComment",
		"JavaScriptKeyword", "JavaScriptMethod", "JavaScriptComment", "TagMarker", "HtmlTag", "HtmlAttribute", "HtmlComment",
		"PalioComment", "PalioOperator", "PalioTypes", "PalioObjectCode", "PalioObjectID",
		"PalioMethod", "PalioParameterDate", "PalioParameterNumber", "PalioParameterKeyword",
		"PalioGlobalVariable", "PalioLocalVariable",
		"ErrorInCode", "DeprecatedCode"
	};

	/**
	 * Contains description of styles from <code>syntaxStyles</code>.
	 *
	 * @see #syntaxStyles
	 */
	private static final String[] syntaxStyleDescr = {
		  Language.getText("syntax.Default"),
		  Language.getText("syntax.PalioDefault"),
		  Language.getText("syntax.JavaDefault"),
		  Language.getText("syntax.HtmlDefault"),
		  Language.getText("syntax.SuperPalioDefault"),
		  Language.getText("syntax.JavaScriptDefault"),
		  Language.getText("syntax.PalioParameterDefault"),
		  Language.getText("syntax.StringDefault"),
		  Language.getText("syntax.RegexDefault"),
		  Language.getText("syntax.JavaKeyword"),
		  Language.getText("syntax.JavaComment"),
		  Language.getText("syntax.JavaScriptKeyword"),
		  Language.getText("syntax.JavaScriptMethod"),
		  Language.getText("syntax.JavaScriptComment"),
		  Language.getText("syntax.TagMarker"),
		  Language.getText("syntax.HtmlTag"),
		  Language.getText("syntax.HtmlAttribute"),
		  Language.getText("syntax.HtmlComment"),
		  Language.getText("syntax.PalioComment"),
	    Language.getText("syntax.PalioOperator"),
	    Language.getText("syntax.PalioTypes"),
	    Language.getText("syntax.PalioObjectCode"),
	    Language.getText("syntax.PalioObjectID"),
	    Language.getText("syntax.PalioMethod"),
	    Language.getText("syntax.PalioParameterDate"),
	    Language.getText("syntax.PalioParameterNumber"),
	    Language.getText("syntax.PalioParameterKeyword"),
	    Language.getText("syntax.PalioGlobalVariable"),
	    Language.getText("syntax.PalioLocalVariable"),
		  Language.getText("syntax.ErrorInCode"),
		  Language.getText("syntax.DeprecatedCode")
	  };

	/** Save to and retrieve from preferences these attributes.
	 *
	 * @see #syntaxStyles
	 */
	private static final Object[] syntaxStyleAttributes = {
		StyleConstants.Foreground,
		StyleConstants.Background,
		StyleConstants.Italic,
		StyleConstants.Bold,
		StyleConstants.Underline,
	    StyleConstants.StrikeThrough
	};

	/**
	 * Persists style context to the preference data.
	 * 
	 * @param syntaxPrefs Preferences
	 * @param context Style context
	 * @see #importPreferences(Preferences, StyleContext)
	 */
	public static void exportPreferences(Preferences syntaxPrefs, StyleContext context)
	{
		// Only attributes defined on the style itself are written; inherited ones are put as null.
		// For example, a "JavaKeyword" style with Bold set but Foreground inherited from "Default"
		// writes Bold's value and null for Foreground.
		Style style;
		
		for (String styleName : SyntaxHighlightingFeature.syntaxStyles) {
			if ((style = context.getStyle(styleName)) != null)
			{
				Preferences styleNode = syntaxPrefs.node(styleName);
				
				for (Object attribute : syntaxStyleAttributes) {
					// The preference key is the attribute key's string form, the same key
					// importPreferences reads back.
					styleNode.put(attribute.toString(),
					  style.isDefined(attribute)
					  ? style.getAttribute(attribute)
				    : null);
				}
			}
		}
	}

	/**
	 * Loads preference data to the style context.
	 * 
	 * @param syntaxPrefs Preferences data
	 * @param context Style context
	 * @see #exportPreferences(Preferences, StyleContext)
	 */
	public static void importPreferences(Preferences syntaxPrefs, StyleContext context)
	{
		// One add set and one remove list are reused for every style and cleared at the end of
		// each iteration. Without that clearing, one style's values would spill into the next
		// style.
		Style style;
		SimpleAttributeSet addAttr = new SimpleAttributeSet();
		ArrayList removeAttr = new ArrayList();
 
		for (String styleName : SyntaxHighlightingFeature.syntaxStyles) {
			if ((style = context.getStyle(styleName)) != null)
			{
				Preferences styleNode = syntaxPrefs.node(styleName);

				for (Object attribute : syntaxStyleAttributes) {
					Object value = styleNode.get(attribute.toString());
					// A missing value removes the attribute, so the style falls back to its
					// parent's value instead of keeping a stale one.
					if (value == null) {
						removeAttr.add(attribute);
					} else {
						addAttr.addAttribute(attribute, value);
					}
				}

				// Each style receives at most one batched removal and one batched addition rather
				// than six separate calls, and empty batches are skipped.
				if (!removeAttr.isEmpty()) {
					style.removeAttributes(Collections.enumeration(removeAttr));
				}

				if (!addAttr.isEmpty()) {
					style.addAttributes(addAttr);
				}

				// Empties the set by removing its own entries, ready for the next style.
				addAttr.removeAttributes(addAttr);
				removeAttr.clear();
			}
		}
	}

	/** Semantic tokenizer for editor components. */
	private static Tokenizer<ParagraphContext> palioSemanticTokenizer = null;

	/** Semantic tokenizer for editor components. */
	private static Tokenizer<ParagraphContext> groovySemanticTokenizer = null;

	/** Semantic tokenizer for editor components. */
	private static Tokenizer<ParagraphContext> javaScriptSemanticTokenizer = null;

	/** Semantic tokenizer for editor components. */
	private static Tokenizer<ParagraphContext> cssSemanticTokenizer = null;

	/** Semantic tokenizer for editor components. */
	private static Tokenizer<ParagraphContext> sqlSemanticTokenizer = null;

	public static final String PALIO_LANGUAGE = "palioLanguage";
	public static final String GROOVY_LANGUAGE = "groovyLanguage";
	public static final String JAVA_SCRIPT_LANGUAGE = "javaScriptLanguage";
	public static final String CSS_LANGUAGE = "cssLanguage";
	public static final String SQL_LANGUAGE = "sqlLanguage";

	/**
	 * The method is synchronized so that concurrent first calls create only one instance per
	 * language, which all callers then share. If a constructor throws, it is wrapped in a
	 * RuntimeException and the field stays null, so the next call tries again. language must be
	 * non-null. Any key other than the four handled here, SQL_LANGUAGE included, gets a new
	 * EmptyTokenizer on every call, and that tokenizer is not cached.
	 */
	public static synchronized Tokenizer<ParagraphContext> getTokenizer(String language) {
		if (language.equals(PALIO_LANGUAGE)) {
			if (palioSemanticTokenizer == null) {
        try {
          palioSemanticTokenizer = new PalioTwoLevelSemanticTokenizer();
        } catch (Exception ex) {
          throw new RuntimeException("Creating Palio tokenizer failed : " + ex);
        }
      }
			return palioSemanticTokenizer;
		} else if (language.equals(GROOVY_LANGUAGE)) {
			if (groovySemanticTokenizer == null) {
        try {
          groovySemanticTokenizer = new GroovyTwoLevelSemanticTokenizer();
        } catch (Exception ex) {
          throw new RuntimeException("Creating Java tokenizer failed : " + ex);
        }
      }
			return groovySemanticTokenizer;
		} else if (language.equals(JAVA_SCRIPT_LANGUAGE)) {
			if (javaScriptSemanticTokenizer == null) {
        try {
          javaScriptSemanticTokenizer = new JavaScriptTwoLevelSemanticTokenizer();
        } catch (Exception ex) {
          throw new RuntimeException("Creating Java script tokenizer failed : " + ex);
        }
      }
			return javaScriptSemanticTokenizer;
		} else if (language.equals(CSS_LANGUAGE)) {
			if (cssSemanticTokenizer == null) {
        try {
          cssSemanticTokenizer = new CssTwoLevelSemanticTokenizer();
        } catch (Exception ex) {
          throw new RuntimeException("Creating Css tokenizer failed : " + ex);
        }
      }
			return cssSemanticTokenizer;
		}
		else
		{
			return new EmptyTokenizer();
		}
	}

	private static boolean eq(Object first, Object second)
	{
		// Null-safe equality: two nulls are equal, and a null is never equal to a non-null value.
		return first == null ? second == null : first.equals(second);
	}

	public static EditorKit createEditorKit()
	{
		class PalioEditorKit extends SyntaxEditorKit implements ViewFactory
		{
			/**
			 * The explicit super call captures SyntaxEditorKit's own factory. Calling the
			 * overridden getViewFactory here would return this kit and make create recurse into
			 * itself.
			 */
			ViewFactory superViewFactory = super.getViewFactory();

			public View create(Element elem) {
				String kind = elem.getName();
				if (kind != null) {
					// Only elements named "section" get a vertical FilterableBoxView. Null-named
					// and all other elements go to the inherited factory.
					if (kind.equals("section")) {
						return new FilterableBoxView(elem, View.Y_AXIS);
					}
				}
				return superViewFactory.create(elem);
			}

			@Override public ViewFactory getViewFactory()
			{
				// Returning this makes the create method above the factory for every view built by
				// this kit.
				return this;
			}
		}

		return new PalioEditorKit();
	}

}
