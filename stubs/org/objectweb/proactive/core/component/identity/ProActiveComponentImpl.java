/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component.identity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.objectweb.fractal.api.Component;
import org.objectweb.fractal.api.Interface;
import org.objectweb.fractal.api.NoSuchInterfaceException;
import org.objectweb.fractal.api.Type;
import org.objectweb.fractal.api.control.BindingController;
import org.objectweb.fractal.api.control.IllegalBindingException;
import org.objectweb.fractal.api.control.IllegalContentException;
import org.objectweb.fractal.api.control.IllegalLifeCycleException;
import org.objectweb.fractal.api.control.NameController;
import org.objectweb.fractal.api.type.ComponentType;
import org.objectweb.fractal.api.type.InterfaceType;
import org.objectweb.proactive.core.ProActiveRuntimeException;
import org.objectweb.proactive.core.component.ComponentParameters;
import org.objectweb.proactive.core.component.Constants;
import org.objectweb.proactive.core.component.controller.AbstractProActiveController;
import org.objectweb.proactive.core.component.controller.ComponentParametersController;
import org.objectweb.proactive.core.component.controller.MulticastController;
import org.objectweb.proactive.core.component.controller.ProActiveLifeCycleControllerImpl;
import org.objectweb.proactive.core.component.group.ProxyForComponentInterfaceGroup;
import org.objectweb.proactive.core.component.interception.InputInterceptor;
import org.objectweb.proactive.core.component.interception.OutputInterceptor;
import org.objectweb.proactive.core.component.type.ProActiveInterfaceType;
import org.objectweb.proactive.core.component.type.annotations.multicast.MethodDispatchMetadata;
import org.objectweb.proactive.core.component.type.annotations.multicast.ParamDispatch;
import org.objectweb.proactive.core.component.type.annotations.multicast.ParamDispatchMode;
import org.objectweb.proactive.core.mop.MethodCall;

/**
 * A component of the stand-in, living in this JVM. It is its own binding,
 * content, name, multicast and parameters controller; the lifecycle controller
 * and the controllers of its configuration are separate objects. Its functional
 * server interfaces are dynamic proxies: a call runs the input interceptors,
 * then the content (primitive) or the bound internal interfaces (composite,
 * between the output interceptors), synchronously.
 */
public class ProActiveComponentImpl implements ProActiveComponent, BindingController,
        org.objectweb.fractal.api.control.ContentController, NameController,
        MulticastController, ComponentParametersController {

    private String name;

    private final ComponentType type;

    private final ComponentParameters parameters;

    private final Object content;

    private final List<Component> subComponents = new CopyOnWriteArrayList<Component>();

    private final Map<String, AbstractProActiveController> controllers =
            new ConcurrentHashMap<String, AbstractProActiveController>();

    private final Map<String, Interface> serverItfs = new LinkedHashMap<String, Interface>();

    /** client bindings of a primitive, internal singleton bindings of a composite */
    private final Map<String, Object> bindings = new ConcurrentHashMap<String, Object>();

    private final Map<String, ProxyForComponentInterfaceGroup> groups =
            new ConcurrentHashMap<String, ProxyForComponentInterfaceGroup>();

    /**
     * Builds the component directly in this JVM, whereas ProActive creates components through its
     * factory as active objects on a node.
     */
    public ProActiveComponentImpl(String name, ComponentType type, String hierarchicalType,
            Object content) throws ClassNotFoundException {
        this.name = name;
        this.type = type;
        this.parameters = new ComponentParameters(hierarchicalType);
        this.content = content;
        addController(new ProActiveLifeCycleControllerImpl(this));
        for (InterfaceType itfType : type.getFcInterfaceTypes()) {
            if (!itfType.isFcClientItf()) {
                serverItfs.put(itfType.getFcItfName(), newServerItf(itfType));
                if (((ProActiveInterfaceType) itfType).isFcMulticastItf()) {
                    groups.put(itfType.getFcItfName(), new ProxyForComponentInterfaceGroup());
                }
            }
        }
    }

    /** Adds a controller, replacing the one of the same name. */
    public void addController(AbstractProActiveController controller) {
        controllers.put(controller.getFcItfName(), controller);
    }

    private boolean isComposite() {
        return Constants.COMPOSITE.equals(parameters.getHierarchicalType());
    }

    public Object getFcInterface(String itfName) throws NoSuchInterfaceException {
        Object itf = controllers.get(itfName);
        if (itf == null) {
            itf = serverItfs.get(itfName);
        }
        if (itf == null && (itfName.equals(Constants.BINDING_CONTROLLER)
                || itfName.equals(Constants.NAME_CONTROLLER)
                || itfName.equals(Constants.MULTICAST_CONTROLLER)
                || itfName.equals(Constants.COMPONENT_PARAMETERS_CONTROLLER)
                || (itfName.equals(Constants.CONTENT_CONTROLLER) && isComposite()))) {
            itf = this;
        }
        if (itf == null && itfName.equals(Constants.ATTRIBUTE_CONTROLLER)) {
            itf = content;
        }
        if (itf == null) {
            throw new NoSuchInterfaceException(itfName + " of component " + name);
        }
        return itf;
    }

    public Object[] getFcInterfaces() {
        List<Interface> itfs = new ArrayList<Interface>(serverItfs.values());
        itfs.addAll(controllers.values());
        return itfs.toArray(new Interface[itfs.size()]);
    }

    public Type getFcType() {
        return type;
    }

    public Component getRepresentativeOnThis() {
        return this;
    }

    public Object getReferenceOnBaseObject() {
        return content;
    }

    public String toString() {
        return name;
    }

    // ---- functional server interfaces

    private Interface newServerItf(final InterfaceType itfType) throws ClassNotFoundException {
        Class<?> signature = Class.forName(itfType.getFcItfSignature(), true,
                Thread.currentThread().getContextClassLoader());
        return (Interface) Proxy.newProxyInstance(signature.getClassLoader(),
                new Class<?>[] { signature, Interface.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            if (method.getName().equals("equals")) {
                                return proxy == args[0];
                            }
                            if (method.getName().equals("hashCode")) {
                                return System.identityHashCode(proxy);
                            }
                            return name + "." + itfType.getFcItfName();
                        }
                        if (method.getDeclaringClass() == Interface.class) {
                            if (method.getName().equals("getFcItfOwner")) {
                                return ProActiveComponentImpl.this;
                            }
                            if (method.getName().equals("getFcItfName")) {
                                return itfType.getFcItfName();
                            }
                            if (method.getName().equals("getFcItfType")) {
                                return itfType;
                            }
                            return false;
                        }
                        return serve(itfType, method, args == null ? new Object[0] : args);
                    }
                });
    }

    private Object serve(InterfaceType itfType, Method method, Object[] args) throws Throwable {
        MethodCall call = new MethodCall(method, args);
        List<AbstractProActiveController> ctrls =
                new ArrayList<AbstractProActiveController>(controllers.values());
        for (Object c : ctrls) {
            if (c instanceof InputInterceptor) {
                ((InputInterceptor) c).beforeInputMethodInvocation(call);
            }
        }
        Object result;
        if (!isComposite()) {
            // The content is invoked synchronously on the caller's thread; in ProActive, a call to
            // a server interface is queued as a request on the active object and may return a
            // future.
            result = call(content, method, args);
        } else {
            for (Object c : ctrls) {
                if (c instanceof OutputInterceptor) {
                    ((OutputInterceptor) c).beforeOutputMethodInvocation(call);
                }
            }
            result = forward(itfType.getFcItfName(), method, args);
            for (Object c : ctrls) {
                if (c instanceof OutputInterceptor) {
                    ((OutputInterceptor) c).afterOutputMethodInvocation(call);
                }
            }
        }
        for (Object c : ctrls) {
            if (c instanceof InputInterceptor) {
                ((InputInterceptor) c).afterInputMethodInvocation(call);
            }
        }
        return result;
    }

    /** Sends the call to what the internal side of a composite's interface is bound to. */
    private Object forward(String itfName, Method method, Object[] args) throws Throwable {
        ProxyForComponentInterfaceGroup group = groups.get(itfName);
        if (group == null) {
            Object target = bindings.get(itfName);
            if (target == null) {
                throw new ProActiveRuntimeException(itfName + " of " + name + " is not bound");
            }
            return call(target, method, args);
        }
        Object[] receivers = group.toArray();
        List<?>[] parts = new List<?>[args.length];
        MethodDispatchMetadata metadata = method.getAnnotation(MethodDispatchMetadata.class);
        if (metadata != null && metadata.mode().mode() == ParamDispatchMode.CUSTOM) {
            ParamDispatch dispatch = metadata.mode().customMode().getDeclaredConstructor().newInstance();
            for (int j = 0; j < args.length; j++) {
                parts[j] = dispatch.dispatch(args[j], receivers.length);
            }
        }
        List<Object> results = new ArrayList<Object>();
        for (int i = 0; i < receivers.length; i++) {
            Object[] receiverArgs = new Object[args.length];
            for (int j = 0; j < args.length; j++) {
                receiverArgs[j] = (parts[j] == null) ? args[j] : parts[j].get(i);
            }
            // Each receiver is called in turn and waited for here, whereas ProActive sends a
            // multicast call to the group members as asynchronous requests.
            results.add(call(receivers[i], method, receiverArgs));
        }
        return method.getReturnType() == void.class ? null : results;
    }

    /** Calls on target the method of the same name and parameter count. */
    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        Method m = method;
        if (!method.getDeclaringClass().isInstance(target)) {
            m = null;
            for (Method candidate : target.getClass().getMethods()) {
                if (candidate.getName().equals(method.getName())
                        && candidate.getParameterTypes().length == args.length) {
                    m = candidate;
                    break;
                }
            }
            if (m == null) {
                throw new ProActiveRuntimeException("no method " + method.getName() + " on " + target);
            }
        }
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    // ---- binding controller

    public String[] listFc() {
        List<String> names = new ArrayList<String>(bindings.keySet());
        names.addAll(groups.keySet());
        return names.toArray(new String[names.size()]);
    }

    public Object lookupFc(String itfName) throws NoSuchInterfaceException {
        type.getFcInterfaceType(itfName);
        Object group = groups.get(itfName);
        return (group != null) ? group : bindings.get(itfName);
    }

    public void bindFc(String itfName, Object target) throws NoSuchInterfaceException,
            IllegalBindingException, IllegalLifeCycleException {
        type.getFcInterfaceType(itfName);
        ProxyForComponentInterfaceGroup group = groups.get(itfName);
        if (group != null) {
            group.add(target);
        } else {
            bindings.put(itfName, target);
            if (content instanceof BindingController) {
                ((BindingController) content).bindFc(itfName, target);
            }
        }
    }

    public void unbindFc(String itfName) throws NoSuchInterfaceException,
            IllegalBindingException, IllegalLifeCycleException {
        type.getFcInterfaceType(itfName);
        ProxyForComponentInterfaceGroup group = groups.get(itfName);
        if (group != null) {
            group.clear();
        } else {
            bindings.remove(itfName);
            if (content instanceof BindingController) {
                ((BindingController) content).unbindFc(itfName);
            }
        }
    }

    // ---- content controller

    public Object[] getFcInternalInterfaces() {
        return serverItfs.values().toArray();
    }

    public Object getFcInternalInterface(String itfName) throws NoSuchInterfaceException {
        Object itf = serverItfs.get(itfName);
        if (itf == null) {
            throw new NoSuchInterfaceException(itfName + " of component " + name);
        }
        return itf;
    }

    public Component[] getFcSubComponents() {
        return subComponents.toArray(new Component[0]);
    }

    public void addFcSubComponent(Component component) throws IllegalContentException {
        if (subComponents.contains(component)) {
            throw new IllegalContentException(component + " is already in " + name);
        }
        subComponents.add(component);
    }

    public void removeFcSubComponent(Component component) throws IllegalContentException {
        if (!subComponents.remove(component)) {
            throw new IllegalContentException(component + " is not in " + name);
        }
    }

    // ---- name, multicast and parameters controllers

    public String getFcName() {
        return name;
    }

    public void setFcName(String name) {
        this.name = name;
    }

    public ProxyForComponentInterfaceGroup lookupFcMulticast(String itfName) {
        return groups.get(itfName);
    }

    public ComponentParameters getComponentParameters() {
        return parameters;
    }
}
