/*
 * Holds one record of up to twelve optional values (an author and a list of people as Identity
 * structs, a PostApplication, a list of SocialPostFeedbackType values, a Location, a name string
 * and six lists of Url) and converts it to and from Thrift protocols. A field counts as set
 * exactly when it is non-null, so the getters, setters, unset and isSet methods all act directly
 * on the public fields. read and write pick one of two nested schemes through the schemes map. The
 * standard scheme tags every value with its field id and ends with a stop marker. The tuple scheme
 * writes a 12-bit presence mask followed by the present values in id order. Java serialization
 * goes through the same write and read with a compact protocol.
 */
package com.galvanor.contact.graph;

import com.galvanor.data.Location;
import com.galvanor.data.Url;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

public class Content implements TBase<Content, Content._Fields>, java.io.Serializable, Cloneable {
  /**
   * Struct name handed to writeStructBegin by the standard scheme's writer.
   */
  private static final TStruct STRUCT_DESC = new TStruct("Content");

  /**
   * Each descriptor pairs a wire name with a wire type and field id. The standard writer emits
   * these ids, and the reader's switch cases and _Fields.findByThriftId use the same numbers 1 to
   * 12. Changing an id therefore means changing it in all three places.
   */
  private static final TField AUTHOR_FIELD_DESC = new TField("author", TType.STRUCT, (short)1);
  private static final TField PEOPLE_FIELD_DESC = new TField("people", TType.LIST, (short)2);
  private static final TField APPLICATION_FIELD_DESC = new TField("application", TType.STRUCT, (short)3);
  private static final TField ACTIONABLES_FIELD_DESC = new TField("actionables", TType.LIST, (short)4);
  private static final TField PLACE_FIELD_DESC = new TField("place", TType.STRUCT, (short)5);
  private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short)6);
  private static final TField CHECKIN_PLACES_FIELD_DESC = new TField("checkin_places", TType.LIST, (short)7);
  private static final TField THUMBNAILS_FIELD_DESC = new TField("thumbnails", TType.LIST, (short)8);
  private static final TField PHOTOS_FIELD_DESC = new TField("photos", TType.LIST, (short)9);
  private static final TField ALBUMS_FIELD_DESC = new TField("albums", TType.LIST, (short)10);
  private static final TField LINKS_FIELD_DESC = new TField("links", TType.LIST, (short)11);
  private static final TField SOURCES_FIELD_DESC = new TField("sources", TType.LIST, (short)12);

  /**
   * Maps a scheme class to the factory that builds it. read and write look up the protocol's
   * getScheme() here, so StandardScheme selects ContentStandardScheme and TupleScheme selects
   * ContentTupleScheme. The map is filled once in the static block below and afterwards only read.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new ContentStandardSchemeFactory());
    schemes.put(TupleScheme.class, new ContentTupleSchemeFactory());
  }

  /**
   * The public fields are the whole state: null means unset for every one of them and there are no
   * separate presence flags, so assigning null directly is the same as calling the matching unset
   * method.
   */
  public Identity author;
  public List<Identity> people;
  public PostApplication application;
  /**
   * Held as enum constants in memory but carried on the wire as their integer values: getValue on
   * write, findByValue on read.
   */
  public List<SocialPostFeedbackType> actionables;
  public Location place;
  /**
   * Only null counts as unset; an empty string is a set value and is written like any other.
   */
  public String name;
  public List<Url> checkin_places;
  public List<Url> thumbnails;
  public List<Url> photos;
  public List<Url> albums;
  public List<Url> links;
  public List<Url> sources;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Constants are declared in id order 1 to 12; the EnumMap in metaDataMap iterates in this
     * declaration order.
     */
    AUTHOR((short)1, "author"),
    PEOPLE((short)2, "people"),
    APPLICATION((short)3, "application"),
    ACTIONABLES((short)4, "actionables"),
    PLACE((short)5, "place"),
    NAME((short)6, "name"),
    CHECKIN_PLACES((short)7, "checkin_places"),
    THUMBNAILS((short)8, "thumbnails"),
    PHOTOS((short)9, "photos"),
    ALBUMS((short)10, "albums"),
    LINKS((short)11, "links"),
    SOURCES((short)12, "sources");

    /**
     * Name-to-constant index used by findByName. It is keyed by the wire name, such as
     * "checkin_places", not by the constant name, and is built once when the enum class is
     * initialized.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      // EnumSet.allOf visits every constant, so each of the twelve wire names maps to exactly one
      // constant.
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Explicit switch from wire id to constant. Any id outside 1 to 12, including 0 or a
      // negative value, yields null, and fieldForId passes that null straight to its callers.
      switch(fieldId) {
        case 1: // AUTHOR
          return AUTHOR;
        case 2: // PEOPLE
          return PEOPLE;
        case 3: // APPLICATION
          return APPLICATION;
        case 4: // ACTIONABLES
          return ACTIONABLES;
        case 5: // PLACE
          return PLACE;
        case 6: // NAME
          return NAME;
        case 7: // CHECKIN_PLACES
          return CHECKIN_PLACES;
        case 8: // THUMBNAILS
          return THUMBNAILS;
        case 9: // PHOTOS
          return PHOTOS;
        case 10: // ALBUMS
          return ALBUMS;
        case 11: // LINKS
          return LINKS;
        case 12: // SOURCES
          return SOURCES;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Turns the null from findByThriftId into an exception; for example, id 13 produces the
      // message "Field 13 doesn't exist!".
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      // Exact, case-sensitive lookup on the wire name: "author" finds AUTHOR, while "AUTHOR" or an
      // unknown name returns null.
      return byName.get(name);
    }

    /**
     * Fixed at construction; getThriftFieldId and getFieldName expose these two values to satisfy
     * the TFieldIdEnum contract.
     */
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

  /**
   * Per-field description read by Thrift's reflective utilities: the wire name, the requirement
   * level and the declared value type, including the element type of each list.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps its entries in _Fields declaration order, so iterating the finished map
    // follows ids 1 to 12.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    // Every entry is OPTIONAL. This matches the null-means-unset rule and the way both writers
    // simply omit fields that are null.
    tmpMap.put(_Fields.AUTHOR, new FieldMetaData("author", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, Identity.class)));
    tmpMap.put(_Fields.PEOPLE, new FieldMetaData("people", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, Identity.class))));
    tmpMap.put(_Fields.APPLICATION, new FieldMetaData("application", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, PostApplication.class)));
    // The element type is recorded as an enum, while the schemes put each element on the wire as
    // an I32.
    tmpMap.put(_Fields.ACTIONABLES, new FieldMetaData("actionables", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new EnumMetaData(TType.ENUM, SocialPostFeedbackType.class))));
    tmpMap.put(_Fields.PLACE, new FieldMetaData("place", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, Location.class)));
    tmpMap.put(_Fields.NAME, new FieldMetaData("name", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.CHECKIN_PLACES, new FieldMetaData("checkin_places", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, Url.class))));
    tmpMap.put(_Fields.THUMBNAILS, new FieldMetaData("thumbnails", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, Url.class))));
    tmpMap.put(_Fields.PHOTOS, new FieldMetaData("photos", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, Url.class))));
    tmpMap.put(_Fields.ALBUMS, new FieldMetaData("albums", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, Url.class))));
    tmpMap.put(_Fields.LINKS, new FieldMetaData("links", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, Url.class))));
    tmpMap.put(_Fields.SOURCES, new FieldMetaData("sources", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, Url.class))));
    // Wrapped as unmodifiable before publishing, so callers cannot alter the shared description.
    // It is then registered under Content.class so that FieldMetaData lookups by class find it.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(Content.class, metaDataMap);
  }

  private _Fields optionals[] = {_Fields.AUTHOR,_Fields.PEOPLE,_Fields.APPLICATION,_Fields.ACTIONABLES,_Fields.PLACE,_Fields.NAME,_Fields.CHECKIN_PLACES,_Fields.THUMBNAILS,_Fields.PHOTOS,_Fields.ALBUMS,_Fields.LINKS,_Fields.SOURCES};

  /**
   * Leaves all twelve fields null, so everything is unset and the standard scheme encodes the
   * record as just a stop marker.
   */
  public Content() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public Content(Content other) {
    // Only set fields are copied; unset ones stay null in the copy rather than becoming empty
    // lists. Single nested structs go through their own copy constructors, so the two records
    // share no nested struct object.
    if (other.isSetAuthor()) {
      this.author = new Identity(other.author);
    }
    if (other.isSetPeople()) {
      // Copies the list element by element into a fresh ArrayList and rebuilds each Identity with
      // its copy constructor, so the copy's list can be changed without touching other.people.
      List<Identity> __this__people = new ArrayList<Identity>();
      for (Identity other_element : other.people) {
        __this__people.add(new Identity(other_element));
      }
      this.people = __this__people;
    }
    if (other.isSetApplication()) {
      this.application = new PostApplication(other.application);
    }
    if (other.isSetActionables()) {
      // Enum constants are shared singletons, so adding the same references is enough to make this
      // list independent of the source.
      List<SocialPostFeedbackType> __this__actionables = new ArrayList<SocialPostFeedbackType>();
      for (SocialPostFeedbackType other_element : other.actionables) {
        __this__actionables.add(other_element);
      }
      this.actionables = __this__actionables;
    }
    if (other.isSetPlace()) {
      this.place = new Location(other.place);
    }
    if (other.isSetName()) {
      // Strings are immutable, so sharing the reference is enough.
      this.name = other.name;
    }
    if (other.isSetCheckin_places()) {
      // The same element-by-element copy as for people, repeated for each of the six Url lists.
      List<Url> __this__checkin_places = new ArrayList<Url>();
      for (Url other_element : other.checkin_places) {
        __this__checkin_places.add(new Url(other_element));
      }
      this.checkin_places = __this__checkin_places;
    }
    if (other.isSetThumbnails()) {
      List<Url> __this__thumbnails = new ArrayList<Url>();
      for (Url other_element : other.thumbnails) {
        __this__thumbnails.add(new Url(other_element));
      }
      this.thumbnails = __this__thumbnails;
    }
    if (other.isSetPhotos()) {
      List<Url> __this__photos = new ArrayList<Url>();
      for (Url other_element : other.photos) {
        __this__photos.add(new Url(other_element));
      }
      this.photos = __this__photos;
    }
    if (other.isSetAlbums()) {
      List<Url> __this__albums = new ArrayList<Url>();
      for (Url other_element : other.albums) {
        __this__albums.add(new Url(other_element));
      }
      this.albums = __this__albums;
    }
    if (other.isSetLinks()) {
      List<Url> __this__links = new ArrayList<Url>();
      for (Url other_element : other.links) {
        __this__links.add(new Url(other_element));
      }
      this.links = __this__links;
    }
    if (other.isSetSources()) {
      List<Url> __this__sources = new ArrayList<Url>();
      for (Url other_element : other.sources) {
        __this__sources.add(new Url(other_element));
      }
      this.sources = __this__sources;
    }
  }

  /**
   * Gives the same result as the copy constructor and lets callers deep-copy through the TBase
   * interface.
   */
  public Content deepCopy() {
    return new Content(this);
  }

  @Override
  public void clear() {
    // Returns the record to the state of a fresh no-argument instance. Lists handed out earlier
    // are only detached here, not emptied.
    this.author = null;
    this.people = null;
    this.application = null;
    this.actionables = null;
    this.place = null;
    this.name = null;
    this.checkin_places = null;
    this.thumbnails = null;
    this.photos = null;
    this.albums = null;
    this.links = null;
    this.sources = null;
  }

  /**
   * Returns the live nested struct, not a copy, so changes made through it change this record.
   */
  public Identity getAuthor() {
    return this.author;
  }

  /**
   * Returns this so that calls can be chained, for example new Content().setName(n).setPlace(p).
   * Passing null has the same effect as unsetAuthor.
   */
  public Content setAuthor(Identity author) {
    this.author = author;
    return this;
  }

  public void unsetAuthor() {
    this.author = null;
  }

  /** Returns true if field author is set (has been assigned a value) and false otherwise */
  public boolean isSetAuthor() {
    return this.author != null;
  }

  /**
   * Only false has an effect, and it clears the field. True does nothing because presence is
   * derived from non-null, so a value must be assigned before this is called with true.
   */
  public void setAuthorIsSet(boolean value) {
    if (!value) {
      this.author = null;
    }
  }

  /**
   * Treats unset as empty: both null and an empty list give 0, so the size alone cannot tell
   * set-but-empty from unset; isSetPeople makes that distinction.
   */
  public int getPeopleSize() {
    return (this.people == null) ? 0 : this.people.size();
  }

  public java.util.Iterator<Identity> getPeopleIterator() {
    // Unlike the size getter, returns null rather than an empty iterator when the field is unset,
    // so callers must check before iterating.
    return (this.people == null) ? null : this.people.iterator();
  }

  /**
   * Creates the list on the first add, which also makes the field set. For example, two calls on a
   * fresh record give a size of 2 and isSetPeople true.
   */
  public void addToPeople(Identity elem) {
    if (this.people == null) {
      this.people = new ArrayList<Identity>();
    }
    this.people.add(elem);
  }

  public List<Identity> getPeople() {
    return this.people;
  }

  /**
   * Keeps the caller's list object itself, so any later change the caller makes to it shows up in
   * this record and in what gets written.
   */
  public Content setPeople(List<Identity> people) {
    this.people = people;
    return this;
  }

  public void unsetPeople() {
    this.people = null;
  }

  /** Returns true if field people is set (has been assigned a value) and false otherwise */
  public boolean isSetPeople() {
    return this.people != null;
  }

  public void setPeopleIsSet(boolean value) {
    if (!value) {
      this.people = null;
    }
  }

  public PostApplication getApplication() {
    return this.application;
  }

  public Content setApplication(PostApplication application) {
    this.application = application;
    return this;
  }

  public void unsetApplication() {
    this.application = null;
  }

  /** Returns true if field application is set (has been assigned a value) and false otherwise */
  public boolean isSetApplication() {
    return this.application != null;
  }

  public void setApplicationIsSet(boolean value) {
    if (!value) {
      this.application = null;
    }
  }

  public int getActionablesSize() {
    return (this.actionables == null) ? 0 : this.actionables.size();
  }

  public java.util.Iterator<SocialPostFeedbackType> getActionablesIterator() {
    return (this.actionables == null) ? null : this.actionables.iterator();
  }

  /**
   * Same lazy creation as addToPeople; each element is stored exactly as given.
   */
  public void addToActionables(SocialPostFeedbackType elem) {
    if (this.actionables == null) {
      this.actionables = new ArrayList<SocialPostFeedbackType>();
    }
    this.actionables.add(elem);
  }

  public List<SocialPostFeedbackType> getActionables() {
    return this.actionables;
  }

  public Content setActionables(List<SocialPostFeedbackType> actionables) {
    this.actionables = actionables;
    return this;
  }

  public void unsetActionables() {
    this.actionables = null;
  }

  /** Returns true if field actionables is set (has been assigned a value) and false otherwise */
  public boolean isSetActionables() {
    return this.actionables != null;
  }

  public void setActionablesIsSet(boolean value) {
    if (!value) {
      this.actionables = null;
    }
  }

  public Location getPlace() {
    return this.place;
  }

  public Content setPlace(Location place) {
    this.place = place;
    return this;
  }

  public void unsetPlace() {
    this.place = null;
  }

  /** Returns true if field place is set (has been assigned a value) and false otherwise */
  public boolean isSetPlace() {
    return this.place != null;
  }

  public void setPlaceIsSet(boolean value) {
    if (!value) {
      this.place = null;
    }
  }

  public String getName() {
    return this.name;
  }

  public Content setName(String name) {
    this.name = name;
    return this;
  }

  public void unsetName() {
    this.name = null;
  }

  /** Returns true if field name is set (has been assigned a value) and false otherwise */
  public boolean isSetName() {
    return this.name != null;
  }

  public void setNameIsSet(boolean value) {
    if (!value) {
      this.name = null;
    }
  }

  public int getCheckin_placesSize() {
    return (this.checkin_places == null) ? 0 : this.checkin_places.size();
  }

  public java.util.Iterator<Url> getCheckin_placesIterator() {
    return (this.checkin_places == null) ? null : this.checkin_places.iterator();
  }

  /**
   * Same pattern as the other list adders: the list is created on the first call and then appended
   * to.
   */
  public void addToCheckin_places(Url elem) {
    if (this.checkin_places == null) {
      this.checkin_places = new ArrayList<Url>();
    }
    this.checkin_places.add(elem);
  }

  public List<Url> getCheckin_places() {
    return this.checkin_places;
  }

  public Content setCheckin_places(List<Url> checkin_places) {
    this.checkin_places = checkin_places;
    return this;
  }

  public void unsetCheckin_places() {
    this.checkin_places = null;
  }

  /** Returns true if field checkin_places is set (has been assigned a value) and false otherwise */
  public boolean isSetCheckin_places() {
    return this.checkin_places != null;
  }

  public void setCheckin_placesIsSet(boolean value) {
    if (!value) {
      this.checkin_places = null;
    }
  }

  public int getThumbnailsSize() {
    return (this.thumbnails == null) ? 0 : this.thumbnails.size();
  }

  public java.util.Iterator<Url> getThumbnailsIterator() {
    return (this.thumbnails == null) ? null : this.thumbnails.iterator();
  }

  public void addToThumbnails(Url elem) {
    if (this.thumbnails == null) {
      this.thumbnails = new ArrayList<Url>();
    }
    this.thumbnails.add(elem);
  }

  public List<Url> getThumbnails() {
    return this.thumbnails;
  }

  public Content setThumbnails(List<Url> thumbnails) {
    this.thumbnails = thumbnails;
    return this;
  }

  public void unsetThumbnails() {
    this.thumbnails = null;
  }

  /** Returns true if field thumbnails is set (has been assigned a value) and false otherwise */
  public boolean isSetThumbnails() {
    return this.thumbnails != null;
  }

  public void setThumbnailsIsSet(boolean value) {
    if (!value) {
      this.thumbnails = null;
    }
  }

  public int getPhotosSize() {
    return (this.photos == null) ? 0 : this.photos.size();
  }

  public java.util.Iterator<Url> getPhotosIterator() {
    return (this.photos == null) ? null : this.photos.iterator();
  }

  public void addToPhotos(Url elem) {
    if (this.photos == null) {
      this.photos = new ArrayList<Url>();
    }
    this.photos.add(elem);
  }

  public List<Url> getPhotos() {
    return this.photos;
  }

  public Content setPhotos(List<Url> photos) {
    this.photos = photos;
    return this;
  }

  public void unsetPhotos() {
    this.photos = null;
  }

  /** Returns true if field photos is set (has been assigned a value) and false otherwise */
  public boolean isSetPhotos() {
    return this.photos != null;
  }

  public void setPhotosIsSet(boolean value) {
    if (!value) {
      this.photos = null;
    }
  }

  public int getAlbumsSize() {
    return (this.albums == null) ? 0 : this.albums.size();
  }

  public java.util.Iterator<Url> getAlbumsIterator() {
    return (this.albums == null) ? null : this.albums.iterator();
  }

  public void addToAlbums(Url elem) {
    if (this.albums == null) {
      this.albums = new ArrayList<Url>();
    }
    this.albums.add(elem);
  }

  public List<Url> getAlbums() {
    return this.albums;
  }

  public Content setAlbums(List<Url> albums) {
    this.albums = albums;
    return this;
  }

  public void unsetAlbums() {
    this.albums = null;
  }

  /** Returns true if field albums is set (has been assigned a value) and false otherwise */
  public boolean isSetAlbums() {
    return this.albums != null;
  }

  public void setAlbumsIsSet(boolean value) {
    if (!value) {
      this.albums = null;
    }
  }

  public int getLinksSize() {
    return (this.links == null) ? 0 : this.links.size();
  }

  public java.util.Iterator<Url> getLinksIterator() {
    return (this.links == null) ? null : this.links.iterator();
  }

  public void addToLinks(Url elem) {
    if (this.links == null) {
      this.links = new ArrayList<Url>();
    }
    this.links.add(elem);
  }

  public List<Url> getLinks() {
    return this.links;
  }

  public Content setLinks(List<Url> links) {
    this.links = links;
    return this;
  }

  public void unsetLinks() {
    this.links = null;
  }

  /** Returns true if field links is set (has been assigned a value) and false otherwise */
  public boolean isSetLinks() {
    return this.links != null;
  }

  public void setLinksIsSet(boolean value) {
    if (!value) {
      this.links = null;
    }
  }

  public int getSourcesSize() {
    return (this.sources == null) ? 0 : this.sources.size();
  }

  public java.util.Iterator<Url> getSourcesIterator() {
    return (this.sources == null) ? null : this.sources.iterator();
  }

  public void addToSources(Url elem) {
    if (this.sources == null) {
      this.sources = new ArrayList<Url>();
    }
    this.sources.add(elem);
  }

  public List<Url> getSources() {
    return this.sources;
  }

  public Content setSources(List<Url> sources) {
    this.sources = sources;
    return this;
  }

  public void unsetSources() {
    this.sources = null;
  }

  /** Returns true if field sources is set (has been assigned a value) and false otherwise */
  public boolean isSetSources() {
    return this.sources != null;
  }

  public void setSourcesIsSet(boolean value) {
    if (!value) {
      this.sources = null;
    }
  }

  /**
   * Generic setter keyed by _Fields. A null value unsets the field; any other value is cast to the
   * field's declared type, so a value of the wrong class fails with ClassCastException. For list
   * fields only the List type itself is checked at run time, not the element type.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case AUTHOR:
      if (value == null) {
        unsetAuthor();
      } else {
        setAuthor((Identity)value);
      }
      break;

    case PEOPLE:
      if (value == null) {
        unsetPeople();
      } else {
        setPeople((List<Identity>)value);
      }
      break;

    case APPLICATION:
      if (value == null) {
        unsetApplication();
      } else {
        setApplication((PostApplication)value);
      }
      break;

    case ACTIONABLES:
      if (value == null) {
        unsetActionables();
      } else {
        setActionables((List<SocialPostFeedbackType>)value);
      }
      break;

    case PLACE:
      if (value == null) {
        unsetPlace();
      } else {
        setPlace((Location)value);
      }
      break;

    case NAME:
      if (value == null) {
        unsetName();
      } else {
        setName((String)value);
      }
      break;

    case CHECKIN_PLACES:
      if (value == null) {
        unsetCheckin_places();
      } else {
        setCheckin_places((List<Url>)value);
      }
      break;

    case THUMBNAILS:
      if (value == null) {
        unsetThumbnails();
      } else {
        setThumbnails((List<Url>)value);
      }
      break;

    case PHOTOS:
      if (value == null) {
        unsetPhotos();
      } else {
        setPhotos((List<Url>)value);
      }
      break;

    case ALBUMS:
      if (value == null) {
        unsetAlbums();
      } else {
        setAlbums((List<Url>)value);
      }
      break;

    case LINKS:
      if (value == null) {
        unsetLinks();
      } else {
        setLinks((List<Url>)value);
      }
      break;

    case SOURCES:
      if (value == null) {
        unsetSources();
      } else {
        setSources((List<Url>)value);
      }
      break;

    }
  }

  /**
   * Returns the field's current value, which is null when it is unset; lists come back as the live
   * objects. A null field argument makes the switch throw NullPointerException before any case is
   * reached.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case AUTHOR:
      return getAuthor();

    case PEOPLE:
      return getPeople();

    case APPLICATION:
      return getApplication();

    case ACTIONABLES:
      return getActionables();

    case PLACE:
      return getPlace();

    case NAME:
      return getName();

    case CHECKIN_PLACES:
      return getCheckin_places();

    case THUMBNAILS:
      return getThumbnails();

    case PHOTOS:
      return getPhotos();

    case ALBUMS:
      return getAlbums();

    case LINKS:
      return getLinks();

    case SOURCES:
      return getSources();

    }
    // Only reached if a _Fields constant had no case above; all twelve constants have one.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Unlike getFieldValue, rejects a null field explicitly with IllegalArgumentException instead
    // of failing in the switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case AUTHOR:
      return isSetAuthor();
    case PEOPLE:
      return isSetPeople();
    case APPLICATION:
      return isSetApplication();
    case ACTIONABLES:
      return isSetActionables();
    case PLACE:
      return isSetPlace();
    case NAME:
      return isSetName();
    case CHECKIN_PLACES:
      return isSetCheckin_places();
    case THUMBNAILS:
      return isSetThumbnails();
    case PHOTOS:
      return isSetPhotos();
    case ALBUMS:
      return isSetAlbums();
    case LINKS:
      return isSetLinks();
    case SOURCES:
      return isSetSources();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof Content)
      return this.equals((Content)that);
    return false;
  }

  /**
   * Walks the fields in id order. For each field, both sides must agree on presence, and when both
   * are set the values must be equal by their own equals. Two unset fields count as equal, so two
   * fresh instances are equal.
   */
  public boolean equals(Content that) {
    if (that == null)
      return false;

    // The leading true does not change the result; presence is just isSetAuthor.
    boolean this_present_author = true && this.isSetAuthor();
    boolean that_present_author = true && that.isSetAuthor();
    if (this_present_author || that_present_author) {
      if (!(this_present_author && that_present_author))
        return false;
      if (!this.author.equals(that.author))
        return false;
    }

    boolean this_present_people = true && this.isSetPeople();
    boolean that_present_people = true && that.isSetPeople();
    if (this_present_people || that_present_people) {
      if (!(this_present_people && that_present_people))
        return false;
      // List.equals compares elements pairwise in order, so the same people listed in a different
      // order make two records unequal.
      if (!this.people.equals(that.people))
        return false;
    }

    boolean this_present_application = true && this.isSetApplication();
    boolean that_present_application = true && that.isSetApplication();
    if (this_present_application || that_present_application) {
      if (!(this_present_application && that_present_application))
        return false;
      if (!this.application.equals(that.application))
        return false;
    }

    boolean this_present_actionables = true && this.isSetActionables();
    boolean that_present_actionables = true && that.isSetActionables();
    if (this_present_actionables || that_present_actionables) {
      if (!(this_present_actionables && that_present_actionables))
        return false;
      if (!this.actionables.equals(that.actionables))
        return false;
    }

    boolean this_present_place = true && this.isSetPlace();
    boolean that_present_place = true && that.isSetPlace();
    if (this_present_place || that_present_place) {
      if (!(this_present_place && that_present_place))
        return false;
      if (!this.place.equals(that.place))
        return false;
    }

    boolean this_present_name = true && this.isSetName();
    boolean that_present_name = true && that.isSetName();
    if (this_present_name || that_present_name) {
      if (!(this_present_name && that_present_name))
        return false;
      // String.equals is case sensitive, so a name of "a" does not equal a name of "A".
      if (!this.name.equals(that.name))
        return false;
    }

    boolean this_present_checkin_places = true && this.isSetCheckin_places();
    boolean that_present_checkin_places = true && that.isSetCheckin_places();
    if (this_present_checkin_places || that_present_checkin_places) {
      if (!(this_present_checkin_places && that_present_checkin_places))
        return false;
      if (!this.checkin_places.equals(that.checkin_places))
        return false;
    }

    boolean this_present_thumbnails = true && this.isSetThumbnails();
    boolean that_present_thumbnails = true && that.isSetThumbnails();
    if (this_present_thumbnails || that_present_thumbnails) {
      if (!(this_present_thumbnails && that_present_thumbnails))
        return false;
      if (!this.thumbnails.equals(that.thumbnails))
        return false;
    }

    boolean this_present_photos = true && this.isSetPhotos();
    boolean that_present_photos = true && that.isSetPhotos();
    if (this_present_photos || that_present_photos) {
      if (!(this_present_photos && that_present_photos))
        return false;
      if (!this.photos.equals(that.photos))
        return false;
    }

    boolean this_present_albums = true && this.isSetAlbums();
    boolean that_present_albums = true && that.isSetAlbums();
    if (this_present_albums || that_present_albums) {
      if (!(this_present_albums && that_present_albums))
        return false;
      if (!this.albums.equals(that.albums))
        return false;
    }

    boolean this_present_links = true && this.isSetLinks();
    boolean that_present_links = true && that.isSetLinks();
    if (this_present_links || that_present_links) {
      if (!(this_present_links && that_present_links))
        return false;
      if (!this.links.equals(that.links))
        return false;
    }

    boolean this_present_sources = true && this.isSetSources();
    boolean that_present_sources = true && that.isSetSources();
    if (this_present_sources || that_present_sources) {
      if (!(this_present_sources && that_present_sources))
        return false;
      if (!this.sources.equals(that.sources))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Orders records field by field in id order, first by presence and then by value, and returns at
   * the first difference found.
   */
  public int compareTo(Content other) {
    // A different runtime class is ordered by class name instead of by field contents.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    Content typedOther = (Content)other;

    // Boolean ordering puts unset before set. If this record lacks an author and other has one,
    // FALSE.compareTo(TRUE) is negative, so this record sorts first and no later field is looked
    // at.
    lastComparison = Boolean.valueOf(isSetAuthor()).compareTo(typedOther.isSetAuthor());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Both sides agree on presence by this point, so checking this side alone is enough before
    // comparing the values.
    if (isSetAuthor()) {
      // TBaseHelper.compareTo compares the two values; later fields are consulted only when it
      // returns 0.
      lastComparison = TBaseHelper.compareTo(this.author, typedOther.author);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPeople()).compareTo(typedOther.isSetPeople());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPeople()) {
      lastComparison = TBaseHelper.compareTo(this.people, typedOther.people);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetApplication()).compareTo(typedOther.isSetApplication());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetApplication()) {
      lastComparison = TBaseHelper.compareTo(this.application, typedOther.application);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetActionables()).compareTo(typedOther.isSetActionables());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetActionables()) {
      lastComparison = TBaseHelper.compareTo(this.actionables, typedOther.actionables);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPlace()).compareTo(typedOther.isSetPlace());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPlace()) {
      lastComparison = TBaseHelper.compareTo(this.place, typedOther.place);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetName()).compareTo(typedOther.isSetName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetName()) {
      lastComparison = TBaseHelper.compareTo(this.name, typedOther.name);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCheckin_places()).compareTo(typedOther.isSetCheckin_places());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCheckin_places()) {
      lastComparison = TBaseHelper.compareTo(this.checkin_places, typedOther.checkin_places);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetThumbnails()).compareTo(typedOther.isSetThumbnails());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetThumbnails()) {
      lastComparison = TBaseHelper.compareTo(this.thumbnails, typedOther.thumbnails);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPhotos()).compareTo(typedOther.isSetPhotos());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPhotos()) {
      lastComparison = TBaseHelper.compareTo(this.photos, typedOther.photos);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetAlbums()).compareTo(typedOther.isSetAlbums());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAlbums()) {
      lastComparison = TBaseHelper.compareTo(this.albums, typedOther.albums);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLinks()).compareTo(typedOther.isSetLinks());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLinks()) {
      lastComparison = TBaseHelper.compareTo(this.links, typedOther.links);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSources()).compareTo(typedOther.isSetSources());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSources()) {
      lastComparison = TBaseHelper.compareTo(this.sources, typedOther.sources);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Reached only when every field matches in both presence and value.
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    // Delegates to _Fields.findByThriftId, so an unknown id gives null rather than an exception.
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    // The protocol reports which scheme class it uses, and the map turns that into a fresh scheme
    // that fills this object in place. Fields absent from the input keep whatever values they
    // already held.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  public void write(TProtocol oprot) throws TException {
    // Same scheme lookup as read; the chosen scheme calls validate before emitting any of its
    // output.
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Only set fields are printed, separated by commas. For example, a record with only name "x"
    // and an empty photos list prints Content(name:x, photos:[]). Nested values use their own
    // toString.
    StringBuilder sb = new StringBuilder("Content(");
    // Tracks whether a separator is needed, so the first field printed gets none.
    boolean first = true;

    if (isSetAuthor()) {
      sb.append("author:");
      if (this.author == null) {
        sb.append("null");
      } else {
        sb.append(this.author);
      }
      first = false;
    }
    if (isSetPeople()) {
      if (!first) sb.append(", ");
      sb.append("people:");
      if (this.people == null) {
        sb.append("null");
      } else {
        sb.append(this.people);
      }
      first = false;
    }
    if (isSetApplication()) {
      if (!first) sb.append(", ");
      sb.append("application:");
      if (this.application == null) {
        sb.append("null");
      } else {
        sb.append(this.application);
      }
      first = false;
    }
    if (isSetActionables()) {
      if (!first) sb.append(", ");
      sb.append("actionables:");
      if (this.actionables == null) {
        sb.append("null");
      } else {
        sb.append(this.actionables);
      }
      first = false;
    }
    if (isSetPlace()) {
      if (!first) sb.append(", ");
      sb.append("place:");
      if (this.place == null) {
        sb.append("null");
      } else {
        sb.append(this.place);
      }
      first = false;
    }
    if (isSetName()) {
      if (!first) sb.append(", ");
      sb.append("name:");
      if (this.name == null) {
        sb.append("null");
      } else {
        sb.append(this.name);
      }
      first = false;
    }
    if (isSetCheckin_places()) {
      if (!first) sb.append(", ");
      sb.append("checkin_places:");
      if (this.checkin_places == null) {
        sb.append("null");
      } else {
        sb.append(this.checkin_places);
      }
      first = false;
    }
    if (isSetThumbnails()) {
      if (!first) sb.append(", ");
      sb.append("thumbnails:");
      if (this.thumbnails == null) {
        sb.append("null");
      } else {
        sb.append(this.thumbnails);
      }
      first = false;
    }
    if (isSetPhotos()) {
      if (!first) sb.append(", ");
      sb.append("photos:");
      if (this.photos == null) {
        sb.append("null");
      } else {
        sb.append(this.photos);
      }
      first = false;
    }
    if (isSetAlbums()) {
      if (!first) sb.append(", ");
      sb.append("albums:");
      if (this.albums == null) {
        sb.append("null");
      } else {
        sb.append(this.albums);
      }
      first = false;
    }
    if (isSetLinks()) {
      if (!first) sb.append(", ");
      sb.append("links:");
      if (this.links == null) {
        sb.append("null");
      } else {
        sb.append(this.links);
      }
      first = false;
    }
    // sources is printed last, so first need not be updated after it.
    if (isSetSources()) {
      if (!first) sb.append(", ");
      sb.append("sources:");
      if (this.sources == null) {
        sb.append("null");
      } else {
        sb.append(this.sources);
      }
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Checks only the three single nested structs, by calling their own validate. This class
   * declares no required fields, so nothing of its own is checked, and elements inside the lists
   * are not visited here.
   */
  public void validate() throws TException {
    if (author != null) {
      author.validate();
    }
    if (application != null) {
      application.validate();
    }
    if (place != null) {
      place.validate();
    }
  }

  /**
   * Java serialization writes the record through the compact protocol over the object stream
   * instead of through default field serialization. A TException is rethrown as an IOException
   * that carries only its message.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te.getMessage());
    }
  }

  /**
   * Mirror of writeObject: the bytes are read back with the same compact protocol, so they must
   * have been produced by writeObject.
   */
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te.getMessage());
    }
  }

  /**
   * Factory registered under StandardScheme in schemes; each getScheme call builds a new scheme
   * instance.
   */
  private static class ContentStandardSchemeFactory implements SchemeFactory {
    public ContentStandardScheme getScheme() {
      return new ContentStandardScheme();
    }
  }

  /**
   * Field-tagged encoding: every present value carries its id and type, so a reader can skip
   * fields it does not know.
   */
  private static class ContentStandardScheme extends StandardScheme<Content> {

    /**
     * Reads fields until the STOP marker and dispatches on field id. Fields may arrive in any
     * order, and a repeated id replaces the value read earlier.
     */
    public void read(TProtocol iprot, Content struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        // STOP ends the struct; the writer emits it through writeFieldStop.
        if (schemeField.type == TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // AUTHOR
            // The value is used only when the wire type matches. A field with the right id but a
            // wrong type is skipped and leaves the current value untouched.
            if (schemeField.type == TType.STRUCT) {
              struct.author = new Identity();
              struct.author.read(iprot);
              struct.setAuthorIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // PEOPLE
            if (schemeField.type == TType.LIST) {
              {
                TList _list18 = iprot.readListBegin();
                // Capacity comes from the announced size, and exactly that many elements are read.
                // A size of 0 yields a set but empty list.
                struct.people = new ArrayList<Identity>(_list18.size);
                Identity _elem20;
                for (int _i19 = 0; _i19 < _list18.size; ++_i19)
                {
                  _elem20 = new Identity();
                  _elem20.read(iprot);
                  struct.people.add(_elem20);
                }
                iprot.readListEnd();
              }
              // Has no effect for true; the assignment above already made the field set.
              struct.setPeopleIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // APPLICATION
            if (schemeField.type == TType.STRUCT) {
              struct.application = new PostApplication();
              struct.application.read(iprot);
              struct.setApplicationIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // ACTIONABLES
            if (schemeField.type == TType.LIST) {
              {
                TList _list21 = iprot.readListBegin();
                struct.actionables = new ArrayList<SocialPostFeedbackType>(_list21.size);
                SocialPostFeedbackType _elem23;
                for (int _i22 = 0; _i22 < _list21.size; ++_i22)
                {
                  // Each element arrives as an I32 and is mapped back through findByValue;
                  // whatever that returns for the integer is stored in the list.
                  _elem23 = SocialPostFeedbackType.findByValue(iprot.readI32());
                  struct.actionables.add(_elem23);
                }
                iprot.readListEnd();
              }
              struct.setActionablesIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // PLACE
            if (schemeField.type == TType.STRUCT) {
              struct.place = new Location();
              struct.place.read(iprot);
              struct.setPlaceIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // NAME
            if (schemeField.type == TType.STRING) {
              struct.name = iprot.readString();
              struct.setNameIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // CHECKIN_PLACES
            if (schemeField.type == TType.LIST) {
              {
                TList _list24 = iprot.readListBegin();
                struct.checkin_places = new ArrayList<Url>(_list24.size);
                Url _elem26;
                for (int _i25 = 0; _i25 < _list24.size; ++_i25)
                {
                  _elem26 = new Url();
                  _elem26.read(iprot);
                  struct.checkin_places.add(_elem26);
                }
                iprot.readListEnd();
              }
              struct.setCheckin_placesIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 8: // THUMBNAILS
            if (schemeField.type == TType.LIST) {
              {
                TList _list27 = iprot.readListBegin();
                struct.thumbnails = new ArrayList<Url>(_list27.size);
                Url _elem29;
                for (int _i28 = 0; _i28 < _list27.size; ++_i28)
                {
                  _elem29 = new Url();
                  _elem29.read(iprot);
                  struct.thumbnails.add(_elem29);
                }
                iprot.readListEnd();
              }
              struct.setThumbnailsIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 9: // PHOTOS
            if (schemeField.type == TType.LIST) {
              {
                TList _list30 = iprot.readListBegin();
                struct.photos = new ArrayList<Url>(_list30.size);
                Url _elem32;
                for (int _i31 = 0; _i31 < _list30.size; ++_i31)
                {
                  _elem32 = new Url();
                  _elem32.read(iprot);
                  struct.photos.add(_elem32);
                }
                iprot.readListEnd();
              }
              struct.setPhotosIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 10: // ALBUMS
            if (schemeField.type == TType.LIST) {
              {
                TList _list33 = iprot.readListBegin();
                struct.albums = new ArrayList<Url>(_list33.size);
                Url _elem35;
                for (int _i34 = 0; _i34 < _list33.size; ++_i34)
                {
                  _elem35 = new Url();
                  _elem35.read(iprot);
                  struct.albums.add(_elem35);
                }
                iprot.readListEnd();
              }
              struct.setAlbumsIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 11: // LINKS
            if (schemeField.type == TType.LIST) {
              {
                TList _list36 = iprot.readListBegin();
                struct.links = new ArrayList<Url>(_list36.size);
                Url _elem38;
                for (int _i37 = 0; _i37 < _list36.size; ++_i37)
                {
                  _elem38 = new Url();
                  _elem38.read(iprot);
                  struct.links.add(_elem38);
                }
                iprot.readListEnd();
              }
              struct.setLinksIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 12: // SOURCES
            if (schemeField.type == TType.LIST) {
              {
                TList _list39 = iprot.readListBegin();
                struct.sources = new ArrayList<Url>(_list39.size);
                Url _elem41;
                for (int _i40 = 0; _i40 < _list39.size; ++_i40)
                {
                  _elem41 = new Url();
                  _elem41.read(iprot);
                  struct.sources.add(_elem41);
                }
                iprot.readListEnd();
              }
              struct.setSourcesIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            // Unknown ids, for example 13, are skipped whole so that the rest of the struct still
            // lines up.
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // Runs only after the whole struct has been consumed, so a validation failure leaves the
      // fields filled in by this read.
      struct.validate();
    }

    public void write(TProtocol oprot, Content struct) throws TException {
      // Validates before the struct header is written, so a failure emits nothing for this struct.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // The inner isSet check repeats the null test, so each field is written exactly when it is
      // non-null.
      if (struct.author != null) {
        if (struct.isSetAuthor()) {
          oprot.writeFieldBegin(AUTHOR_FIELD_DESC);
          struct.author.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      if (struct.people != null) {
        if (struct.isSetPeople()) {
          oprot.writeFieldBegin(PEOPLE_FIELD_DESC);
          {
            // The list header carries the element type and the count, and each Identity then
            // writes itself.
            oprot.writeListBegin(new TList(TType.STRUCT, struct.people.size()));
            for (Identity _iter42 : struct.people)
            {
              _iter42.write(oprot);
            }
            oprot.writeListEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.application != null) {
        if (struct.isSetApplication()) {
          oprot.writeFieldBegin(APPLICATION_FIELD_DESC);
          struct.application.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      if (struct.actionables != null) {
        if (struct.isSetActionables()) {
          oprot.writeFieldBegin(ACTIONABLES_FIELD_DESC);
          {
            // Enum elements go out as their integer values under element type I32.
            oprot.writeListBegin(new TList(TType.I32, struct.actionables.size()));
            for (SocialPostFeedbackType _iter43 : struct.actionables)
            {
              oprot.writeI32(_iter43.getValue());
            }
            oprot.writeListEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.place != null) {
        if (struct.isSetPlace()) {
          oprot.writeFieldBegin(PLACE_FIELD_DESC);
          struct.place.write(oprot);
          oprot.writeFieldEnd();
        }
      }
      if (struct.name != null) {
        if (struct.isSetName()) {
          oprot.writeFieldBegin(NAME_FIELD_DESC);
          oprot.writeString(struct.name);
          oprot.writeFieldEnd();
        }
      }
      if (struct.checkin_places != null) {
        if (struct.isSetCheckin_places()) {
          oprot.writeFieldBegin(CHECKIN_PLACES_FIELD_DESC);
          {
            oprot.writeListBegin(new TList(TType.STRUCT, struct.checkin_places.size()));
            for (Url _iter44 : struct.checkin_places)
            {
              _iter44.write(oprot);
            }
            oprot.writeListEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.thumbnails != null) {
        if (struct.isSetThumbnails()) {
          oprot.writeFieldBegin(THUMBNAILS_FIELD_DESC);
          {
            oprot.writeListBegin(new TList(TType.STRUCT, struct.thumbnails.size()));
            for (Url _iter45 : struct.thumbnails)
            {
              _iter45.write(oprot);
            }
            oprot.writeListEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.photos != null) {
        if (struct.isSetPhotos()) {
          oprot.writeFieldBegin(PHOTOS_FIELD_DESC);
          {
            oprot.writeListBegin(new TList(TType.STRUCT, struct.photos.size()));
            for (Url _iter46 : struct.photos)
            {
              _iter46.write(oprot);
            }
            oprot.writeListEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.albums != null) {
        if (struct.isSetAlbums()) {
          oprot.writeFieldBegin(ALBUMS_FIELD_DESC);
          {
            oprot.writeListBegin(new TList(TType.STRUCT, struct.albums.size()));
            for (Url _iter47 : struct.albums)
            {
              _iter47.write(oprot);
            }
            oprot.writeListEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.links != null) {
        if (struct.isSetLinks()) {
          oprot.writeFieldBegin(LINKS_FIELD_DESC);
          {
            oprot.writeListBegin(new TList(TType.STRUCT, struct.links.size()));
            for (Url _iter48 : struct.links)
            {
              _iter48.write(oprot);
            }
            oprot.writeListEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      if (struct.sources != null) {
        if (struct.isSetSources()) {
          oprot.writeFieldBegin(SOURCES_FIELD_DESC);
          {
            oprot.writeListBegin(new TList(TType.STRUCT, struct.sources.size()));
            for (Url _iter49 : struct.sources)
            {
              _iter49.write(oprot);
            }
            oprot.writeListEnd();
          }
          oprot.writeFieldEnd();
        }
      }
      // Ends the field sequence that the reader's loop waits for.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  /**
   * Factory registered under TupleScheme; used when the protocol reports the tuple scheme.
   */
  private static class ContentTupleSchemeFactory implements SchemeFactory {
    public ContentTupleScheme getScheme() {
      return new ContentTupleScheme();
    }
  }

  /**
   * Positional encoding with no field ids or types on the wire, so the writer and the reader must
   * agree exactly on the set of fields and their order.
   */
  private static class ContentTupleScheme extends TupleScheme<Content> {

    @Override
    public void write(TProtocol prot, Content struct) throws TException {
      // Assumes the protocol is a TTupleProtocol; any other protocol class raises
      // ClassCastException here.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit i marks field id i+1 as present. For example, a record with only author and name set
      // gets bits 0 and 5.
      BitSet optionals = new BitSet();
      if (struct.isSetAuthor()) {
        optionals.set(0);
      }
      if (struct.isSetPeople()) {
        optionals.set(1);
      }
      if (struct.isSetApplication()) {
        optionals.set(2);
      }
      if (struct.isSetActionables()) {
        optionals.set(3);
      }
      if (struct.isSetPlace()) {
        optionals.set(4);
      }
      if (struct.isSetName()) {
        optionals.set(5);
      }
      if (struct.isSetCheckin_places()) {
        optionals.set(6);
      }
      if (struct.isSetThumbnails()) {
        optionals.set(7);
      }
      if (struct.isSetPhotos()) {
        optionals.set(8);
      }
      if (struct.isSetAlbums()) {
        optionals.set(9);
      }
      if (struct.isSetLinks()) {
        optionals.set(10);
      }
      if (struct.isSetSources()) {
        optionals.set(11);
      }
      // Writes the mask with a fixed width of 12 bits, one per field; the reader calls readBitSet
      // with the same width.
      oprot.writeBitSet(optionals, 12);
      // Values follow in id order, and only for set bits. Skipping or reordering any of these
      // blocks would misalign every later value when it is read back.
      if (struct.isSetAuthor()) {
        struct.author.write(oprot);
      }
      if (struct.isSetPeople()) {
        {
          // Lists carry only an I32 count, with no element type, before their elements.
          oprot.writeI32(struct.people.size());
          for (Identity _iter50 : struct.people)
          {
            _iter50.write(oprot);
          }
        }
      }
      if (struct.isSetApplication()) {
        struct.application.write(oprot);
      }
      if (struct.isSetActionables()) {
        {
          oprot.writeI32(struct.actionables.size());
          for (SocialPostFeedbackType _iter51 : struct.actionables)
          {
            // Enum elements are written as plain integers, as in the standard scheme.
            oprot.writeI32(_iter51.getValue());
          }
        }
      }
      if (struct.isSetPlace()) {
        struct.place.write(oprot);
      }
      if (struct.isSetName()) {
        oprot.writeString(struct.name);
      }
      if (struct.isSetCheckin_places()) {
        {
          oprot.writeI32(struct.checkin_places.size());
          for (Url _iter52 : struct.checkin_places)
          {
            _iter52.write(oprot);
          }
        }
      }
      if (struct.isSetThumbnails()) {
        {
          oprot.writeI32(struct.thumbnails.size());
          for (Url _iter53 : struct.thumbnails)
          {
            _iter53.write(oprot);
          }
        }
      }
      if (struct.isSetPhotos()) {
        {
          oprot.writeI32(struct.photos.size());
          for (Url _iter54 : struct.photos)
          {
            _iter54.write(oprot);
          }
        }
      }
      if (struct.isSetAlbums()) {
        {
          oprot.writeI32(struct.albums.size());
          for (Url _iter55 : struct.albums)
          {
            _iter55.write(oprot);
          }
        }
      }
      if (struct.isSetLinks()) {
        {
          oprot.writeI32(struct.links.size());
          for (Url _iter56 : struct.links)
          {
            _iter56.write(oprot);
          }
        }
      }
      if (struct.isSetSources()) {
        {
          oprot.writeI32(struct.sources.size());
          for (Url _iter57 : struct.sources)
          {
            _iter57.write(oprot);
          }
        }
      }
    }

    @Override
    public void read(TProtocol prot, Content struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Must read the same 12-bit width the writer used. Each set bit then pulls its value in the
      // same id order the writer followed.
      BitSet incoming = iprot.readBitSet(12);
      if (incoming.get(0)) {
        struct.author = new Identity();
        struct.author.read(iprot);
        struct.setAuthorIsSet(true);
      }
      if (incoming.get(1)) {
        {
          // The TList is built locally from the count alone; its element type is implied by the
          // field, since none was written.
          TList _list58 = new TList(TType.STRUCT, iprot.readI32());
          struct.people = new ArrayList<Identity>(_list58.size);
          Identity _elem60;
          for (int _i59 = 0; _i59 < _list58.size; ++_i59)
          {
            _elem60 = new Identity();
            _elem60.read(iprot);
            struct.people.add(_elem60);
          }
        }
        struct.setPeopleIsSet(true);
      }
      if (incoming.get(2)) {
        struct.application = new PostApplication();
        struct.application.read(iprot);
        struct.setApplicationIsSet(true);
      }
      if (incoming.get(3)) {
        {
          TList _list61 = new TList(TType.I32, iprot.readI32());
          struct.actionables = new ArrayList<SocialPostFeedbackType>(_list61.size);
          SocialPostFeedbackType _elem63;
          for (int _i62 = 0; _i62 < _list61.size; ++_i62)
          {
            // The integer is mapped back through findByValue, as in the standard reader.
            _elem63 = SocialPostFeedbackType.findByValue(iprot.readI32());
            struct.actionables.add(_elem63);
          }
        }
        struct.setActionablesIsSet(true);
      }
      if (incoming.get(4)) {
        struct.place = new Location();
        struct.place.read(iprot);
        struct.setPlaceIsSet(true);
      }
      if (incoming.get(5)) {
        struct.name = iprot.readString();
        struct.setNameIsSet(true);
      }
      if (incoming.get(6)) {
        {
          TList _list64 = new TList(TType.STRUCT, iprot.readI32());
          struct.checkin_places = new ArrayList<Url>(_list64.size);
          Url _elem66;
          for (int _i65 = 0; _i65 < _list64.size; ++_i65)
          {
            _elem66 = new Url();
            _elem66.read(iprot);
            struct.checkin_places.add(_elem66);
          }
        }
        struct.setCheckin_placesIsSet(true);
      }
      if (incoming.get(7)) {
        {
          TList _list67 = new TList(TType.STRUCT, iprot.readI32());
          struct.thumbnails = new ArrayList<Url>(_list67.size);
          Url _elem69;
          for (int _i68 = 0; _i68 < _list67.size; ++_i68)
          {
            _elem69 = new Url();
            _elem69.read(iprot);
            struct.thumbnails.add(_elem69);
          }
        }
        struct.setThumbnailsIsSet(true);
      }
      if (incoming.get(8)) {
        {
          TList _list70 = new TList(TType.STRUCT, iprot.readI32());
          struct.photos = new ArrayList<Url>(_list70.size);
          Url _elem72;
          for (int _i71 = 0; _i71 < _list70.size; ++_i71)
          {
            _elem72 = new Url();
            _elem72.read(iprot);
            struct.photos.add(_elem72);
          }
        }
        struct.setPhotosIsSet(true);
      }
      if (incoming.get(9)) {
        {
          TList _list73 = new TList(TType.STRUCT, iprot.readI32());
          struct.albums = new ArrayList<Url>(_list73.size);
          Url _elem75;
          for (int _i74 = 0; _i74 < _list73.size; ++_i74)
          {
            _elem75 = new Url();
            _elem75.read(iprot);
            struct.albums.add(_elem75);
          }
        }
        struct.setAlbumsIsSet(true);
      }
      if (incoming.get(10)) {
        {
          TList _list76 = new TList(TType.STRUCT, iprot.readI32());
          struct.links = new ArrayList<Url>(_list76.size);
          Url _elem78;
          for (int _i77 = 0; _i77 < _list76.size; ++_i77)
          {
            _elem78 = new Url();
            _elem78.read(iprot);
            struct.links.add(_elem78);
          }
        }
        struct.setLinksIsSet(true);
      }
      // Bit 11 (sources) is the last value. No stop marker follows, because the mask already said
      // which values were present.
      if (incoming.get(11)) {
        {
          TList _list79 = new TList(TType.STRUCT, iprot.readI32());
          struct.sources = new ArrayList<Url>(_list79.size);
          Url _elem81;
          for (int _i80 = 0; _i80 < _list79.size; ++_i80)
          {
            _elem81 = new Url();
            _elem81.read(iprot);
            struct.sources.add(_elem81);
          }
        }
        struct.setSourcesIsSet(true);
      }
    }
  }

}
