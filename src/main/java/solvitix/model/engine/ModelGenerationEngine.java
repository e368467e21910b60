package solvitix.model.engine;

/**
 * Generates the models of objects in the background and keeps the last ones.
 */
public interface ModelGenerationEngine<K, IM, PM> {
}
