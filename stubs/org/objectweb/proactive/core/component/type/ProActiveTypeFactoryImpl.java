/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component.type;

import java.io.Serializable;
import java.util.Arrays;

import org.objectweb.fractal.api.NoSuchInterfaceException;
import org.objectweb.fractal.api.factory.InstantiationException;
import org.objectweb.fractal.api.type.ComponentType;
import org.objectweb.fractal.api.type.InterfaceType;
import org.objectweb.fractal.api.type.TypeFactory;

/** Builds interface types (with a cardinality) and component types. */
public class ProActiveTypeFactoryImpl implements TypeFactory {

    private static final ProActiveTypeFactoryImpl INSTANCE = new ProActiveTypeFactoryImpl();

    public static ProActiveTypeFactoryImpl instance() {
        return INSTANCE;
    }

    public InterfaceType createFcItfType(String name, String signature, boolean isClient,
            boolean isOptional, boolean isCollection) throws InstantiationException {
        return createFcItfType(name, signature, isClient, isOptional,
                isCollection ? ProActiveInterfaceType.COLLECTION : ProActiveInterfaceType.SINGLETON);
    }

    public ProActiveInterfaceType createFcItfType(String name, String signature, boolean isClient,
            boolean isOptional, String cardinality) throws InstantiationException {
        if (!Arrays.asList(ProActiveInterfaceType.SINGLETON, ProActiveInterfaceType.COLLECTION,
                ProActiveInterfaceType.MULTICAST).contains(cardinality)) {
            throw new InstantiationException("unknown cardinality " + cardinality + " of " + name);
        }
        return new ItfType(name, signature, isClient, isOptional, cardinality);
    }

    public ComponentType createFcType(InterfaceType[] interfaceTypes) throws InstantiationException {
        return new CompType(interfaceTypes.clone());
    }

    private static class ItfType implements ProActiveInterfaceType, Serializable {

        private static final long serialVersionUID = 1L;

        private final String name;

        private final String signature;

        private final boolean client;

        private final boolean optional;

        private final String cardinality;

        ItfType(String name, String signature, boolean client, boolean optional, String cardinality) {
            this.name = name;
            this.signature = signature;
            this.client = client;
            this.optional = optional;
            this.cardinality = cardinality;
        }

        public String getFcItfName() {
            return name;
        }

        public String getFcItfSignature() {
            return signature;
        }

        public boolean isFcClientItf() {
            return client;
        }

        public boolean isFcOptionalItf() {
            return optional;
        }

        public boolean isFcCollectionItf() {
            return COLLECTION.equals(cardinality);
        }

        public boolean isFcMulticastItf() {
            return MULTICAST.equals(cardinality);
        }

        public String getFcCardinality() {
            return cardinality;
        }

        /**
         * Compares only the name and the exact signature string, whereas Fractal subtyping also
         * requires the same client or server role and accepts a signature that is a Java
         * subinterface.
         */
        public boolean isFcSubTypeOf(org.objectweb.fractal.api.Type type) {
            return type instanceof InterfaceType
                    && name.equals(((InterfaceType) type).getFcItfName())
                    && signature.equals(((InterfaceType) type).getFcItfSignature());
        }
    }

    private static class CompType implements ComponentType, Serializable {

        private static final long serialVersionUID = 1L;

        private final InterfaceType[] types;

        CompType(InterfaceType[] types) {
            this.types = types;
        }

        public InterfaceType[] getFcInterfaceTypes() {
            return types.clone();
        }

        public InterfaceType getFcInterfaceType(String name) throws NoSuchInterfaceException {
            for (InterfaceType type : types) {
                // Only an exact name matches in this stub, whereas Julia also matches a collection
                // type by name prefix, so type "foo" answers "foo1".
                if (type.getFcItfName().equals(name)) {
                    return type;
                }
            }
            throw new NoSuchInterfaceException(name);
        }

        /**
         * Only the identical object counts as a subtype here, unlike the Fractal rule, which
         * compares the interface types one by one.
         */
        public boolean isFcSubTypeOf(org.objectweb.fractal.api.Type type) {
            return type == this;
        }
    }
}
