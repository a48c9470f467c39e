/*
 * Decodes one DICOM file into a grid of short gray values. getImageToDisplay reads the whole file
 * into memory and passes the bytes to DicomHeaderReader for size, bit depth and sign. It then
 * checks that the returned pixel bytes are long enough and converts each two-byte sample into the
 * pixels array. Results live in fields that a later successful call replaces, so one decoder can
 * be reused across files. The getters only mean something after getImageToDisplay has returned
 * true.
 */
package ralberen.usescase.dicom.sequential;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DicomDecoder {

	  /**
	   * Image width in pixels, taken from the header's column count.
	   */
	  int wid;
	  /**
	   * Image height in pixels, taken from the header's row count.
	   */
	  int he;
	  /**
	   * highBit selects the byte order in the conversion; n is the number of bytes per allocated
	   * sample.
	   */
	  int highBit, n;
	  int size;

	  boolean signed;
	  final static boolean DEBUG = false;
	  /**
	   * Used only in the signed path with highBit up to 7; as a field it starts false.
	   */
	  boolean ignoreNegValues;

	  int bitsStored, bitsAllocated, samplesPerPixel, numberOfFrames;

	  DicomHeaderReader dHR;
	 
	  byte pixData[]; 
	  
	  short pixels[];
    
	  public boolean getImageToDisplay(String nomefile){
		   
		   	File dicom =new File(nomefile);
		   
		   	long size = dicom.length();
		   
		   	byte[] array = new byte[(int) size];
		   	int bytes_read=0;
			FileInputStream in = null;

			try {
				in = new FileInputStream(nomefile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}

			try {
				// read the file
				
				while( bytes_read <  size ){
				// A single read may return fewer bytes than asked for, so the offset advances by
				// each count until size bytes are in.
				bytes_read =  bytes_read + in.read(array,bytes_read,(int) size-bytes_read);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

	
			dHR = new DicomHeaderReader(array);
			int rows = dHR.getRows();
			int columns = dHR.getColumns();
			// The long cast keeps rows*columns from overflowing int. For example, 256x256 = 65536
			// must not exceed the file length.
			if (rows < 0 || columns < 0 || (long) rows * columns > array.length) {
				return false;
			}
			he=rows;
			wid=columns;
			pixData = new byte[he*wid];
			pixels = new short[he * wid];

			highBit = dHR.getHighBit();
			bitsStored = dHR.getBitStored();
			bitsAllocated = dHR.getBitAllocated();
			// For example, 16 allocated bits gives 2 bytes per sample.
			n = bitsAllocated / 8;

			// Follows the DICOM convention that pixel representation 1 means two's-complement
			// samples and 0 means unsigned.
			signed = (dHR.getPixelRepresentation() == 1);
			size = he * wid;

			try {
				// The reader's array replaces the buffer allocated above, so the length check
				// below must run on this one.
				pixData = dHR.getPixels(wid, he);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			// The conversion indexes pixData by 2*i, so a short buffer would otherwise throw
			// ArrayIndexOutOfBoundsException.
			if (!pixelDataCovers(he * wid)) {
				return false;
			}

			getImage();
		  
			return true;
		}







	/**
	 * Each pixel normally takes two bytes. The unsigned 8-bit path reads only even offsets, so the
	 * final odd byte may be missing. Example: count 4 needs 8 bytes, or 7 in the 8-bit case, since
	 * the highest index read is 6.
	 */
	private boolean pixelDataCovers(int count) {
		if (pixData == null) return false;
		long needed = (long) count * 2;
		if (!signed && bitsStored <= 8 && count > 0) needed--;
		return pixData.length >= needed;
	}

  	/**
  	 * Builds a 256-entry palette in which index i maps to gray level i in all three channels.
  	 */
  	protected ColorModel grayColorModel() {
                byte [] r;

                r = new byte[256];
                for(int i = 0; i < 256; i++) r[i] = (byte)(i&0xff);
                return new IndexColorModel(8, 256, r, r, r );
        }

        /** builds the pixel values from the raw pixel bytes */
	private void to8PerPix(byte pixData[]) {
		// caso pixel gia 8 bit
		if (bitsStored <=8){
			
			// Keeps only the even byte of each two-byte pair. Example: bytes 0x34,0x12 give 0x34 =
			// 52.
			int len= wid*he,value=0;
			for (int i = 0; i < len; i++) {
				value= pixData[i*2] & 0xff;
				pixels[i] = (short) value;
			}
			return;
		}
		// caso dicom con pixel white con >= 8 high bit.
		int value=0;
		if (highBit >= 8) {
			for (int i = 0; i < pixels.length ; i++) {
				// Little-endian pair with the odd byte high: 0x34,0x12 gives 0x1234 = 4660. Values
				// above 32767 turn negative in the short cast.
				value = ( (pixData[2*i + 1] & 0xff) << 8) | (pixData[2*i] & 0xff);
				/* grayscale */
				pixels[i] = (short) value;
			}
			return;
		}
		// caso dicom con pixel white con < 8 high bit.
		if (highBit <= 7) {
			
			
			for (int i = 0; i < pixels.length ; i++) {
				// Opposite order, with the even byte high: 0x34,0x12 gives 0x3412.
				value = ( (pixData[2*i ] & 0xff) << 8) | (pixData[2*i+1] & 0xff);
				/* grayscale */
				pixels[i] = (short) value;
			}
			return;
		}
	
  	} // private void to8PerPix(...)

  	/**
  	 * Both branches read little-endian signed 16-bit values. With highBit 8 or more, negatives
  	 * always become 0; with highBit up to 7, they become 0 only when ignoreNegValues is set.
  	 * Example: bytes 0xFE,0xFF give -2, which becomes 0.
  	 */
  	private void signedTo8PerPix(byte pixData[]) {
		short shValue=0; int value =0;
		// caso dicom con pixel white con >= 8 high bit.
		if (highBit >= 8) {
			for (int i = 0; i < pixels.length ; i++) {
				shValue = (short) ( ( (pixData[2*i + 1] & 0xff) << 8) | (pixData[2*i] & 0xff));
				value = shValue;
				if (value < 0 ) value = 0;
				pixels[i] = (short) value;
			}
		}
		// caso dicom con pixel white con < 8 high bit.
		if (highBit <= 7) {
	
			for (int i = 0; i < pixels.length ; i++) {
				shValue = (short) ( ( (pixData[2*i + 1 ] & 0xff) << 8) | (pixData[2*i] & 0xff));
				value = shValue;
				if (   value < 0&&ignoreNegValues ) value = 0;
			  pixels[i] = (short) value;
		}
	}
  }

  	/**
  	 * Reads pixData and writes pixels, both of which getImageToDisplay sets up, so it must follow
  	 * a successful load.
  	 */
  	public void getImage() {

         if( !signed) {

       to8PerPix(pixData);
   }
   else if( signed ){
       signedTo8PerPix(pixData);
   }

   }  // getImage

   public int getWid() {
	   return wid;
   }

   public int getHe() {
	   return he;
   }

   public int getn() {
	   return n;
   }

   public boolean getSign() {
	   return signed;
   }

   /**
    * Returns a fresh copy, so each caller's array is independent of later loads. It returns null
    * if pixels was never allocated.
    */
   public short[] getIntValue(){

         short[] pixData = new short [wid * he];
         if (pixels != null) {
                 System.arraycopy (pixels, 0, pixData, 0, wid * he);
         }
         else pixData = null;

         return pixData;

   }

}
