/*
 * One decoded frame bitmap with its delay, linkable into a chain through nextFrame.
 */
package cn.ALLERO;

import android.graphics.Bitmap;

public class GifFrame {
	public int		delay;
	public Bitmap	image;
	public GifFrame    nextFrame = null;
	
	public GifFrame(Bitmap bitmap, int delay) {
		image = bitmap;
		this.delay = delay;
	}
}
