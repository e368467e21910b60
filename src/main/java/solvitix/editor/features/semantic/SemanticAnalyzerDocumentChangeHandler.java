/*
 * Keeps a semantic model and inspection marks in step with a Swing text component holding Palio
 * code. install wires a model generation engine to an inspection engine, registers two local
 * inspections, and watches the component's "document" property so this handler stays registered on
 * the current SyntaxDocument. Each insert or removal schedules a fresh generation for the object
 * in the "content" client property and at once shifts the current model's top-level element bounds
 * and the saved inspection set. Marks live as an InspectionSet under the "SemanticAnalyzer" root
 * attribute of either the edited document or a shared document from the DocumentSharingContext;
 * getSavedAttributes reads it and saveAttributes writes it back. install must run first, since it
 * sets the fields the other methods use.
 */
package solvitix.editor.features.semantic;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

import solvitix.editor.DocumentSharingContext;
import solvitix.model.AbstractModelElement;
import solvitix.model.InformativeInspectionResult;
import solvitix.model.InspectionResult;
import solvitix.model.engine.AbstractModelGenerationEngine;
import solvitix.model.engine.ModelGenerationEngine;
import solvitix.model.engine.ModelGenerationEngineListener;
import solvitix.model.inspection.DocumentInspectionsSet;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioPublicModel;
import solvitix.model.palio.element.PalioModelObjectByCode;
import solvitix.model.palio.element.PalioModelObjectByID;
import solvitix.model.palio.generator.PalioModelGenerationEngine;
import solvitix.model.palio.inspection.PalioInspection;
import solvitix.model.palio.inspection.PalioInspectionEngine;
import solvitix.modules.object.ObjectEditContext;

import org.antlr.runtime.RecognitionException;

import torn.editor.syntax.DocumentPreTokenizerListener;
import torn.editor.syntax.InspectionSet;
import torn.editor.syntax.SyntaxDocument;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.util.Disposable;
import torn.util.Disposables;

/**
 * Serves as a disposable, as a listener for the component's document property, and as a
 * pre-tokenizer listener that receives insert and remove events from the SyntaxDocument.
 */
final class SemanticAnalyzerDocumentChangeHandler implements Disposable, PropertyChangeListener, DocumentPreTokenizerListener {
    private PalioModelGenerationEngine palioModelGenerationEngine;

    public PalioModelGenerationEngine getPalioModelGenerationEngine() {
        return palioModelGenerationEngine;
    }

    public PalioInspectionEngine getPalioInspectionEngine() {
        return palioInspectionEngine;
    }

    private PalioInspectionEngine palioInspectionEngine;
    private DocumentSharingContext documentSharingContext;
    /**
     * The document this handler is registered on as pre-tokenizer listener, kept so that
     * registration can be undone when the document is replaced or on dispose; null once disposed.
     */
    Document document = null;
    JTextComponent textComponent;
    ObjectEditContext editContext;

    public JTextComponent getTextComponent() {
        return textComponent;
    }

    /**
     * Order matters: inspections are installed before the inspection engine is registered as a
     * generation listener, and the property listener is attached before propertyChange(null)
     * registers on the current document and schedules the first generation. When disposables is
     * non-null, this handler is added so dispose runs with it.
     */
    public void install(OmeaContext context, final JTextComponent textComponent,
                        Disposables disposables, ObjectEditContext editContext, DocumentSharingContext documentSharingContext) {

        this.editContext=editContext;
        this.documentSharingContext = documentSharingContext;
        this.textComponent = textComponent;

        palioModelGenerationEngine = new PalioModelGenerationEngine(context, editContext);
        palioInspectionEngine = new PalioInspectionEngine(textComponent);
        installInspections();
        palioModelGenerationEngine.addModelGenerationEngineListener(palioInspectionEngine);
        // A second generation listener refreshes tokens after each completed generation, while a
        // cancelled one leaves the display untouched.
        palioModelGenerationEngine.addModelGenerationEngineListener(new ModelGenerationEngineListener<OmeaObjectId, PalioInternalModel, PalioPublicModel>() {
            public void generationCompleted(AbstractModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine, OmeaObjectId object) {
                //updateTokens to repainting
                ((SyntaxDocument) textComponent.getDocument()).updateTokens();
            }

            public void generationCancelled(AbstractModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine, OmeaObjectId object) {
            }
        });

        textComponent.addPropertyChangeListener("document", this);
        propertyChange(null);
        if (disposables != null)
            disposables.add(this);
    }

    private void installInspections() {
        // Rebuilds marks from scratch: the set comes from getSavedAttributesWithNewInspections, so
        // marks from earlier runs are dropped, and then each model element's inspection results
        // and every parse error are written into it.
        palioInspectionEngine.installLocalInspection(new PalioInspection() {
            public void generate(OmeaObjectId id, ModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine) {
                System.out.println("ins1: Add warning,error,suggestion token (red, yellow)"+id);
                MutableAttributeSet attributeSet = new SimpleAttributeSet();
                final InspectionSet tokenSet = getSavedAttributesWithNewInspections(id,attributeSet);
                // With no internal model for the id, the empty set is still saved, which clears
                // the earlier marks.
                if (palioModelGenerationEngine.getInternalModel(id) != null) {
                    for (PalioModelElement exp : palioModelGenerationEngine.getInternalModel(id).getChildren()) {
                        resolveChild(tokenSet, exp);
                    }

                    String documentText=null;
                    // Error positions are resolved against the text of the document the id belongs
                    // to: the component's own text when id is the identical object in its
                    // "content" property, otherwise the shared document's text. With no shared
                    // document the inspection returns without saving.
                    if (id != (textComponent.getClientProperty("content"))) {
                        try {
                            if (documentSharingContext.getSharedDocument(id)==null)
                                return;
                            documentText = documentSharingContext.getSharedDocument(id).getText(0,documentSharingContext.getSharedDocument(id).getLength());
                        } catch (BadLocationException e) {
                            e.printStackTrace();
                        }
                    } else {
                        documentText = textComponent.getText();
                    }
                    for(RecognitionException exp:palioModelGenerationEngine.getInternalModel(id).getErrorList()) {
                        int offset=resolveOffset(documentText,exp.line,exp.charPositionInLine+1);
                        // Each parse error is marked kind 3 from its offset over the length of the
                        // offending token's text, or over one character when the token or its text
                        // is null.
                        tokenSet.replaceToken(offset, offset+(exp.token!=null&&exp.token.getText()!=null?exp.token.getText().length():1), 3);
                    }
                }
                saveAttributes(id, tokenSet, attributeSet);

            }
            // converts a 1-based line and column into a text offset, treating "\r\n" as a single line break
            private int resolveOffset(String text, int line, int column) {
                int position=-1;
                int reducer=0;
                for (;line>1;line--){
                    int crlfPosition=text.indexOf("\r\n",position+1);
                    if (crlfPosition==-1 || text.indexOf('\n',position+1)<crlfPosition){
                        position=text.indexOf('\n',position+1);
                    }else{
                        position=crlfPosition+1;
                        reducer+=1;
                    }
                    if (position==-1)
                        return -1;
                }
                position+=column-reducer;
                return Math.min(position,text.length());
            }

            // Marks the element by the strongest kind among its results: an informative error
            // gives 3 and stops the scan, otherwise an informative non-error gives 2, otherwise
            // non-informative results give 4. Elements with no results get no mark. Children are
            // always visited afterwards, so their marks are written after the parent's.
            private void resolveChild(final InspectionSet tokenSet, PalioModelElement exp) {
                assert exp!=null : "Error in model child should not be null";
                if (exp==null)
                    return;
                boolean isWarning=false;
                boolean isError=false;
                boolean isIntention=false;
                for(InspectionResult insResult:exp.getInspectionResults()){
                    if (!(insResult instanceof InformativeInspectionResult)) {
                        isIntention = true;
                        continue;
                    }
                    if (((InformativeInspectionResult)insResult).isError()) {
                        isError = true;
                        break;
                    }
                    isWarning = true;
                }
                if (isError)
                    tokenSet.replaceToken(exp.getElementStart(),exp.getElementEnd(), 3);
                else if (isWarning)
                    tokenSet.replaceToken(exp.getElementStart(),exp.getElementEnd(),2);
                else if (isIntention)
                    tokenSet.replaceToken(exp.getElementStart(),exp.getElementEnd(),4);
                for(PalioModelElement child:exp.getChildren()	) {
                    resolveChild(tokenSet,child);
                }
            }
        });

        palioInspectionEngine.installLocalInspection(new PalioInspection() {
            // Unlike the first inspection, this one loads the set already saved for the id and
            // adds to it, keeping whatever marks the last save left; afterwards it saves and
            // refreshes the component's tokens.
            public void generate(OmeaObjectId id, ModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine) {
                System.out.println("ins2: First inspection! - check if objects exist"+id);
                //checks if object exist in the model

                MutableAttributeSet attributeSet = new SimpleAttributeSet();
                final InspectionSet tokenSet = getSavedAttributes(id, attributeSet);

                if (palioModelGenerationEngine.getInternalModel(id) != null) {


                    for (PalioModelElement exp : palioModelGenerationEngine.getInternalModel(id).getChildren()) {

                        resolveChild(tokenSet, exp);


                    }

                }
                saveAttributes(id, tokenSet, attributeSet);
                ((SyntaxDocument) textComponent.getDocument()).updateTokens();
            }

            // Only object references are checked. Other elements are descended into, but the
            // children of reference elements are not visited. A missing object is flagged
            // NOT_EXISTS, gets an InformativeInspectionResult naming it, and is marked kind 5.
            private void resolveChild(final InspectionSet tokenSet, PalioModelElement exp) {
                assert exp != null : "Error in model child should not be null";
                if (exp == null)
                    return;
                if (exp instanceof PalioModelObjectByID) {
                    //checks if object identified by ID exists in the database

                    long id = Long.parseLong(exp.getName());
                    // The element's name is parsed as a long and mapped to an id in the "objects"
                    // pool. A null result from the context lookup, called with false, is taken as
                    // a missing object.
                    OmeaObjectId objectId = editContext.getSession().palio().pool("objects").getObjectId(id);
                    OmeaObject po = null;
                    try {
                        po = editContext.getSession().palio().context().get(objectId, false);
                    } catch (OmeaException e) {
                        e.printStackTrace();
                        return; // not known to be missing
                    }

                    if (po == null) {


                        exp.setType(AbstractModelElement.NOT_EXISTS);


                        exp.addInspectionResult(new InformativeInspectionResult(
                                InformativeInspectionResult.UNKNOWN_OBJECT_ID,
                                true,
                                exp.getName()
                                ));
                        tokenSet.replaceToken(exp.getElementStart(), exp.getElementEnd(), 5);


                    }


                }
                else if (exp instanceof PalioModelObjectByCode) {
                    //checks if object identified by code exists

                    try {
                        // The code lookup runs through invokeAndWait, so it executes on the Swing
                        // event thread while this thread blocks until it finishes. Interruption or
                        // a failure inside only prints the stack trace, and processing goes on.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                OmeaObjectId objectId = editContext.getSession().palio().codeToObject().getObjectForValue(exp.getName());
                                if (objectId == null) {


                                    exp.setType(AbstractModelElement.NOT_EXISTS);


                                    exp.addInspectionResult(new InformativeInspectionResult(
                                            InformativeInspectionResult.UNKNOWN_OBJECT_CODE,
                                            true,
                                            exp.getName()
                                            ));
                                    tokenSet.replaceToken(exp.getElementStart(), exp.getElementEnd(), 5);


                                }

                            }
                        });


                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }


                } else {
                    for (PalioModelElement child : exp.getChildren()) {

                        resolveChild(tokenSet, child);

                    }
                }


            }

        });

    }

    /**
     * Copies the target document's root attributes into attributeSet and returns the InspectionSet
     * stored there under "SemanticAnalyzer". The target is the edited document when id is the
     * identical object in "content", otherwise the shared document for id. Without a sharing
     * context or shared document, attributeSet stays empty. A fresh DocumentInspectionsSet is
     * returned whenever none is stored.
     */
    private InspectionSet getSavedAttributes(final OmeaObjectId id, MutableAttributeSet attributeSet) {
        InspectionSet tokenSet = null;
        if (id != (textComponent.getClientProperty("content"))) {
            if (documentSharingContext != null) {
                SyntaxDocument syntaxDocument = (SyntaxDocument) documentSharingContext.getSharedDocument(id);
                if (syntaxDocument != null) {
                    attributeSet.addAttributes((syntaxDocument.getDefaultRootElement().getAttributes()));
                    tokenSet = ((InspectionSet) syntaxDocument.getDefaultRootElement().getAttributes().getAttribute(
                            "SemanticAnalyzer"));

                }

            }
        } else {
            tokenSet = (InspectionSet) textComponent.getDocument().getDefaultRootElement().getAttributes().getAttribute(
                    "SemanticAnalyzer");
            attributeSet.addAttributes((textComponent.getDocument().getDefaultRootElement().getAttributes()));

        }

        if (tokenSet == null)
            tokenSet = new DocumentInspectionsSet();
        return tokenSet;
    }

    /**
     * Chooses the document and copies its attributes as getSavedAttributes does, but always
     * returns a new empty set and ignores any stored one.
     */
    private InspectionSet getSavedAttributesWithNewInspections(final OmeaObjectId id, MutableAttributeSet attributeSet) {

        InspectionSet tokenSet = new DocumentInspectionsSet();
        if (id != (textComponent.getClientProperty("content"))) {
            if (documentSharingContext != null) {
                SyntaxDocument syntaxDocument = (SyntaxDocument) documentSharingContext.getSharedDocument(id);
                if (syntaxDocument != null) {
                    attributeSet.addAttributes((syntaxDocument.getDefaultRootElement().getAttributes()));
                }
            }
        } else {
            attributeSet.addAttributes((textComponent.getDocument().getDefaultRootElement().getAttributes()));
        }
        return tokenSet;
    }

    /**
     * Writes back attributeSet, which already carries the root's copied attributes, with tokenSet
     * put under "SemanticAnalyzer". For a foreign id with no sharing context or shared document,
     * nothing is written.
     */
    private void saveAttributes(OmeaObjectId id, InspectionSet tokenSet, MutableAttributeSet attributeSet) {
        attributeSet.addAttribute(
                "SemanticAnalyzer", tokenSet);

        if (id != (textComponent.getClientProperty("content"))) {
            if (documentSharingContext != null) {
                SyntaxDocument syntaxDocument = (SyntaxDocument) documentSharingContext.getSharedDocument(id);
                if (syntaxDocument != null) {
                    syntaxDocument.setRootAttributes(attributeSet, true);
                }
            }
        } else {
            ((SyntaxDocument) textComponent.getDocument()).setRootAttributes(attributeSet, true);
        }
    }

    /**
     * Undoes both registrations made through install and propertyChange. Clearing document makes a
     * second call skip the pre-tokenizer removal.
     */
    public void dispose() {
        if (document != null) {
            ((SyntaxDocument) document).removePreTokenizerLister(this);
            document = null;
        }
        textComponent.removePropertyChangeListener("document", this);

    }

    /**
     * Acts only when the component has a "content" id and its "typeID" is below 100; the id's
     * current generation is cancelled before a new one is scheduled.
     */
    private void scheduleGeneration() {

        OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");
        Long type = (Long) (textComponent.getClientProperty("typeID"));
        if (id != null && type < 100) {
            palioModelGenerationEngine.cancelGeneration(id);
            palioModelGenerationEngine.scheduleGeneration(id);
        }
    }


    /**
     * Shifts only top-level model elements; nested children are not touched here. An insert at or
     * before an element's start moves the whole element, while an insert inside it or at its end
     * grows only the end. Example: 3 characters at offset 10 turn [10,20] into [13,23] and [5,15]
     * into [5,18], and leave [2,8] alone. The saved inspection set is then shifted to match.
     */
    private synchronized void instantInsertToModel(DocumentEvent e) {


        OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");
        if (palioModelGenerationEngine.getInternalModel(id) == null) {
            return;
        }
        List<? extends PalioModelElement> palioElements = palioModelGenerationEngine.getInternalModel(id).getChildren();

        for (PalioModelElement exp : palioElements) {


            int eOffset = e.getOffset();
            int eLength = e.getLength();
            if (eOffset <= (exp.getElementStart())) {

                exp.setElementBounds((exp.getElementStart()) + eLength, (exp.getElementEnd()) + eLength);
            } else if (eOffset <= (exp.getElementEnd())) {

                exp.setElementBounds((exp.getElementStart()), (exp.getElementEnd()) + eLength);
            }

        }


        MutableAttributeSet attributeSet = new SimpleAttributeSet();
        final InspectionSet tokenSet = getSavedAttributes(id, attributeSet);
        tokenSet.updateAfterInsert(e.getOffset(), e.getLength());
        saveAttributes(id, tokenSet, attributeSet);
    }

    /**
     * Adjusts top-level elements after length characters are removed at offset. Example with 4
     * removed at 10: [20,30] becomes [16,26]; [12,30] becomes [10,26]; [11,13], wholly covered, is
     * dropped; [5,20] becomes [5,16]; [5,12] is cut to [5,10]; [2,8] stays.
     */
    private synchronized void instantRemoveFromModel(DocumentEvent e) {


        OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");
        if (palioModelGenerationEngine.getInternalModel(id) == null) {
            return;
        }
        List<? extends PalioModelElement> palioElements = palioModelGenerationEngine.getInternalModel(id).getChildren();

        for (Iterator<? extends PalioModelElement> iter = palioElements.iterator(); iter.hasNext(); ) {

            PalioModelElement exp = iter.next();

            int offset = e.getOffset();
            int length = e.getLength();

            if (offset + length < (exp.getElementStart()))
                exp.setElementBounds(exp.getElementStart() - length, exp.getElementEnd() - length);
            else if (offset < (exp.getElementStart()) && offset + length < (exp.getElementEnd()))
                exp.setElementBounds(exp.getElementStart() - (exp.getElementStart() - offset), (exp.getElementEnd()) - length);
            else if (offset < (exp.getElementStart()) && offset + length >= (exp.getElementEnd()))
                iter.remove();
            else if (offset < (exp.getElementEnd()) && offset + length < (exp.getElementEnd()))
                exp.setElementBounds((exp.getElementStart()), (exp.getElementEnd()) - length);
            else if (offset < (exp.getElementEnd()))
                exp.setElementBounds((exp.getElementStart()), offset);
        }

        MutableAttributeSet attributeSet = new SimpleAttributeSet();
        final InspectionSet tokenSet = getSavedAttributes(id, attributeSet);
        tokenSet.updateAfterRemove(e.getOffset(), e.getLength());
        saveAttributes(id, tokenSet, attributeSet);
    }

    /**
     * Called with null by install, then on each "document" property change. It moves the
     * pre-tokenizer registration from the old document to the new one, which must be a
     * SyntaxDocument, and schedules generation for the component's content.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (document != null) {
            ((SyntaxDocument) document).removePreTokenizerLister(this);
        }

        document = textComponent.getDocument();
        ((SyntaxDocument) document).addPreTokenizerLister(this);
        scheduleGeneration();
    }

    /**
     * Each edit both schedules a full regeneration and at once shifts the existing model and
     * marks, so current marks stay on the text they covered.
     */
    public void insertUpdate(DocumentEvent e) {
        scheduleGeneration();
        instantInsertToModel(e);
    }

    public void removeUpdate(DocumentEvent e) {
        scheduleGeneration();
        instantRemoveFromModel(e);
    }


}
