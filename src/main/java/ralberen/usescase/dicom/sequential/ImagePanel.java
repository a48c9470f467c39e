/*
 * Paints up to two images side by side, at (20,20) and (290,20), and skips any that is null.
 * update paints without clearing the background first.
 */
package ralberen.usescase.dicom.sequential;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

class ImagePanel extends JPanel {


  Image image;
  Image image1;

  public ImagePanel(Image img,Image img1) {
    image =img;
    image1=img1;
  }
  
  public void paintComponent (Graphics g) {
    if (image!=null)  g.drawImage (image,20, 20, this);
    if (image1!=null) g.drawImage (image1,290,20, this);
  }

  public void update (Graphics g) {
    paintComponent (g);
  }
}
