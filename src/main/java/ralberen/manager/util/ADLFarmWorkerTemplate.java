package ralberen.manager.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * 
 * This class defines a template for a ADL file description of worker
 * components and is responsible of creating new ADL files of worker
 * components, fill the missing parameters as its argument and save where a
 * gathercast manager requires.
 * 
 *
 */
public class ADLFarmWorkerTemplate {
	private String adlDir;
	private String workerADLDefinition;
	private String slaveNodeName="";
	private StringBuffer tplBuffer;
	
	 public ADLFarmWorkerTemplate() {
	     super();
	        tplBuffer = new StringBuffer();
	}
	
	
	public void setAdlDir(String adlDir) {
		this.adlDir = adlDir;
	}
	
	public void setWorkerADLDefinition(String workerADLDefinition) {
		this.workerADLDefinition = workerADLDefinition;
	}
	
	public void setSlaveNodeName(String nodeName) {
		this.slaveNodeName = nodeName;
	}
	
        private String workerName;

            public void setWorkerName(String name) {
                this.workerName = name;
            }

	
    /**
     * Only appends to the buffer, so clear must be called before building a second worker;
     * otherwise both definitions end up in one file. The definition name is adlDir and workerName
     * joined by a dot, e.g. "adl" and "w3" give "adl.w3".
     */
    public void build (){

        String fName = this.adlDir+"."+this.workerName;
        // populate template file with default values
        tplBuffer.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n");
        tplBuffer.append("<!DOCTYPE definition PUBLIC \"-//objectweb.org//DTD Fractal ADL 2.0//EN\" ");
        tplBuffer.append("\"classpath://org/objectweb/proactive/core/component/adl/xml/proactive.dtd\">");
        tplBuffer
                .append("<definition name=\""+fName+"\"" +" extends=\""+workerADLDefinition+"\">\n");
        // The worker is placed on a single virtual node named by slaveNodeName, which is an empty
        // string when no node name was set.
        tplBuffer.append("<virtual-node name=\""+this.slaveNodeName+"\" cardinality=\"single\"/>\n");
        tplBuffer.append("</definition>\n");
    }
		
	/**
	 * Writes the built template to the given file.
	 */
	public void saveFile(String path) throws IOException {
	        // An existing file at path is overwritten. Nothing is written if build has not run.
	        FileOutputStream outputStream = new FileOutputStream(path);
	        PrintWriter out = new PrintWriter(new OutputStreamWriter(outputStream));
	        out.print(tplBuffer.toString());
	        out.close();
	}	
	
    /**
     * Clear all previous filled data. This is used to reuse the object.
     */
	public void clear(){
		// StringBuffer.delete limits the end index to the current length, so passing the capacity
		// removes every character.
		tplBuffer.delete(0, tplBuffer.capacity());
	}
	
}
