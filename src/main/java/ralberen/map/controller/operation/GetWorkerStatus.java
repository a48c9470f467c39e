/*
 * Returns the task list held by the parent component. exec fetches the component under
 * "context.parent", casts its "reconfig" interface to ReconfigSupport and returns provideStatus().
 * params are ignored. MapAddWorker and MapSubWorker call this operation by the name
 * "GetWorkerStatus" on each worker to collect its tasks.
 */
package ralberen.map.controller.operation;

import ralberen.AutonomicException;
import ralberen.controller.AutonomicController;
import ralberen.operation.AbstractAutonomicOperation;

import org.objectweb.fractal.api.NoSuchInterfaceException;
import org.objectweb.proactive.core.component.identity.ProActiveComponent;

public class GetWorkerStatus extends AbstractAutonomicOperation {

	public static String OPNAME = "GetWorkerStatus";

	public GetWorkerStatus(AutonomicController impl) {
		super(impl);
	}

	protected void checkContext() throws AutonomicException {
	}

	@Override
	protected Object exec(Object... params) throws AutonomicException {

		ProActiveComponent _owner = (ProActiveComponent) owner.getKnowledge().get(
				"context.parent");
		ReconfigSupport rs = null;
		try {
			rs = (ReconfigSupport) _owner.getFcInterface("reconfig");
		} catch (NoSuchInterfaceException e) {
			e.printStackTrace();
		}

		return rs.provideStatus();
	}

}
