/*
 * Static helpers that send multipart POST requests with the loopj async client to two HTTP hosts:
 * a main API host and a chat host on port 8080. The three low-level senders each build a fresh
 * client, set basic auth from MyApplication.md5 of the stored PREF_USER_ID, and apply the timeout
 * chosen by setTimeOut. The upload methods fill RequestParams with text fields and file parts, set
 * the shared customTimeOUt to the long video value when a file part is added, and then call a
 * sender. Their response callbacks clear customTimeOUt back to 0 and forward either the JSON
 * string or the throwable to the caller's DataHandler.
 */
package com.oblalor.speedgcn.model;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

public class ServiceHttpPost {
	/**
	 * Public and replaced on every call to post or postChat, so it holds the client of the latest
	 * request rather than one long-lived instance.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();
	static Gson gson;
	static {
		gson = new Gson();
	}

	static int defaultTimeOut = 30000;
	static int videoTimeOut = 120000;
	/**
	 * Shared override in milliseconds; zero means use defaultTimeOut. Upload methods set it to
	 * videoTimeOut before sending, and every response callback in those methods sets it back to 0.
	 */
	static int customTimeOUt = 0;

	public static void post(String url, RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		// The timeout is read here when the client is built, so customTimeOUt must already be set
		// before this method is called to affect this request.
		client = new AsyncHttpClient();
		client.setBasicAuth(MyApplication.md5(SaveData
				.getStringData("PREF_USER_ID")), "");
		client.setTimeout(setTimeOut());
		MyApplication.printLog("time out ??? = " + setTimeOut());
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * Same as the params variant, but sends a prebuilt entity with the caller's content type and a
	 * Context passed through to the client.
	 */
	public static void post(Context context, String url, HttpEntity entity,
			String contentType, AsyncHttpResponseHandler responseHandler) {
		client = new AsyncHttpClient();
		client.setBasicAuth(MyApplication.md5(SaveData
				.getStringData("PREF_USER_ID")), "");
		client.setTimeout(setTimeOut());
		MyApplication.printLog("time out ??? = " + setTimeOut());
		client.post(context, getAbsoluteUrl(url), entity, contentType,
				responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		// The relative path is appended after the trailing slash, so "post.json" becomes the host
		// root plus "post.json".
		return "http://www.service.example/" + relativeUrl;
	}
	/**
	 * Same auth and timeout handling as post, but sent to the chat host and without the timeout
	 * log line.
	 */
	public static void postChat(String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
		client = new AsyncHttpClient();
		client.setBasicAuth(MyApplication.md5(SaveData.getStringData("PREF_USER_ID")), "");
		client.setTimeout(setTimeOut());
		client.post(getChatAbsoluteUrl(url), params, responseHandler);
	}
	public static String getChatAbsoluteUrl(String relativeUrl){
		// This base has no trailing slash, so callers pass paths starting with "/", as in
		// "/api/file/upload".
		return "http://chat.service.example:8080" + relativeUrl;
	}

	/**
	 * Only reads state and does not change it. With customTimeOUt at 0 it returns 30000; after a
	 * video part has set it, it returns 120000.
	 */
	static int setTimeOut() {
		if (customTimeOUt != 0) {
			return customTimeOUt;
		}
		return defaultTimeOut;
	}

	/**
	 * Creates a post with text, optional images and an optional video, and reports the server's
	 * JSON as a string through handler.onReady. The business flag is sent as the text "true" or
	 * "false".
	 */
	public static <T> void post(String message, File[] files, File videoFile,
			boolean isBusiness, final DataHandler<T> handler) {
		RequestParams params = new RequestParams();
		params.put("message", message);
		params.put("business", String.valueOf(isBusiness));
		try {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			// When videoFile is null this line throws; the catch below sees the null and
			// continues, so the post is sent without a video part and with the default timeout.
			String ext = FilenameUtils.getExtension(videoFile.getName());
			// The MIME type comes from the file extension and is null when the map does not know
			// that extension.
			String type = mime.getMimeTypeFromExtension(ext);
			FileInputStream fis = new FileInputStream(videoFile);
			params.put("videoFile", fis, videoFile.getName(), type);
			// The long timeout is set only after the video stream was added, so a failed open
			// leaves the timeout unchanged.
			if (videoFile != null) {
				customTimeOUt = videoTimeOut;
			}

		} catch (Exception e) {
			// A video that was given but could not be read stops the whole call: the handler gets
			// the exception and no request is sent.
			if (videoFile != null) {
				handler.onFailure(e);
				return;
			}
		}

		try {
			if (files != null) {
				// Each image goes under an indexed key such as medias[0], medias[1]; if any one
				// fails, the handler is told and nothing is sent.
				for (int i = 0; i < files.length; i++) {
					try {
						MimeTypeMap mime = MimeTypeMap.getSingleton();
						String ext = FilenameUtils.getExtension(files[i]
								.getName());
						String type = mime.getMimeTypeFromExtension(ext);
						params.put("medias[" + i + "]", files[i], type);
					} catch (Exception e) {
						handler.onFailure(e);
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Of the two failure overloads, one receives a plain-text body and the other a JSON error
		// body. Every path clears the custom timeout before reporting, so later requests return to
		// 30000 ms.
		post("post.json", params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				customTimeOUt = 0;
				handler.onFailure(throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				MyApplication.printLog("response success 1= "
						+ response.toString());
				customTimeOUt = 0;
				handler.onReady(response.toString());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				customTimeOUt = 0;
				// errorResponse can be null here, and the empty catch keeps a logging failure from
				// skipping the handler.onFailure call below.
				try {
					MyApplication.printLog("response fail 1 = "
							+ throwable.toString());
					MyApplication.printLog("response fail 2 = "
							+ errorResponse.toString());
				} catch (Exception e) {
				}
				handler.onFailure(throwable);
			}
		});
	}

	/**
	 * Sends an edit of an existing post: its id, text, flag, media and video IDs to remove, new
	 * images and an optional new video, using the same callbacks as post.
	 */
	public static <T> void editPost(String postId, String message,
			String[] removeMediaIDs, File[] addMedia, File videoFile,
			String[] removeVideoFileIds, boolean isBusiness,
			final DataHandler<T> handler) {
		RequestParams params = new RequestParams();
		params.put("id", postId);
		params.put("business", isBusiness);
		params.put("message", message);

		try {
			// Null or empty ID arrays add no fields; otherwise IDs go under removeMediaIDs[0],
			// removeMediaIDs[1] and so on.
			if (removeMediaIDs != null) {
				if (removeMediaIDs.length != 0) {
					for (int i = 0; i < removeMediaIDs.length; i++) {
						params.put("removeMediaIDs[" + i + "]",
								removeMediaIDs[i]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Video handling matches post: a null video is skipped, while a video that was given but
		// cannot be opened ends the call through handler.onFailure.
		try {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String ext = FilenameUtils.getExtension(videoFile.getName());
			String type = mime.getMimeTypeFromExtension(ext);
			FileInputStream fis = new FileInputStream(videoFile);
			params.put("videoFile", fis, videoFile.getName(), type);
			if (videoFile != null) {
				customTimeOUt = videoTimeOut;
			}

		} catch (Exception e) {
			if (videoFile != null) {
				handler.onFailure(e);
				return;
			}
		}

		try {
			if (addMedia != null) {
				// Unlike post, new images are added without a MIME type, and one that fails is
				// skipped silently, leaving a gap in the indexes; if medias[1] fails, medias[0]
				// and medias[2] are still sent.
				for (int i = 0; i < addMedia.length; i++) {
					try {
						params.put("medias[" + i + "]", addMedia[i]);
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (removeVideoFileIds != null) {
				if (removeVideoFileIds.length != 0) {
					for (int i = 0; i < removeVideoFileIds.length; i++) {
						params.put("removeVideoFileIds[" + i + "]",
								removeVideoFileIds[i]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		post("editPost.json", params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				customTimeOUt = 0;
				handler.onFailure(throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				MyApplication.printLog("response success 1= "
						+ response.toString());
				customTimeOUt = 0;
				handler.onReady(response.toString());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				customTimeOUt = 0;
				try {
					MyApplication.printLog("response fail 1 = "
							+ throwable.toString());
					MyApplication.printLog("response fail 2 = "
							+ errorResponse.toString());
				} catch (Exception e) {
				}
				handler.onFailure(throwable);
			}
		});
	}

	/**
	 * Uploads one video as the "video" part. A null file, or one that fails to open, still sends
	 * the request with no file part and the default timeout.
	 */
	public static <T> void uploadProfileVideo(File file,
			final DataHandler<T> handler) {
		RequestParams params = new RequestParams();
		if (file != null) {
			try {
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				String ext = FilenameUtils.getExtension(file.getName());
				String type = mime.getMimeTypeFromExtension(ext);
				params.put("video", new FileInputStream(file), file.getName(),
						type);
				if (file != null) {
					customTimeOUt = videoTimeOut;
				}

			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
			}
		}
		post("uploadMyVideo.json", params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				customTimeOUt = 0;
				handler.onFailure(throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				MyApplication.printLog("response success 1= "
						+ response.toString());
				customTimeOUt = 0;
				handler.onReady(response.toString());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				customTimeOUt = 0;
				try {
					MyApplication.printLog("response fail 1 = "
							+ throwable.toString());
					MyApplication.printLog("response fail 2 = "
							+ errorResponse.toString());
				} catch (Exception e) {
				}
				handler.onFailure(throwable);
			}
		});
	}

	/**
	 * Submits a competition entry made of form text fields, an ID picture and a video. Neither
	 * file stops the request when it fails; each error is only printed.
	 */
	public static <T> void goldenBellSubmitVideo(String pageId,
			String categoryId, String fullName, String dateOfBirth,
			String ageInput, String guardianName, String guardianRelationship,
			String nric, File profilePicture, String videoTitle,
			File videoFile, final DataHandler<T> handler) {
		RequestParams params = new RequestParams();

		params.put("pageId", pageId);
		params.put("categoryId", categoryId);
		params.put("fullName", fullName);
		params.put("dateOfBirth", dateOfBirth);
		params.put("age", ageInput);
		params.put("guardianName", guardianName);
		params.put("guardianRelations", guardianRelationship);
		params.put("icNumber", nric);

		try {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String ext = FilenameUtils.getExtension(profilePicture.getName());
			mime.getMimeTypeFromExtension(ext);

			// The picture is added as a plain file part under icPicture; if profilePicture is null
			// or unreadable, the form goes out without it.
			params.put("icPicture", profilePicture);
		} catch (Exception e) {
			e.printStackTrace();
		}

		params.put("videoName", videoTitle);

		try {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String ext = FilenameUtils.getExtension(videoFile.getName());
			String type = mime.getMimeTypeFromExtension(ext);
			FileInputStream fis = new FileInputStream(videoFile);
			params.put("videoFile", fis, videoFile.getName(), type);
			// As in the other uploads, the long timeout applies only when the video stream was
			// added without an exception.
			if (videoFile != null) {
				customTimeOUt = videoTimeOut;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		post("competition/submitVideo.json", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						customTimeOUt = 0;
						handler.onFailure(throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						MyApplication.printLog("response success 1= "
								+ response.toString());
						customTimeOUt = 0;
						handler.onReady(response.toString());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						customTimeOUt = 0;
						try {
							MyApplication.printLog("response fail 1 = "
									+ throwable.toString());
							MyApplication.printLog("response fail 2 = "
									+ errorResponse.toString());
						} catch (Exception e) {
						}
						handler.onFailure(throwable);
					}
				});
	}
	
	// send file to nodejs for chat
	public static <T> void sendFile(String roomKey, File file,
			final DataHandler<T> handler) {
		// Sends to the chat host instead of the main API. The room field is included only when
		// roomKey is not null.
		RequestParams params = new RequestParams();
		if (roomKey != null) {
			params.put("room", roomKey);
		}
		if (file != null) {
			try {
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				String ext = FilenameUtils.getExtension(file.getName());
				String type = mime.getMimeTypeFromExtension(ext);
				params.put("file", new FileInputStream(file), file.getName(),
						type);
				// Any file sent here gets the video timeout, whatever its type.
				if (file != null) {
					customTimeOUt = videoTimeOut;
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
			}
		}
		// The response is handled the same way as for the main-host uploads: the timeout is reset,
		// then the JSON string or throwable is forwarded.
		postChat("/api/file/upload", params, new JsonHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				customTimeOUt = 0;
				handler.onFailure(throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				MyApplication.printLog("response success 1= " + response.toString());
				customTimeOUt = 0;
				handler.onReady(response.toString());
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				customTimeOUt = 0;
				try {
					MyApplication.printLog("response fail 1 = " + throwable.toString());
					MyApplication.printLog("response fail 2 = " + errorResponse.toString());
				} catch (Exception e) {
				}
				handler.onFailure(throwable);
			}
		});
	}
	
	// file upload nodejs
	public static <T> void uploadFile(String roomKey, File videoFile,
			final DataHandler<T> handler) {
		RequestParams params = new RequestParams();
		params.put("room", roomKey);
		try {
			// If the file cannot be attached, the FileNotFoundException is printed and the request
			// is still sent, carrying only the room field.
			params.put("file", videoFile);
			if (videoFile != null) {
				customTimeOUt = videoTimeOut;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		postChat("/api/file/upload", params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				customTimeOUt = 0;
				handler.onFailure(throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				MyApplication.printLog("response success 1= "
						+ response.toString());
				customTimeOUt = 0;
				handler.onReady(response.toString());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				customTimeOUt = 0;
				try {
					MyApplication.printLog("response fail 1 = "
							+ throwable.toString());
					MyApplication.printLog("response fail 2 = "
							+ errorResponse.toString());
				} catch (Exception e) {
				}
				handler.onFailure(throwable);
			}
		});
	}

	/**
	 * Uploads one video to the main host under the "file" key, with its name and extension-based
	 * MIME type. A null or unreadable file still sends an empty form at the default timeout.
	 */
	public static <T> void uploadVideo(File videoFile,
			final DataHandler<T> handler) {
		RequestParams params = new RequestParams();
		if (videoFile != null) {
			try {
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				String ext = FilenameUtils.getExtension(videoFile.getName());
				String type = mime.getMimeTypeFromExtension(ext);
				params.put("file", new FileInputStream(videoFile),
						videoFile.getName(), type);
				if (videoFile != null) {
					customTimeOUt = videoTimeOut;
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
			}
		}

		post("uploadVideo.json", params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				customTimeOUt = 0;
				handler.onFailure(throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				MyApplication.printLog("response success 1= "
						+ response.toString());
				customTimeOUt = 0;
				handler.onReady(response.toString());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				customTimeOUt = 0;
				try {
					MyApplication.printLog("response fail 1 = "
							+ throwable.toString());
					MyApplication.printLog("response fail 2 = "
							+ errorResponse.toString());
				} catch (Exception e) {
				}
				handler.onFailure(throwable);
			}
		});
	}

}
