package solvitix.model.inspection;

/**
 * Calls may come from an inspection worker thread rather than the Swing event thread, so any Swing
 * work must be handed over to that thread.
 */
public interface InspectionEngineListener<K, IM, PM> {
    /**
     * Opisuje zdarzenie zakończenia inspekcji.
     *
     * @param inspectionEngine {@link InspectionEngine}, który wywołał zdarzenie.
     * @param object Obiekt, którego dotyczy inspekcja.
     */
    public void generationCompleted(AbstractInspectionEngine<K, IM, PM> inspectionEngine, K object);

    /**
     * Opisuje zdarzenie anulowania inspekcji.
     *
     * @param inspectionEngine {@link InspectionEngine}, który wywołał zdarzenie.
     * @param object Obiekt, którego dotyczy nieprzeprowadzona inspekcja.
     */
    public void generationCancelled(AbstractInspectionEngine<K, IM, PM> inspectionEngine, K object);
}
