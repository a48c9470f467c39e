/*
 * Shares the segmentation of frames between worker threads that all run this object. Each run loop
 * takes the next frame number under the object's lock and scales that frame to 8 bits by its
 * maximum. It then runs Segmenter.execTask and stores the result in segmImagePix. segm starts the
 * workers and polls nWorkerFree every 100 ms until every worker has returned. Frames are indexed
 * from 1 in both arrays.
 */
package ralberen.usescase.dicom.sequential;

public class Scheduler implements Runnable {

	int first, last,counter,w,h;
	

	short[][] pixels,segmImagePix;
	int nFarm;
	
	/**
	 * volatile, so that the polling loop in segm sees increments made by the workers.
	 */
	volatile int nWorkerFree;
	
	public Scheduler(int f,int l,int width, int height,short[][] pix) {

		
		this.first=f;
        this.last=l;
        this.w=width;
        this.h=height;
        this.pixels=pix;
        // Allocates one extra row because frame numbers start at 1.
        this.segmImagePix= new short[last-first+2][w*h];
        this.nFarm= 15;
        this.counter=1;
        
        
        this.nWorkerFree=nFarm;

		
	}

	short[][] segm(){
		
        
		// Caps the workers at the number of frames. Example: 10 frames give 10 workers instead of
		// 15.
		if (1+last-first<nFarm) nWorkerFree=nFarm=1+last-first;
		
        long StartTime=System.currentTimeMillis();
        
        for (int i=1;i<=nFarm;i++) {
        	Thread t=new Thread(this);
        	t.setName("alpha"+i);
        	t.setDaemon(true);
        	// The count goes down before each start, so the wait loop cannot find every worker
        	// free before they have all begun.
        	synchronized (this) { nWorkerFree--; }
        	
        	t.start();     	
        	
        } 
        // wait until every worker has finished
        while (this.nWorkerFree != nFarm){
        	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
        }
        long EndTime=System.currentTimeMillis();
        System.out.println("Tempo totale impiegato con "+ nFarm+ " Worker -->"+ (EndTime-StartTime));
		
        System.gc();
		
        return segmImagePix;
	}// segm()
	

 public void run(){
	 	
	   while(counter <=( last-first+1)) {
		 try{
		   
		byte[] b=new byte[256*256];
			
		Segmenter s=  new Segmenter();
        System.out.println (Thread.currentThread().getName()+" sta elaborando il frame "+ counter);
        
		long start=System.currentTimeMillis();
		
		// Checks again under the lock, because another worker may have taken the last frame after
		// this thread's unlocked loop test.
		int currentFrame; synchronized (this) { if (counter > last-first+1) break; currentFrame=counter++; }
		
		// Starting at 1 avoids dividing by zero on an all-zero frame.
		short max=1;
		
	   
		for (int i=0;i<w*h;i++) {
	       if (pixels[currentFrame][i]>max) max=pixels[currentFrame][i];
		   }
		   
	      
		   
		for (int i=0;i<w*h;i++) {
		    	 // Example: 500 with max 1000 becomes 127.
		    	 b[i]=(byte)((pixels[currentFrame][i])*255/max);
		    }


		b=s.execTask(b);
		   
		for (int i=0;i<w*h;i++) {
		     	// The mask stores each result byte as an unsigned value from 0 to 255.
		     	segmImagePix[currentFrame][i]=(short)(b[i]& 0xff); 
		} 
		
		
		long end=System.currentTimeMillis();
		System.out.println (Thread.currentThread().getName()+ " ha impiegato "+ (end-start)+ " millisecondi");
		
		 }catch (Exception ex) {
			 System.out.println(ex);
			 ex.printStackTrace();
			     
   	  }
	   }
	   // Signals segm that this worker has finished.
	   synchronized (this) { nWorkerFree++; }
	   System.gc();

}
}
