/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component.type.annotations.multicast;

import java.lang.reflect.Type;
import java.util.List;

import org.objectweb.proactive.core.component.exceptions.ParameterDispatchException;

/** Splits a parameter of a multicast call among the receivers. */
public interface ParamDispatch {

    List<Object> dispatch(Object inputParameter, int nbOutputReceivers)
            throws ParameterDispatchException;

    int expectedDispatchSize(Object inputParameter, int nbOutputReceivers)
            throws ParameterDispatchException;

    boolean match(Type clientSideInputParameterType, Type serverSideInputParameterType)
            throws ParameterDispatchException;
}
