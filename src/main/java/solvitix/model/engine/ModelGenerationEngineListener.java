/*
 * Receives the end or the cancellation of one object's model generation, together with the engine
 * that fired it.
 */
package solvitix.model.engine;

public interface ModelGenerationEngineListener<K, IM, PM> {
	void generationCompleted(AbstractModelGenerationEngine<K, IM, PM> modelGenerationEngine, K object);

	void generationCancelled(AbstractModelGenerationEngine<K, IM, PM> modelGenerationEngine, K object);
}
