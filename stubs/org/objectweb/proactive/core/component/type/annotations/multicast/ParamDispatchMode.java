/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component.type.annotations.multicast;

/**
 * Only two modes here, unlike ProActive, which also has ONE_TO_ONE and ROUND_ROBIN.
 */
public enum ParamDispatchMode {
    /** every receiver gets the same parameter */
    BROADCAST,
    /** the parameter is split by the class given as customMode */
    CUSTOM
}
