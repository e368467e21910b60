/*
 * Listens to a model generation engine and runs the inspections of each object whose models it has
 * generated. Finished generation schedules the object's inspection, and cancelled generation
 * cancels it.
 */
package solvitix.model.palio.inspection;

import javax.swing.text.JTextComponent;

import solvitix.model.engine.AbstractModelGenerationEngine;
import solvitix.model.engine.ModelGenerationEngineListener;
import solvitix.model.inspection.DefaultInspectionEngine;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioPublicModel;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Runs the inspections of an object each time its model is generated.
 */
public class PalioInspectionEngine extends DefaultInspectionEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel>
		implements ModelGenerationEngineListener<OmeaObjectId, PalioInternalModel, PalioPublicModel> {

	public PalioInspectionEngine(JTextComponent textComponent) {
		super(textComponent);
	}

	public void generationCompleted(AbstractModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine,
			OmeaObjectId object) {
		// Hands the finished object to the scheduler, together with the engine that generated its
		// models.
		scheduleInspection(object, modelGenerationEngine);
	}

	public void generationCancelled(AbstractModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine,
			OmeaObjectId object) {
		// A cancelled generation leaves no new models, so any inspection pending for the object is
		// cancelled too.
		cancelInspection(object);
	}
}
