/*
 * Checks that an object scheduled again while its inspections run is inspected again from the
 * first inspection, and that a finished run reaches the listener as a completion.
 */
package solvitix.model.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;

import org.junit.Test;

/** The inspection engine runs the inspections of the shown object in order, as the editor schedules them. */
public class DefaultInspectionEngineTest {

    @Test
    public void anObjectScheduledAnewWhileInspectedIsInspectedAgainFromTheFirst() throws Exception {
        JTextField shown = new JTextField();
        shown.putClientProperty("content", "a");
        DefaultInspectionEngine<String, Object, Object> engine = new DefaultInspectionEngine<>(shown);
        // Synchronized because the inspections may add to it on the engine's thread while the test
        // thread reads it after the wait.
        List<String> runs = Collections.synchronizedList(new ArrayList<>());
        engine.installLocalInspection((id, generator) -> {
            runs.add("first");
            // Only the first pass reschedules. On the second pass the list holds two entries, so
            // the run goes on to "second" instead of rescheduling forever.
            if (runs.size() == 1)
                engine.scheduleInspection(id, null); // a new model came while the first inspection ran
        });
        engine.installLocalInspection((id, generator) -> runs.add("second"));
        CountDownLatch done = new CountDownLatch(1);
        engine.addModelGenerationEngineListener(new InspectionEngineListener<String, Object, Object>() {
            public void generationCompleted(AbstractInspectionEngine<String, Object, Object> inspectionEngine, String object) {
                done.countDown();
            }

            // A cancellation does not count down, so the wait ends only on a completed inspection.
            public void generationCancelled(AbstractInspectionEngine<String, Object, Object> inspectionEngine, String object) {
            }
        });
        engine.scheduleInspection("a", null);
        // A run that never completes fails the test here instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("first", "first", "second"), runs);
    }
}
