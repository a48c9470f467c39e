/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component.identity;

import org.objectweb.fractal.api.Component;

public interface ProActiveComponent extends Component {

    /** The component as seen from outside: in the stand-in, the component itself. */
    Component getRepresentativeOnThis();

    /** The content object of a primitive component; null for a composite. */
    Object getReferenceOnBaseObject();
}
