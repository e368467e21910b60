package solvitix.model.engine;

/**
 * Generates the models of objects in the background and keeps the last ones.
 */
public interface ModelGenerationEngine<K, IM, PM> {
	void scheduleGeneration(K object);

	void cancelGeneration(K object);

	IM getInternalModel(K object);

	PM getPublicModel(K object);

	void addModelGenerationEngineListener(ModelGenerationEngineListener<K, IM, PM> listener);

	void removeModelGenerationEngineListener(ModelGenerationEngineListener<K, IM, PM> listener);
}
