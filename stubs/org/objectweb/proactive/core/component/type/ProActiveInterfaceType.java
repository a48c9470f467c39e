/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component.type;

import org.objectweb.fractal.api.type.InterfaceType;

public interface ProActiveInterfaceType extends InterfaceType {

    String SINGLETON = "singleton";

    String COLLECTION = "collection";

    String MULTICAST = "multicast";

    boolean isFcMulticastItf();

    String getFcCardinality();
}
