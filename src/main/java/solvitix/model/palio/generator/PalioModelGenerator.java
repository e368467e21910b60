/*
 * Turns a Palio text into an internal model in four steps. It parses the text, builds one element
 * per syntax tree node recursively, links each element to its parent, and runs the compilation
 * analysis. The public model is then derived from the analyzed internal model. setModelContent
 * should come before generate, and each call to generate replaces both models. The content field
 * is shared with build, which cuts each node's text out of it. If the analysis or the class lookup
 * fails, the public model becomes null, but the new internal model is still published.
 */
package solvitix.model.palio.generator;

import solvitix.model.engine.ModelGenerator;
import solvitix.model.palio.CompilationAnalyze;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioModelExpression;
import solvitix.model.palio.PalioModelParametrizedExpression;
import solvitix.model.palio.PalioPublicModel;
import solvitix.model.palio.element.PalioModelBraceBlock;
import solvitix.model.palio.element.PalioModelClassCast;
import solvitix.model.palio.element.PalioModelClassElement;
import solvitix.model.palio.element.PalioModelConstant;
import solvitix.model.palio.element.PalioModelDoubleQuoteString;
import solvitix.model.palio.element.PalioModelHashParameters;
import solvitix.model.palio.element.PalioModelImport;
import solvitix.model.palio.element.PalioModelLocalVariable;
import solvitix.model.palio.element.PalioModelLocalVariableMethod;
import solvitix.model.palio.element.PalioModelMethod;
import solvitix.model.palio.element.PalioModelObjectByCode;
import solvitix.model.palio.element.PalioModelObjectByID;
import solvitix.model.palio.element.superPalio.SuperPalioModelAssignment;
import solvitix.model.palio.element.superPalio.SuperPalioModelConjunction;
import solvitix.model.palio.element.superPalio.SuperPalioModelDisjunction;
import solvitix.model.palio.element.superPalio.SuperPalioModelNegation;
import solvitix.model.palio.element.superPalio.SuperPalioModelQuestion;
import solvitix.project.Session;

import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.Tree;

import pl.com.torn.jpalio.grammar.PalioParser;
import pl.com.torn.jpalio.lang.classes.PalioClassRegistryException;

import torn.omea.framework.errors.OmeaException;

/**
 * Builds the models of a Palio text: parses it, makes the elements of the syntax tree and analyzes them.
 */
public class PalioModelGenerator implements ModelGenerator<PalioInternalModel, PalioPublicModel> {
	private final CompilationAnalyze compilationAnalyze;
	/**
	 * Never null, so generate and the substring calls in build work even before any content has
	 * been set.
	 */
	private String content = "";
	private PalioInternalModel internalModel;
	private PalioPublicModel publicModel;

	public PalioModelGenerator(Session session) {
		compilationAnalyze = new CompilationAnalyze(session);
	}

	public void setModelContent(String content) {
		this.content = content == null ? "" : content;
	}

	public void generate() {
		PalioParser parser = new PalioParser(content);
		CommonTree tree = parser.parse();
		// The root spans the whole text. The syntax tree's top nodes become its children, starting
		// from the first.
		PalioInternalModel model = new PalioInternalModel(0, content.length());
		addChildren(model, tree, 0);
		// Parents are linked only once the whole tree is built. setParents follows getChildren, so
		// it also reaches a method's variable and its argument container.
		for (PalioModelElement element : model.getChildren()) {
			setParents(element);
		}
		model.setErrorList(parser.getErrors());
		model.setDebugTree(tree);
		try {
			compilationAnalyze.make(model);
			publicModel = new PalioPublicModel(model);
		} catch (OmeaException | PalioClassRegistryException e) {
			e.printStackTrace();
			// The error path also prints the stack trace.
			publicModel = null; // none for this text, not the previous one's
		}
		// Assigned last, and outside the try, so the internal model is replaced even when the
		// analysis fails.
		internalModel = model;
	}

	public PalioInternalModel getInternalModel() {
		return internalModel;
	}

	public PalioPublicModel getPublicModel() {
		return publicModel;
	}

	/** The element of a syntax tree node, with the elements of its children. */
	private PalioModelExpression build(Tree node) {
		// The node's start index and its inclusive stop index are used as offsets into the
		// content. For example, a node over 4..9 gives start 4, end 10 and a six-character text.
		int start = node.getTokenStartIndex();
		int end = node.getTokenStopIndex() + 1;
		String text = content.substring(start, end);
		PalioModelExpression element;
		// Index of the first syntax child that is treated as a child element. A local variable
		// method uses its first two syntax children for its variable and its name.
		int first = 0;
		switch (node.getType()) {
			case PalioParser.METHOD:
			case PalioParser.OPERATOR:
				// Methods and operators share one element class. The two flags record whether the
				// node is an operator and whether its text begins with "$".
				element = new PalioModelMethod(start, end, text, node.getType() == PalioParser.OPERATOR, text.startsWith("$"));
				break;
			case PalioParser.OBJECT_ID:
				element = new PalioModelObjectByID(start, end, text);
				break;
			case PalioParser.OBJECT_CODE:
				// Drops the first two characters of the node text, so the name is the bare code.
				element = new PalioModelObjectByCode(start, end, node.getText().substring(2));
				break;
			case PalioParser.LOCAL_VARIABLE:
			case PalioParser.NAME:
				// Returns at once, with no children added. The name is the text after the first
				// '@'. With no '@', indexOf gives -1, the substring starts at 0, and the whole
				// text is kept.
				return new PalioModelLocalVariable(start, end, text.substring(text.indexOf('@') + 1));
			case PalioParser.LOCAL_VARIABLE_METHOD:
				// The first syntax child is built as the variable and the second gives the method
				// name; children from index 2 onwards become arguments.
				element = new PalioModelLocalVariableMethod(start, end, (PalioModelLocalVariable) build(node.getChild(0)),
						node.getChild(1).getText());
				first = 2;
				break;
			case PalioParser.PARAMS:
				element = new PalioModelHashParameters(start, end);
				break;
			case PalioParser.PARAM:
				// A parameter becomes a class cast of its class name and its name, built from the
				// first two syntax children only.
				return new PalioModelClassCast((PalioModelClassElement) build(node.getChild(0)), build(node.getChild(1)));
			case PalioParser.CLASS_NAME:
				return new PalioModelClassElement(start, end, text);
			case PalioParser.IMPORT:
				return new PalioModelImport(start, end, node.getChild(0).getText());
			case PalioParser.STRING:
				return new PalioModelDoubleQuoteString(start, end, text);
			case PalioParser.CONSTANT:
				return new PalioModelConstant(start, end, text);
			case PalioParser.ASSIGN:
				element = new SuperPalioModelAssignment(start, end);
				break;
			case PalioParser.AND:
				element = new SuperPalioModelConjunction(start, end);
				break;
			case PalioParser.OR:
				element = new SuperPalioModelDisjunction(start, end);
				break;
			case PalioParser.NOT:
				element = new SuperPalioModelNegation(start, end);
				break;
			case PalioParser.QUESTION:
				element = new SuperPalioModelQuestion(start, end);
				break;
			// Any other node type becomes a brace block, named "${}" for SuperPalio and "{}"
			// otherwise.
			default: // BLOCK, SUPER_PALIO
				element = new PalioModelBraceBlock(start, end);
				element.setName(node.getType() == PalioParser.SUPER_PALIO ? "${}" : "{}");
		}
		// Parametrized expressions receive their children in their argument container; other
		// elements receive them directly.
		addChildren(element instanceof PalioModelParametrizedExpression
				? ((PalioModelParametrizedExpression) element).getParameterContainer() : element, node, first);
		return element;
	}

	private void addChildren(PalioModelElement element, Tree node, int first) {
		for (int i = first; i < node.getChildCount(); i++) {
			// Recursion walks the syntax tree depth first, so the children keep their source
			// order.
			element.addChild(build(node.getChild(i)));
		}
	}

	/** The top elements keep no parent: the model's tree shows them at its root. */
	private static void setParents(PalioModelElement element) {
		// Links each child to the element that lists it and then descends; a child listed by two
		// elements keeps the last one.
		for (PalioModelElement child : element.getChildren()) {
			child.setParent(element);
			setParents(child);
		}
	}
}
