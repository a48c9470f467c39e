/*
 * Serializable wrapper around one payload, either a list partition (non-primitive) or a single
 * String or Integer (primitive). Equality and hashing are delegated to the payload.
 */
package ralberen.map;

import java.io.Serializable;
import java.util.List;

public class Task implements Serializable{

    
    private static final long serialVersionUID = 1L;
    private Object content;
    
    /**
     * Only the list constructor clears this flag; the no-argument, String and Integer constructors
     * keep it true.
     */
    private boolean isPrimitive=true;
    
    public Task() {
        super();
    }
    
    public Task(List<Object> part_content) {
           content=part_content;
        isPrimitive=false;
    }
    
    public boolean isPrimitive() {
        return isPrimitive;
    }
    
    
    public Task(String msg) {
       content=msg;
    }
    
    public Task(Integer i) {
        content=i;
     }
   
    public Object getObject() { 
       return content;
    }
    
    /**
     * A list payload reports its element count, so a three-element partition gives 3; any other
     * payload, including null, counts as 1.
     */
    public int size() {
        if (content instanceof List) {
            return ((List) content).size();
        }
        return 1;
    }
    
   public boolean equals(Object obj) {
       if (obj instanceof Task) 
           return this.content.equals(((Task) obj).getObject());
       else
           return false;
   }
   
   public int hashCode() {
       return this.content.hashCode();
   }
   
}
