/*
 * Removes one worker from the map composite at runtime. exec stops the parent stored under
 * "context.parent" and picks the first subcomponent that has a "reconfig" interface. That worker
 * is detached from the parent's multicast groups and removed from the composite. If it has an
 * "autonomic-controller" interface, reconfigure first gathers all tasks through GetWorkerStatus
 * and then gives the remaining workers one partition each through SetWorkerStatus. The parent is
 * restarted at the end and before each throw in exec.
 */
package ralberen.map.controller.operation;

import ralberen.AutonomicException;
import ralberen.controller.AutonomicController;
import ralberen.map.Partition;
import ralberen.map.Task;
import ralberen.map.controller.LifeCycleControllerImpl;
import ralberen.map.controller.MapController;
import ralberen.operation.AbstractAutonomicOperation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.objectweb.fractal.api.Component;
import org.objectweb.fractal.api.Interface;
import org.objectweb.fractal.api.NoSuchInterfaceException;
import org.objectweb.fractal.api.control.ContentController;
import org.objectweb.fractal.api.control.IllegalContentException;
import org.objectweb.fractal.api.control.IllegalLifeCycleException;
import org.objectweb.fractal.api.control.LifeCycleController;
import org.objectweb.proactive.core.component.controller.MulticastController;
import org.objectweb.proactive.core.component.group.ProxyForComponentInterfaceGroup;
import org.objectweb.proactive.core.component.identity.ProActiveComponent;
import org.objectweb.proactive.core.util.wrapper.GenericTypeWrapper;

public class MapSubWorker extends AbstractAutonomicOperation {

	public static String OPNAME = "MapSubWorker";

	public MapSubWorker(AutonomicController ac) {
		super(ac);

	}

	protected void checkContext() throws AutonomicException {
		if (owner.getKnowledge().get("context.parent") == null)
			throw new AutonomicException("The component has not been set in context!");

	}

	@Override
	protected Object exec(Object... params) throws AutonomicException {
		System.out
				.println("\n========================================================================");
		System.out.println("                         [Start NF-MapSubWorker]                        ");
		System.out
				.println("========================================================================\n");

		ProActiveComponent _owner = (ProActiveComponent) owner.getKnowledge().get(
				"context.parent");

		/*
		 * accessing the multicast interface through a multicast controller
		 */
		MulticastController mc = null;
		try {
			mc = (MulticastController) _owner.getFcInterface("multicast-controller");
		} catch (NoSuchInterfaceException e1) {
			e1.printStackTrace();
		}

		/*
		 * I freeze the component by stopping it.
		 */

		LifeCycleController lcc = null;
		// The lifecycle controller must be a LifeCycleControllerImpl. exec restarts it on the
		// normal path and before each exception it raises or rethrows.
		try {
			lcc = (LifeCycleController) _owner.getFcInterface("lifecycle-controller");
			((LifeCycleControllerImpl) lcc).autonomicStopFc();
		} catch (NoSuchInterfaceException e) {

			e.printStackTrace();
		}

		/*
		 * Getting the reference to the component to be manipulated through a content
		 * controller.
		 */

		ContentController cc = null;
		try {
			cc = (ContentController) _owner.getFcInterface("content-controller");
		} catch (NoSuchInterfaceException e1) {
			e1.printStackTrace();
		}

		Component[] oldconfig = cc.getFcSubComponents();

		// selectRemoved returns -1 when no subcomponent has a "reconfig" interface; the parent is
		// then restarted and the operation fails.
		int posToRemove = selectRemoved(oldconfig);
		if (posToRemove < 0) {
			((LifeCycleControllerImpl) lcc).autonomicStartFc();
			throw new AutonomicException("No worker to remove");
		}

		Component worker = oldconfig[posToRemove];

		/*
		 * is reconfiguration supported by the removed worker?
		 */

		boolean reconf = false;

		// Only the presence of the interface matters. The reference is discarded, and a missing
		// interface means a removal without redistribution.
		try {
			worker.getFcInterface("autonomic-controller");
			reconf = true;
		} catch (NoSuchInterfaceException e) {

		}

		if (reconf) {
			try {
				// reconfigure also does the removal, after collecting the tasks, so the leaving
				// worker's tasks are read before it is detached. reconfigure throws
				// AutonomicException without a throws clause, so it is unchecked, and this catch
				// also restarts the parent on removal failures.
				reconfigure(oldconfig, cc, posToRemove, mc);
			} catch (RuntimeException e) {
				((LifeCycleControllerImpl) lcc).autonomicStartFc();
				throw e;
			}
		} else {
			System.out
					.println("\n[MapSubWorker] Stateless computation running, skip redistribution\n");
			try {
				// Without state, the worker is just detached from the groups and removed from the
				// composite; failures are only printed.
				_removeFromGroup(mc, worker);
				cc.removeFcSubComponent(worker);
			} catch (IllegalContentException e) {
				e.printStackTrace();
			} catch (IllegalLifeCycleException e) {
				e.printStackTrace();
			}
		}

		System.out.println("\n========================================================================");
		System.out.println("                        [End NF-MapSubWorker]");
		System.out.println("========================================================================\n");

		((LifeCycleControllerImpl) lcc).autonomicStartFc();
		return null;
	}

	/**
	 * For each parent interface with the multicast prefix, scans that group's members. The first
	 * member equal to any of the worker's interfaces is removed, then the scan moves to the next
	 * group. Groups with no such member stay unchanged.
	 */
	private void _removeFromGroup(MulticastController mc, Component worker) {

		ProActiveComponent _owner = (ProActiveComponent) owner.getKnowledge().get(
				"context.parent");

		/*
		 * looking for the multicast interfaces of the owner
		 */

		Interface[] itf = (Interface[]) _owner.getRepresentativeOnThis().getFcInterfaces();
		Interface[] wInterface = (Interface[]) ((ProActiveComponent) worker)
				.getRepresentativeOnThis().getFcInterfaces();
		String itfname;
		ProxyForComponentInterfaceGroup group;

		for (int i = 0; i < itf.length; i++) {
			itfname = itf[i].getFcItfName();
			/*
			 * checking that the interface is a multicast interface
			 */
			if (itfname.startsWith(MapController.MulticastInterfaceName)) {
				group = mc.lookupFcMulticast(itfname);
				ProxyForComponentInterfaceGroup pfc = group.getDelegatee();
				Iterator it = pfc.iterator();
				boolean trovato = false;
				while (it.hasNext() && !trovato) {
					Interface witf = (Interface) it.next();
					for (int k = 0; k < wInterface.length; k++) {
						if (wInterface[k].equals(witf)) {

							pfc.remove(witf);
							System.out.println("[MapSubWorker] binding between "
									+ witf.getFcItfName() + " and " + itfname
									+ " just removed........");
							trovato = true;
							break;
						}
					}
				}
			}
		}

	}

	private class MulticastBinding {
		String multicast_ref;

		Interface worker_ref;

		public MulticastBinding(String multicast_ref, Interface worker_ref) {
			this.multicast_ref = multicast_ref;
			this.worker_ref = worker_ref;
		}
	}

	/**
	 * Returns the index of the first subcomponent with an interface named "reconfig". Both loops
	 * test trovato only after incrementing, so i ends one past the match: a match in oldconfig[0]
	 * leaves i = 1 and returns 0.
	 */
	private int selectRemoved(Component[] oldconfig) {
		
		int i = 0;
		int j = 0;
		boolean trovato = false;
		
		// the first component exposing at least one interface is selected
		for (; i < oldconfig.length && !trovato; i++) {
			Interface[] itf = (Interface[]) oldconfig[i]
					.getFcInterfaces();
			for ( j = 0; j < itf.length && !trovato; j++) {
				if (itf[j].getFcItfName().equals("reconfig")) {
					trovato = true;
				}
			}
		}
		if (trovato)
			return i-1;
		else
			return -1;
	}

	/**
	 * Collects tasks from each subcomponent with an "autonomic-controller" interface, including
	 * the leaving one. It then removes that worker and sends the tasks, split into acAll.length -
	 * 1 partitions, to the other controllers. acToRemove records the acAll slot of the leaving
	 * worker.
	 */
	private void reconfigure(Component[] oldconfig, ContentController cc, int posToRemove, MulticastController mc) {

		Object[] args = new Object[1];
		// The subcomponent count after the removal is passed to each GetWorkerStatus call.
		args[0] = new Integer(oldconfig.length - 1);

		GenericTypeWrapper result = null;
		List<Object> collect = new ArrayList<Object>();

		System.out.println("\n============================================");
		System.out.println("   Redistribution of dataset: " + (oldconfig.length - 1) + " -> "
				+ (oldconfig.length - 2) + " workers ");
		System.out.println("============================================\n");

		System.out.println("\n[MapSubWorker] COLLECT partitions from " + (oldconfig.length - 1)
				+ " workers ======\n");

		System.out.println("\n[MapSubWorker] Removing worker n. " + posToRemove);

		AutonomicController[] acAll = new AutonomicController[oldconfig.length - 1];
		int p = 0;
		int acToRemove = -1;

		// Example: oldconfig = [A, B, C, D], where A has no controller and C at position 2 leaves.
		// B, C and D fill acAll[0..2], acToRemove is 1, and the tasks are split in 2 for B and D.
		for (int j = 0; j < oldconfig.length; j++) {
			try {
				acAll[p] = (AutonomicController) oldconfig[j]
						.getFcInterface("autonomic-controller");
				if (j == posToRemove)
					acToRemove = p;

				result = acAll[p].execOperation("GetWorkerStatus", args);

				List partition = (List) result.getObject();
				if (partition != null) {
					for (int i = 0; i < partition.size(); i++) {
						collect.add((Task) partition.get(i));
					}
				}
				p++;
			} catch (NoSuchInterfaceException e) {
			}
		}
		// Removal comes after collection so the leaving worker's tasks are included, and its
		// oldconfig slot is then set to null. Content or lifecycle refusals become an
		// AutonomicException.
		try {
			cc.removeFcSubComponent(oldconfig[posToRemove]);
			_removeFromGroup(mc, oldconfig[posToRemove]);
			oldconfig[posToRemove] = null;
			System.out.println("\n[MapSubWorker] worker n. " + posToRemove + " removed......");
		} catch (IllegalContentException e) {
			throw new AutonomicException(e.getMessage());
		} catch (IllegalLifeCycleException e) {
			throw new AutonomicException(e.getMessage());
		}

		if (collect.size() != 0) {
			Task first = (Task) collect.get(0);
			Task last = (Task) collect.get(collect.size() - 1);

			System.out.print("\n[MapSubWorker] SPLIT dataset [" + first.getObject()
					+ "-" + last.getObject() + "] of " + collect.size() + " tasks into "
					+ (acAll.length - 1) + " partition\n");

			List<Object> lo = Partition.split(collect, acAll.length - 1);

			Partition.showpartitions(lo);
			/*
			 * remove from the array acAll the terminated component
			 */
			AutonomicController[] newac = new AutonomicController[acAll.length - 1];
			int i = 0;
			for (int j = 0; j < acAll.length;) {
				if (j != acToRemove) {
					newac[i] = acAll[j];
					i++;
					j++;
				} else {
					j++;
				}
			}

			System.out.println("\n[MapSubWorker] DISTRIBUTE " + (collect.size())
					+ " tasks to " + (acAll.length - 1) + " workers ==\n" + lo.size());

			/*
			 * sending the new partitions to the remaining workers
			 */
			for (int j = 0; j < newac.length; j++) {
				newac[j].execOperation("SetWorkerStatus", new Object[] { lo.get(j) });
			}

			System.out.println("\n============================================");
			System.out.println("         Redistribution COMPLETED             ");
			System.out.println("============================================\n");
		} else {
			// With no tasks collected, the worker has already been removed and nothing is sent.
			System.out.println("\n[MapSubWorker] Stateless computation, no state to redistribute\n"
							+ "[MapSubWorker] Redistribution COMPLETED =======");
		}

	}

}
