/*
 * Gathers the parameters of each $#params declaration among the model's top elements into a map
 * from parameter name to class, kept in declaration order.
 */
package solvitix.model.palio;

import java.util.LinkedHashMap;
import java.util.Map;

import solvitix.model.palio.element.PalioModelClassCast;
import solvitix.model.palio.element.PalioModelHashParameters;

import pl.com.torn.jpalio.lang.classes.PalioClassInfo;
import pl.com.torn.jpalio.lang.classes.PalioClassRegistryException;

/**
 * What an object offers to others: the parameters it declares with $#params, by name.
 */
public class PalioPublicModel {
	private final Map<String, PalioClassInfo> parameters = new LinkedHashMap<>();

	public PalioPublicModel(PalioInternalModel model) throws PalioClassRegistryException {
		// Only the model's direct children are scanned, so a $#params nested inside another
		// element is not seen.
		for (PalioModelElement element : model.getChildren()) {
			if (element instanceof PalioModelHashParameters) {
				for (PalioModelExpression cast : ((PalioModelHashParameters) element).getParameters()) {
					// Each parameter is read as a class cast, named by its cast expression. A name
					// repeated across declarations keeps its first position but takes the last
					// class.
					parameters.put(((PalioModelClassCast) cast).getCastedExpression().getName(), cast.getResultClass());
				}
			}
		}
	}

	public Map<String, PalioClassInfo> getParameters() {
		return parameters;
	}
}
