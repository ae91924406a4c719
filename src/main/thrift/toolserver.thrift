/**
 * Thrift service the app calls at SDKConfig.getThriftURL() for the comments and reputation of a
 * phone number.
 */
namespace java com.galvanor.mobile.toolserver

/**
 * Sent with every call. secret is the SHA-256 signature ServiceBase computes over the other fields,
 * the method name and the client secret.
 */
struct AuthorizationContext {
  1: required string client_id,
  2: required string device_id,
  3: required string nonce,
  4: required string secret,
  5: required string app_version,
  6: required i64 utc_seconds_since_epoch,
  7: optional string user_token
}

/**
 * One user comment on a number. timestamp is seconds since the epoch as text. user_information
 * holds the commenter's details keyed as the app sends them ("3" device id, "4" name).
 */
struct Comment {
  1: optional string phone,
  2: optional string timestamp,
  3: optional string caller_name,
  4: optional string content,
  5: optional string purpose,
  6: optional i32 is_spam,
  7: optional map<string, string> user_information
}

/**
 * Reputation of a number: spam score (0-100), lookup and spam report counts, and one page of
 * comments out of comment_count.
 */
struct PhoneMetadata {
  1: optional string phone,
  2: optional i32 spam_score,
  3: optional i32 raw_searches,
  4: optional i32 is_spam_comment_count,
  5: optional i32 comment_count,
  6: optional list<Comment> comments
}

service ToolserverService {
  /**
   * options: "cm_page" and "cm_page_size" select a page of comments (pages start at 1), or
   * "comment_limit" caps the number of comments returned.
   */
  PhoneMetadata getPhoneMetadata(1: AuthorizationContext auth, 2: string phone, 3: map<string, string> options)

  /**
   * Stores a comment (or a plain spam report, with no content) on phone. Returns whether it was
   * accepted.
   */
  bool submitComment(1: AuthorizationContext auth, 2: string phone, 3: Comment comment)
}
