/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.descriptor.data;

/** A deployment descriptor: the virtual nodes it lists. */
public class ProActiveDescriptor {

    private final VirtualNode[] virtualNodes;

    public ProActiveDescriptor(VirtualNode[] virtualNodes) {
        this.virtualNodes = virtualNodes;
    }

    public VirtualNode[] getVirtualNodes() {
        return virtualNodes.clone();
    }
}
