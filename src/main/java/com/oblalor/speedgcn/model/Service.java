/*
 * Wraps each server call the app makes as a static method that fills a RequestParams form, posts
 * it to a path under one of three base URLs, and forwards the outcome to a caller-supplied
 * DataHandler. The senders post, postChat and postSpeedG each store a fresh AsyncHttpClient in the
 * shared static client field. Each sets basic auth from MyApplication.md5 of the stored
 * PREF_USER_ID before sending. Most endpoint methods call post, speedGUploadCover calls
 * postSpeedG, and loadMapInfo issues a GET through whichever client the field holds at that
 * moment. A success hands the raw response string to handler.onReady, and most errors hand the
 * VolleyError's cause to handler.onFailure. The URL helpers build media, avatar, cover and
 * page-icon addresses by plain string concatenation.
 */
package com.oblalor.speedgcn.model;

import android.webkit.MimeTypeMap;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.oblalor.speedgcn.model.httpclient.AsyncHttpClient;
import com.oblalor.speedgcn.model.httpclient.RequestParams;
import com.oblalor.speedgcn.view.page.EditPagesAboutActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * 與Server間的Http request串接
 */
public class Service {

    /**
     * Root for HOST. HOST appends a slash to it, so paths joined onto HOST must not start with
     * their own slash.
     */
    public static final String APPCZ_HOST = "http://www.service.example";
    /**
     * Base used only by getChatAbsoluteUrl. It has no trailing slash, so the relative path given
     * to getChatAbsoluteUrl supplies its own separator.
     */
    public static final String ChatHOST = "http://chat.service.example:8080";
    /**
     * Ends with a slash, so every helper below joins a relative path straight onto it. For
     * example, "likePost.json" becomes HOST + "likePost.json".
     */
    public static final String HOST = APPCZ_HOST+"/";

    /**
     * Already ends with a slash. getSpeedGAbsoluteUrl appends a relative path such as
     * "api/user/cover" without adding one.
     */
    public static final String SPEEDGHOST = "http://media.service.example:90/";

    /**
     * Shared by all senders. Each post* call replaces it before sending, and loadMapInfo reads it
     * without replacing it, so loadMapInfo uses the instance left by the most recent post* call.
     */
    public static AsyncHttpClient client = new AsyncHttpClient();
    public static RequestQueue queue;
    public static StringRequest stringRequest;

    /**
     * Concatenates with no separator. A url of "/x.json" yields ChatHOST + "/x.json", while
     * "x.json" would be joined directly onto the port number.
     */
    public static String getChatAbsoluteUrl(String url) {
        return  ChatHOST + url;
    }

    /**
     * Form POST to HOST + url. The client is rebuilt on every call, so the auth value is read from
     * SaveData at send time rather than cached. onSuccess and onError reach the client unchanged.
     */
    public static void post(String url, RequestParams params, Response.Listener<String> onSuccess, Response.ErrorListener onError) {
        // A new instance per request ties the basic-auth value to whatever PREF_USER_ID holds now.
        // It also becomes the instance that a later loadMapInfo call reuses.
        client = new AsyncHttpClient();
        // The first setBasicAuth argument is MyApplication.md5 of the stored user id, and the
        // second is always an empty string. Login calls also go through here, so they carry
        // whatever id is stored at that moment.
        client.setBasicAuth(MyApplication.md5(SaveData.getStringData("PREF_USER_ID")), "");
        // getAbsoluteUrl prefixes HOST, so url is expected to be relative and without a leading
        // slash.
        client.post(getAbsoluteUrl(url), params, onSuccess, onError);
    }

    /**
     * Same three steps as post, including the rebuilt shared client and the md5-based auth, but
     * the address is built by getChatAbsoluteUrl from ChatHOST.
     */
    public static void postChat(String url, RequestParams params, Response.Listener<String> onSuccess, Response.ErrorListener onError) {
        client = new AsyncHttpClient();
        client.setBasicAuth(MyApplication.md5(SaveData.getStringData("PREF_USER_ID")), "");
        client.post(getChatAbsoluteUrl(url), params, onSuccess, onError);
    }

    /**
     * Joins HOST, the fixed segment "viewCover/" and the argument. For example, "abc.jpg" gives
     * HOST + "viewCover/abc.jpg".
     */
    public static String getUserCoverAbsoluteUrl(String url) {
        return HOST+ "viewCover/" + url;
    }

    /**
     * Single place where HOST is prefixed for post, so every endpoint path passed to post resolves
     * against it.
     */
    public static String getAbsoluteUrl(String relativeUrl) {
        return HOST + relativeUrl;
    }

    /**
     * Same pattern as post, but the address resolves against SPEEDGHOST through
     * getSpeedGAbsoluteUrl. In the shown code only speedGUploadCover uses it.
     */
    public static void postSpeedG(String url, RequestParams params, Response.Listener<String> onSuccess, Response.ErrorListener onError) {
        client = new AsyncHttpClient();
        client.setBasicAuth(MyApplication.md5(SaveData.getStringData("PREF_USER_ID")), "");
        client.post(getSpeedGAbsoluteUrl(url), params, onSuccess, onError);
    }

    /**
     * Appends the relative path to SPEEDGHOST, which already ends in a slash. For example,
     * "api/user/cover" becomes SPEEDGHOST + "api/user/cover".
     */
    public static String getSpeedGAbsoluteUrl(String relativeUrl) {
        return SPEEDGHOST + relativeUrl;
    }


    /**
     * Builds a media URL on HOST while tolerating paths that start with a slash. The null check
     * covers only the prefix test.
     */
    public static String getImageUrl(String media) {
        // Removes exactly one leading slash so it does not double HOST's trailing slash.
        // "/img/a.png" becomes "img/a.png", while "//img" keeps one slash and becomes "/img".
        if(media != null && media.startsWith("/"))
            media = media.substring(1, media.length());

        return HOST + media;
    }

    /**
     * Joins HOST, the fixed segment "viewAvatar/" and the argument. No slash stripping is done
     * here, unlike getImageUrl.
     */
    public static String getUserIconAbsoluteUrl(String media) {
        return HOST + "viewAvatar/" + media;
    }

    /**
     * Joins HOST, the segment "pages/viewPageAvatar/" and the argument.
     */
    public static String getPageIconUrl(String media) {
        return HOST + "pages/viewPageAvatar/" + media;
    }

    /**
     * Posts loginID, password and loginType to auth/login.json. The raw response string goes to
     * handler.onReady, and parsing is left to the handler.
     */
    public static <T> void playLogin(String loginID, String password, String loginType, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("loginID", loginID);
        params.put("password", password);
        params.put("loginType", loginType);

        post("auth/login.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getCause returns the exception the VolleyError wraps, or null when it was built
                // without one, so handlers must accept a null Throwable. Most methods below
                // forward the cause the same way.
                handler.onFailure(error.getCause());
            }
        });
    }



    /**
     * Posts phoneNumber, approveCode and password to auth/matchCode.json. All three fields are put
     * even when a value is null.
     */
    public static <T> void regist(String phoneNumber, String approveCode, String password, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("phoneNumber", phoneNumber);
        params.put("approveCode", approveCode);
        params.put("password", password);
        post("auth/matchCode.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * Posts only phoneNumber to auth/getCode.json. Unlike its neighbours, its error path forwards
     * the VolleyError itself.
     */
    public static <T> void getCode(String phoneNumber, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("phoneNumber", phoneNumber);
        post("auth/getCode.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The whole VolleyError is passed here rather than its cause, so this handler
                // never receives the null that getCause can yield elsewhere.
                handler.onFailure(error);
            }
        });
    }


    /**
     * Sends the socialInfo string as one field to auth/socialLogin.json. Its contents are built by
     * the caller.
     */
    public static <T> void socialLogin(String socialInfo, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("socialInfo", socialInfo);
        post("auth/socialLogin.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * Posts refID to logout.json. The saved login preferences are cleared only after a successful
     * response.
     */
    public static <T> void logout(String refID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("refID", refID);
        post("logout.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The handler runs before the preferences are cleared, so code in onReady still
                // reads the logged-in values.
                handler.onReady(response);
                // Clears five string keys and sets PREF_ISLOGIN to false. The error path clears
                // nothing, so a failed logout leaves the session data in place. The next post
                // reads the cleared PREF_USER_ID for its auth value.
                SaveData.saveStringData("PREF_USER_ID", null);
                SaveData.saveStringData("PREF_NICKNAME", null);
                SaveData.saveStringData("PREF_USERNAME", null);
                SaveData.saveStringData("PREF_LOGIN_ID", null);
                SaveData.saveStringData("PREF_LOGINTYPE", null);
                SaveData.saveBooleanData("PREF_ISLOGIN", false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * The argument PageID is sent under the key "pageID" to pages/updateLikePage.json.
     */
    public static <T> void updateLikePage(String PageID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", PageID);

        post("pages/updateLikePage.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * Sends pageJoinRequestID to pages/cancelJoinRequest.json. Compare acceptJoinRequest and
     * rejectJoinRequest, which post the same key to other paths.
     */
    public static <T> void cancelJoinRequest(String pageJoinRequestID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageJoinRequestID", pageJoinRequestID);
        post("pages/cancelJoinRequest.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Paged page-account search. page and length are ints passed to the int overload of put, and
     * keyword is optional.
     */
    public static <T> void searchPageAccount(String keyword, int page, int length, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        // keyword is dropped when it is null or only whitespace. "  " sends no keyword field,
        // while " a " is sent untrimmed.
        if (keyword != null && keyword.trim().length() != 0)
            params.put("keyword", keyword);
        params.put("page", page);
        params.put("length", length);
        post("pages/searchPageAccount.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * Posts lang to pages/listPageMainCategories.json. listSubCategoriesByMain takes a main
     * category id plus the same lang.
     */
    public static <T> void listPageMainCategories(String lang, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("lang", lang);
        post("pages/listPageMainCategories.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * type is sent through the int overload, and the other five values go through the String
     * overload unchanged. All six keys are put every time, with no blank filtering.
     */
    public static <T> void getPageFeed(int type, String postedAt, String count, String viewUserId, String page, String length, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("postedAt", postedAt);
        params.put("count", count);
        params.put("viewUserId", viewUserId);
        params.put("page", page);
        params.put("length", length);

        post("pages/getPageFeed.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * Posts one id to hiddenPost.json. hiddenComment uses the same "id" key for comments.
     */
    public static <T> void hiddenPost(String id, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        post("hiddenPost.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * Posts feedId to shareToPublicPost.json.
     */
    public static <T> void shareToPublicPost(String feedId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("feedId", feedId);
        post("shareToPublicPost.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * Posts feedId to getShareBuddyList.json.
     */
    public static <T> void getShareBuddyList(String feedId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("feedId", feedId);
        post("getShareBuddyList.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * Flattens the recipient array into indexed keys, because one form field per entry is sent.
     * userId must be non-null, and an empty array sends only feedId.
     */
    public static <T> void shareToFriendsPost(String feedId, String[] userId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("feedId", feedId);
        // Each index gives its own key. For {"7","9"} the form carries userId[0]=7 and
        // userId[1]=9.
        for (int i = 0; i < userId.length; i++) {
            params.put("userId[" + i + "]", userId[i]);
        }
        post("shareToFriendsPost.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Uses params.add instead of put, as the competition video lists below do. The field is
     * included only when medieId is non-null.
     */
    public static <T> void goldenBellViewVideo(String medieId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (medieId != null) params.add("medieId", medieId);
        post("competition/viewVideo.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts pageID to pages/requestJoinPage.json. cancelJoinRequest later works with a
     * pageJoinRequestID rather than the pageID.
     */
    public static <T> void requestJoinPage(String pageID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        post("pages/requestJoinPage.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * Sends an empty RequestParams rather than null. The server identifies the user through the
     * basic-auth value set in post.
     */
    public static <T> void getBuddyList(final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        post("getBuddy.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * The postedAt argument is used as the relative url itself, not as a form field, and params is
     * null. The caller therefore passes a complete path relative to HOST.
     */
    public static <T> void getNewFeed(String postedAt, final DataHandler<T> handler) {
        post(postedAt, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * Posts id to undoLikePost.json, the reverse of likePost, which uses the same key.
     */
    public static <T> void undoLikePost(String id, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        post("undoLikePost.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * Posts id to likePost.json.
     */
    public static <T> void likePost(String id, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        post("likePost.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * Posts id to hiddenComment.json.
     */
    public static <T> void hiddenComment(String id, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        post("hiddenComment.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts groupId to competition/getDefaultCommentList.json. Unlike most competition calls,
     * groupId is put even when null.
     */
    public static <T> void goldenBellGetDefaultCommentList(String groupId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("groupId", groupId);
        post("competition/getDefaultCommentList.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Overload that takes a ready-made relative path and sends no form. The four-argument
     * listComment builds the query from fields instead.
     */
    public static <T> void listComment(String listCommentUrl, final DataHandler<T> handler) {
        post(listCommentUrl, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * Posts feedID, postedAt and count to listComment.json. count is a String here, not an int.
     */
    public static <T> void listComment(String feedID, String postedAt, String count, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("feedID", feedID);
        params.put("postedAt", postedAt);
        params.put("count", count);
        post("listComment.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts feedID, message and pageID to pages/commentPost.json.
     */
    public static <T> void commentPagePost(String feedID, String message, File media, String pageID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("feedID", feedID);
        params.put("message", message);
        params.put("pageID", pageID);

        post("pages/commentPost.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts feedID and message to commentPost.json. The page variant adds pageID and a different
     * path.
     */
    public static <T> void commentPost(String feedID, String message, File media, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("feedID", feedID);
        params.put("message", message);

        post("commentPost.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts feedID and actionType to pages/updatePageStatistic.json.
     */
    public static <T> void updatePageStatistic(String feedID, String actionType, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("feedID", feedID);
        params.put("actionType", actionType);
        post("pages/updatePageStatistic.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts feedId to pages/getFeedById.json.
     */
    public static <T> void getFeedById(String feedId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("feedId", feedId);
        post("pages/getFeedById.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Creates a page event. Text fields and the two id lists are put as they are, and each media
     * file is then streamed under an indexed key before the POST.
     */
    public static <T> void postEvent(File[] medias, String message, String details, String date, String time, String pageID, String address, String lat, String lng, String toMemberType, ArrayList<String> userIDs, ArrayList<String> memberTypeIDs, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("message", message);
        params.put("details", details);
        params.put("date", date);
        params.put("time", time);
        params.put("pageID", pageID);
        params.put("address", address);
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("toMemberType", toMemberType);
        // Both lists go through the ArrayList overload as single values, unlike postCustom, which
        // flattens its lists into indexed keys.
        params.put("userIDs", userIDs);
        params.put("memberTypeIDs", memberTypeIDs);

        // A null array sends the event without attachments. An empty array does the same because
        // the loop never runs.
        if (medias != null) {
            try{
                for (int i = 0; i < medias.length; i++) {
                    try {
                        // MIME type comes from the file name's extension. For "photo.jpg" the
                        // extension is "jpg", which MimeTypeMap maps to "image/jpeg". An unknown
                        // extension yields null.
                        MimeTypeMap map = MimeTypeMap.getSingleton();
                        String ext = FilenameUtils.getExtension(medias[i].getName());
                        String mime_type = map.getMimeTypeFromExtension(ext);
                        // Opens a stream for each file under medias[i]. Two files give medias[0]
                        // and medias[1], each with its own name and MIME type.
                        params.put("medias[" + i + "]", new FileInputStream(medias[i]), medias[i].getName(), mime_type);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        handler.onFailure(e);
                        return;
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        }

        post("pages/postEvent.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Personal version of postEvent. It posts to postEvent.json at the root with no pageID or
     * audience fields, and attaches files the same way.
     */
    public static <T> void userPostEvent(File[] medias, String message, String details, String date, String time, String address, String lat, String lng, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("message", message);
        params.put("details", details);
        params.put("date", date);
        params.put("time", time);
        params.put("address", address);
        params.put("lat", lat);
        params.put("lng", lng);

        // Same attachment loop as postEvent. A missing file aborts the call through onFailure
        // before anything is posted.
        if (medias != null) {
            try{
                for (int i = 0; i < medias.length; i++) {
                    try {
                        MimeTypeMap map = MimeTypeMap.getSingleton();
                        String ext = FilenameUtils.getExtension(medias[i].getName());
                        // null here means the extension was not recognised, and that null is
                        // handed to put as the content type.
                        String mime_type = map.getMimeTypeFromExtension(ext);
                        params.put("medias[" + i + "]", new FileInputStream(medias[i]), medias[i].getName(), mime_type);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        handler.onFailure(e);
                        return;
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        }

        post("postEvent.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts all five values unfiltered to pageMembers/searchPageMembers.json. page and length are
     * Strings here, unlike the int paging used by searchPageAccount.
     */
    public static <T> void searchPageMembers(String pageID, String keyword, String memberTypeID, String page, String length, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("keyword", keyword);
        params.put("page", page);
        params.put("length", length);
        params.put("memberTypeID", memberTypeID);
        post("pageMembers/searchPageMembers.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts pageID to pageMembers/listPageMemberType.json.
     */
    public static <T> void listPageMemberType(String pageID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        post("pageMembers/listPageMemberType.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * Posts keyword to pages/searchLocation.json without the blank check that searchPageAccount
     * applies.
     */
    public static <T> void searchLocation(String keyword, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        post("pages/searchLocation.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * Page post with optional text, audience lists, images and one video. Null arguments are left
     * out, and any failure while adding a file reports onFailure and sends nothing.
     */
    public static <T> void postCustom(String pageID, String message, String toMemberType, ArrayList<String> userIDs, ArrayList<String> memberTypeIDs, File[] medias, File videoFile, boolean business, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        // business is always sent, as the text "true" or "false" from String.valueOf.
        params.put("business", String.valueOf(business));
        if (pageID != null)
            params.put("pageID", pageID);
        if (message != null)
            params.put("message", message);
        if (toMemberType != null)
            params.put("toMemberType", toMemberType);


        // The list is flattened into indexed keys. ["u1","u2"] becomes userIDs[0]=u1 and
        // userIDs[1]=u2. A null list adds nothing.
        if (userIDs != null) {
            for (int i = 0; i < userIDs.size(); i++) {
                params.put("userIDs[" + i + "]", userIDs.get(i));
            }
        }

        // Same indexed flattening as userIDs, under memberTypeIDs[i].
        if (memberTypeIDs != null) {
            for (int i = 0; i < memberTypeIDs.size(); i++) {
                params.put("memberTypeIDs[" + i + "]", memberTypeIDs.get(i));
            }
        }

        // The video goes through the File overload of put. An exception there reports through
        // onFailure and returns before the POST.
        if (videoFile != null)
            try {
                params.put("videoFile", videoFile);
            } catch (Exception e) {
                handler.onFailure(e);
                return;
            }

        // Each image uses the File overload under medias[i]. The first failing file stops the
        // whole call, unlike postEvent, which continues past non-FileNotFound errors.
        if (medias != null) {
            try{
                for (int i = 0; i < medias.length; i++) {
                    try {
                        params.put("medias[" + i + "]", medias[i]);
                    } catch (Exception e) {
                        handler.onFailure(e);
                        return;
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        post("pages/postCustom.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts userID and greeting to requestBuddy.json.
     */
    public static <T> void requestBuddy(String userID, String greeting, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("userID", userID);
        params.put("greeting", greeting);
        post("requestBuddy.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Flattens the id array into indexed keys, userIDs[0], userIDs[1] and so on. The array must be
     * non-null, and an empty one posts an empty form.
     */
    public static <T> void listUserProfiles(String[] userIDs, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        for (int i = 0; i < userIDs.length; i++) {
            params.put("userIDs[" + i + "]", userIDs[i]);
        }
        post("listUserProfiles.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * Posts broadcastGroupId, message and type to createBroadcastHistory.json.
     */
    public static <T> void createBroadcastHistory(String broadcastGroupId, String message, String type, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("broadcastGroupId", broadcastGroupId);
        params.put("message", message);
        params.put("type", type);
        post("createBroadcastHistory.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts broadcastGroupId to removeBroadcastGroup.json.
     */
    public static <T> void removeBroadcastGroup(String broadcastGroupId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("broadcastGroupId", broadcastGroupId);
        post("removeBroadcastGroup.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts broadcastGroupId to getBroadcastGroup.json.
     */
    public static <T> void getBroadcastGroup(String broadcastGroupId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("broadcastGroupId", broadcastGroupId);
        post("getBroadcastGroup.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts feedId to getLikeUserList.json.
     */
    public static <T> void getLikeUserList(String feedId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("feedId", feedId);
        post("getLikeUserList.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts feedId to getSharedUserList.json.
     */
    public static <T> void getSharedUserList(String feedId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("feedId", feedId);
        post("getSharedUserList.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Sends cover as a text field, not as a file, to updateCover.json. speedGUploadCover and
     * updatePageCover upload an actual file instead.
     */
    public static <T> void playUploadCover(String cover, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("cover", cover);
        post("updateCover.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Uploads a cover image to the SPEEDGHOST service through postSpeedG. The field names are
     * capitalised, "UserId" and "Cover", unlike the HOST endpoints.
     */
    public static <T> void speedGUploadCover(String UserId, File Cover, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("UserId", UserId);
        try {
            MimeTypeMap map = MimeTypeMap.getSingleton();
            String ext = FilenameUtils.getExtension(Cover.getName());
            String mime_type = map.getMimeTypeFromExtension(ext);
            // The file is streamed with a MIME type derived from its extension, as in postEvent. A
            // missing file calls onFailure and returns without posting.
            params.put("Cover", new FileInputStream(Cover), Cover.getName(), mime_type);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            handler.onFailure(e);
            return;
        } catch (Exception e) {
        }
        postSpeedG("api/user/cover", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts userID, count and postedAt to getHomeFeed.json. getPageHomeFeed mirrors this with
     * pageID under pages/.
     */
    public static <T> void getHomeFeed(String userID, String postedAt, String count, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("userID", userID);
        params.put("count", count);
        params.put("postedAt", postedAt);
        post("getHomeFeed.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * The url is relative to HOST and sent with null params. This is the same mechanism as
     * getNewFeed and the one-argument listComment.
     */
    public static <T> void loadMore(String url, final DataHandler<T> handler) {
        post(url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Coordinates are turned into text with String.valueOf. 25.03 becomes "25.03", but Java writes
     * values below 0.001 in exponent form, so 0.0001 becomes "1.0E-4".
     */
    public static <T> void updateUserLocation(double latitude, double longitude, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        post("updateUserLocation.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts name to checkToolsVersion.json.
     */
    public static <T> void checkToolsVersion(String name, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        post("checkToolsVersion.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts token, mobileType and refID to updateToken.json. clearToken sends a fixed refID
     * instead.
     */
    public static <T> void updateToken(String token, String mobileType, String refID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("mobileType", mobileType);
        params.put("refID", refID);
        post("updateToken.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * page and length are ints, and lastId is a String, put even when null.
     */
    public static <T> void getNotificationMessageList(int page, int length, String lastId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("length", length);
        params.put("lastId", lastId);
        post("getNotificationMessageList.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Sends no form at all, since params is null. Compare getBuddyList, which sends an empty
     * RequestParams.
     */
    public static <T> void listBroadcastGroup(final DataHandler<T> handler) {
        post("listBroadcastGroup.json", null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Page counterpart of getHomeFeed. It uses pageID instead of userID and posts to
     * pages/getHomeFeed.json.
     */
    public static <T> void getPageHomeFeed(String pageID, String postedAt, String count, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("count", count);
        params.put("postedAt", postedAt);
        post("pages/getHomeFeed.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Uploads a page cover under the field name "media". Unlike the other stream uploads, any
     * exception while preparing the file aborts with onFailure.
     */
    public static <T> void updatePageCover(String pageID, File Cover, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        try {
            MimeTypeMap map = MimeTypeMap.getSingleton();
            String ext = FilenameUtils.getExtension(Cover.getName());
            String mime_type = map.getMimeTypeFromExtension(ext);
            params.put("media", new FileInputStream(Cover), Cover.getName(), mime_type);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            handler.onFailure(e);
            return;
        } catch (Exception e) {
            handler.onFailure(e);
            return;
        }
        post("pages/updatePageCover.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts pageID to pages/unpublishPagesAccount.json. publishPagesAccount sends the same key to
     * the opposite path.
     */
    public static <T> void unpublishPagesAccount(String pageID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        post("pages/unpublishPagesAccount.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts pageID to pages/publishPagesAccount.json.
     */
    public static <T> void publishPagesAccount(String pageID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        post("pages/publishPagesAccount.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts pageID and lang to pages/getPageAccountByID.json.
     */
    public static <T> void getPageAccountByID(String pageID, String lang, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("lang", lang);
        post("pages/getPageAccountByID.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Sends an empty form to pages/listMyPagesAccount.json. The caller is identified only by the
     * auth value set in post.
     */
    public static <T> void listMyPagesAccount(final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        post("pages/listMyPagesAccount.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * Posts pageID and option to pages/reportPage.json. reportFeed uses the same option key for
     * feeds.
     */
    public static <T> void reportPage(String pageID, String option, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("option", option);
        post("pages/reportPage.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Paged nearby search. keyword is put unconditionally, including the null passed by the
     * two-argument overload.
     */
    public static <T> void searchNearBy(String keyword, int page, int length, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        params.put("page", page);
        params.put("length", length);
        post("searchNearBy.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Delegates with a null keyword, so both overloads reach searchNearBy.json through one code
     * path.
     */
    public static <T> void searchNearBy(int page, int length, final DataHandler<T> handler) {
        searchNearBy(null, page, length, handler);
    }

    /**
     * Posts userID to viewProfile.json.
     */
    public static <T> void viewProfile(String userID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("userID", userID);
        post("viewProfile.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Updates profile text fields and an optional avatar file. The seven text fields are always
     * put, and the request is skipped if attaching the avatar throws.
     */
    public static <T> void editProfile(String realName, File avatar, String address, String age, String professionJson, String workAddress, String companyName, String position, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        System.out.println("realName is ========>" + realName);
        params.put("realName", realName);
        params.put("address", address);
        params.put("age", age);
        params.put("professionJson", professionJson);
        params.put("workAddress", workAddress);
        params.put("companyName", companyName);
        params.put("position", position);
        // A null avatar sends only text. A failure from the File overload calls onFailure and
        // returns before posting.
        if (avatar != null) {
            try {
                params.put("avatar", avatar);
            } catch (Exception e) {
                handler.onFailure(e);
                return;
            }
        }
        post("editProfile.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts userId to pages/canCreatePage.json and logs the response or error to standard output
     * before calling the handler.
     */
    public static <T> void canCreatePage(String userId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        post("pages/canCreatePage.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts lang and mainCategoryID to pages/listSubCategoriesByMain.json. The main category id
     * would come from listPageMainCategories.
     */
    public static <T> void listSubCategoriesByMain(String lang, String mainCategoryID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("lang", lang);
        params.put("mainCategoryID", mainCategoryID);
        post("pages/listSubCategoriesByMain.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Creates a page account. Blank optional text is omitted, an optional image is streamed, and
     * coordinates and subcategory are always sent.
     */
    public static <T> void createPagesAccount(String pageName, File pageImage, String intro, String keyword, String lng, String lat, String category, String subCategoryId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageName", pageName);
        // A null pageImage skips the upload. A missing file reports onFailure and returns before
        // anything is sent.
        if(pageImage!=null){
            try {
                MimeTypeMap map = MimeTypeMap.getSingleton();
                String ext = FilenameUtils.getExtension(pageImage.getName());
                String mime_type = map.getMimeTypeFromExtension(ext);
                params.put("pageImage", new FileInputStream(pageImage), pageImage.getName(), mime_type);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                handler.onFailure(e);
                return;
            } catch (Exception e) {
            }
        }

        // intro, keyword and category are each sent only when non-null and not all whitespace, so
        // "   " leaves the field out entirely.
        if (intro != null && intro.trim().length() != 0)
            params.put("intro", intro);

        if (keyword != null && keyword.trim().length() != 0)
            params.put("keyword", keyword);

        params.put("lng", lng);
        params.put("lat", lat);

        if (category != null && category.trim().length() != 0)
            params.put("category", category);

        // The parameter subCategoryId is sent under the key "subCategoryID".
        params.put("subCategoryID", subCategoryId);

        post("pages/createPagesAccount.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Paged list with int page and length, posted to pages/listJoinedLikedPageAccount.json.
     */
    public static <T> void listJoinedLikedPageAccount(int page, int length, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("length", length);
        post("pages/listJoinedLikedPageAccount.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts pageJoinRequestID to pages/acceptJoinInvitation.json. rejectJoinInvitation posts the
     * same key to the reject path.
     */
    public static <T> void acceptJoinInvitation(String pageJoinRequestID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageJoinRequestID", pageJoinRequestID);
        post("pages/acceptJoinInvitation.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts pageJoinRequestID to pages/rejectJoinInvitation.json.
     */
    public static <T> void rejectJoinInvitation(String pageJoinRequestID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageJoinRequestID", pageJoinRequestID);
        post("pages/rejectJoinInvitation.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Paged list with int page and length, posted to pages/pageInviteRequestList.json.
     */
    public static <T> void pageInviteRequestList(int page, int length, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("length", length);
        post("pages/pageInviteRequestList.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts pageID with from and to as Strings to pages/getPageStatisticByDate.json. The date
     * format is left to the caller.
     */
    public static <T> void getPageStatisticByDate(String pageID, String from, String to, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("from", from);
        params.put("to", to);
        post("pages/getPageStatisticByDate.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Takes no refID from the caller and always sends the same fixed value, unlike updateToken and
     * logout.
     */
    public static <T> void clearToken(final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("refID", "S01");
        post("clearToken.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts content to feedback/submit.json.
     */
    public static <T> void feedBack(String content, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("content", content);
        post("feedback/submit.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Edits an event. It carries the same fields as postEvent plus feedID and an optional
     * removeMediaIDs list, and new files are streamed the same way.
     */
    public static <T> void editEvent(String feedID, File[] medias, ArrayList<String> removeMediaIDs, String message, String details, String date, String time, String pageID, String address, String lat, String lng, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("feedID", feedID);
        params.put("message", message);
        params.put("details", details);
        params.put("date", date);
        params.put("time", time);
        params.put("pageID", pageID);
        params.put("address", address);
        params.put("lat", lat);
        params.put("lng", lng);
        // removeMediaIDs is sent as one list value only when non-null. An empty list is still put.
        if (removeMediaIDs != null)
            params.put("removeMediaIDs", removeMediaIDs);

        // Same per-file loop as postEvent. A missing file reports onFailure and abandons the edit
        // without posting.
        if (medias != null) {
            try {
                for (int i = 0; i < medias.length; i++) {
                    try {
                        MimeTypeMap map = MimeTypeMap.getSingleton();
                        String ext = FilenameUtils.getExtension(medias[i].getName());
                        String mime_type = map.getMimeTypeFromExtension(ext);
                        params.put("medias[" + i + "]", new FileInputStream(medias[i]), medias[i].getName(), mime_type);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        handler.onFailure(e);
                        return;
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        post("pages/editEvent.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts feedID and decision to pages/listEventUsers.json. updateEventDecision sets the
     * decision that this call filters by.
     */
    public static <T> void listEventUsers(String feedID, String decision, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("feedID", feedID);
        params.put("decision", decision);
        post("pages/listEventUsers.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * count is an int here and displayBy a String. Both are posted to pages/listPageEvents.json.
     */
    public static <T> void listPageEvents(String pageID, int count, String displayBy, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("count", count);
        params.put("displayBy", displayBy);
        post("pages/listPageEvents.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Sends a GET to the url exactly as given, with no HOST prefix. It reuses the shared client
     * without rebuilding it, so the client carries the auth of the last post* call, or none if no
     * post* call has run yet.
     */
    public static <T> void loadMapInfo(final String url, final DataHandler<T> handler) {
        client.get(url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts feedID and decision to pages/updateEventDecision.json.
     */
    public static <T> void updateEventDecision(String feedID, String decision, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("feedID", feedID);
        params.put("decision", decision);
        post("pages/updateEventDecision.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts userID to contact/add.json. contactRemove sends the same key to contact/remove.json.
     */
    public static <T> void contactAdd(String userID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("userID", userID);
        post("contact/add.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts userID to contact/remove.json.
     */
    public static <T> void contactRemove(String userID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("userID", userID);
        post("contact/remove.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Paged discovery list. keyword is put even when null or blank, and page and length go through
     * the int overload.
     */
    public static <T> void userYouMayKnow(String keyword, int page, int length, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        params.put("page", page);
        params.put("length", length);
        post("discovery/userYouMayKnow.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Same field layout as userYouMayKnow, posted to discovery/careerPeople.json.
     */
    public static <T> void careerPeople(String keyword, int page, int length, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        params.put("page", page);
        params.put("length", length);
        post("discovery/careerPeople.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * No-argument overload that posts an empty form to contact/list.json, so no paging fields are
     * sent.
     */
    public static <T> void contactList(final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        post("contact/list.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Paged overload. keyword is left out only when null, so an empty string is still sent, unlike
     * the blank check in searchPageAccount.
     */
    public static <T> void contactList(String keyword, int page, int length, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (keyword != null)
            params.put("keyword", keyword);
        params.put("page", page);
        params.put("length", length);
        post("contact/list.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("onResponse========>" + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error========>" + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * The flag is sent as the text "true" or "false". Both outcomes are logged through
     * MyApplication.printLog and standard output before the handler runs.
     */
    public static <T> void updatePhoneNumberPrivacy(boolean show, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("show", String.valueOf(show));
        post("updatePhoneNumberPrivacy.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyApplication.printLog("updatePhoneNumberPrivacy success = " + response);
                System.out.println("updatePhoneNumberPrivacy success = " + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyApplication.printLog("updatePhoneNumberPrivacy onErrorResponse = " + error);
                System.out.println("updatePhoneNumberPrivacy onErrorResponse = " + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Sends show as "true" or "false" to updateEmailPrivacy.json.
     */
    public static <T> void updateEmailPrivacy(boolean show, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("show", String.valueOf(show));
        post("updateEmailPrivacy.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("updatePhoneNumberPrivacy success = " + response);
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("updatePhoneNumberPrivacy onErrorResponse = " + error);
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts lang to updateLanguage.json.
     */
    public static <T> void updateLanguage(String lang, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("lang", lang);
        post("updateLanguage.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Edits a page account, using the same optional image and blank-field rules as
     * createPagesAccount plus a list of contact label/value pairs. contacts must be non-null
     * because its size is read.
     */
    public static <T> void editPagesAccount(String pageID, String pageName,
                                            File pageImage, String intro,
                                            String keyword, String lng,
                                            String lat, String category,
                                            ArrayList<EditPagesAboutActivity.Object> contacts,
                                            String subCategoryID,
                                            final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("pageName", pageName);
        // A missing image file reports onFailure and returns, so none of the edits are sent.
        if (pageImage != null) {
            try {
                MimeTypeMap map = MimeTypeMap.getSingleton();
                String ext = FilenameUtils.getExtension(pageImage.getName());
                String mime_type = map.getMimeTypeFromExtension(ext);
                params.put("pageImage", new FileInputStream(pageImage), pageImage.getName(), mime_type);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                handler.onFailure(e);
                return;
            } catch (Exception e) {
            }
        }

        // intro, keyword and category are omitted when null or whitespace only, as in
        // createPagesAccount.
        if (intro != null && intro.trim().length() != 0)
            params.put("intro", intro);

        if (keyword != null && keyword.trim().length() != 0)
            params.put("keyword", keyword);

        params.put("lng", lng);
        params.put("lat", lat);

        if (category != null && category.trim().length() != 0)
            params.put("category", category);

        params.put("lat", lat);
        params.put("subCategoryID", subCategoryID);


        // Each contact becomes two keys. Two entries give contacts[0].label, contacts[0].value,
        // contacts[1].label and contacts[1].value. An exception on one entry is printed and the
        // loop moves on.
        for (int i=0; i<contacts.size(); i++){
            try{
                params.put("contacts["+i+"].label",contacts.get(i).label);
                params.put("contacts["+i+"].value", contacts.get(i).value);
            }catch (Exception e){e.printStackTrace();}
        }

        post("pages/editPagesAccount.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Paged discovery of public groups. keyword is put unconditionally.
     */
    public static <T> void publicGroup(String keyword, int page, int length, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        params.put("page", page);
        params.put("length", length);
        post("discovery/publicGroup.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts groupID to publicGroup/join.json. publicGroupLeave posts the same key to the leave
     * path.
     */
    public static <T> void publicGroupJoin(String groupID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("groupID", groupID);
        post("publicGroup/join.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts groupID to publicGroup/leave.json.
     */
    public static <T> void publicGroupLeave(String groupID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("groupID", groupID);
        post("publicGroup/leave.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Both lists are put as single ArrayList values rather than indexed keys, and toSubPageIDs is
     * a single String.
     */
    public static <T> void speedCast(String feedID, String toSubPageIDs, String toMemberType, ArrayList<String> userIDs, ArrayList<String> memberTypeIDs, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("feedID", feedID);
        params.put("toSubPageIDs", toSubPageIDs);
        params.put("toMemberType", toMemberType);
        params.put("userIDs", userIDs);
        params.put("memberTypeIDs", memberTypeIDs);
        post("pages/speedCast.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts pageID to pages/updateNotificationAlert.json.
     */
    public static <T> void updateNotificationAlert(String pageID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        post("pages/updateNotificationAlert.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts pageID with int page and length to pages/listPageNotification.json.
     */
    public static <T> void listPageNotification(String pageID, int page, int length, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("page", page);
        params.put("length", length);
        post("pages/listPageNotification.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts id to getUser.json.
     */
    public static <T> void getUser(String id, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        post("getUser.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Each list is sent only when non-null and non-empty, so passing two empty lists posts just
     * broadcastGroupId.
     */
    public static <T> void broadcastGroupInviteMember(String broadcastGroupId, ArrayList<String> userIDs, ArrayList<String> contactIDs, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("broadcastGroupId", broadcastGroupId);
        if (userIDs != null && userIDs.size() != 0)
            params.put("userIDs", userIDs);
        if (contactIDs != null && contactIDs.size() != 0)
            params.put("contactIDs", contactIDs);
        post("broadcastGroupInviteMember.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts broadcastGroupId and broadcastName to editBroadcastGroup.json.
     */
    public static <T> void editBroadcastGroup(String broadcastGroupId, String broadcastName, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("broadcastGroupId", broadcastGroupId);
        params.put("broadcastName", broadcastName);
        post("editBroadcastGroup.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Same null-or-empty filtering as broadcastGroupInviteMember, posted to the remove endpoint.
     */
    public static <T> void broadcastGroupRemoveMember(String broadcastGroupId, ArrayList<String> userIDs, ArrayList<String> contactIDs, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("broadcastGroupId", broadcastGroupId);
        if (userIDs != null && userIDs.size() != 0)
            params.put("userIDs", userIDs);
        if (contactIDs != null && contactIDs.size() != 0)
            params.put("contactIDs", contactIDs);
        post("broadcastGroupRemoveMember.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Unlike the invite and remove calls, both lists are put without any null or empty check.
     */
    public static <T> void createBroadcastGroup(String broadcastName, ArrayList<String> userIDs, ArrayList<String> contactIDs, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("broadcastName", broadcastName);
        params.put("userIDs", userIDs);
        params.put("contactIDs", contactIDs);
        post("createBroadcastGroup.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts pageGrpRequestID to pageGroup/acceptRequest.json.
     */
    public static <T> void pageGroupAcceptRequest(String pageGrpRequestID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageGrpRequestID", pageGrpRequestID);

        post("pageGroup/acceptRequest.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }
    /**
     * Posts the same pageGrpRequestID key to pageGroup/removeRequest.json.
     */
    public static <T> void pageGroupRemoveRequest(String pageGrpRequestID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageGrpRequestID", pageGrpRequestID);

        post("pageGroup/removeRequest.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }
    /**
     * Posts pageGroupID and pageID to pageGroup/acceptList.json.
     */
    public static <T> void pageGroupAcceptList(String pageGroupID, String pageID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageGroupID", pageGroupID);
        params.put("pageID", pageID);
        post("pageGroup/acceptList.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts pageJoinRequestID to pages/acceptJoinRequest.json.
     */
    public static <T> void acceptJoinRequest(String pageJoinRequestID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageJoinRequestID", pageJoinRequestID);
        post("pages/acceptJoinRequest.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts pageJoinRequestID to pages/rejectJoinRequest.json.
     */
    public static <T> void rejectJoinRequest(String pageJoinRequestID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageJoinRequestID", pageJoinRequestID);
        post("pages/rejectJoinRequest.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts pageID with int page and length to pages/listReceivedRequest.json.
     */
    public static <T> void listReceivedRequest(String pageID, int page, int length, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("page", page);
        params.put("length", length);
        post("pages/listReceivedRequest.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts userId and pageId, with lowercase d in both keys, to pages/blockMember.json.
     */
    public static <T> void blockMember(String userId, String pageId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("pageId", pageId);
        post("pages/blockMember.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * keyword is added only when non-null and not all whitespace. pageID, page and length are
     * always sent.
     */
    public static <T> void listNewJoinedMembers(String pageID, int page, int length,String keyword, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("page", page);
        params.put("length", length);
        if(keyword!=null && keyword.trim().length()!=0)
            params.put("keyword",keyword);
        post("pages/listNewJoinedMembers.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Same optional-keyword rule as listNewJoinedMembers, posted to
     * pages/listNewLikedMembers.json.
     */
    public static <T> void listNewLikedMembers(String pageID, int page, int length, String keyword, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("page", page);
        params.put("length", length);
        if(keyword!=null && keyword.trim().length()!=0)
            params.put("keyword",keyword);
        post("pages/listNewLikedMembers.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts pageID and userID to pages/cancelJoinInvitation.json, the counterpart of
     * inviteToJoinPage.
     */
    public static <T> void cancelJoinInvitation(String pageID, String userID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("userID", userID);
        post("pages/cancelJoinInvitation.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts pageID and userID to pages/inviteToJoinPage.json.
     */
    public static <T> void inviteToJoinPage(String pageID, String userID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("userID", userID);
        post("pages/inviteToJoinPage.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * userIDs is put as one ArrayList value, together with pageID and memberTypeID.
     */
    public static <T> void assignMembers(String pageID, String memberTypeID, ArrayList<String> userIDs, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("memberTypeID", memberTypeID);
        params.put("userIDs", userIDs);
        post("pageMembers/assignMembers.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * The list parameter userID is sent under the plural key "userIDs", matching assignMembers.
     */
    public static <T> void removeAssignedMember(String pageID, ArrayList<String> userID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("userIDs", userID);
        post("pageMembers/removeAssignedMember.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts all four values as Strings to pages/searchBuddies.json, with no filtering.
     */
    public static <T> void searchBuddies(String pageID, String keyword, String page, String length, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("keyword", keyword);
        params.put("page", page);
        params.put("length", length);
        post("pages/searchBuddies.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * friendIds is a single String. Any joining of several ids is left to the caller.
     */
    public static <T> void inviteExternalImportFriendToPageById(String pageId, String friendIds, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageId", pageId);
        params.put("friendIds", friendIds);
        post("pages/inviteExternalImportFriendToPageById.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * emails is put as one ArrayList value together with pageId.
     */
    public static <T> void inviteExternalImportFriendToPageByEmail(String pageId, ArrayList<String> emails, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageId", pageId);
        params.put("emails", emails);
        post("pages/inviteExternalImportFriendToPageByEmail.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * trackingID is sent through the int overload. The optional file is streamed with an
     * extension-derived MIME type, and a missing file calls onFailure and returns.
     */
    public static <T> void userVerifySubmitApprove(int trackingID, File fileBlob, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("trackingID", trackingID);
        if (fileBlob != null) {
            try {
                MimeTypeMap map = MimeTypeMap.getSingleton();
                String ext = (FilenameUtils.getExtension(fileBlob.getName()));
                String mime_type = map.getMimeTypeFromExtension(ext);
                params.put("fileBlob", new FileInputStream(fileBlob), fileBlob.getName(), mime_type);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                handler.onFailure(e);
                return;
            } catch (Exception e) {
            }
        }
        post("userVerify/submitApprove.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts feedID to addFavFeed.json. removeFavFeed posts the same key to the remove path.
     */
    public static <T> void addFavFeed(String feedID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("feedID", feedID);
        post("addFavFeed.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts feedID to removeFavFeed.json.
     */
    public static <T> void removeFavFeed(String feedID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("feedID", feedID);
        post("removeFavFeed.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts id with int page and length to listFavFeed.json.
     */
    public static <T> void listFavFeed(String id, int page, int length, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("page", page);
        params.put("length", length);
        post("listFavFeed.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts memberTypeID, memberType and permissionIDs, the last as one ArrayList value.
     */
    public static <T> void editCustomMemberType(String memberTypeID, String memberType, ArrayList<String> permissionIDs, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("memberTypeID", memberTypeID);
        params.put("memberType", memberType);
        params.put("permissionIDs", permissionIDs);
        post("pageMembers/editCustomMemberType.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Sends no form at all, since params is null. The permission list comes back as the raw
     * response string.
     */
    public static <T> void listAllPermissions(final DataHandler<T> handler) {
        post("pageMembers/listAllPermissions.json", null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Like editCustomMemberType but keyed by pageID instead of memberTypeID. permissionIDs is
     * again one list value.
     */
    public static <T> void addCustomMemberType(String pageID, String memberType, ArrayList<String> permissionIDs, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("memberType", memberType);
        params.put("permissionIDs", permissionIDs);
        post("pageMembers/addCustomMemberType.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts pageID to pageMembers/listMyMemberType.json.
     */
    public static <T> void listMyMemberType(String pageID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        post("pageMembers/listMyMemberType.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts pageID, memberTypeID, page and length, all as Strings, to
     * pageMembers/listMembersByType.json.
     */
    public static <T> void listMembersByType(String pageID, String memberTypeID, String page, String length, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("memberTypeID", memberTypeID);
        params.put("page", page);
        params.put("length", length);
        post("pageMembers/listMembersByType.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts int page and length to listMyVideo.json.
     */
    public static <T> void listMyVideo(int page, int length, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("length", length);
        post("listMyVideo.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts videoID to setDefaultVideo.json.
     */
    public static <T> void setDefaultVideo(String videoID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("videoID", videoID);
        post("setDefaultVideo.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts videoID to removeVideo.json.
     */
    public static <T> void removeVideo(String videoID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("videoID", videoID);
        post("removeVideo.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * A null media posts an empty form. A failure from the File overload reports through onFailure
     * and returns before posting.
     */
    public static <T> void updateUserCover(File media, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (media != null) {
            try {
                params.put("media", media);
            } catch (Exception e) {
                handler.onFailure(e);
                return;
            }
        }
        post("auth/updateUserCover.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * groupId is added only when non-null, so a null posts an empty form to
     * competition/listBanner.json.
     */
    public static <T> void goldenBellListBanner(String groupId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (groupId != null) params.put("groupId", groupId);
        post("competition/listBanner.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * groupId and displayType are each added only when non-null.
     */
    public static <T> void goldenBellGetCompetitionList(String groupId, String displayType, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (groupId != null) params.put("groupId", groupId);
        if (displayType != null) params.put("displayType", displayType);
        post("competition/getCompetitionList.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }


    /**
     * Each filter is added only when set. Zero counts as unset for page and length, so page=0
     * sends no page field while page=2 sends "2". The numbers are converted to text before add.
     */
    public static <T> void goldenBellGetGoldenBellVideoList(String groupId, String keyword, String type, int page, int length, String categoryId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (groupId != null) params.add("groupId", groupId);
        if (keyword != null) params.add("keyword", keyword);
        if (type != null) params.add("type", type);
        if (page != 0) params.add("page", String.valueOf(page));
        if (length != 0) params.add("length", String.valueOf(length));
        if (categoryId != null) params.add("categoryId", categoryId);

        post("competition/getCompetitionVideoList.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Same filtering rules as goldenBellGetGoldenBellVideoList without the type field, posted to
     * the approval list path.
     */
    public static <T> void goldenBellGetCompetitionApprovalVideoList(String groupId, String keyword, int page, int length, String categoryId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (groupId != null) params.add("groupId", groupId);
        if (keyword != null) params.add("keyword", keyword);
        if (page != 0) params.add("page", String.valueOf(page));
        if (length != 0) params.add("length", String.valueOf(length));
        if (categoryId != null) params.add("categoryId", categoryId);

        post("competition/getCompetitionApprovalVideoList.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * id is added only when non-null. The path is at the root, not under competition/.
     */
    public static <T> void changeToCompetitionUser(String id, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (id != null) params.put("id", id);

        post("changeToCompetitionUser.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts pageGroupID to pageGroup/updateFav.json without a null check.
     */
    public static <T> void updateFav(String pageGroupID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageGroupID", pageGroupID);

        post("pageGroup/updateFav.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * groupId is added only when non-null.
     */
    public static <T> void goldenBellGetUserCompetitionList(String groupId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (groupId != null) params.put("groupId", groupId);
        post("competition/getUserCompetitionList.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Null strings and zero page or length are left out. For example, page=0 and length=20 send
     * only length=20 plus any non-null strings.
     */
    public static <T> void goldenBellListContestants(String groupId, String keyword, int page, int length, String sequence, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (groupId != null) params.add("groupId", groupId);
        if (keyword != null) params.add("keyword", keyword);
        if (page != 0) params.add("page", String.valueOf(page));
        if (length != 0) params.add("length", String.valueOf(length));
        if (sequence != null) params.add("sequence", sequence);

        post("competition/listContestants.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * groupId is added only when non-null.
     */
    public static <T> void goldenBellGetVoteCompetitionList(String groupId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (groupId != null) params.put("groupId", groupId);
        post("competition/getVoteCompetitionList.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Uses put with String values rather than add. A zero page or length is omitted, as in the
     * other competition lists.
     */
    public static <T> void goldenBellListVoteContestants(String groupId, String categoryId, int page, int length, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (groupId != null) params.put("groupId", groupId);
        if (categoryId != null) params.put("categoryId", categoryId);
        if (page != 0) params.put("page", String.valueOf(page));
        if (length != 0) params.put("length", String.valueOf(length));
        post("competition/listVoteContestants.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * groupId, displayType and type are each added only when non-null.
     */
    public static <T> void goldenBellGetJudgeCompetitionList(String groupId, String displayType, String type, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (groupId != null) params.put("groupId", groupId);
        if (displayType != null) params.put("displayType", displayType);
        if (type != null) params.put("type", type);
        post("competition/getJudgeCompetitionList.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * id is added only when non-null. goldenBellRejectVideo posts the same key to the reject path.
     */
    public static <T> void goldenBellAcceptVideo(String id, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (id != null) params.put("id", id);
        post("competition/acceptVideo.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * id is added only when non-null.
     */
    public static <T> void goldenBellRejectVideo(String id, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (id != null) params.put("id", id);
        post("competition/rejectVideo.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * id and type are each added only when non-null.
     */
    public static <T> void goldenBellUpdateVideoType(String id, String type, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (id != null) params.put("id", id);
        if (type != null) params.put("type", type);
        post("competition/updateVideoType.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Here the non-zero page and length go through the int overload of put, not as Strings as in
     * the other competition lists.
     */
    public static <T> void goldenBellGetOwnVideoList(String keyword, String id, int page, int length, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (keyword != null) params.put("keyword", keyword);
        if (id != null) params.put("id", id);
        if (page != 0) params.put("page", page);
        if (length != 0) params.put("length", length);

        post("competition/getOwnVideoList.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * id is added only when non-null, and the call goes to getPaymentMethodList.json at the root.
     */
    public static <T> void getPaymentMethodList(String id, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (id != null) params.put("id", id);

        post("getPaymentMethodList.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * id is added only when non-null.
     */
    public static <T> void removeOwnVideo(String id, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (id != null) params.put("id", id);

        post("competition/removeOwnVideo.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * groupId is added only when non-null.
     */
    public static <T> void pageGroupGetTncByGroup(String groupId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (groupId != null) params.put("groupId", groupId);

        post("pageGroup/getTncByGroup.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * pageType is added only when non-null.
     */
    public static <T> void listBanner(String pageType, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (pageType != null) params.put("pageType", pageType);

        post("banner/listBanner.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * contestantsId is added only when non-null.
     */
    public static <T> void goldenBellVoteContestants(String contestantsId, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        if (contestantsId != null) params.put("contestantsId", contestantsId);

        post("competition/voteContestants.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts feedId and option to reportFeed.json.
     */
    public static <T> void reportFeed(String feedId, String option, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("feedId", feedId);
        params.put("option", option);
        post("reportFeed.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * options is put as one ArrayList value, type through the int overload, and business as "true"
     * or "false".
     */
    public static <T> void postVote(String message, ArrayList<String> options, int type, boolean business, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("message", message);
        params.put("options", options);
        params.put("type", type);
        params.put("business", String.valueOf(business));

        post("postVote.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Page version of postVote. It adds pageID and the audience fields, and both id lists are put
     * as single ArrayList values.
     */
    public static <T> void pagePostVote(String pageID, String message, ArrayList<String> options, int type, boolean business, String toMemberType, ArrayList<String> userIDs, ArrayList<String> memberTypeIDs, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("message", message);
        params.put("options", options);
        params.put("type", type);
        params.put("business", String.valueOf(business));
        params.put("toMemberType", toMemberType);
        params.put("userIDs", userIDs);
        params.put("memberTypeIDs", memberTypeIDs);

        post("pages/postVote.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * feedID is converted with toString, so a null Long throws before any request is built.
     * optionID is put as one list value.
     */
    public static <T> void votePost(Long feedID, ArrayList<String> optionID, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("feedID", feedID.toString());
        params.put("optionID", optionID);

        post("votePost.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });
    }

    /**
     * Posts an empty form to getHighScoreUserHighFollowPage.json.
     */
    public static <T> void getHighScoreUserHighFollowPage(final DataHandler<T> handler) {

        RequestParams params = new RequestParams();

        post("getHighScoreUserHighFollowPage.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });

    }

    /**
     * A null Integer leaves its field out, but zero is sent as "0", unlike the competition lists,
     * which treat zero as unset.
     */
    public static <T> void getHighScoreUser(Integer page, Integer length, final DataHandler<T> handler) {

        RequestParams params = new RequestParams();
        if (page != null)
            params.put("page", page.toString());
        if (length != null)
            params.put("length", length.toString());


        post("getHighScoreUser.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });

    }

    /**
     * Posts page and length as Strings to pages/getAllOpportunity.json, with no null filtering.
     */
    public static <T> void getAllOpportunity(String page, String length, final DataHandler<T> handler) {

        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("length", length);

        post("pages/getAllOpportunity.json", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onFailure(error.getCause());
            }
        });

    }
}
