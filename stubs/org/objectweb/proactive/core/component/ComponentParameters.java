/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component;

import java.io.Serializable;

/** What a component is made of: here, only whether it is primitive or composite. */
public class ComponentParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String hierarchicalType;

    public ComponentParameters(String hierarchicalType) {
        this.hierarchicalType = hierarchicalType;
    }

    public String getHierarchicalType() {
        return hierarchicalType;
    }
}
