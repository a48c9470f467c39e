/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component.controller;

import org.objectweb.proactive.core.component.ComponentParameters;

public interface ComponentParametersController {

    ComponentParameters getComponentParameters();
}
