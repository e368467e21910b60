package solvitix.editor.features.semantic;

import javax.swing.text.JTextComponent;

import solvitix.editor.DocumentSharingContext;
import solvitix.editor.ParagraphContext;
import solvitix.model.palio.generator.PalioModelGenerationEngine;
import solvitix.model.palio.inspection.PalioInspectionEngine;
import solvitix.modules.object.ObjectEditContext;

import torn.editor.syntax.Tokenizer;
import torn.omea.framework.core.OmeaContext;
import torn.util.Disposables;

/**
 * Orchestrates semantic analysis process. Creates and connects 
 * semantic analysis engines as well as provides some other convenience methods.
 */
public class SemanticAnalyzer
{
	SemanticAnalyzerDocumentChangeHandler documentChangeHandler = null;

	/**
	 * Creates a document change handler for the given edit context. Used when editor
	 * text component and edit context are available.
	 */
	public void install( OmeaContext context, JTextComponent textComponent, Disposables disposables, ObjectEditContext editContext,
		DocumentSharingContext documentSharingContext )
	{
		// Only the first call takes effect; later calls are ignored even with a different
		// component or edit context.
		if( documentChangeHandler == null ) // if not already initialized
		{
			documentChangeHandler = new SemanticAnalyzerDocumentChangeHandler();
			documentChangeHandler.install( context, textComponent, disposables, editContext, documentSharingContext);
		}
	}

	public PalioModelGenerationEngine getPalioModelGenerationEngine()
	{
		// Returns null until install has run.
		return documentChangeHandler != null ? documentChangeHandler.getPalioModelGenerationEngine()
		    : null;
	}

	public PalioInspectionEngine getPalioInspectionEngine()
	{
		return documentChangeHandler != null ? documentChangeHandler.getPalioInspectionEngine()
		    : null;
	}

	public Tokenizer<ParagraphContext> getTokenizer( Tokenizer<ParagraphContext> tokenizer )
	{
		// Builds a new wrapper on every call, each bound to this analyzer around the given
		// tokenizer.
		return new SemanticAnalyzerTokenizer( tokenizer, this );
	}
}
