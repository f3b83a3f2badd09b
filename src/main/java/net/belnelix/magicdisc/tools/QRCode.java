/*
 * Renders a string as a square black-and-white QR code bitmap with ZXing, optionally with a logo
 * over its centre. Both paths encode the text with UTF-8 as the character set and copy the
 * resulting BitMatrix row by row into an int pixel array. They then load that array into an
 * RGB_565 Bitmap. The forms without a width use a 500-pixel side. A WriterException is printed and
 * becomes a null return, so callers must check for null.
 */
package net.belnelix.magicdisc.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QRCode {

	public static Bitmap createQRCode(String url) {
		// The default side is 500 pixels.
		return createQRCode(url, 500);
	}

	public static Bitmap createQRCode(String url, int qrWidth) {
		try {
			QRCodeWriter writer = new QRCodeWriter();

			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

			BitMatrix martix = writer.encode(url, BarcodeFormat.QR_CODE,
					qrWidth, qrWidth, hst);
			// The array is row-major: i is the row (y) and n the column (x), while matrix.get
			// takes (x, y). For example, with width 500, row 2 and column 3 land at index 1003.
			int[] pixels = new int[qrWidth * qrWidth];
			for (int i = 0; i < qrWidth; i++) {
				for (int n = 0; n < qrWidth; n++) {
					if (martix.get(n, i)) {
						// 黑点
						pixels[i * qrWidth + n] = 0xff000000;
					} else {
						// 白点
						pixels[i * qrWidth + n] = 0xffffffff;
					}
				}
			}

			// RGB_565 keeps no alpha, which loses nothing here because every pixel is opaque black
			// or white.
			Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrWidth,
					Bitmap.Config.RGB_565);
			bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrWidth);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Bitmap createQRCodeWithLogo(String url, Bitmap logoBitmap) {
		return createQRCodeWithLogo(url, 500, logoBitmap);
	}

	public static Bitmap createQRCodeWithLogo(String url, int qrWidth,
			Bitmap logoBitmap) {
		try {
			QRCodeWriter writer = new QRCodeWriter();
			// logo半宽为二维码宽度的1/10
			int logoWidth = qrWidth / 10;
			Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 容错级别为高
			hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			BitMatrix matrix = null;
			matrix = writer.encode(url, BarcodeFormat.QR_CODE, qrWidth,
					qrWidth, hst);
			int width = matrix.getWidth();
			int heigh = matrix.getHeight();
			int halfW = width / 2;
			int halfH = heigh / 2;

			Matrix m = new Matrix();
			// The scale factors bring both sides of the logo to 2 * logoWidth. For example, a
			// 200-pixel logo with logoWidth 50 gets 0.5 and ends up 100 pixels wide.
			float sx = (float) 2 * logoWidth / logoBitmap.getWidth();
			float sy = (float) 2 * logoWidth / logoBitmap.getHeight();
			m.setScale(sx, sy);// 设置缩放信息
			// 将logo图片按martix设置的信息缩放
			logoBitmap = Bitmap.createBitmap(logoBitmap, 0, 0,
					logoBitmap.getWidth(), logoBitmap.getHeight(), m, false);

			int[] pixels = new int[qrWidth * qrWidth];
			for (int i = 0; i < qrWidth; i++) {
				for (int n = 0; n < qrWidth; n++) {
					// The bounds are strict. With halfW 250 and logoWidth 50, columns 201 to 299
					// are taken, and getPixel reads logo x from 1 to 99.
					if (n > halfW - logoWidth && n < halfW + logoWidth
							&& i > halfH - logoWidth && i < halfH + logoWidth) {
						// 该位置用于存放图片信息
						// 记录图片每个像素信息
						pixels[i * qrWidth + n] = logoBitmap.getPixel(n - halfW
								+ logoWidth, i - halfH + logoWidth);
					} else {
						if (matrix.get(n, i)) {
							pixels[i * qrWidth + n] = 0xff000000;
						} else {
							pixels[i * qrWidth + n] = 0xffffffff;
						}
					}

				}
			}

			Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrWidth,
					Bitmap.Config.RGB_565);
			bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrWidth);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

}
