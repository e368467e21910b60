/*
 * Runs one inspection step for a key using an engine's models.
 */
package solvitix.model.inspection;

import solvitix.model.engine.ModelGenerationEngine;

public interface AbstractInspection<K, IM, PM> {
    public void generate(K id, ModelGenerationEngine<K, IM, PM> modelGen);
}
