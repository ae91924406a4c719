/*
 * Part of the stand-in for the app's API server (not available in this build): the Thrift
 * ToolserverService behind /thrift, answering the comments and reputation of a number and taking
 * new comments.
 */
package com.galvanor.stubserver;

import com.galvanor.mobile.toolserver.AuthorizationContext;
import com.galvanor.mobile.toolserver.Comment;
import com.galvanor.mobile.toolserver.PhoneMetadata;
import com.galvanor.mobile.toolserver.ToolserverService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks each call's AuthorizationContext the way ServiceBase.getThriftAPISignature signs it: the
 * method name and the phone number, the context's fields, sorted by key, empty values left out,
 * then the client secret, hashed with SHA-256.
 */
class StubToolserver implements ToolserverService.Iface {
    private final StubDirectory mDirectory;

    StubToolserver(StubDirectory directory) {
        mDirectory = directory;
    }

    public PhoneMetadata getPhoneMetadata(AuthorizationContext auth, String phone, Map<String, String> options) throws TException {
        checkAuthorization(auth, "getPhoneMetadata", phone);
        try {
            JSONObject source = mDirectory.phoneMetadata(phone, options);
            PhoneMetadata metadata = new PhoneMetadata();
            metadata.setPhone(source.getString("phone"));
            metadata.setSpam_score(source.getInt("spam_score"));
            metadata.setRaw_searches(source.getInt("raw_searches"));
            metadata.setIs_spam_comment_count(source.getInt("is_spam_comment_count"));
            metadata.setComment_count(source.getInt("comment_count"));
            List<Comment> comments = new ArrayList<Comment>();
            JSONArray sourceComments = source.getJSONArray("comments");
            for (int i = 0; i < sourceComments.length(); i++) {
                JSONObject sourceComment = sourceComments.getJSONObject(i);
                Comment comment = new Comment();
                comment.setPhone(sourceComment.optString("phone", null));
                comment.setTimestamp(sourceComment.optString("timestamp", null));
                comment.setCaller_name(sourceComment.optString("caller_name", null));
                comment.setContent(sourceComment.optString("content", null));
                comment.setPurpose(sourceComment.optString("purpose", null));
                comment.setIs_spam(sourceComment.optInt("is_spam", 0));
                comment.setUser_information(StubDirectory.toStringMap(sourceComment.optJSONObject("user_information")));
                comments.add(comment);
            }
            metadata.setComments(comments);
            return metadata;
        } catch (StubDirectory.SearchException e) {
            throw new TApplicationException(TApplicationException.UNKNOWN, e.getMessage());
        } catch (Exception e) {
            throw new TApplicationException(TApplicationException.INTERNAL_ERROR, e.toString());
        }
    }

    public boolean submitComment(AuthorizationContext auth, String phone, Comment comment) throws TException {
        checkAuthorization(auth, "submitComment", phone);
        if (comment == null) {
            return false;
        }
        try {
            JSONObject stored = new JSONObject();
            stored.put("timestamp", comment.getTimestamp() == null ? "" : comment.getTimestamp());
            stored.put("caller_name", comment.getCaller_name() == null ? "" : comment.getCaller_name());
            stored.put("content", comment.getContent() == null ? "" : comment.getContent());
            if (comment.getPurpose() != null) {
                stored.put("purpose", comment.getPurpose());
            }
            stored.put("is_spam", comment.getIs_spam());
            Map<String, String> info = comment.getUser_information();
            stored.put("user_information", new JSONObject(info == null ? new HashMap<String, String>() : info));
            return mDirectory.addComment(phone, stored);
        } catch (StubDirectory.SearchException e) {
            return false;
        } catch (Exception e) {
            throw new TApplicationException(TApplicationException.INTERNAL_ERROR, e.toString());
        }
    }

    private void checkAuthorization(AuthorizationContext auth, String method, String phone) throws TException {
        String clientSecret = auth == null ? null : mDirectory.getClientSecret(auth.getClient_id());
        if (clientSecret == null) {
            throw new TApplicationException(TApplicationException.UNKNOWN, "Unknown client.");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", method);
        params.put("phone", phone == null ? "" : phone);
        params.put("client_id", auth.getClient_id());
        params.put("device_id", auth.getDevice_id());
        params.put("nonce", auth.getNonce());
        params.put("app_version", auth.getApp_version());
        if (auth.getUser_token() != null) {
            params.put("user_token", auth.getUser_token());
        }
        params.put("utc_seconds_since_epoch", String.valueOf(auth.getUtc_seconds_since_epoch()));

        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder base = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            if (value == null || value.length() == 0) {
                continue;
            }
            base.append(key).append('=').append(value).append('&');
        }
        base.append(clientSecret);
        String expected = StubApiServer.hexDigest("SHA-256", base.toString());
        if (!expected.equals(auth.getSecret())) {
            throw new TApplicationException(TApplicationException.UNKNOWN, "Invalid signature.");
        }
    }
}
