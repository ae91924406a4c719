/*
 * Holds one tagged record (three required strings, source_id, source_name and tagged_name, plus an
 * optional tag_type string and an optional nested Identity) and moves it to and from Thrift
 * protocols. Whether a field is present is decided purely by whether it is non-null, so every
 * isSet, unset and setXIsSet helper reduces to a null check or a null assignment. read and write
 * pick a codec from the static scheme map by the protocol's scheme class. The standard codec
 * writes tagged fields and validates on both ends, while the tuple codec writes the required
 * strings by position followed by a two-bit presence mask. Java serialization goes through the
 * same path using the compact protocol.
 */
package com.galvanor.contact.graph;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

public class TagEntry implements TBase<TagEntry, TagEntry._Fields>, Serializable, Cloneable {
  private static final TStruct STRUCT_DESC = new TStruct("TagEntry");

  /**
   * Each descriptor pairs a wire id (1 to 5) with its Thrift type; the standard reader's switch
   * matches these same ids and types, so changing one here without changing the read switch breaks
   * round trips.
   */
  private static final TField SOURCE_ID_FIELD_DESC = new TField("source_id", TType.STRING, (short)1);
  private static final TField SOURCE_NAME_FIELD_DESC = new TField("source_name", TType.STRING, (short)2);
  private static final TField TAGGED_NAME_FIELD_DESC = new TField("tagged_name", TType.STRING, (short)3);
  private static final TField TAG_TYPE_FIELD_DESC = new TField("tag_type", TType.STRING, (short)4);
  private static final TField CONTACTS_FIELD_DESC = new TField("contacts", TType.STRUCT, (short)5);

  /**
   * Maps a protocol's scheme class to the factory that builds the matching codec; read and write
   * index it with the protocol's getScheme(), and only StandardScheme and TupleScheme are
   * registered.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new TagEntryStandardSchemeFactory());
    schemes.put(TupleScheme.class, new TagEntryTupleSchemeFactory());
  }

  /**
   * The fields are public and may be assigned directly; a null value means unset, and validate
   * rejects any instance in which one of the three required fields is null.
   */
  public String source_id; // required
  public String source_name; // required
  public String tagged_name; // required
  public String tag_type; // optional
  public Identity contacts; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    SOURCE_ID((short)1, "source_id"),
    SOURCE_NAME((short)2, "source_name"),
    TAGGED_NAME((short)3, "tagged_name"),
    TAG_TYPE((short)4, "tag_type"),
    CONTACTS((short)5, "contacts");

    /**
     * Filled once in the static block from every constant, so findByName resolves wire names such
     * as "tag_type", not Java constant names such as TAG_TYPE.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Any id outside 1 to 5 yields null rather than an exception; fieldForId passes that null
      // straight to its caller.
      switch(fieldId) {
        case 1: // SOURCE_ID
          return SOURCE_ID;
        case 2: // SOURCE_NAME
          return SOURCE_NAME;
        case 3: // TAGGED_NAME
          return TAGGED_NAME;
        case 4: // TAG_TYPE
          return TAG_TYPE;
        case 5: // CONTACTS
          return CONTACTS;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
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

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  private _Fields optionals[] = {_Fields.TAG_TYPE,_Fields.CONTACTS};
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps entries in declaration order; the finished map is wrapped unmodifiable and
    // registered with FieldMetaData under TagEntry.class, so Thrift's metadata lookups by class
    // find it.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.SOURCE_ID, new FieldMetaData("source_id", TFieldRequirementType.REQUIRED, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.SOURCE_NAME, new FieldMetaData("source_name", TFieldRequirementType.REQUIRED, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.TAGGED_NAME, new FieldMetaData("tagged_name", TFieldRequirementType.REQUIRED, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.TAG_TYPE, new FieldMetaData("tag_type", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.CONTACTS, new FieldMetaData("contacts", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, Identity.class)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(TagEntry.class, metaDataMap);
  }

  /**
   * Leaves every field null, which means all fields are unset; validate, and therefore any
   * standard-scheme write, fails until the three required fields are assigned.
   */
  public TagEntry() {
  }

  /**
   * Sets only the required fields and leaves both optionals null, so with non-null arguments this
   * is the smallest instance that validate accepts.
   */
  public TagEntry(
    String source_id,
    String source_name,
    String tagged_name)
  {
    this();
    this.source_id = source_id;
    this.source_name = source_name;
    this.tagged_name = tagged_name;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public TagEntry(TagEntry other) {
    // Only set fields are copied. The strings are immutable and so are shared with other, while
    // contacts is rebuilt through the Identity copy constructor instead of sharing other's
    // reference.
    if (other.isSetSource_id()) {
      this.source_id = other.source_id;
    }
    if (other.isSetSource_name()) {
      this.source_name = other.source_name;
    }
    if (other.isSetTagged_name()) {
      this.tagged_name = other.tagged_name;
    }
    if (other.isSetTag_type()) {
      this.tag_type = other.tag_type;
    }
    if (other.isSetContacts()) {
      this.contacts = new Identity(other.contacts);
    }
  }

  public TagEntry deepCopy() {
    return new TagEntry(this);
  }

  @Override
  public void clear() {
    this.source_id = null;
    this.source_name = null;
    this.tagged_name = null;
    this.tag_type = null;
    this.contacts = null;
  }

  public String getSource_id() {
    return this.source_id;
  }

  /**
   * Returns this so setters can be chained, for example new
   * TagEntry().setSource_id(a).setSource_name(b).setTagged_name(c).
   */
  public TagEntry setSource_id(String source_id) {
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

  /**
   * Passing true does nothing, because presence is derived from non-null; only false clears the
   * value. The scheme readers call it with true right after assigning, which is therefore a no-op
   * kept to match the other setIsSet helpers.
   */
  public void setSource_idIsSet(boolean value) {
    if (!value) {
      this.source_id = null;
    }
  }

  public String getSource_name() {
    return this.source_name;
  }

  public TagEntry setSource_name(String source_name) {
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
    if (!value) {
      this.source_name = null;
    }
  }

  public String getTagged_name() {
    return this.tagged_name;
  }

  public TagEntry setTagged_name(String tagged_name) {
    this.tagged_name = tagged_name;
    return this;
  }

  public void unsetTagged_name() {
    this.tagged_name = null;
  }

  /** Returns true if field tagged_name is set (has been assigned a value) and false otherwise */
  public boolean isSetTagged_name() {
    return this.tagged_name != null;
  }

  public void setTagged_nameIsSet(boolean value) {
    if (!value) {
      this.tagged_name = null;
    }
  }

  public String getTag_type() {
    return this.tag_type;
  }

  public TagEntry setTag_type(String tag_type) {
    this.tag_type = tag_type;
    return this;
  }

  public void unsetTag_type() {
    this.tag_type = null;
  }

  /** Returns true if field tag_type is set (has been assigned a value) and false otherwise */
  public boolean isSetTag_type() {
    return this.tag_type != null;
  }

  public void setTag_typeIsSet(boolean value) {
    if (!value) {
      this.tag_type = null;
    }
  }

  public Identity getContacts() {
    return this.contacts;
  }

  public TagEntry setContacts(Identity contacts) {
    this.contacts = contacts;
    return this;
  }

  public void unsetContacts() {
    this.contacts = null;
  }

  /** Returns true if field contacts is set (has been assigned a value) and false otherwise */
  public boolean isSetContacts() {
    return this.contacts != null;
  }

  public void setContactsIsSet(boolean value) {
    if (!value) {
      this.contacts = null;
    }
  }

  @SuppressWarnings("unchecked")
  public void setFieldValue(_Fields field, Object value) {
    // A null value unsets the chosen field; a non-null value is cast to that field's type, so
    // passing an Integer for SOURCE_ID, for example, throws ClassCastException.
    switch (field) {
    case SOURCE_ID:
      if (value == null) {
        unsetSource_id();
      } else {
        setSource_id((String)value);
      }
      break;

    case SOURCE_NAME:
      if (value == null) {
        unsetSource_name();
      } else {
        setSource_name((String)value);
      }
      break;

    case TAGGED_NAME:
      if (value == null) {
        unsetTagged_name();
      } else {
        setTagged_name((String)value);
      }
      break;

    case TAG_TYPE:
      if (value == null) {
        unsetTag_type();
      } else {
        setTag_type((String)value);
      }
      break;

    case CONTACTS:
      if (value == null) {
        unsetContacts();
      } else {
        setContacts((Identity)value);
      }
      break;

    }
  }

  public Object getFieldValue(_Fields field) {
    // A null field makes the switch itself throw NullPointerException; the trailing
    // IllegalStateException is reached only if a constant has no case.
    switch (field) {
    case SOURCE_ID:
      return getSource_id();

    case SOURCE_NAME:
      return getSource_name();

    case TAGGED_NAME:
      return getTagged_name();

    case TAG_TYPE:
      return getTag_type();

    case CONTACTS:
      return getContacts();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Unlike getFieldValue, a null field is rejected explicitly with IllegalArgumentException
    // before the switch runs.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case SOURCE_ID:
      return isSetSource_id();
    case SOURCE_NAME:
      return isSetSource_name();
    case TAGGED_NAME:
      return isSetTagged_name();
    case TAG_TYPE:
      return isSetTag_type();
    case CONTACTS:
      return isSetContacts();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof TagEntry)
      return this.equals((TagEntry)that);
    return false;
  }

  public boolean equals(TagEntry that) {
    if (that == null)
      return false;

    // The fields are checked in id order. A field unset on both sides counts as equal, a field set
    // on only one side makes the entries unequal, and otherwise the values are compared with
    // equals. The leading "true &&" does not change the result.
    boolean this_present_source_id = true && this.isSetSource_id();
    boolean that_present_source_id = true && that.isSetSource_id();
    if (this_present_source_id || that_present_source_id) {
      if (!(this_present_source_id && that_present_source_id))
        return false;
      if (!this.source_id.equals(that.source_id))
        return false;
    }

    boolean this_present_source_name = true && this.isSetSource_name();
    boolean that_present_source_name = true && that.isSetSource_name();
    if (this_present_source_name || that_present_source_name) {
      if (!(this_present_source_name && that_present_source_name))
        return false;
      if (!this.source_name.equals(that.source_name))
        return false;
    }

    boolean this_present_tagged_name = true && this.isSetTagged_name();
    boolean that_present_tagged_name = true && that.isSetTagged_name();
    if (this_present_tagged_name || that_present_tagged_name) {
      if (!(this_present_tagged_name && that_present_tagged_name))
        return false;
      if (!this.tagged_name.equals(that.tagged_name))
        return false;
    }

    boolean this_present_tag_type = true && this.isSetTag_type();
    boolean that_present_tag_type = true && that.isSetTag_type();
    if (this_present_tag_type || that_present_tag_type) {
      if (!(this_present_tag_type && that_present_tag_type))
        return false;
      if (!this.tag_type.equals(that.tag_type))
        return false;
    }

    boolean this_present_contacts = true && this.isSetContacts();
    boolean that_present_contacts = true && that.isSetContacts();
    if (this_present_contacts || that_present_contacts) {
      if (!(this_present_contacts && that_present_contacts))
        return false;
      if (!this.contacts.equals(that.contacts))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public int compareTo(TagEntry other) {
    // Objects of a different runtime class, such as a subclass, are ordered by class name before
    // any field is examined.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    TagEntry typedOther = (TagEntry)other;

    // Fields are compared in id order, presence first. Because false orders before true, an entry
    // lacking a field sorts before one that has it. For example, if this has no source_id and
    // other does, false.compareTo(true) gives -1 and this sorts first without any later field
    // being looked at.
    lastComparison = Boolean.valueOf(isSetSource_id()).compareTo(typedOther.isSetSource_id());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSource_id()) {
      lastComparison = TBaseHelper.compareTo(this.source_id, typedOther.source_id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSource_name()).compareTo(typedOther.isSetSource_name());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSource_name()) {
      lastComparison = TBaseHelper.compareTo(this.source_name, typedOther.source_name);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTagged_name()).compareTo(typedOther.isSetTagged_name());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTagged_name()) {
      lastComparison = TBaseHelper.compareTo(this.tagged_name, typedOther.tagged_name);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTag_type()).compareTo(typedOther.isSetTag_type());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTag_type()) {
      lastComparison = TBaseHelper.compareTo(this.tag_type, typedOther.tag_type);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetContacts()).compareTo(typedOther.isSetContacts());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetContacts()) {
      lastComparison = TBaseHelper.compareTo(this.contacts, typedOther.contacts);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Delegates to findByThriftId, so an unknown id returns null instead of throwing.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    // Dispatches on the protocol's scheme class: a TTupleProtocol selects the tuple codec, and
    // other protocols such as binary or compact report StandardScheme and get the tagged codec.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Required fields are always printed, with "null" when unset, while optionals appear only when
    // set. Because first is false after source_id, every later field is preceded by ", ". For
    // example, with only source_id "a" and tagged_name "c" set the result is TagEntry(source_id:a,
    // source_name:null, tagged_name:c).
    StringBuilder sb = new StringBuilder("TagEntry(");
    boolean first = true;

    sb.append("source_id:");
    if (this.source_id == null) {
      sb.append("null");
    } else {
      sb.append(this.source_id);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("source_name:");
    if (this.source_name == null) {
      sb.append("null");
    } else {
      sb.append(this.source_name);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("tagged_name:");
    if (this.tagged_name == null) {
      sb.append("null");
    } else {
      sb.append(this.tagged_name);
    }
    first = false;
    if (isSetTag_type()) {
      if (!first) sb.append(", ");
      sb.append("tag_type:");
      if (this.tag_type == null) {
        sb.append("null");
      } else {
        sb.append(this.tag_type);
      }
      first = false;
    }
    if (isSetContacts()) {
      if (!first) sb.append(", ");
      sb.append("contacts:");
      if (this.contacts == null) {
        sb.append("null");
      } else {
        sb.append(this.contacts);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
    // check for required fields
    if (source_id == null) {
      // Only the required fields are checked, and the message embeds toString so the values that
      // were present can be seen; a set contacts is validated recursively, while an unset one is
      // allowed.
      throw new TProtocolException("Required field 'source_id' was not present! Struct: " + toString());
    }
    if (source_name == null) {
      throw new TProtocolException("Required field 'source_name' was not present! Struct: " + toString());
    }
    if (tagged_name == null) {
      throw new TProtocolException("Required field 'tagged_name' was not present! Struct: " + toString());
    }
    // check for sub-struct validity
    if (contacts != null) {
      contacts.validate();
    }
  }

  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      // Java serialization writes the Thrift compact encoding in place of default field
      // serialization; a TException is rethrown as IOException carrying only its message.
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te.getMessage());
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // Reads the compact encoding back into this instance through the standard codec, whose read
      // ends in validate, so a stream lacking a required field surfaces as IOException.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te.getMessage());
    }
  }

  private static class TagEntryStandardSchemeFactory implements SchemeFactory {
    public TagEntryStandardScheme getScheme() {
      return new TagEntryStandardScheme();
    }
  }

  private static class TagEntryStandardScheme extends StandardScheme<TagEntry> {

    /**
     * Reads field headers until a STOP marker. A known id with the expected wire type is decoded,
     * while an unknown id or a type mismatch is skipped with TProtocolUtil.skip, so extra or
     * retyped fields do not abort the read. Fields absent from the stream keep whatever value
     * struct already held, and the final validate rejects a missing required field.
     */
    public void read(TProtocol iprot, TagEntry struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // SOURCE_ID
            if (schemeField.type == TType.STRING) {
              struct.source_id = iprot.readString();
              struct.setSource_idIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // SOURCE_NAME
            if (schemeField.type == TType.STRING) {
              struct.source_name = iprot.readString();
              struct.setSource_nameIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // TAGGED_NAME
            if (schemeField.type == TType.STRING) {
              struct.tagged_name = iprot.readString();
              struct.setTagged_nameIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // TAG_TYPE
            if (schemeField.type == TType.STRING) {
              struct.tag_type = iprot.readString();
              struct.setTag_typeIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // CONTACTS
            if (schemeField.type == TType.STRUCT) {
              // A fresh Identity is created and filled from the stream, replacing any earlier
              // contacts reference on struct.
              struct.contacts = new Identity();
              struct.contacts.read(iprot);
              struct.setContactsIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      struct.validate();
    }

    public void write(TProtocol oprot, TagEntry struct) throws TException {
      // Validation runs before writeStructBegin, so an entry missing a required field throws
      // before any of its bytes reach the protocol.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      if (struct.source_id != null) {
        oprot.writeFieldBegin(SOURCE_ID_FIELD_DESC);
        oprot.writeString(struct.source_id);
        oprot.writeFieldEnd();
      }
      if (struct.source_name != null) {
        oprot.writeFieldBegin(SOURCE_NAME_FIELD_DESC);
        oprot.writeString(struct.source_name);
        oprot.writeFieldEnd();
      }
      if (struct.tagged_name != null) {
        oprot.writeFieldBegin(TAGGED_NAME_FIELD_DESC);
        oprot.writeString(struct.tagged_name);
        oprot.writeFieldEnd();
      }
      // The outer null check and the inner isSet check test the same condition; an unset optional
      // is simply left out of the output.
      if (struct.tag_type != null) {
        if (struct.isSetTag_type()) {
          oprot.writeFieldBegin(TAG_TYPE_FIELD_DESC);
          oprot.writeString(struct.tag_type);
          oprot.writeFieldEnd();
        }
      }
      if (struct.contacts != null) {
        if (struct.isSetContacts()) {
          oprot.writeFieldBegin(CONTACTS_FIELD_DESC);
          struct.contacts.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      // This STOP marker is what ends the reader's loop on the receiving side.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class TagEntryTupleSchemeFactory implements SchemeFactory {
    public TagEntryTupleScheme getScheme() {
      return new TagEntryTupleScheme();
    }
  }

  private static class TagEntryTupleScheme extends TupleScheme<TagEntry> {

    @Override
    public void write(TProtocol prot, TagEntry struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      oprot.writeString(struct.source_id);
      oprot.writeString(struct.source_name);
      oprot.writeString(struct.tagged_name);
      BitSet optionals = new BitSet();
      if (struct.isSetTag_type()) {
        optionals.set(0);
      }
      if (struct.isSetContacts()) {
        optionals.set(1);
      }
      oprot.writeBitSet(optionals, 2);
      if (struct.isSetTag_type()) {
        oprot.writeString(struct.tag_type);
      }
      if (struct.isSetContacts()) {
        struct.contacts.write(oprot);
      }
    }

    @Override
    public void read(TProtocol prot, TagEntry struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      struct.source_id = iprot.readString();
      struct.setSource_idIsSet(true);
      struct.source_name = iprot.readString();
      struct.setSource_nameIsSet(true);
      struct.tagged_name = iprot.readString();
      struct.setTagged_nameIsSet(true);
      BitSet incoming = iprot.readBitSet(2);
      if (incoming.get(0)) {
        struct.tag_type = iprot.readString();
        struct.setTag_typeIsSet(true);
      }
      if (incoming.get(1)) {
        struct.contacts = new Identity();
        struct.contacts.read(iprot);
        struct.setContactsIsSet(true);
      }
    }
  }

}
