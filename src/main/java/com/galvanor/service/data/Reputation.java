package com.galvanor.service.data;

import com.galvanor.mobile.toolserver.Comment;
import com.galvanor.mobile.toolserver.PhoneMetadata;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reputation of a phone number: spam score (0-100), how often it was looked up, how many comments
 * report it as spam, the total number of comments and one page of them.
 */
public class Reputation extends Result {
    /** userinfomation key under which comments carry the commenter's name. */
    private static final String USER_INFO_FULL_NAME = "FullName";
    /** userinfomation key under which the app sends the commenter's name. */
    private static final String USER_INFO_NAME = "4";

    public ReputationComment[] comments;
    public int spam_score;
    public int raw_searches;
    public int is_spam_comment_count;
    public int comment_count;

    public Reputation() { }

    @Override
    public void fromJSON(JSONObject object) throws JSONException {
        spam_score = object.optInt("spam_score", 0);
        raw_searches = object.optInt("raw_searches", 0);
        is_spam_comment_count = object.optInt("is_spam_comment_count", 0);
        comment_count = object.optInt("comment_count", 0);
        JSONArray commentsArray = object.optJSONArray("comments");
        if (commentsArray != null) {
            comments = new ReputationComment[commentsArray.length()];
            for (int i = 0; i < commentsArray.length(); i++) {
                ReputationComment comment = new ReputationComment();
                comment.fromJSON(commentsArray.getJSONObject(i));
                comments[i] = comment;
            }
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("spam_score", spam_score);
        obj.put("raw_searches", raw_searches);
        obj.put("is_spam_comment_count", is_spam_comment_count);
        obj.put("comment_count", comment_count);
        if (comments != null) {
            JSONArray commentsArray = new JSONArray();
            for (int i = 0; i < comments.length; i++) {
                commentsArray.put(comments[i].toJSON());
            }
            obj.put("comments", commentsArray);
        }
        return obj;
    }

    /**
     * Builds a new Reputation from the Thrift metadata of a number, or returns null when metadata
     * is null. A comment whose user info has no "FullName" gets the name sent under "4", so a
     * comment submitted from the app shows with its name.
     */
    public Reputation convertReputation(PhoneMetadata metadata) {
        if (metadata == null) {
            return null;
        }
        Reputation reputation = new Reputation();
        reputation.spam_score = metadata.spam_score;
        reputation.raw_searches = metadata.raw_searches;
        reputation.is_spam_comment_count = metadata.is_spam_comment_count;
        reputation.comment_count = metadata.comment_count;
        if (metadata.comments != null) {
            reputation.comments = new ReputationComment[metadata.comments.size()];
            for (int i = 0; i < metadata.comments.size(); i++) {
                Comment source = metadata.comments.get(i);
                ReputationComment comment = new ReputationComment();
                comment.phone = source.phone;
                comment.timestamp = source.timestamp;
                comment.callerName = source.caller_name;
                comment.content = source.content;
                comment.purpose = source.purpose;
                comment.isSpam = source.is_spam;
                if (source.user_information != null) {
                    comment.userinfomation = new HashMap<String, String>(source.user_information);
                }
                if (comment.userinfomation.get(USER_INFO_FULL_NAME) == null
                        && comment.userinfomation.get(USER_INFO_NAME) != null) {
                    comment.userinfomation.put(USER_INFO_FULL_NAME, comment.userinfomation.get(USER_INFO_NAME));
                }
                reputation.comments[i] = comment;
            }
        }
        return reputation;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("spam_score: " + spam_score + "\n");
        result.append("raw_searches: " + raw_searches + "\n");
        result.append("is_spam_comment_count: " + is_spam_comment_count + "\n");
        result.append("comment_count: " + comment_count + "\n");
        if (comments != null) {
            for (int i = 0; i < comments.length; i++) {
                result.append("--- comment #" + i + " ---\n");
                result.append(comments[i].toString());
            }
        }
        return result.toString();
    }
}
