/*
 * Adds one worker to the map composite at runtime. exec takes params[0] as the worker's ADL name
 * and params[1] as a deployment descriptor path, and stops the parent stored under
 * "context.parent". It creates the worker on a randomly chosen slave-node virtual node, adds it to
 * the composite and binds each of the parent's multicast interfaces to the worker port with the
 * matching name. If the worker has an "autonomic-controller" interface, reconfigure collects every
 * old worker's tasks through GetWorkerStatus and sends one partition per worker through
 * SetWorkerStatus. The parent is restarted at the end and before each explicit throw.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import org.objectweb.fractal.adl.ADLException;
import org.objectweb.fractal.adl.Factory;
import org.objectweb.fractal.api.Component;
import org.objectweb.fractal.api.Interface;
import org.objectweb.fractal.api.NoSuchInterfaceException;
import org.objectweb.fractal.api.control.BindingController;
import org.objectweb.fractal.api.control.ContentController;
import org.objectweb.fractal.api.control.IllegalBindingException;
import org.objectweb.fractal.api.control.IllegalContentException;
import org.objectweb.fractal.api.control.IllegalLifeCycleException;
import org.objectweb.fractal.api.control.LifeCycleController;
import org.objectweb.proactive.api.PADeployment;
import org.objectweb.proactive.core.ProActiveException;
import org.objectweb.proactive.core.component.adl.FactoryFactory;
import org.objectweb.proactive.core.component.controller.MulticastController;
import org.objectweb.proactive.core.component.group.ProxyForComponentInterfaceGroup;
import org.objectweb.proactive.core.component.identity.ProActiveComponent;
import org.objectweb.proactive.core.descriptor.data.ProActiveDescriptor;
import org.objectweb.proactive.core.descriptor.data.VirtualNode;
import org.objectweb.proactive.core.util.wrapper.GenericTypeWrapper;

public class MapAddWorker extends AbstractAutonomicOperation {
	public static String OPNAME = "MapAddWorker";

	/**
	 * Picks the virtual node for each new worker in getVirtualNodeIndex.
	 */
	Random generator = null;

	public MapAddWorker(AutonomicController ac) {
		super(ac);
		generator = new Random();
	}

	/*
	 *  obtains reference to multicast interfaces and couples them with the names provided 
	 *  as input
	 */
	
	private Vector<MulticastBinding> getPairInterfaces(MulticastController multiCC,
			Vector<String> multicastInterfaceNames) {
		// For each multicast name, the first interface already in that group serves as a template.
		// Its name is later matched against the new worker's interfaces, so the existing members
		// decide which worker port gets bound. Pairs are added only for groups whose first member
		// is non-null.
		Interface[] itf = null;
		Vector<MulticastBinding> mb = new Vector<MulticastBinding>();

		String multicastItfname = null;
		Object o;
		ProxyForComponentInterfaceGroup group;

		if (multiCC == null) {
			System.out.println("[MapAddWorker] Null reference to the worker set");
			throw new NullPointerException();
		} else {
			itf = new Interface[multicastInterfaceNames.size()];
			for (int i = 0; i < multicastInterfaceNames.size(); i++) {
				multicastItfname = multicastInterfaceNames.get(i);
				group = multiCC
						.lookupFcMulticast(multicastItfname);
				Iterator it = group.getDelegatee().iterator();
				o = it.next();

				if (o == null) {
					System.out.println("[MapAddWorker] Null reference to the worker set");
					itf = null;
				} else {
					itf[i] = (Interface) o;
					mb.add(new MulticastBinding(multicastItfname,itf[i]));
				}
			}//for
		}

		return mb;
	}//getPairInterfaces

	/**
	 * reads the multicast interface names from the given component
	 * 
	 * @param owner
	 *            the component whose interfaces are investigated.
	 * @return a vector containing the multicast interface names.
	 * 
	 */
	private Vector<String> getMulticastItfNumber(Component owner) {
		Vector<String> multiItf = new Vector<String>();
		String itfname;
		// Keeps the names with the MapController.MulticastInterfaceName prefix, in the order
		// getFcInterfaces returns them. This list drives both getPairInterfaces and the binding
		// loop in exec.
		Interface[] itf = (Interface[]) ((ProActiveComponent) owner)
				.getRepresentativeOnThis().getFcInterfaces();

		for (int i = 0; i < itf.length; i++) {
			itfname = itf[i].getFcItfName();
			if (itfname.startsWith(MapController.MulticastInterfaceName)) {
				multiItf.add(itf[i].getFcItfName());
			}
		}
		return multiItf;
	}

	protected void checkContext() throws AutonomicException {

		// Fails when nothing is stored under "context.parent", the entry that exec casts to
		// ProActiveComponent.
		if (owner.getKnowledge().get("context.parent") == null)
			throw new AutonomicException("The component has not been set in context!");
	}

	@Override
	protected Object exec(Object... params) throws AutonomicException {

		// Both params must be Strings: params[0] goes to the Fractal ADL factory and params[1] to
		// PADeployment.
		String adl = (String) params[0];
		String padPath = (String) params[1];

		System.out
				.println("\n========================================================================");
		System.out.println("                         [Start NF-MapAddWorker]                        ");
		System.out
				.println("========================================================================\n");

		ProActiveComponent _owner = (ProActiveComponent) owner.getKnowledge().get(
				"context.parent");


		/* STEP 1)
		 * I freeze the component by stopping it. 
		 */

		LifeCycleController lcc = null;

		// autonomicStopFc belongs to LifeCycleControllerImpl, so the parent's lifecycle controller
		// must be that class. The same lcc is restarted at the normal end and before each explicit
		// throw below.
		try {
			lcc = (LifeCycleController) _owner.getFcInterface("lifecycle-controller");
			((LifeCycleControllerImpl) lcc).autonomicStopFc();

		} catch (NoSuchInterfaceException e) {
			e.printStackTrace();
		}

		/*STEP 2)
		 * I access the reference to the component to be manipulated through a content controller
		 */
		
		ContentController cc = null;
		try {
			cc = (ContentController) _owner.getFcInterface("content-controller");
		} catch (NoSuchInterfaceException e) {
			e.printStackTrace();
		}

		/*
		 * Getting the current configuration and creating the new worker... 
		 */
		
		Component[] oldconfig = cc.getFcSubComponents(); 


		// oldconfig was taken before the new worker is added, so reconfigure sees only the
		// existing subcomponents and gets the new worker separately.
		Component worker = null;
		try {
			// Any exception from newComponent is only printed and leaves worker null. The null
			// check below turns that into an AutonomicException after restarting the parent.
			worker = newComponent(adl, padPath);
		} catch (ProActiveException e2) {
			e2.printStackTrace();
		} catch (ADLException e2) {
			e2.printStackTrace();
		} catch (NoSuchInterfaceException e2) {
			e2.printStackTrace();
		}

		if (worker == null) {
			System.out.println("[MapAddWorker] Null worker reference");
			((LifeCycleControllerImpl) lcc).autonomicStartFc();
			throw new AutonomicException("Null worker reference");
		}

		/*
		 *  adding the new member to the component group 
		 */

		try {
			cc.addFcSubComponent(worker);
		} catch (IllegalContentException e1) {
			e1.printStackTrace();
		} catch (IllegalLifeCycleException e1) {
			e1.printStackTrace();
		}

		// Pairs each multicast name of the parent with an interface already in its group; these
		// pairs give the port names to look for on the new worker.
		Vector<String> multicastInterfaceNames = getMulticastItfNumber(_owner);
		Vector<MulticastBinding> mb = null;
		try {

			/*
			 *  i find out the names of the interfaces to be bound.
			 */

			mb = getPairInterfaces(
					(MulticastController) _owner.getFcInterface("multicast-controller"),
					multicastInterfaceNames);
		} catch (NoSuchInterfaceException e) {
			e.printStackTrace();
		}


		/*
		 * Binding the generic worker
		 */

		Interface[] itf = (Interface[]) ((ProActiveComponent) worker)
				.getRepresentativeOnThis().getFcInterfaces();
		int pos;
		int t = 0;

		String multicast_name;
		BindingController mapBC = null;

		try {
			mapBC = (BindingController) _owner.getFcInterface("binding-controller");
		} catch (NoSuchInterfaceException e) {
			e.printStackTrace();
		}

		// Each pair binds the new worker's port that has the same name as the existing group
		// member. If there is no such port, searchForItf returns itf.length, and the parent is
		// restarted before the operation aborts.
		for (t = 0; t < mb.size(); t++) {
			pos = searchForItf(mb.get(t).worker_ref, itf);
			multicast_name = mb.get(t).multicast_ref;
			if (pos >= itf.length) {
				((LifeCycleControllerImpl) lcc).autonomicStartFc();
				throw new AutonomicException();
			} else {
				bind(multicast_name, itf[pos], mapBC);
			}
		}

		/*
		 * is reconfiguration supported by the worker just added? 
		 */
		
		boolean reconf = false;
		// A new worker with an "autonomic-controller" interface is treated as stateful. A missing
		// interface is silently ignored and redistribution is skipped.
		AutonomicController ac = null;
		try {
			ac = (AutonomicController) worker.getFcInterface("autonomic-controller");
			reconf = true;
		} catch (NoSuchInterfaceException e) {
		}

		if (reconf) {
			// Any RuntimeException from redistribution restarts the parent before it propagates.
			try {
				reconfigure(oldconfig, worker, ac);
			} catch (RuntimeException e) {
				((LifeCycleControllerImpl) lcc).autonomicStartFc();
				throw e;
			}

		} else {
			System.out
					.println("\n[MapAddWorker] Stateless computation running, skip redistribution\n");
		}

		System.out.println("\n========================================================================");
		System.out.println("                        [End NF-MapAddWorker]");

		System.out
				.println("========================================================================\n");

		/*
		 * now I can reactivate the component. 
		 */
		((LifeCycleControllerImpl) lcc).autonomicStartFc();
		return null;
	}

	/**
	 * Linear scan by interface name. It returns the index of the first match, or itf.length when
	 * nothing matches.
	 */
	private int searchForItf(Interface worker_ref, Interface[] itf) {
		int i;
		for ( i = 0; i < itf.length
				&& !itf[i].getFcItfName().equals(worker_ref.getFcItfName()); i++)
			;
		return i;
	}

	/**
	 * Binding exceptions are only printed, so one failed binding does not stop the remaining
	 * pairs.
	 */
	private void bind(String multicast_name, Interface itf, BindingController mapBC) {
		try {
			mapBC.bindFc(multicast_name, itf);
			System.out.println("[MapAddWorker] Binding of " + itf.getFcItfName()
					+ " port completed...... ");
		} catch (NoSuchInterfaceException e) {
			e.printStackTrace();
		} catch (IllegalBindingException e) {
			e.printStackTrace();
		} catch (IllegalLifeCycleException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the worker through the ProActive ADL factory. The context holds the parsed deployment
	 * descriptor and, under "vn-id", the chosen slave node number as a String. An ADLException
	 * inside the second try is printed and yields null.
	 */
	private Component newComponent(String adl, String padPath) throws ProActiveException,
			ADLException, NoSuchInterfaceException {
		Factory f = null;
		try {
			f = FactoryFactory.getFactory();
		} catch (ADLException e1) {
			e1.printStackTrace();
		}
		HashMap<String, Object> context = new HashMap<String, Object>(1);

		Component newC = null;
		try {
			ProActiveDescriptor pad = PADeployment.getProactiveDescriptor(padPath);

			// select the new machine where the component will be instantiated
			int machineId = getVirtualNodeIndex(pad);

			context.put("deployment-descriptor", pad);
			context.put("vn-id", "" + machineId);
			newC = (Component) f.newComponent(adl, context);

		} catch (ADLException e) {
			e.printStackTrace();
		}
		return newC;
	}

	/**
	 * Collects the numeric suffix of each virtual node named slave-node-<n> and returns one of
	 * them at random. It throws when there is none.
	 */
	private int getVirtualNodeIndex(ProActiveDescriptor pad) throws ProActiveException {

		VirtualNode[] vn = pad.getVirtualNodes();
		Vector<Integer> obj = new Vector<Integer>();
		StringTokenizer st = null;
		int id;
		for (int i = 0; i < vn.length; i++) {
			if (vn[i].getName().startsWith("slave-node-")) {
				// StringTokenizer treats each character of "slave-node-" as a delimiter, so for
				// "slave-node-3" the first token is "3".
				st = new StringTokenizer(vn[i].getName(), "slave-node-");
				id = Integer.parseInt(st.nextToken());
				obj.add(new Integer(id));
			}
		}
		if (obj.size() == 0)
			throw new ProActiveException("No virtual node named slave-node-<n> in the descriptor");
		// The remainder of a negative nextInt is negative, hence Math.abs. For example, nextInt()
		// = -7 with 3 candidates gives -7 % 3 = -1, so index 1.
		int p = Math.abs(generator.nextInt() % obj.size());

		return obj.get(p).intValue();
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
	 * Asks each old subcomponent that has an "autonomic-controller" interface for its tasks and
	 * concatenates them in subcomponent order. Subcomponents without that interface leave p
	 * unchanged. The new worker takes the next slot of acAll, and the tasks are split into
	 * oldconfig.length partitions, one per slot.
	 */
	private void reconfigure(Component[] oldconfig, Component newworker, AutonomicController newac) {

		Object[] args = new Object[1];
		// The worker count after the addition, e.g. 4 when oldconfig holds 3 subcomponents, is
		// passed to each GetWorkerStatus call.
		args[0] = new Integer(oldconfig.length + 1);

		GenericTypeWrapper result = null;
		List<Object> collect = new ArrayList<Object>();

		System.out.println("\n============================================");
		System.out.println("   Redistribution of dataset: " + (oldconfig.length - 1) + " -> "
				+ (oldconfig.length) + " workers ");
		System.out.println("============================================\n");

		System.out.println("\n[MapAddWorker] COLLECT partitions from " + (oldconfig.length - 1)
				+ " workers ======\n");
		AutonomicController[] acAll = new AutonomicController[oldconfig.length];
		int p = 0;
		for (int j = 0; j < oldconfig.length; j++) {
			try {
				acAll[p] = (AutonomicController) oldconfig[j]
						.getFcInterface("autonomic-controller");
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

		// Example: with 3 old subcomponents, 2 of which expose the controller, acAll[0] and
		// acAll[1] are the old workers and acAll[2] is the new one, so the 3 partitions fill every
		// slot.
		acAll[p] = newac;

		if (collect.size() != 0) {
			Task first = (Task) collect.get(0);
			Task last = (Task) collect.get(collect.size() - 1);

			System.out.print("\n[MapAddWorker] SPLIT dataset [" + first.getObject()
					+ "-" + last.getObject() + "] of " + collect.size() + " tasks into "
					+ (oldconfig.length) + " partition\n");
			// oldconfig.length partitions are requested, equal to acAll.length, because the loop
			// below reads lo.get(j) for each slot.
			List<Object> lo = Partition.split(collect, oldconfig.length);

			Partition.showpartitions(lo);

			System.out.println("\n[MapAddWorker] DISTRIBUTE " + (collect.size())
					+ " tasks to " + oldconfig.length + " workers ==\n");

			for (int j = 0; j < acAll.length; j++) {
				acAll[j].execOperation("SetWorkerStatus", new Object[] { lo.get(j) });
			}

			System.out.println("\n============================================");
			System.out.println("         Redistribution COMPLETED             ");
			System.out.println("============================================\n");
		} else {
			System.out
					.println("\n[MapAddWorker] ======= No state to redistribute.... Redistribution COMPLETED =======");
		}

	}
}
