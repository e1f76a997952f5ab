package com.appspot.computeandroid.sound.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Server reply carrying the signed upload form data. googleAccessId and formAction are read from
 * the snake_case keys google_access_id and form_action.
 */
public final class ServicesStorageSignedUrlResponse extends GenericJson {

  /**
   * Value: "filename"
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String filename;

  /**
   * Value: "bucket"
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String bucket;

  /**
   * Value: "google_access_id"
   * The value may be {@code null}.
   */
  @Key("google_access_id")
  private java.lang.String googleAccessId;

  /**
   * Value: "policy"
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String policy;

  /**
   * Value: "form_action"
   * The value may be {@code null}.
   */
  @Key("form_action")
  private java.lang.String formAction;

  /**
   * Value: "signature"
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String signature;

  @Key
  private String flag;

	public String getFlag(){
		return flag;
	}
	public java.lang.String getBucket() {
		return bucket;
	}
	public ServicesStorageSignedUrlResponse setBucket(java.lang.String bucket) {
		this.bucket = bucket;
		return this;
	}
	public java.lang.String getFilename() {
		return filename;
	}
	public ServicesStorageSignedUrlResponse setFilename(java.lang.String filename) {
		this.filename = filename;
		return this;
	}
	public java.lang.String getFormAction() {
		return formAction;
	}
	public ServicesStorageSignedUrlResponse setFormAction(java.lang.String formAction) {
		this.formAction = formAction;
		return this;
	}
	public java.lang.String getGoogleAccessId() {
		return googleAccessId;
	}
	public ServicesStorageSignedUrlResponse setGoogleAccessId(java.lang.String googleAccessId) {
		this.googleAccessId = googleAccessId;
		return this;
	}
	public java.lang.String getPolicy() {
		return policy;
	}
	public ServicesStorageSignedUrlResponse setPolicy(java.lang.String policy) {
		this.policy = policy;
		return this;
	}
	public java.lang.String getSignature() {
		return signature;
	}
	public ServicesStorageSignedUrlResponse setSignature(java.lang.String signature) {
		this.signature = signature;
		return this;
	}
	/**
	 * Lookup uses JSON key names: set("form_action", v) fills formAction, while set("formAction",
	 * v) is kept as an unknown key.
	 */
	@Override
	public ServicesStorageSignedUrlResponse set(String fieldName, Object value) {
		return (ServicesStorageSignedUrlResponse) super.set(fieldName, value);
	}
	
	@Override
	public ServicesStorageSignedUrlResponse clone() {
		return (ServicesStorageSignedUrlResponse) super.clone();
	}
}
