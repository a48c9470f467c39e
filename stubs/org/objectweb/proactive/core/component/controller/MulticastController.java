/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component.controller;

import org.objectweb.proactive.core.component.group.ProxyForComponentInterfaceGroup;

/** Gives the group of interfaces bound to a multicast interface. */
public interface MulticastController {

    ProxyForComponentInterfaceGroup lookupFcMulticast(String itfName);
}
