/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component.type.annotations.multicast;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ParamDispatchMetadata {

    ParamDispatchMode mode();

    Class<? extends ParamDispatch> customMode() default ParamDispatch.class;
}
