package solvitix.model.inspection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import torn.editor.syntax.InspectionSet;
import torn.editor.syntax.TypedFragment;

/**
 * Each key is an offset. Its value is the type of the fragment starting there, or END for the
 * start of a gap. A fragment runs up to the next key.
 */
public class DocumentInspectionsSet implements InspectionSet {

    /**
     * Because 0 marks a gap, it cannot be used as a fragment type.
     */
    private static final int END = 0;
    private TreeMap<Integer, Integer> tokenSet;

    public DocumentInspectionsSet() {
        tokenSet = new TreeMap<Integer, Integer>();
    }
    
    /**
     * Modyfikuje zbiór inspekcji o nową wartość, która zastąpi nakrywające się istniejące 
     * elementy
     */
    public void replaceToken(int startOffset, int endOffset, int type) {
        assert type != END;
        // Example: {0:5, 10:END} with replaceToken(4, 8, 7) gives {0:5, 4:7, 8:5, 10:END}.
        if (startOffset > endOffset) return;
        Map.Entry<Integer, Integer> tEntry;
        int endType = END;
        tEntry = tokenSet.floorEntry(startOffset); //szukam pierwszej pozycji na lewo
        if (tEntry != null) endType = tEntry.getValue();
        tEntry = tokenSet.higherEntry(startOffset);
        // Keys in (start, end] are dropped, and the type of the last one dropped resumes at
        // endOffset. If start equals end, the second put overwrites the first.
        while(tEntry != null && tEntry.getKey() <= endOffset) {
            endType = tEntry.getValue();
            tokenSet.remove(tEntry.getKey());
            tEntry=tokenSet.higherEntry(tEntry.getKey());
        }
        tokenSet.put(startOffset, type);
        tokenSet.put(endOffset, endType);
    }

    /**
     * Reads all inspection elements between given positions. The model will not
     * be modified.
     * 
     * @param startIndex
     * @param endIndex
     */
    public synchronized List<TypedFragment> getFragments(int startIndex, int endIndex) {
        ArrayList<TypedFragment> typedFragments = new ArrayList<TypedFragment>();
        //każdy wpis zaczyna się w odstępie i kończy się juz za nim.
        Map.Entry<Integer, Integer> token = tokenSet.floorEntry(startIndex);
        // A start inside a gap begins at the next entry; a fragment covering startIndex is
        // returned from its own start, not clipped.
        if( token == null || token.getValue() == END ) {
            token = tokenSet.higherEntry(startIndex);
        }
        while (token != null && token.getKey() < endIndex) {
            Map.Entry<Integer, Integer> endToken = tokenSet.higherEntry(token.getKey());
            if( endToken == null) break;
            if (endToken.getKey() >= endIndex) {
                // The last fragment is clipped at endIndex, e.g. {0:5, 10:END} read over (3, 8)
                // gives one fragment (0, 8, 5).
                typedFragments.add(new TypedFragment(token.getKey(), endIndex, token.getValue()));
                break;
            }
            typedFragments.add(new TypedFragment(token.getKey(), endToken.getKey(), token.getValue()));
            // An END entry closes a fragment, so reading skips to the next entry after it.
            if (endToken.getValue()==END) {
                token = tokenSet.higherEntry(endToken.getKey());
            } else {
                token = endToken;
            }
        }
        return typedFragments;
    }

    /**
     * Update inspections typed fragments after inserting new string to document
     * @param eventOffset position where string was inserted to the document
     * @param eventLength length of the inserted string
     */
    public void updateAfterInsert(int eventOffset, int eventLength) {
        Set<Map.Entry<Integer, Integer>> elements = tokenSet.entrySet();
        Iterator<Map.Entry<Integer, Integer>> it = elements.iterator();
        // Shifted keys are collected separately, because moving them in place could overwrite keys
        // still to be visited.
        TreeMap<Integer,Integer> toAdd = new TreeMap<Integer,Integer>();
        while(it.hasNext()) {
            Map.Entry<Integer,Integer> element = it.next();
            // Keys at or after the offset move, so text inserted exactly at a fragment start is
            // left unmarked. Example: {4:7, 8:5} with an insert at 4 of length 3 gives {7:7,
            // 11:5}.
            if (eventOffset <= element.getKey()) {
                toAdd.put(element.getKey() + eventLength, element.getValue());
                it.remove();
            }
        }
        tokenSet.putAll(toAdd);
    }

    /**
     * Delete specify eventLength number of characters from given offset, which was removed
     * from document.
     *
     * @param eventOffset
     * @param eventLength
     */
    public void updateAfterRemove(int eventOffset, int eventLength) {
        //removed string needs to be regarded in some way. There may be a place
        //where it had begun. To eliminate it we need to get the first insertion point

        int endIndex = eventOffset + eventLength + 1;
        //element type at specifyed offset
        Map.Entry<Integer, Integer> tEntry = tokenSet.ceilingEntry(eventOffset);
        // Keys in [offset, offset + length] are removed, and the last one's type is placed at
        // offset. Example: {0:5, 4:7, 8:5, 10:END} with a removal at 3 of length 2 gives {0:5,
        // 3:7, 6:5, 8:END}.
        int eType = -1;
        while(tEntry != null && tEntry.getKey() < endIndex) {
                eType = tEntry.getValue();
                tokenSet.remove(tEntry.getKey());
                tEntry=tokenSet.higherEntry(tEntry.getKey());
        }
        //restore item which had been removed
        if (eType != -1) tokenSet.put(eventOffset, eType);

        //Now we can replace all entries greater than ent offset than at this
        //place by
        TreeMap<Integer,Integer> toAdd = new TreeMap<Integer,Integer>();
        // Continues from the first key past the removed range and shifts every later key down by
        // eventLength.
        while(tEntry != null) {
            //we are in proper place now correct current keys
            toAdd.put(tEntry.getKey()-eventLength, tEntry.getValue());
            tokenSet.remove(tEntry.getKey());
            tEntry=tokenSet.higherEntry(tEntry.getKey());
        }
        tokenSet.putAll(toAdd);
    }

    /**
     * Delete all records in this map which are greater than startOffset, but not grater than
     * endOffset
     *
     * @param startOffset
     * @param endOffset
     */
    public void deleteTokens(int startOffset, int endOffset){
        // Unlike replaceToken, an empty range changes nothing here.
        if (startOffset >= endOffset) return;//nothing to do here
        Map.Entry<Integer, Integer> tEntry;
        int endType = END;
        tEntry = tokenSet.floorEntry(startOffset); //szukam pierwszej pozycji na lewo
        if (tEntry != null) {
            endType = tEntry.getValue();
            // Closes the fragment covering startOffset at that point.
            if (endType != END) {
                tokenSet.put(startOffset, END);
                endType = END;
                //we have to create an endOffset element which typr originally had?
                //no, because it is an end of old element - there might be some old
                //entries beyond current endOffset
            }
        }
        tEntry = tokenSet.higherEntry(startOffset);
        while(tEntry != null && tEntry.getKey() <= endOffset) {
            endType = tEntry.getValue();
            tokenSet.remove(tEntry.getKey());
            tEntry=tokenSet.higherEntry(tEntry.getKey());
        }
        // Example: {0:5, 4:7, 8:5, 10:END} with deleteTokens(3, 6) gives {0:5, 3:END, 6:7, 8:5,
        // 10:END}.
        if (endType != END) {
            //old end offset had existed we have to create it like at the beginning
            if (!tokenSet.containsKey(endOffset)) {
                tokenSet.put(endOffset, endType);
            }
        }
    }
}
