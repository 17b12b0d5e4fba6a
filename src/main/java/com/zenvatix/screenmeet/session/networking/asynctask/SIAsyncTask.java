/*
 * Runs one HTTP request on an AsyncTask background thread and reports the result to the SIRequest
 * that created it. Headers are applied before an optional JSON body, which is gzipped when a gzip
 * Content-Encoding header is given. The reply is read from the input or error stream and turned
 * into a JSONObject. Statuses outside a fixed error set are parsed by a reflected response class,
 * and onPostExecute passes that object to onResponse, or passes an error string and the status to
 * onFailure.
 */
package com.zenvatix.screenmeet.session.networking.asynctask;

import android.os.AsyncTask;

import com.zenvatix.screenmeet.session.networking.SIRequest;
import com.zenvatix.screenmeet.session.networking.SIResponse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SIAsyncTask extends AsyncTask<String, Integer, Object> {

	/**
	 * Either a Map, sent as a JSON object, or an ArrayList of Maps, sent as a JSON array; null
	 * sends no body.
	 */
	Object parameters;
	HashMap<String, String> headers;
	String url;
	String method;
	/**
	 * Stays 0 when the request fails before a response code is read, which makes onFailure report
	 * the default message.
	 */
	int statusCode;
	Boolean shouldZip = false;
	/**
	 * Must name an SIResponse subclass with an accessible no-argument constructor, because it is
	 * created by reflection.
	 */
	Class reponseClass;
	String errorString = null;
	SIRequest request = null; 
	
	public SIAsyncTask(SIRequest req, String url, String method, Object params, HashMap<String, String> headers, Class responseClass){
		this.request = req;
		this.parameters = params;
		this.headers = headers;
		this.url = url;
		this.method = method;
		this.reponseClass = responseClass;
	}
	
	@Override
	protected Object doInBackground(String... params) {
		return performRequest(url);
	}
	
	private Object performRequest(String url){
		
		JSONObject jsonResponse = null;
		StringBuffer chaine = new StringBuffer("");
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		try {
			// This sets a process-wide property, so keep-alive is turned off for every later
			// HttpURLConnection, not only this one.
			System.setProperty("http.keepAlive", "false");
			URL reqUrl = new URL(url);
			connection = (HttpURLConnection)reqUrl.openConnection();
			connection.setRequestProperty("Content-Type","application/json; charset=UTF-8");
			// GET and HEAD carry no body; any other method sends its parameters as one.
			boolean hasBody = !method.equals("GET") && !method.equals("HEAD");
			// A chunk length of 0 picks the default size; the streaming mode has to be chosen
			// before the connection opens.
			if (hasBody) connection.setChunkedStreamingMode(0);
			connection.setRequestMethod(method);
			connection.setDoInput(true);
			connection.setDoOutput(hasBody);
			// Headers are set after the default Content-Type, so a caller's Content-Type header
			// replaces it; they must also come before setParameters, which reads shouldZip.
			setHeaders(connection, headers);
			
			if (hasBody) setParameters(connection, parameters);
			
			connection.connect();
			
			statusCode = connection.getResponseCode();
			
			Boolean statusSuccess = false;
			
			// Only 200 reads the normal input stream; a 201 or 204 falls to the error branch,
			// finds no error stream, and ends with an empty body that fails to parse, so the task
			// reports failure.
			if(statusCode == HttpURLConnection.HTTP_OK){
				inputStream = connection.getInputStream();
				BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
				String line = null;
				while ((line = rd.readLine()) != null){
					chaine.append(line);
				}
				inputStream.close();
				statusSuccess = true;
			}
			else{
				// A status below 400, or one without a body, has no error stream.
				inputStream = connection.getErrorStream();
				if (inputStream != null) {
					BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
					String line = null;
					while ((line = rd.readLine()) != null){
						chaine.append(line);
					}
					inputStream.close();
				}
			}
			String stringResponse = chaine.toString();
			connection.disconnect();
			// A bare "true" body counts as an empty JSON object, so the response class still
			// parses it.
			if(stringResponse.equals("true"))
				jsonResponse = new JSONObject();
			else{
				try{
					jsonResponse = new JSONObject(stringResponse);
				}catch(JSONException e){	
					if(stringResponse != null && stringResponse instanceof String && statusSuccess){
						// a successful non-JSON body is treated as an empty response
						jsonResponse = new JSONObject();
					}else
						e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			connection.disconnect();
			if(jsonResponse!=null){
				try{
					// 400, 401, 403, 404 and 500 count as error bodies; every other status is parsed
					// with the response class. "error" wins over "message".
					if(statusCode != HttpURLConnection.HTTP_BAD_REQUEST && statusCode != HttpURLConnection.HTTP_UNAUTHORIZED && statusCode != HttpURLConnection.HTTP_FORBIDDEN && statusCode != HttpURLConnection.HTTP_NOT_FOUND && statusCode != HttpURLConnection.HTTP_INTERNAL_ERROR){
						// Any exception here, including a failed instantiation or parse, is
						// swallowed and the method returns null. A 502 with {"error":"x"} is not
						// in the list, so it goes to the response class.
						SIResponse reponseObject = (SIResponse) reponseClass.newInstance();
						return reponseObject.parse(jsonResponse);
					}else{
						//Error
						if(jsonResponse.has("error")){
							errorString =jsonResponse.getString("error");
						}else if(jsonResponse.has("message")){
							errorString = jsonResponse.getString("message");
						}
						return null;
					}
				}catch (Exception e){
				}
			}
		}
		
		return null;
	}

	/**
	 * Compresses the whole input in memory and returns null on failure; setting gzipOS to null
	 * after the explicit close keeps the finally block from closing it twice.
	 */
	static byte[] gzip(byte[] input) {
		GZIPOutputStream gzipOS = null;
		try {
			ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
			gzipOS = new GZIPOutputStream(byteArrayOS);
			gzipOS.write(input);
		    gzipOS.flush();
		    gzipOS.close();
		    gzipOS = null;
		    return byteArrayOS.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (gzipOS != null) {
				try {
					gzipOS.close();
				} catch (Exception ignore) {}
			}
		}
	}
	
	private void setParameters(HttpURLConnection connection, Object params) throws UnsupportedEncodingException{
		if(params != null){
			try {
				Object jsonParams = getJsonObjectFromMap(params);
				OutputStream os = connection.getOutputStream();
				if(shouldZip)
					os.write(gzip(jsonParams.toString().getBytes("UTF-8")));
				else
					os.write(jsonParams.toString().getBytes("UTF-8"));
				os.close();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private Object getJsonObjectFromMap(Object params) throws JSONException {

	    Object jsonData = null;
	    if(params instanceof ArrayList<?>){
	    	JSONArray jsonArray = new JSONArray();
	    	jsonData = jsonArray;
	    	for(Object mapObject : ((ArrayList<?>)params)){
	    		Map<?, ?> mapParams = (Map<?, ?>) mapObject;
	    		jsonArray.put(getJSON(mapParams));
	    	}
	    }
	    else if(params instanceof Map<?, ?>){
	    	Map<?, ?> mapParams = (Map<?, ?>) params;
	    	jsonData = getJSON(mapParams);
	    }
	    
	    return jsonData;
	}

	private JSONObject getJSON(Map<?, ?> params) throws JSONException{
		JSONObject jsonData = new JSONObject(params);
	    return jsonData;
	}
	
	/**
	 * Joins URL-encoded key=value pairs with & in the map's iteration order, e.g. {"q":"a b"}
	 * gives "q=a+b"; a null or empty map gives null.
	 */
	private String getParametersQuery(HashMap<String, String> params) throws UnsupportedEncodingException{
		
		String query = null;
		if(params != null && params.size() > 0){
			StringBuilder result = new StringBuilder();
			boolean first = true;

			for (String key : params.keySet()) {
				if (first)
					first = false;
				else
					result.append("&");

				result.append(URLEncoder.encode(key, "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(params.get(key), "UTF-8"));
			}
			query = result.toString();
		}
		
		return query;
	}
	
	private void setHeaders(HttpURLConnection connection, HashMap<String, String> headers){
		
		if(headers != null && headers.size() > 0){
			for (String key : headers.keySet()) {
				connection.setRequestProperty(key, headers.get(key));
				// The header name is matched ignoring case, and its value must equal gzip ignoring
				// case, e.g. Content-Encoding: GZIP turns compression on.
				if(key.equalsIgnoreCase("content-encoding")){
					String encoding = headers.get(key);
					if(encoding != null && encoding.equalsIgnoreCase("gzip"))
						shouldZip = true;
				}
			}
		}
	}
	
	@Override
	protected void onPostExecute(Object object) {
		// Runs on the main thread; a null result from any path, including IO errors and error
		// statuses, goes to onFailure.
		if(object == null){
			makeErrorString();
			request.onFailure(errorString, statusCode);
		}else
			request.onResponse(object);
	}
	
	private void makeErrorString(){
		// Only a 400 keeps the text read from the body; 403 and 504 get fixed messages, and every
		// other status, including 401, 404, 500 and 0, becomes "Service unavailable."
		switch (statusCode) {
		case HttpURLConnection.HTTP_BAD_REQUEST:
			break;
		case HttpURLConnection.HTTP_FORBIDDEN:
			errorString = "Login or password incorrect.";
			break;
		case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
			errorString = "Network timeout.";
			break;
		default:
			errorString = "Service unavailable.";
			break;
		}
	}
}
