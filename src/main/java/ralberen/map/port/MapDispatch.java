/*
 * Custom multicast dispatcher that splits a list argument into contiguous partitions, one per
 * receiver, each wrapped in a Task. A non-list argument is sent unchanged to every receiver.
 * expectedDispatchSize reports the receiver count, which matches the number of items either
 * dispatch path returns. match decides from the generic signatures whether a client-side parameter
 * type can be dispatched to a server-side type.
 */
package ralberen.map.port;

import ralberen.map.Task;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.objectweb.proactive.core.component.exceptions.ParameterDispatchException;
import org.objectweb.proactive.core.component.type.annotations.multicast.ParamDispatch;

public class MapDispatch implements ParamDispatch, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each receiver gets size/k items and the first size%k receivers get one more. For 10 items
	 * and 3 receivers that gives 4,3,3, so the partitions hold indexes 0-3, 4-6 and 7-9. With 2
	 * items and 3 receivers the lengths are 1,1,0, and the last receiver gets a Task wrapping an
	 * empty list. A receiver count of zero throws ArithmeticException at the modulo.
	 */
	private List<Object> dispatch(List<?> inputParameter, int nbOutputReceivers) throws ParameterDispatchException {
		List<Object> result = new ArrayList<Object>();
		int lenArray[] = new int[nbOutputReceivers];
		for (int i=0; i<lenArray.length; i++)
			lenArray[i]=0;
		int oddpartition = inputParameter.size() % nbOutputReceivers;
		for (int i=0; i<lenArray.length; i++)
			lenArray[i]= inputParameter.size() / nbOutputReceivers;
		for (int i=0; i<oddpartition; i++)
			lenArray[i]++;
		// base advances by each length, so partitions are consecutive, keep list order and
		// together cover every element exactly once.
		int base = 0;
		for (int j=0; j<nbOutputReceivers; j++) {
			Task partition = new Task(makePartition(inputParameter,base,lenArray[j]));
			base = base+lenArray[j];
			result.add(partition);
		}
		return result;
	}

	/**
	 * Copies partlen elements starting at base; if that range would run past the end of the list
	 * an empty list is returned instead. The lengths computed by dispatch always fit.
	 */
	private List<Object> makePartition(List<?> inputParameter,int base,int partlen) {
		List<Object> content = new ArrayList<Object>();
		if (base+partlen<=inputParameter.size()) {
			for (int i=0; i<partlen;i++) {
				content.add(inputParameter.get(base+i));
			}
			return content;
		} else {
			return content;
		}
	}

	public List<Object> dispatch(Object inputParameter, final int nbOutputReceivers) throws ParameterDispatchException {
		if (inputParameter instanceof List) {
			return dispatch((List)inputParameter,nbOutputReceivers);
		}
		// The same object reference is added once per receiver.
		List<Object> result = new ArrayList<Object>();
		for (int i=0; i<nbOutputReceivers; i++)
			result.add(inputParameter);
		return result;
	}

	private int expectedDispatchSize(final List<?> inputParameter, final int nbOutputReceivers) throws ParameterDispatchException {
		return nbOutputReceivers;
	}

	/**
	 * Both list and non-list inputs yield one item per receiver, as dispatch produces.
	 */
	public int expectedDispatchSize(final Object inputParameter, final int nbOutputReceivers) throws ParameterDispatchException {
		if (inputParameter instanceof List) {
			return expectedDispatchSize((List)inputParameter,nbOutputReceivers);
		} else return nbOutputReceivers;
	}
	

    /**
     * The client type must be a parameterized type with exactly one type argument; its element
     * class (the raw type if the argument is itself generic) must be assignable from the server's
     * plain class or from the server's raw type. A plain client class never matches. Example:
     * client List<Task> against server Task gives true.
     */
    public boolean match(final Type clientSideInputParameterType, final Type serverSideInputParameterType)
            throws ParameterDispatchException {

        boolean result = false;
        
        boolean clientSideParamTypeIsParameterizedType = clientSideInputParameterType instanceof ParameterizedType;
        boolean serverSideParamTypeIsParameterizedType = serverSideInputParameterType instanceof ParameterizedType;
        
        Class clientSideClass = null;
        Class clientSideElementsType = null;
        Class clientSideRawType = null;
        Class serverSideClass = null;
        Class serverSideElementsType = null;
        Class serverSideRawType = null;
        if (clientSideParamTypeIsParameterizedType) {
            clientSideRawType = (Class) ((ParameterizedType) clientSideInputParameterType).getRawType();
            if (((ParameterizedType) clientSideInputParameterType).getActualTypeArguments().length != 1) {
                throw new ParameterDispatchException("client side input parameter type " +
                    clientSideInputParameterType + " can only be parameterized with one type");    
            }
            Type cType = ((ParameterizedType) clientSideInputParameterType).getActualTypeArguments()[0]; 
            if (cType instanceof ParameterizedType) {
            	clientSideElementsType = (Class)((ParameterizedType) cType).getRawType();
            } else {
            	clientSideElementsType = (Class) cType;
            }
        } else if (clientSideInputParameterType instanceof Class){
            clientSideClass = (Class) clientSideInputParameterType;
        } else {
            // Wildcards, type variables, generic arrays and similar Type forms are rejected.
            throw new ParameterDispatchException("client side input parameter type " +
                clientSideInputParameterType + " can only be either a parameterized type or a class");
        }
        
        if (serverSideParamTypeIsParameterizedType) {
            serverSideRawType = (Class) ((ParameterizedType) serverSideInputParameterType).getRawType();
            if (((ParameterizedType) serverSideInputParameterType).getActualTypeArguments().length != 1) {
                throw new ParameterDispatchException("server side input parameter type " +
                    serverSideInputParameterType + " can only be parameterized with one type");    
            }
            Type sType = ((ParameterizedType) serverSideInputParameterType).getActualTypeArguments()[0];
            if (sType instanceof ParameterizedType) {
            	serverSideElementsType = (Class) ((ParameterizedType) sType).getRawType();
            } else {
            		
            	serverSideElementsType = (Class) sType;
            }
            serverSideElementsType = (Class) ((ParameterizedType) serverSideInputParameterType).getOwnerType();
        } else if (serverSideInputParameterType instanceof Class) {
            serverSideClass = (Class) serverSideInputParameterType;
        } else {
            throw new ParameterDispatchException("server side input parameter type " +
                serverSideInputParameterType + " is incompatible with " +
                "client side input parameter type " + clientSideInputParameterType);
        }
                
        if (clientSideParamTypeIsParameterizedType) {
            if (serverSideClass != null && clientSideElementsType.isAssignableFrom(serverSideClass)) {
                result = true;
            } else if (serverSideParamTypeIsParameterizedType) {
                result = clientSideElementsType.isAssignableFrom(serverSideRawType);
            }
        } else {
            result = false;
        }
        return result;
    }
    
}
