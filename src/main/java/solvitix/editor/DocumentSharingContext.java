package solvitix.editor;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.StyleContext;

import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.editor.features.UndoRedoFeature;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.project.Session;

import palio.application.util.Utils;

import torn.editor.context.EditContext;
import torn.editor.context.EditContextEvent;
import torn.editor.context.EditContextListener;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.Tokenizer;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposable;

/**
 * The <code>DocumentSharingContext</code> class is responsible for
 * the shared store of edited documents, that are edited in various
 * item attribute viewers. It preserves undo/redo operations among
 * views of the same document and allows effective shared editing
 * of the document.
 *
 */
public class DocumentSharingContext implements Disposable
{
    /**
	 * SolviTix session context
	 */
	private final Session context;

    /*
     * Style context used when creating documents
     */

    private final StyleContext styleContext;
    
    /**
     * EditContext object
     */
    private final EditContext editContext;
    
    /**
     * documentCache - cached documents
     */
    private final HashMap documentCache = new HashMap(53);
    
    /**
     * palioTokenizer - a SyntaxDocument tokenizer for the Palio
     * programming language
     */
    private Tokenizer<ParagraphContext> palioTokenizer;

	/**
	 * groovyTokenizer - a SyntaxDocument tokenizer for the Groovy
	 * programming language
	 */
	private Tokenizer<ParagraphContext> groovyTokenizer;

    /**
     * emptyTokenizer - empty tokenizer
     */
    private Tokenizer<ParagraphContext> emptyTokenizer = new EmptyTokenizer();
    
    /*
     * Flag whether highlighting is enabled
     */
    
    private boolean highlightingEnabled = true;

	/** content semantic analyzer */
    private final SemanticAnalyzer semanticAnalyzer;

    /**
     * Only getTokenizer reads this flag, so a change reaches documents created or retokenized
     * afterwards. Cached documents keep their current tokenizer until updateTokenizer or a server
     * refresh sets a new one.
     */
    public void setHighlightingEnabled(boolean highlightingEnabled) {
        this.highlightingEnabled = highlightingEnabled;
    }
    
    /**
     * The <code>Share</code> class models the internal and/or
     * shared clipboard among various document views
     */
    static final class Share
    {
        /**
		 * Creates a new shared document
         * 
         * @param itemID items identifier
		 * @param document SyntaxDocument, that will be contained in this
		 * clipboard instance
		 */
        Share(Object itemID, Document document)
        {
            // A new share starts clean. referenceDocument is a WeakReference, so the cache alone
            // does not keep the document alive once no view holds it.
            this.itemID = itemID;
            referenceDocument = new WeakReference(document);
            modified = false;
            getFromServer = false;
        }

        /**
         * Tries to make the underlying document a dirty document. It is
         * attempted to get the document from its reference. If the
         * reference is only weakly reachable, then the method as a result
         * lets the clipboard contents expire. If the document from the
         * weak reference was obtained, then the dirtiness operation was
         * successful.
         * 
         * @return true if the operation succeeded, false otherwise (the
         * contents of this shared clipboard has expired)
         */
        boolean dirty()
        {
            // On the first modification the document is pinned by a strong reference, so unsaved
            // edits and their undo history survive even when no view shows it. If the weak
            // reference was already cleared, referenceDocument becomes null and false tells the
            // caller to drop this share.
            if (!modified) {
                referenceDocument = ((WeakReference)referenceDocument).get();
                
                modified = true;
                return (referenceDocument != null) ? true : false;
            }
            else {
                return true;
            }
        }

        /**
         * Clears this shared document
         *
         * @return true, if undo/redo was cleared, false, if
         * the document is already clean
         */
        boolean clear()
        {
            // Clearing the undo history and going back to a weak reference lets the document be
            // collected again once its views release it.
            if (modified) {
                UndoRedoFeature.clear((Document)referenceDocument);
                referenceDocument = new WeakReference(referenceDocument);

                modified = false;
                return true;
            }
            else {
                // A clean share has nothing to clear, and callers take false as the signal to drop
                // the share from the cache.
                return false;
            }
        }
        
        /**
         * Gets the contents of this clipboard
         * 
         * @return SyntaxDocument, that is the contents of this clipboard
         */
        SyntaxDocument getDocument()
        {
            // The cast depends on modified: the document itself while modified, a WeakReference
            // otherwise. The result is null once a clean document has been collected.
            return (modified) ? (SyntaxDocument)referenceDocument :
                                (SyntaxDocument)(((WeakReference)referenceDocument).get());
        }
        
        /*
         * itemID - object identifier, under which the document
         * is stored in cache
         */
        
        final Object itemID;
        
        /*
         * referenceDocument - the document referenced from within the
         * clipboard. Either it is a WeakReference or a SyntaxDocument
         */
        
        Object referenceDocument;
        
        /*
         * Flag, whether the document contents are modified
         */
        
        boolean modified;
        
        /*
         * flag, whether documents tokens should be regenerated
         * (again from contents fetched from server)
         */
        
        boolean getFromServer;
    };
    
    /*
     * Empty document dummy implementation
     */

    static final class EmptyDocument extends SyntaxDocument
    {
        /**
         * Edits and listener registrations are ignored, so one shared instance can serve every
         * view that has no item.
         */
        @Override
		public void remove(int offs, int len) { }

        @Override
		public void insertString(int offs, String str, AttributeSet attr) { }
        public void addDocumentListener(DocumentListener l) { }
        public void removeDocumentListener(DocumentListener l) { }
    }
    
    /*
     * Empty document instance
     */
    
    private final static Document emptyDocument = new EmptyDocument();
    
    /*
     * featuresEditorPreferences - Preferences for the SolviTix
     * features
     */

    private static final Preferences featuresEditorPreferences =
        Preferences.getGlobalInstance().node("/gui/editor/features");
    
    /*
     * miscEditorPreferences - Preferences for the SolviTix
     * editor
     */

    private static final Preferences miscEditorPreferences =
        Preferences.getGlobalInstance().node("/gui/editor/misc");
    
    /**
	 * Creates a new shared document contexts for session context <code>context</code>.
	 * 
	 * @param context Palio session context
	 * @param styleContext style context used for tokenization
	 * @param editContext associated edit context
	 */
    public DocumentSharingContext(Session context, StyleContext styleContext, EditContext editContext, SemanticAnalyzer semanticAnalyzer)
    {
        // semanticAnalyzer must be assigned before the tokenizerUpdater call below, because that
        // call builds both tokenizers through it.
        this.context = context;
        this.styleContext = styleContext;
        this.editContext = editContext;
        this.semanticAnalyzer = semanticAnalyzer;

        /*
         * Creates the Palio and Groovy tokenizer objects
         */
        
        tokenizerUpdater.preferenceChange(null);
        // The preferences node is static and outlives this context, so dispose must remove this
        // listener.
        featuresEditorPreferences.addPreferenceChangeListener(tokenizerUpdater);

		// this context is always associated with the
		// edit context

		editContext.addEditContextListener(editHandler);
    }

	/**
	 * Gets the correct tokenizer according to specified item type id
	 * @param typeID
	 * @return tokenizer for the specified item
	 */
	private Tokenizer<ParagraphContext> getTokenizer(Long typeID) {
		// typeID is unboxed, so it must not be null. Ids 1 to 100 select Palio and 101 to 200
		// select Groovy. Any other id, or highlighting switched off, yields emptyTokenizer: 150
		// gives groovyTokenizer, 250 gives emptyTokenizer.
		if (highlightingEnabled) {
			if (typeID >= 1L && typeID <= 100L) { // palio
				return palioTokenizer;
			} else if (typeID >= 101L && typeID <= 200L) { // groovy
				return groovyTokenizer;
			}
		}
		return emptyTokenizer;
	}

    /**
     * Gets the document associated with the item <code>itemId</code>
     *
     * @param itemId item for which the shared document is requested
     *
     * @return SyntaxDocument for editing the specified item. Returns null, when
     * no such document exists
     */
    public Document getSharedDocument(Object itemId)
    {
                /*
                 * Try to get the document from the internal document
                 * cache
                 */
                
                Share share = (Share)documentCache.get(itemId);
                return (share != null) ? share.getDocument() : null;
    }

	public Document getSharedDocument(Object itemID, Long typeID, String text)
    {
        // A null item gets the shared empty document that ignores edits, and nothing is cached for
        // it.
        if (itemID == null) {
            return emptyDocument;
        }
        else {
                /*
                 * Try to get the document from the internal document
                 * cache
                 */
                
                Share share = (Share)documentCache.get(itemID);
                SyntaxDocument document;
                
                // A missing share and a collected clean document both lead to a fresh document
                // built from text, which replaces any stale share under the same id.
                if (share == null || (document = share.getDocument()) == null) {
                    document = createDocument(typeID, text);
                    documentCache.put(itemID, new Share(itemID, document));
                }
                else {
                	// A flagged share is retokenized and refilled from the caller's text only
                	// once. The flag is then reset, so later calls return the document unchanged.
                	if (share.getFromServer) {
						document.setTokenizer(getTokenizer(typeID));
						Utils.setText(document, text);

                    	share.getFromServer = false;
                    }
                }

                return document;
        }
    }

    /*
     * Creates a new SyntaxDocument instance for synchronized /
     * clipboard manager
     * 
     * @return new SyntaxDocument instance
     */

    public SyntaxDocument createDocument(Long typeID, String text)
    {
        // The result is never cached here. Only getSharedDocument(Object, Long, String) stores
        // what it creates.
        SyntaxDocument document = new SyntaxDocument(styleContext, getTokenizer(typeID));
		Utils.setText(document, text);

        return document;
    }
    

    /*
     * Updates the Palio and Groovy document tokenizers
     */

    private final PreferenceChangeListener tokenizerUpdater = new PreferenceChangeListener()
        {
			// The constructor calls this with a null event, so the event must not be read.
			public void preferenceChange(PreferenceChangeEvent e)
			{
				/*
				 * Create the Palio and Groovy tokenizers
				 */
				Tokenizer<ParagraphContext> oldGroovyTokenizer = groovyTokenizer;
				// The old Groovy tokenizer is captured before reassignment because documents are
				// matched against it by identity below.
				palioTokenizer = semanticAnalyzer.getTokenizer(SyntaxHighlightingFeature.getTokenizer("palioLanguage"));
				groovyTokenizer = semanticAnalyzer.getTokenizer(SyntaxHighlightingFeature.getTokenizer("groovyLanguage"));

				/*
				 * Try to modify tokenizer of all highlighted
				 * SyntaxDocuments in the cache, dropping expired ones
				 */

				for (Iterator iterator = documentCache.values().iterator(); iterator.hasNext();) {
					Share share = (Share) iterator.next();

					SyntaxDocument document;

					if ((document = share.getDocument()) != null) {
						// Documents on emptyTokenizer stay unhighlighted. Those on the old Groovy
						// tokenizer get the new Groovy one, and every other highlighted document
						// gets the new Palio one.
						if (document.getTokenizer() != emptyTokenizer) {
							document.setTokenizer(document.getTokenizer() == oldGroovyTokenizer ? groovyTokenizer : palioTokenizer);
						}
					} else {
						// Removing through the iterator avoids a ConcurrentModificationException
						// while the values are being walked.
						iterator.remove();
					}
				}
			}
        };


    private static boolean undoAfterSaveEnabled()
    {
        // The preference is read on every event, so a change applies to the next event. The
        // default true keeps undo history after saving.
        return miscEditorPreferences.getBoolean("undo-after-save-enabled",
                                                true);
    }
    

    /*
     * Handler for responding to the EditContextEvents from the
     * edit context
     */
    
    private final EditContextListener editHandler = new EditContextListener()
        {
            // After everything is revoked, modified documents lose their history and stay cached,
            // while unmodified ones leave the cache.
            public void allChangesRevoked(EditContextEvent e)
            {
                clear();
            }
            
            public void allChangesSaved(EditContextEvent e)
            {
                // With undo-after-save enabled, saved documents keep their history and remain
                // strongly held.
                if (!undoAfterSaveEnabled()) {
                    clear();
                }
            }
            
            public void allItemsReloaded(EditContextEvent e)
            {
                // Unmodified documents are only flagged here. Their text is refreshed on the next
                // getSharedDocument call.
                clearUnmodified();
            }
            
            public void changesRevoked(EditContextEvent e)
            {
                // To keep undo history, the server text is reloaded into the existing document.
                // Otherwise the history is cleared.
                if (undoAfterSaveEnabled()) {
                    reload(e.getItem());
                }
                else {
                    clear(e.getItem());
                }
            }
            
            public void changesSaved(EditContextEvent e)
            {
                if (!undoAfterSaveEnabled()) {
                    clear(e.getItem());
                }
            }
            
            public void itemDeleted(EditContextEvent e)
            {
                clear(e.getItem());
            }
            
            public void itemReloaded(EditContextEvent e)
            {
                // A modified item keeps its local text, so reload or clear applies only to
                // unmodified items.
                if (!editContext.isItemModified(e.getItem())) {
                    if (undoAfterSaveEnabled()) {
                        reload(e.getItem());
                    }
                    else{
                        clear(e.getItem());
                    }
                }
            }
            
            public void itemModified(EditContextEvent e)
            {
                dirty(e.getItem());
            }
        };

    /**
     * Marks the unmodified documents to be refreshed with
     * contents fetched from the server
     */

	private void clearUnmodified() {
		// Only Share fields change here and every key has a share, so get never returns null and
		// the iteration is not disturbed.
		for (Iterator iter = documentCache.keySet().iterator(); iter.hasNext();) {
			Object itemID = iter.next();

      if (!editContext.isItemModified(itemID)) {
            Share share = (Share) documentCache.get(itemID);
            share.getFromServer = true;
      }
		}
	}
    
    /*
     * Clears undo/redo for all modified documents
     */
    
    private void clear()
    {
        for (Iterator iter = documentCache.values().iterator(); iter.hasNext(); ) {
            Share share = (Share)iter.next();
            
            // Unmodified entries are dropped from the cache. Modified ones stay, but become clean
            // and weakly held.
            if (!share.clear()) {
                iter.remove();
            }
        }
    }
    
    /**
     * Clears undo/redo for specified item
     *
     * @param itemID items identifier. If the item was not modified,
     * its document is dropped from the cache
     */
    
    private void clear(Object itemID) 
    {
        Share share = (Share)documentCache.get(itemID);
        
        // Ids with no share are ignored.
        if (share != null && !share.clear()) {
            documentCache.remove(itemID);
        }
    }
    
    /**
     * Updates tokenizer in the document for item itemID.
     *
     * @param itemID items identifier. If no document is cached
     * for the item, nothing is done.
     */
    
    public void updateTokenizer(Object itemID)
    {
        Share share = (Share)documentCache.get(itemID);
        SyntaxDocument document;

        if (share != null && (document = share.getDocument()) != null) {
        	try {
				// itemID must be an OmeaObjectId. On any OmeaException the document keeps its
				// current tokenizer.
				OmeaObject item = context.palio().context().get((OmeaObjectId) itemID, false);

				long typeID = (Long)((SimplePool.Id) context.palio().context().get(item.getReference("object-type")).getId()).getKey();
				document.setTokenizer(getTokenizer(typeID));
			} catch (OmeaException e) { }
        }
    }
    
    /**
     * Reloads document for specified item
     *
     * @param itemID items identifier. If no document is cached
     * for the item, nothing is done.
     */
    
    private void reload(Object itemID)
    {
        Share share = (Share)documentCache.get(itemID);
        SyntaxDocument document;

        if (share != null && (document = share.getDocument()) != null) {
        	// itemID must be an OmeaObjectId. The text is the content attribute of the object
        	// referenced as tag.
        	try {
				OmeaObject item = context.palio().context().get((OmeaObjectId) itemID, false);
				Utils.setText(document, (String)context.palio().context().get(item.getReference("tag")).getAttribute("content"));

				long typeID = (Long)((SimplePool.Id)item.getReference("object-type")).getKey();
				document.setTokenizer(getTokenizer(typeID));
			} catch (OmeaException e) {
				share.getFromServer = true; // refreshed when next fetched
			}
        }
    }
    
    /**
     * Dirties document for specified item. If there is only weak
     * reference on the document, then the document would be released.
     *
     * @param itemID items identifier. If no document is cached
     * for the item, nothing is done.
     */
    
    private void dirty(Object itemID)
    {
        Share share = (Share)documentCache.get(itemID);

        // False means the clean document was already collected, so the share is removed. The next
        // getSharedDocument then recreates it from text.
        if (share != null && !share.dirty()) {
            documentCache.remove(itemID);
        }
    }
    
    /**
     * Disposes shared document context
     */
    
    public void dispose()
    {
		// Both listeners are removed, so neither the edit context nor the static preferences node
		// keeps calling into this context. Cached documents are left as they are.
		editContext.removeEditContextListener(editHandler);
		featuresEditorPreferences.removePreferenceChangeListener(tokenizerUpdater);
    }
}
