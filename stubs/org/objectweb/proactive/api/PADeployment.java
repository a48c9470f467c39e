/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.objectweb.proactive.core.ProActiveException;
import org.objectweb.proactive.core.descriptor.data.ProActiveDescriptor;
import org.objectweb.proactive.core.descriptor.data.VirtualNode;
import org.w3c.dom.NodeList;

/** Reads deployment descriptors. */
public class PADeployment {

    /**
     * Reads the virtualNode elements of the descriptor at path: a file, or else
     * a classpath resource.
     */
    public static ProActiveDescriptor getProactiveDescriptor(String path) throws ProActiveException {
        try {
            InputStream in = new File(path).isFile() ? new FileInputStream(path)
                    : PADeployment.class.getClassLoader().getResourceAsStream(path);
            if (in == null) {
                throw new ProActiveException("no deployment descriptor at " + path);
            }
            NodeList nodes;
            try {
                nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                        .getElementsByTagName("virtualNode");
            } finally {
                in.close();
            }
            VirtualNode[] vns = new VirtualNode[nodes.getLength()];
            for (int i = 0; i < vns.length; i++) {
                // Only each virtualNode's name is kept; the real ProActive reads the rest of the
                // descriptor too, such as the JVMs and processes that create the nodes.
                vns[i] = new VirtualNode(((org.w3c.dom.Element) nodes.item(i)).getAttribute("name"));
            }
            return new ProActiveDescriptor(vns);
        } catch (ProActiveException e) {
            throw e;
        } catch (Exception e) {
            throw new ProActiveException("cannot read deployment descriptor " + path, e);
        }
    }
}
