/*
 * Lifecycle controller that separates real starting and stopping from the standard Fractal calls.
 * stopFc(short) does nothing and startFc(short) keeps the ProActive default, while
 * autonomicStartFc and autonomicStopFc do the work. For a composite, both autonomic methods pass
 * the sub-components through filter, which drops any whose active object is an
 * AutonomicServerManager or AutonomicClientManager, and then start or stop only the rest, leaving
 * manager components untouched. autonomicStartFc first checks that every compulsory client
 * interface is bound, and both methods set fcState only after the sub-components have been
 * handled.
 */
package ralberen.map.controller;

import ralberen.AutonomicClientManager;
import ralberen.AutonomicServerManager;

import java.util.Vector;

import org.objectweb.fractal.api.Component;
import org.objectweb.fractal.api.Interface;
import org.objectweb.fractal.api.NoSuchInterfaceException;
import org.objectweb.fractal.api.control.ContentController;
import org.objectweb.fractal.api.control.IllegalLifeCycleException;
import org.objectweb.fractal.api.control.LifeCycleController;
import org.objectweb.fractal.api.type.ComponentType;
import org.objectweb.fractal.api.type.InterfaceType;
import org.objectweb.fractal.util.Fractal;
import org.objectweb.proactive.core.ProActiveRuntimeException;
import org.objectweb.proactive.core.component.Fractive;
import org.objectweb.proactive.core.component.controller.ComponentParametersController;
import org.objectweb.proactive.core.component.controller.ProActiveLifeCycleControllerImpl;
import org.objectweb.proactive.core.component.group.ProxyForComponentInterfaceGroup;
import org.objectweb.proactive.core.component.identity.ProActiveComponent;
import org.objectweb.proactive.core.component.representative.ProActiveComponentRepresentative;
import org.objectweb.proactive.core.component.type.ProActiveInterfaceType;

public class LifeCycleControllerImpl extends ProActiveLifeCycleControllerImpl {

    private static final long serialVersionUID = 2383103386061804312L;

    /**
     * Construct a new controller
     * 
     * @param component
     *            The component to which this controller belongs
     */
    public LifeCycleControllerImpl(Component component) {
        super(component);
    }

    /*
     * autonomicStopFc stops, on a composite component, all the internal
     * components that are not managers and then marks this component as
     * stopped.
     */
    public void autonomicStopFc() {

        try {
            // The hierarchical type comes from the component-parameters controller. Only a
            // "composite" has sub-components to stop, and a primitive just changes state.
            String hierarchical_type = ((ComponentParametersController) getFcItfOwner()
                    .getFcInterface("component-parameters-controller"))
                    .getComponentParameters().getHierarchicalType();
            if (hierarchical_type.equals("composite")) {
                // stop internal components
                Component[] inner_components = ((ContentController) getFcItfOwner()
                        .getFcInterface("content-controller"))
                        .getFcSubComponents();
                // filter components
                Component[] functionalComponents = filter(inner_components);

                // filter returns null when every sub-component is a manager; the null test in the
                // loop condition covers that case.
                for (int i = 0; functionalComponents != null && i < functionalComponents.length; i++) {
                    ((LifeCycleController) functionalComponents[i]
                            .getFcInterface("lifecycle-controller")).stopFc();
                }
            }

            // Reached only if every stopFc above succeeded, because a failure throws before the
            // state changes.
            fcState = STOPPED;

        } catch (NoSuchInterfaceException e) {
            // Both checked Fractal exceptions are rethrown unchecked with the original as cause,
            // and fcState keeps its old value.
            throw new ProActiveRuntimeException(e.getMessage(), e);
        } catch (IllegalLifeCycleException e) {
            throw new ProActiveRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * filter the inner components list. It return a list of component that
     * aren't manager
     *
     * @return a list of component that aren't manager, or null if there is none
     */
    private Component[] filter(Component[] inner_components) {
        // Collects the non-manager sub-components, keeping their original order.
        Vector<Component> vCmp = new Vector<Component>();
        for (Component cmp : inner_components) {
            // get the AO reference
            Object baseObject = null;
            // For a remote representative the stub of the active object is inspected; for a local
            // component the base object itself is used.
            if (cmp instanceof ProActiveComponentRepresentative)
                baseObject = ((ProActiveComponentRepresentative) cmp)
                        .getStubOnBaseObject();
            else
                baseObject = ((ProActiveComponent) cmp)
                        .getReferenceOnBaseObject();
            // exclude the server/client manager
            if (!((baseObject instanceof AutonomicServerManager) || (baseObject instanceof AutonomicClientManager)))
                vCmp.add(cmp);
        }
        // Returns null instead of an empty array, and both callers test for it in their loop
        // condition.
        if (vCmp.size() == 0)
            return null;
        return vCmp.toArray(new Component[vCmp.size()]);
    }

    @Override
    public void stopFc(short mode) {
        // stop requests are ignored here; see autonomicStopFc
    }

    public void autonomicStartFc() {
        // try to start the component to which this controller belongs

        try {
            InterfaceType[] itfTypes = ((ComponentType) getFcItfOwner()
                    .getFcType()).getFcInterfaceTypes();
            // Only client interfaces that are not optional are checked; server and optional
            // interfaces may stay unbound.
            for (int i = 0; i < itfTypes.length; i++) {
                if ((itfTypes[i].isFcClientItf())
                        && !itfTypes[i].isFcOptionalItf()) {
                    if (itfTypes[i].isFcCollectionItf()) {
                        // Members of a collection interface are named by the type name plus a
                        // suffix, so they are found by prefix among the owner's actual interfaces.
                        Object[] itfs = owner.getFcInterfaces();

                        // check at runtime
                        for (int j = 0; j < itfs.length; j++) {
                            Interface itf = (Interface) itfs[j];
                            if (itf.getFcItfName().startsWith(
                                    itfTypes[i].getFcItfName())) {
                                // A member whose name equals the type name exactly has no suffix
                                // and is rejected.
                                if (itf.getFcItfName().equals(
                                        itfTypes[i].getFcItfName())) {
                                    throw new IllegalLifeCycleException(
                                            "invalid collection interface name at runtime (suffix required)");
                                } else {
                                    // found a collection's member, check if
                                    // bound
                                    if (Fractal.getBindingController(owner)
                                            .lookupFc(itf.getFcItfName()) == null) {
                                        // Any suffixed member without a binding fails the start.
                                        // For example, with a collection type "workers", an
                                        // unbound interface "workers1" throws here.
                                        throw new IllegalLifeCycleException(
                                                "compulsory collection client interface "
                                                        + itfTypes[i]
                                                                .getFcItfName()
                                                        + " in component "
                                                        + Fractal
                                                                .getNameController(
                                                                        getFcItfOwner())
                                                                .getFcName()
                                                        + " is not bound. ");
                                    }
                                }
                            }
                        }
                    } else if (((ProActiveInterfaceType) itfTypes[i])
                            .isFcMulticastItf()) {
                        // check if empty
                        ProxyForComponentInterfaceGroup clientSideProxy = Fractive
                                .getMulticastController(getFcItfOwner())
                                .lookupFcMulticast(itfTypes[i].getFcItfName());
                        // A multicast interface counts as bound when its group proxy has at least
                        // one member; an empty group fails the start.
                        if (clientSideProxy.getDelegatee().isEmpty()) {
                            throw new IllegalLifeCycleException(
                                    "compulsory multicast client interface "
                                            + itfTypes[i].getFcItfName()
                                            + " in component "
                                            + Fractal
                                                    .getNameController(
                                                            getFcItfOwner())
                                                    .getFcName()
                                            + " is not bound. ");
                        }
                    } else if ((((ProActiveInterfaceType) itfTypes[i])
                            .getFcCardinality().equals("singleton") || ((ProActiveInterfaceType) itfTypes[i])
                            .getFcCardinality().equals("gathercast"))
                            && Fractal.getBindingController(getFcItfOwner())
                                    .lookupFc(itfTypes[i].getFcItfName()) == null) {
                        // Reached for a singleton or gathercast interface that lookupFc reports as
                        // unbound. Other cardinalities get no check in this branch.
                        throw new IllegalLifeCycleException(
                                "compulsory client interface "
                                        + itfTypes[i].getFcItfName()
                                        + " in component "
                                        + Fractal.getNameController(
                                                getFcItfOwner()).getFcName()
                                        + " is not bound. ");
                    }
                }
            }

            // Unlike autonomicStopFc, this looks up the parameters controller through Fractive and
            // the sub-components through Fractal's helper.
            String hierarchical_type = Fractive
                    .getComponentParametersController(
                            (ProActiveComponent) getFcItfOwner())
                    .getComponentParameters().getHierarchicalType();
            if (hierarchical_type.equals("composite")) {
                // start internal components
                Component[] inner_components = Fractal
                        .getContentController(getFcItfOwner())
                        .getFcSubComponents();
                // filter components
                Component[] functionalComponents = filter(inner_components);

                // Sub-components are started only after every interface check above has passed.
                for (int i = 0; functionalComponents != null && i < functionalComponents.length; i++) {
                    ((LifeCycleController) functionalComponents[i]
                            .getFcInterface("lifecycle-controller")).startFc();
                }
            }
            // STARTED is set only when all checks and all sub-component starts have succeeded.
            fcState = STARTED;
        } catch (NoSuchInterfaceException nsie) {
            // Checked exceptions from the checks and starts are rethrown as
            // ProActiveRuntimeException, leaving fcState unchanged.
            throw new ProActiveRuntimeException(nsie.getMessage(), nsie);
        } catch (IllegalLifeCycleException ilce) {
            throw new ProActiveRuntimeException(ilce.getMessage(), ilce);
        }

    }

    @Override
    public void startFc(short mode) {
        // Standard start requests keep the inherited ProActive behaviour and do not go through the
        // checks in autonomicStartFc.
        super.startFc(mode);
    }

}
