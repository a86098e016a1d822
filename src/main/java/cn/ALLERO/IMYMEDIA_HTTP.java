/*
 * Runs one HTTP GET or POST on its own thread and streams the response to IMYMEDIA.NetworkHandler,
 * tagging each call with networkIndex. The constructor fixes the request, and download() marks the
 * transfer DOWNLOADING and starts run(). run() sets up the client, sends the request, reports each
 * known response header, then the body length, then the body in chunks, and ends with a COMPLETE
 * or ERROR message carrying a response code. stopdownload() and stopping() share status and
 * m_bWait with the worker under one lock, so a caller can cancel and then poll until the thread
 * has finished.
 */
package cn.ALLERO;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class IMYMEDIA_HTTP implements Runnable {
	// download status
	public static final int IDLE = 0;
	/**
	 * These status values double as the message kind passed as the second argument to
	 * NetworkHandler: GETHEADER per header, GETLENGTH for the size, DOWNLOADING per chunk, and
	 * COMPLETE or ERROR at the end. IDLE and CANCEL are never sent.
	 */
	public static final int DOWNLOADING = 1;
	public static final int COMPLETE = 2;
	public static final int ERROR = 3;
	public static final int GETHEADER = 4;
	public static final int GETLENGTH = 5;
	public static final int CANCEL = 6;

	/**
	 * Header ids are passed as the third argument of a GETHEADER callback.
	 */
	public final static int HTTP_HEADER_ACCEPT_RANGES = 0;
	public final static int HTTP_HEADER_CONTENT_LENGTH = 1;
	public final static int HTTP_HEADER_CONTENT_LOCATION = 2;
	public final static int HTTP_HEADER_CONTENT_ENCODING = 3;
	public final static int HTTP_HEADER_CONTENT_RANGE = 4;
	public final static int HTTP_HEADER_LOCATION = 5;
	public final static int HTTP_HEADER_SERVER = 6;
	public final static int HTTP_HEADER_COOKIE = 7;
	/**
	 * Guards status and m_bWait between the worker thread and callers of stopdownload() and
	 * stopping().
	 */
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * True from the start of run() until its finally block ends.
	 */
	public boolean m_bWait;
	// Size of download, a negative value means the amount of data is unknown
	private int size;
	// Number of bytes downloaded
	private int downloaded;
	// Current download status
	private int status;
	// Start download position
	private int StartByte;
	private int networkIndex;
	private String strUrl;
	private String urlmethod;
	private String postData;
	/**
	 * Caps one read, so each loop pass allocates the smaller of the remaining bytes and this
	 * value.
	 */
	private final static int MAX_BUFFER_SIZE = 100024;

	/**
	 * Only a method equal to "GET" selects GET, and any other value sends a POST with data as its
	 * body. A positive nStartByte adds a Range header, and network is echoed in every callback.
	 */
	public IMYMEDIA_HTTP(String method, String urlinput, int nStartByte,
			int network, String data) {
		// set variable
		StartByte = nStartByte;
		size = -1;
		downloaded = 0;
		status = IDLE;
		networkIndex = network;
		strUrl = urlinput;
		urlmethod = method;
		postData = data;
	}

	// 开始下载
	public void download() {
		// Set before the thread starts so the read loop's condition holds and a stopdownload()
		// made right away still finds DOWNLOADING.
		status = DOWNLOADING;
		Thread thread = new Thread(this);
		thread.start();
	}

	// 取消下载
	public boolean stopdownload() {
		// Only a running transfer can be cancelled. The method returns false once it has
		// completed, failed or never started.
		lock.lock();
		boolean bReturn = false;
		if (status == DOWNLOADING) {
			status = CANCEL;
			bReturn = true;
		}
		lock.unlock();
		return bReturn;
	}

	// 是否结束线程
	public boolean stopping() {
		// A caller that has cancelled polls this until it returns false, which means the worker
		// has closed the stream and left run().
		lock.lock();
		boolean breturn = m_bWait;
		lock.unlock();
		return breturn;
	}

	// 下载线程主要是数据下载过程
	public void run() {

		InputStream isr = null;
		int nRspCode = 0;
		 m_bWait = true;
		try {

			DefaultHttpClient httpclient = new DefaultHttpClient();// Accept:*/*
																	// Accept-Encoding:
																	// deflate
																	// User-Agent:
																	// NokiaN73-1/4.0736.3.2.1
																	// Series60/3.0
																	// Profile/MIDP-2.0
																	// Configuration/CLDC-1.1
			if (null == httpclient) {
				status = ERROR;
				
				return;
			}

			player_log.save("IMYMEDIA_HTTP", "m_apnname=="+ IMYMEDIA_UIMANAGER.m_apnname);
			// A proxy is used only off wifi when the APN name is "cmwap", and the fixed host on
			// port 80 becomes the client's default proxy.
			if (!IMYMEDIA_UIMANAGER.m_bNetwork_Wifi) {
				if ("cmwap".equals(IMYMEDIA_UIMANAGER.m_apnname)) {

					HttpHost mHttpHost = new HttpHost("10.0.0.172", 80);
					if (null == mHttpHost) {
						status = ERROR;
						return;
					}
					httpclient.getParams().setParameter(
							ConnRoutePNames.DEFAULT_PROXY, mHttpHost);

				}
			}

			player_log.save("IMYMEDIA_HTTP", "strUrl=="
					+ strUrl);
			// Both timeouts are 40000 ms: one for connecting and one for waiting on data.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 40000);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 40000);
			
			HttpResponse response;
			HttpEntity entityres = null;

			// matches() needs the whole string to equal "GET", so "get" takes the POST branch.
			if (urlmethod.matches("GET")) {
				HttpGet httpreq = new HttpGet(strUrl);
				httpreq.setHeader("Accept", "*/*");
				httpreq.setHeader("Accept-Encoding", "deflate");
				httpreq.setHeader("User-Agent",
						"NokiaN73-1/4.0736.3.2.1 Series60/3.0 Profile/MIDP-2.0 Configuration/CLDC-1.1");
				httpreq.setHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8");

				// For example, 5000 gives "bytes=5000-". The server then sends only the rest, so
				// size and downloaded count bytes of this response alone.
				if (StartByte > 0) {
					httpreq.setHeader("Range", "bytes=" + StartByte + "-");
				}
				response = httpclient.execute(httpreq);
			} else {

				HttpPost httpreq = new HttpPost(strUrl);
				httpreq.setHeader("Accept", "*/*");
				httpreq.setHeader("Accept-Encoding", "deflate");
				httpreq.setHeader("User-Agent",
						"NokiaN73-1/4.0736.3.2.1 Series60/3.0 Profile/MIDP-2.0 Configuration/CLDC-1.1");
				httpreq.setHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8");

				if (StartByte > 0) {
					httpreq.setHeader("Range", "bytes=" + StartByte + "-");
				}

				// If the charset is rejected, the stack trace is printed and the POST goes out
				// with no body.
				try {
					StringEntity entity = new StringEntity(postData, "UTF-8");
					httpreq.setEntity(entity);
				} catch (java.nio.charset.UnsupportedCharsetException e) {
					e.printStackTrace();
				}

				response = httpclient.execute(httpreq);
			}

			StatusLine responseStatus = response.getStatusLine();

			int statusCode = responseStatus.getStatusCode();
			nRspCode = statusCode;
			// Any 2xx code, including 206 for a range, proceeds. Other codes set ERROR without
			// reading the body, and finally reports the real code.
			if (statusCode / 100 == 2) {

				// Each header present is reported as GETHEADER with its id, value length and
				// bytes, in a fixed order. Absent headers are skipped.
				Header mHeader = response.getFirstHeader("Set-Cookie");
				player_log.save("imymedia_http", "Set-Cookie:=->"+mHeader);
				if (null != mHeader) {
					String sValue = mHeader.getValue();
					player_log.save("imymedia_http", "cookie:=->"+sValue);
					IMYMEDIA.NetworkHandler(networkIndex, GETHEADER,
							HTTP_HEADER_COOKIE, sValue.length(),
							sValue.getBytes());
				}

				mHeader = response.getFirstHeader("Content-Length");
				player_log.save("imymedia_http", "Content-Length:=->"+mHeader);
				if (null != mHeader) {
					String sValue = mHeader.getValue();
					// A non-numeric value throws here and ends in the catch block as ERROR.
					size = Integer.parseInt(sValue);
					player_log.save("imymedia_http", "size:=->"+size);
					IMYMEDIA.NetworkHandler(networkIndex, GETHEADER,
							HTTP_HEADER_CONTENT_LENGTH, sValue.length(),
							sValue.getBytes());
				}

				mHeader = response.getFirstHeader("Content-Encoding");
				player_log.save("imymedia_http", "Content-Encoding:=->"+mHeader);
				if (null != mHeader) {
					String sEncode = mHeader.getValue();
					player_log.save("imymedia_http", "cEncoding:=->"+sEncode);
					IMYMEDIA.NetworkHandler(networkIndex, GETHEADER,
							HTTP_HEADER_CONTENT_ENCODING, sEncode.length(),
							sEncode.getBytes());

				}

				mHeader = response.getFirstHeader("Content-Range");
				player_log.save("imymedia_http", "Content-Range:=->"+mHeader);
				if (null != mHeader) {
					String sEncode = mHeader.getValue();
					player_log.save("imymedia_http", "cRange:=->"+sEncode);
					IMYMEDIA.NetworkHandler(networkIndex, GETHEADER,
							HTTP_HEADER_CONTENT_RANGE, sEncode.length(),
							sEncode.getBytes());
				}

				mHeader = response.getFirstHeader("Location");
				player_log.save("imymedia_http", "Location:=->"+mHeader);
				if (null != mHeader) {
					String sLocation = mHeader.getValue();
					player_log.save("imymedia_http", "sLocation:=->"+sLocation);
					IMYMEDIA.NetworkHandler(networkIndex, GETHEADER,
							HTTP_HEADER_LOCATION, sLocation.length(),
							sLocation.getBytes());
				}

				mHeader = response.getFirstHeader("Server");
				player_log.save("imymedia_http", "Server:=->"+mHeader);
				if (null != mHeader) {
					String sServer = mHeader.getValue();
					player_log.save("imymedia_http", "sServer:=->"+sServer);
					IMYMEDIA.NetworkHandler(networkIndex, GETHEADER,
							HTTP_HEADER_SERVER, sServer.length(),
							sServer.getBytes());
				}

				mHeader = response.getFirstHeader("Content-Location");
				player_log.save("imymedia_http", "Content-Location:=->"+mHeader);
				if (null != mHeader) {
					String sLocation = mHeader.getValue();
					player_log.save("imymedia_http", "sLocation:=->"+sLocation);
					IMYMEDIA.NetworkHandler(networkIndex, GETHEADER,
							HTTP_HEADER_CONTENT_LOCATION, sLocation.length(),
							sLocation.getBytes());
				}

				mHeader = response.getFirstHeader("Accept-Ranges");
				player_log.save("imymedia_http", "Accept-Ranges:=->"+mHeader);
				if (null != mHeader) {
					String sRanges = mHeader.getValue();
					player_log.save("imymedia_http", "sRanges:=->"+sRanges);
					IMYMEDIA.NetworkHandler(networkIndex, GETHEADER,
							HTTP_HEADER_ACCEPT_RANGES, sRanges.length(),
							sRanges.getBytes());
				}

				entityres = response.getEntity();
				// With no Content-Length, the whole body is read into memory first so its length
				// is known before streaming.
				if (size < 0) {
					// Must use a BufferedHttpEntity so that the
					// ContentLength will be
					// set to the size of
					// the retrieved contents.
					BufferedHttpEntity bufferedentity = new BufferedHttpEntity(
							entityres);
					size = (int) bufferedentity.getContentLength();
					isr = bufferedentity.getContent();
				} else {
					isr = entityres.getContent();
				}
				player_log.save("imymedia_http", "strUrl:=->"+strUrl);
				
				// The length is always reported before the first chunk.
				IMYMEDIA.NetworkHandler(networkIndex, GETLENGTH, 0, size, null);
				byte tmpbuffer[] = null;
				while (status == DOWNLOADING) {

					// The lock is held across each read and callback, so stopdownload() waits for
					// the chunk to be delivered, and CANCEL is seen at the top of the next pass.
					lock.lock();
					int nRead = -1;
					int nread = 0;
					if (status == CANCEL) {
						lock.unlock();
						break;
					}
					// 计算当前的可读取的大小,通用的处理
					if (size - downloaded > MAX_BUFFER_SIZE) {
						tmpbuffer = new byte[MAX_BUFFER_SIZE];
						nread = MAX_BUFFER_SIZE;
					} else {
						tmpbuffer = new byte[size - downloaded];
						nread = size - downloaded;
					}
					nRead = isr.read(tmpbuffer, 0, nread);
					// The stream ended before size bytes arrived.
					if (nRead == -1) {
						status = ERROR;
						lock.unlock();
						break;
					}

					// 写到缓冲中
					IMYMEDIA.NetworkHandler(networkIndex, DOWNLOADING, 0,
							nRead, tmpbuffer);
					downloaded += nRead;
					if (size == downloaded) {
						// 数据下载完成
						status = COMPLETE;
						lock.unlock();
						break;
					}
					 lock.unlock();

				}
			} else {
				status = ERROR;
			}
		} catch (Exception e) {
			e.printStackTrace();
			player_log.save("imymedia_http", "ERROR:=->"+e.getMessage());
			player_log.save("imymedia_http", "ERROR:=->"+e.getLocalizedMessage());
			status = ERROR;
			
			// A code of 0, meaning no response yet, becomes 700, and 200 becomes 703. Any other
			// code passes unchanged.
			if (nRspCode == 0) {
				nRspCode = 700;
			} else if (nRspCode == 200) {
				nRspCode = 703;
			}
			// An exception inside the loop can leave the lock held. Because it is reentrant, the
			// single unlock in finally would otherwise keep it held and block stopdownload() and
			// stopping().
			if (lock.isHeldByCurrentThread()) {
				lock.unlock();
			} 

		} finally {
			lock.lock();
			if (status == CANCEL) {
				m_bWait = false;
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
			// Only COMPLETE and ERROR notify the handler. A cancel is just logged, and the
			// canceller learns of it through stopping().
			if (COMPLETE == status) {
				IMYMEDIA.NetworkHandler(networkIndex, COMPLETE, nRspCode, 0, null);
				player_log.save("imymedia_http", "status:=->COMPLETE");
			} else if (ERROR == status) {
				IMYMEDIA.NetworkHandler(networkIndex, ERROR, nRspCode, 0, null);
				player_log.save("imymedia_http", "status:=->ERROR");
			} else if (status == CANCEL) {
				player_log.save("imymedia_http", "status:=->CANCEL");
			} else {
				player_log.save("imymedia_http", "status:=->other");
			}
			
			// Cleared last, under the lock, so stopping() returns false only after the stream is
			// closed and the final callback is made.
			m_bWait = false;
			lock.unlock();

		}
	}
}
