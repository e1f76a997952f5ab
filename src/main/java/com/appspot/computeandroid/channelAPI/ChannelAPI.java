/*
 * Keeps one message channel to a backend over plain HTTP: a token fetch, then a background
 * long-poll loop, plus one-off form posts. open() must come before send(), because send() posts
 * the token that open() stores. close() may run on any thread, including the poll thread itself
 * after a failure. The volatile open flag and poll request are how the caller's thread and the
 * poll thread see each other's state. The listener hears onOpen, then messages, and any reported
 * error is always followed by close().
 */
package com.appspot.computeandroid.channelAPI;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client of the backend's message channel. open() asks the backend at url for a channel token
 * for clientId, then long-polls url/channel/poll on its own thread and hands every line of a
 * reply to the ChannelService as one message, until close() or an error ends the channel.
 */
public class ChannelAPI {

	private String url;
	private String clientId;
	private ChannelService channelListener;
	private String token;
	/**
	 * Written by close() on any thread and read by the poll loop, so volatile lets the loop see
	 * the change without locking.
	 */
	private volatile boolean open = false;
	/**
	 * The request in flight, kept so close() can abort a blocked long poll instead of waiting for
	 * its reply.
	 */
	private volatile HttpGet poll;

	/** A channel that is not open; close() on it does nothing. */
	public ChannelAPI() {
	}

	public ChannelAPI(String url, String clientId, ChannelService channelListener) {
		this.url = url;
		this.clientId = clientId;
		this.channelListener = channelListener;
	}

	/** Fetches the token and starts polling; throws when the backend gives no token. */
	public void open() throws IOException {
		// The clientId is URL-encoded so any characters survive in the query. A failed reply
		// throws before open is set, so no thread starts and close() stays a no-op.
		XHR xhr = request(new HttpGet(url + "/channel/token?clientId=" + URLEncoder.encode(clientId, "UTF-8")));
		if (!xhr.isSuccess()) {
			throw new IOException(xhr.toString());
		}
		token = xhr.getResponseText().trim();
		open = true;
		channelListener.onOpen();
		new Thread(new Runnable() {
			public void run() {
				while (open) {
					try {
						// A fresh request each round, stored in poll before it blocks so close()
						// can abort this one.
						poll = new HttpGet(url + "/channel/poll?token=" + URLEncoder.encode(token, "UTF-8"));
						XHR reply = request(poll);
						if (!open) {
							break;
						}
						if (!reply.isSuccess()) {
							channelListener.onError(reply.getStatus(), reply.getStatusText());
							close();
							break;
						}
						// A reply may carry several messages, one per line. Empty lines such as a
						// trailing newline are skipped, and checking open per line stops delivery
						// as soon as the listener closes the channel.
						for (String message : reply.getResponseText().split("\n")) {
							if (open && message.length() > 0) {
								channelListener.onMessage(message);
							}
						}
					} catch (IOException e) {
						// An abort by close() also lands here, but open is then already false, so
						// it is not reported as an error and the loop ends.
						if (open) {
							channelListener.onError(-1, e.getMessage());
							close();
						}
					}
				}
			}
		}).start();
	}

	/** Posts message with the channel's token to url + urlPattern. */
	public void send(String message, String urlPattern) throws IOException {
		HttpPost post = new HttpPost(url + urlPattern);
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("token", token));
		form.add(new BasicNameValuePair("msg", message));
		post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		XHR xhr = request(post);
		if (!xhr.isSuccess()) {
			throw new IOException(xhr.toString());
		}
	}

	/** Stops polling and reports onClose once. */
	public void close() {
		if (!open) {
			return;
		}
		open = false;
		HttpGet pending = poll;
		if (pending != null) {
			pending.abort();
		}
		channelListener.onClose();
	}

	private XHR request(HttpUriRequest request) throws IOException {
		// Every call builds its own client, so the blocking poll and concurrent sends never share
		// one.
		return new XHR(new DefaultHttpClient().execute(request));
	}
}
