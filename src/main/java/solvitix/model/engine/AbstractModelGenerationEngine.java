/*
 * Keeps the listeners of a model generation engine and tells each one, in the order it was added,
 * when generation of an object's models completes or is cancelled; subclasses call the two fire
 * methods.
 */
package solvitix.model.engine;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractModelGenerationEngine<K, IM, PM> implements ModelGenerationEngine<K, IM, PM> {
	/**
	 * A listener added twice is kept twice and so is told twice.
	 */
	private final List<ModelGenerationEngineListener<K, IM, PM>> listeners = new ArrayList<>();

	public void addModelGenerationEngineListener(ModelGenerationEngineListener<K, IM, PM> listener) {
		listeners.add(listener);
	}

	protected void fireGenerationCompleted(K object) {
		for (ModelGenerationEngineListener<K, IM, PM> listener : listeners) {
			listener.generationCompleted(this, object);
		}
	}

	protected void fireGenerationCancelled(K object) {
		for (ModelGenerationEngineListener<K, IM, PM> listener : listeners) {
			listener.generationCancelled(this, object);
		}
	}
}
