/*
 * Shows a Swing list of parse errors and informative inspection results for the object selected in
 * an editor, each labelled with line and column. The list is rebuilt by getSyntaxMessages when the
 * selection changes, and when model generation or inspection completes for the selected object.
 * Errors come from the model's error list, and inspection results come from a recursive walk of
 * the model's children. Double-clicking a message selects its object, then moves the caret to the
 * message's position in a later event.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Scanner;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.model.InformativeInspectionResult;
import solvitix.model.InspectionResult;
import solvitix.model.engine.AbstractModelGenerationEngine;
import solvitix.model.engine.ModelGenerationEngineListener;
import solvitix.model.inspection.AbstractInspectionEngine;
import solvitix.model.inspection.InspectionEngineListener;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioPublicModel;
import solvitix.project.Session;

import org.antlr.runtime.RecognitionException;

import pl.com.torn.jpalio.grammar.PalioRecognitionExceptionResolver;

import torn.editor.context.EditContext;
import torn.editor.syntax.SyntaxDocument;
import torn.gui.CollectionListModel;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;

public class SemanticProblemsPane extends JPanel implements ModelGenerationEngineListener<OmeaObjectId, PalioInternalModel, PalioPublicModel>,
		InspectionEngineListener<OmeaObjectId, PalioInternalModel, PalioPublicModel> {
	private final CollectionListModel messages = new CollectionListModel();
	private final JList messagesControl = new JList(messages);

	private final Session session;
	private final Selector<OmeaObjectId> objectSelector;
	private final EditContext context;
	private final ObjectContentEditor.TextEditor editor;
	private final DocumentSharingContext documentSharingContext;
	private final SemanticAnalyzer semanticAnalyzer;

	public SemanticProblemsPane(Session session, EditContext context, ObjectContentEditor editor, SemanticAnalyzer semanticAnalyzer) {
		super(new BorderLayout());

		this.session = session;
		this.semanticAnalyzer = semanticAnalyzer;
		this.objectSelector = editor.getContentSelector();
		this.context = context;
		this.editor = editor.getEditor();
		this.documentSharingContext = editor.getDocumentSharingContext();

		// Registers this pane with both the model generation engine and the inspection engine so
		// it hears of completions from each.
		this.semanticAnalyzer.getPalioModelGenerationEngine().addModelGenerationEngineListener(this);
		this.semanticAnalyzer.getPalioInspectionEngine().addModelGenerationEngineListener(this);

		add(new JScrollPane(messagesControl), BorderLayout.CENTER);
		// the selected object's problems, as soon as it is selected
		this.objectSelector.addObjectSelectionListener((previous, next) -> getSyntaxMessages());

		messagesControl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() != 2) {
					return;
				}
				// Returns -1 when no row is selected, for example after a double-click below the
				// last row.
				int activeObjectIndex = messagesControl.getSelectedIndex();

				if (activeObjectIndex == -1) {
					return;
				}

				Object object = messages.get(activeObjectIndex);

				if (object instanceof Message) {
					Message message = (Message) object;
					if (message.object == null) {
						return;
					}
					SemanticProblemsPane.this.objectSelector.setSelectedItem(message.object);

					// Deferred with invokeLater so the caret is placed after events queued by the
					// selection change, against that object's editor text.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							int newCaretPosition = resolveCaretLocation(SemanticProblemsPane.this.editor.getText(), message.line,
									message.column);

							if (newCaretPosition != -1)
								SemanticProblemsPane.this.editor.moveCaretTo(newCaretPosition);
						}
					});

				}
			}

			// maps a 1-based line and column to a text offset, -1 if the line does not exist
			private int resolveCaretLocation(String text, int line, int column) {

				int offset = -1;

				while (line > 1) {
					offset = text.indexOf(0xA, offset + 1);

					if (offset == -1)
						return -1;
					line--;
				}

				offset += column;

				// Clamped so a column past the end of the text stays within it.
				return Math.min(offset, text.length());
			}
		});
	}

	public void getSyntaxMessages() {
		OmeaObjectId object = objectSelector.getSelectedItem();
		PalioInternalModel model = object == null ? null : semanticAnalyzer.getPalioModelGenerationEngine().getInternalModel(object);
		if (model == null) { // nothing analysed (none selected, a Groovy object): no problems listed
			messages.clear();
			return;
		}
		ArrayList<Message> messagesList = new ArrayList<Message>();

		for (RecognitionException exp : model.getErrorList()) {
			// ANTLR's charPositionInLine is 0-based, so 1 is added to give the 1-based column that
			// resolveCaretLocation expects.
			messagesList.add(new Message(object, PalioRecognitionExceptionResolver.getExceptionMessage(exp), exp.line, exp.charPositionInLine + 1));
		}

		SyntaxDocument syntaxDocument = (SyntaxDocument) documentSharingContext.getSharedDocument(object);
		getAllMessages(object, model, messagesList, syntaxDocument);


		// The whole list is replaced on each call, so rebuilding never duplicates entries.
		messages.clear();
		messages.addAll(messagesList);
	}

	/**
	 * Walks depth-first and adds a child's results before descending into it, so the element
	 * passed in contributes only through its children. Line numbers come from the shared
	 * document's root element index plus 1.
	 */
	private void getAllMessages(OmeaObjectId object, PalioModelElement element, ArrayList<Message> messagesList, SyntaxDocument syntaxDocument) {

		for (PalioModelElement exp : element.getChildren()) {
			for (InspectionResult insResult : exp.getInspectionResults()) {
				if (insResult instanceof InformativeInspectionResult) {
					messagesList.add(new Message(object, insResult.getMessage(), syntaxDocument.getDefaultRootElement().getElementIndex(
							exp.getElementStart()) + 1, getColumnPosition(editor.getText(), exp.getElementStart())));
				}
			}
			getAllMessages(object, exp, messagesList, syntaxDocument);
		}

	}

	private class Message {
		private OmeaObjectId object;
		private int line, column;
		private String message;

		public Message(OmeaObjectId object, String message, int line, int column) {
			this.object = object;
			this.line = line;
			this.column = column;
			this.message = message;
		}

		@Override
		public String toString() {
			return "(" + line + ", " + column + ") : " + message;
		}
	}

	/**
	 * Gives a 1-based column: in "ab\ncd" offset 4 follows the newline at 2 and gives 2, and
	 * offset 1 with no earlier newline gives 2.
	 */
	private int getColumnPosition(String text, int offset) {

		int lastEndLine = text.lastIndexOf(0xA, offset);

		if (lastEndLine == -1)
			return offset + 1;

		return offset - lastEndLine;
	}

	private int getLineNumber(String text, int offset) {

		Scanner sc = new Scanner(text.substring(0, offset + 1));
		int counter = 0;

		while (sc.hasNextLine()) {
			
			counter++;
			sc.nextLine();

		}

		return counter;
	}

	public void generationCancelled(AbstractModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine,
			OmeaObjectId object) {
	}

	public void generationCompleted(AbstractModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine,
			OmeaObjectId object) {

		// Only the displayed object triggers a refresh; the comparison is by reference.
		if (objectSelector.getSelectedItem() == object)
			getSyntaxMessages();
	}

	public void generationCancelled(AbstractInspectionEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine,
			OmeaObjectId object) {
	}

	public void generationCompleted(AbstractInspectionEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine,
			OmeaObjectId object) {
		if (objectSelector.getSelectedItem() == object) 
			try {
				// Rebuilds the list on the event dispatch thread and waits for it; an interrupt is
				// logged and the thread's interrupt flag restored.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						getSyntaxMessages();
					}
				});
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
	}
}
