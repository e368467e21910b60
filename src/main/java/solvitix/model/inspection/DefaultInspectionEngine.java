/*
 * Runs a series of local and then global inspections for each scheduled key, one step per task on
 * a single executor thread. Each key's progress is an InspectionNr in currentInspectionState, and
 * scheduleInspection resets it to (0,0) and queues an InvokeInspections. Each run performs one
 * inspection, advances that key's counters and queues the next run. The key shown in the text
 * component gets its local steps first, every key then finishes its locals before any global step
 * runs, and a key is removed after its last global step.
 */
package solvitix.model.inspection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.text.JTextComponent;

import solvitix.model.engine.AbstractModelGenerationEngine;
import solvitix.model.engine.ModelGenerationEngine;

public class DefaultInspectionEngine<K, IM, PM>
        extends AbstractInspectionEngine<K, IM, PM> {

    private JTextComponent textComponent;

    /**
     * Indexes of the next local and next global inspection for one key; each advance stores a new
     * object, so identity tells whether the entry changed meanwhile.
     */
    private class InspectionNr {
        int local;
        int global;
        private InspectionNr(int local, int global) {
            this.local = local;
            this.global = global;
        }
    }

    public DefaultInspectionEngine(JTextComponent textComponent) {
        this.textComponent = textComponent;
    }

    private Map<K, InspectionNr> currentInspectionState =
                            Collections.synchronizedMap(new HashMap<K, InspectionNr>());

    private List<AbstractInspection<K, IM, PM>> globalInspections = Collections.synchronizedList(new ArrayList<AbstractInspection<K, IM, PM>>());
    private List<AbstractInspection<K, IM, PM>> localInspections = Collections.synchronizedList(new ArrayList<AbstractInspection<K, IM, PM>>());
    /**
     * One thread, so inspection steps never run in parallel and run in submission order.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    public void installGlobalInspection(AbstractInspection<K, IM, PM> inspection) {
        globalInspections.add(inspection);
    }

    public void installLocalInspection(AbstractInspection<K, IM, PM> inspection) {
        localInspections.add(inspection);
    }

    private final class InvokeInspections implements Runnable {
        ModelGenerationEngine<K, IM, PM> modelGenerationEngine;
        private InvokeInspections(ModelGenerationEngine<K, IM, PM> modelGenerationEngine) {
            this.modelGenerationEngine = modelGenerationEngine;
        }

        public void run() {
            // The object currently shown, read from the text component's "content" client
            // property; it may be null.
            K currId = (K) textComponent.getClientProperty("content");
            InspectionNr currObjInspection = currentInspectionState.get(currId);
            // The shown object gets priority: while it has local steps left, it runs its next one
            // before any other key.
            if (currObjInspection != null && (currObjInspection.local < localInspections.size())) {
                localInspections.get(currObjInspection.local).generate(currId, modelGenerationEngine);
                synchronized(currentInspectionState) {
                    if (currentInspectionState.get(currId) == currObjInspection) // not cancelled nor scheduled anew meanwhile
                        currentInspectionState.put(currId, new InspectionNr(currObjInspection.local + 1, currObjInspection.global));
                }
                // Each run that did work queues the next one, so the chain goes on until a run
                // finds nothing to do.
                executor.execute(new InvokeInspections(modelGenerationEngine));
            } else {
                Iterator<K> it = null;
                K currObjId = null;
                // Starts at the local count so only keys with local steps left qualify; the lowest
                // local index wins, with ties going to the first key in map iteration order.
                int min = localInspections.size();

                K minId = null;
                InspectionNr minInspection = null;
                synchronized(currentInspectionState) {
                for (it = currentInspectionState.keySet().iterator();
                        it.hasNext();) {
                    currObjId = it.next();
                    currObjInspection = currentInspectionState.get(currObjId);
                    if (currObjInspection != null && (currObjInspection.local < min)) {
                        minId = currObjId;
                        min = currObjInspection.local;
                        minInspection = currObjInspection;
                    }
                }
                }
                if (minId != null) {
                    localInspections.get(min).generate(minId, modelGenerationEngine);
                    synchronized(currentInspectionState) {
                        currObjInspection = currentInspectionState.get(minId);
                        if (currObjInspection != null) {
                            if (currObjInspection == minInspection) { // not scheduled anew meanwhile
                                currentInspectionState.put(minId, new InspectionNr(min + 1, currObjInspection.global));
                            }
                        }
                    }
                    executor.execute(new InvokeInspections(modelGenerationEngine));
                } else {
                    // Reached only when every key has finished its locals; the key with the lowest
                    // global index is picked the same way.
                    min = globalInspections.size();

                    minId = null;
                    synchronized(currentInspectionState) {
                    for (it = currentInspectionState.keySet().iterator();
                            it.hasNext();) {
                        currObjId = it.next();
                        currObjInspection = currentInspectionState.get(currObjId);
                        if (currObjInspection != null && (currObjInspection.global < min)) {
                            minId = currObjId;
                            min = currObjInspection.global;
                            minInspection = currObjInspection;
                        }
                    }
                    }
                    if (minId != null) {
                        globalInspections.get(min).generate(minId, modelGenerationEngine);
                        synchronized(currentInspectionState) {
                            currObjInspection = currentInspectionState.get(minId);
                            if (currObjInspection != null) {
                                if (currObjInspection == minInspection) {
                                    // Example with one global inspection: min 0 is not below
                                    // size-1 = 0, so the key is removed instead of advanced.
                                    if (min < globalInspections.size()-1) {
                                        currentInspectionState.put(minId, new InspectionNr(currObjInspection.local, min + 1));
                                    } else {
                                        currentInspectionState.remove(minId);
                                    }
                                }
                            }
                        }
                        executor.execute(new InvokeInspections(modelGenerationEngine));
                    }
                }
                // Example with two locals and one global for key A: runs go local 0 to (1,0),
                // local 1 to (2,0), then global 0 removes A, and the fourth run finds nothing and
                // fires completion for A without queuing more.
                if (minId == null && currId != null) // no work remains
                    fireGenerationCompleted(currId);
            }
        }
    }

    public void scheduleInspection(K id,
                                   AbstractModelGenerationEngine<K, IM, PM> modelGenerationEngine) {
        // Rescheduling resets the key to (0,0) and drops its progress; each call also queues one
        // more run, and all these runs share this state map.
        currentInspectionState.put(id, new InspectionNr(0, 0));
        executor.execute(new InvokeInspections(modelGenerationEngine));
    }

    public void cancelInspection(K object) {
        // Removing the entry makes a step already running skip its advance, because its identity
        // check then fails.
        currentInspectionState.remove(object);
        fireGenerationCancelled(object);
    }
}
