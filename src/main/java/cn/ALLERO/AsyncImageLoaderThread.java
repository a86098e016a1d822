/*
 * Downloads one image on a worker thread, saves its bitmap through m_resdb.AddDb and passes the
 * drawable to the callback kept for that url in the shared loader's callbackCache. The callback is
 * read from the static m_instance rather than the loader field, and imageLoaded runs on this
 * worker thread.
 */
package cn.ALLERO;

import android.graphics.drawable.BitmapDrawable;

class AsyncImageLoaderThread extends Thread {
	final IMYMEDIA_UIMANAGER.AsyncImageLoader loader;

	// the thread name carries the image url
	AsyncImageLoaderThread(IMYMEDIA_UIMANAGER.AsyncImageLoader loader, String imageUrl) {
		super(imageUrl);
		this.loader = loader;
	}

	public void run() {
		String imageUrl = getName();
		BitmapDrawable bitmapDrawable;
		// up to three download attempts
		if ((bitmapDrawable = loader.loadImageFromUrl(imageUrl)) == null 
			&& (bitmapDrawable = loader.loadImageFromUrl(imageUrl)) == null
			&& (bitmapDrawable = loader.loadImageFromUrl(imageUrl)) == null) {
			// After the last failed attempt the url's callback is dropped without being called, so
			// the requester gets no result.
			IMYMEDIA_UIMANAGER.AsyncImageLoader.m_instance.callbackCache.remove(imageUrl);
			return ;
		}
		IMYMEDIA_UIMANAGER.m_resdb.AddDb(imageUrl, bitmapDrawable.getBitmap());
		IMYMEDIA_UIMANAGER.ImageCallback callback = IMYMEDIA_UIMANAGER.AsyncImageLoader.m_instance.callbackCache.get(imageUrl);
		callback.imageLoaded(bitmapDrawable, callback.m_baseadp);
	}
}
