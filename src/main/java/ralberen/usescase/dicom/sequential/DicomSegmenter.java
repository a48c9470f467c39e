/*
 * A Swing window that loads a numbered sequence of DICOM files. It shows the current frame on the
 * left and its segmented version on the right, and it segments every frame through Scheduler.
 * openImage keeps the picked name up to and including its last dot and probes name1, name2 and so
 * on until a load fails. It then stores each frame's shorts in pixels, indexed from 1. The
 * navigation buttons move a 1-based counter with wrap-around. visualizza turns 16-bit values into
 * 8-bit gray, either by stretching to the frame maximum or by adding a slider offset and clamping.
 * setMenu keeps the controls disabled until a load succeeds.
 */
package ralberen.usescase.dicom.sequential;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class DicomSegmenter extends JFrame {

  private static int WIDTH = 570;
  private static int HEIGHT = 340;

  private static String TITLE = "Dicom Segmenter";

  private Container frameContainer;
  private ImagePanel imagePanel;
  private JFileChooser choser;
  private boolean bGrayComp=false;
  /**
   * Indexed as [frame][pixel], with frames numbered from 1; row 0 is unused.
   */
  private short[][] pixels;
  /**
   * Same layout as pixels, replaced by Scheduler's result.
   */
  private short[][] segmentedPixels;
  /**
   * counter is the 1-based current frame. gCenter holds the slider value, from -50 to 50.
   */
  private int w,h,counter,nDicomFiles,gCenter;

  JMenuBar menuBar = new JMenuBar() ;
  JMenu fileMenu = new JMenu("File");
  JMenuItem fileOpen = new JMenuItem("Open...");
  JMenuItem fileClose = new JMenuItem("Close");
  JMenuItem fileExit = new JMenuItem("Exit");
  JMenu editMenu=new JMenu("Edit");
  JMenuItem editSegment=new JMenuItem("Segmentazione");
  /**
   * The offset applied is gCenter*6, so the slider shifts gray levels by -300 to +300.
   */
  JSlider grayCenter=new JSlider(JSlider.HORIZONTAL,-50, 50, 0);
  JPanel pane;
  JButton button1=new JButton("Avanti");
  JButton button2=new JButton("Indietro");
  JButton button3=new JButton("Inizio");

  JCheckBoxMenuItem  grayComp = new JCheckBoxMenuItem("Gray comp.");

  public DicomSegmenter () {
    super (TITLE);

    setupMenuBar();
    frameContainer = getContentPane();
    setupEventHandlers();
   
    setSize (WIDTH, HEIGHT);
    // Must run before the placeholder loop below, which relies on the default w and h.
    initParam();
    setupPanels();
    choser = new JFileChooser();

    this.show();

    int[] initSegmPix = new int[w * h];
    for (int i = 0; i < w*h; i++){
    	  // Placeholder gradient: every 255 pixels the gray goes up by one, and only the low byte
    	  // is kept. Example: i=1000 gives 3, which becomes opaque 0xff030303.
    	  initSegmPix[i] = i/255;
    	  initSegmPix[i] =   0xff000000 |
    	  ((initSegmPix[i] & 0xff) << 16) |
          ((initSegmPix[i] & 0xff) << 8)  |
          (initSegmPix[i] & 0xff);
      }// for  
    
    
    // Both panels start with the same placeholder until a sequence is loaded.
    imagePanel.image=Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w,h,initSegmPix,0,w));
    imagePanel.image1=Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w,h,initSegmPix,0,w));
    imagePanel.repaint();
  }

  void initParam (){
    w=256;
    h=256;
    this.counter=0;
    
    nDicomFiles=30;
  
      
      
  }

void setupPanels (){
	
	
	  grayCenter.addChangeListener(new SliderListener());

	  grayCenter.setMajorTickSpacing(10);
	  grayCenter.setMinorTickSpacing(1);
	 
	  // The images are assigned after construction, so the panel starts empty.
	  imagePanel = new ImagePanel(null,null);
	  pane = new JPanel();
    // With the JPanel's default flow layout, the components appear in the order they are added.
    pane.add("West",button1);
	  pane.add("West",button2);
	  pane.add("West",button3);
	  pane.add("Center",grayCenter);
	  pane.add("East",grayComp);

	  // The content pane's border layout does honour "South" and "Center".
	  frameContainer.add(pane, "South");
	  frameContainer.add(imagePanel, "Center");
	  

	  // Starts with only Open and Exit usable.
	  setMenu(false);
  frameContainer.setVisible(true);
  }

/**
 * Open is always the opposite of the other controls, so only one sequence is loaded at a time.
 */
void setMenu (boolean Value){
	
	grayCenter.setEnabled(Value);
	button1.setEnabled(Value);
	button2.setEnabled(Value);
	button3.setEnabled(Value);
	grayComp.setEnabled(Value);
	editMenu.setEnabled(Value);
	fileOpen.setEnabled(!Value);
	fileClose.setEnabled(Value);
	
}

  void setupMenuBar (){
	  

    fileMenu.add (fileOpen);
    fileMenu.add (fileClose);
    fileMenu.add (fileExit);
    editMenu.add(editSegment);
    menuBar.add (fileMenu);
    menuBar.add (editMenu);

    setJMenuBar (menuBar);

  }

  /**
   * Each handler dispatches on the action command, which is the component's label text, so
   * renaming a button or menu item changes what it triggers.
   */
  void setupEventHandlers (){

    addWindowListener (new WindowHandler());
    fileOpen.addActionListener  (new MenuItemHandler());
    fileClose.addActionListener (new MenuItemHandler());
    fileExit.addActionListener  (new MenuItemHandler());
    editSegment.addActionListener(new MenuItemHandler());
    button1.addActionListener(new MenuItemHandler());
    button2.addActionListener(new MenuItemHandler());
    button3.addActionListener(new MenuItemHandler());

    grayComp.addItemListener  (new ItemHandler());


  }

  

  

  public void openImage() {
    
   
    FileDialog dialogBox = new FileDialog (this, "open DICOM files");

    dialogBox.setFile("*.*");
    dialogBox.show();
    
    String dir_ = dialogBox.getDirectory();
    String file;
    
    if ((file = dialogBox.getFile()) != null) {
     
    	int length = file.length();
    	int i;
    	// Scans back from the end for the last dot. Example: "scan.dcm" (length 8) stops at i=3,
    	// and the prefix becomes "scan.". With no dot, i reaches length and the prefix is empty.
    	for ( i=0; i<length; i++){
    		if (file.substring((length-i) -1,length-i).equals(".")) 
    			break;
    	}
    	
    	file= file.substring(0,length -i);
    		
    	
    	DicomDecoder DD=new DicomDecoder();
    	
    	System.out.print("Sto verificando il numero totale di files...");
    	// The loop has an empty body and only counts. It stops at the first file that is missing
    	// or does not decode, so numbering must be contiguous from 1.
    	for(	i=1;
    			i>0 && DD.getImageToDisplay(dir_+file+(i)); 
    			i=i+1) ;

    	nDicomFiles = i-1;
    	
    	System.out.println((" Finito !!!   Totale files -->"+ nDicomFiles));
    	// If nothing decoded, it returns with the controls still disabled.
    	if (nDicomFiles == 0) { dialogBox.dispose(); return; }
        // One w and h is used for every frame.
        w=DD.getWid();
        h=DD.getHe();
        // Allocates one extra row so that frames can be indexed 1 to nDicomFiles.
        pixels= new short[nDicomFiles+1][w*h];
        segmentedPixels=new short[nDicomFiles+1][w*h];
        
        // A second pass decodes each file again and keeps a copy of its values.
        for( i=1;
    		 i > 0 && DD.getImageToDisplay(dir_+file+(i)); 
    		 i=i+1){
        	pixels[i]=DD.getIntValue();
        
        	if (pixels[i]!=null) System.out.println("Img n\u00d4\u00f8\u03a9 "+ i);
    	}
        counter=1;
        	
        if (pixels[counter]!=null) {
        	System.out.println ("File "+file+" Loaded\n");	
        	// The pre-decrement turns the loop's exit value into the number of frames loaded.
        	System.out.println("Tot. files loaded --> "+ --i);
        }
        setMenu(true);
        visualizza(pixels[counter],1);
    }      
    dialogBox.dispose();
  }

 
 
  /**
   * Puts back the placeholder images and drops the frame data. w and h keep the loaded size, so
   * the placeholder uses those dimensions.
   */
  public void close () {
    
	  setMenu(false);
	  int[] initSegmPix = new int[w * h];
	    for (int i = 0; i < w*h; i++){
	    	  initSegmPix[i] = i/255;
	    	  initSegmPix[i] =   0xff000000 |
	    	  ((initSegmPix[i] & 0xff) << 16) |
	          ((initSegmPix[i] & 0xff) << 8)  |
	          (initSegmPix[i] & 0xff);
	      }// for  
	    
	    
	    imagePanel.image=Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w,h,initSegmPix,0,w));
	    imagePanel.image1=Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w,h,initSegmPix,0,w));
	    repaint();
	    pixels=null;
	    
	  System.gc();
	 
	  imagePanel.repaint();
  }


  /**
   * image 1 draws into the left image and any other value into the right image. A null pix leaves
   * both unchanged.
   */
  public void visualizza(short[] pix,int image){
	  
	  
	  	ColorModel cm = grayColorModel();
	  	int max=0;
	    
			byte[] destPixels=new byte[w*h];
			if (pix != null) {
				// Stretch mode: each value becomes pix*255/max. Example: max 1000 and pix 500 give
				// 127. On an all-zero frame, 0/0 is NaN in float arithmetic, and it casts to 0.
				if (bGrayComp) {
					for (int i = 0; i < (w*h) ; i++) {
						if (pix[i]>max)  max=pix[i] ;
					}
					for (int i = 0; i < (w*h) ; i++)
						destPixels[i]=(byte) ((pix[i]*255.0f)/max);
				} // if	 
				else {
					for (int i = 0; i < (w*h) ; i++){
						// Offset mode: adds gCenter*6 and clamps to 0..255. Example: 200 with
						// gCenter 10 gives 260, which becomes 255.
						int intVal = pix[i]+gCenter*6;
						if( intVal > 255 ) intVal = 255;
						if (intVal < 0) intVal = 0; 	 
						// Values 128 to 255 become negative bytes, but the indexed color model
						// reads them as unsigned palette indices.
						destPixels[i]=(byte) intVal;
					}//
				} //else  
				if (image==1) {
					imagePanel.image=
						Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w,h,cm,destPixels,0,w));
				}
				 
				else {
					imagePanel.image1=
						Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w,h,cm,destPixels,0,w));
				}
				 
			} // if 
			
			repaint();
			System.gc();
		    imagePanel.repaint();
	  
  }

  
  public void avanza (){
	  
	  counter++;
	  // Moving past the last frame wraps around to frame 1.
	  if (counter>nDicomFiles) counter=1;
	  
	   visualizza(pixels[counter],1);
	   // Also redraws the right panel so that it stays on the same frame as the left.
	   if (segmentedPixels[counter]!=null) visualizza(segmentedPixels[counter],2);
	   
  }
public void indietro (){
	  
	  counter--;
	  // Moving back from frame 1 wraps around to the last frame.
	  if (counter==0) counter=nDicomFiles;
	  
	   visualizza(pixels[counter],1);
	   if (segmentedPixels[counter]!=null) visualizza(segmentedPixels[counter],2);
  
 }

public void inizio (){
	  
	  counter=1;
	  
	   visualizza(pixels[counter],1);
	   if (segmentedPixels[counter]!=null) visualizza(segmentedPixels[counter],2);
  }


  public static void main (String args[]) {
	 

    DicomSegmenter segmenter = new DicomSegmenter ();
    
  }


  public class WindowHandler extends WindowAdapter {
    public void windowClosing (WindowEvent e) {
      System.exit (0);
    }
  }

  /**
   * Compares the command with each label in turn. The labels are all distinct, so at most one
   * branch runs.
   */
  public class MenuItemHandler implements ActionListener {
    public void actionPerformed (ActionEvent e) {

      String cmd = e.getActionCommand();

      if (cmd.equals("Exit"))       System.exit (0);
      if (cmd.equals("Open..."))    openImage ();
      if (cmd.equals("Close"))      close ();
      if (cmd.equals("Segmentazione")){
    	  // Covers frames 1 to nDicomFiles. segm waits for all workers before returning, so this
    	  // blocks the event thread until segmentation ends.
    	  Scheduler s=new Scheduler(1,nDicomFiles,w,h,pixels);
    	  segmentedPixels=s.segm();
    	  visualizza(segmentedPixels[counter],2);
      }
      if (cmd.equals("Avanti"))    avanza();
      if (cmd.equals("Indietro"))  indietro();
      if (cmd.equals("Inizio"))    inizio();
      

    }
  }

  /**
   * Switches the mapping mode and redraws only the left image.
   */
  public class ItemHandler implements ItemListener {

    public void itemStateChanged (ItemEvent e) {

      bGrayComp=grayComp.isSelected();
      visualizza(pixels[counter],1);
    }

  }
  
  /**
   * The same 256-level gray palette the decoder builds: index i maps to gray i.
   */
  public ColorModel grayColorModel() {
      byte [] r;

      r = new byte[256];
      for(int i = 0; i < 256; i++) r[i] = (byte)(i&0xff);
      return new IndexColorModel(8, 256, r, r, r );
}


  /**
   * Redraws the left image with the same mapping as visualizza.
   */
  class SliderListener implements ChangeListener {
      public void stateChanged(ChangeEvent e) {
          JSlider source = (JSlider)e.getSource();
          // Acts only once the drag is released, so each move of the slider causes one redraw.
          if (!source.getValueIsAdjusting()) {
             
              gCenter = source.getValue();
              System.out.println((" valore gCenter ---> "+ gCenter));
              byte[] destPixels=new byte[w*h];
              int max=0;
              if (bGrayComp) {
    				for (int i = 0; i < (w*h) ; i++) {
    					if (pixels[counter][i]>max)  max=pixels[counter][i] ;
    				}
    				System.out.println(("Max -> "+ max));
    				for (int i = 0; i < (w*h) ; i++)
    					destPixels[i]=(byte) ((pixels[counter][i]*255.0f)/max);
              } // if	 
  			else {
  				for (int i = 0; i < (w*h) ; i++){
  					int intVal = pixels[counter][i]+gCenter*6 ;
  					if( intVal > 255 ) intVal = 255;
  					if (intVal < 0) intVal = 0; 
  					destPixels[i]=(byte) intVal;
  				}//
              } //else  	
              ColorModel cm = grayColorModel();
              imagePanel.image=
  				Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w,h,cm,destPixels,0,w));
             
              System.out.println(("Frame n ---> "+ counter));
              
              repaint();
              imagePanel.repaint();
              
              }
      }
  }

}
