package solvitix.model.palio;

import pl.com.torn.jpalio.lang.classes.PalioClassInfo;
import pl.com.torn.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.torn.jpalio.lang.classes.SharedPalioClassInfo;

/**
 * An element giving a value: its class is Object unless known better.
 */
public abstract class PalioModelExpression extends PalioModelElement {
	/**
	 * Subclasses that know their class override this; others fall back to Object.
	 */
	public PalioClassInfo getResultClass() throws PalioClassRegistryException {
		return SharedPalioClassInfo.getClassObject();
	}
}
