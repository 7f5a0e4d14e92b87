/*
 * Builds three fixed groups of ZXing barcode formats once, when the class loads; DecodeThread
 * joins all three when it is given no formats. The vectors are public and can be changed, so an
 * addition to one affects every later scan.
 */
package com.galnera.code.decoder;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

/**
 * The groups of barcode formats the scanner decodes.
 */
public final class DecodeFormatManager {

	/** all one-dimensional codes, the product codes (UPC, EAN, RSS) first. */
	public static final Vector<BarcodeFormat> ONE_D_FORMATS;
	public static final Vector<BarcodeFormat> QR_CODE_FORMATS;
	public static final Vector<BarcodeFormat> DATA_MATRIX_FORMATS;

	static {
		// The capacity of 11 matches the eleven formats added below.
		ONE_D_FORMATS = new Vector<BarcodeFormat>(11);
		ONE_D_FORMATS.add(BarcodeFormat.UPC_A);
		ONE_D_FORMATS.add(BarcodeFormat.UPC_E);
		ONE_D_FORMATS.add(BarcodeFormat.EAN_13);
		ONE_D_FORMATS.add(BarcodeFormat.EAN_8);
		ONE_D_FORMATS.add(BarcodeFormat.RSS_14);
		ONE_D_FORMATS.add(BarcodeFormat.RSS_EXPANDED);
		ONE_D_FORMATS.add(BarcodeFormat.CODE_39);
		ONE_D_FORMATS.add(BarcodeFormat.CODE_93);
		ONE_D_FORMATS.add(BarcodeFormat.CODE_128);
		ONE_D_FORMATS.add(BarcodeFormat.ITF);
		ONE_D_FORMATS.add(BarcodeFormat.CODABAR);
		// QR Code and Data Matrix each form a group of one format.
		QR_CODE_FORMATS = new Vector<BarcodeFormat>(1);
		QR_CODE_FORMATS.add(BarcodeFormat.QR_CODE);
		DATA_MATRIX_FORMATS = new Vector<BarcodeFormat>(1);
		DATA_MATRIX_FORMATS.add(BarcodeFormat.DATA_MATRIX);
	}

	private DecodeFormatManager() {
	}
}
