/*
 * Turns contact fields from the launching intent into QR code text in the constructor, and draws
 * that text as a square bitmap when encodeAsBitmap is called. The constructor calls contact, which
 * picks the vCard or MECARD layout and escaping. Contact uses append to add each field, and append
 * uses escape. encodeAsBitmap reads only the contents field set by the constructor and renders it
 * with the ZXing QRCodeWriter.
 */
package com.aldelin.sgcp.util.qr_code.encode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes what the launching intent asks for (ENCODE_TYPE, ENCODE_DATA) as a QR code bitmap.
 * CONTACT_TYPE takes a bundle with name, phone and company and writes it as a MECARD, or as a
 * vCard when useVCard is set. Other types give no contents and so no bitmap.
 */
public final class QRCodeEncoder {

	public static final String CONTACT_TYPE = "CONTACT_TYPE";

	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private final int dimension;
	private final boolean useVCard;
	private String contents;

	public QRCodeEncoder(Context context, Intent intent, int dimension, boolean useVCard) {
		this.dimension = dimension;
		this.useVCard = useVCard;
		// A CONTACT_TYPE intent without an ENCODE_DATA bundle also leaves contents null.
		if (CONTACT_TYPE.equals(intent.getStringExtra("ENCODE_TYPE"))) {
			Bundle data = intent.getBundleExtra("ENCODE_DATA");
			if (data != null) {
				contents = contact(data.getString("name"), data.getString("phone"), data.getString("company"));
			}
		}
	}

	private String contact(String name, String phone, String company) {
		if (useVCard) {
			Formatter vCard = new Formatter() {
				@Override
				public CharSequence format(CharSequence value, int index) {
					// vCard puts a backslash before a backslash, comma or semicolon, and writes a
					// line break as the two characters backslash and n: "A;B" becomes "A\;B".
					return escape(value, "\\,;", "\\n");
				}
			};
			StringBuilder s = new StringBuilder("BEGIN:VCARD\nVERSION:3.0\n");
			append(s, "N:", name, "\n", vCard);
			append(s, "ORG:", company, "\n", vCard);
			append(s, "TEL:", phone, "\n", vCard);
			return s.append("END:VCARD\n").toString();
		}
		Formatter meCard = new Formatter() {
			@Override
			public CharSequence format(CharSequence value, int index) {
				// MECARD also escapes the colon, and it turns a line break into a space: "Co:1"
				// becomes "Co\:1".
				return escape(value, "\\:;,", " ");
			}
		};
		StringBuilder s = new StringBuilder("MECARD:");
		append(s, "N:", name, ";", meCard);
		append(s, "ORG:", company, ";", meCard);
		append(s, "TEL:", phone, ";", meCard);
		// The extra ';' ends the card, so name Ann and phone 123 give "MECARD:N:Ann;TEL:123;;".
		return s.append(';').toString();
	}

	private static void append(StringBuilder s, String prefix, String value, String end, Formatter formatter) {
		// A null or whitespace-only field is left out along with its prefix. The value is trimmed
		// before escaping, so leading and trailing line breaks are dropped rather than turned into
		// newLine.
		if (value != null && value.trim().length() > 0) {
			s.append(prefix).append(formatter.format(value.trim(), 0)).append(end);
		}
	}

	/** Puts a backslash before each special character; a line break becomes newLine. */
	private static CharSequence escape(CharSequence value, String special, String newLine) {
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Each \r and each \n is replaced on its own, so a "\r\n" pair yields newLine twice.
			if (c == '\n' || c == '\r') {
				out.append(newLine);
			} else {
				if (special.indexOf(c) >= 0) {
					out.append('\\');
				}
				out.append(c);
			}
		}
		return out;
	}

	public Bitmap encodeAsBitmap() throws WriterException {
		if (contents == null) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// The quiet zone is two modules on each side, narrower than the QR default of four.
		hints.put(EncodeHintType.MARGIN, 2);
		// The matrix can come back larger than dimension when the code needs more modules, so the
		// pixel array takes its size from the matrix.
		BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major order: pixel (x, y) sits at y * width + x, which matches the stride
				// passed to setPixels.
				pixels[y * width + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
