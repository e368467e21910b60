package solvitix.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Klasa bazowa elementów modelu aplikacji, przechowująca wyniki inspekcji
 */

public abstract class AbstractModelElement {

	/**
	 * Typ domyślny
	 */
	public static final int DEFAULT = 0;
	/**
	 * Wartość oznaczająca, że wybrany obiekt modelu nie zosał zarejstrowany
	 */
	public static final int NOT_EXISTS = 8034;
	/**
	 * Nieprawidłowy form elementu
	 */
	public static final int INVALID = -1;
	/**
	 * Element przestarzały
	 */
	public static final int DEPRECATED = -2;

	private Collection<InspectionResult> inspectionResults;
	private int type = DEFAULT;
	private int elementStart;
	private int elementEnd;
	
	/**
	 * Zwraca kolekcję wyników inspekcji dla danego obiektu modelu
	 * @return Kolekcja {@link InspectionResult} jaką przechowuje obiekt AbstractModelElement
	 */
	public Collection<InspectionResult> getInspectionResults() {
		// Created on first access, so elements without findings keep no list; callers get the live
		// collection, and adding to it changes this element.
		if (inspectionResults == null) {
			inspectionResults = new ArrayList<>(2);
		}
		return inspectionResults;
	}

	public void addInspectionResult(InspectionResult inspectionResult) {
		getInspectionResults().add(inspectionResult);
	}

	    /**
	     * Bounds are stored as given, with no check that start is not greater than end.
	     */
	    public void setElementBounds(int start, int end) {
		elementStart = start;
		elementEnd = end;
	}
	    
	    /**
	     *
	     * @return start position in given document for this model element.
	     */
	    public int getElementStart() {
		return elementStart;
	}

	/**
	 *
	 * @return end position in given document for this model element.
	 */
	public int getElementEnd() {
		return elementEnd;
	}

	    /**
	     *
	     * @return specific type constant
	     */
	    public final int getType() {
		return type;
	    }

	    /**
	     * Set the element type. A single model can assign it to the generated elements.
	     * @param type type constant
	     */
	    public void setType(int type) {
		this.type = type;
	    }
	    
    /**
     * Leaves return an immutable empty list, so adding to it throws UnsupportedOperationException;
     * elements with children must override this.
     */
    public List<? extends AbstractModelElement> getChildren() {
	return Collections.emptyList();
    }
 
    /**
     * Stays null for a root; setParent does not add this element to the parent's children.
     */
    private AbstractModelElement parent = null;
    
    public AbstractModelElement getParent() {
	return parent;
    }
    
    public void setParent(AbstractModelElement parent) {
	this.parent = parent;
    }
    
}
