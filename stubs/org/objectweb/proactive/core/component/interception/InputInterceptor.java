/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component.interception;

import org.objectweb.proactive.core.mop.MethodCall;

/** A controller called around each call that enters its component. */
public interface InputInterceptor {

    void beforeInputMethodInvocation(MethodCall methodCall);

    void afterInputMethodInvocation(MethodCall methodCall);
}
