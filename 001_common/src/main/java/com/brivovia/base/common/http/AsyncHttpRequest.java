/*
 * Sends one JSON string by POST to a URL and reports the outcome through a
 * ResponseHandlerInterface. run calls makeRequestWithRetries, which repeats makeRequest while it
 * throws IOException and retriable allows it, then rethrows the last cause so that run can send a
 * failure carrying _httpStatusCode. Each step writes _httpStatusCode, so the failure code comes
 * from whichever step last set it. cancel may be called from another thread: it sets an atomic
 * flag that each stage checks, and because cancel and the blocks that deliver results share this
 * object's lock, no result is sent after cancel returns.
 */
package com.brivovia.base.common.http;

import android.content.Context;

import com.brivovia.base.common.util.Logger;
import com.brivovia.base.common.util.NetworkUtil;
import com.brivovia.base.common.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 异步HTTP请求，以POST方式发送JSON数据，结果通过回调返回。
 */
public class AsyncHttpRequest implements Runnable {
	
	private static final String TAG = "AsyncHttpRequest";
	
    private final Context context;
    private final String url;
    private final String body;
    
    private final ResponseHandlerInterface responseHandler;
    /**
     * Count of failed attempts so far; it is incremented before each retriable check.
     */
    private int executionCount;
    private final AtomicBoolean isCancelled = new AtomicBoolean();
    /**
     * volatile so that isDone on another thread sees the value written by run.
     */
    private volatile boolean isFinished;
    /**
     * Connection of the attempt in progress; the finally in makeRequest resets it to null after
     * each attempt.
     */
    private HttpURLConnection _httpUrlConnection = null;
    
    // return code of http, must init： SuccessBody? != httpStatuCode
    private int _httpStatusCode = HttpConts.ERR_NO_NEWORK; 
    
    public AsyncHttpRequest(Context context, String url, String body, ResponseHandlerInterface responseHandler) {
        this.context = Utils.notNull(context, "context");
        this.url = Utils.notNull(url, "url");
        this.body = Utils.notNull(body, "body");
        this.responseHandler = Utils.notNull(responseHandler, "responseHandler");
        
        init();
    }

    private void init() {
        executionCount = 0;
    }

    @Override
    public void run() {
        // A request cancelled before it starts does no work; cancel has already sent ERR_CANCEL.
        if (isCancelled()) {
            return;
        }
        
        try {
            makeRequestWithRetries();
        } catch (Exception e) {
            // When cancelled, cancel already delivered the failure, so this error is only logged.
            // The lock keeps a cancel from slipping in between the check and the send.
            synchronized (this) {
                if (!isCancelled()) {
                    responseHandler.sendFailureMessage(_httpStatusCode, null, e);
                } else {
                	Logger.error(TAG, e, "makeRequestWithRetries returned error");
                }
            }
        }
        
        // Cancelled runs leave isFinished false, but isDone still reports them as done through the
        // flag.
        if (isCancelled()) {
            return;
        }
        
        isFinished = true;
    }

    private void makeRequestWithRetries() throws IOException {
        boolean retry = true;
        IOException cause = null;
        try {
            // Attempts follow one another with no pause in between.
            while (retry) {
                try {
                    makeRequest();
                    return;
                } catch (UnknownHostException e) {
                    cause = new IOException("UnknownHostException exception: " + e.getMessage());
                    retry = retriable(++executionCount);
                    // This is set after makeRequest's own catch has stored ERR_UNKNOW_ERROR, so an
                    // unknown host is reported as ERR_UNKNOW_HOST.
                    _httpStatusCode = HttpConts.ERR_UNKNOW_HOST;
                    
                } catch (IOException e) {
                	
                    if (isCancelled()) {
                        return; // 主动取消，不再重试
                    }
                    
                    cause = e;
                    retry = retriable(++executionCount);
                    
                    // The no-network failure is thrown before makeRequest's try, so it keeps
                    // ERR_NO_NEWORK here.
                    if (_httpStatusCode != HttpConts.ERR_NO_NEWORK) {
                        _httpStatusCode = HttpConts.ERR_UNKNOW_ERROR;
                    }
                }
            }
        } catch (Exception e) {
        	Logger.error(TAG, e, "Unhandled exception origin cause");
        	cause = new IOException("Unhandled exception: " + e.getMessage());
        	_httpStatusCode = HttpConts.ERR_UNKNOW_ERROR;
        }
        
        throw cause;
    }

    private void makeRequest() throws IOException {
        
        byte[] resultBytes = null;
        
        // Checked on every attempt, so the network may come back between retries.
        if (!NetworkUtil.checkNetWork(context)) {
            _httpStatusCode = HttpConts.ERR_NO_NEWORK;
            Logger.debug(context, TAG, "makeRequest no network...");
            throw new IOException("No NetWork...");
        }
        
    	try {
    		URL postUrl = new URL(url);
            _httpUrlConnection = (HttpURLConnection) postUrl.openConnection();
            _httpUrlConnection.setConnectTimeout(HttpConts.DEFAULT_TIMEOUT);
            _httpUrlConnection.setReadTimeout(HttpConts.DEFAULT_TIMEOUT);
            _httpUrlConnection.setDoOutput(true);  
            _httpUrlConnection.setDoInput(true);  
            _httpUrlConnection.setRequestMethod("POST"); 
            _httpUrlConnection.setUseCaches(false);
            _httpUrlConnection.setInstanceFollowRedirects(true);
            _httpUrlConnection.setRequestProperty("Content-Type", HttpConts.CONTENT_TYPE_JSON);
            // This is a process-wide system property, so it also applies to other
            // HttpURLConnection users in the process.
            System.setProperty("http.keepAlive", "false");
            _httpUrlConnection.connect();
            
            // Cancelled after connecting: return before writing the body, so
            // makeRequestWithRetries returns normally and run sends nothing more.
            if (isCancelled()) {
                return;
            }
            
            DataOutputStream out = new DataOutputStream(_httpUrlConnection.getOutputStream());
            out.write(body.getBytes(HttpConts.DEFAULT_CHARSET));
            out.flush();
            // For an error status, getInputStream below throws, and the catch replaces this code
            // with ERR_UNKNOW_ERROR.
            _httpStatusCode = _httpUrlConnection.getResponseCode();
            out.close();
            
            resultBytes = InputStreamTOByte(_httpUrlConnection.getInputStream());
            _httpUrlConnection.disconnect();
            String responseBody = new String(resultBytes, HttpConts.DEFAULT_CHARSET);
            // http请求，处理状态对象
            // A cancel while the body was sent or the answer read already delivered ERR_CANCEL.
            synchronized (this) {
                if (!isCancelled()) {
                    responseHandler.sendSuccessMessage(_httpStatusCode, responseBody);
                }
            }
            
		} catch (IOException e) {
			// A failure after cancel is treated as the cancel itself, with no retry and no further
			// message.
			if (isCancelled()) {
				Logger.debug(context, TAG, "makeRequest--主动断开HTTP连接");
				return; 
			} else {
				_httpStatusCode = HttpConts.ERR_UNKNOW_ERROR;
				throw e;
			}
		} finally {
			if (isCancelled()) {
				resultBytes = null;
			}
			// Also closes the socket when an error status or a timeout threw before disconnect.
			if (_httpUrlConnection != null) {
				_httpUrlConnection.disconnect();
			}
			_httpUrlConnection = null;
		}
    }
    
    /**
     * 是否重试
     * 
     * @param executionCount 执行次数
     * @return true表示重试，否则不重试
     */
    private boolean retriable(int executionCount) {
    	// With DEFAULT_RETRY_TIME 3, counts 1, 2 and 3 return true and 4 returns false, so at most
    	// four attempts are made.
    	if (executionCount <= HttpConts.DEFAULT_RETRY_TIME) {
    		return true;
    	}
		return false;
	}
    
    /**
     * Reads the stream in chunks of up to 1024 bytes until end of stream; an empty body gives a
     * zero-length array.
     */
    private static byte[] InputStreamTOByte(InputStream in) throws IOException{  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        byte[] data = new byte[1024];  
        int count = -1;  
        while((count = in.read(data,0,1024)) != -1)  
            outStream.write(data, 0, count);   
        data = null;   
        return outStream.toByteArray();  
    }
    
    public boolean isCancelled() {
    	return isCancelled.get();
    }
    
    /**
     * True once cancelled, or once run has ended without a cancel, whether it succeeded or failed.
     */
    public boolean isDone() {
        return isCancelled() || isFinished;
    }
    
    /**
     * Sets the flag and sends ERR_CANCEL at once on the caller's thread. Any open connection is
     * left running, but its answer is no longer delivered. Calling it again sends another failure.
     * Always returns true.
     */
    public synchronized boolean cancel() {
        isCancelled.set(true);
        responseHandler.sendFailureMessage(HttpConts.ERR_CANCEL, null, null);
        return isCancelled();
    }
}
