package ralberen.usescase.dicom.sequential;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.util.Vector;

/**
 * Works on a fixed 256 by 256 8-bit gray image in three stages: L* per pixel, mean shift on L*,
 * then back to gray bytes.
 */
public class Segmenter {
      
  private static int w = 256;
  private static int h = 256;
  
  public ColorModel grayColorModel() 
  {
    byte[] r = new byte[256];
    
    for (int i = 0; i < 256; i++) 
      r[i] = (byte)(i & 0xff);
    
    // This is an identity palette, so index i shows as gray level i, matching the bytes returned
    // by execTask.
    return new IndexColorModel(8,256,r,r,r);
  }
  
  
  public byte[] execTask(byte[] b)
  {    
    short[] LArray;
    short[] segpixels;
    byte[] segmImagePixels = new byte[w*h];
    short[] pix = new short[w*h];
    long start, end, init;
    
    start = System.currentTimeMillis();
    //prendo in input un'immagine
    init = start;
    for (int i=0;i<w*h;i++)
      pix[i] = (short) (b[i] & 0xFF);
    LArray = doHistogramRGBtoLUV(pix,w,h);
    
    end = System.currentTimeMillis();
    System.out.println("Tempo I   Stadio --> " + (end-start));
    // Range resolution 50 and spatial resolution 40 become radii 5.0 and 4.0 inside doDynamic.
    short[] newImg = doDynamic(LArray,w,h,50,40);
   
    start = System.currentTimeMillis();
    System.out.println("Tempo II  Stadio --> " + (start-end));
    segpixels=prepareResult(w,h,newImg);
    
    for (int i=0;i<w*h;i++)
      segmImagePixels[i] = (byte) segpixels[i];
        
    end = System.currentTimeMillis();
    System.out.println("Tempo III Stadio --> " + (end-start)+"\n");
      
    end = System.currentTimeMillis();
    System.out.println("Tempo finale-->" + (end-init));

    return segmImagePixels;
      
  }
  
  
  
  /**
   * Returns the rounded L* of each pixel, in 0..100. Only the low byte of each pixel is read,
   * treated as R = G = B.
   */
  public short[] doHistogramRGBtoLUV(short pix[], int w, int h ) {

    int k,j,p;
    int npixels = w*h;

    // dichiarazioni tabelle
    int first_count, p_r_g_b;
    int  bc, tmp_idx;
    int pk;

   
    int first_tab[] = new int[262144];
    for( j=0; j<262144; j++ ) first_tab[j] = 0; // inizializzazione

    for( k=0; k<npixels; k++ ) {  // analisi dell' immagine
      pk = pix[k];   // legge il valore del pixel
      
      bc = pk & 0xFF; // livello di grigio del pixel
      
      // The index is the packed gray colour bc<<16|bc<<8|bc shifted right by 6, so it always falls
      // in 0..262143. For example bc = 100 packs to 6579300 and lands in bucket 102801.
      first_tab[ ((((bc<<8)+bc)<<2)+(bc>>6) )]++;
//incrementa il contatore del colore
    }

    
//***********************************************************

// TABELLA DEI COLORI INDICE   accede alla COLORI_FIRST_TABLE secondo 
//la coordinata del colore

    int[] colorCoord_ = new int[262144];
    for( j=0; j<262144; j++ ) colorCoord_[j] = 0; // inizializzazione

    first_count = 0;
    for( k=0; k<262144; k++ ){  
      if( first_tab[k]!=0 ) {
// solo se del colore su cui viene calcolato esiste almeno 1 elemento
        colorCoord_[k] = first_count;
//salva la posizione 
        first_count++;
//incrementa il contatore colore
      }
    }
    
//***********************************************************
// GLI ULTIMI 6 BITS DEL COLORE
    
    int[] fourth_tab = new int[first_count];

    for( j=0; j<first_count; j++ ) fourth_tab[j] = 0; // inizializzazione

   
    int[][] third_tab = new int[first_count][];
    
    first_count = 0;
    for( k=0; k<262144; k++ ){  
      if( first_tab[k]!=0 ) {
  /*alloca spazio per gli indici tanto quanti sono i colori associati
a ciascuna coordinata*/
        third_tab[first_count] = new int[ first_tab[k] ];
        first_count++;
      }
    }

    for( k=0; k<npixels; k++ ) { // aggiorna i valori

      pk       = pix[k];  // legge il valore del pixel
      bc = pk & 0xFF;

      // This is the same bucket index as in the counting pass. The 6 bits dropped by the shift are
      // bc & 63 (36 for bc = 100), so bucket*64 + low bits rebuilds the packed colour.
      p_r_g_b = ((((bc<<8)+bc)<<2)+(bc>>6) );
// indice nella tabella dei colori
      
      int sec_ind = bc & 63;//0x3F = 63
      
// i 6 bits meno significativi del colore

//Accede alla tabella dei colori indice per ottenere l' indice del colore richiesto 
      tmp_idx = colorCoord_[ p_r_g_b ];
      
      third_tab[tmp_idx][fourth_tab[tmp_idx]] = sec_ind;
      fourth_tab[tmp_idx]++;   // incrementa il numero di colori memorizzati
    }

//*****************************************************
// *  ULTIMA TABELLA DEGLI INDICI   */
    
    
    int[] fifth_tab = new int[64]; // corrisponde ai 6 bits meno significativi


    int pp = 0;
    for( k=0; k<first_count; k++ ){
      
      for( j=0; j<64; j++ ) fifth_tab[j] = 0; // inizializzazione
      for( j=0; j<fourth_tab[k]; j++ ) fifth_tab[third_tab[k][j]]++;
/*conta i valori distinti dei 6 bits meno significativi*/
      for( j=0; j<64; j++ ) if (fifth_tab[j]!=0) pp++;
    }
    
    
    int[] valRGB_ = new int[pp]; // informazione dei colori 
    int[] histogram_ = new int[pp];// frequenze ( informazione associata ad ogni colore esistente)


//*********************************************************
//***********************************************************

    p = k = 0;
    // k advances only on non-empty buckets, in the same ascending order as the allocation pass, so
    // it matches the rows of third_tab and fourth_tab. valRGB_ therefore comes out sorted
    // ascending.
    for( int r=0; r<262144; r++ ) {
     
    	if( first_tab[r]!=0 ) {
    		for( j=0; j<64; j++ ) fifth_tab[j] = 0; // inizializzazione
    		//riempie la tabella al quinto livello dei contatori di valori 6bit
    		for( j=0; j<fourth_tab[k]; j++ ) fifth_tab[third_tab[k][j]]++;

    		// From here colorCoord_ holds the position in valRGB_ of the bucket's first colour
    		// instead of the bucket ordinal, and the lookup below depends on this.
    		colorCoord_[r] = p;// salva la posizione del primo colore della coordinata

    		// recupera lista finale dei colori
    		for( j=0; j<64; j++ ) {
    			if( fifth_tab[j]!=0 ) {
    				valRGB_[p] = (r<<6) + j; 
    				histogram_[p]   = fifth_tab[j];
    				p++;
    			}

    		}

    		third_tab[k] = null;//deallocazione
    		k++;
    	} 

    }//for( int r=0; r<262144; r++ )
  
// deallocazione delle tavole
    third_tab = null; 
    fourth_tab = null;
    fifth_tab = null;
    first_tab = null;
    System.gc();

// *****************************************************************    
// GESTIONE DEI COLORI ***********************************
// converte i 3 bytes nel valore della luminanza L    
//  secondo la relazione lineare RGB - CIEXYZ
//    seguita dalla relazione CIEXYZ - CIELUV  (spazio dei colori uniforme L u v)
//**************************************************************** 
    
    // RGB - CIEXYZ
    int XYZ[][] =  new int[][]{{4125,3576,1804}, 
                               {2125,7154,721}, 
                               {193,1192,9502}};

    int MAXV = 256;
    int a00=0,a01=0,a02=0,a10=0,a11=0,a12=0,a20=0,a21=0,a22=0;
    int i;
    
    a00 = XYZ[0][0];  a01 = XYZ[0][1];  a02 = XYZ[0][2];
    a10 = XYZ[1][0];  a11 = XYZ[1][1];  a12 = XYZ[1][2];
    a20 = XYZ[2][0];  a21 = XYZ[2][1];  a22 = XYZ[2][2];

//inizializzazione tabelle

    int A00[] = new int[MAXV], A01[] = new int[MAXV], A02[] = new int[MAXV];
    int A10[] = new int[MAXV], A11[] = new int[MAXV], A12[] = new int[MAXV];
    int A20[] = new int[MAXV], A21[] = new int[MAXV], A22[] = new int[MAXV];

    float Lt = (float)0.008856;

    
    for (i = 0; i < MAXV; i++)      // Build table
    {
      A00[i] = a00 * i;  A01[i] = a01 * i;  A02[i] = a02 * i;
      A10[i] = a10 * i;  A11[i] = a11 * i;  A12[i] = a12 * i;
      A20[i] = a20 * i;  A21[i] = a21 * i;  A22[i] = a22 * i;
    }
    
    
    float   l_star = 0;
   
    
    int temp_col;
      
      float tval;
      float[] my_pow = new float[MAXV];

//tabella precalcolata della radice cubica per il calcolo di L*

      for (j = 0; j < MAXV; j++)  
      my_pow[j] = 116.0f * (float)Math.pow(j / 255.0, 0.3333333) - 16.0f;
      
      int x,y,z;
      
      short[] L_data_ = new short[npixels];
      short[] u_data_ = new short[npixels];
      short[] v_data_ = new short[npixels];
      int[] valL_= new int[pp];
      int[] valu_= new int[pp];
      int[] valv_= new int[pp];
      
      int[] colorIdx_ = new int[npixels];
      int R,G,B;
      for (j = 0; j < pp; j++)      
      {

    temp_col = valRGB_[j];
//i bytes che codificano i colori nelle componenti RGB
    R=temp_col >> 16;
    G=(temp_col >> 8)&0xFF;
    B=temp_col&0xFF;

    // compute CIEXYZ as function of RGB
    x = A00[R] + A01[G] + A02[B];
    // Row two of the matrix sums to 10000, so for a gray pixel y = 10000*bc and tval = bc/255, at
    // most 1. The my_pow index is then exactly bc.
    y = A10[R] + A11[G] + A12[B];
    z = A20[R] + A21[G] + A22[B];

//converte CIEXYZ in CIELuv
    // change variables
    tval = (float)y / 2550000.0f;

    l_star = my_pow[(int)(tval * 255.0f + 0.5f)] ;

    // The linear branch applies only to gray levels 0..2; for example bc = 2 gives L* 7.
    if( tval <= Lt )
      l_star = 903.3f * tval;

    valL_[j] = (int)(l_star+0.5);
    
      }
    
      //inizializzo array di pixel
      for (j = 0; j < npixels; j++)      
      {
        int pj = pix[j];
        bc = pj & 0xFF ;
        // Shift binds looser than +, so this builds bc<<16|bc<<8|bc, the same packed value stored
        // in valRGB_.
        temp_col = ((bc<<8)+bc<<8) + bc  ;
    
    //cerca temp_col in colori.indice.
    tmp_idx = colorCoord_[temp_col >> 6];
    // The search scans from the bucket start. Every pixel's colour was recorded earlier in this
    // call, so a match is found and index 0 is only a fallback.
    int temp_index = 0;
    
    //ciclo di ricerca
    for (k = tmp_idx; k < tmp_idx + 64; k++)
      if (valRGB_[k] == temp_col ) //se lo trovo
      {
        colorIdx_[j] = k;
        temp_index = k;
        break;
      }

      L_data_[j] = (short) valL_[temp_index];

      }  
      
   return L_data_;
      
  }  
  
  
  // segmentazione mean shift sulla luminanza: ogni pixel converge verso un picco
  public short[] doDynamic(short[] Ldata_, int width_, int height_, int colorRes, int spatialRes) {

    int nPixels_ = width_ * height_;
    float radiusD = spatialRes / 10.0f;
    float radiusR = colorRes / 10.0f;

    // per ogni pixel: x e y del picco raggiunto e indice del valore nella lista dei picchi
    int[][] peakAddr_ = new int[3][nPixels_];
    short[] newImage_ = new short[nPixels_];
    Vector[][] peaks_ = new Vector[1][];

    float H = (float)0.499999;
    int genItCount = 0;
    float radiusD2 = radiusD * radiusD;
    float radiusR2 = radiusR * radiusR;
    int N = (int)radiusD;
    float distR2 = 0;
    int loops = 0;
    int xSum = 0, ySum = 0;
    float difX = 0, difY = 0;

    peaks_[0] = new Vector[nPixels_];
    Vector[] peaks = peaks_[0];
    int genCounter_ = 0;

    for (int winY = 0; winY < height_; winY++) {
      for (int winX = 0; winX < width_; winX++) {

        int center = winY * width_ + winX;
        float mVal0 = Ldata_[center];
        float mVal1 = 0;
        float mVal2 = 0;
        int newX = winX;
        int newY = winY;

        // al massimo 10 iterazioni di spostamento della finestra
        for (loops = 0; loops < 10; loops++) {
          int wSum = 0;
          int newVal0 = 0, newVal1 = 0, newVal2 = 0;
          xSum = 0;
          ySum = 0;

          // Offsets run from -N to N-1, which gives an 8 by 8 window when N is 4.
          for (int i = -N; i < N; i++) {
            int row = newY + i;
            if (row >= 0 && row < height_) {
              int depl = row * width_;
              for (int j = -N; j < N; j++) {
                int col = newX + j;
                if (col >= 0 && col < width_) {
                  int idx = col + depl;
                  float dif0 = Ldata_[idx] - mVal0;
                  if (dif0 < 0) dif0 = -dif0;
                  // le zone chiare pesano il doppio
                  if (mVal0 > 80) dif0 *= 2;
                  if (dif0 < radiusR) {
                    float dif1 = 0 - mVal1;
                    float dif2 = 0 - mVal2;
                    distR2 = (dif0*dif0 + dif1*dif1 + dif2*dif2) / radiusR2
                           + (i*i + j*j) / radiusD2;
                    if (distR2 < 1.0) {
                      wSum++;
                      xSum += j;
                      ySum += i;
                      newVal0 += Ldata_[idx];
                      newVal1 += 0;
                      newVal2 += 0;
                    }
                  }
                }
              }
            }
          }

          // This happens when the window centre no longer matches the current mean or has moved
          // off the image. The last mean and position are kept.
          if (wSum == 0) break;
          float fNewVal0 = (float)newVal0 / wSum;
          float fNewVal1 = (float)newVal1 / wSum;
          float fNewVal2 = (float)newVal2 / wSum;

          // Adding 0.499999 rounds to nearest, with exact halves going toward zero: 2.6 gives 3,
          // 2.5 gives 2, -2.6 gives -3.
          if (xSum >= 0) xSum = (int)((float)xSum / wSum + H);
          else           xSum = (int)((float)xSum / wSum - H);
          if (ySum >= 0) ySum = (int)((float)ySum / wSum + H);
          else           ySum = (int)((float)ySum / wSum - H);

          float dif0 = fNewVal0 - mVal0;
          if (mVal0 > 80) dif0 *= 2;
          float dif1 = fNewVal1 - mVal1;
          float dif2 = fNewVal2 - mVal2;
          distR2 = (dif0*dif0 + dif1*dif1 + dif2*dif2) / radiusR2
                 + (xSum*xSum + ySum*ySum) / radiusD2;

          mVal0 = fNewVal0;
          mVal1 = fNewVal1;
          mVal2 = fNewVal2;
          newX += xSum;
          newY += ySum;

          // convergenza raggiunta
          if (distR2 < 0.01) break;
        }
        genItCount += loops;

        int newVal0, newVal1, newVal2;
        if (mVal0 >= 0) newVal0 = (int)(mVal0 + H);
        else            newVal0 = (int)(mVal0 - H);
        if (mVal1 >= 0) newVal1 = (int)(mVal1 + H);
        else            newVal1 = (int)(mVal1 - H);
        if (mVal2 >= 0) newVal2 = (int)(mVal2 + H);
        else            newVal2 = (int)(mVal2 - H);

        // riporta le coordinate dentro l'immagine
        if (newX < 0) newX += width_;
        else if (newX >= width_) newX -= width_;
        if (newY < 0) newY += height_;
        else if (newY >= height_) newY -= height_;

        int k = newY * width_ + newX;
        peakAddr_[0][center] = newX;
        peakAddr_[1][center] = newY;

        int vectorSize;
        if (peaks[k] == null) {
          peaks[k] = new Vector(2);
          vectorSize = 0;
        } else {
          vectorSize = peaks[k].size();
        }

        // cerca se il picco e' gia' presente
        boolean localFlag = true;
        for (int i = 0; i < vectorSize; i++) {
          int[] tempTab = (int[]) peaks[k].elementAt(i);
          // Components 1 and 2 are always 0, so peaks at one landing pixel differ only by their L
          // value.
          if (tempTab[0] == newVal0 && tempTab[1] == newVal1 && tempTab[2] == newVal2) {
            localFlag = false;
            peakAddr_[2][center] = i;
            break;
          }
        }

        if (localFlag) {
          int[] tempTab = new int[3];
          tempTab[0] = newVal0;
          tempTab[1] = newVal1;
          tempTab[2] = newVal2;
          peaks[k].addElement(tempTab);
          peakAddr_[2][center] = vectorSize;
          genCounter_++;
        }
      }
    }

    // ogni pixel assume il valore del proprio picco
    for (int k = 0; k < nPixels_; k++) {
      int x = peakAddr_[0][k];
      int y = peakAddr_[1][k];
      int u = peakAddr_[2][k];
      int center = x + y * width_;
      // Rows 0 and 1 of peakAddr_ give the landing pixel and row 2 gives the entry in its peak
      // list. That entry's first component becomes the output L.
      newImage_[k] = (short) ((int[]) peaks_[0][center].elementAt(u))[0];
    }

    return newImage_;
  }


  // converte la luminanza L* nella componente rossa RGB
  public char convertToRGB(float final_T) {

    float RGB[][] = new float[][]{{(float)3.2405,(float)-1.5371,(float)-0.4985}, 
                                 {(float)-0.9693,(float)1.8760,(float)0.0416}, 
                                 {(float)0.0556,(float)-0.2040,(float)1.0573}};
    float Un_prime = (float)0.1978;
    float Vn_prime = (float)0.4683;
    float Lt = (float)0.008856;
    char[] TI = new char[3];

    // Only the red component is returned. L* = 100 gives Y = 1, X about 0.950, Z about 1.089, and
    // red 254 after truncation.
    if (final_T < 0.1) {
      TI[0] = 0;
      TI[1] = 0;
      TI[2] = 0;
    } else {
      float my_y;
      if (final_T < 8.0)
        my_y = 1.0f * final_T / 903.3f;
      else
        my_y = 1.0f * (float)Math.pow((final_T + 16.0) / 116.0, 3.0);

      // With u' and v' fixed at these values the colour is neutral gray, so only Y varies.
      float u_prime = Un_prime; // grigio: u* = v* = 0
      float v_prime = Vn_prime;

      float my_x = 9.0f * u_prime * my_y / (4.0f * v_prime);
      float my_z = (12.0f - 3.0f * u_prime - 20.0f * v_prime) * my_y / (4.0f * v_prime);

      TI[0] = (char)(int)((RGB[0][0]*my_x + RGB[0][1]*my_y + RGB[0][2]*my_z) * 255.0f);
      TI[1] = (char)(int)((RGB[1][0]*my_x + RGB[1][1]*my_y + RGB[1][2]*my_z) * 255.0f);
      TI[2] = (char)(int)((RGB[2][0]*my_x + RGB[2][1]*my_y + RGB[2][2]*my_z) * 255.0f);

      if (TI[0] > 255) TI[0] = 255;
      else if (TI[0] < 0) TI[0] = 0;
      if (TI[1] > 255) TI[1] = 255;
      else if (TI[1] < 0) TI[1] = 0;
      if (TI[2] > 255) TI[2] = 255;
      else if (TI[2] < 0) TI[2] = 0;
    }

    return TI[0];
  }


  public short[] prepareResult(int width_, int height_, short[] newImage_) {

    int nPixels_ = width_ * height_;
    short[] segmImagePixels = new short[nPixels_];
    char[] RGBdata_ = new char[nPixels_];
    int k;

    for (k = 0; k < nPixels_; k++)
      RGBdata_[k] = convertToRGB(newImage_[k]);

    // pixel grigio in formato ARGB, troncato a short
    for (k = 0; k < nPixels_; k++) {
      int temp = 0xff000000 | RGBdata_[k] << 16 | RGBdata_[k] << 8 | RGBdata_[k];
      // The short keeps only the green and blue bytes, and execTask's byte cast keeps only blue.
      // All three channels hold the same value, so the final byte equals the red result.
      segmImagePixels[k] = (short) temp;
    }

    return segmImagePixels;
  }

}
