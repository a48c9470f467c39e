/*
 * Launcher for the map test. It sets the ProActive/Fractal system properties and builds the
 * "testcase" component from ADL, passing the worker definition and the rules file path in the
 * context. It then starts the component and sends the same list of 60 tasks through the
 * partitioning getService 100 times, two seconds apart.
 */
package ralberen.map.test.impl;

import ralberen.map.Task;
import ralberen.map.port.MulticastTestItf1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.objectweb.fractal.adl.Factory;
import org.objectweb.fractal.api.Component;
import org.objectweb.fractal.api.NoSuchInterfaceException;
import org.objectweb.fractal.util.Fractal;
import org.objectweb.proactive.core.component.adl.FactoryFactory;

public class Test  {

	private static final long serialVersionUID=1;

	public static void main(String[] args) throws NoSuchInterfaceException, Exception {
		Properties programProperties = System.getProperties();
		programProperties.setProperty("java.security.manager", "");
		programProperties.setProperty("java.security.policy", "proactive.java.policy");
		programProperties.setProperty("fractal.provider","org.objectweb.proactive.core.component.Fractive");
		programProperties.setProperty("log4j.configuration", "file:proactive-log4j");
		// The properties are installed before the factory is obtained and the components are
		// created.
		System.setProperties(programProperties);
		Factory f =   FactoryFactory.getFactory();
		Map context = new HashMap();
		String actualtestcase;
		int p=60;
		System.out.println("///////////////////////////////////////////////////////////");
		System.out.println(" Runnning on a dataset of "+p+" tasks......................");
		System.out.println("///////////////////////////////////////////////////////////");
		actualtestcase = "ralberen.map.test.adl.testcase";
		context.put("worker","ralberen.map.test.adl.worker");
		context.put("rulespath","src/main/resources/ralberen/manager/map/adl/rules.drl");
		Component testcase  = (Component) f.newComponent(actualtestcase, context);
		Fractal.getLifeCycleController(testcase).startFc();
		// The interface name must match the one declared in the testcase ADL.
		MulticastTestItf1 root1 = (MulticastTestItf1) testcase.getFcInterface("runTestItf-01");
		List<Task> ts = getParam(p,false);
		for (int i=0; i<100; i++) {
			root1.getService(ts);
			Thread.sleep(2000);
			System.out.println("");
		}
		System.out.println("End of computation...........");
	}
	
	/**
	 * With broadcast false the tasks carry 0..n-1, e.g. 0..59 for n=60. With broadcast true all n
	 * tasks carry one random value, normally in [0,n).
	 */
	private static List<Task> getParam(int n,boolean broadcast) {
		List<Task> ts = new ArrayList<Task>();
		Random rand = new Random();
		int v = Math.abs(rand.nextInt())%n;
			for (int i=0; i<n; i++) {
				if (broadcast)
					ts.add(new Task(new Integer(v)));
				else
					ts.add(new Task(new Integer(i)));				
			}
		return ts;
	}
}
