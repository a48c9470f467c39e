/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component.controller;

import java.io.Serializable;

import org.objectweb.fractal.api.Component;
import org.objectweb.fractal.api.Interface;
import org.objectweb.fractal.api.Type;
import org.objectweb.fractal.api.type.InterfaceType;

/** Base class of controllers: a controller is an interface of its owner, named by its type. */
public abstract class AbstractProActiveController implements Interface, Serializable {

    private static final long serialVersionUID = 1L;

    protected Component owner;

    private InterfaceType itfType;

    public AbstractProActiveController(Component owner) {
        this.owner = owner;
        setControllerItfType();
    }

    protected abstract void setControllerItfType();

    protected void setItfType(InterfaceType itfType) {
        this.itfType = itfType;
    }

    public Component getFcItfOwner() {
        return owner;
    }

    public String getFcItfName() {
        return itfType.getFcItfName();
    }

    public Type getFcItfType() {
        return itfType;
    }

    public boolean isFcInternalItf() {
        return false;
    }
}
