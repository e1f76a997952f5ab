package com.appspot.computeandroid.sound.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * JSON body of upload.storageSignedUrl. Every field is serialized under its own name, so renaming
 * a field changes the wire format.
 */
public final class ServicesStorageSignedUrlRequest extends GenericJson {

  /**
   * Value: "endian"
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String endian;

  /**
   * Value: "word"
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String word;

  /**
   * Value: "application"
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String application;

  /**
   * Value: "filename"
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String filename;

  /**
   * Value: "owner"
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String owner;

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getFilename() {
    return filename;
  }

  /**
   * @param filename filename or {@code null} for none
   */
  public ServicesStorageSignedUrlRequest setFilename(java.lang.String filename) {
    this.filename = filename;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getOwner() {
    return owner;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getApplication() {
    return application;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getWord() {
    return word;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getendian() {
    return endian;
  }

  /**
   * @param owner owner or {@code null} for none
   */
  public ServicesStorageSignedUrlRequest setOwner(java.lang.String owner) {
    this.owner = owner;
    return this;
  }

  /**
   * Keys equal field names here, so set("word", v) matches setWord(v). Other names become extra
   * JSON keys.
   */
  @Override
  public ServicesStorageSignedUrlRequest set(String fieldName, Object value) {
    return (ServicesStorageSignedUrlRequest) super.set(fieldName, value);
  }

  /**
   * The cast restores the concrete type; GenericJson.clone does the copying.
   */
  @Override
  public ServicesStorageSignedUrlRequest clone() {
    return (ServicesStorageSignedUrlRequest) super.clone();
  }

  public ServicesStorageSignedUrlRequest setEndian(java.lang.String endian) {
	this.endian = endian;
	return this;
  }

  public ServicesStorageSignedUrlRequest setWord(java.lang.String word) {
	this.word = word;
	return this;
  }

  public ServicesStorageSignedUrlRequest setApplication(java.lang.String application) {
	this.application = application;
	return this;
  }

}
