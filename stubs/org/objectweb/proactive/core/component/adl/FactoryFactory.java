/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component.adl;

import org.objectweb.fractal.adl.ADLException;
import org.objectweb.fractal.adl.Factory;

/** Gives the factory that builds components from Fractal ADL definitions. */
public class FactoryFactory {

    public static Factory getFactory() throws ADLException {
        return new ADLFactory();
    }
}
