/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component.interception;

import org.objectweb.proactive.core.mop.MethodCall;

/** A controller called around each call that a composite forwards inside. */
public interface OutputInterceptor {

    void beforeOutputMethodInvocation(MethodCall methodCall);

    void afterOutputMethodInvocation(MethodCall methodCall);
}
