package com.appspot.computeandroid.sound;

import com.appspot.computeandroid.sound.model.ServicesStorageSignedUrlRequest;
import com.appspot.computeandroid.sound.model.ServicesStorageSignedUrlResponse;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Client for the sound API. Create it through Builder to override the root URL, service path or
 * initializers.
 */
public class Sound extends AbstractGoogleJsonClient {

  // Requires google-api-client 1.x with minor version 15 or later.
  static {
    // Runs when the class loads. With google-api-client 2.x or 1.14, IllegalStateException aborts
    // initialization, so the first use of Sound fails.
    Preconditions.checkState(
        GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.17.0-rc of the sound library.", GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = com.calvirel.mylynel.Constants.url("https://service.example/_ah/api/");

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "sound/v1.0/";

  /**
   * The default encoded base URL of the service.
   */
  public static final String DEFAULT_BASE_URL = DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH;

  /**
   * Constructor.
   *
   * <p>
   * Use {@link Builder} if you need to specify any of the optional parameters.
   * </p>
   *
   * @param transport HTTP transport
   * @param jsonFactory JSON factory
   * @param httpRequestInitializer HTTP request initializer or {@code null} for none
   */
  public Sound(HttpTransport transport, JsonFactory jsonFactory,
      HttpRequestInitializer httpRequestInitializer) {
    // Goes through Builder so that DEFAULT_ROOT_URL and DEFAULT_SERVICE_PATH apply.
    this(new Builder(transport, jsonFactory, httpRequestInitializer));
  }

  /**
   * @param builder builder
   */
  Sound(Builder builder) {
    super(builder);
  }

  /**
   * Hook for per-request setup. It only runs the base behaviour, which applies the configured
   * request initializer.
   */
  @Override
  protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
    super.initialize(httpClientRequest);
  }

  /**
   * Returns the collection of "upload" requests.
   *
   * @return the upload collection
   */
  public Upload upload() {
    return new Upload();
  }

  /**
   * Inner class bound to one Sound, so its requests share that client's transport and settings.
   */
  public class Upload {

    /**
     * Create a request for the method "upload.storageSignedUrl".
     *
     * The returned request is already initialized. After setting any optional parameters, call the
     * {@link StorageSignedUrl#execute()} method to invoke the remote operation.
     *
     * @param content the {@link com.appspot.computeandroid.sound.model.ServicesStorageSignedUrlRequest}
     * @return the request
     */
    public StorageSignedUrl storageSignedUrl(ServicesStorageSignedUrlRequest content) throws IOException {
      StorageSignedUrl result = new StorageSignedUrl(content);
      // Must run before returning, so the configured request initializer has already seen the
      // request.
      initialize(result);
      return result;
    }

    public class StorageSignedUrl extends SoundRequest<ServicesStorageSignedUrlResponse> {

      private static final String REST_PATH = "GenerateStorageSignedUrl";

      /**
       * Create a request for the method "upload.storageSignedUrl".
       *
       * @param content the {@link com.appspot.computeandroid.sound.model.ServicesStorageSignedUrlRequest}
       */
      protected StorageSignedUrl(ServicesStorageSignedUrlRequest content) {
        super(Sound.this, "POST", REST_PATH, content, ServicesStorageSignedUrlResponse.class);
      }

      /**
       * These overrides only narrow the return type, so chained setters keep StorageSignedUrl.
       */
      @Override
      public StorageSignedUrl setAlt(String alt) {
        return (StorageSignedUrl) super.setAlt(alt);
      }

      @Override
      public StorageSignedUrl setFields(String fields) {
        return (StorageSignedUrl) super.setFields(fields);
      }

      @Override
      public StorageSignedUrl setKey(String key) {
        return (StorageSignedUrl) super.setKey(key);
      }

      @Override
      public StorageSignedUrl setOauthToken(String oauthToken) {
        return (StorageSignedUrl) super.setOauthToken(oauthToken);
      }

      @Override
      public StorageSignedUrl setPrettyPrint(Boolean prettyPrint) {
        return (StorageSignedUrl) super.setPrettyPrint(prettyPrint);
      }

      @Override
      public StorageSignedUrl setQuotaUser(String quotaUser) {
        return (StorageSignedUrl) super.setQuotaUser(quotaUser);
      }

      @Override
      public StorageSignedUrl setUserIp(String userIp) {
        return (StorageSignedUrl) super.setUserIp(userIp);
      }

      @Override
      public StorageSignedUrl set(String parameterName, Object value) {
        return (StorageSignedUrl) super.set(parameterName, value);
      }
    }

  }

  /**
   * Builder for {@link Sound}.
   */
  public static final class Builder extends AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(HttpTransport transport, JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      // false: response JSON is parsed directly, not unwrapped from a legacy "data" envelope.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
    }

    /** Builds a new instance of {@link Sound}. */
    @Override
    public Sound build() {
      return new Sound(this);
    }

    /**
     * These overrides narrow the return type so builder calls chain as Sound.Builder.
     */
    @Override
    public Builder setRootUrl(String rootUrl) {
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setServicePath(String servicePath) {
      return (Builder) super.setServicePath(servicePath);
    }

    @Override
    public Builder setHttpRequestInitializer(HttpRequestInitializer httpRequestInitializer) {
      return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }

    @Override
    public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
      return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
    }

    @Override
    public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
      return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
    }

    @Override
    public Builder setSuppressAllChecks(boolean suppressAllChecks) {
      return (Builder) super.setSuppressAllChecks(suppressAllChecks);
    }

    /**
     * Set the {@link SoundRequestInitializer}.
     */
    public Builder setSoundRequestInitializer(
        SoundRequestInitializer soundRequestInitializer) {
      // Shares one slot with setGoogleClientRequestInitializer, so whichever is called last wins.
      return (Builder) super.setGoogleClientRequestInitializer(soundRequestInitializer);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(
        GoogleClientRequestInitializer googleClientRequestInitializer) {
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
