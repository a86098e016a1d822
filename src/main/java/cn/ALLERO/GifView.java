/*
 * Shows a GIF decoded in the background. setGifImage starts a GifDecoder that reports progress
 * through parseOk; frame 1 is drawn as a still when the type is COVER, and index -1 calls
 * startDraw. Playback begins only after showAnimation has set the animate flag, and a worker
 * thread walks the decoder's linked frames, sleeping each frame's delay. onDraw paints whichever
 * bitmap that thread or showCover last stored.
 */
package cn.ALLERO;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * GIF 显示控件：先显示封面（第一帧），showAnimation 后按各帧延时循环播放
 */
public class GifView extends View implements GifAction {
	public enum GifImageType { COVER }

	GifDecoder m_decoder = null;
	private GifImageType m_type = GifImageType.COVER;
	private Bitmap m_currentImage = null;
	private boolean m_bAnimate = false;
	private Thread m_drawThread = null;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImageType(GifImageType a_type) {
		m_type = a_type;
	}

	public void setGifImage(InputStream a_in) {
		m_decoder = new GifDecoder(a_in, this);
		m_decoder.start();
	}

	public void showCover() {
		m_bAnimate = false;
		if (m_decoder != null && m_decoder.getFrame() != null) {
			m_currentImage = m_decoder.getFrame().image;
			postInvalidate();
		}
	}

	public void showAnimation() {
		m_bAnimate = true;
		startDraw();
	}

	public void parseOk(boolean a_bParseStatus, int a_nFrameIndex) {
		if (!a_bParseStatus)
			return;
		// Index 1 paints the first frame as the cover. Index -1 tries to start playback, which
		// still needs showAnimation to have been called.
		if (a_nFrameIndex == 1 && m_type == GifImageType.COVER) {
			m_currentImage = m_decoder.getFrame().image;
			postInvalidate();
		} else if (a_nFrameIndex == -1) {
			startDraw();
		}
	}

	/**
	 * Synchronized together with the isAlive check, so showAnimation and parseOk(-1) cannot both
	 * start a draw thread. With fewer than two frames there is nothing to animate.
	 */
	private synchronized void startDraw() {
		final GifDecoder w_decoder = m_decoder;
		if (!m_bAnimate || w_decoder == null || w_decoder.getFrameCount() < 2
				|| (m_drawThread != null && m_drawThread.isAlive()))
			return;
		m_drawThread = new Thread() {
			public void run() {
				GifFrame w_frame = w_decoder.getFrame();
				// Comparing against the captured decoder ends this thread when setGifImage
				// installs a new one. Clearing m_bAnimate, as showCover does, also stops it.
				while (m_bAnimate && m_decoder == w_decoder) {
					m_currentImage = w_frame.image;
					postInvalidate();
					try {
						// A delay of 0 or less falls back to 100 ms.
						Thread.sleep(w_frame.delay > 0 ? w_frame.delay : 100);
					} catch (InterruptedException e) {
						return;
					}
					// At the end of the list it wraps to the first frame, so frames A→B play as A,
					// B, A, B and so on.
					w_frame = w_frame.nextFrame != null ? w_frame.nextFrame : w_decoder.getFrame();
				}
			}
		};
		m_drawThread.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bitmap is stretched to the view's full bounds, ignoring aspect ratio.
		if (m_currentImage != null)
			canvas.drawBitmap(m_currentImage, null, new Rect(0, 0, getWidth(), getHeight()), null);
	}
}
