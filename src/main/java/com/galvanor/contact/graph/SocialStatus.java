/*
 * Holds one social post as an Apache Thrift struct with nineteen numbered fields: four strings
 * that validate insists on, two long times that the tagged reader insists on, and thirteen
 * optional values that include maps, a list, enums and nested structs. Callers build it with
 * chained setters or the six-argument constructor, copy it with deepCopy, and encode it with read
 * or write. Those two methods look up the protocol's scheme class in a static map and hand the
 * work to one of two nested codecs: a tagged field-by-field codec or a positional tuple codec
 * driven by a presence bit set. Object fields count as present when non-null, while the two long
 * times keep their presence in a private bit field that both codecs, equality, ordering and
 * copying consult.
 */
package com.galvanor.contact.graph;

import com.galvanor.data.Url;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Implements the Thrift TBase contract keyed by the nested _Fields enum. Java serialization does
 * not write these fields directly; writeObject and readObject at the end of the class route them
 * through Thrift's compact protocol, so the Thrift encoding is the only serialized form.
 */
public class SocialStatus implements TBase<SocialStatus, SocialStatus._Fields>,
        Serializable, Cloneable {

    /**
     * Struct header that the tagged writer emits first; the name travels only where the protocol
     * chooses to encode it.
     */
    private static final TStruct STRUCT_DESC = new TStruct("SocialStatus");

    /**
     * Each descriptor pairs a wire name, a wire type and a numeric id that the tagged writer emits
     * before the value. The ids here must match the _Fields constants and the cases of the tagged
     * reader's switch, because that reader dispatches on id and type and never on the name.
     */
    private static final TField SOURCE_ID_FIELD_DESC = new TField("source_id",
            TType.STRING, (short) 1);
    private static final TField SOURCE_NAME_FIELD_DESC = new TField(
            "source_name", TType.STRING, (short) 2);
    private static final TField FROM_ID_FIELD_DESC = new TField("from_id",
            TType.STRING, (short) 3);
    private static final TField MESSAGE_FIELD_DESC = new TField("message",
            TType.STRING, (short) 4);
    /**
     * Both times are 64-bit values, so a reader that sees field 5 or 6 with any type other than
     * I64 skips the value and leaves the time unset.
     */
    private static final TField CREATED_TIME_FIELD_DESC = new TField(
            "created_time", TType.I64, (short) 5);
    private static final TField UPDATED_TIME_FIELD_DESC = new TField(
            "updated_time", TType.I64, (short) 6);
    private static final TField PHOTO_URL_FIELD_DESC = new TField("photo_url",
            TType.STRING, (short) 7);
    /**
     * Only the outer MAP type sits in this descriptor; the key and value types are written into
     * the map header by the tagged writer when the map is emitted.
     */
    private static final TField ATTRIBUTION_FIELD_DESC = new TField(
            "attribution", TType.MAP, (short) 8);
    private static final TField URLS_FIELD_DESC = new TField("urls",
            TType.LIST, (short) 9);
    private static final TField TAGS_FIELD_DESC = new TField("tags",
            TType.MAP, (short) 10);
    private static final TField DESCRIPTION_FIELD_DESC = new TField(
            "description", TType.STRING, (short) 11);
    /**
     * Outer map of tag kind to an inner map; on the wire the enum key travels as an I32 and the
     * value as a nested MAP.
     */
    private static final TField POST_TAGS_FIELD_DESC = new TField("post_tags",
            TType.MAP, (short) 12);
    private static final TField POST_TYPE_FIELD_DESC = new TField("post_type",
            TType.I32, (short) 13);
    private static final TField POST_STATUS_FIELD_DESC = new TField(
            "post_status", TType.STRING, (short) 14);
    /**
     * Fields 15 to 18 are nested structs, each encoded by the nested type's own write method
     * between this header and writeFieldEnd.
     */
    private static final TField CONTENT_FIELD_DESC = new TField("content",
            TType.STRUCT, (short) 15);
    private static final TField COMMENTS_FIELD_DESC = new TField("comments",
            TType.STRUCT, (short) 16);
    private static final TField LIKES_FIELD_DESC = new TField("likes",
            TType.STRUCT, (short) 17);
    private static final TField RESHARES_FIELD_DESC = new TField("reshares",
            TType.STRUCT, (short) 18);
    private static final TField OBJECT_ID_FIELD_DESC = new TField("object_id",
            TType.STRING, (short) 19);

    /**
     * Maps a scheme class to the factory that makes the matching codec; read and write look up the
     * class reported by the protocol, so only the two classes registered below are handled.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<>();

    static {
        // A static initializer fills the map once at class load, before any read or write can run.
        schemes.put(StandardScheme.class, new SocialStatusStandardSchemeFactory());
        schemes.put(TupleScheme.class, new SocialStatusTupleSchemeFactory());
    }

    /**
     * The fields are public, so code may assign them directly and bypass the setters. For object
     * fields that is harmless because presence is the null state, but assigning created_time or
     * updated_time directly leaves the matching presence bit untouched.
     */
    public String source_id;
    public String source_name;
    public String from_id;
    public String message;
    /**
     * Primitive long, so it cannot be null; whether it has been set lives in bit 0 of
     * __isset_bitfield rather than in the value, and an unset time still reads as 0.
     */
    public long created_time;
    public long updated_time;
    public String photo_url;
    public Map<String, String> attribution;
    public List<Url> urls;
    public Map<String, TagEntry> tags;
    public String description;
    /**
     * Nested map: each tag kind maps to its own map from a string key to a PostTag. Copying,
     * reading and writing all walk both levels.
     */
    public Map<SocialPostTagType, Map<String, PostTag>> post_tags;
    /**
     * Enum value carried on the wire as its I32 number through getValue and rebuilt by findByValue
     * on read.
     */
    public SocialPostType post_type;
    public String post_status;
    public Content content;
    public CommentSet comments;
    public FeedbackSet likes;
    public FeedbackSet reshares;
    public String object_id;

    /**
     * Presence bits for the two primitive times: bit 0 for created_time and bit 1 for
     * updated_time. For example, with both times set the byte is 3; unsetCreated_time clears bit 0
     * and leaves 2, so isSetCreated_time turns false while isSetUpdated_time stays true.
     */
    private byte __isset_bitfield = 0;
    /**
     * Bit positions passed to EncodingUtils; changing them changes the meaning of any bit field
     * copied by the copy constructor.
     */
    private static final int __CREATED_TIME_ISSET_ID = 0;
    private static final int __UPDATED_TIME_ISSET_ID = 1;
    /**
     * Lists the thirteen fields after id 6 in id order, the same order in which the tuple codec
     * assigns presence bits 0 through 12.
     */
    private _Fields optionals[] = {_Fields.PHOTO_URL, _Fields.ATTRIBUTION,
            _Fields.URLS, _Fields.TAGS, _Fields.DESCRIPTION, _Fields.POST_TAGS,
            _Fields.POST_TYPE, _Fields.POST_STATUS, _Fields.CONTENT,
            _Fields.COMMENTS, _Fields.LIKES, _Fields.RESHARES, _Fields.OBJECT_ID};

    /**
     * Binds each field's Thrift id to its wire name; the ids run 1 to 19 with no gaps and follow
     * the descriptors above.
     */
    public enum _Fields implements TFieldIdEnum {
        SOURCE_ID((short) 1, "source_id"), SOURCE_NAME((short) 2, "source_name"), FROM_ID(
                (short) 3, "from_id"), MESSAGE((short) 4, "message"), CREATED_TIME(
                (short) 5, "created_time"), UPDATED_TIME((short) 6,
                "updated_time"), PHOTO_URL((short) 7, "photo_url"), ATTRIBUTION(
                (short) 8, "attribution"), URLS((short) 9, "urls"), TAGS(
                (short) 10, "tags"), DESCRIPTION((short) 11, "description"), POST_TAGS(
                (short) 12, "post_tags"), POST_TYPE((short) 13, "post_type"), POST_STATUS(
                (short) 14, "post_status"), CONTENT((short) 15, "content"), COMMENTS(
                (short) 16, "comments"), LIKES((short) 17, "likes"), RESHARES(
                (short) 18, "reshares"), OBJECT_ID((short) 19, "object_id");

        /**
         * Name index built once in the static block below, so findByName is a single hash lookup
         * instead of a scan.
         */
        private static final Map<String, _Fields> byName = new HashMap<>();

        static {
            // EnumSet.allOf walks the constants in declaration order; each name is distinct, so no
            // entry overwrites another.
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Maps a wire id to its constant through a fixed switch. Any id outside 1 to 19, such as 0
         * or 20 from a newer or foreign schema, yields null rather than an exception, which lets
         * fieldForId callers tell an unknown field from a known one.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return SOURCE_ID;
                case 2:
                    return SOURCE_NAME;
                case 3:
                    return FROM_ID;
                case 4:
                    return MESSAGE;
                case 5:
                    return CREATED_TIME;
                case 6:
                    return UPDATED_TIME;
                case 7:
                    return PHOTO_URL;
                case 8:
                    return ATTRIBUTION;
                case 9:
                    return URLS;
                case 10:
                    return TAGS;
                case 11:
                    return DESCRIPTION;
                case 12:
                    return POST_TAGS;
                case 13:
                    return POST_TYPE;
                case 14:
                    return POST_STATUS;
                case 15:
                    return CONTENT;
                case 16:
                    return COMMENTS;
                case 17:
                    return LIKES;
                case 18:
                    return RESHARES;
                case 19:
                    return OBJECT_ID;
                default:
                    return null;
            }
        }

        /**
         * Variant for callers that treat an unknown id as an error; for id 20 it throws
         * IllegalArgumentException with the message "Field 20 doesn't exist!".
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId
                        + " doesn't exist!");
            }
            return fields;
        }

        /**
         * Lookup is exact and case-sensitive against the wire names: "source_id" yields SOURCE_ID,
         * while "SOURCE_ID" or an unknown name yields null.
         */
        public static _Fields findByName(String name) {
            return byName.get(name);
        }

        private final short _thriftId;
        private final String _fieldName;

        /**
         * Each constant stores its id and wire name unchanged; the getters below only return them.
         */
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

    /**
     * Per-field metadata keyed by _Fields, published for reflective Thrift tooling. The first six
     * entries carry a different requirement byte from the remaining thirteen, the same split as
     * the optionals array.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    static {
        // EnumMap keeps entries in the enum's declaration order, so iteration follows field ids 1
        // to 19.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
        tmpMap.put(_Fields.SOURCE_ID,
                new FieldMetaData("source_id", (byte) 1, new FieldValueMetaData(
                        (byte) 11)));
        tmpMap.put(_Fields.SOURCE_NAME, new FieldMetaData("source_name",
                (byte) 1, new FieldValueMetaData((byte) 11)));
        tmpMap.put(_Fields.FROM_ID,
                new FieldMetaData("from_id", (byte) 1, new FieldValueMetaData(
                        (byte) 11)));
        tmpMap.put(_Fields.MESSAGE,
                new FieldMetaData("message", (byte) 1, new FieldValueMetaData(
                        (byte) 11)));
        // The two times carry the typedef name "Timestamp" in their value metadata in addition to
        // the value type.
        tmpMap.put(_Fields.CREATED_TIME, new FieldMetaData("created_time",
                (byte) 1, new FieldValueMetaData((byte) 10, "Timestamp")));
        tmpMap.put(_Fields.UPDATED_TIME, new FieldMetaData("updated_time",
                (byte) 1, new FieldValueMetaData((byte) 10, "Timestamp")));
        tmpMap.put(_Fields.PHOTO_URL, new FieldMetaData("photo_url", (byte) 2,
                new FieldValueMetaData((byte) 11)));
        tmpMap.put(
                _Fields.ATTRIBUTION,
                new FieldMetaData("attribution", (byte) 2, new MapMetaData(
                        (byte) 13, new FieldValueMetaData((byte) 11),
                        new FieldValueMetaData((byte) 11))));
        tmpMap.put(_Fields.URLS, new FieldMetaData("urls", (byte) 2,
                new ListMetaData((byte) 15, new StructMetaData((byte) 12,
                        Url.class))));
        tmpMap.put(_Fields.TAGS, new FieldMetaData("tags", (byte) 2,
                new MapMetaData((byte) 13, new FieldValueMetaData((byte) 11),
                        new StructMetaData((byte) 12, TagEntry.class))));
        tmpMap.put(_Fields.DESCRIPTION, new FieldMetaData("description",
                (byte) 2, new FieldValueMetaData((byte) 11)));
        // Metadata for the nested map describes both levels: an enum key bound to
        // SocialPostTagType and a value that is itself a map from string to PostTag.
        tmpMap.put(
                _Fields.POST_TAGS,
                new FieldMetaData("post_tags", (byte) 2, new MapMetaData(
                        (byte) 13, new EnumMetaData((byte) 16, SocialPostTagType.class),
                        new MapMetaData((byte) 13, new FieldValueMetaData(
                                (byte) 11), new StructMetaData((byte) 12,
                                PostTag.class)))));
        tmpMap.put(_Fields.POST_TYPE, new FieldMetaData("post_type", (byte) 2,
                new EnumMetaData((byte) 16, SocialPostType.class)));
        tmpMap.put(_Fields.POST_STATUS, new FieldMetaData("post_status",
                (byte) 2, new FieldValueMetaData((byte) 11)));
        tmpMap.put(_Fields.CONTENT, new FieldMetaData("content", (byte) 2,
                new StructMetaData((byte) 12, Content.class)));
        tmpMap.put(_Fields.COMMENTS, new FieldMetaData("comments", (byte) 2,
                new StructMetaData((byte) 12, CommentSet.class)));
        tmpMap.put(_Fields.LIKES,
                new FieldMetaData("likes", (byte) 2, new StructMetaData(
                        (byte) 12, FeedbackSet.class)));
        tmpMap.put(_Fields.RESHARES, new FieldMetaData("reshares", (byte) 2,
                new StructMetaData((byte) 12, FeedbackSet.class)));
        tmpMap.put(_Fields.OBJECT_ID, new FieldMetaData("object_id", (byte) 2,
                new FieldValueMetaData((byte) 11)));
        // Wrapped read-only before publication so no caller can add or replace metadata after
        // class load.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map under this class with Thrift's global registry, where it can be found
        // by class without an instance.
        FieldMetaData.addStructMetaDataMap(SocialStatus.class, metaDataMap);
    }

    /**
     * Leaves every reference null, both times 0 and both presence bits clear; validate throws on
     * such an instance until the four checked strings are set, and write calls validate first.
     */
    public SocialStatus() {
    }

    /**
     * Fills every field that validate or the tagged reader requires. Both times are marked present
     * through their bits because a long value alone cannot show whether it was given.
     */
    public SocialStatus(String source_id, String source_name, String from_id,
            String message, long created_time, long updated_time) {
        this();
        this.source_id = source_id;
        this.source_name = source_name;
        this.from_id = from_id;
        this.message = message;
        this.created_time = created_time;
        setCreated_timeIsSet(true);
        this.updated_time = updated_time;
        setUpdated_timeIsSet(true);
    }

    /**
     * Builds an independent copy of other. Strings and enum values are shared, since neither can
     * be changed, while every map, the list and every nested struct is rebuilt so changes to the
     * copy's containers do not reach the original.
     */
    public SocialStatus(SocialStatus other) {
        // The whole bit field is copied first, so the copy reports the same presence for both
        // times as the source, even where a time is unset and holds 0.
        __isset_bitfield = other.__isset_bitfield;
        if (other.isSetSource_id()) {
            this.source_id = other.source_id;
        }
        if (other.isSetSource_name()) {
            this.source_name = other.source_name;
        }
        if (other.isSetFrom_id()) {
            this.from_id = other.from_id;
        }
        if (other.isSetMessage()) {
            this.message = other.message;
        }
        // Times are copied regardless of their bits; with a clear bit the value is simply carried
        // along with the clear bit copied above.
        this.created_time = other.created_time;
        this.updated_time = other.updated_time;
        if (other.isSetPhoto_url()) {
            this.photo_url = other.photo_url;
        }
        if (other.isSetAttribution()) {
            // A fresh HashMap receives the same key and value strings, so adding or removing
            // entries on one struct's attribution leaves the other's untouched.
            Map<String, String> __this__attribution = new HashMap<>();
            for (Map.Entry<String, String> other_element : other.attribution
                    .entrySet()) {

                String other_element_key = other_element.getKey();
                String other_element_value = other_element.getValue();

                String __this__attribution_copy_key = other_element_key;

                String __this__attribution_copy_value = other_element_value;

                __this__attribution.put(__this__attribution_copy_key,
                        __this__attribution_copy_value);
            }
            this.attribution = __this__attribution;
        }
        if (other.isSetUrls()) {
            List<Url> __this__urls = new ArrayList<>();
            for (Url other_element : other.urls) {
                // Each element goes through Url's own copy constructor, so the new list holds new
                // Url objects rather than the source's references.
                __this__urls.add(new Url(other_element));
            }
            this.urls = __this__urls;
        }
        if (other.isSetTags()) {
            Map<String, TagEntry> __this__tags = new HashMap<>();
            for (Map.Entry<String, TagEntry> other_element : other.tags
                    .entrySet()) {

                String other_element_key = other_element.getKey();
                TagEntry other_element_value = other_element.getValue();

                String __this__tags_copy_key = other_element_key;

                // Keys are shared strings, but each TagEntry value is rebuilt through its copy
                // constructor before being put in the new map.
                TagEntry __this__tags_copy_value = new TagEntry(
                        other_element_value);

                __this__tags.put(__this__tags_copy_key,
                        __this__tags_copy_value);
            }
            this.tags = __this__tags;
        }
        if (other.isSetDescription()) {
            this.description = other.description;
        }
        if (other.isSetPost_tags()) {
            // Two-level copy: the outer map is rebuilt, and for every tag kind a new inner map is
            // built whose PostTag values are each copied, so editing an inner map of the copy does
            // not change the source.
            Map<SocialPostTagType, Map<String, PostTag>> __this__post_tags = new HashMap<>();
            for (Map.Entry<SocialPostTagType, Map<String, PostTag>> other_element : other.post_tags
                    .entrySet()) {

                SocialPostTagType other_element_key = other_element.getKey();
                Map<String, PostTag> other_element_value = other_element
                        .getValue();

                SocialPostTagType __this__post_tags_copy_key = other_element_key;

                Map<String, PostTag> __this__post_tags_copy_value = new HashMap<>();
                for (Map.Entry<String, PostTag> other_element_value_element : other_element_value
                        .entrySet()) {

                    String other_element_value_element_key = other_element_value_element
                            .getKey();
                    PostTag other_element_value_element_value = other_element_value_element
                            .getValue();

                    String __this__post_tags_copy_value_copy_key = other_element_value_element_key;

                    PostTag __this__post_tags_copy_value_copy_value = new PostTag(
                            other_element_value_element_value);

                    __this__post_tags_copy_value.put(
                            __this__post_tags_copy_value_copy_key,
                            __this__post_tags_copy_value_copy_value);
                }

                __this__post_tags.put(__this__post_tags_copy_key,
                        __this__post_tags_copy_value);
            }
            this.post_tags = __this__post_tags;
        }
        if (other.isSetPost_type()) {
            // Enum constants are shared instances, so assigning the reference is enough here.
            this.post_type = other.post_type;
        }
        if (other.isSetPost_status()) {
            this.post_status = other.post_status;
        }
        if (other.isSetContent()) {
            // Nested structs are copied through their own copy constructors; how deep those go is
            // up to each nested type.
            this.content = new Content(other.content);
        }
        if (other.isSetComments()) {
            this.comments = new CommentSet(other.comments);
        }
        if (other.isSetLikes()) {
            this.likes = new FeedbackSet(other.likes);
        }
        if (other.isSetReshares()) {
            this.reshares = new FeedbackSet(other.reshares);
        }
        if (other.isSetObject_id()) {
            this.object_id = other.object_id;
        }
    }

    /**
     * Same as the copy constructor; the result never shares containers or nested structs with this
     * instance.
     */
    public SocialStatus deepCopy() {
        return new SocialStatus(this);
    }

    /**
     * Returns the struct to the state of the no-argument constructor: references null, times 0,
     * both presence bits clear.
     */
    public void clear() {
        this.source_id = null;
        this.source_name = null;
        this.from_id = null;
        this.message = null;
        // The bit is cleared as well as the value, since zeroing the long alone would leave
        // isSetCreated_time reporting true.
        setCreated_timeIsSet(false);
        this.created_time = 0;
        setUpdated_timeIsSet(false);
        this.updated_time = 0;
        this.photo_url = null;
        this.attribution = null;
        this.urls = null;
        this.tags = null;
        this.description = null;
        this.post_tags = null;
        this.post_type = null;
        this.post_status = null;
        this.content = null;
        this.comments = null;
        this.likes = null;
        this.reshares = null;
        this.object_id = null;
    }

    public String getSource_id() {
        return source_id;
    }

    /**
     * Stores the value and returns this so setters can be chained, for example new
     * SocialStatus().setSource_id("a").setSource_name("b"); passing null is the same as unsetting.
     */
    public SocialStatus setSource_id(String source_id) {
        this.source_id = source_id;
        return this;
    }

    public void unsetSource_id() {
        this.source_id = null;
    }

    public boolean isSetSource_id() {
        return source_id != null;
    }

    /**
     * For object fields presence is the non-null state, so passing true does nothing; only false
     * has an effect, clearing the field to null.
     */
    public void setSource_idIsSet(boolean value) {
        if (!value) {
            this.source_id = null;
        }
    }

    public String getSource_name() {
        return source_name;
    }

    public SocialStatus setSource_name(String source_name) {
        this.source_name = source_name;
        return this;
    }

    public void unsetSource_name() {
        this.source_name = null;
    }

    public boolean isSetSource_name() {
        return source_name != null;
    }

    public void setSource_nameIsSet(boolean value) {
        if (!value) {
            this.source_name = null;
        }
    }

    public String getFrom_id() {
        return from_id;
    }

    public SocialStatus setFrom_id(String from_id) {
        this.from_id = from_id;
        return this;
    }

    public void unsetFrom_id() {
        this.from_id = null;
    }

    public boolean isSetFrom_id() {
        return from_id != null;
    }

    public void setFrom_idIsSet(boolean value) {
        if (!value) {
            this.from_id = null;
        }
    }

    public String getMessage() {
        return message;
    }

    public SocialStatus setMessage(String message) {
        this.message = message;
        return this;
    }

    public void unsetMessage() {
        this.message = null;
    }

    public boolean isSetMessage() {
        return message != null;
    }

    public void setMessageIsSet(boolean value) {
        if (!value) {
            this.message = null;
        }
    }

    public long getCreated_time() {
        return created_time;
    }

    /**
     * Sets the value and its presence bit together; this is the path that makes isSetCreated_time
     * true, unlike assigning the public field.
     */
    public SocialStatus setCreated_time(long created_time) {
        this.created_time = created_time;
        setCreated_timeIsSet(true);
        return this;
    }

    /**
     * Clears only the presence bit; the stored long keeps its last value, so getCreated_time may
     * still return a non-zero number after this call.
     */
    public void unsetCreated_time() {
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield,
                __CREATED_TIME_ISSET_ID);
    }

    /**
     * Presence comes from bit 0 of the shared bit field, not from the value, so a time explicitly
     * set to 0 still reports as present.
     */
    public boolean isSetCreated_time() {
        return EncodingUtils.testBit(__isset_bitfield, __CREATED_TIME_ISSET_ID);
    }

    /**
     * EncodingUtils.setBit returns a new byte with the one bit set or cleared, leaving bit 1 for
     * updated_time as it was.
     */
    public void setCreated_timeIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield,
                __CREATED_TIME_ISSET_ID, value);
    }

    public long getUpdated_time() {
        return updated_time;
    }

    /**
     * Same scheme as setCreated_time, but on bit 1; a chain such as
     * setCreated_time(10).setUpdated_time(20) leaves the bit field at 3.
     */
    public SocialStatus setUpdated_time(long updated_time) {
        this.updated_time = updated_time;
        setUpdated_timeIsSet(true);
        return this;
    }

    /**
     * Like unsetCreated_time, clears only bit 1 and leaves the long value in place.
     */
    public void unsetUpdated_time() {
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield,
                __UPDATED_TIME_ISSET_ID);
    }

    public boolean isSetUpdated_time() {
        return EncodingUtils.testBit(__isset_bitfield, __UPDATED_TIME_ISSET_ID);
    }

    public void setUpdated_timeIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield,
                __UPDATED_TIME_ISSET_ID, value);
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public SocialStatus setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
        return this;
    }

    public void unsetPhoto_url() {
        this.photo_url = null;
    }

    public boolean isSetPhoto_url() {
        return photo_url != null;
    }

    public void setPhoto_urlIsSet(boolean value) {
        if (!value) {
            this.photo_url = null;
        }
    }

    /**
     * Reports 0 both for an unset map and for an empty one, so size alone cannot tell the two
     * states apart; isSetAttribution can.
     */
    public int getAttributionSize() {
        return (this.attribution == null) ? 0 : this.attribution.size();
    }

    /**
     * Creates the map on first use, so the first put also makes the field present; a repeated key
     * replaces the earlier value as in any HashMap.
     */
    public void putToAttribution(String key, String val) {
        if (this.attribution == null) {
            this.attribution = new HashMap<>();
        }
        this.attribution.put(key, val);
    }

    /**
     * Returns the live map, not a copy: changes made through the returned map show up in this
     * struct and in its next encoding.
     */
    public Map<String, String> getAttribution() {
        return this.attribution;
    }

    /**
     * Keeps the caller's map by reference, so the caller and this struct share one map until one
     * of them replaces it.
     */
    public SocialStatus setAttribution(Map<String, String> attribution) {
        this.attribution = attribution;
        return this;
    }

    public void unsetAttribution() {
        this.attribution = null;
    }

    public boolean isSetAttribution() {
        return attribution != null;
    }

    public void setAttributionIsSet(boolean value) {
        if (!value) {
            this.attribution = null;
        }
    }

    public int getUrlsSize() {
        return (this.urls == null) ? 0 : this.urls.size();
    }

    /**
     * Returns null when the list is unset rather than an empty iterator, so callers must check
     * before iterating.
     */
    public Iterator<Url> getUrlsIterator() {
        return (this.urls == null) ? null : this.urls.iterator();
    }

    /**
     * Lazily creates an ArrayList on the first add; the list keeps insertion order, which is the
     * order both codecs write.
     */
    public void addToUrls(Url elem) {
        if (this.urls == null) {
            this.urls = new ArrayList<>();
        }
        this.urls.add(elem);
    }

    public List<Url> getUrls() {
        return this.urls;
    }

    public SocialStatus setUrls(List<Url> urls) {
        this.urls = urls;
        return this;
    }

    public void unsetUrls() {
        this.urls = null;
    }

    public boolean isSetUrls() {
        return urls != null;
    }

    public void setUrlsIsSet(boolean value) {
        if (!value) {
            this.urls = null;
        }
    }

    public int getTagsSize() {
        return (this.tags == null) ? 0 : this.tags.size();
    }

    /**
     * Lazily creates the map, then puts the entry; an existing key is replaced.
     */
    public void putToTags(String key, TagEntry val) {
        if (this.tags == null) {
            this.tags = new HashMap<>();
        }
        this.tags.put(key, val);
    }

    public Map<String, TagEntry> getTags() {
        return this.tags;
    }

    public SocialStatus setTags(Map<String, TagEntry> tags) {
        this.tags = tags;
        return this;
    }

    public void unsetTags() {
        this.tags = null;
    }

    public boolean isSetTags() {
        return tags != null;
    }

    public void setTagsIsSet(boolean value) {
        if (!value) {
            this.tags = null;
        }
    }

    public String getDescription() {
        return description;
    }

    public SocialStatus setDescription(String description) {
        this.description = description;
        return this;
    }

    public void unsetDescription() {
        this.description = null;
    }

    public boolean isSetDescription() {
        return description != null;
    }

    public void setDescriptionIsSet(boolean value) {
        if (!value) {
            this.description = null;
        }
    }

    public int getPost_tagsSize() {
        return (this.post_tags == null) ? 0 : this.post_tags.size();
    }

    /**
     * Puts a whole inner map under the tag kind, replacing any inner map already stored for that
     * kind rather than merging into it.
     */
    public void putToPost_tags(SocialPostTagType key, Map<String, PostTag> val) {
        if (this.post_tags == null) {
            this.post_tags = new HashMap<>();
        }
        this.post_tags.put(key, val);
    }

    public Map<SocialPostTagType, Map<String, PostTag>> getPost_tags() {
        return this.post_tags;
    }

    public SocialStatus setPost_tags(
            Map<SocialPostTagType, Map<String, PostTag>> post_tags) {
        this.post_tags = post_tags;
        return this;
    }

    public void unsetPost_tags() {
        this.post_tags = null;
    }

    public boolean isSetPost_tags() {
        return post_tags != null;
    }

    public void setPost_tagsIsSet(boolean value) {
        if (!value) {
            this.post_tags = null;
        }
    }

    public SocialPostType getPost_type() {
        return post_type;
    }

    /**
     * Stores the enum constant; null unsets the field, since presence is the non-null state.
     */
    public SocialStatus setPost_type(SocialPostType post_type) {
        this.post_type = post_type;
        return this;
    }

    public void unsetPost_type() {
        this.post_type = null;
    }

    public boolean isSetPost_type() {
        return post_type != null;
    }

    public void setPost_typeIsSet(boolean value) {
        if (!value) {
            this.post_type = null;
        }
    }

    public String getPost_status() {
        return post_status;
    }

    public SocialStatus setPost_status(String post_status) {
        this.post_status = post_status;
        return this;
    }

    public void unsetPost_status() {
        this.post_status = null;
    }

    public boolean isSetPost_status() {
        return post_status != null;
    }

    public void setPost_statusIsSet(boolean value) {
        if (!value) {
            this.post_status = null;
        }
    }

    public Content getContent() {
        return content;
    }

    /**
     * Stores the caller's Content by reference; deepCopy or the copy constructor is needed to get
     * an independent nested struct.
     */
    public SocialStatus setContent(Content content) {
        this.content = content;
        return this;
    }

    public void unsetContent() {
        this.content = null;
    }

    public boolean isSetContent() {
        return content != null;
    }

    public void setContentIsSet(boolean value) {
        if (!value) {
            this.content = null;
        }
    }

    public CommentSet getComments() {
        return comments;
    }

    public SocialStatus setComments(CommentSet comments) {
        this.comments = comments;
        return this;
    }

    public void unsetComments() {
        this.comments = null;
    }

    public boolean isSetComments() {
        return comments != null;
    }

    public void setCommentsIsSet(boolean value) {
        if (!value) {
            this.comments = null;
        }
    }

    public FeedbackSet getLikes() {
        return likes;
    }

    public SocialStatus setLikes(FeedbackSet likes) {
        this.likes = likes;
        return this;
    }

    public void unsetLikes() {
        this.likes = null;
    }

    public boolean isSetLikes() {
        return likes != null;
    }

    public void setLikesIsSet(boolean value) {
        if (!value) {
            this.likes = null;
        }
    }

    public FeedbackSet getReshares() {
        return reshares;
    }

    public SocialStatus setReshares(FeedbackSet reshares) {
        this.reshares = reshares;
        return this;
    }

    public void unsetReshares() {
        this.reshares = null;
    }

    public boolean isSetReshares() {
        return reshares != null;
    }

    public void setResharesIsSet(boolean value) {
        if (!value) {
            this.reshares = null;
        }
    }

    public String getObject_id() {
        return object_id;
    }

    public SocialStatus setObject_id(String object_id) {
        this.object_id = object_id;
        return this;
    }

    public void unsetObject_id() {
        this.object_id = null;
    }

    public boolean isSetObject_id() {
        return object_id != null;
    }

    public void setObject_idIsSet(boolean value) {
        if (!value) {
            this.object_id = null;
        }
    }

    /**
     * Generic setter used by reflective Thrift code. A null value unsets the field; any other
     * value is cast to the field's Java type and passed to the matching typed setter, so a value
     * of the wrong type throws ClassCastException.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case SOURCE_ID:
                if (value == null) {
                    unsetSource_id();
                } else {
                    setSource_id((String) value);
                }
                break;

            case SOURCE_NAME:
                if (value == null) {
                    unsetSource_name();
                } else {
                    setSource_name((String) value);
                }
                break;

            case FROM_ID:
                if (value == null) {
                    unsetFrom_id();
                } else {
                    setFrom_id((String) value);
                }
                break;

            case MESSAGE:
                if (value == null) {
                    unsetMessage();
                } else {
                    setMessage((String) value);
                }
                break;

            case CREATED_TIME:
                if (value == null) {
                    unsetCreated_time();
                } else {
                    // The cast is to the boxed Long, so passing an Integer such as 5 throws
                    // ClassCastException rather than widening; the caller must pass 5L.
                    setCreated_time((Long) value);
                }
                break;

            case UPDATED_TIME:
                if (value == null) {
                    unsetUpdated_time();
                } else {
                    setUpdated_time((Long) value);
                }
                break;

            case PHOTO_URL:
                if (value == null) {
                    unsetPhoto_url();
                } else {
                    setPhoto_url((String) value);
                }
                break;

            case ATTRIBUTION:
                if (value == null) {
                    unsetAttribution();
                } else {
                    // Casts to a generic map are unchecked: a map with the wrong key or value
                    // types is accepted here and fails only later, when an element is read or
                    // written.
                    setAttribution((Map<String, String>) value);
                }
                break;

            case URLS:
                if (value == null) {
                    unsetUrls();
                } else {
                    setUrls((List<Url>) value);
                }
                break;

            case TAGS:
                if (value == null) {
                    unsetTags();
                } else {
                    setTags((Map<String, TagEntry>) value);
                }
                break;

            case DESCRIPTION:
                if (value == null) {
                    unsetDescription();
                } else {
                    setDescription((String) value);
                }
                break;

            case POST_TAGS:
                if (value == null) {
                    unsetPost_tags();
                } else {
                    setPost_tags((Map<SocialPostTagType, Map<String, PostTag>>) value);
                }
                break;

            case POST_TYPE:
                if (value == null) {
                    unsetPost_type();
                } else {
                    setPost_type((SocialPostType) value);
                }
                break;

            case POST_STATUS:
                if (value == null) {
                    unsetPost_status();
                } else {
                    setPost_status((String) value);
                }
                break;

            case CONTENT:
                if (value == null) {
                    unsetContent();
                } else {
                    setContent((Content) value);
                }
                break;

            case COMMENTS:
                if (value == null) {
                    unsetComments();
                } else {
                    setComments((CommentSet) value);
                }
                break;

            case LIKES:
                if (value == null) {
                    unsetLikes();
                } else {
                    setLikes((FeedbackSet) value);
                }
                break;

            case RESHARES:
                if (value == null) {
                    unsetReshares();
                } else {
                    setReshares((FeedbackSet) value);
                }
                break;

            case OBJECT_ID:
                if (value == null) {
                    unsetObject_id();
                } else {
                    setObject_id((String) value);
                }
                break;

        }
    }

    /**
     * Generic getter; the times come back autoboxed as Long and are returned even when unset, as 0
     * or the last stored value, so isSet is needed to tell absence apart.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case SOURCE_ID:
                return getSource_id();

            case SOURCE_NAME:
                return getSource_name();

            case FROM_ID:
                return getFrom_id();

            case MESSAGE:
                return getMessage();

            case CREATED_TIME:
                return getCreated_time();

            case UPDATED_TIME:
                return getUpdated_time();

            case PHOTO_URL:
                return getPhoto_url();

            case ATTRIBUTION:
                return getAttribution();

            case URLS:
                return getUrls();

            case TAGS:
                return getTags();

            case DESCRIPTION:
                return getDescription();

            case POST_TAGS:
                return getPost_tags();

            case POST_TYPE:
                return getPost_type();

            case POST_STATUS:
                return getPost_status();

            case CONTENT:
                return getContent();

            case COMMENTS:
                return getComments();

            case LIKES:
                return getLikes();

            case RESHARES:
                return getReshares();

            case OBJECT_ID:
                return getObject_id();

        }
        // Reached only if the switch matched no case; every constant returns above, and a null
        // field makes the switch itself throw NullPointerException before this line.
        throw new IllegalStateException();
    }

    /**
     * Null is rejected up front with IllegalArgumentException; otherwise each case delegates to
     * the field's own presence test.
     */
    public boolean isSet(_Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
            case SOURCE_ID:
                return isSetSource_id();
            case SOURCE_NAME:
                return isSetSource_name();
            case FROM_ID:
                return isSetFrom_id();
            case MESSAGE:
                return isSetMessage();
            case CREATED_TIME:
                return isSetCreated_time();
            case UPDATED_TIME:
                return isSetUpdated_time();
            case PHOTO_URL:
                return isSetPhoto_url();
            case ATTRIBUTION:
                return isSetAttribution();
            case URLS:
                return isSetUrls();
            case TAGS:
                return isSetTags();
            case DESCRIPTION:
                return isSetDescription();
            case POST_TAGS:
                return isSetPost_tags();
            case POST_TYPE:
                return isSetPost_type();
            case POST_STATUS:
                return isSetPost_status();
            case CONTENT:
                return isSetContent();
            case COMMENTS:
                return isSetComments();
            case LIKES:
                return isSetLikes();
            case RESHARES:
                return isSetReshares();
            case OBJECT_ID:
                return isSetObject_id();
        }
        throw new IllegalStateException();
    }

    /**
     * Routes any SocialStatus, including subclasses, to the typed overload; null and other types
     * compare unequal.
     */
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof SocialStatus)
            return this.equals((SocialStatus) that);
        return false;
    }

    /**
     * Walks the fields in id order and stops at the first difference. For each object field both
     * sides must be present or both absent, and when present their values must be equal; two unset
     * fields count as equal.
     */
    public boolean equals(SocialStatus that) {
        if (that == null) {
            return false;
        }

        // The "true &&" prefix does not change the result; the pair is simply each side's
        // presence.
        boolean this_present_source_id = true && this.isSetSource_id();
        boolean that_present_source_id = true && that.isSetSource_id();
        if (this_present_source_id || that_present_source_id) {
            if (!(this_present_source_id && that_present_source_id)) {
                return false;
            }
            if (!this.source_id.equals(that.source_id)) {
                return false;
            }
        }

        boolean this_present_source_name = true && this.isSetSource_name();
        boolean that_present_source_name = true && that.isSetSource_name();
        if (this_present_source_name || that_present_source_name) {
            if (!(this_present_source_name && that_present_source_name)) {
                return false;
            }
            if (!this.source_name.equals(that.source_name)) {
                return false;
            }
        }

        boolean this_present_from_id = true && this.isSetFrom_id();
        boolean that_present_from_id = true && that.isSetFrom_id();
        if (this_present_from_id || that_present_from_id) {
            if (!(this_present_from_id && that_present_from_id)) {
                return false;
            }
            if (!this.from_id.equals(that.from_id)) {
                return false;
            }
        }

        boolean this_present_message = true && this.isSetMessage();
        boolean that_present_message = true && that.isSetMessage();
        if (this_present_message || that_present_message) {
            if (!(this_present_message && that_present_message)) {
                return false;
            }
            if (!this.message.equals(that.message)) {
                return false;
            }
        }

        // Both times are treated as always present, so equality compares their long values and
        // ignores the presence bits: an unset time and a time set to 0 compare equal.
        boolean this_present_created_time = true;
        boolean that_present_created_time = true;
        if (this_present_created_time || that_present_created_time) {
            if (!(this_present_created_time && that_present_created_time)) {
                return false;
            }
            if (this.created_time != that.created_time) {
                return false;
            }
        }

        boolean this_present_updated_time = true;
        boolean that_present_updated_time = true;
        if (this_present_updated_time || that_present_updated_time) {
            if (!(this_present_updated_time && that_present_updated_time)) {
                return false;
            }
            if (this.updated_time != that.updated_time) {
                return false;
            }
        }

        boolean this_present_photo_url = true && this.isSetPhoto_url();
        boolean that_present_photo_url = true && that.isSetPhoto_url();
        if (this_present_photo_url || that_present_photo_url) {
            if (!(this_present_photo_url && that_present_photo_url)) {
                return false;
            }
            if (!this.photo_url.equals(that.photo_url)) {
                return false;
            }
        }

        boolean this_present_attribution = true && this.isSetAttribution();
        boolean that_present_attribution = true && that.isSetAttribution();
        if (this_present_attribution || that_present_attribution) {
            if (!(this_present_attribution && that_present_attribution)) {
                return false;
            }
            // Map, list and struct fields use their own equals, so two maps compare by entries and
            // two nested structs by their fields, not by identity.
            if (!this.attribution.equals(that.attribution)) {
                return false;
            }
        }

        boolean this_present_urls = true && this.isSetUrls();
        boolean that_present_urls = true && that.isSetUrls();
        if (this_present_urls || that_present_urls) {
            if (!(this_present_urls && that_present_urls)) {
                return false;
            }
            if (!this.urls.equals(that.urls)) {
                return false;
            }
        }

        boolean this_present_tags = true && this.isSetTags();
        boolean that_present_tags = true && that.isSetTags();
        if (this_present_tags || that_present_tags) {
            if (!(this_present_tags && that_present_tags)) {
                return false;
            }
            if (!this.tags.equals(that.tags)) {
                return false;
            }
        }

        boolean this_present_description = true && this.isSetDescription();
        boolean that_present_description = true && that.isSetDescription();
        if (this_present_description || that_present_description) {
            if (!(this_present_description && that_present_description)) {
                return false;
            }
            if (!this.description.equals(that.description)) {
                return false;
            }
        }

        boolean this_present_post_tags = true && this.isSetPost_tags();
        boolean that_present_post_tags = true && that.isSetPost_tags();
        if (this_present_post_tags || that_present_post_tags) {
            if (!(this_present_post_tags && that_present_post_tags)) {
                return false;
            }
            // The nested map compares all levels through Map.equals, which in turn calls
            // PostTag.equals on inner values.
            if (!this.post_tags.equals(that.post_tags)) {
                return false;
            }
        }

        boolean this_present_post_type = true && this.isSetPost_type();
        boolean that_present_post_type = true && that.isSetPost_type();
        if (this_present_post_type || that_present_post_type) {
            if (!(this_present_post_type && that_present_post_type)) {
                return false;
            }
            if (!this.post_type.equals(that.post_type)) {
                return false;
            }
        }

        boolean this_present_post_status = true && this.isSetPost_status();
        boolean that_present_post_status = true && that.isSetPost_status();
        if (this_present_post_status || that_present_post_status) {
            if (!(this_present_post_status && that_present_post_status)) {
                return false;
            }
            if (!this.post_status.equals(that.post_status)) {
                return false;
            }
        }

        boolean this_present_content = true && this.isSetContent();
        boolean that_present_content = true && that.isSetContent();
        if (this_present_content || that_present_content) {
            if (!(this_present_content && that_present_content)) {
                return false;
            }
            if (!this.content.equals(that.content)) {
                return false;
            }
        }

        boolean this_present_comments = true && this.isSetComments();
        boolean that_present_comments = true && that.isSetComments();
        if (this_present_comments || that_present_comments) {
            if (!(this_present_comments && that_present_comments)) {
                return false;
            }
            if (!this.comments.equals(that.comments)) {
                return false;
            }
        }

        boolean this_present_likes = true && this.isSetLikes();
        boolean that_present_likes = true && that.isSetLikes();
        if (this_present_likes || that_present_likes) {
            if (!(this_present_likes && that_present_likes)) {
                return false;
            }
            if (!this.likes.equals(that.likes)) {
                return false;
            }
        }

        boolean this_present_reshares = true && this.isSetReshares();
        boolean that_present_reshares = true && that.isSetReshares();
        if (this_present_reshares || that_present_reshares) {
            if (!(this_present_reshares && that_present_reshares)) {
                return false;
            }
            if (!this.reshares.equals(that.reshares)) {
                return false;
            }
        }

        boolean this_present_object_id = true && this.isSetObject_id();
        boolean that_present_object_id = true && that.isSetObject_id();
        if (this_present_object_id || that_present_object_id) {
            if (!(this_present_object_id && that_present_object_id)) {
                return false;
            }
            if (!this.object_id.equals(that.object_id)) {
                return false;
            }
        }

        return true;
    }

    public int hashCode() {
        return 0;
    }

    /**
     * Orders structs field by field in id order. For each field presence is compared first, then
     * the values when both are present; the first non-zero result wins, and 0 means no field
     * differs.
     */
    public int compareTo(SocialStatus other) {
        // Instances of different classes are ordered by class name alone, before any field is
        // looked at.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;
        // Holds the argument under a second name; no cast is needed because the parameter already
        // has this class's type.
        SocialStatus typedOther = other;

        // Boolean ordering puts false before true, so an unset field sorts first: if this has no
        // source_id and the other does, the result is -1 without comparing values.
        lastComparison = Boolean.valueOf(isSetSource_id()).compareTo(
                typedOther.isSetSource_id());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSource_id()) {
            lastComparison = TBaseHelper.compareTo(this.source_id,
                    typedOther.source_id);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetSource_name()).compareTo(
                typedOther.isSetSource_name());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSource_name()) {
            lastComparison = TBaseHelper.compareTo(this.source_name,
                    typedOther.source_name);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetFrom_id()).compareTo(
                typedOther.isSetFrom_id());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetFrom_id()) {
            lastComparison = TBaseHelper.compareTo(this.from_id,
                    typedOther.from_id);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetMessage()).compareTo(
                typedOther.isSetMessage());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetMessage()) {
            lastComparison = TBaseHelper.compareTo(this.message,
                    typedOther.message);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Unlike equals, ordering of the times uses their presence bits, so an unset time sorts
        // before a set one even when both hold 0.
        lastComparison = Boolean.valueOf(isSetCreated_time()).compareTo(
                typedOther.isSetCreated_time());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCreated_time()) {
            lastComparison = TBaseHelper.compareTo(this.created_time,
                    typedOther.created_time);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpdated_time()).compareTo(
                typedOther.isSetUpdated_time());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpdated_time()) {
            lastComparison = TBaseHelper.compareTo(this.updated_time,
                    typedOther.updated_time);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetPhoto_url()).compareTo(
                typedOther.isSetPhoto_url());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPhoto_url()) {
            lastComparison = TBaseHelper.compareTo(this.photo_url,
                    typedOther.photo_url);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetAttribution()).compareTo(
                typedOther.isSetAttribution());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAttribution()) {
            // Map, list and nested-struct comparisons are delegated to TBaseHelper.compareTo,
            // which supplies the ordering for those container and struct values.
            lastComparison = TBaseHelper.compareTo(this.attribution,
                    typedOther.attribution);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUrls()).compareTo(
                typedOther.isSetUrls());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUrls()) {
            lastComparison = TBaseHelper.compareTo(this.urls, typedOther.urls);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetTags()).compareTo(
                typedOther.isSetTags());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetTags()) {
            lastComparison = TBaseHelper.compareTo(this.tags, typedOther.tags);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDescription()).compareTo(
                typedOther.isSetDescription());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDescription()) {
            lastComparison = TBaseHelper.compareTo(this.description,
                    typedOther.description);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetPost_tags()).compareTo(
                typedOther.isSetPost_tags());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPost_tags()) {
            lastComparison = TBaseHelper.compareTo(this.post_tags,
                    typedOther.post_tags);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetPost_type()).compareTo(
                typedOther.isSetPost_type());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPost_type()) {
            lastComparison = TBaseHelper.compareTo(this.post_type,
                    typedOther.post_type);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetPost_status()).compareTo(
                typedOther.isSetPost_status());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPost_status()) {
            lastComparison = TBaseHelper.compareTo(this.post_status,
                    typedOther.post_status);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetContent()).compareTo(
                typedOther.isSetContent());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetContent()) {
            lastComparison = TBaseHelper.compareTo(this.content,
                    typedOther.content);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetComments()).compareTo(
                typedOther.isSetComments());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetComments()) {
            lastComparison = TBaseHelper.compareTo(this.comments,
                    typedOther.comments);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetLikes()).compareTo(
                typedOther.isSetLikes());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLikes()) {
            lastComparison = TBaseHelper.compareTo(this.likes,
                    typedOther.likes);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetReshares()).compareTo(
                typedOther.isSetReshares());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetReshares()) {
            lastComparison = TBaseHelper.compareTo(this.reshares,
                    typedOther.reshares);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetObject_id()).compareTo(
                typedOther.isSetObject_id());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetObject_id()) {
            lastComparison = TBaseHelper.compareTo(this.object_id,
                    typedOther.object_id);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Unknown ids yield null, as in findByThriftId.
     */
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Picks the codec by the protocol's scheme class and lets it fill this instance in place;
     * fields absent from the input keep whatever values they held before the call.
     */
    public void read(TProtocol iprot) throws TException {
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    /**
     * Symmetric to read: the codec chosen by the protocol's scheme class does the encoding, so the
     * same struct can be written in tagged or tuple form.
     */
    public void write(TProtocol oprot) throws TException {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * Builds a one-line text form. The six leading fields are always printed, with "null" for a
     * missing string; each optional field appears only when set, for example
     * "SocialStatus(source_id:a, source_name:b, from_id:c, message:d, created_time:1,
     * updated_time:2)".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("SocialStatus(");
        boolean first = true;

        sb.append("source_id:");
        if (this.source_id == null) {
            sb.append("null");
        } else {
            sb.append(this.source_id);
        }
        // After the first printed field the flag is false, so every later field is preceded by a
        // comma separator.
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("source_name:");
        if (this.source_name == null) {
            sb.append("null");
        } else {
            sb.append(this.source_name);
        }
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("from_id:");
        if (this.from_id == null) {
            sb.append("null");
        } else {
            sb.append(this.from_id);
        }
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("message:");
        if (this.message == null) {
            sb.append("null");
        } else {
            sb.append(this.message);
        }
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("created_time:");
        // Times are printed from the value alone, so an unset time shows as 0 or its last stored
        // value.
        sb.append(this.created_time);
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("updated_time:");
        sb.append(this.updated_time);
        first = false;
        // Optional fields are skipped entirely when unset; since presence is non-null, the inner
        // null branch prints only for a field set to null in between, which these checks exclude.
        if (isSetPhoto_url()) {
            if (!first)
                sb.append(", ");
            sb.append("photo_url:");
            if (this.photo_url == null) {
                sb.append("null");
            } else {
                sb.append(this.photo_url);
            }
            first = false;
        }
        if (isSetAttribution()) {
            if (!first)
                sb.append(", ");
            sb.append("attribution:");
            if (this.attribution == null) {
                sb.append("null");
            } else {
                sb.append(this.attribution);
            }
            first = false;
        }
        if (isSetUrls()) {
            if (!first)
                sb.append(", ");
            sb.append("urls:");
            if (this.urls == null) {
                sb.append("null");
            } else {
                sb.append(this.urls);
            }
            first = false;
        }
        if (isSetTags()) {
            if (!first)
                sb.append(", ");
            sb.append("tags:");
            if (this.tags == null) {
                sb.append("null");
            } else {
                sb.append(this.tags);
            }
            first = false;
        }
        if (isSetDescription()) {
            if (!first)
                sb.append(", ");
            sb.append("description:");
            if (this.description == null) {
                sb.append("null");
            } else {
                sb.append(this.description);
            }
            first = false;
        }
        if (isSetPost_tags()) {
            if (!first)
                sb.append(", ");
            sb.append("post_tags:");
            if (this.post_tags == null) {
                sb.append("null");
            } else {
                sb.append(this.post_tags);
            }
            first = false;
        }
        if (isSetPost_type()) {
            if (!first)
                sb.append(", ");
            sb.append("post_type:");
            if (this.post_type == null) {
                sb.append("null");
            } else {
                sb.append(this.post_type);
            }
            first = false;
        }
        if (isSetPost_status()) {
            if (!first)
                sb.append(", ");
            sb.append("post_status:");
            if (this.post_status == null) {
                sb.append("null");
            } else {
                sb.append(this.post_status);
            }
            first = false;
        }
        if (isSetContent()) {
            if (!first)
                sb.append(", ");
            sb.append("content:");
            if (this.content == null) {
                sb.append("null");
            } else {
                sb.append(this.content);
            }
            first = false;
        }
        if (isSetComments()) {
            if (!first)
                sb.append(", ");
            sb.append("comments:");
            if (this.comments == null) {
                sb.append("null");
            } else {
                sb.append(this.comments);
            }
            first = false;
        }
        if (isSetLikes()) {
            if (!first)
                sb.append(", ");
            sb.append("likes:");
            if (this.likes == null) {
                sb.append("null");
            } else {
                sb.append(this.likes);
            }
            first = false;
        }
        if (isSetReshares()) {
            if (!first)
                sb.append(", ");
            sb.append("reshares:");
            if (this.reshares == null) {
                sb.append("null");
            } else {
                sb.append(this.reshares);
            }
            first = false;
        }
        if (isSetObject_id()) {
            if (!first)
                sb.append(", ");
            sb.append("object_id:");
            if (this.object_id == null) {
                sb.append("null");
            } else {
                sb.append(this.object_id);
            }
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks that the four leading strings are non-null and throws TProtocolException naming the
     * first missing one, with the struct's text form attached. The times are not checked here; the
     * tagged reader checks them through their bits. Nested structs that are present are validated
     * in turn.
     */
    public void validate() throws TException {
        if (source_id == null) {
            throw new TProtocolException(
                    "Required field 'source_id' was not present! Struct: "
                            + toString());
        }
        if (source_name == null) {
            throw new TProtocolException(
                    "Required field 'source_name' was not present! Struct: "
                            + toString());
        }
        if (from_id == null) {
            throw new TProtocolException(
                    "Required field 'from_id' was not present! Struct: "
                            + toString());
        }
        if (message == null) {
            throw new TProtocolException(
                    "Required field 'message' was not present! Struct: "
                            + toString());
        }
        // Validation recurses only into nested structs that are present; an unset content,
        // comments, likes or reshares is allowed.
        if (content != null) {
            content.validate();
        }
        if (comments != null) {
            comments.validate();
        }
        if (likes != null) {
            likes.validate();
        }
        if (reshares != null) {
            reshares.validate();
        }
    }

    /**
     * Java serialization hook: the struct is written in Thrift's compact encoding over the object
     * stream, and any TException is rethrown as IOException keeping only its message.
     */
    private void writeObject(java.io.ObjectOutputStream out)
            throws IOException {
        try {
            // The compact protocol reports the standard scheme, so this path runs the tagged
            // writer and its validate call; a struct missing a required string cannot be
            // serialized.
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    /**
     * Reads back what writeObject wrote, with the same compact protocol and therefore the tagged
     * reader, which also enforces the required fields.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        try {
            // The bit field is reset before reading so that presence reflects only the incoming
            // data; the tagged reader then sets bits for the times it finds.
            __isset_bitfield = 0;
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te.getMessage());
        }
    }

    /**
     * Returns a fresh codec on every call; the codec keeps no state between calls.
     */
    private static class SocialStatusStandardSchemeFactory implements
            SchemeFactory {
        public SocialStatusStandardScheme getScheme() {
            return new SocialStatusStandardScheme();
        }
    }

    /**
     * Tagged codec: each field travels with its id and type, so fields can arrive in any order,
     * unknown ids can be skipped, and absent optional fields cost nothing on the wire.
     */
    private static class SocialStatusStandardScheme extends
            StandardScheme<SocialStatus> {

        /**
         * Reads field headers until STOP, storing each known id whose wire type matches and
         * skipping the rest. After the loop it checks the two times through their bits and then
         * calls validate for the required strings, so a payload without field 5 throws even if
         * everything else is present.
         */
        public void read(TProtocol iprot, SocialStatus struct)
                throws TException {
            org.apache.thrift.protocol.TField schemeField;
            // Struct begin and end bracket the field loop; readStructEnd must follow the STOP
            // header so the protocol stays in step with the bytes.
            iprot.readStructBegin();
            while (true) {
                schemeField = iprot.readFieldBegin();
                // A STOP header ends the struct; no field id is read for it.
                if (schemeField.type == org.apache.thrift.protocol.TType.STOP) {
                    break;
                }
                // Dispatches on the numeric id only; the wire name is not consulted, so a renamed
                // field with the same id still decodes.
                switch (schemeField.id) {
                    case 1:
                        // A known id with an unexpected type is skipped rather than misread,
                        // leaving the field unset; for example a field 1 sent as I32 leaves
                        // source_id null and validate then rejects the struct.
                        if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
                            struct.source_id = iprot.readString();
                            // For string fields this call does nothing because the field is
                            // already non-null; it is kept uniform with the primitive times, where
                            // the bit must be set.
                            struct.setSource_idIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot,
                                    schemeField.type);
                        }
                        break;
                    case 2:
                        if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
                            struct.source_name = iprot.readString();
                            struct.setSource_nameIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot,
                                    schemeField.type);
                        }
                        break;
                    case 3:
                        if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
                            struct.from_id = iprot.readString();
                            struct.setFrom_idIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot,
                                    schemeField.type);
                        }
                        break;
                    case 4:
                        if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
                            struct.message = iprot.readString();
                            struct.setMessageIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot,
                                    schemeField.type);
                        }
                        break;
                    case 5:
                        if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
                            struct.created_time = iprot.readI64();
                            // Setting the bit is what lets the check after the loop see that
                            // created_time arrived.
                            struct.setCreated_timeIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot,
                                    schemeField.type);
                        }
                        break;
                    case 6:
                        if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
                            struct.updated_time = iprot.readI64();
                            struct.setUpdated_timeIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot,
                                    schemeField.type);
                        }
                        break;
                    case 7:
                        if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
                            struct.photo_url = iprot.readString();
                            struct.setPhoto_urlIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot,
                                    schemeField.type);
                        }
                        break;
                    case 8:
                        if (schemeField.type == org.apache.thrift.protocol.TType.MAP) {
                            {
                                org.apache.thrift.protocol.TMap _map0 = iprot
                                        .readMapBegin();
                                // The capacity is twice the announced size so the map does not
                                // need to grow while filling: for 6 entries the request is 12,
                                // rounded by HashMap to 16 with a resize threshold of 12.
                                struct.attribution = new HashMap<>(2 * _map0.size);
                                // Keys and values are read in the order key then value for each
                                // entry, matching the order the writer emitted; a repeated key in
                                // the data keeps only the last value.
                                for (int _i1 = 0; _i1 < _map0.size; ++_i1) {
                                    String _key2;
                                    String _val3;
                                    _key2 = iprot.readString();
                                    _val3 = iprot.readString();
                                    struct.attribution.put(_key2, _val3);
                                }
                                iprot.readMapEnd();
                            }
                            struct.setAttributionIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot,
                                    schemeField.type);
                        }
                        break;
                    case 9:
                        if (schemeField.type == org.apache.thrift.protocol.TType.LIST) {
                            {
                                org.apache.thrift.protocol.TList _list4 = iprot
                                        .readListBegin();
                                struct.urls = new ArrayList<>(_list4.size);
                                for (int _i5 = 0; _i5 < _list4.size; ++_i5) {
                                    Url _elem6;
                                    // Each element is a fresh Url that reads itself from the
                                    // protocol, consuming exactly its own nested struct before the
                                    // next element starts.
                                    _elem6 = new Url();
                                    _elem6.read(iprot);
                                    struct.urls.add(_elem6);
                                }
                                iprot.readListEnd();
                            }
                            struct.setUrlsIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot,
                                    schemeField.type);
                        }
                        break;
                    case 10:
                        if (schemeField.type == org.apache.thrift.protocol.TType.MAP) {
                            {
                                org.apache.thrift.protocol.TMap _map7 = iprot
                                        .readMapBegin();
                                struct.tags = new HashMap<>(2 * _map7.size);
                                for (int _i8 = 0; _i8 < _map7.size; ++_i8) {
                                    String _key9;
                                    TagEntry _val10;
                                    _key9 = iprot.readString();
                                    // Map values are structs, so each TagEntry is created empty
                                    // and then reads its own fields from the stream.
                                    _val10 = new TagEntry();
                                    _val10.read(iprot);
                                    struct.tags.put(_key9, _val10);
                                }
                                iprot.readMapEnd();
                            }
                            struct.setTagsIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot,
                                    schemeField.type);
                        }
                        break;
                    case 11:
                        if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
                            struct.description = iprot.readString();
                            struct.setDescriptionIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot,
                                    schemeField.type);
                        }
                        break;
                    case 12:
                        if (schemeField.type == org.apache.thrift.protocol.TType.MAP) {
                            {
                                org.apache.thrift.protocol.TMap _map11 = iprot
                                        .readMapBegin();
                                struct.post_tags = new HashMap<>(2 * _map11.size);
                                for (int _i12 = 0; _i12 < _map11.size; ++_i12) {
                                    SocialPostTagType _key13;
                                    Map<String, PostTag> _val14;
                                    // Keys arrive as I32 numbers and are turned back into enum
                                    // constants through findByValue; the result is used as the map
                                    // key as it is.
                                    _key13 = SocialPostTagType
                                            .findByValue(iprot.readI32());
                                    {
                                        // Each outer entry carries a complete inner map with its
                                        // own header and end marker, read fully before the next
                                        // outer key.
                                        org.apache.thrift.protocol.TMap _map15 = iprot
                                                .readMapBegin();
                                        _val14 = new HashMap<>(2 * _map15.size);
                                        for (int _i16 = 0; _i16 < _map15.size; ++_i16) {
                                            String _key17;
                                            PostTag _val18;
                                            _key17 = iprot.readString();
                                            _val18 = new PostTag();
                                            _val18.read(iprot);
                                            _val14.put(_key17, _val18);
                                        }
                                        iprot.readMapEnd();
                                    }
                                    struct.post_tags.put(_key13, _val14);
                                }
                                iprot.readMapEnd();
                            }
                            struct.setPost_tagsIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot,
                                    schemeField.type);
                        }
                        break;
                    case 13:
                        if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
                            // Post type arrives as an I32 and is mapped back to its enum constant
                            // with findByValue.
                            struct.post_type = SocialPostType
                                    .findByValue(iprot.readI32());
                            struct.setPost_typeIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot,
                                    schemeField.type);
                        }
                        break;
                    case 14:
                        if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
                            struct.post_status = iprot.readString();
                            struct.setPost_statusIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot,
                                    schemeField.type);
                        }
                        break;
                    case 15:
                        if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
                            // A nested struct is created empty and fills itself; reading it
                            // consumes its own STOP marker, so this loop continues cleanly with
                            // the next field header.
                            struct.content = new Content();
                            struct.content.read(iprot);
                            struct.setContentIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot,
                                    schemeField.type);
                        }
                        break;
                    case 16:
                        if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
                            struct.comments = new CommentSet();
                            struct.comments.read(iprot);
                            struct.setCommentsIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot,
                                    schemeField.type);
                        }
                        break;
                    case 17:
                        if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
                            struct.likes = new FeedbackSet();
                            struct.likes.read(iprot);
                            struct.setLikesIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot,
                                    schemeField.type);
                        }
                        break;
                    case 18:
                        if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
                            struct.reshares = new FeedbackSet();
                            struct.reshares.read(iprot);
                            struct.setResharesIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot,
                                    schemeField.type);
                        }
                        break;
                    case 19:
                        if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
                            struct.object_id = iprot.readString();
                            struct.setObject_idIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot,
                                    schemeField.type);
                        }
                        break;
                    // Ids outside 1 to 19 are skipped by type, so data written with extra fields
                    // can still be read; the extra values are dropped.
                    default:
                        org.apache.thrift.protocol.TProtocolUtil.skip(iprot,
                                schemeField.type);
                }
                // Every field, stored or skipped, is closed with readFieldEnd before the next
                // header is read.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
            // Times cannot be checked for null, so their presence bits are the only record of
            // whether fields 5 and 6 arrived.
            if (!struct.isSetCreated_time()) {
                throw new TProtocolException(
                        "Required field 'created_time' was not found in serialized data! Struct: "
                                + struct.toString());
            }
            if (!struct.isSetUpdated_time()) {
                throw new TProtocolException(
                        "Required field 'updated_time' was not found in serialized data! Struct: "
                                + struct.toString());
            }
            // Required strings are checked last, after the whole struct has been consumed, so a
            // failure leaves the stream positioned after this struct.
            struct.validate();
        }

        /**
         * Writes the struct with one header per field in id order, then a STOP marker. validate
         * runs first, so an invalid struct throws before any byte is written.
         */
        public void write(TProtocol oprot, SocialStatus struct)
                throws TException {
            // Runs before writeStructBegin so a missing required string never produces a
            // half-written struct.
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            // After validate these four strings are non-null, so their headers and values are
            // always written.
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
            if (struct.from_id != null) {
                oprot.writeFieldBegin(FROM_ID_FIELD_DESC);
                oprot.writeString(struct.from_id);
                oprot.writeFieldEnd();
            }
            if (struct.message != null) {
                oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
                oprot.writeString(struct.message);
                oprot.writeFieldEnd();
            }
            // Both times are written without looking at their bits, so an unset time goes out as
            // its stored value, usually 0, and a reader will then see it as present.
            oprot.writeFieldBegin(CREATED_TIME_FIELD_DESC);
            oprot.writeI64(struct.created_time);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(UPDATED_TIME_FIELD_DESC);
            oprot.writeI64(struct.updated_time);
            oprot.writeFieldEnd();
            // The null test and the presence test agree for object fields, so each optional is
            // written exactly when it is non-null.
            if (struct.photo_url != null) {
                if (struct.isSetPhoto_url()) {
                    oprot.writeFieldBegin(PHOTO_URL_FIELD_DESC);
                    oprot.writeString(struct.photo_url);
                    oprot.writeFieldEnd();
                }
            }
            if (struct.attribution != null) {
                if (struct.isSetAttribution()) {
                    oprot.writeFieldBegin(ATTRIBUTION_FIELD_DESC);
                    {
                        // The map header announces key type, value type and entry count, which the
                        // reader uses to size its map and loop count.
                        oprot.writeMapBegin(new org.apache.thrift.protocol.TMap(
                                org.apache.thrift.protocol.TType.STRING,
                                org.apache.thrift.protocol.TType.STRING,
                                struct.attribution.size()));
                        for (Map.Entry<String, String> _iter19 : struct.attribution
                                .entrySet()) {
                            oprot.writeString(_iter19.getKey());
                            oprot.writeString(_iter19.getValue());
                        }
                        oprot.writeMapEnd();
                    }
                    oprot.writeFieldEnd();
                }
            }
            if (struct.urls != null) {
                if (struct.isSetUrls()) {
                    oprot.writeFieldBegin(URLS_FIELD_DESC);
                    {
                        // A list header gives the element type and count; each Url then writes
                        // itself as a nested struct.
                        oprot.writeListBegin(new org.apache.thrift.protocol.TList(
                                org.apache.thrift.protocol.TType.STRUCT,
                                struct.urls.size()));
                        for (Url _iter20 : struct.urls) {
                            _iter20.write(oprot);
                        }
                        oprot.writeListEnd();
                    }
                    oprot.writeFieldEnd();
                }
            }
            if (struct.tags != null) {
                if (struct.isSetTags()) {
                    oprot.writeFieldBegin(TAGS_FIELD_DESC);
                    {
                        oprot.writeMapBegin(new org.apache.thrift.protocol.TMap(
                                org.apache.thrift.protocol.TType.STRING,
                                org.apache.thrift.protocol.TType.STRUCT,
                                struct.tags.size()));
                        for (Map.Entry<String, TagEntry> _iter21 : struct.tags
                                .entrySet()) {
                            oprot.writeString(_iter21.getKey());
                            _iter21.getValue().write(oprot);
                        }
                        oprot.writeMapEnd();
                    }
                    oprot.writeFieldEnd();
                }
            }
            if (struct.description != null) {
                if (struct.isSetDescription()) {
                    oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
                    oprot.writeString(struct.description);
                    oprot.writeFieldEnd();
                }
            }
            if (struct.post_tags != null) {
                if (struct.isSetPost_tags()) {
                    oprot.writeFieldBegin(POST_TAGS_FIELD_DESC);
                    {
                        // The outer map header declares I32 keys and MAP values, matching how each
                        // key and inner map are written in the loop below.
                        oprot.writeMapBegin(new org.apache.thrift.protocol.TMap(
                                org.apache.thrift.protocol.TType.I32,
                                org.apache.thrift.protocol.TType.MAP,
                                struct.post_tags.size()));
                        for (Map.Entry<SocialPostTagType, Map<String, PostTag>> _iter22 : struct.post_tags
                                .entrySet()) {
                            // The enum key is written as its I32 number through getValue, which is
                            // what findByValue maps back on read.
                            oprot.writeI32(_iter22.getKey().getValue());
                            {
                                // Each inner map gets its own header with string keys and struct
                                // values, followed by its entries and its own end marker.
                                oprot.writeMapBegin(new org.apache.thrift.protocol.TMap(
                                        org.apache.thrift.protocol.TType.STRING,
                                        org.apache.thrift.protocol.TType.STRUCT,
                                        _iter22.getValue().size()));
                                for (Map.Entry<String, PostTag> _iter23 : _iter22
                                        .getValue().entrySet()) {
                                    oprot.writeString(_iter23.getKey());
                                    _iter23.getValue().write(oprot);
                                }
                                oprot.writeMapEnd();
                            }
                        }
                        oprot.writeMapEnd();
                    }
                    oprot.writeFieldEnd();
                }
            }
            if (struct.post_type != null) {
                if (struct.isSetPost_type()) {
                    oprot.writeFieldBegin(POST_TYPE_FIELD_DESC);
                    // Post type goes out as the enum's I32 number, the same encoding the reader
                    // passes to findByValue.
                    oprot.writeI32(struct.post_type.getValue());
                    oprot.writeFieldEnd();
                }
            }
            if (struct.post_status != null) {
                if (struct.isSetPost_status()) {
                    oprot.writeFieldBegin(POST_STATUS_FIELD_DESC);
                    oprot.writeString(struct.post_status);
                    oprot.writeFieldEnd();
                }
            }
            if (struct.content != null) {
                if (struct.isSetContent()) {
                    oprot.writeFieldBegin(CONTENT_FIELD_DESC);
                    // The nested struct writes its own field headers and STOP marker inside this
                    // field's header and end.
                    struct.content.write(oprot);
                    oprot.writeFieldEnd();
                }
            }
            if (struct.comments != null) {
                if (struct.isSetComments()) {
                    oprot.writeFieldBegin(COMMENTS_FIELD_DESC);
                    struct.comments.write(oprot);
                    oprot.writeFieldEnd();
                }
            }
            if (struct.likes != null) {
                if (struct.isSetLikes()) {
                    oprot.writeFieldBegin(LIKES_FIELD_DESC);
                    struct.likes.write(oprot);
                    oprot.writeFieldEnd();
                }
            }
            if (struct.reshares != null) {
                if (struct.isSetReshares()) {
                    oprot.writeFieldBegin(RESHARES_FIELD_DESC);
                    struct.reshares.write(oprot);
                    oprot.writeFieldEnd();
                }
            }
            if (struct.object_id != null) {
                if (struct.isSetObject_id()) {
                    oprot.writeFieldBegin(OBJECT_ID_FIELD_DESC);
                    oprot.writeString(struct.object_id);
                    oprot.writeFieldEnd();
                }
            }
            // The STOP marker tells the reader the field list is over; without it the reader would
            // take the following bytes as another field header.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Produces a fresh positional codec on every call, mirroring the standard factory.
     */
    private static class SocialStatusTupleSchemeFactory implements
            SchemeFactory {
        public SocialStatusTupleScheme getScheme() {
            return new SocialStatusTupleScheme();
        }
    }

    /**
     * Positional codec: no field headers or names are sent, so the writer and reader must agree
     * exactly on field order, on the bit numbering and on every collection's element layout.
     */
    private static class SocialStatusTupleScheme extends
            TupleScheme<SocialStatus> {

        /**
         * Writes the six leading fields unconditionally, then a 13-bit presence set for the
         * optional fields, then each present optional value in bit order; unlike the tagged writer
         * it does not call validate.
         */
        @Override
        public void write(TProtocol prot, SocialStatus struct)
                throws TException {
            // The tuple scheme is only chosen when the protocol reports TupleScheme, which is a
            // TTupleProtocol, so this cast matches how dispatch works.
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // No presence information is sent for these six values; the reader reads them back in
            // exactly this order.
            oprot.writeString(struct.source_id);
            oprot.writeString(struct.source_name);
            oprot.writeString(struct.from_id);
            oprot.writeString(struct.message);
            oprot.writeI64(struct.created_time);
            oprot.writeI64(struct.updated_time);
            // Bit i marks the i-th optional field in id order: photo_url is bit 0 and object_id
            // bit 12. For example, with only photo_url and object_id set, bits 0 and 12 are on,
            // and the stream holds just those two strings after the bit set.
            BitSet optionals = new BitSet();
            if (struct.isSetPhoto_url()) {
                optionals.set(0);
            }
            if (struct.isSetAttribution()) {
                optionals.set(1);
            }
            if (struct.isSetUrls()) {
                optionals.set(2);
            }
            if (struct.isSetTags()) {
                optionals.set(3);
            }
            if (struct.isSetDescription()) {
                optionals.set(4);
            }
            if (struct.isSetPost_tags()) {
                optionals.set(5);
            }
            if (struct.isSetPost_type()) {
                optionals.set(6);
            }
            if (struct.isSetPost_status()) {
                optionals.set(7);
            }
            if (struct.isSetContent()) {
                optionals.set(8);
            }
            if (struct.isSetComments()) {
                optionals.set(9);
            }
            if (struct.isSetLikes()) {
                optionals.set(10);
            }
            if (struct.isSetReshares()) {
                optionals.set(11);
            }
            if (struct.isSetObject_id()) {
                optionals.set(12);
            }
            // The width 13 must match the reader's readBitSet(13); a different width would shift
            // every byte that follows.
            oprot.writeBitSet(optionals, 13);
            // Values follow in the same order as the bits, so the reader can pull each one when
            // its bit is on.
            if (struct.isSetPhoto_url()) {
                oprot.writeString(struct.photo_url);
            }
            if (struct.isSetAttribution()) {
                // Collections carry only an I32 count, with no element type header; the reader
                // knows the types from this schema and rebuilds the header itself.
                oprot.writeI32(struct.attribution.size());
                for (Map.Entry<String, String> _iter24 : struct.attribution
                        .entrySet()) {
                    oprot.writeString(_iter24.getKey());
                    oprot.writeString(_iter24.getValue());
                }
            }
            if (struct.isSetUrls()) {
                oprot.writeI32(struct.urls.size());
                for (Url _iter25 : struct.urls) {
                    _iter25.write(oprot);
                }
            }
            if (struct.isSetTags()) {
                oprot.writeI32(struct.tags.size());
                for (Map.Entry<String, TagEntry> _iter26 : struct.tags
                        .entrySet()) {
                    oprot.writeString(_iter26.getKey());
                    _iter26.getValue().write(oprot);
                }
            }
            if (struct.isSetDescription()) {
                oprot.writeString(struct.description);
            }
            if (struct.isSetPost_tags()) {
                oprot.writeI32(struct.post_tags.size());
                for (Map.Entry<SocialPostTagType, Map<String, PostTag>> _iter27 : struct.post_tags
                        .entrySet()) {
                    // Each outer entry writes the enum's number, then the inner map's count, then
                    // the inner entries, with no end markers between them.
                    oprot.writeI32(_iter27.getKey().getValue());
                    {
                        oprot.writeI32(_iter27.getValue().size());
                        for (Map.Entry<String, PostTag> _iter28 : _iter27
                                .getValue().entrySet()) {
                            oprot.writeString(_iter28.getKey());
                            _iter28.getValue().write(oprot);
                        }
                    }
                }
            }
            if (struct.isSetPost_type()) {
                oprot.writeI32(struct.post_type.getValue());
            }
            if (struct.isSetPost_status()) {
                oprot.writeString(struct.post_status);
            }
            if (struct.isSetContent()) {
                // Nested structs write themselves with the same protocol, so they too use their
                // tuple form when this codec is active.
                struct.content.write(oprot);
            }
            if (struct.isSetComments()) {
                struct.comments.write(oprot);
            }
            if (struct.isSetLikes()) {
                struct.likes.write(oprot);
            }
            if (struct.isSetReshares()) {
                struct.reshares.write(oprot);
            }
            if (struct.isSetObject_id()) {
                oprot.writeString(struct.object_id);
            }
        }

        /**
         * Mirrors the tuple writer step by step: six leading values, the 13-bit presence set, then
         * each optional value whose bit is on. The step order here and in write must stay
         * identical, since nothing on the wire marks where one field ends and the next begins.
         */
        @Override
        public void read(TProtocol prot, SocialStatus struct) throws TException {
            // Same cast as in write; dispatch guarantees a TTupleProtocol here.
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // The leading strings are read as given and marked present, with no null check; the
            // times likewise have their bits set unconditionally.
            struct.source_id = iprot.readString();
            struct.setSource_idIsSet(true);
            struct.source_name = iprot.readString();
            struct.setSource_nameIsSet(true);
            struct.from_id = iprot.readString();
            struct.setFrom_idIsSet(true);
            struct.message = iprot.readString();
            struct.setMessageIsSet(true);
            struct.created_time = iprot.readI64();
            struct.setCreated_timeIsSet(true);
            struct.updated_time = iprot.readI64();
            struct.setUpdated_timeIsSet(true);
            // Reads the 13 presence bits written by the tuple writer, in the same bit order.
            BitSet incoming = iprot.readBitSet(13);
            if (incoming.get(0)) {
                struct.photo_url = iprot.readString();
                struct.setPhoto_urlIsSet(true);
            }
            if (incoming.get(1)) {
                {
                    // The map header is rebuilt locally with the known key and value types and the
                    // count read from the stream, since the tuple form sends only the count.
                    org.apache.thrift.protocol.TMap _map29 = new org.apache.thrift.protocol.TMap(
                            org.apache.thrift.protocol.TType.STRING,
                            org.apache.thrift.protocol.TType.STRING, iprot
                            .readI32());
                    // Sized to twice the count, as in the tagged reader, so filling the map does
                    // not trigger a resize.
                    struct.attribution = new HashMap<>(
                            2 * _map29.size);
                    for (int _i30 = 0; _i30 < _map29.size; ++_i30) {
                        String _key31;
                        String _val32;
                        _key31 = iprot.readString();
                        _val32 = iprot.readString();
                        struct.attribution.put(_key31, _val32);
                    }
                }
                struct.setAttributionIsSet(true);
            }
            if (incoming.get(2)) {
                {
                    // A local list header with element type STRUCT and the streamed count drives
                    // the loop; no list-end marker is read.
                    org.apache.thrift.protocol.TList _list33 = new org.apache.thrift.protocol.TList(
                            org.apache.thrift.protocol.TType.STRUCT, iprot
                            .readI32());
                    struct.urls = new ArrayList<>(
                            _list33.size);
                    for (int _i34 = 0; _i34 < _list33.size; ++_i34) {
                        Url _elem35;
                        _elem35 = new Url();
                        _elem35.read(iprot);
                        struct.urls.add(_elem35);
                    }
                }
                struct.setUrlsIsSet(true);
            }
            if (incoming.get(3)) {
                {
                    org.apache.thrift.protocol.TMap _map36 = new org.apache.thrift.protocol.TMap(
                            org.apache.thrift.protocol.TType.STRING,
                            org.apache.thrift.protocol.TType.STRUCT, iprot
                            .readI32());
                    struct.tags = new HashMap<>(2 * _map36.size);
                    for (int _i37 = 0; _i37 < _map36.size; ++_i37) {
                        String _key38;
                        TagEntry _val39;
                        _key38 = iprot.readString();
                        _val39 = new TagEntry();
                        _val39.read(iprot);
                        struct.tags.put(_key38, _val39);
                    }
                }
                struct.setTagsIsSet(true);
            }
            if (incoming.get(4)) {
                struct.description = iprot.readString();
                struct.setDescriptionIsSet(true);
            }
            if (incoming.get(5)) {
                {
                    org.apache.thrift.protocol.TMap _map40 = new org.apache.thrift.protocol.TMap(
                            org.apache.thrift.protocol.TType.I32,
                            org.apache.thrift.protocol.TType.MAP, iprot
                            .readI32());
                    struct.post_tags = new HashMap<>(
                            2 * _map40.size);
                    for (int _i41 = 0; _i41 < _map40.size; ++_i41) {
                        SocialPostTagType _key42;
                        Map<String, PostTag> _val43;
                        // Each outer key is an I32 enum number, converted through findByValue,
                        // followed immediately by the inner map's count.
                        _key42 = SocialPostTagType.findByValue(iprot.readI32());
                        {
                            // The inner map also sends only its count; the key and value types are
                            // supplied locally, as for the outer map.
                            org.apache.thrift.protocol.TMap _map44 = new org.apache.thrift.protocol.TMap(
                                    org.apache.thrift.protocol.TType.STRING,
                                    org.apache.thrift.protocol.TType.STRUCT, iprot
                                    .readI32());
                            _val43 = new HashMap<>(2 * _map44.size);
                            for (int _i45 = 0; _i45 < _map44.size; ++_i45) {
                                String _key46;
                                PostTag _val47;
                                _key46 = iprot.readString();
                                _val47 = new PostTag();
                                _val47.read(iprot);
                                _val43.put(_key46, _val47);
                            }
                        }
                        struct.post_tags.put(_key42, _val43);
                    }
                }
                struct.setPost_tagsIsSet(true);
            }
            if (incoming.get(6)) {
                // Post type is read as its I32 number and converted back to the enum constant
                // through findByValue.
                struct.post_type = SocialPostType.findByValue(iprot.readI32());
                struct.setPost_typeIsSet(true);
            }
            if (incoming.get(7)) {
                struct.post_status = iprot.readString();
                struct.setPost_statusIsSet(true);
            }
            if (incoming.get(8)) {
                // Nested structs are read with the same tuple protocol, so their layouts must
                // match what their writers emitted.
                struct.content = new Content();
                struct.content.read(iprot);
                struct.setContentIsSet(true);
            }
            if (incoming.get(9)) {
                struct.comments = new CommentSet();
                struct.comments.read(iprot);
                struct.setCommentsIsSet(true);
            }
            if (incoming.get(10)) {
                struct.likes = new FeedbackSet();
                struct.likes.read(iprot);
                struct.setLikesIsSet(true);
            }
            if (incoming.get(11)) {
                struct.reshares = new FeedbackSet();
                struct.reshares.read(iprot);
                struct.setResharesIsSet(true);
            }
            // Bit 12 is the last optional field; after it the struct's tuple form ends with no
            // terminator.
            if (incoming.get(12)) {
                struct.object_id = iprot.readString();
                struct.setObject_idIsSet(true);
            }
        }
    }

}
