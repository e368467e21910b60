package solvitix.model.palio.inspection;

import solvitix.model.inspection.AbstractInspection;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioPublicModel;

import torn.omea.framework.core.OmeaObjectId;

/**
 * An inspection of a Palio object's models.
 */
public interface PalioInspection extends AbstractInspection<OmeaObjectId, PalioInternalModel, PalioPublicModel> {
}
