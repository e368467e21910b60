package solvitix.model.engine;

/**
 * Generates the internal and the public model of one object's content.
 */
public interface ModelGenerator<IM, PM> {
	/**
	 * Run before the getters; they return the models of the last run.
	 */
	void generate();

	IM getInternalModel();

	PM getPublicModel();
}
