/*
 * Pushes a task list to the component stored under "context.parent" in the owner's knowledge. It
 * looks up that component's "reconfig" interface as a ReconfigSupport, calls setStatusAndReply
 * with the first parameter, and prints the reply.
 */
package ralberen.map.controller.operation;

import ralberen.AutonomicException;
import ralberen.controller.AutonomicController;
import ralberen.operation.AbstractAutonomicOperation;

import java.util.List;

import org.objectweb.fractal.api.NoSuchInterfaceException;
import org.objectweb.proactive.core.component.identity.ProActiveComponent;

/** Pushes a new status to the worker through its "reconfig" interface.
 */
public class SetWorkerStatus  extends AbstractAutonomicOperation {

	public static String OPNAME = "SetWorkerStatus";

	public SetWorkerStatus(AutonomicController mycontr) {
		super(mycontr);
	}

	@Override
	protected void checkContext() throws AutonomicException {
	}

	@Override
	protected Object exec(Object... params) throws AutonomicException {
			ProActiveComponent _owner = (ProActiveComponent) owner
					.getKnowledge().get("context.parent");
			String msg = null;
			ReconfigSupport rs = null;
			try {
				rs = (ReconfigSupport) _owner.getFcInterface("reconfig");
			} catch (NoSuchInterfaceException e) {
				e.printStackTrace(); }
			// Only a List first parameter is accepted; any other value raises AutonomicException
			// after the interface lookup has already run.
			if (params[0] instanceof List) {
				msg = rs.setStatusAndReply((List) params[0]);
				System.out.println(msg);
			} else {
				throw new AutonomicException();
			}
			return null;
	}
}
