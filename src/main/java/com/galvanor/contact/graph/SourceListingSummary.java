/*
 * Defines a Thrift struct with six optional fields: five strings and a list of Url structs. It
 * carries the accessors, equality, ordering and two wire encodings that the TBase contract
 * requires. A field counts as present exactly when its reference is non-null, so every presence
 * test, comparison, string form and writer decision comes down to null checks. Reading and writing
 * go through a scheme factory looked up by the protocol's scheme class. The standard scheme writes
 * tagged fields ended by a stop marker, while the tuple scheme writes a six-bit presence mask
 * followed by the present values in field order. Java serialization is routed through the same
 * read and write path using the compact protocol.
 */
package com.galvanor.contact.graph;

import com.galvanor.data.Url;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

public class SourceListingSummary implements org.apache.thrift.TBase<SourceListingSummary, SourceListingSummary._Fields>, java.io.Serializable, Cloneable {
  /**
   * Struct name passed to writeStructBegin by the standard scheme's writer.
   */
  private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct("SourceListingSummary");

  /**
   * Each descriptor pairs a wire name, wire type and field id. The ids 1 to 6 must match both the
   * _Fields constants and the case labels in the standard reader, or written fields would be read
   * back as unknown and skipped.
   */
  private static final org.apache.thrift.protocol.TField SOURCE_NAME_FIELD_DESC = new org.apache.thrift.protocol.TField("source_name", org.apache.thrift.protocol.TType.STRING, (short)1);
  private static final org.apache.thrift.protocol.TField SOURCE_ID_FIELD_DESC = new org.apache.thrift.protocol.TField("source_id", org.apache.thrift.protocol.TType.STRING, (short)2);
  private static final org.apache.thrift.protocol.TField DISPLAY_NAME_FIELD_DESC = new org.apache.thrift.protocol.TField("display_name", org.apache.thrift.protocol.TType.STRING, (short)3);
  private static final org.apache.thrift.protocol.TField DISPLAY_LOCATION_FIELD_DESC = new org.apache.thrift.protocol.TField("display_location", org.apache.thrift.protocol.TType.STRING, (short)4);
  private static final org.apache.thrift.protocol.TField PHOTO_URL_FIELD_DESC = new org.apache.thrift.protocol.TField("photo_url", org.apache.thrift.protocol.TType.STRING, (short)5);
  /**
   * Declared as LIST on the wire; the element type (STRUCT) and the element count travel in the
   * list header, which the writer emits separately.
   */
  private static final org.apache.thrift.protocol.TField URLS_FIELD_DESC = new org.apache.thrift.protocol.TField("urls", org.apache.thrift.protocol.TType.LIST, (short)6);

  /**
   * Keyed by scheme class; read and write look up a factory here with the protocol's getScheme(),
   * so the protocol must report StandardScheme or TupleScheme to find an entry.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<>();
  static {
    schemes.put(StandardScheme.class, new SourceListingSummaryStandardSchemeFactory());
    schemes.put(TupleScheme.class, new SourceListingSummaryTupleSchemeFactory());
  }

  /**
   * Every field below is present exactly when non-null, with no separate presence flag, so
   * assigning null and unsetting are the same thing.
   */
  public String source_name; // optional
  public String source_id; // optional
  public String display_name; // optional
  public String display_location; // optional
  public String photo_url; // optional
  /**
   * Holds Url structs read and written by Url itself; an empty list still counts as set, and only
   * null means unset.
   */
  public List<Url> urls; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements org.apache.thrift.TFieldIdEnum {
    SOURCE_NAME((short)1, "source_name"),
    SOURCE_ID((short)2, "source_id"),
    DISPLAY_NAME((short)3, "display_name"),
    DISPLAY_LOCATION((short)4, "display_location"),
    PHOTO_URL((short)5, "photo_url"),
    URLS((short)6, "urls");

    /**
     * Filled once in the static block from every constant, so findByName answers by wire name:
     * "photo_url" gives PHOTO_URL, and any name not listed gives null.
     */
    private static final Map<String, _Fields> byName = new HashMap<>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Ids outside 1 to 6 fall to default and return null, which lets the caller treat them as
      // unknown fields instead of failing.
      switch(fieldId) {
        case 1: // SOURCE_NAME
          return SOURCE_NAME;
        case 2: // SOURCE_ID
          return SOURCE_ID;
        case 3: // DISPLAY_NAME
          return DISPLAY_NAME;
        case 4: // DISPLAY_LOCATION
          return DISPLAY_LOCATION;
        case 5: // PHOTO_URL
          return PHOTO_URL;
        case 6: // URLS
          return URLS;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // For example, fieldId 7 gets null from findByThriftId and becomes an
      // IllegalArgumentException with the message "Field 7 doesn't exist!".
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    @Override
    public short getThriftFieldId() {
      return _thriftId;
    }

    @Override
    public String getFieldName() {
      return _fieldName;
    }
  }

  private _Fields optionals[] = {_Fields.SOURCE_NAME,_Fields.SOURCE_ID,_Fields.DISPLAY_NAME,_Fields.DISPLAY_LOCATION,_Fields.PHOTO_URL,_Fields.URLS};
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps entries in the enum's declaration order, so iterating the metadata follows
    // field ids 1 to 6.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
    tmpMap.put(_Fields.SOURCE_NAME, new FieldMetaData("source_name", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.SOURCE_ID, new FieldMetaData("source_id", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.DISPLAY_NAME, new FieldMetaData("display_name", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.DISPLAY_LOCATION, new FieldMetaData("display_location", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.PHOTO_URL, new FieldMetaData("photo_url", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    // The nested metadata records urls as a list whose elements are Url structs, matching the
    // element type the writers declare.
    tmpMap.put(_Fields.URLS, new FieldMetaData("urls", org.apache.thrift.TFieldRequirementType.OPTIONAL, 
        new ListMetaData(org.apache.thrift.protocol.TType.LIST, 
            new StructMetaData(org.apache.thrift.protocol.TType.STRUCT, Url.class))));
    // Wrapped read-only before it is published, then registered under this class so Thrift's
    // reflective metadata lookups can find it.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(SourceListingSummary.class, metaDataMap);
  }

  /**
   * Leaves every field null, so a new instance has nothing set and the standard writer emits only
   * the stop marker for it.
   */
  public SourceListingSummary() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public SourceListingSummary(SourceListingSummary other) {
    // Strings are shared by reference, which is enough since String is immutable; only fields set
    // in other are copied, so unset ones stay null here.
    if (other.isSetSource_name()) {
      this.source_name = other.source_name;
    }
    if (other.isSetSource_id()) {
      this.source_id = other.source_id;
    }
    if (other.isSetDisplay_name()) {
      this.display_name = other.display_name;
    }
    if (other.isSetDisplay_location()) {
      this.display_location = other.display_location;
    }
    if (other.isSetPhoto_url()) {
      this.photo_url = other.photo_url;
    }
    // urls gets a fresh ArrayList whose elements are each built with Url's copy constructor, so
    // adding to or removing from either list afterwards leaves the other list unchanged.
    if (other.isSetUrls()) {
      List<Url> __this__urls = new ArrayList<>();
      for (Url other_element : other.urls) {
        __this__urls.add(new Url(other_element));
      }
      this.urls = __this__urls;
    }
  }

  @Override
  public SourceListingSummary deepCopy() {
    // Delegates to the copy constructor, so the copy shares no list object with this struct.
    return new SourceListingSummary(this);
  }

  @Override
  public void clear() {
    // Nulling every field returns the struct to its freshly constructed state, with nothing set.
    this.source_name = null;
    this.source_id = null;
    this.display_name = null;
    this.display_location = null;
    this.photo_url = null;
    this.urls = null;
  }

  public String getSource_name() {
    return this.source_name;
  }

  public SourceListingSummary setSource_name(String source_name) {
    // Passing null here has the same effect as unsetSource_name, since presence is judged only by
    // non-null.
    this.source_name = source_name;
    return this;
  }

  public void unsetSource_name() {
    this.source_name = null;
  }

  /** Returns true if field source_name is set (has been assigned a value) and false otherwise */
  public boolean isSetSource_name() {
    return this.source_name != null;
  }

  public void setSource_nameIsSet(boolean value) {
    // Only false has an effect, because true cannot mark a field set without a value. The readers
    // therefore assign the field first, and their following call with true changes nothing.
    if (!value) {
      this.source_name = null;
    }
  }

  public String getSource_id() {
    return this.source_id;
  }

  public SourceListingSummary setSource_id(String source_id) {
    this.source_id = source_id;
    return this;
  }

  public void unsetSource_id() {
    this.source_id = null;
  }

  /** Returns true if field source_id is set (has been assigned a value) and false otherwise */
  public boolean isSetSource_id() {
    return this.source_id != null;
  }

  public void setSource_idIsSet(boolean value) {
    if (!value) {
      this.source_id = null;
    }
  }

  public String getDisplay_name() {
    return this.display_name;
  }

  public SourceListingSummary setDisplay_name(String display_name) {
    this.display_name = display_name;
    return this;
  }

  public void unsetDisplay_name() {
    this.display_name = null;
  }

  /** Returns true if field display_name is set (has been assigned a value) and false otherwise */
  public boolean isSetDisplay_name() {
    return this.display_name != null;
  }

  public void setDisplay_nameIsSet(boolean value) {
    if (!value) {
      this.display_name = null;
    }
  }

  public String getDisplay_location() {
    return this.display_location;
  }

  public SourceListingSummary setDisplay_location(String display_location) {
    this.display_location = display_location;
    return this;
  }

  public void unsetDisplay_location() {
    this.display_location = null;
  }

  /** Returns true if field display_location is set (has been assigned a value) and false otherwise */
  public boolean isSetDisplay_location() {
    return this.display_location != null;
  }

  public void setDisplay_locationIsSet(boolean value) {
    if (!value) {
      this.display_location = null;
    }
  }

  public String getPhoto_url() {
    return this.photo_url;
  }

  public SourceListingSummary setPhoto_url(String photo_url) {
    this.photo_url = photo_url;
    return this;
  }

  public void unsetPhoto_url() {
    this.photo_url = null;
  }

  /** Returns true if field photo_url is set (has been assigned a value) and false otherwise */
  public boolean isSetPhoto_url() {
    return this.photo_url != null;
  }

  public void setPhoto_urlIsSet(boolean value) {
    if (!value) {
      this.photo_url = null;
    }
  }

  public int getUrlsSize() {
    // An unset list reports size 0, but getUrlsIterator below returns null rather than an empty
    // iterator, so callers that iterate must check for null.
    return (this.urls == null) ? 0 : this.urls.size();
  }

  public Iterator<Url> getUrlsIterator() {
    return (this.urls == null) ? null : this.urls.iterator();
  }

  public void addToUrls(Url elem) {
    // Creates the list lazily on the first add, so adding to an unset field makes it set. A null
    // element is stored as given.
    if (this.urls == null) {
      this.urls = new ArrayList<>();
    }
    this.urls.add(elem);
  }

  public List<Url> getUrls() {
    // Returns the struct's own list, not a copy, so changes made through the returned list change
    // this struct.
    return this.urls;
  }

  public SourceListingSummary setUrls(List<Url> urls) {
    // Stores the caller's list reference itself; later changes the caller makes to that list show
    // through here.
    this.urls = urls;
    return this;
  }

  public void unsetUrls() {
    this.urls = null;
  }

  /** Returns true if field urls is set (has been assigned a value) and false otherwise */
  public boolean isSetUrls() {
    // An empty list makes this true; only a null reference counts as unset.
    return this.urls != null;
  }

  public void setUrlsIsSet(boolean value) {
    if (!value) {
      this.urls = null;
    }
  }

  @Override
  public void setFieldValue(_Fields field, Object value) {
    // A null value unsets the field; any other value is cast to the field's type, so a value of
    // the wrong type fails with ClassCastException. The List cast is unchecked, so element types
    // are not verified at this point.
    switch (field) {
      case SOURCE_NAME:
        if (value == null) {
          unsetSource_name();
        } else {
          setSource_name((String)value);
        }
        break;

      case SOURCE_ID:
        if (value == null) {
          unsetSource_id();
        } else {
          setSource_id((String)value);
        }
        break;

      case DISPLAY_NAME:
        if (value == null) {
          unsetDisplay_name();
        } else {
          setDisplay_name((String)value);
        }
        break;

      case DISPLAY_LOCATION:
        if (value == null) {
          unsetDisplay_location();
        } else {
          setDisplay_location((String)value);
        }
        break;

      case PHOTO_URL:
        if (value == null) {
          unsetPhoto_url();
        } else {
          setPhoto_url((String)value);
        }
        break;

      case URLS:
        if (value == null) {
          unsetUrls();
        } else {
          setUrls((List<Url>)value);
        }
        break;

    }
  }

  @Override
  public Object getFieldValue(_Fields field) {
    // Unset fields come back as null. A null field argument makes the switch throw
    // NullPointerException before any case runs.
    switch (field) {
      case SOURCE_NAME:
        return getSource_name();

      case SOURCE_ID:
        return getSource_id();

      case DISPLAY_NAME:
        return getDisplay_name();

      case DISPLAY_LOCATION:
        return getDisplay_location();

      case PHOTO_URL:
        return getPhoto_url();

      case URLS:
        return getUrls();

    }
    // Reached only if a constant had no case above; all six constants are covered.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  @Override
  public boolean isSet(_Fields field) {
    // Unlike getFieldValue, a null field is rejected explicitly with IllegalArgumentException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
      case SOURCE_NAME:
        return isSetSource_name();
      case SOURCE_ID:
        return isSetSource_id();
      case DISPLAY_NAME:
        return isSetDisplay_name();
      case DISPLAY_LOCATION:
        return isSetDisplay_location();
      case PHOTO_URL:
        return isSetPhoto_url();
      case URLS:
        return isSetUrls();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    // A non-null argument of any other type is never equal.
    if (that instanceof SourceListingSummary)
      return this.equals((SourceListingSummary)that);
    return false;
  }

  public boolean equals(SourceListingSummary that) {
    if (that == null)
      return false;

    // For each field, both unset counts as a match, exactly one set makes the structs unequal, and
    // both set compares the values. The leading true && changes nothing.
    boolean this_present_source_name = true && this.isSetSource_name();
    boolean that_present_source_name = true && that.isSetSource_name();
    if (this_present_source_name || that_present_source_name) {
      if (!(this_present_source_name && that_present_source_name))
        return false;
      if (!this.source_name.equals(that.source_name))
        return false;
    }

    boolean this_present_source_id = true && this.isSetSource_id();
    boolean that_present_source_id = true && that.isSetSource_id();
    if (this_present_source_id || that_present_source_id) {
      if (!(this_present_source_id && that_present_source_id))
        return false;
      if (!this.source_id.equals(that.source_id))
        return false;
    }

    boolean this_present_display_name = true && this.isSetDisplay_name();
    boolean that_present_display_name = true && that.isSetDisplay_name();
    if (this_present_display_name || that_present_display_name) {
      if (!(this_present_display_name && that_present_display_name))
        return false;
      if (!this.display_name.equals(that.display_name))
        return false;
    }

    boolean this_present_display_location = true && this.isSetDisplay_location();
    boolean that_present_display_location = true && that.isSetDisplay_location();
    if (this_present_display_location || that_present_display_location) {
      if (!(this_present_display_location && that_present_display_location))
        return false;
      if (!this.display_location.equals(that.display_location))
        return false;
    }

    boolean this_present_photo_url = true && this.isSetPhoto_url();
    boolean that_present_photo_url = true && that.isSetPhoto_url();
    if (this_present_photo_url || that_present_photo_url) {
      if (!(this_present_photo_url && that_present_photo_url))
        return false;
      if (!this.photo_url.equals(that.photo_url))
        return false;
    }

    boolean this_present_urls = true && this.isSetUrls();
    boolean that_present_urls = true && that.isSetUrls();
    if (this_present_urls || that_present_urls) {
      if (!(this_present_urls && that_present_urls))
        return false;
      // List.equals compares sizes and then elements pairwise in order using Url.equals, so the
      // same urls in another order are unequal.
      if (!this.urls.equals(that.urls))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public int compareTo(SourceListingSummary other) {
    int lastComparison;

    // Instances of different runtime classes, such as a subclass and this class, are ordered by
    // class name before any field is examined.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    // Presence is compared first for each field, and Boolean false sorts before true, so an unset
    // field orders ahead of a set one. For example, if this lacks source_name and other has it,
    // FALSE.compareTo(TRUE) gives -1, which is returned at once.
    lastComparison = Boolean.valueOf(isSetSource_name()).compareTo(other.isSetSource_name());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSource_name()) {
      // Values are compared only when both sides are set, since the presence check above already
      // matched. The first differing field, taken in id order, decides the result.
      lastComparison = TBaseHelper.compareTo(this.source_name, other.source_name);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSource_id()).compareTo(other.isSetSource_id());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSource_id()) {
      lastComparison = TBaseHelper.compareTo(this.source_id, other.source_id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDisplay_name()).compareTo(other.isSetDisplay_name());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDisplay_name()) {
      lastComparison = TBaseHelper.compareTo(this.display_name, other.display_name);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDisplay_location()).compareTo(other.isSetDisplay_location());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDisplay_location()) {
      lastComparison = TBaseHelper.compareTo(this.display_location, other.display_location);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPhoto_url()).compareTo(other.isSetPhoto_url());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPhoto_url()) {
      lastComparison = TBaseHelper.compareTo(this.photo_url, other.photo_url);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // urls is the last tie-breaker; if every field matches in presence and value, the method
    // returns 0.
    lastComparison = Boolean.valueOf(isSetUrls()).compareTo(other.isSetUrls());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUrls()) {
      lastComparison = TBaseHelper.compareTo(this.urls, other.urls);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public _Fields fieldForId(int fieldId) {
    // Maps a wire id to its constant, giving null for ids outside 1 to 6.
    return _Fields.findByThriftId(fieldId);
  }

  @Override
  public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
    // Fills this instance in place. Fields absent from the input keep whatever values they already
    // held, so clear the instance before reusing it for another read.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  @Override
  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    // The chosen scheme fixes the byte layout, so data written with one scheme must be read back
    // with the same one.
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Only set fields appear, comma-separated in id order. With just display_name "x" and
    // photo_url "y" set, the result is SourceListingSummary(display_name:x, photo_url:y); with
    // nothing set it is SourceListingSummary().
    StringBuilder sb = new StringBuilder("SourceListingSummary(");
    // Tracks whether a separator is needed before the next entry; source_name never needs one
    // because it is always first.
    boolean first = true;

    if (isSetSource_name()) {
      sb.append("source_name:");
      if (this.source_name == null) {
        sb.append("null");
      } else {
        sb.append(this.source_name);
      }
      first = false;
    }
    if (isSetSource_id()) {
      if (!first) sb.append(", ");
      sb.append("source_id:");
      if (this.source_id == null) {
        sb.append("null");
      } else {
        sb.append(this.source_id);
      }
      first = false;
    }
    if (isSetDisplay_name()) {
      if (!first) sb.append(", ");
      sb.append("display_name:");
      if (this.display_name == null) {
        sb.append("null");
      } else {
        sb.append(this.display_name);
      }
      first = false;
    }
    if (isSetDisplay_location()) {
      if (!first) sb.append(", ");
      sb.append("display_location:");
      if (this.display_location == null) {
        sb.append("null");
      } else {
        sb.append(this.display_location);
      }
      first = false;
    }
    if (isSetPhoto_url()) {
      if (!first) sb.append(", ");
      sb.append("photo_url:");
      if (this.photo_url == null) {
        sb.append("null");
      } else {
        sb.append(this.photo_url);
      }
      first = false;
    }
    if (isSetUrls()) {
      if (!first) sb.append(", ");
      sb.append("urls:");
      if (this.urls == null) {
        sb.append("null");
      } else {
        // The list renders through List.toString, so each Url appears in its own toString form
        // inside brackets.
        sb.append(this.urls);
      }
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws org.apache.thrift.TException {
  }

  /**
   * Java serialization writes the Thrift compact encoding to the object stream instead of default
   * field serialization. A TException is rethrown as an IOException that carries only its message.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te.getMessage());
    }
  }

  /**
   * Reads the compact encoding back through read, so it must stay in step with writeObject.
   */
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te.getMessage());
    }
  }

  /**
   * Builds a new scheme object on each getScheme call; the scheme classes declare no fields, so
   * nothing carries over between calls.
   */
  private static class SourceListingSummaryStandardSchemeFactory implements SchemeFactory {
    @Override
    public SourceListingSummaryStandardScheme getScheme() {
      return new SourceListingSummaryStandardScheme();
    }
  }

  private static class SourceListingSummaryStandardScheme extends StandardScheme<SourceListingSummary> {

    @Override
    public void read(org.apache.thrift.protocol.TProtocol iprot, SourceListingSummary struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TField schemeField;
      iprot.readStructBegin();
      // Reads field headers until the STOP marker. Each field id selects a case, and a field whose
      // wire type differs from the expected one is skipped rather than treated as an error.
      while (true) {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == org.apache.thrift.protocol.TType.STOP) {
          break;
        }
        switch (schemeField.id) {
          case 1: // SOURCE_NAME
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.source_name = iprot.readString();
              struct.setSource_nameIsSet(true);
            } else {
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // SOURCE_ID
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.source_id = iprot.readString();
              struct.setSource_idIsSet(true);
            } else {
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // DISPLAY_NAME
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.display_name = iprot.readString();
              struct.setDisplay_nameIsSet(true);
            } else {
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // DISPLAY_LOCATION
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.display_location = iprot.readString();
              struct.setDisplay_locationIsSet(true);
            } else {
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // PHOTO_URL
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.photo_url = iprot.readString();
              struct.setPhoto_urlIsSet(true);
            } else {
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // URLS
            if (schemeField.type == org.apache.thrift.protocol.TType.LIST) {
              {
                // The list header gives the element count, which is used to presize the ArrayList.
                // Each element is a fresh Url that reads itself from the stream, and any urls
                // value held before is replaced, not appended to.
                org.apache.thrift.protocol.TList _list62 = iprot.readListBegin();
                struct.urls = new ArrayList<>(_list62.size);
                Url _elem64;
                for (int _i63 = 0; _i63 < _list62.size; ++_i63) {
                  _elem64 = new Url();
                  _elem64.read(iprot);
                  struct.urls.add(_elem64);
                }
                iprot.readListEnd();
              }
              struct.setUrlsIsSet(true);
            } else {
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          // Unknown field ids are skipped whole, so input carrying extra fields can still be read.
          default:
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      struct.validate();
    }

    @Override
    public void write(org.apache.thrift.protocol.TProtocol oprot, SourceListingSummary struct) throws org.apache.thrift.TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // Only non-null fields are written, each as a header from the matching descriptor, then the
      // value, then a field end, so unset fields leave nothing on the wire.
      if (struct.source_name != null) {
        if (struct.isSetSource_name()) {
          oprot.writeFieldBegin(SOURCE_NAME_FIELD_DESC);
          oprot.writeString(struct.source_name);
          oprot.writeFieldEnd();
        }
      }
      if (struct.source_id != null) {
        if (struct.isSetSource_id()) {
          oprot.writeFieldBegin(SOURCE_ID_FIELD_DESC);
          oprot.writeString(struct.source_id);
          oprot.writeFieldEnd();
        }
      }
      if (struct.display_name != null) {
        if (struct.isSetDisplay_name()) {
          oprot.writeFieldBegin(DISPLAY_NAME_FIELD_DESC);
          oprot.writeString(struct.display_name);
          oprot.writeFieldEnd();
        }
      }
      if (struct.display_location != null) {
        if (struct.isSetDisplay_location()) {
          oprot.writeFieldBegin(DISPLAY_LOCATION_FIELD_DESC);
          oprot.writeString(struct.display_location);
          oprot.writeFieldEnd();
        }
      }
      if (struct.photo_url != null) {
        if (struct.isSetPhoto_url()) {
          oprot.writeFieldBegin(PHOTO_URL_FIELD_DESC);
          oprot.writeString(struct.photo_url);
          oprot.writeFieldEnd();
        }
      }
      if (struct.urls != null) {
        if (struct.isSetUrls()) {
          oprot.writeFieldBegin(URLS_FIELD_DESC);
          {
            // The list header declares STRUCT elements and the current size, then each Url writes
            // itself; the declared size must equal the number of elements written.
            oprot.writeListBegin(new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRUCT, struct.urls.size()));
            for (Url _iter65 : struct.urls) {
              _iter65.write(oprot);
            }
            oprot.writeListEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      // The stop marker ends the struct, which is what ends the reader's loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  /**
   * Like the standard factory, it returns a new scheme object on each call.
   */
  private static class SourceListingSummaryTupleSchemeFactory implements SchemeFactory {
    @Override
    public SourceListingSummaryTupleScheme getScheme() {
      return new SourceListingSummaryTupleScheme();
    }
  }

  private static class SourceListingSummaryTupleScheme extends TupleScheme<SourceListingSummary> {

    @Override
    public void write(org.apache.thrift.protocol.TProtocol prot, SourceListingSummary struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TTupleProtocol oprot = (org.apache.thrift.protocol.TTupleProtocol) prot;
      // Bit i marks field id i+1 as present. With only source_name and urls set, bits 0 and 5 are
      // set, and the writer then emits the source_name string followed by the urls count and
      // elements.
      BitSet optionals = new BitSet();
      if (struct.isSetSource_name()) {
        optionals.set(0);
      }
      if (struct.isSetSource_id()) {
        optionals.set(1);
      }
      if (struct.isSetDisplay_name()) {
        optionals.set(2);
      }
      if (struct.isSetDisplay_location()) {
        optionals.set(3);
      }
      if (struct.isSetPhoto_url()) {
        optionals.set(4);
      }
      if (struct.isSetUrls()) {
        optionals.set(5);
      }
      // The tuple encoding carries no field ids or types, only this six-bit mask and then the
      // values in fixed order. Writer and reader must therefore agree on the field count and
      // order, or the stream is misread.
      oprot.writeBitSet(optionals, 6);
      if (struct.isSetSource_name()) {
        oprot.writeString(struct.source_name);
      }
      if (struct.isSetSource_id()) {
        oprot.writeString(struct.source_id);
      }
      if (struct.isSetDisplay_name()) {
        oprot.writeString(struct.display_name);
      }
      if (struct.isSetDisplay_location()) {
        oprot.writeString(struct.display_location);
      }
      if (struct.isSetPhoto_url()) {
        oprot.writeString(struct.photo_url);
      }
      if (struct.isSetUrls()) {
        {
          // A bare i32 count stands in for a list header; the reader rebuilds the TList from it
          // and assumes STRUCT elements.
          oprot.writeI32(struct.urls.size());
          for (Url _iter66 : struct.urls) {
            _iter66.write(oprot);
          }
        }
      }
    }

    @Override
    public void read(org.apache.thrift.protocol.TProtocol prot, SourceListingSummary struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TTupleProtocol iprot = (org.apache.thrift.protocol.TTupleProtocol) prot;
      // Reads the same six bits the writer wrote, then the values in the same order as the
      // writer's checks. Reading out of order would assign one field's bytes to another field.
      BitSet incoming = iprot.readBitSet(6);
      if (incoming.get(0)) {
        struct.source_name = iprot.readString();
        struct.setSource_nameIsSet(true);
      }
      if (incoming.get(1)) {
        struct.source_id = iprot.readString();
        struct.setSource_idIsSet(true);
      }
      if (incoming.get(2)) {
        struct.display_name = iprot.readString();
        struct.setDisplay_nameIsSet(true);
      }
      if (incoming.get(3)) {
        struct.display_location = iprot.readString();
        struct.setDisplay_locationIsSet(true);
      }
      if (incoming.get(4)) {
        struct.photo_url = iprot.readString();
        struct.setPhoto_urlIsSet(true);
      }
      if (incoming.get(5)) {
        {
          // The element type is not on the wire in this encoding, so it is fixed as STRUCT and
          // only the count comes from the stream.
          org.apache.thrift.protocol.TList _list67 = new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRUCT, iprot.readI32());
          struct.urls = new ArrayList<>(_list67.size);
          Url _elem69;
          for (int _i68 = 0; _i68 < _list67.size; ++_i68) {
            _elem69 = new Url();
            _elem69.read(iprot);
            struct.urls.add(_elem69);
          }
        }
        struct.setUrlsIsSet(true);
      }
    }
  }

}
