package solvitix.model;

/**
 * A result of an inspection of a model element.
 */
public interface InspectionResult {
	/**
	 * The text that describes the result.
	 */
	String getMessage();
}
