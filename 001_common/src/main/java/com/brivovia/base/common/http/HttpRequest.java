/*
 * A Thread that POSTs a JSON string to a URL through HttpURLConnection and only logs the result.
 * run encodes the body as UTF-8, calls getBodyStrByPostHttpUrlConnection and logs the returned
 * bytes as text, and any exception is logged as an error. The request method returns null with no
 * network or after a cancel and returns the response bytes otherwise. _isCancel is read at each
 * stage and cleared in finally, so each request starts uncancelled. Its error codes differ from
 * HttpConts; for example, ERR_CANCEL is -4 here and -2 there.
 */
package com.brivovia.base.common.http;

import android.content.Context;

import com.brivovia.base.common.util.Logger;
import com.brivovia.base.common.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class HttpRequest extends Thread {
	// 无网络
	public static final int ERR_NO_NEWORK = -1;
	// 无响应
	public static final int ERR_NO_RESPONSE = -2;
	// 超时
	public static final int ERR_TIME_OUT = -3;
	// 主动取消
	public static final int ERR_CANCEL = -4;
	protected static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	protected static final String HEADER_CONTENT_TYPE = "content-type";
	protected static final String ACCEPT_ENCODING_GZIP = "gzip";
	protected static final String CONTENT_TYPE_JSON = "application/json";
	// 普通http超时
	public static int normalTimeOut = 10 * 1000;
	// 代理http超时
	public static int proxyTimeOut = 30 * 1000;

	private static final String CHARSET_UTF8 = "UTF-8";
	private static final String HEADER_LOCATION = "location";
	private static final String CLASS_NAME = "HttpRequest";

	protected String userAgent = "BRIVOVIA-SWAN-SDK";

	protected Context _context = null;

	private String url = null;

	private String body = null;

	/**
	 * HTTP status of the last request, or ERR_CANCEL when it was cancelled; not set when the
	 * request throws.
	 */
	protected int _responseCode;

	// return code of http, must init： SuccessBody? != httpStatuCode
	private int _httpStatusCode = ERR_NO_NEWORK;
	// http connect
	private HttpURLConnection _httpUrlConnection = null;
	// 是否主动取消当前http请求
	private boolean _isCancel = false;
	
	/**
	 * 构造函数
	 */
	public HttpRequest(Context context, String url, String body) {
		this._context = context;
		this.url = url;
		this.body = body;
	}

	@Override
	public void run() {
		try {
			byte[] returnBytes = getBodyStrByPostHttpUrlConnection(url,
					body.getBytes(CHARSET_UTF8));
			
			Logger.debug(_context, CLASS_NAME, "return value:%s",
					new String(returnBytes, CHARSET_UTF8));
		}  catch (Exception e) {
			Logger.error(CLASS_NAME, e, "ERROR at getBodyStrByPostHttpUrlConnection");
		}
	}

	/**
	 * 处理Post请求，HttpUrlConnection实现。
	 * 
	 * @param url
	 * @param bodyBytes
	 *            传输数据
	 * @return byte[]
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private byte[] getBodyStrByPostHttpUrlConnection(String url,
			byte[] bodyBytes) throws ClientProtocolException, IOException {
		Context context = _context;
		byte[] resultBytes = null;
		// 检查当前网络状况
		if (!NetworkUtil.checkNetWork(context)) {
			return null;
		}
		try {
			URL postUrl = new URL(url);
			_httpUrlConnection = (HttpURLConnection) postUrl.openConnection();
			// getTIMEOUT returns normalTimeOut whatever the context, so connect and read each
			// default to 10 seconds.
			_httpUrlConnection.setConnectTimeout(getTIMEOUT(context));
			_httpUrlConnection.setReadTimeout(getTIMEOUT(context));
			_httpUrlConnection.setDoOutput(true);
			_httpUrlConnection.setDoInput(true);
			_httpUrlConnection.setRequestMethod("POST");
			_httpUrlConnection.setUseCaches(false);
			_httpUrlConnection.setInstanceFollowRedirects(true);
			_httpUrlConnection.setRequestProperty("Content-Type", CONTENT_TYPE_JSON);// 发送json类型数据

			// Process-wide system property; it affects every HttpURLConnection in the process.
			System.setProperty("http.keepAlive", "false");
			_httpUrlConnection.connect();
			
			// 已经断开HTTP连接
			if (_isCancel) {
				return resultBytes;
			}
			
			DataOutputStream out = new DataOutputStream(
					_httpUrlConnection.getOutputStream());
			out.write(bodyBytes);
			out.flush();
			_responseCode = _httpUrlConnection.getResponseCode();
			_httpStatusCode = _responseCode;
			out.close();
			resultBytes = InputStreamTOByte(_httpUrlConnection.getInputStream());
			_httpUrlConnection.disconnect();
		} catch (ClientProtocolException e) {
			if (_isCancel) {
				Logger.debug(context, CLASS_NAME,
						"getBodyStrByPostHttpUrlConnection--主动断开HTTP连接");
				_responseCode = ERR_CANCEL;
			} else {
				throw e;
			}
		} catch (IOException e) {
			if (_isCancel) {
				Logger.debug(context, CLASS_NAME,
						"getBodyStrByPostHttpUrlConnection--主动断开HTTP连接");
				_responseCode = ERR_CANCEL;

			} else {
				throw e;
			}
		} finally {
			// Every cancelled path ends with ERR_CANCEL and null bytes, and the flag is reset so
			// the next call on this object starts uncancelled.
			if (_isCancel) {
				_responseCode = ERR_CANCEL;
				resultBytes = null;
			}
			_isCancel = false;
			// Also closes the socket when an error status or an I/O error threw before disconnect.
			if (_httpUrlConnection != null) {
				_httpUrlConnection.disconnect();
			}
			_httpUrlConnection = null;
		}
		return resultBytes;
	}

	private int getTIMEOUT(Context context) {
		return normalTimeOut;
	}

	/**
	 * Reads until end of stream in chunks of up to 1024 bytes; an empty body gives a zero-length
	 * array.
	 */
	private static byte[] InputStreamTOByte(InputStream in) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int count = -1;
		while ((count = in.read(data, 0, 1024)) != -1)
			outStream.write(data, 0, count);
		data = null;
		return outStream.toByteArray();
	}
}
