/*
 * Builds models for keyed objects in the background after a delay and publishes them to Swing.
 * scheduleGeneration queues a GeneratorCommand on one scheduler thread after scheduleDelay
 * milliseconds. The command gets a generator from the subclass's getModelGenerator and runs it. It
 * then stores the internal and public models on the Swing event thread and fires completion, and
 * the two getters return the last stored models.
 */
package solvitix.model.engine;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

public abstract class DefaultModelGenerationEngine<K, IM, PM>
        extends AbstractModelGenerationEngine<K, IM, PM> {

    private HashMap<Object, ScheduledFuture<?>> objectSchedulerMap = new HashMap<Object, ScheduledFuture<?>>();
    /**
     * A single worker thread, so generations run one at a time in delay order.
     */
    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Synchronized because the event thread writes these maps while callers on other threads may
     * read them.
     */
    private Map<K, IM> internalModelMap = Collections.synchronizedMap(new HashMap<K, IM>());
    private Map<K, PM> publicModelMap = Collections.synchronizedMap(new HashMap<K, PM>());
    private final int scheduleDelay;
    
    public class GeneratorCommand implements Runnable {
        K obj;
        ModelGenerator<IM, PM> modelGenerator;
        GeneratorCommand(K obj) {
            this.obj = obj;
        }
        
        public void run() {
            modelGenerator = getModelGenerator(obj);
            modelGenerator.generate();
            
            final Thread workerThread = Thread.currentThread();
            
            // If cancelGeneration interrupted this worker during generate, the results are dropped
            // and nothing is fired.
            if (workerThread.isInterrupted()) return;
            try {
                SwingUtilities.invokeAndWait(new Runnable(){
                    public void run() {
                        // Checked again on the event thread, since a cancel can arrive while
                        // waiting to get there.
                        if (workerThread.isInterrupted()) return;
                        internalModelMap.put(obj, modelGenerator.getInternalModel());
                        publicModelMap.put(obj, modelGenerator.getPublicModel());
                        fireGenerationCompleted(obj);
                    }
                });
            } catch (InterruptedException ex) {
                System.err.println("Wyszlo z ModelGeneration w trakcie robienia przez InterruptedException");
                ex.printStackTrace();
            } catch (InvocationTargetException e) {
				e.printStackTrace();
			}
        }
    }
    
    protected DefaultModelGenerationEngine(int scheduleDelay) {
        this.scheduleDelay = scheduleDelay;
    }

    public void cancelGeneration(K object) {
        ScheduledFuture<?> objectSchedulerHandler = objectSchedulerMap.get(object);
        if (objectSchedulerHandler != null) {
            // Passing true also interrupts a task already running, which the interrupted checks in
            // run turn into discarding its result.
            objectSchedulerHandler.cancel(true);
        }
        // Cancellation is fired even when no task was found for the key.
        fireGenerationCancelled(object);
    }

    public void scheduleGeneration(K object) {
        ScheduledFuture<?> objectSchedulerHandler =
            scheduler.schedule(new GeneratorCommand(object),
                    scheduleDelay, TimeUnit.MILLISECONDS);
        // Replaces any earlier handle for this key, so a later cancel reaches only the newest
        // task.
        objectSchedulerMap.put(object, objectSchedulerHandler);
    }

    public abstract ModelGenerator<IM, PM> getModelGenerator(K object);

    public IM getInternalModel(K object) {
        return internalModelMap.get(object);
    }

    public PM getPublicModel(K object) {
        return publicModelMap.get(object);
    }

}
