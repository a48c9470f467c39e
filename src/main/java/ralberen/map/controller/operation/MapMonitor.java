/*
 * Exposes the map composite's weight. exec looks up the component under "context.parent" in the
 * owner's knowledge, takes its "autonomic-controller" interface as a MapController and returns
 * exportWeight() in a DoubleWrapper. It does the same lookup as GetServiceTime and differs only in
 * the value it reads. checkContext sets no precondition, and params are ignored.
 */
package ralberen.map.controller.operation;

import ralberen.AutonomicException;
import ralberen.controller.AutonomicController;
import ralberen.map.controller.MapController;
import ralberen.operation.AbstractAutonomicOperation;

import org.objectweb.fractal.api.NoSuchInterfaceException;
import org.objectweb.proactive.core.component.identity.ProActiveComponent;
import org.objectweb.proactive.core.util.wrapper.DoubleWrapper;

public class MapMonitor extends AbstractAutonomicOperation {

	public static String OPNAME = "MapMonitor";

	AutonomicController ac;

	public MapMonitor(AutonomicController ac) {
		super(ac);
		this.ac = ac;
	}

	protected void checkContext() throws AutonomicException {

	}

	@Override
	protected Object exec(Object... params) throws AutonomicException {

		ProActiveComponent _owner = (ProActiveComponent) owner.getKnowledge().get(
				"context.parent");

		MapController mc = null;
		try {
			mc = (MapController) _owner.getFcInterface("autonomic-controller");
		} catch (NoSuchInterfaceException e1) {
			e1.printStackTrace();
		}

		return new DoubleWrapper(mc.exportWeight());
	}

}
