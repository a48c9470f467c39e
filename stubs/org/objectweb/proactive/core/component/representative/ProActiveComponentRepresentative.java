/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component.representative;

import org.objectweb.fractal.api.Component;

/** A remote reference on a component; the stand-in, being local, has none. */
public interface ProActiveComponentRepresentative extends Component {

    Object getStubOnBaseObject();
}
