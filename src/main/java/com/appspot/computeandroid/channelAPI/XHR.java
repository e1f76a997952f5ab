/*
 * Captures an HTTP response's status code, reason phrase and UTF-8 body once at construction, then
 * exposes them through read-only getters.
 */
package com.appspot.computeandroid.channelAPI;

import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class XHR{
	private Integer status;
	private String statusText;
	private String responseText;
	
	public XHR(HttpResponse response) throws IOException{
		StatusLine statusline = response.getStatusLine();
		HttpEntity entity = response.getEntity();
		status = statusline.getStatusCode();
		statusText = statusline.getReasonPhrase();
		// Reads the entity's content stream to the end as UTF-8 text.
		responseText =  IOUtils.toString(entity.getContent(), "UTF-8");
	}
	public String getStatusText(){
		return statusText;
	}
	public int getStatus(){
		return status.intValue();
	}
	/**
	 * Only status 200 counts as success, so other 2xx codes such as 201 or 204 return false.
	 */
	public boolean isSuccess(){
		if(status.intValue() == 200)
			return true;
		else
			return false;
	}
	public String getResponseText(){
		return responseText;
	}
	/**
	 * Yields, for example, "Status: 404, Error: Not Found, Message: " followed by the body.
	 */
	@Override
	public String toString(){
		StringBuffer xhr = new StringBuffer();
		xhr.append("Status: ");xhr.append(status);
		xhr.append(", Error: ");xhr.append(statusText);
		xhr.append(", Message: ");xhr.append(responseText);
		return xhr.toString();
	}
}
