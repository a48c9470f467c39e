/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component.controller;

import org.objectweb.fractal.api.Component;
import org.objectweb.fractal.api.NoSuchInterfaceException;
import org.objectweb.fractal.api.control.IllegalLifeCycleException;
import org.objectweb.fractal.api.control.LifeCycleController;
import org.objectweb.fractal.api.factory.InstantiationException;
import org.objectweb.fractal.util.Fractal;
import org.objectweb.proactive.core.ProActiveRuntimeException;
import org.objectweb.proactive.core.component.Constants;
import org.objectweb.proactive.core.component.Fractive;
import org.objectweb.proactive.core.component.identity.ProActiveComponent;
import org.objectweb.proactive.core.component.type.ProActiveTypeFactoryImpl;

/**
 * Default lifecycle controller: a composite starts (stops) its sub-components,
 * a primitive its content when the content is a lifecycle controller.
 */
public class ProActiveLifeCycleControllerImpl extends AbstractProActiveController
        implements LifeCycleController {

    private static final long serialVersionUID = 1L;

    protected String fcState = STOPPED;

    public ProActiveLifeCycleControllerImpl(Component owner) {
        super(owner);
    }

    @Override
    protected void setControllerItfType() {
        try {
            setItfType(ProActiveTypeFactoryImpl.instance().createFcItfType(
                    Constants.LIFECYCLE_CONTROLLER, LifeCycleController.class.getName(),
                    false, false, false));
        } catch (InstantiationException e) {
            throw new ProActiveRuntimeException("Cannot create controller type: "
                    + getClass().getName());
        }
    }

    public String getFcState() {
        return fcState;
    }

    public void startFc() {
        startFc((short) 0);
    }

    public void stopFc() {
        stopFc((short) 0);
    }

    public void startFc(short mode) {
        propagate(true);
        // Only the state string changes in this stub and nothing here reads fcState, whereas in
        // ProActive a stopped component does not serve functional calls.
        fcState = STARTED;
    }

    public void stopFc(short mode) {
        propagate(false);
        fcState = STOPPED;
    }

    private void propagate(boolean start) {
        try {
            String kind = Fractive.getComponentParametersController((ProActiveComponent) owner)
                    .getComponentParameters().getHierarchicalType();
            if (Constants.COMPOSITE.equals(kind)) {
                for (Component sub : Fractal.getContentController(owner).getFcSubComponents()) {
                    change(Fractal.getLifeCycleController(sub), start);
                }
            } else {
                Object content = ((ProActiveComponent) owner).getReferenceOnBaseObject();
                if (content instanceof LifeCycleController) {
                    change((LifeCycleController) content, start);
                }
            }
        } catch (NoSuchInterfaceException e) {
            throw new ProActiveRuntimeException(e.getMessage(), e);
        } catch (IllegalLifeCycleException e) {
            throw new ProActiveRuntimeException(e.getMessage(), e);
        }
    }

    private static void change(LifeCycleController lcc, boolean start)
            throws IllegalLifeCycleException {
        if (start) {
            lcc.startFc();
        } else {
            lcc.stopFc();
        }
    }
}
