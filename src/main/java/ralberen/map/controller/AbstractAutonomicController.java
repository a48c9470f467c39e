/*
 * Base for autonomic controllers. Subclasses register named AutonomicOperation objects in their
 * constructors, and callers invoke them by name through execOperation, which wraps the result in a
 * GenericTypeWrapper. A shared knowledge map is seeded with the owning component under
 * "context.parent". The controller's Fractal interface is declared as "autonomic-controller".
 */
package ralberen.map.controller;

import ralberen.AutonomicException;
import ralberen.controller.AutonomicController;
import ralberen.operation.AutonomicOperation;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import org.objectweb.fractal.api.Component;
import org.objectweb.proactive.core.ProActiveRuntimeException;
import org.objectweb.proactive.core.component.controller.AbstractProActiveController;
import org.objectweb.proactive.core.component.type.ProActiveTypeFactoryImpl;
import org.objectweb.proactive.core.util.wrapper.GenericTypeWrapper;

/**
 * Base class for autonomic controller implementations. Provides mechanisms for
 * registering/unregistering/list autonomic operations.
 *
 */
public abstract class AbstractAutonomicController extends
        AbstractProActiveController implements AutonomicController {

    /**
     * Holds registered autonomic operations. This map provides efficient access
     * to operation implementations through their symbolic names.
     */
    protected final Map<String, AutonomicOperation> operationMap;

    /**
     * Hashtable rejects null keys and values, so every entry put here must be non-null.
     */
    protected final Map<String, Object> knowledgeMap = new Hashtable<String, Object>();

    public AbstractAutonomicController(Component owner) {
        super(owner);
        this.operationMap = new Hashtable<String, AutonomicOperation>();
        knowledgeMap.put("context.parent", owner);
    }

    @Override
    protected void setControllerItfType() {
        // The three flags after the signature follow the Fractal createFcItfType order and mark
        // the interface as server-side, optional and not a collection.
        try {
            setItfType(ProActiveTypeFactoryImpl.instance()
                    .createFcItfType(
                            "autonomic-controller",
                            AutonomicController.class.getName(),
                            false,
                            true,
                            false));
        } catch (org.objectweb.fractal.api.factory.InstantiationException e) {
            throw new ProActiveRuntimeException(
                    "Cannot create controller type: " + this.getClass().getName());
        }
    }

    public void autonomicInit(File beske) throws Exception {
    }

    public final void addAutonomicOperation(String id, AutonomicOperation aop) {
        // A null id or operation is skipped silently, and a repeated id replaces the operation
        // registered earlier.
        if ((id != null) && (aop != null)) {
            this.operationMap.put(id, aop);
        }
    }

    public final AutonomicOperation getAutonomicOperation(String id) {
        // The null check avoids Hashtable.get, which throws on a null key.
        return ((id != null) ? this.operationMap.get(id) : null);
    }

    public final GenericTypeWrapper<Object> execOperation(String op,
            Object... params) throws AutonomicException {
        Object result = null;
        AutonomicOperation aop = this.operationMap.get(op);
        // An unknown name is only logged, and the caller still receives a wrapper that holds null.
        if (aop == null) {
            System.err.println(op + " not supported!");
        } else {
            result = aop.execute(params);
        }

        return new GenericTypeWrapper<Object>(result);
    }

    public final String[] listAutonomicOperations() throws AutonomicException {
        return this.operationMap.keySet().toArray(
                new String[this.operationMap.size()]);
    }

    public final Map<String, Object> getKnowledge() {
        // Returns the map itself, so entries added by any caller are seen by every other user of
        // this controller.
        return this.knowledgeMap;
    }

}
