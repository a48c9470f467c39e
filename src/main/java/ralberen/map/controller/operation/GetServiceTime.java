/*
 * Reports the map composite's service time. exec takes the component stored under "context.parent"
 * in the owner's knowledge and gets its "autonomic-controller" interface as a MapController. It
 * returns getServiceTime() in a DoubleWrapper. checkContext sets no precondition, and params are
 * ignored.
 */
package ralberen.map.controller.operation;

import ralberen.AutonomicException;
import ralberen.controller.AutonomicController;
import ralberen.map.controller.MapController;
import ralberen.operation.AbstractAutonomicOperation;

import org.objectweb.fractal.api.NoSuchInterfaceException;
import org.objectweb.proactive.core.component.identity.ProActiveComponent;
import org.objectweb.proactive.core.util.wrapper.DoubleWrapper;

public class GetServiceTime extends AbstractAutonomicOperation {

	public static String OPNAME = "GetServiceTime";

	AutonomicController ac;

	public GetServiceTime(AutonomicController ac) {
		super(ac);
		this.ac = ac;
	}

	protected void checkContext() throws AutonomicException {

	}

	@Override
	protected Object exec(Object... params) throws AutonomicException {
		// The parent composite is read from the knowledge, not from the controller passed to the
		// constructor.
		ProActiveComponent _owner = (ProActiveComponent) owner.getKnowledge().get(
				"context.parent");
		MapController mc = null;
		try {
			mc = (MapController) _owner.getFcInterface("autonomic-controller");
		} catch (NoSuchInterfaceException e) {
			e.printStackTrace();
		}

		double ret = mc.getServiceTime();
		return new DoubleWrapper(ret);
	}

}
