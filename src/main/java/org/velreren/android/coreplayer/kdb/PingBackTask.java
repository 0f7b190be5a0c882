/*
 * Sends one pingback HTTP request synchronously on the calling thread. process runs
 * doInBackground, which skips the request entirely when the network status is OFF. Otherwise it
 * issues either a GET to the bare URL or a POST whose form body comes from the first constructor
 * parameter. A 200 status calls doSuccess and any other status calls doFailed; both are empty
 * hooks that subclasses can override. Encoding, protocol and I/O exceptions are only printed, so
 * neither hook runs in those cases.
 */
package org.velreren.android.coreplayer.kdb;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.velreren.android.corejar.utils.NetWorkTypeUtils;
import org.velreren.android.corejar.utils.StringUtils;

/**
 * PingBack任务
 * 
 */
public class PingBackTask {

	// 1: get request
	public static final int REQ_GET = 1;
	// 2: post request
	public static final int REQ_POST = 2;

	// request type
	private int mRequestType;
	private String mRequestUrl;
	private Context mContext;
	/**
	 * Varargs captured at construction. Only doPost reads them, through getNameValue.
	 */
	private Object[] paramsObjects;

	/**
	 * 20 seconds in milliseconds, applied separately to the connect timeout and to the socket read
	 * timeout.
	 */
	private static final int TIMEOUT = 20 * 1000; // 超时时间
	private static final int RETRY_TIME = 3;

	public PingBackTask(Context context, String requestUrl, int requestType,
			Object... params) {
		super();
		mRequestType = requestType;
		mRequestUrl = requestUrl;
		mContext = context;
		paramsObjects = params;
	}

	private void doPost() {
		HttpPost httpRequest = null;
		try {
			httpRequest = new HttpPost(mRequestUrl);
			httpRequest
					.setEntity(new UrlEncodedFormEntity(getNameValue(paramsObjects),
							HTTP.UTF_8));

			// Builds fresh params and a new client for every request, so no connection state
			// carries over between calls.
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse httpResp = httpClient.execute(httpRequest);
			// Only an exact 200 counts as success; any other code, including other 2xx codes, goes
			// to doFailed.
			boolean isSuccess = httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
			if (isSuccess) {
				doSuccess();
			} else {
				doFailed();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// abort in finally releases the connection on success, failure or exception alike,
			// since the response body is never read.
			if (httpRequest != null)
				httpRequest.abort();
		}
	}

	private void doGet() {
		HttpGet httpRequest = null;
		try {
			// A GET sends no form parameters, so any data it carries must already be encoded in
			// mRequestUrl.
			httpRequest = new HttpGet(mRequestUrl);
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse httpResp = httpClient.execute(httpRequest);
			boolean isSuccess = httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
			if (isSuccess) {
				doSuccess();
			} else {
				doFailed();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpRequest != null)
				httpRequest.abort();
		}
	}

	public void doSuccess() {

	}

	public void doFailed() {

	}

	private boolean checkNetWork() {
		NetWorkTypeUtils.NetworkStatus status = NetWorkTypeUtils.getNetworkStatus(mContext);
		// Every status other than OFF is treated as connected, so the request is attempted.
		return status != NetWorkTypeUtils.NetworkStatus.OFF;
	}

	public void cancel() {
	}

	public void clearAll() {
	}

	// 有网络时根据请求类型进行GET或POST请求，请求结果提供成功和失败的操作
	protected void doInBackground() {
		if (checkNetWork()) {
			if (mRequestType == PingBackTask.REQ_GET) {
				doGet();
			} else {
				doPost();
			}
		}
	}

	protected List<? extends NameValuePair> getNameValue(Object... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (!StringUtils.isEmptyArray(params)) {
			// Only the first parameter is sent, as form field "kdb", and it must be a String or
			// the cast throws. A null or empty array returns an empty list.
			nameValuePairs.add(new BasicNameValuePair("kdb", (String) params[0]));
		}
		return nameValuePairs;
	}

	public void process() {
			// Runs the whole request on the caller's thread and blocks for up to the connect and
			// read timeouts.
			doInBackground();
	}

}
