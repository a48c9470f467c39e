/*
 * Counts the workers of the managed composite by taking the parent component from the controller's
 * knowledge, counting its sub-components and leaving out the manager.
 */
package ralberen.map.controller.operation;

import ralberen.AutonomicException;
import ralberen.controller.AutonomicController;
import ralberen.operation.AbstractAutonomicOperation;

import org.objectweb.fractal.api.NoSuchInterfaceException;
import org.objectweb.fractal.api.control.ContentController;
import org.objectweb.proactive.core.component.identity.ProActiveComponent;

public class MapNumWorkers extends AbstractAutonomicOperation {

	public static String OPNAME = "MapNumWorkers";

	public MapNumWorkers(AutonomicController ac) {
		super(ac);
	}

	protected void checkContext() throws AutonomicException {

	}

	@Override
	protected Object exec(Object... params) throws AutonomicException {

		ProActiveComponent _owner = (ProActiveComponent) owner.getKnowledge().get(
				"context.parent");

		int numworkers = 0;
		try {
			// the manager is a sub-component too
			numworkers = ((ContentController) _owner.getFcInterface("content-controller"))
					.getFcSubComponents().length - 1;
		} catch (NoSuchInterfaceException e) {
			// Without a content controller, the error is printed and 0 is returned.
			e.printStackTrace();
		}
		return new Integer(numworkers);
	}

}
