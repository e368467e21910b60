/*
 * Supplies the generic model-generation engine with a Palio model generator for a given object id.
 * A single generator, created from the edit session, is reused for every request and has its
 * content replaced before being returned, so it must be used before the next getModelGenerator
 * call. The source text comes from the edit context when that holds content for the item.
 * Otherwise it is loaded from the stored object by following its "tag" reference to a "content"
 * attribute.
 */
package solvitix.model.palio.generator;

import solvitix.model.engine.DefaultModelGenerationEngine;
import solvitix.model.engine.ModelGenerator;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioPublicModel;
import solvitix.modules.object.ObjectEditContext;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

public class PalioModelGenerationEngine extends DefaultModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> {
	private final ObjectEditContext editContext;
	private final OmeaContext context;
	private PalioModelGenerator palioModelGenerator;

	public PalioModelGenerationEngine(OmeaContext context, ObjectEditContext editContext) {
		super(2000);
		this.editContext = editContext;
		this.context = context;
		palioModelGenerator = new PalioModelGenerator(editContext.getSession());
	}

	public ModelGenerator<PalioInternalModel, PalioPublicModel> getModelGenerator(OmeaObjectId object) {
		// Overwrites the content of the shared generator; an earlier caller's generator sees this
		// change too.
		palioModelGenerator.setModelContent(getObjectContent(object));
		return palioModelGenerator;
	}

	/**
	 * Content held by the edit context wins over the stored object. Either source must hold a
	 * String, or the cast fails. A lookup failure is printed and yields null content.
	 */
	private String getObjectContent(OmeaObjectId itemId) {
		Object content = editContext.getItemContent(itemId);
		if (content != null) {
			return (String)content;
		} else {
			try {
				OmeaObject omeaObject = context.get(itemId, false);
				return (String)context.get(omeaObject.getReference("tag")).getAttribute("content");
			} catch (OmeaException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
