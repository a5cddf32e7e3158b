/*
 * Provides the shared network plumbing for service clients: a connectivity check, a GET that
 * buffers the whole body, a multipart image upload and a form-encoded POST that returns the body
 * as text. Each helper opens its own HttpURLConnection, applies the timeout only when it is
 * positive, and treats any status other than 200 as a ServiceException carrying the reason phrase.
 * URL and I/O failures become fixed user-facing messages, and the connection is disconnected in
 * every case. Subclasses build their commands on these helpers, and transferToVoicemail combines a
 * settings value with their transferCall.
 */
package nz.co.landavan.vadaxchange.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import nz.co.landavan.vadaxchange.buddy1.App;
import nz.co.landavan.vadaxchange.util.Log;

public abstract class Service<T> implements IService<T> {
	private static final String TAG = "Service";

	/**
	 * Returns the raw Service type, so the result type T is unchecked for callers.
	 */
	public static Service getService() {
		return Webman_v1.getInstance();
	}
	public Service() {
		// This setter is static, so it affects every HttpURLConnection created afterwards, not
		// only this service's.
		HttpURLConnection.setDefaultAllowUserInteraction(false);
	}

	@Override
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// unavailable.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Timeout is in milliseconds and applies to both connect and read; zero or less keeps the
	 * platform defaults. This helper does not call isNetworkAvailable, so an offline device
	 * surfaces as the IOException message.
	 */
	protected byte[] get(String uri, int timeout) throws ServiceException {
		HttpURLConnection cnx = null;
		try {
			URL url = new URL(uri);
			cnx = (HttpURLConnection)url.openConnection();
			cnx.setDoInput(true);
			if (timeout > 0) {
				cnx.setConnectTimeout(timeout);
				cnx.setReadTimeout(timeout);
			}
			cnx.connect();
			// Any other code, including other 2xx codes, is an error.
			if (cnx.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new ServiceException(cnx.getResponseMessage());
			}

			// Read data from the stream
			BufferedInputStream in = new BufferedInputStream(cnx.getInputStream());
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int l;
			while ((l = in.read(buffer)) != -1) {
				response.write(buffer, 0, l);
			}
			in.close();
			response.flush();
			return response.toByteArray();
		}
		catch (MalformedURLException ex) {
			throw new ServiceException("The URL " + uri + " is invalid");
		}
		catch (IOException ex) {
			// The caller sees only this fixed text, not the underlying exception.
			throw new ServiceException("A network error occurred, please retry later");
		}
		finally {
			if (cnx != null) {
				cnx.disconnect();
			}
		}
	}

	/**
	 * Sends each map entry as a form field and then the bytes as a JPEG part named image_file,
	 * separated by the fixed boundary AndroidBuddy. Only the connect timeout is set here.
	 */
	protected void upload(String uri, HashMap<String, String> data, byte[] file, int timeout) throws ServiceException {
		// Check if the network is available
		if (!isNetworkAvailable()) {
			throw new ServiceException("Your network connection is unavailable");
		}

		HttpURLConnection cnx = null;
		try {
			URL url = new URL(uri);
			cnx = (HttpURLConnection)url.openConnection();
			cnx.setUseCaches(false);
			cnx.setDoOutput(true);
			if (timeout > 0) {
				cnx.setConnectTimeout(timeout);
			}
			cnx.setRequestProperty("Connection", "Keep-Alive");
			cnx.setRequestProperty("Content-Type", "multipart/form-data;boundary=AndroidBuddy");

			DataOutputStream out = new DataOutputStream(cnx.getOutputStream());
			for (Map.Entry<String, String> pair: data.entrySet()) {
				out.writeBytes("--AndroidBuddy\r\n");
				out.writeBytes("Content-Disposition: form-data; name=\""+pair.getKey()+"\"\r\n");
				out.writeBytes("\r\n");
				// writeBytes keeps only the low eight bits of each char, so values go out one byte
				// per character.
				out.writeBytes(pair.getValue());
				out.writeBytes("\r\n");
			}
			// Write the image
			out.writeBytes("--AndroidBuddy\r\n");
			// The filename uses the array's identity hash, so two arrays with equal content get
			// different names.
			out.writeBytes("Content-Disposition: form-data; name=\"image_file\"; filename=\"Android-"+file.hashCode()+".jpg\"\r\n");
			out.writeBytes("Content-Type: image/jpeg\r\n");
			out.writeBytes("\r\n");
			out.write(file);
			out.writeBytes("\r\n");

			// The trailing "--" closes the multipart body and must come after every part.
			out.writeBytes("--AndroidBuddy--\r\n");

			out.close();
			// Reading the status sends the request; the response body is not read.
			if (cnx.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new ServiceException(cnx.getResponseMessage()+"\nIf you have a service agreement, please contact Northwind service desk.");
			}
		}
		catch (MalformedURLException ex){
			throw new ServiceException("The URL " + uri + " is invalid");
		}
		catch (IOException ex) {
			throw new ServiceException("A network error occurred, please retry later");
		}
		finally {
			if (cnx != null) {
				cnx.disconnect();
			}
		}
	}

	/**
	 * Joins entries as key=value pairs with '&', encoding only values; a null value gives "key=".
	 * For example {a:"1 2", b:null} yields "a=1+2&b=" in HashMap order, and an empty map yields an
	 * empty string.
	 */
	private StringBuilder buildRequest(HashMap<String, String> data) {
		StringBuilder request = new StringBuilder();
		for (Map.Entry<String, String> pair : data.entrySet()) {
			request.append(pair.getKey());
			request.append('=');
			if (pair.getValue() != null) {
				request.append(URLEncoder.encode(pair.getValue()));
			}
			request.append('&');
		}
		int length = request.length();
		if (length > 0) {
			request.setLength(length - 1);
		}
		return request;
	}
	/**
	 * Returns the response body with line terminators removed, since readLine strips them.
	 */
	protected String post(String uri, HashMap<String, String> data, int timeout) throws ServiceException {
		// Check if the network is available
		if (!isNetworkAvailable()) {
			throw new ServiceException("Your network connection is unavailable");
		}
		HttpURLConnection cnx = null;
		StringBuilder response = new StringBuilder();
		StringBuilder request = buildRequest(data);

		try {
			URL url = new URL(uri);
			cnx = (HttpURLConnection)url.openConnection();
			cnx.setRequestMethod("POST");
			// The length is counted in chars; URLEncoder output is ASCII, so it equals the byte
			// count as long as the keys are ASCII too.
			cnx.setFixedLengthStreamingMode(request.length());
			cnx.setUseCaches(false);
			cnx.setDoOutput(true);
			if (timeout > 0) {
				cnx.setConnectTimeout(timeout);
				cnx.setReadTimeout(timeout);
			}
			cnx.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// Write POST content
			OutputStreamWriter out = new OutputStreamWriter(cnx.getOutputStream());
			out.write(request.toString());
			out.close();

			if (cnx.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new ServiceException(cnx.getResponseMessage()+"\nIf you have a service agreement, please contact Northwind service desk.");
			}

			// Get response
			BufferedReader in = new BufferedReader(new InputStreamReader(cnx.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				response.append(line);
			}
			in.close();
		}
		catch (MalformedURLException ex) {
			throw new ServiceException("The URL " + uri + " is invalid");
		}
		catch (IOException ex) {
			throw new ServiceException("A network error occurred, please retry later");
		}
		finally {
			if (cnx != null) {
				cnx.disconnect();
			}
		}

		// Return server's response
		return response.toString();
	}

	@Override
	public T transferToVoicemail(String ext, String callId) throws ServiceException {
		// With prefix "8" and ext "201" this dials "8201", passing ext as the transferCall id.
		String voiceMailNumber = App.getInstance().getSettings().getVoicemailPrefix() + ext;
		Log.d(TAG, "Voicemail# = " + voiceMailNumber);
		return transferCall(ext, callId, voiceMailNumber);
	}

}
