/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component;

import org.objectweb.fractal.api.Component;
import org.objectweb.fractal.api.NoSuchInterfaceException;
import org.objectweb.proactive.core.component.controller.ComponentParametersController;
import org.objectweb.proactive.core.component.controller.MulticastController;
import org.objectweb.proactive.core.component.identity.ProActiveComponent;

/** Shortcuts to the controllers of a component. */
public class Fractive {

    public static MulticastController getMulticastController(Component component)
            throws NoSuchInterfaceException {
        return (MulticastController) component.getFcInterface(Constants.MULTICAST_CONTROLLER);
    }

    public static ComponentParametersController getComponentParametersController(
            ProActiveComponent component) throws NoSuchInterfaceException {
        return (ComponentParametersController) component
                .getFcInterface(Constants.COMPONENT_PARAMETERS_CONTROLLER);
    }
}
