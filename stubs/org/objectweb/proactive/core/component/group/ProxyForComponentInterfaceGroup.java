/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component.group;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server interfaces bound to a multicast interface. A copy-on-write list,
 * so that a call that is running keeps the group it started with.
 */
public class ProxyForComponentInterfaceGroup extends CopyOnWriteArrayList<Object> {

    private static final long serialVersionUID = 1L;

    public ProxyForComponentInterfaceGroup getDelegatee() {
        return this;
    }
}
