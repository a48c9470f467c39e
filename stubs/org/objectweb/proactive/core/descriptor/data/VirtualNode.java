/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.descriptor.data;

/** A virtual node named in a deployment descriptor; the stand-in deploys all locally. */
public class VirtualNode {

    private final String name;

    public VirtualNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
