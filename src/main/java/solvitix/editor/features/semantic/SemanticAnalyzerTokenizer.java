/*
 * Recolours an editor line by laying types from the document's semantic model over the tokens of a
 * wrapped lexical tokenizer. tokenizeLine first gets the lexical tokens, then looks up the
 * internal model of the document shown in the text component. If there is no model, no token or no
 * model fragment on the line, the lexical tokens are returned unchanged. Otherwise
 * getModelTokenSet flattens the model element tree into typed fragments, and a two-cursor merge
 * builds a new token sequence in which model fragments replace the lexical types where they
 * overlap. Style names and the token type range come from the wrapped tokenizer.
 */
package solvitix.editor.features.semantic;

import java.util.Collection;
import java.util.List;

import solvitix.editor.ParagraphContext;
import solvitix.model.AbstractModelElement;
import solvitix.model.inspection.DocumentInspectionsSet;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.InspectionSet;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;
import torn.editor.syntax.TypedFragment;
import torn.omea.framework.core.OmeaObjectId;

/**
 * Built with the tokenizer it decorates and with the analyzer whose change handler supplies the
 * model.
 */
final class SemanticAnalyzerTokenizer implements Tokenizer<ParagraphContext> {
    private final Tokenizer<ParagraphContext> tokenizer;
    private final SemanticAnalyzer semanticAnalyzer;

    SemanticAnalyzerTokenizer(Tokenizer<ParagraphContext> tokenizer, SemanticAnalyzer semanticAnalyzer) {
        this.tokenizer = tokenizer;
        this.semanticAnalyzer = semanticAnalyzer;
    }

    /**
     * merges TypedFragments of both types
     */
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext,
                                                   char[] text,
                                                   int offset,
                                                   int length,
                                                   int absoluteOffset) {
        // Offsets in the lexical set are relative to the line, while model fragments use document
        // offsets, so absoluteOffset is added to every old offset below.
        TokenSet<ParagraphContext> oldTokenSet = tokenizer.tokenizeLine(lineContext, text, offset, length, absoluteOffset);
        DefaultTokenSet<ParagraphContext> newTokenSet = new DefaultTokenSet<ParagraphContext>();
        // The merged set keeps the wrapped tokenizer's end-of-line state, so only token types
        // change, not what is carried into the next line.
        newTokenSet.setState(oldTokenSet.getState());

        // The model is keyed by the OmeaObjectId stored under the "content" client property of the
        // text component.
        PalioInternalModel palioInternalModel =
                semanticAnalyzer.documentChangeHandler.getPalioModelGenerationEngine().getInternalModel((OmeaObjectId) (semanticAnalyzer.documentChangeHandler.getTextComponent().getClientProperty("content")));
        if (palioInternalModel == null) {
            return oldTokenSet;
        }

        // Filled by getModelTokenSet, then read only over this line's span.
        InspectionSet modelTokenSet = new DocumentInspectionsSet();
        int oldTokenIndex = 0;
        int modelTokenIndex = 0;

        int oldTokenStart = oldTokenSet.getTokenStartOffset(oldTokenIndex) + absoluteOffset;
        int oldTokenEnd = oldTokenSet.getTokenEndOffset(oldTokenIndex) + absoluteOffset;
        int lastOldTokenIndex = oldTokenSet.getTokenCount() - 1;
        // An empty lexical set has nothing to recolour; lastEndIndex is the document offset where
        // the line's last token ends, and it bounds every model fragment used below.
        if (lastOldTokenIndex < 0) return oldTokenSet;
        int lastEndIndex = oldTokenSet.getTokenEndOffset(lastOldTokenIndex) + absoluteOffset;

        // The walk starts with DEFAULT as the parent type, so top-level text not covered by a
        // typed element gets no fragment and keeps its lexical type.
        getModelTokenSet(modelTokenSet, palioInternalModel.getChildren(), absoluteOffset, lastEndIndex, AbstractModelElement.DEFAULT);

        List<TypedFragment> modelElements = modelTokenSet.getFragments(absoluteOffset, lastEndIndex);
        int modelTokenStart = 0, modelTokenEnd = 0;

        if (modelElements.isEmpty()) return oldTokenSet;

        // A fragment may start before this line or end after it, so the first one is clipped to
        // the line's span; later ones are clipped at the end only, and one starting past
        // lastEndIndex ends the model side.
        if(modelTokenIndex < modelElements.size()) {
            modelTokenStart = modelElements.get(modelTokenIndex).getStartOffset();
            modelTokenEnd = modelElements.get(modelTokenIndex).getEndOffset();
            if (modelTokenEnd > lastEndIndex) modelTokenEnd = lastEndIndex;
            if (modelTokenStart < absoluteOffset) modelTokenStart = absoluteOffset;

            // Tokens are added by length only, in order, so oldTokenStart and modelTokenStart mark
            // the next unwritten offset on each side. Example with absoluteOffset 0, one old token
            // [0,10) of type A and a fragment [3,6) of type M: the full-overlap branch adds 3 of A
            // and moves oldTokenStart to 3; the partial-overlap branch adds 3 of M and moves
            // oldTokenStart to 6; the model side is then used up and 4 of A are added, giving A3
            // M3 A4.
            while (oldTokenIndex < oldTokenSet.getTokenCount()){
                // Once every model fragment is used, the rest of the current old token and all
                // later old tokens are copied with their lexical types.
                if (modelTokenIndex >= modelElements.size()) {
                    while (oldTokenIndex < oldTokenSet.getTokenCount()) {
                        if (oldTokenEnd - oldTokenStart > 0) newTokenSet.safeAddToken(oldTokenEnd - oldTokenStart, oldTokenSet.getTokenType(oldTokenIndex));
                        if (++oldTokenIndex < oldTokenSet.getTokenCount()) {
                            oldTokenStart = oldTokenSet.getTokenStartOffset(oldTokenIndex) + absoluteOffset;
                            oldTokenEnd = oldTokenSet.getTokenEndOffset(oldTokenIndex) + absoluteOffset;
                        }
                        else break;
                    }
                    break;
                }
                if (oldTokenStart < modelTokenStart) {//intersection of old and model
                    // The old token ends before the fragment starts, so it is copied whole and the
                    // old cursor advances.
                    if (oldTokenEnd < modelTokenStart){//old+model
                        if (oldTokenEnd - oldTokenStart > 0) newTokenSet.safeAddToken(oldTokenEnd - oldTokenStart, oldTokenSet.getTokenType(oldTokenIndex));

                        if(++oldTokenIndex < oldTokenSet.getTokenCount()) {
                            oldTokenStart = oldTokenSet.getTokenStartOffset(oldTokenIndex) + absoluteOffset;
                            oldTokenEnd = oldTokenSet.getTokenEndOffset(oldTokenIndex) + absoluteOffset;
                        }
                    }
                    else {
                        // The old token runs into the fragment: only its part before the fragment
                        // keeps the lexical type, and oldTokenStart jumps to the fragment start so
                        // the next pass takes one of the model branches.
                        if (modelTokenEnd < oldTokenEnd) {//full overlap
                            if (modelTokenStart - oldTokenStart > 0) newTokenSet.safeAddToken(modelTokenStart - oldTokenStart, oldTokenSet.getTokenType(oldTokenIndex));
                            oldTokenStart = modelTokenStart;
                        }
                        else {//old+model
                            if (modelTokenStart - oldTokenStart > 0) newTokenSet.safeAddToken(modelTokenStart - oldTokenStart, oldTokenSet.getTokenType(oldTokenIndex));
                            oldTokenStart = modelTokenStart;
                        }
                    }
                }
                else {//(oldTokenStart >= modelTokenStart)
                    // The fragment lies wholly before the rest of the old token, so it is written
                    // by itself and the next fragment is loaded and clipped.
                    if (modelTokenEnd < oldTokenStart){//model+old
                        if (modelTokenEnd - modelTokenStart > 0) newTokenSet.safeAddToken(modelTokenEnd - modelTokenStart, modelElements.get(modelTokenIndex).getType());

                        if(++modelTokenIndex < modelElements.size()){
                            modelTokenStart = modelElements.get(modelTokenIndex).getStartOffset();
                            modelTokenEnd = modelElements.get(modelTokenIndex).getEndOffset();
                            if (modelTokenStart > lastEndIndex) modelTokenIndex = modelElements.size();
                            else if (modelTokenEnd > lastEndIndex) modelTokenEnd = lastEndIndex;
                        }
                    }
                    else if (modelTokenEnd < oldTokenEnd){//partial overlap
                        // The fragment ends inside the old token: the fragment's type is written,
                        // and the old token resumes at the fragment's end so a later pass writes
                        // its tail.
                        if (modelTokenEnd - modelTokenStart > 0) newTokenSet.safeAddToken(modelTokenEnd - modelTokenStart, modelElements.get(modelTokenIndex).getType());
                        modelTokenIndex++;
                        oldTokenStart = modelTokenEnd;

                        if(modelTokenIndex < modelElements.size()){
                            modelTokenStart = modelElements.get(modelTokenIndex).getStartOffset();
                            modelTokenEnd = modelElements.get(modelTokenIndex).getEndOffset();
                            if (modelTokenStart > lastEndIndex) modelTokenIndex = modelElements.size();
                            else if (modelTokenEnd > lastEndIndex) modelTokenEnd = lastEndIndex;
                        }
                    }
                    else {//long model
                        // The fragment reaches or passes the old token's end: its type is written
                        // from oldTokenStart to its end, old tokens ending before the fragment end
                        // are skipped, and the old token holding the fragment end resumes from
                        // there.
                        if (modelTokenEnd - oldTokenStart > 0) newTokenSet.safeAddToken(modelTokenEnd - oldTokenStart, modelElements.get(modelTokenIndex).getType());
                        do {//oldTokenIndex is not the last
                            if(++oldTokenIndex < oldTokenSet.getTokenCount()){
                                oldTokenStart = oldTokenSet.getTokenStartOffset(oldTokenIndex) + absoluteOffset;
                                oldTokenEnd = oldTokenSet.getTokenEndOffset(oldTokenIndex) + absoluteOffset;
                            }
                            else {
                                break;
                            }
                        } while (oldTokenEnd < modelTokenEnd);

                        oldTokenStart = modelTokenEnd;
                        modelTokenIndex++;
                        if(modelTokenIndex < modelElements.size()){
                            modelTokenStart = modelElements.get(modelTokenIndex).getStartOffset();
                            modelTokenEnd = modelElements.get(modelTokenIndex).getEndOffset();
                            if (modelTokenStart > lastEndIndex) modelTokenIndex = modelElements.size();
                            else if (modelTokenEnd > lastEndIndex) modelTokenEnd = lastEndIndex;
                        }
                    }
                }
            }
        }

        return newTokenSet;
    }

    /**
     * Paints the range [startOffset, endOffset] with types from the element tree: a typed element
     * claims its own span, and gaps between children inherit parentType. Example: a parent of type
     * P over [0,20] with one childless child of type C over [5,9] gives P on [0,5], then C on
     * [5,9] through the leaf case, then P on [9,20]. A DEFAULT-typed child leaves startOffset
     * where it was.
     */
    private void getModelTokenSet(InspectionSet modelTokenSet, Collection<? extends PalioModelElement> elements, int startOffset, int endOffset, int parentType){
        if (elements == null || elements.size() <= 0){
            if (parentType != AbstractModelElement.DEFAULT) modelTokenSet.replaceToken(startOffset, endOffset, parentType);
        }
        else {
            for(PalioModelElement palioExp : elements){
                assert palioExp != null : "Error in semantic model - null in child list!";
                // Only children overlapping the range are visited; the test is inclusive at both
                // ends, so an element just touching a boundary also counts.
                if (((palioExp).getElementStart() <= endOffset)
                    && ((palioExp).getElementEnd() >= startOffset)){
                    if (startOffset < (palioExp).getElementStart()) {
                        if (parentType != AbstractModelElement.DEFAULT) modelTokenSet.replaceToken(startOffset, (palioExp).getElementStart(), parentType);
                         // no model exp type => leave existing (old) token type...
                         startOffset = (palioExp).getElementStart();
                    }
                    getModelTokenSet(modelTokenSet,
                            (palioExp).getChildren(),
                            startOffset,
                            (palioExp).getElementEnd(),
                            (palioExp).getType());
                    if ((palioExp).getType() != AbstractModelElement.DEFAULT) startOffset = (palioExp).getElementEnd(); // the child keeps its own type
                }
            }
            // Whatever remains after the last typed child gets the parent type.
            if (parentType != AbstractModelElement.DEFAULT) modelTokenSet.replaceToken(startOffset, endOffset, parentType);
            else endOffset = startOffset;

        }
    }

    /**
     * Delegated, so model element types written into the merged set are looked up in the wrapped
     * tokenizer's style table.
     */
    public String getStyleName(int tokenType) throws IndexOutOfBoundsException {
        return tokenizer.getStyleName(tokenType);
    }

    public int getMaxTokenType() {
        return tokenizer.getMaxTokenType();
    }
}
