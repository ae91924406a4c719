/**
 * Shared data types used by the contact graph model.
 */
namespace java com.galvanor.data

struct Location {
  1: optional string name,
  2: optional string street,
  3: optional string city,
  4: optional string state,
  5: optional string zip,
  6: optional string country,
  7: optional double latitude,
  8: optional double longitude
}

struct Url {
  1: optional string url,
  2: optional string title
}
