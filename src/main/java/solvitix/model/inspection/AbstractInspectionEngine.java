/*
 * Keeps the listener list for inspection engines and tells each listener, in the order added, when
 * inspection of a key completes or is cancelled.
 */
package solvitix.model.inspection;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractInspectionEngine<K, IM, PM>
        implements InspectionEngine<K, IM, PM> {
    private final List<InspectionEngineListener<K, IM, PM>>
        listeners = new ArrayList<InspectionEngineListener<K, IM, PM>>();

    public void addModelGenerationEngineListener(
                    InspectionEngineListener<K, IM, PM> listener) {
        listeners.add(listener);
    }

    public void removeModelGenerationEngineListener(
                    InspectionEngineListener<K, IM, PM> listener) {
        listeners.remove(listener);
    }
    
    /**
     * Listeners run on whatever thread calls this; in DefaultInspectionEngine that is its executor
     * thread.
     */
    protected void fireGenerationCompleted(K object) {
        for (InspectionEngineListener<K, IM, PM> listener: listeners) {
            listener.generationCompleted(this, object);
        }
    }
    
    protected void fireGenerationCancelled(K object) {
        for (InspectionEngineListener<K, IM, PM> listener: listeners) {
            listener.generationCancelled(this, object);
        }
    }

}
