/*
 * Hooks into request setup for the Sound client. The common initializer applies the key first,
 * then the request is cast to SoundRequest and handed to the overridable hook.
 */
package com.appspot.computeandroid.sound;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer;

import java.io.IOException;

/**
 * Request initializer for Sound requests: puts the API key (if any) on every request, then
 * passes each SoundRequest to initializeSoundRequest.
 */
public class SoundRequestInitializer extends CommonGoogleJsonClientRequestInitializer {

	public SoundRequestInitializer() {
		super();
	}

	public SoundRequestInitializer(String key) {
		super(key);
	}

	/**
	 * Final so a subclass cannot skip the key step. The cast throws ClassCastException for any
	 * request that is not a SoundRequest.
	 */
	@Override
	public final void initializeJsonRequest(AbstractGoogleJsonClientRequest<?> request) throws IOException {
		super.initializeJsonRequest(request);
		initializeSoundRequest((SoundRequest<?>) request);
	}

	/** Does nothing by default; a subclass sets per-request options here. */
	protected void initializeSoundRequest(SoundRequest<?> request) throws IOException {
	}
}
