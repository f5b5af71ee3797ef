/*
 * Parses the JSON error body of an HTTP response into a set of immutable fields. fromResponse
 * first copies the body, so the caller can still read the original. It then reads the known keys
 * and maps the "error" string to a number through a Message2Code supplied by the caller. A read
 * failure sets code 2 and a malformed body sets code 3, and in both cases the exception is kept as
 * the cause.
 */
package com.garnevo.skewer.net;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class ApiErrorEntity {
	private static final String TAG = "ApiErrorEntity";

	public final int code;
	public final String error;
	public final String description;
	public final String userId;
	public final String clientId;
	public final String tokenId;

	public final String userMessage;

	public final Throwable cause;

	/**
	 * fromResponse sets cause only in its failure branches, so for its results this means reading
	 * or parsing failed.
	 */
	public boolean isHandleError(){
		return cause != null;
	}

	/**
	 * request(Long.MAX_VALUE) loads the whole body into the source buffer, and clone copies those
	 * bytes without consuming them. The copy keeps the original media type.
	 */
	private static ResponseBody cloneErrorBody(ResponseBody body) throws IOException {
		MediaType mediaType = body.contentType();
		body.source().request(Long.MAX_VALUE);
		Buffer buffer = body.source().buffer().clone();
		return ResponseBody.create(mediaType, buffer.readByteArray());
	}

	/**
	 * Parses the error body of a response.
	 */
	@Deprecated
	@NonNull
	public static ApiErrorEntity fromResponse(@NonNull ResponseBody body, @NonNull Message2Code errorMessage2Code) {
		Builder builder = new Builder();
		try {
			body = cloneErrorBody(body);
			// string() consumes only the copy, so the original body stays readable.
			String json = body.string();
			JSONObject jsonObject = new JSONObject(json);
			// A key that is absent becomes null, not an empty string.
			builder.clientId = jsonObject.optString("client_id", null);
			builder.userId = jsonObject.optString("user_id", null);
			builder.tokenId = jsonObject.optString("token_id", null);
			String errorMessage = jsonObject.optString("error", null);
			builder.error = errorMessage;
			builder.description = jsonObject.optString("error_description", null);
			builder.userMessage = jsonObject.optString("user_message", null);
			// The mapper gets the raw "error" value, which is null when the key is missing, so
			// implementations must accept null.
			builder.code = errorMessage2Code.toErrorCode(errorMessage);
		} catch (IOException e) {
			// Code 2 means the body could not be read.
			builder.code = 2;
			builder.cause = e;
		} catch (JSONException e) {
			// Code 3 means the body was read but was not a valid JSON object.
			builder.code = 3;
			builder.cause = e;
		}
		return new ApiErrorEntity(builder);
	}

	@VisibleForTesting
	public ApiErrorEntity(Builder builder) {
		this.code = builder.code;
		this.error = builder.error;
		this.description = builder.description;
		this.cause = builder.cause;
		this.clientId = builder.clientId;
		this.userId = builder.userId;
		this.tokenId = builder.tokenId;
		this.userMessage = builder.userMessage;
	}

	/**
	 * Supplied by the caller to turn the "error" string into the numeric code stored on the
	 * entity.
	 */
	public interface Message2Code {

		int toErrorCode(String errorMessage);

	}

	/**
	 * A mutable holder that the constructor copies; any field left unset stays at 0 or null.
	 */
	public static class Builder {
		public int code;
		public String error;
		public String description;
		public String clientId;
		public String userId;
		public String tokenId;
		public String userMessage;

		public Exception cause;
	}

	public static class ResponseBody2Entity {
	}

}
