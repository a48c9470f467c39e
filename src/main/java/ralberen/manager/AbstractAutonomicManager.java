package ralberen.manager;

import ralberen.AutonomicException;
import ralberen.AutonomicServerManager;
import ralberen.controller.AutonomicController;
import ralberen.manager.beans.QoSItemBean;
import ralberen.manager.map.impl.Constants;
import ralberen.manager.operations.ManagerCommand;
import ralberen.manager.operations.ManagerOperation;

import java.util.HashMap;
import java.util.Map;

import org.kie.api.io.ResourceType;
import org.kie.api.runtime.KieSession;
import org.kie.api.runtime.rule.FactHandle;
import org.kie.internal.utils.KieHelper;
import org.objectweb.fractal.api.NoSuchInterfaceException;
import org.objectweb.fractal.api.control.BindingController;
import org.objectweb.fractal.api.control.LifeCycleController;

/**
 * Base class of the autonomic managers.
 * The manager is bound to the autonomic controller of the managed component,
 * keeps the commands it can execute and runs the control loop: every
 * {@link Constants#MANAGER_SLEEP_TIME} ms it collects the QoS values
 * ({@link #setupQoS()}) and fires the rules of the contract on them.
 */
public abstract class AbstractAutonomicManager implements AutonomicServerManager,
        BindingController, LifeCycleController {

    protected AutonomicController managedAutonomicController;

    private Map<ManagerOperation, ManagerCommand> operations = new HashMap<ManagerOperation, ManagerCommand>();

    private KieSession session;

    private Map<Class<?>, FactHandle> facts = new HashMap<Class<?>, FactHandle>();

    private volatile Thread loop;

    private String fcState = STOPPED;

    /**
     * Collects the QoS values and adds them to the manager.
     */
    protected abstract void setupQoS();

    /**
     * Adds a method to the set of monitored methods.
     */
    public abstract void addMethodToMonitor(String data);

    /**
     * Registers the command executing an operation.
     */
    public void addAutomomicOperation(ManagerOperation op, ManagerCommand cmd) {
        operations.put(op, cmd);
    }

    /**
     * Returns the command executing an operation, or null when there is none.
     */
    public ManagerCommand lookupOperation(ManagerOperation op) {
        return operations.get(op);
    }

    /**
     * Compiles the contract (Drools rules) and uses it from now on.
     * @throws AutonomicException when the contract does not compile
     */
    public synchronized void commitContract(String drl) {
        KieSession newSession;
        try {
            newSession = new KieHelper().addContent(drl, ResourceType.DRL).build().newKieSession();
        } catch (RuntimeException e) {
            throw new AutonomicException("The contract does not compile: " + e.getMessage());
        }
        if (session != null)
            session.dispose();
        session = newSession;
        facts.clear();
    }

    /**
     * Gives a QoS value to the contract. With <code>update</code> the bean
     * replaces the fact of the same class given before.
     */
    public synchronized void addQoSItem(QoSItemBean<?> bean, boolean update) {
        if (session == null)
            return;
        FactHandle handle = facts.get(bean.getClass());
        if (update && handle != null)
            session.update(handle, bean);
        else
            facts.put(bean.getClass(), session.insert(bean));
    }

    /**
     * Fires the rules of the contract on the current QoS values.
     */
    protected synchronized void fireRules() {
        if (session != null)
            session.fireAllRules();
    }

    /**
     * One cycle of the control loop.
     */
    protected void controlCycle() {
        setupQoS();
        fireRules();
    }

    /**
     * Starts the control loop.
     */
    public void initAutonomicManager() {
        if (loop != null)
            return;
        loop = new Thread(new Runnable() {
            public void run() {
                while (loop == Thread.currentThread()) {
                    try {
                        Thread.sleep(Constants.MANAGER_SLEEP_TIME);
                    } catch (InterruptedException e) {
                        return;
                    }
                    try {
                        controlCycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "autonomic-manager-loop");
        loop.setDaemon(true);
        loop.start();
    }

    // BindingController

    public String[] listFc() {
        return new String[] { Constants.MANAGER_CLIENT_ITF_TO_AUTONOMIC_CONTROLLER };
    }

    public Object lookupFc(String itf) throws NoSuchInterfaceException {
        checkItf(itf);
        return managedAutonomicController;
    }

    public void bindFc(String itf, Object target) throws NoSuchInterfaceException {
        checkItf(itf);
        managedAutonomicController = (AutonomicController) target;
    }

    public void unbindFc(String itf) throws NoSuchInterfaceException {
        checkItf(itf);
        managedAutonomicController = null;
    }

    private void checkItf(String itf) throws NoSuchInterfaceException {
        if (!Constants.MANAGER_CLIENT_ITF_TO_AUTONOMIC_CONTROLLER.equals(itf))
            throw new NoSuchInterfaceException(itf);
    }

    // LifeCycleController

    public synchronized String getFcState() {
        return fcState;
    }

    public synchronized void startFc() {
        if (STARTED.equals(fcState))
            return;
        initAutonomicManager();
        fcState = STARTED;
    }

    public synchronized void stopFc() {
        Thread t = loop;
        loop = null;
        if (t != null)
            t.interrupt();
        fcState = STOPPED;
    }
}
