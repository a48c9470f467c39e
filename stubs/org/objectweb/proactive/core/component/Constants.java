/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component;

/** Names of the controllers every component of the stand-in offers. */
public interface Constants {

    String BINDING_CONTROLLER = "binding-controller";

    String CONTENT_CONTROLLER = "content-controller";

    String LIFECYCLE_CONTROLLER = "lifecycle-controller";

    String NAME_CONTROLLER = "name-controller";

    String MULTICAST_CONTROLLER = "multicast-controller";

    String COMPONENT_PARAMETERS_CONTROLLER = "component-parameters-controller";

    String ATTRIBUTE_CONTROLLER = "attribute-controller";

    String PRIMITIVE = "primitive";

    String COMPOSITE = "composite";
}
