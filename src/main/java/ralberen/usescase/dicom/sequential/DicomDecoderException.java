/*
 * An IOException subtype for decoding errors, made with or without a message.
 */
package ralberen.usescase.dicom.sequential;

import java.io.IOException;

public class DicomDecoderException extends IOException {
	private static final long serialVersionUID = 1L;

	public DicomDecoderException() {}

	  public DicomDecoderException(String s) {
	    super(s);
	  }
}
