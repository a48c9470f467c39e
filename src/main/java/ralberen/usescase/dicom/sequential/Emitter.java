/*
 * A frame that can show an int pixel buffer, but main does not use it. main decodes up to 99
 * entries of the "resources" directory and scales each one to 8 bits by its own maximum. It passes
 * each to Segmenter.execTask and keeps every result as a byte stream.
 */
package ralberen.usescase.dicom.sequential;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFrame;

/**
 *  La segmentazione avviene in sequenza
 *  su tutti i frame che compongono l'intera
 *  sequenza di immagini.
 * 
 */

public class Emitter   extends JFrame {
	
	Container frameContainer=null;

	public Emitter(){
		
		frameContainer = getContentPane();
	

	}

 
   /**
    * ims holds one packed ARGB int per pixel, in rows of w.
    */
   public void doImage(int ims[], int w, int h){
	this.setSize(300,300);
	
	MemoryImageSource mis= new MemoryImageSource(w,h,ims,0,w);
	ImagePanel imagePanel= new ImagePanel(null,null);
	
	imagePanel.image=Toolkit.getDefaultToolkit().createImage(mis);
	frameContainer.add(imagePanel,"Center");
    imagePanel.repaint();
    show();
   
   
   } // doImage
  

	public static void main(String[] args) {
		
		
		DicomDecoder DD=new DicomDecoder();
		
		File dir=new File("resources");
		File [] files=dir.listFiles();
		// At most the first 99 directory entries are processed.
		int quanti_task= files.length < 99 ? files.length: 99;
		int h=0, w=0;
		Segmenter segmenter=  new Segmenter();
		
	
		ArrayList<ByteArrayInputStream> resultSet=new ArrayList<ByteArrayInputStream>();
	

		
		
		long t1=  System.currentTimeMillis();
		
		for (int f=0; f<quanti_task;f++) {
			
			// Skips entries that are null, missing or unreadable, and names that begin with a dot.
			boolean readAble= files[f]!=null && files[f].exists() && files[f].canRead()  &&
			!files[f].getName().startsWith(".") && !files[f].getName().startsWith("..");
			
			if ( readAble){

					// Files that fail to decode are skipped instead of ending the run.
					if (!DD.getImageToDisplay(files[f].getAbsolutePath())) continue;
					w=DD.getWid();
			        h=DD.getHe();
			        short[] pixels;
			        byte[] b=new byte[w*h];
			    
		       	pixels=DD.getIntValue();
		        // Starting at 1 avoids dividing by zero on an all-zero frame.
		        int max=1;
		        for (int i=0;i<w*h;i++) {
		      	 if (pixels[i]>max) max=pixels[i];
		       }
		        for (int i=0;i<w*h;i++) {
		     	   // Integer scaling to 0..255. Example: 500 with max 1000 gives 127.
		     	   b[i]=(byte)((pixels[i])*255/max);
		        }
		        ByteArrayInputStream input= new ByteArrayInputStream(segmenter.execTask(b));
			    resultSet.add(input);  
			
			}
		}		
	
	}


}
