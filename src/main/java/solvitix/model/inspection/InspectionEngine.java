package solvitix.model.inspection;

import solvitix.model.engine.AbstractModelGenerationEngine;

/**
 * Runs inspections for key K. IM and PM are the internal and public model types of the generation
 * engine the inspections read. Results reach listeners as generationCompleted or
 * generationCancelled.
 */
public interface InspectionEngine<K, IM, PM> {
    /**
     * Metoda nakazująca odwołać uruchomione zadanie inspekcji.
     *
     * @param object Obiekt, którego dotyczy inspekcja.
     */
    public void cancelInspection(K object);

    /**
     * Metoda nakazująca wykonać nowe zadanie inspekcji.
     *
     * @param object Obiekt, którego dotyczy inspekcja.
     * @param modelGenerationEngine {@link AbstractModelGenerationEngine}, którego modele będą
     * wykorzystane w czasie inspekcji.
     */
    public void scheduleInspection(K object,
                                   AbstractModelGenerationEngine<K, IM, PM> modelGenerationEngine);

    /**
     * Dodaje słuchacza zmian.
     *
     * @param listener {@link InspectionEngineListener} którego chcemy dodać.
     */
    public void addModelGenerationEngineListener(InspectionEngineListener<K, IM, PM> listener);

    /**
     * Usuwa słuchacza zmian.
     * 
     * @param listener {@link InspectionEngineListener} którego chcemy usunąć.
     */
    public void removeModelGenerationEngineListener(InspectionEngineListener<K, IM, PM> listener);

}
