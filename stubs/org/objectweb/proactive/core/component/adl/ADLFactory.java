/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component.adl;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.objectweb.fractal.adl.ADLException;
import org.objectweb.fractal.adl.Factory;
import org.objectweb.fractal.api.Component;
import org.objectweb.fractal.api.control.BindingController;
import org.objectweb.fractal.api.type.InterfaceType;
import org.objectweb.proactive.core.component.Constants;
import org.objectweb.proactive.core.component.controller.AbstractProActiveController;
import org.objectweb.proactive.core.component.identity.ProActiveComponentImpl;
import org.objectweb.proactive.core.component.type.ProActiveTypeFactoryImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Builds components from the Fractal ADL definitions found on the classpath
 * (name with '.' as '/', plus ".fractal"). It reads definition (with extends),
 * interface, component, content, attributes, binding and controller; ${name}
 * in attribute values is taken from the context. Every component is created
 * in this JVM: virtual nodes are ignored.
 */
public class ADLFactory implements Factory {

    private static final Pattern ARGUMENT = Pattern.compile("\\$\\{([^}]*)\\}");

    public Object newComponentType(String name, Map context) throws ADLException {
        return ((Component) newComponent(name, context)).getFcType();
    }

    public Object newComponent(String name, Map context) throws ADLException {
        return build(name, load(name, new HashSet<String>()), context);
    }

    /** The elements of a definition, those of the definition it extends first. */
    private List<Element> load(String name, Set<String> loading) throws ADLException {
        if (!loading.add(name)) {
            throw new ADLException("definition " + name + " extends itself");
        }
        Element root = parse(name.replace('.', '/') + ".fractal");
        List<Element> elements = new ArrayList<Element>();
        // extends is taken as one definition name; Fractal ADL also accepts a comma-separated list
        // of definitions to extend, which this stub would read as a single name.
        String parent = root.getAttribute("extends").trim();
        if (parent.length() > 0) {
            elements.addAll(load(parent, loading));
        }
        elements.addAll(children(root, null));
        return elements;
    }

    private static Element parse(String resource) throws ADLException {
        InputStream in = loader().getResourceAsStream(resource.startsWith("/") ? resource.substring(1) : resource);
        if (in == null) {
            throw new ADLException("no ADL file " + resource + " on the classpath");
        }
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // the DTD named by the DOCTYPE is never fetched
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            try {
                return builder.parse(in).getDocumentElement();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw failure("cannot read " + resource + ": " + e.getMessage(), e);
        }
    }

    private Component build(String name, List<Element> elements, Map context) throws ADLException {
        Map<String, InterfaceType> itfs = new LinkedHashMap<String, InterfaceType>();
        Map<String, Element> subs = new LinkedHashMap<String, Element>();
        List<Element> attributes = new ArrayList<Element>();
        List<Element> bindings = new ArrayList<Element>();
        String contentClass = null;
        String controllerDesc = null;
        try {
            for (Element e : elements) {
                String tag = e.getTagName();
                if (tag.equals("interface")) {
                    String itfName = value(e, "name", context);
                    String cardinality = value(e, "cardinality", context);
                    itfs.put(itfName, ProActiveTypeFactoryImpl.instance().createFcItfType(itfName,
                            value(e, "signature", context), value(e, "role", context).equals("client"),
                            value(e, "contingency", context).equals("optional"),
                            cardinality.length() == 0 ? "singleton" : cardinality));
                } else if (tag.equals("component")) {
                    subs.put(value(e, "name", context), e);
                } else if (tag.equals("content")) {
                    contentClass = value(e, "class", context);
                } else if (tag.equals("controller")) {
                    controllerDesc = value(e, "desc", context);
                } else if (tag.equals("attributes")) {
                    attributes.addAll(children(e, "attribute"));
                } else if (tag.equals("binding")) {
                    bindings.add(e);
                }
            }
            boolean composite = !subs.isEmpty() || contentClass == null;
            Object content = composite ? null
                    : Class.forName(contentClass, true, loader()).getDeclaredConstructor().newInstance();
            ProActiveComponentImpl component = new ProActiveComponentImpl(name,
                    ProActiveTypeFactoryImpl.instance().createFcType(itfs.values().toArray(new InterfaceType[0])),
                    composite ? Constants.COMPOSITE : Constants.PRIMITIVE, content);
            if (controllerDesc != null && !controllerDesc.equals(Constants.PRIMITIVE)
                    && !controllerDesc.equals(Constants.COMPOSITE)) {
                for (Element c : children(parse(controllerDesc), null)) {
                    addControllers(component, c);
                }
            }
            Map<String, Component> built = new LinkedHashMap<String, Component>();
            built.put("this", component);
            for (Map.Entry<String, Element> sub : subs.entrySet()) {
                String definition = value(sub.getValue(), "definition", context);
                List<Element> subElements = new ArrayList<Element>();
                if (definition.length() > 0) {
                    subElements.addAll(load(definition, new HashSet<String>()));
                }
                subElements.addAll(children(sub.getValue(), null));
                Component subComponent = build(sub.getKey(), subElements, context);
                built.put(sub.getKey(), subComponent);
                component.addFcSubComponent(subComponent);
            }
            for (Element a : attributes) {
                // Attributes go straight to setters on the content, found by reflection, and the
                // signature of the attributes element is ignored; Fractal ADL sets them through
                // the component's attribute controller of that signature.
                setAttribute(content, value(a, "name", context), value(a, "value", context));
            }
            for (Element b : bindings) {
                String[] client = value(b, "client", context).split("\\.", 2);
                String[] server = value(b, "server", context).split("\\.", 2);
                if (client.length != 2 || server.length != 2 || !built.containsKey(client[0])
                        || !built.containsKey(server[0])) {
                    throw new ADLException("bad binding " + value(b, "client", context) + " -> "
                            + value(b, "server", context) + " in " + name);
                }
                ((BindingController) built.get(client[0]).getFcInterface(Constants.BINDING_CONTROLLER))
                        .bindFc(client[1], built.get(server[0]).getFcInterface(server[1]));
            }
            return component;
        } catch (ADLException e) {
            throw e;
        } catch (Exception e) {
            throw failure("cannot build component " + name + ": " + e, e);
        }
    }

    /** Adds the controllers listed (as implementation classes) under element e. */
    private static void addControllers(ProActiveComponentImpl component, Element e) throws Exception {
        if (e.getTagName().equals("implementation")) {
            Object controller = Class.forName(e.getTextContent().trim(), true, loader())
                    .getConstructor(Component.class).newInstance(component);
            component.addController((AbstractProActiveController) controller);
        }
        for (Element child : children(e, null)) {
            addControllers(component, child);
        }
    }

    /** Calls set&lt;Name&gt; on the content, the value converted to its parameter type. */
    private static void setAttribute(Object content, String name, String value) throws Exception {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        if (content != null) {
            for (Method m : content.getClass().getMethods()) {
                if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
                    Class<?> t = m.getParameterTypes()[0];
                    Object v = (t == int.class || t == Integer.class) ? Integer.valueOf(value)
                            : (t == long.class || t == Long.class) ? Long.valueOf(value)
                            : (t == double.class || t == Double.class) ? Double.valueOf(value)
                            : (t == boolean.class || t == Boolean.class) ? Boolean.valueOf(value)
                            : (Object) value;
                    m.invoke(content, v);
                    return;
                }
            }
        }
        throw new ADLException("no attribute " + name + " on " + content);
    }

    /** The value of an XML attribute, each ${name} replaced from the context. */
    private static String value(Element e, String attribute, Map context) throws ADLException {
        Matcher m = ARGUMENT.matcher(e.getAttribute(attribute));
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object v = (context == null) ? null : context.get(m.group(1));
            if (v == null) {
                throw new ADLException("no value given for argument " + m.group(1));
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(v)));
        }
        m.appendTail(sb);
        return sb.toString().trim();
    }

    private static ADLException failure(String msg, Exception cause) {
        ADLException e = new ADLException(msg);
        e.initCause(cause);
        return e;
    }

    private static List<Element> children(Element e, String tag) {
        List<Element> elements = new ArrayList<Element>();
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName()))) {
                elements.add((Element) n);
            }
        }
        return elements;
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return (cl != null) ? cl : ADLFactory.class.getClassLoader();
    }
}
