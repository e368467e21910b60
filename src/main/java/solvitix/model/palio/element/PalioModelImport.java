/*
 * Models an $import of a package or a class. The imported text is kept as the element's name,
 * which getImportedPackages returns and toString wraps back in $import(...).
 */
package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelExpression;

/**
 * "$import(java.util.*)" or "$import(java.util.Date)": where class names are looked up.
 */
public class PalioModelImport extends PalioModelExpression {
	public PalioModelImport(int startOffset, int stopOffset, String importedPackages) {
		setElementBounds(startOffset, stopOffset);
		setName(importedPackages);
	}

	public String getImportedPackages() {
		return getName();
	}

	public String toString() {
		return "$import(" + getName() + ")";
	}
}
