/*
 * Shows two texts side by side and marks where they differ, with a separator panel between them
 * that links each differing range on the left to its counterpart on the right. Both texts are
 * split into parallel lists of strings and offset fragments, either by syntax token or by line.
 * The hunks from ComparingEngine are mapped back through those fragments to character ranges,
 * which are recorded as difference tokens, line markers and separator pairs. When the right side
 * is a stored file it can be edited: gutter icons copy left ranges into it or remove right ranges,
 * and a document listener shifts the markings and drops pairs whose texts have become equal.
 * Compare again clears the markings and reruns the comparison in the currently selected mode,
 * reusing the objects made on the first run.
 */
package solvitix.editor.compare;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;

import solvitix.editor.ObjectContentEditor;
import solvitix.editor.features.LineNumberingFeature;
import solvitix.editor.features.TextBlockCollapsingFeature;
import solvitix.gui.FormsPane;
import solvitix.gui.editor.CompareSeparatorPanel;
import solvitix.model.inspection.DocumentInspectionsSet;
import solvitix.navigator.actions.CompareMarkArea;
import solvitix.util.Disposal;
import solvitix.util.Language;

import torn.editor.common.Fragment;
import torn.editor.context.StorageException;
import torn.editor.features.LineIconsWithActionPanel;
import torn.editor.gutter.Gutter;
import torn.editor.marker.CompareLineMarker;
import torn.editor.marker.CompareMarkPainter;
import torn.editor.syntax.ParagraphState;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;
import torn.omea.framework.core.OmeaObjectId;
import torn.util.ResourceManager;

public class FileComparisonPane extends FormsPane {
    private final ObjectContentEditor.TextEditor leftEditor;
    private final ObjectContentEditor.TextEditor rightEditor;
    /**
     * Gutter icon panels, made only on the first comparison and only when the right side is
     * editable; otherwise they stay null and no action icons are added.
     */
    LineIconsWithActionPanel leftActions = null;
    LineIconsWithActionPanel rightActions = null;
    /**
     * Difference tokens for each side, attached to each document's root attributes under
     * COMPARE_TOKENS on the first comparison and reused after clearing on later runs.
     */
    DocumentInspectionsSet leftDifferences = null;
    DocumentInspectionsSet rightDifferences = null;
    
    private String leftTitle;
    private String rightTitle;
    
    private CompareSeparatorPanel separator;
    
    /**
     * True when the last comparison produced no hunks; it is reset to true before each scan and
     * set false by the first hunk.
     */
    private boolean documentsIdentical = true;
     
    private boolean rightEditable;

    /**
     * Guards the one-time setup in compareDocuments (action panels, difference sets, document
     * listener); it is cleared after the constructor's comparison, so compareAgain reuses those
     * objects.
     */
    private boolean isFirstInitialize = true;
    
    /**
     * Comparison modes; their values are the indexes of the mode combo box entries, so the order
     * of the labels in defineLayout must match them.
     */
    public static int COMPARE_BY_TOKENS = 0;
    public static int COMPARE_BY_LINES = 1; 
    
    private int comparingType = COMPARE_BY_LINES; 
    
    /**
     * Kinds recorded in the difference sets: a range only on the right is inserted, a range only
     * on the left is deleted, and a hunk with items on both sides is changed on both.
     */
    private final static int INSERTED_TOKEN = 1;
    private final static int DELETED_TOKEN = 2;
    private final static int CHANGED_TOKEN = 3;
    
    /**
     * Compares two given texts; neither side gets gutter action icons or the edit listener.
     */
    public FileComparisonPane(ObjectContentEditor editor, String leftTitle, String docLeft, String rightTitle, String docRight) {
        super(Language.getText("editor.compare-view_title", leftTitle, rightTitle));
        this.leftTitle = leftTitle;
        this.rightTitle = rightTitle;
        
        leftEditor = createAnonymousEditor(editor, false, docLeft);
        rightEditor = createAnonymousEditor(editor, true, docRight);
        
        this.rightEditable = false;
        
        initializeCommonPart(false);
        
        isFirstInitialize = false;
    }
    
    /**
     * Compares a given text on the left with a stored file on the right, which the editor's edit
     * context loads and which may throw StorageException; this side gets action icons and a
     * listener that keeps the markings in step with edits.
     */
    public FileComparisonPane(ObjectContentEditor editor, String leftTitle, String docLeft, String rightTitle, OmeaObjectId fileId) throws StorageException {
        super(Language.getText("editor.compare-view_title", leftTitle, rightTitle));
        this.leftTitle = leftTitle;
        this.rightTitle = rightTitle;
        
        leftEditor = createAnonymousEditor(editor, false, docLeft);
        rightEditor = createLocalEditor(editor, true, fileId);
        
        this.rightEditable = true;
        
        initializeCommonPart(true);
        
        isFirstInitialize = false;
    }
    
    /**
     * The separator is made only once, so repeated calls from compareAgain keep the same panel
     * that sits in the layout.
     */
    private void initializeCommonPart (boolean rightEditable) {
        if (separator == null)
            separator = new CompareSeparatorPanel();
        
        compareDocuments(rightEditable);
        
        isFirstInitialize = false;
    }
    
    protected DefaultFormBuilder defineLayout() {
        // Five columns: two growing editor columns around a fixed 40dlu separator column, with
        // zero-width gaps; the rows are the toolbar, the titles and the editors.
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout ("100dlu:grow, 0dlu, 40dlu, 0dlu, 100dlu:grow", ""));
        formBuilder.appendRow("fill:default:n");
        
        String comparingStrings[] = { 
                Language.getText("versioning.mode-by-tokens"),
                Language.getText("versioning.mode-by-lines")  
        };
        
        JPanel panel = new JPanel();
        
        try {
            panel.setLayout(new BorderLayout());
            
            JPanel westPanel = new JPanel(new BorderLayout());
            westPanel.add(new JLabel(Language.getText("versioning.comparing-mode") + ": "), BorderLayout.WEST);
            
            // The selected index is stored directly as comparingType; changing it has no effect
            // until Compare again is pressed.
            JComboBox comboBox = new JComboBox(comparingStrings);
            comboBox.setSelectedIndex(comparingType);
            comboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    comparingType = ((JComboBox)e.getSource()).getSelectedIndex();
                }});
            westPanel.add(comboBox, BorderLayout.CENTER);
            
            JButton compareAgainButton = new JButton(Language.getText("versioning.compare-again"));
            compareAgainButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    compareAgain();                    
                }});
            
            westPanel.add(compareAgainButton, BorderLayout.EAST);
            
            panel.add(westPanel, BorderLayout.WEST);

            panel.add(new JLabel(), BorderLayout.CENTER);
            
            JButton copyAllDifferencesButton = new JButton(Language.getText("versioning.copy-all-differences"), ResourceManager.getIcon("cool/arrowRight.png"));
            copyAllDifferencesButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    copyAllDifferences();
                }});
            
            panel.add(copyAllDifferencesButton, BorderLayout.EAST);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        
        // The toolbar spans all five columns.
        formBuilder.append(panel, 5);
        
        formBuilder.appendRow("fill:default:n");
        
        // The left title is placed explicitly in column 1 of row 2 and right-aligned, so it sits
        // next to the separator.
        CellConstraints cc = new CellConstraints (1, 2, CellConstraints.RIGHT, CellConstraints.CENTER);
        formBuilder.append(new JLabel());
        formBuilder.add(new JLabel(leftTitle), cc);
        
        formBuilder.append(new JLabel());
        formBuilder.appendTitle(rightTitle);
        
        // The editor row takes the remaining height, with the separator between the two editor
        // panes.
        formBuilder.appendRow("fill:400dlu:grow");
        
        formBuilder.append(leftEditor.getPane());
        formBuilder.append(separator);        
        formBuilder.append(rightEditor.getPane());

        return formBuilder;
    }
    
    /**
     * Builds a compare editor over a new external document that holds the given text, with block
     * collapsing off and line numbers on; the client property marks its text component as part of
     * a comparison.
     */
    private ObjectContentEditor.TextEditor createAnonymousEditor(ObjectContentEditor contentEditor, boolean leftToRight, String docText) {
        Map <Class, Boolean> features = new HashMap <Class, Boolean>();
        features.put(TextBlockCollapsingFeature.class, false);
        features.put(LineNumberingFeature.class, true);
        
        ObjectContentEditor.TextEditor editor = contentEditor.cloneEditor(disposables, true, leftToRight, features);
        editor.getTextComponent().setDocument(contentEditor.createExternalDocument(1L, docText));
        editor.getTextComponent().putClientProperty("IS_COMPARE_TEXT_COMPONENT", "true");
        
        return editor;
    }
    
    /**
     * Builds a compare editor and lets the edit context load the stored file into it, so edits on
     * this side go to that file.
     */
    private ObjectContentEditor.TextEditor createLocalEditor(ObjectContentEditor contentEditor, boolean leftToRight, OmeaObjectId fileId) throws StorageException {
        Map <Class, Boolean> features = new HashMap <Class, Boolean>();
        features.put(TextBlockCollapsingFeature.class, false);
        features.put(LineNumberingFeature.class, true);
        
        ObjectContentEditor.TextEditor editor = contentEditor.cloneEditor(disposables, false, leftToRight, features);
        contentEditor.getEditContext().setEditedItem(editor, fileId);
        editor.getTextComponent().putClientProperty("IS_COMPARE_TEXT_COMPONENT", "true");
        return editor;
    }
    
    /**
     * Finds the gutter along a fixed component path: the editor pane's first child is a layered
     * pane, and that pane's first child panel holds the gutter as its first child. A different
     * editor structure would fail with a cast or index exception.
     */
    private LineIconsWithActionPanel createGutterActions(ObjectContentEditor.TextEditor editor) {
        LineIconsWithActionPanel gutterActions = new LineIconsWithActionPanel();
        JLayeredPane layeredPane = (JLayeredPane)((JPanel)editor.getPane()).getComponent(0);
        Gutter gutter = (Gutter)((JPanel)layeredPane.getComponent(0)).getComponent(0);
        gutterActions.install(editor.getTextComponent(), gutter);
        return gutterActions;
    }
    
    /**
     * Walks the syntax tokens from offset 0 and returns their texts. For each token it appends one
     * fragment to tokensFragments at the same index, so hunk indexes from the engine can be turned
     * back into document offsets. The do-while records the walker's current token before asking
     * for the next one.
     */
    private static Object[] getTokensAndFillFragmentsFromDocument(ObjectContentEditor.TextEditor editor, List<Fragment> tokensFragments) {
        List <String> tokens = new ArrayList<String>();
        
        SyntaxDocument<ParagraphState> document = (SyntaxDocument <ParagraphState>)editor.getTextComponent().getDocument();
        
        TokenWalker tokenWalker = document.getTokenWalkerForPosition(0);

        do {
            tokensFragments.add(new Fragment (tokenWalker.getTokenStartOffset(), tokenWalker.getTokenLength()));
            tokens.add(tokenWalker.getTokenText());
        } while (tokenWalker.next());
        
        return tokens.toArray();
    }
    
    /**
     * Returns the text of each line element of the default root and appends that line's fragment
     * at the same index. Each text runs to the element's end offset, so it includes the line end;
     * for "a\nb\n" the first two fragments are (0,2) and (2,2).
     */
    private static Object[] getLinesAndFillFragmentsFromDocument(ObjectContentEditor.TextEditor editor, List<Fragment> linesFragments) {
        List <String> lines = new ArrayList<String>();
        
        Element element = editor.getTextComponent().getDocument().getRootElements()[0];
        
        for(int i = 0; i < element.getElementCount(); ++i) {
            Element e = element.getElement(i);
            
            linesFragments.add(new Fragment (e.getStartOffset(), e.getEndOffset() - e.getStartOffset()));
            try {
				lines.add(e.getDocument().getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset()));
			} catch (BadLocationException e1) {
				e1.printStackTrace();
			}
        }
        
        return lines.toArray();
    }
    
    /**
     * Marks the differences. Each hunk gives a left index line0 with deleted items and a right
     * index line1 with inserted items. The covered fragments become one character range per side,
     * which is recorded in the difference set and given a line marker, and the two markers are
     * registered as a pair in the separator. A side with no items gets a zero-length marker where
     * the range would go, so every pair has two markers.
     */
    @SuppressWarnings("unchecked")
    private void compareDocuments(boolean rightEditable) {
    	// Action panels are made only once, and only for an editable right side.
    	if (isFirstInitialize) {
	        leftActions = rightEditable ? createGutterActions(leftEditor) : null; 
	        rightActions = rightEditable ? createGutterActions(rightEditor) : null;
    	}
        
        // a left part
        JTextComponent leftTextComponent = leftEditor.getTextComponent();
        
        SyntaxDocument<ParagraphState> leftSynDocument = (SyntaxDocument<ParagraphState>)leftTextComponent.getDocument();
        
        List <Fragment> leftFragments = new ArrayList <Fragment>();
        
        JLayeredPane layeredPane = (JLayeredPane)((JPanel)leftEditor.getPane()).getComponent(0);
        
        // The difference set goes into the document's root attributes, which makes it reachable
        // from the document; later runs keep this same set.
        if (isFirstInitialize) {
	        leftDifferences = new DocumentInspectionsSet();
	        SimpleAttributeSet attrSet = new SimpleAttributeSet();
	        attrSet.addAttributes(leftSynDocument.getDefaultRootElement().getAttributes());
	        attrSet.addAttribute("COMPARE_TOKENS", leftDifferences);
	        leftSynDocument.setRootAttributes(attrSet, true);
        }

        // the right part
        
        JTextComponent rightTextComponent = rightEditor.getTextComponent();
        
        SyntaxDocument<ParagraphState> rightSynDocument = (SyntaxDocument<ParagraphState>)rightTextComponent.getDocument();
        
        JLayeredPane rightLayeredPane = (JLayeredPane)((JPanel)rightEditor.getPane()).getComponent(0);
                
        List <Fragment> rightFragments = new ArrayList <Fragment>();
        
        if (isFirstInitialize) {
	        rightDifferences = new DocumentInspectionsSet();
	        SimpleAttributeSet attrSetR = new SimpleAttributeSet();
	        attrSetR.addAttributes(rightSynDocument.getDefaultRootElement().getAttributes());
	        attrSetR.addAttribute("COMPARE_TOKENS", rightDifferences);                
	        rightSynDocument.setRootAttributes(attrSetR.copyAttributes(), true);
        }

        Object[] rightTokens;
        Object[] leftTokens;
        
        // Both lists are filled in document order, so index i in the strings matches index i in
        // the fragments.
        if (comparingType == COMPARE_BY_TOKENS) {
        	rightTokens = getTokensAndFillFragmentsFromDocument(rightEditor, rightFragments);
        	leftTokens = getTokensAndFillFragmentsFromDocument(leftEditor, leftFragments);
        } else {
        	rightTokens = getLinesAndFillFragmentsFromDocument(rightEditor, rightFragments);
        	leftTokens = getLinesAndFillFragmentsFromDocument(leftEditor, leftFragments);
        }
        
        ComparingEngine engine = new ComparingEngine(leftTokens, rightTokens);
        // The result is a chain of hunks linked through link, or null when nothing differs.
        ComparingEngine.change script = engine.executeComparing(false); 
        documentsIdentical = true;
        
        while (script != null) {
            documentsIdentical = false;
            
            CompareLineMarker leftLineMarker = null, rightLineMarker = null;
            
            // In line mode, a hunk with line0 = 1, deleted = 1, line1 = 1 and inserted = 1 marks
            // the second line of each side as CHANGED_TOKEN, from that fragment's start to its end
            // offset.
            if (script.inserted != 0) {
                int type = script.deleted == 0 ? INSERTED_TOKEN : CHANGED_TOKEN;
                rightDifferences.replaceToken(rightFragments.get(script.line1).getStartOffset(), rightFragments.get((script.line1 + script.inserted - 1)).getEndOffset(), type);                
                // The length runs from the first covered fragment's start to the last covered
                // fragment's end, so any text between them is included.
                int markerLength = rightFragments.get(script.line1 + script.inserted - 1).getEndOffset() - rightFragments.get(script.line1).getStartOffset();
                
                rightLineMarker = new CompareLineMarker(new CompareMarkArea(rightFragments.get(script.line1).getStartOffset(), markerLength), new CompareMarkPainter(rightLayeredPane)) ;
                rightLineMarker.install(rightTextComponent);
            }
            
            if (script.deleted != 0) {
                int type = script.inserted == 0 ? DELETED_TOKEN : CHANGED_TOKEN; 
                leftDifferences.replaceToken(leftFragments.get(script.line0).getStartOffset(), leftFragments.get(script.line0 + script.deleted - 1).getEndOffset(), type);
                int markerLength = leftFragments.get(script.line0 + script.deleted - 1).getEndOffset() - leftFragments.get(script.line0).getStartOffset();
                leftLineMarker = new CompareLineMarker(new CompareMarkArea(leftFragments.get(script.line0).getStartOffset(), markerLength), new CompareMarkPainter(layeredPane));
                
                leftLineMarker.install(leftTextComponent);
            }

            // A changed pair gets a left arrow icon that copies the left range over the right one.
            if (leftLineMarker != null && rightLineMarker != null) {
                separator.addMarkersPair(leftLineMarker, rightLineMarker, CompareSeparatorPanel.CHANGED);
                if (leftActions != null)
                	leftActions.addIcon(new InsertIcon(leftLineMarker, rightLineMarker, rightSynDocument));
            }
                                        
            if (leftLineMarker != null && rightLineMarker == null) {
                // an empty marker on the other side shows where the deleted part belongs
                if (script.line1 >= 1) {
                    rightLineMarker = new CompareLineMarker(new CompareMarkArea(rightFragments.get(script.line1 - 1).getEndOffset(), 0), new CompareMarkPainter(rightLayeredPane));
                } else {
                    rightLineMarker = new CompareLineMarker(new CompareMarkArea(0, 0), new CompareMarkPainter(rightLayeredPane));
                }
                                
                rightLineMarker.install(rightTextComponent);
                separator.addMarkersPair(leftLineMarker, rightLineMarker, CompareSeparatorPanel.DELETED);
                
                // The arrow copies the deleted text into the right document at the empty marker.
                if (leftActions != null)
                	leftActions.addIcon(new InsertIcon(leftLineMarker, rightLineMarker, rightSynDocument));
            }
                        
            // Text that exists only on the right gets an empty left marker, placed by the same
            // rule, and a right icon that deletes the range.
            if (leftLineMarker == null && rightLineMarker != null) {
                if (script.line0 >= 1) {
                    leftLineMarker = new CompareLineMarker(new CompareMarkArea(leftFragments.get(script.line0 - 1).getEndOffset(), 0), new CompareMarkPainter(layeredPane));
                } else {
                    leftLineMarker = new CompareLineMarker(new CompareMarkArea(0, 0), new CompareMarkPainter(layeredPane));
                }
                
                leftLineMarker.install(leftTextComponent);
                separator.addMarkersPair(leftLineMarker, rightLineMarker, CompareSeparatorPanel.INSERTED);             
                
                if (rightActions != null)
                	rightActions.addIcon(new DeleteIcon(rightLineMarker)); 
            }
                 
            script = script.link;
        }        
        
        // The listener is added once, only for an editable right side, and its disposal is added
        // to disposables.
        if (isFirstInitialize && rightEditable) {
	        disposables.add(Disposal.addDocumentListenerAndCreateDisposal(rightSynDocument, new DocumentListener () {
	            public void changedUpdate(DocumentEvent e) {}
	            
	            public void insertUpdate(DocumentEvent event) {
	                updateAfterInsert(event.getOffset(), event.getLength());
	            }
	            
	            public void removeUpdate(DocumentEvent event) {
	                updateAfterRemove(event.getOffset(), event.getLength());
	            }
	            
	            // Inserted text shifts the separator markers and the right difference tokens after
	            // offset by length.
	            public void updateAfterInsert (int offset, int length) {
	                separator.updateAfterInsertChars(offset, length);
	                rightDifferences.updateAfterInsert(offset, length);
	                tryDeleteUnusedDifferences();
	            }
	            
	            public void updateAfterRemove (int offset, int length) {
	                // Removal reuses the insert shift with a negative length.
	                separator.updateAfterInsertChars(offset, -length);
	                rightDifferences.updateAfterRemove(offset, length);
	                
	                tryDeleteUnusedDifferences();
	            }
	            
	            // Pairs whose two marked texts now compare equal are collected first and removed
	            // afterwards, so the separator's list does not change while it is being iterated.
	            // A pair whose text cannot be read stays in place.
	            public void tryDeleteUnusedDifferences() {
	                List <List<CompareLineMarker>> toDeleteList = new ArrayList <List <CompareLineMarker>>();
	                
	                for (List <CompareLineMarker> pair : separator.getDiffMarkers()) {
	                    CompareLineMarker localMarker = pair.get(0), remoteMarker = pair.get(1);
	                    try {
	                        if (localMarker.getMarkText().compareTo(remoteMarker.getMarkText()) == 0)
	                            toDeleteList.add(pair);
	                    } catch (BadLocationException exc) {}
	                }
	                
	                for (List <CompareLineMarker> pair : toDeleteList) {
	                    // The index is looked up before removal, so the separator's marker list
	                    // and its parallel type list lose the same entry.
	                    int index = separator.getDiffMarkers().indexOf(pair);
	                    
	                    CompareLineMarker localMarker = pair.get(0), remoteMarker = pair.get(1);
	                     
	                    FileComparisonPane.this.leftDifferences.deleteTokens(remoteMarker.getMark().getStartOffset(), remoteMarker.getMark().getEndOffset());
	                    FileComparisonPane.this.rightDifferences.deleteTokens(localMarker.getMark().getStartOffset(), localMarker.getMark().getEndOffset());
	                    FileComparisonPane.this.leftActions.deleteIconContainsFragment(remoteMarker.getMark());
	                    FileComparisonPane.this.rightActions.deleteIconContainsFragment(localMarker.getMark());
	                    
	                    // Each marker is uninstalled from the text component it was installed on.
	                    localMarker.uninstall(localMarker.getTextComponent());
	                    remoteMarker.uninstall(remoteMarker.getTextComponent());
	                    
	                    FileComparisonPane.this.separator.getDiffMarkers().remove(index);
	                    FileComparisonPane.this.separator.getDiffTypes().remove(index);
	                }
	            }
	        }));
        }
        
    }

    /**
     * Removes all markings before the base class disposes the pane.
     */
    public void dispose() {
        clearComparing();
        super.dispose();
    }

    public boolean isDocumentsIdentical() {
    	return documentsIdentical;
    }
    
    /**
     * Undoes what compareDocuments added: icons, installed markers, all difference tokens from
     * each document's start to its end position, and the separator pairs. Any exception is printed
     * and the rest of the cleanup is skipped. The difference sets and action panels themselves are
     * kept for reuse.
     */
    private void clearComparing() {
    	try {
    		if (leftActions != null)
    			leftActions.clearPanel();
    		if (rightActions != null)
    			rightActions.clearPanel();

    		for (List<CompareLineMarker> pair : separator.getDiffMarkers()) {
    			CompareLineMarker localMarker = pair.get(0), remoteMarker = pair.get(1);
    			localMarker.uninstall(localMarker.getTextComponent());
                remoteMarker.uninstall(remoteMarker.getTextComponent());
    		}
    		
    		leftDifferences.deleteTokens(leftEditor.getTextComponent().getDocument().getStartPosition().getOffset(), leftEditor.getTextComponent().getDocument().getEndPosition().getOffset());
    		rightDifferences.deleteTokens(rightEditor.getTextComponent().getDocument().getStartPosition().getOffset(), rightEditor.getTextComponent().getDocument().getEndPosition().getOffset());
    		
    		separator.clearPanel();
    	} catch (Exception exc) {
    		exc.printStackTrace();
    	}
    }
    
    /**
     * Reruns the comparison in the current mode; the first-run setup is already done, so only the
     * markings are rebuilt. The grandparent repaint is skipped without error if that ancestor is
     * missing.
     */
    public void compareAgain() {
    	clearComparing();    	
    	initializeCommonPart(rightEditable);
    	this.repaint();
    	this.rightEditor.getTextComponent().repaint();
    	try {
    		this.getParent().getParent().repaint();
    	} catch (Exception exc) {}
    }
    
    /**
     * Replaces the whole right document with the left text, which fires any listeners on the right
     * document, then clears all markings; a failing step is ignored without a message.
     */
    public void copyAllDifferences() {
    	Document rightDocument = this.rightEditor.getTextComponent().getDocument();
    	Document leftDocument = this.leftEditor.getTextComponent().getDocument();
    	
    	try {
    		rightDocument.remove(rightDocument.getStartPosition().getOffset(), rightDocument.getLength());
    		rightDocument.insertString(rightDocument.getStartPosition().getOffset(), leftDocument.getText(leftDocument.getStartPosition().getOffset(), leftDocument.getLength()), null);
    		
    		clearComparing();
    	} catch (Exception exc) {}
    }
}
