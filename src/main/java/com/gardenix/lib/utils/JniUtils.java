/*
 * Native helpers from the "dw_utilitys" library, which is loaded once when the class initializes,
 * plus Java blur wrappers around native fakeGlass. Bitmaps wider than 480 or taller than 640 are
 * copied to mutable ARGB_8888. The copy is drawn down to width 480, blurred there and drawn back
 * up, which leaves the caller's bitmap unchanged. Smaller bitmaps are blurred in place.
 */
package com.gardenix.lib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

public class JniUtils {
	static {
		System.loadLibrary("dw_utilitys");	
	}
	
	/**
	* 加密字符串
	*/
	public static native String encryptStr(String input);
	
	/**
	* 解密字符串
	*/
	public static native String decryptStr(String input);
	
	public static native int[] getTransRects(Bitmap inImg);
	
	/**
	 * 判断文件是否存在
	 * @param path  文件路径名
	 */
	public static native boolean isFileExist(String path);
	
	/**
	 * 使用密钥进行 TEA 加密
	 */
	public static native byte[] teaEncrypt(byte[] src,byte [] key);

	/**
	 * 使用密钥进行 TEA 解密
	 */
	public static native void teaDecrypt(byte[] src,byte [] key);
	
	/**
	 * 使用密钥加密数据
	 */
	public static native byte[] hwqEncrypt(byte[] src,byte [] key);

	/**
	 * 使用密钥解密数据
	 */
	public static native void hwqDecrypt(byte[] src,byte [] key);
	
	public static native String getMsgKey(String key);
	
	public static native boolean imgFilter(String filePath);
	
	/**
	 * 模糊图片；小图按宽度计算模糊程度，大图先缩小再模糊
	 */
	public static Bitmap glassBlur(Bitmap srcImg, int radius) {
		if (srcImg != null) {
			// E.g. 1080x1920 gives scale 0.444 and a 480x853 working bitmap.
			if (srcImg.getWidth() > 480 || srcImg.getHeight() > 640) {
				float scale = 480f / srcImg.getWidth(); 
				srcImg = srcImg.copy(Bitmap.Config.ARGB_8888, true);
				Bitmap scaled = Bitmap.createBitmap(480, (int)(srcImg.getHeight() * scale), Bitmap.Config.ARGB_8888);
				resizeBitmap(scaled, srcImg);
				fakeGlass(scaled, radius);
				resizeBitmap(srcImg, scaled);
				scaled.recycle();
			} else {
				// This branch ignores radius: width 360 gives 80, and widths below 14 give under 3
				// and are left unblurred.
				int rad = (int)(srcImg.getWidth() / 4.5f);
				if (rad >= 3) {
					fakeGlass(srcImg, rad);
				}
			}
		}
		return srcImg;
	}
	
    /**
     * 模糊图片，大图在处理中进行缩放并保留原始尺寸
     * 
     * @param bmp Bitmap 对象
     * @param radius	模糊程度
     */
	public static Bitmap glassBlur2(Bitmap bmp, int radius) {
		if (bmp != null) {
			if (bmp.getWidth() > 480 || bmp.getHeight() > 640) {
				float scale = 480f / bmp.getWidth();
				Bitmap newBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
				Bitmap scaledBmp = Bitmap.createBitmap(480, (int)(bmp.getHeight() * scale), Bitmap.Config.ARGB_8888);
				resizeBitmap(scaledBmp, newBmp);
				fakeGlass(scaledBmp, radius);
				resizeBitmap(newBmp, scaledBmp);
				scaledBmp.recycle();
				bmp = newBmp;
			} else {
				fakeGlass(bmp, radius);
			}
		}
		return bmp;
	}
	
    /**
     * 自定义模糊半径
     * 
     * @param bmp
     * @param radius	模糊程度
     */
	public static native int fakeGlass(Bitmap bmp, int radius);
	
	/**
	 * Stretches src to fill dst with separate x and y scales and bitmap filtering; dst must be
	 * mutable for the Canvas.
	 */
	public static void resizeBitmap(Bitmap dst, Bitmap src) {
		if (src != null) {
			int desired_w = dst.getWidth();
			int desired_h = dst.getHeight();
			Canvas c=new Canvas(dst);
			c.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			// 新绘制图片矩阵
			Matrix matrix = new Matrix();
			matrix.postScale(((float)desired_w) / src.getWidth(), ((float)desired_h) / src.getHeight());
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// 绘制图片
			c.drawBitmap(src, matrix, paint);
		}
	}
}
