/*
 * Holds thirty-nine values that Gson maps to and from JSON keys, each key spelled out in a public
 * SERIALIZED_NAME_ constant next to its field. Every value has three accessors: a fluent method
 * that stores the argument and returns this so calls can be chained, a getter marked @Nullable,
 * and a void setter. None of them validate or copy what they store. The two string lists also have
 * add methods that create the list on demand. equals, hashCode and toString read all thirty-nine
 * fields, compare and hash the two byte arrays by content, and pass each value through
 * toIndentedString so nested multi-line text stays aligned.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import org.threeten.bp.OffsetDateTime;

/**
 * Declares no constructor, so the implicit no-argument one runs the field initializers.
 * asArrayChar and asArrayCharNull start as empty ArrayLists, and the other thirty-seven fields
 * start null because every one is a reference type. A new field must also be added to equals,
 * hashCode and toString, or two objects that differ only in that field will compare equal and
 * print alike.
 */
public class ApiCapabilitiesSampleDto {
  public static final String SERIALIZED_NAME_AS_GUID = "asGuid";
  @SerializedName(SERIALIZED_NAME_AS_GUID)
  private UUID asGuid;

  public static final String SERIALIZED_NAME_AS_NULLABLE_GUID = "asNullableGuid";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_GUID)
  private UUID asNullableGuid;

  public static final String SERIALIZED_NAME_AS_NULLABLE_GUID_NULL = "asNullableGuidNull";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_GUID_NULL)
  private UUID asNullableGuidNull;

  /**
   * Boolean rather than boolean, so the field can hold null as well as true and false, and null is
   * what a new object carries.
   */
  public static final String SERIALIZED_NAME_AS_BOOL = "asBool";
  @SerializedName(SERIALIZED_NAME_AS_BOOL)
  private Boolean asBool;

  public static final String SERIALIZED_NAME_AS_NULLABLE_BOOL = "asNullableBool";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_BOOL)
  private Boolean asNullableBool;

  public static final String SERIALIZED_NAME_AS_NULLABLE_BOOL_NULL = "asNullableBoolNull";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_BOOL_NULL)
  private Boolean asNullableBoolNull;

  /**
   * Byte values are held in an Integer and nothing in this class narrows them, so whatever int is
   * set is stored, compared and printed unchanged.
   */
  public static final String SERIALIZED_NAME_AS_BYTE = "asByte";
  @SerializedName(SERIALIZED_NAME_AS_BYTE)
  private Integer asByte;

  public static final String SERIALIZED_NAME_AS_NULLABLE_BYTE = "asNullableByte";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_BYTE)
  private Integer asNullableByte;

  public static final String SERIALIZED_NAME_AS_NULLABLE_BYTE_NULL = "asNullableByteNull";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_BYTE_NULL)
  private Integer asNullableByteNull;

  /**
   * A String rather than a char, with no length check here; an empty or multi-character string is
   * kept as given.
   */
  public static final String SERIALIZED_NAME_AS_CHAR = "asChar";
  @SerializedName(SERIALIZED_NAME_AS_CHAR)
  private String asChar;

  public static final String SERIALIZED_NAME_AS_NULLABLE_CHAR = "asNullableChar";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_CHAR)
  private String asNullableChar;

  public static final String SERIALIZED_NAME_AS_NULLABLE_CHAR_NULL = "asNullableCharNull";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_CHAR_NULL)
  private String asNullableCharNull;

  public static final String SERIALIZED_NAME_AS_INT = "asInt";
  @SerializedName(SERIALIZED_NAME_AS_INT)
  private Integer asInt;

  public static final String SERIALIZED_NAME_AS_NULLABLE_INT = "asNullableInt";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_INT)
  private Integer asNullableInt;

  public static final String SERIALIZED_NAME_AS_NULLABLE_INT_NULL = "asNullableIntNull";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_INT_NULL)
  private Integer asNullableIntNull;

  public static final String SERIALIZED_NAME_AS_LONG = "asLong";
  @SerializedName(SERIALIZED_NAME_AS_LONG)
  private Long asLong;

  public static final String SERIALIZED_NAME_AS_NULLABLE_LONG = "asNullableLong";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_LONG)
  private Long asNullableLong;

  public static final String SERIALIZED_NAME_AS_NULLABLE_LONG_NULL = "asNullableLongNull";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_LONG_NULL)
  private Long asNullableLongNull;

  /**
   * A Double can hold NaN or an infinity; a Gson instance with default settings refuses to write
   * those values and throws IllegalArgumentException.
   */
  public static final String SERIALIZED_NAME_AS_DOUBLE = "asDouble";
  @SerializedName(SERIALIZED_NAME_AS_DOUBLE)
  private Double asDouble;

  public static final String SERIALIZED_NAME_AS_NULLABLE_DOUBLE = "asNullableDouble";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_DOUBLE)
  private Double asNullableDouble;

  public static final String SERIALIZED_NAME_AS_NULLABLE_DOUBLE_NULL = "asNullableDoubleNull";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_DOUBLE_NULL)
  private Double asNullableDoubleNull;

  /**
   * Typed Double like the asDouble fields, so the value is held as binary floating point: 0.1
   * becomes the nearest double, and equality is exact on those bits.
   */
  public static final String SERIALIZED_NAME_AS_DECIMAL = "asDecimal";
  @SerializedName(SERIALIZED_NAME_AS_DECIMAL)
  private Double asDecimal;

  public static final String SERIALIZED_NAME_AS_NULLABLE_DECIMAL = "asNullableDecimal";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_DECIMAL)
  private Double asNullableDecimal;

  public static final String SERIALIZED_NAME_AS_NULLABLE_DECIMAL_NULL = "asNullableDecimalNull";
  @SerializedName(SERIALIZED_NAME_AS_NULLABLE_DECIMAL_NULL)
  private Double asNullableDecimalNull;

  /**
   * OffsetDateTime from the ThreeTen backport keeps the offset together with the local date-time,
   * which matters for equals further down.
   */
  public static final String SERIALIZED_NAME_AS_DATE_TIME = "asDateTime";
  @SerializedName(SERIALIZED_NAME_AS_DATE_TIME)
  private OffsetDateTime asDateTime;

  public static final String SERIALIZED_NAME_AS_DATE_TIME_NULLABLE = "asDateTimeNullable";
  @SerializedName(SERIALIZED_NAME_AS_DATE_TIME_NULLABLE)
  private OffsetDateTime asDateTimeNullable;

  public static final String SERIALIZED_NAME_AS_DATE_TIME_NULLABLE_NULL = "asDateTimeNullableNull";
  @SerializedName(SERIALIZED_NAME_AS_DATE_TIME_NULLABLE_NULL)
  private OffsetDateTime asDateTimeNullableNull;

  /**
   * The explicit null is the same starting value an uninitialised reference field gets, so a new
   * object holds null here like the other scalar fields.
   */
  public static final String SERIALIZED_NAME_AS_TIME_SPAN = "asTimeSpan";
  @SerializedName(SERIALIZED_NAME_AS_TIME_SPAN)
  private TimeSpan asTimeSpan = null;

  public static final String SERIALIZED_NAME_AS_TIME_SPAN_NULLABLE = "asTimeSpanNullable";
  @SerializedName(SERIALIZED_NAME_AS_TIME_SPAN_NULLABLE)
  private TimeSpan asTimeSpanNullable = null;

  public static final String SERIALIZED_NAME_AS_TIME_SPAN_NULLABLE_NULL = "asTimeSpanNullableNull";
  @SerializedName(SERIALIZED_NAME_AS_TIME_SPAN_NULLABLE_NULL)
  private TimeSpan asTimeSpanNullableNull = null;

  /**
   * Holds whatever array is passed in, not a copy, and starts null, unlike the string lists.
   */
  public static final String SERIALIZED_NAME_AS_ARRAY_BYTE = "asArrayByte";
  @SerializedName(SERIALIZED_NAME_AS_ARRAY_BYTE)
  private byte[] asArrayByte;

  public static final String SERIALIZED_NAME_AS_ARRAY_BYTE_NULL = "asArrayByteNull";
  @SerializedName(SERIALIZED_NAME_AS_ARRAY_BYTE_NULL)
  private byte[] asArrayByteNull;

  /**
   * Starts as an empty list, so a new object can take addAsArrayCharItem calls at once; if the
   * setter later stores null, that add method creates a new list.
   */
  public static final String SERIALIZED_NAME_AS_ARRAY_CHAR = "asArrayChar";
  @SerializedName(SERIALIZED_NAME_AS_ARRAY_CHAR)
  private List<String> asArrayChar = new ArrayList<>();

  /**
   * A separate empty list from the one in asArrayChar, so on a new object items added to one never
   * appear in the other.
   */
  public static final String SERIALIZED_NAME_AS_ARRAY_CHAR_NULL = "asArrayCharNull";
  @SerializedName(SERIALIZED_NAME_AS_ARRAY_CHAR_NULL)
  private List<String> asArrayCharNull = new ArrayList<>();

  public static final String SERIALIZED_NAME_AS_STRING = "asString";
  @SerializedName(SERIALIZED_NAME_AS_STRING)
  private String asString;

  public static final String SERIALIZED_NAME_AS_STRING_NULL = "asStringNull";
  @SerializedName(SERIALIZED_NAME_AS_STRING_NULL)
  private String asStringNull;

  /**
   * Stored as given; an empty string and null stay distinct here and in equals, and toString
   * prints the empty value as nothing after its label.
   */
  public static final String SERIALIZED_NAME_AS_STRING_EMPTY = "asStringEmpty";
  @SerializedName(SERIALIZED_NAME_AS_STRING_EMPTY)
  private String asStringEmpty;

  /**
   * Starts null like the other non-list fields and is compared through the equals of its own type.
   */
  public static final String SERIALIZED_NAME_AS_ENUM = "asEnum";
  @SerializedName(SERIALIZED_NAME_AS_ENUM)
  private ApiCapabilitiesEnumDto asEnum = null;

  public static final String SERIALIZED_NAME_AS_ENUM_NULL = "asEnumNull";
  @SerializedName(SERIALIZED_NAME_AS_ENUM_NULL)
  private ApiCapabilitiesEnumDto asEnumNull = null;


  /**
   * Stores the argument, null included, and returns this, so calls chain: new
   * ApiCapabilitiesSampleDto().asGuid(id).asBool(true) sets two fields in one expression and
   * yields the same object.
   */
  public ApiCapabilitiesSampleDto asGuid(UUID asGuid) {
    
    this.asGuid = asGuid;
    return this;
  }

   /**
   * Get asGuid
   * @return asGuid
  **/
  @Nullable
  public UUID getAsGuid() {
    return asGuid;
  }

  /**
   * Bean-style counterpart of the fluent asGuid: the same assignment with no return value, so it
   * cannot be chained.
   */
  public void setAsGuid(UUID asGuid) {
    this.asGuid = asGuid;
  }


  public ApiCapabilitiesSampleDto asNullableGuid(UUID asNullableGuid) {
    
    this.asNullableGuid = asNullableGuid;
    return this;
  }

   /**
   * Get asNullableGuid
   * @return asNullableGuid
  **/
  @Nullable
  public UUID getAsNullableGuid() {
    return asNullableGuid;
  }

  public void setAsNullableGuid(UUID asNullableGuid) {
    this.asNullableGuid = asNullableGuid;
  }


  public ApiCapabilitiesSampleDto asNullableGuidNull(UUID asNullableGuidNull) {
    
    this.asNullableGuidNull = asNullableGuidNull;
    return this;
  }

   /**
   * Get asNullableGuidNull
   * @return asNullableGuidNull
  **/
  @Nullable
  public UUID getAsNullableGuidNull() {
    return asNullableGuidNull;
  }

  public void setAsNullableGuidNull(UUID asNullableGuidNull) {
    this.asNullableGuidNull = asNullableGuidNull;
  }


  public ApiCapabilitiesSampleDto asBool(Boolean asBool) {
    
    this.asBool = asBool;
    return this;
  }

   /**
   * Get asBool
   * @return asBool
  **/
  @Nullable
  public Boolean getAsBool() {
    // Unboxing this result into a boolean throws NullPointerException when the field is null,
    // which is its starting value.
    return asBool;
  }

  public void setAsBool(Boolean asBool) {
    this.asBool = asBool;
  }


  public ApiCapabilitiesSampleDto asNullableBool(Boolean asNullableBool) {
    
    this.asNullableBool = asNullableBool;
    return this;
  }

   /**
   * Get asNullableBool
   * @return asNullableBool
  **/
  @Nullable
  public Boolean getAsNullableBool() {
    return asNullableBool;
  }

  public void setAsNullableBool(Boolean asNullableBool) {
    this.asNullableBool = asNullableBool;
  }


  public ApiCapabilitiesSampleDto asNullableBoolNull(Boolean asNullableBoolNull) {
    
    this.asNullableBoolNull = asNullableBoolNull;
    return this;
  }

   /**
   * Get asNullableBoolNull
   * @return asNullableBoolNull
  **/
  @Nullable
  public Boolean getAsNullableBoolNull() {
    return asNullableBoolNull;
  }

  public void setAsNullableBoolNull(Boolean asNullableBoolNull) {
    this.asNullableBoolNull = asNullableBoolNull;
  }


  /**
   * Accepts any Integer; a plain int argument autoboxes, and no range is enforced before the
   * assignment.
   */
  public ApiCapabilitiesSampleDto asByte(Integer asByte) {
    
    this.asByte = asByte;
    return this;
  }

   /**
   * Get asByte
   * @return asByte
  **/
  @Nullable
  public Integer getAsByte() {
    return asByte;
  }

  public void setAsByte(Integer asByte) {
    this.asByte = asByte;
  }


  public ApiCapabilitiesSampleDto asNullableByte(Integer asNullableByte) {
    
    this.asNullableByte = asNullableByte;
    return this;
  }

   /**
   * Get asNullableByte
   * @return asNullableByte
  **/
  @Nullable
  public Integer getAsNullableByte() {
    return asNullableByte;
  }

  public void setAsNullableByte(Integer asNullableByte) {
    this.asNullableByte = asNullableByte;
  }


  public ApiCapabilitiesSampleDto asNullableByteNull(Integer asNullableByteNull) {
    
    this.asNullableByteNull = asNullableByteNull;
    return this;
  }

   /**
   * Get asNullableByteNull
   * @return asNullableByteNull
  **/
  @Nullable
  public Integer getAsNullableByteNull() {
    return asNullableByteNull;
  }

  public void setAsNullableByteNull(Integer asNullableByteNull) {
    this.asNullableByteNull = asNullableByteNull;
  }


  public ApiCapabilitiesSampleDto asChar(String asChar) {
    
    this.asChar = asChar;
    return this;
  }

   /**
   * Get asChar
   * @return asChar
  **/
  @Nullable
  public String getAsChar() {
    return asChar;
  }

  public void setAsChar(String asChar) {
    this.asChar = asChar;
  }


  public ApiCapabilitiesSampleDto asNullableChar(String asNullableChar) {
    
    this.asNullableChar = asNullableChar;
    return this;
  }

   /**
   * Get asNullableChar
   * @return asNullableChar
  **/
  @Nullable
  public String getAsNullableChar() {
    return asNullableChar;
  }

  public void setAsNullableChar(String asNullableChar) {
    this.asNullableChar = asNullableChar;
  }


  public ApiCapabilitiesSampleDto asNullableCharNull(String asNullableCharNull) {
    
    this.asNullableCharNull = asNullableCharNull;
    return this;
  }

   /**
   * Get asNullableCharNull
   * @return asNullableCharNull
  **/
  @Nullable
  public String getAsNullableCharNull() {
    return asNullableCharNull;
  }

  public void setAsNullableCharNull(String asNullableCharNull) {
    this.asNullableCharNull = asNullableCharNull;
  }


  /**
   * An int literal autoboxes straight to Integer here, unlike with the Long and Double methods
   * below.
   */
  public ApiCapabilitiesSampleDto asInt(Integer asInt) {
    
    this.asInt = asInt;
    return this;
  }

   /**
   * Get asInt
   * @return asInt
  **/
  @Nullable
  public Integer getAsInt() {
    // Returns the Integer itself, possibly null; int x = getAsInt() throws NullPointerException in
    // that case.
    return asInt;
  }

  public void setAsInt(Integer asInt) {
    this.asInt = asInt;
  }


  public ApiCapabilitiesSampleDto asNullableInt(Integer asNullableInt) {
    
    this.asNullableInt = asNullableInt;
    return this;
  }

   /**
   * Get asNullableInt
   * @return asNullableInt
  **/
  @Nullable
  public Integer getAsNullableInt() {
    return asNullableInt;
  }

  public void setAsNullableInt(Integer asNullableInt) {
    this.asNullableInt = asNullableInt;
  }


  public ApiCapabilitiesSampleDto asNullableIntNull(Integer asNullableIntNull) {
    
    this.asNullableIntNull = asNullableIntNull;
    return this;
  }

   /**
   * Get asNullableIntNull
   * @return asNullableIntNull
  **/
  @Nullable
  public Integer getAsNullableIntNull() {
    return asNullableIntNull;
  }

  public void setAsNullableIntNull(Integer asNullableIntNull) {
    this.asNullableIntNull = asNullableIntNull;
  }


  /**
   * The parameter is Long, so an int argument does not compile; asLong(5L) or asLong((long) n) is
   * needed for Java to box it.
   */
  public ApiCapabilitiesSampleDto asLong(Long asLong) {
    
    this.asLong = asLong;
    return this;
  }

   /**
   * Get asLong
   * @return asLong
  **/
  @Nullable
  public Long getAsLong() {
    return asLong;
  }

  public void setAsLong(Long asLong) {
    this.asLong = asLong;
  }


  public ApiCapabilitiesSampleDto asNullableLong(Long asNullableLong) {
    
    this.asNullableLong = asNullableLong;
    return this;
  }

   /**
   * Get asNullableLong
   * @return asNullableLong
  **/
  @Nullable
  public Long getAsNullableLong() {
    return asNullableLong;
  }

  public void setAsNullableLong(Long asNullableLong) {
    this.asNullableLong = asNullableLong;
  }


  public ApiCapabilitiesSampleDto asNullableLongNull(Long asNullableLongNull) {
    
    this.asNullableLongNull = asNullableLongNull;
    return this;
  }

   /**
   * Get asNullableLongNull
   * @return asNullableLongNull
  **/
  @Nullable
  public Long getAsNullableLongNull() {
    return asNullableLongNull;
  }

  public void setAsNullableLongNull(Long asNullableLongNull) {
    this.asNullableLongNull = asNullableLongNull;
  }


  /**
   * The same boxing rule as the Long methods applies: asDouble(2) does not compile and
   * asDouble(2.0) does, because an int cannot box to Double.
   */
  public ApiCapabilitiesSampleDto asDouble(Double asDouble) {
    
    this.asDouble = asDouble;
    return this;
  }

   /**
   * Get asDouble
   * @return asDouble
  **/
  @Nullable
  public Double getAsDouble() {
    return asDouble;
  }

  public void setAsDouble(Double asDouble) {
    this.asDouble = asDouble;
  }


  public ApiCapabilitiesSampleDto asNullableDouble(Double asNullableDouble) {
    
    this.asNullableDouble = asNullableDouble;
    return this;
  }

   /**
   * Get asNullableDouble
   * @return asNullableDouble
  **/
  @Nullable
  public Double getAsNullableDouble() {
    return asNullableDouble;
  }

  public void setAsNullableDouble(Double asNullableDouble) {
    this.asNullableDouble = asNullableDouble;
  }


  public ApiCapabilitiesSampleDto asNullableDoubleNull(Double asNullableDoubleNull) {
    
    this.asNullableDoubleNull = asNullableDoubleNull;
    return this;
  }

   /**
   * Get asNullableDoubleNull
   * @return asNullableDoubleNull
  **/
  @Nullable
  public Double getAsNullableDoubleNull() {
    return asNullableDoubleNull;
  }

  public void setAsNullableDoubleNull(Double asNullableDoubleNull) {
    this.asNullableDoubleNull = asNullableDoubleNull;
  }


  /**
   * No rounding or scale is applied; asDecimal(12.345) stores exactly the double nearest to
   * 12.345.
   */
  public ApiCapabilitiesSampleDto asDecimal(Double asDecimal) {
    
    this.asDecimal = asDecimal;
    return this;
  }

   /**
   * Get asDecimal
   * @return asDecimal
  **/
  @Nullable
  public Double getAsDecimal() {
    return asDecimal;
  }

  public void setAsDecimal(Double asDecimal) {
    this.asDecimal = asDecimal;
  }


  public ApiCapabilitiesSampleDto asNullableDecimal(Double asNullableDecimal) {
    
    this.asNullableDecimal = asNullableDecimal;
    return this;
  }

   /**
   * Get asNullableDecimal
   * @return asNullableDecimal
  **/
  @Nullable
  public Double getAsNullableDecimal() {
    return asNullableDecimal;
  }

  public void setAsNullableDecimal(Double asNullableDecimal) {
    this.asNullableDecimal = asNullableDecimal;
  }


  public ApiCapabilitiesSampleDto asNullableDecimalNull(Double asNullableDecimalNull) {
    
    this.asNullableDecimalNull = asNullableDecimalNull;
    return this;
  }

   /**
   * Get asNullableDecimalNull
   * @return asNullableDecimalNull
  **/
  @Nullable
  public Double getAsNullableDecimalNull() {
    return asNullableDecimalNull;
  }

  public void setAsNullableDecimalNull(Double asNullableDecimalNull) {
    this.asNullableDecimalNull = asNullableDecimalNull;
  }


  /**
   * Stores the OffsetDateTime as given, with its offset; no conversion to UTC happens.
   */
  public ApiCapabilitiesSampleDto asDateTime(OffsetDateTime asDateTime) {
    
    this.asDateTime = asDateTime;
    return this;
  }

   /**
   * Get asDateTime
   * @return asDateTime
  **/
  @Nullable
  public OffsetDateTime getAsDateTime() {
    return asDateTime;
  }

  public void setAsDateTime(OffsetDateTime asDateTime) {
    this.asDateTime = asDateTime;
  }


  public ApiCapabilitiesSampleDto asDateTimeNullable(OffsetDateTime asDateTimeNullable) {
    
    this.asDateTimeNullable = asDateTimeNullable;
    return this;
  }

   /**
   * Get asDateTimeNullable
   * @return asDateTimeNullable
  **/
  @Nullable
  public OffsetDateTime getAsDateTimeNullable() {
    return asDateTimeNullable;
  }

  public void setAsDateTimeNullable(OffsetDateTime asDateTimeNullable) {
    this.asDateTimeNullable = asDateTimeNullable;
  }


  public ApiCapabilitiesSampleDto asDateTimeNullableNull(OffsetDateTime asDateTimeNullableNull) {
    
    this.asDateTimeNullableNull = asDateTimeNullableNull;
    return this;
  }

   /**
   * Get asDateTimeNullableNull
   * @return asDateTimeNullableNull
  **/
  @Nullable
  public OffsetDateTime getAsDateTimeNullableNull() {
    // Returns the stored OffsetDateTime; since the ThreeTen date types are immutable, the shared
    // reference cannot be changed through it.
    return asDateTimeNullableNull;
  }

  public void setAsDateTimeNullableNull(OffsetDateTime asDateTimeNullableNull) {
    this.asDateTimeNullableNull = asDateTimeNullableNull;
  }


  /**
   * Stores the reference as given; nothing here copies or checks the TimeSpan.
   */
  public ApiCapabilitiesSampleDto asTimeSpan(TimeSpan asTimeSpan) {
    
    this.asTimeSpan = asTimeSpan;
    return this;
  }

   /**
   * Get asTimeSpan
   * @return asTimeSpan
  **/
  @Nullable
  public TimeSpan getAsTimeSpan() {
    return asTimeSpan;
  }

  public void setAsTimeSpan(TimeSpan asTimeSpan) {
    this.asTimeSpan = asTimeSpan;
  }


  public ApiCapabilitiesSampleDto asTimeSpanNullable(TimeSpan asTimeSpanNullable) {
    
    this.asTimeSpanNullable = asTimeSpanNullable;
    return this;
  }

   /**
   * Get asTimeSpanNullable
   * @return asTimeSpanNullable
  **/
  @Nullable
  public TimeSpan getAsTimeSpanNullable() {
    return asTimeSpanNullable;
  }

  public void setAsTimeSpanNullable(TimeSpan asTimeSpanNullable) {
    this.asTimeSpanNullable = asTimeSpanNullable;
  }


  public ApiCapabilitiesSampleDto asTimeSpanNullableNull(TimeSpan asTimeSpanNullableNull) {
    
    this.asTimeSpanNullableNull = asTimeSpanNullableNull;
    return this;
  }

   /**
   * Get asTimeSpanNullableNull
   * @return asTimeSpanNullableNull
  **/
  @Nullable
  public TimeSpan getAsTimeSpanNullableNull() {
    return asTimeSpanNullableNull;
  }

  public void setAsTimeSpanNullableNull(TimeSpan asTimeSpanNullableNull) {
    this.asTimeSpanNullableNull = asTimeSpanNullableNull;
  }


  /**
   * Keeps the caller's array, so writing to that array afterwards changes what getAsArrayByte
   * returns and what equals and hashCode see.
   */
  public ApiCapabilitiesSampleDto asArrayByte(byte[] asArrayByte) {
    
    this.asArrayByte = asArrayByte;
    return this;
  }

   /**
   * Get asArrayByte
   * @return asArrayByte
  **/
  @Nullable
  public byte[] getAsArrayByte() {
    // Returns the stored array itself; changing its bytes changes this object.
    return asArrayByte;
  }

  public void setAsArrayByte(byte[] asArrayByte) {
    this.asArrayByte = asArrayByte;
  }


  public ApiCapabilitiesSampleDto asArrayByteNull(byte[] asArrayByteNull) {
    
    // Follows the same by-reference rule; an empty array is stored as a zero-length array, which
    // under Arrays.equals matches only another zero-length array and not null.
    this.asArrayByteNull = asArrayByteNull;
    return this;
  }

   /**
   * Get asArrayByteNull
   * @return asArrayByteNull
  **/
  @Nullable
  public byte[] getAsArrayByteNull() {
    return asArrayByteNull;
  }

  public void setAsArrayByteNull(byte[] asArrayByteNull) {
    this.asArrayByteNull = asArrayByteNull;
  }


  /**
   * Replaces the list reference as a whole, with no copy; passing null leaves the field null until
   * addAsArrayCharItem creates a new list.
   */
  public ApiCapabilitiesSampleDto asArrayChar(List<String> asArrayChar) {
    
    this.asArrayChar = asArrayChar;
    return this;
  }

  public ApiCapabilitiesSampleDto addAsArrayCharItem(String asArrayCharItem) {
    // A new list is created only when the field is null, which happens after null reaches
    // asArrayChar or setAsArrayChar; an existing list, even an empty one, is reused so earlier
    // items remain.
    if (this.asArrayChar == null) {
      this.asArrayChar = new ArrayList<>();
    }
    // Appends at the end with no duplicate or null check, so adding "a" twice leaves ["a", "a"].
    // If the stored list came from a caller and is unmodifiable, such as one from List.of, this
    // call throws UnsupportedOperationException.
    this.asArrayChar.add(asArrayCharItem);
    return this;
  }

   /**
   * Get asArrayChar
   * @return asArrayChar
  **/
  @Nullable
  public List<String> getAsArrayChar() {
    // Hands out the live list; adding to it through the getter changes this object and the results
    // of its equals and hashCode.
    return asArrayChar;
  }

  /**
   * Same as the fluent asArrayChar but returns nothing; the list is kept by reference, so later
   * changes the caller makes to it show up here.
   */
  public void setAsArrayChar(List<String> asArrayChar) {
    this.asArrayChar = asArrayChar;
  }


  public ApiCapabilitiesSampleDto asArrayCharNull(List<String> asArrayCharNull) {
    
    this.asArrayCharNull = asArrayCharNull;
    return this;
  }

  /**
   * Works like addAsArrayCharItem on its own list; the two lists share storage only if the same
   * list object is passed to both setters.
   */
  public ApiCapabilitiesSampleDto addAsArrayCharNullItem(String asArrayCharNullItem) {
    if (this.asArrayCharNull == null) {
      this.asArrayCharNull = new ArrayList<>();
    }
    // Appends to this list only; as with the other add method, duplicates and null items are kept
    // in insertion order.
    this.asArrayCharNull.add(asArrayCharNullItem);
    return this;
  }

   /**
   * Get asArrayCharNull
   * @return asArrayCharNull
  **/
  @Nullable
  public List<String> getAsArrayCharNull() {
    // The live list, as with getAsArrayChar; on a new object it is an empty list, not null.
    return asArrayCharNull;
  }

  public void setAsArrayCharNull(List<String> asArrayCharNull) {
    this.asArrayCharNull = asArrayCharNull;
  }


  /**
   * Stored as given; toString prints it verbatim after its label, with four spaces added after any
   * newline it contains.
   */
  public ApiCapabilitiesSampleDto asString(String asString) {
    
    this.asString = asString;
    return this;
  }

   /**
   * Get asString
   * @return asString
  **/
  @Nullable
  public String getAsString() {
    return asString;
  }

  public void setAsString(String asString) {
    this.asString = asString;
  }


  public ApiCapabilitiesSampleDto asStringNull(String asStringNull) {
    
    this.asStringNull = asStringNull;
    return this;
  }

   /**
   * Get asStringNull
   * @return asStringNull
  **/
  @Nullable
  public String getAsStringNull() {
    return asStringNull;
  }

  public void setAsStringNull(String asStringNull) {
    this.asStringNull = asStringNull;
  }


  public ApiCapabilitiesSampleDto asStringEmpty(String asStringEmpty) {
    
    this.asStringEmpty = asStringEmpty;
    return this;
  }

   /**
   * Get asStringEmpty
   * @return asStringEmpty
  **/
  @Nullable
  public String getAsStringEmpty() {
    return asStringEmpty;
  }

  public void setAsStringEmpty(String asStringEmpty) {
    this.asStringEmpty = asStringEmpty;
  }


  /**
   * Stores the reference as given, null included; getAsEnum returns that same reference.
   */
  public ApiCapabilitiesSampleDto asEnum(ApiCapabilitiesEnumDto asEnum) {
    
    this.asEnum = asEnum;
    return this;
  }

   /**
   * Get asEnum
   * @return asEnum
  **/
  @Nullable
  public ApiCapabilitiesEnumDto getAsEnum() {
    return asEnum;
  }

  public void setAsEnum(ApiCapabilitiesEnumDto asEnum) {
    this.asEnum = asEnum;
  }


  public ApiCapabilitiesSampleDto asEnumNull(ApiCapabilitiesEnumDto asEnumNull) {
    
    this.asEnumNull = asEnumNull;
    return this;
  }

   /**
   * Get asEnumNull
   * @return asEnumNull
  **/
  @Nullable
  public ApiCapabilitiesEnumDto getAsEnumNull() {
    return asEnumNull;
  }

  public void setAsEnumNull(ApiCapabilitiesEnumDto asEnumNull) {
    this.asEnumNull = asEnumNull;
  }


  @Override
  public boolean equals(Object o) {
    // Same-reference shortcut: an object always equals itself without visiting the thirty-nine
    // fields.
    if (this == o) {
      return true;
    }
    // Uses getClass instead of instanceof, so an instance of a subclass never equals an instance
    // of this class even with identical field values; null also returns false here.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // The cast cannot fail, because the class check above has passed.
    ApiCapabilitiesSampleDto apiCapabilitiesSampleDto = (ApiCapabilitiesSampleDto) o;
    // Each comparison is null-safe, and && stops at the first mismatch. Objects.equals uses
    // Double.equals for the numbers, so NaN matches NaN while 0.0 and -0.0 differ. OffsetDateTime
    // needs the same local time and offset, so 10:00+01:00 and 09:00Z are unequal although they
    // name the same instant. Lists match only with the same items in the same order, so ["a","b"]
    // differs from ["b","a"]. Arrays.equals compares the byte arrays by content, so two distinct
    // {1, 2} arrays match, and two nulls match.
    return Objects.equals(this.asGuid, apiCapabilitiesSampleDto.asGuid) &&
        Objects.equals(this.asNullableGuid, apiCapabilitiesSampleDto.asNullableGuid) &&
        Objects.equals(this.asNullableGuidNull, apiCapabilitiesSampleDto.asNullableGuidNull) &&
        Objects.equals(this.asBool, apiCapabilitiesSampleDto.asBool) &&
        Objects.equals(this.asNullableBool, apiCapabilitiesSampleDto.asNullableBool) &&
        Objects.equals(this.asNullableBoolNull, apiCapabilitiesSampleDto.asNullableBoolNull) &&
        Objects.equals(this.asByte, apiCapabilitiesSampleDto.asByte) &&
        Objects.equals(this.asNullableByte, apiCapabilitiesSampleDto.asNullableByte) &&
        Objects.equals(this.asNullableByteNull, apiCapabilitiesSampleDto.asNullableByteNull) &&
        Objects.equals(this.asChar, apiCapabilitiesSampleDto.asChar) &&
        Objects.equals(this.asNullableChar, apiCapabilitiesSampleDto.asNullableChar) &&
        Objects.equals(this.asNullableCharNull, apiCapabilitiesSampleDto.asNullableCharNull) &&
        Objects.equals(this.asInt, apiCapabilitiesSampleDto.asInt) &&
        Objects.equals(this.asNullableInt, apiCapabilitiesSampleDto.asNullableInt) &&
        Objects.equals(this.asNullableIntNull, apiCapabilitiesSampleDto.asNullableIntNull) &&
        Objects.equals(this.asLong, apiCapabilitiesSampleDto.asLong) &&
        Objects.equals(this.asNullableLong, apiCapabilitiesSampleDto.asNullableLong) &&
        Objects.equals(this.asNullableLongNull, apiCapabilitiesSampleDto.asNullableLongNull) &&
        Objects.equals(this.asDouble, apiCapabilitiesSampleDto.asDouble) &&
        Objects.equals(this.asNullableDouble, apiCapabilitiesSampleDto.asNullableDouble) &&
        Objects.equals(this.asNullableDoubleNull, apiCapabilitiesSampleDto.asNullableDoubleNull) &&
        Objects.equals(this.asDecimal, apiCapabilitiesSampleDto.asDecimal) &&
        Objects.equals(this.asNullableDecimal, apiCapabilitiesSampleDto.asNullableDecimal) &&
        Objects.equals(this.asNullableDecimalNull, apiCapabilitiesSampleDto.asNullableDecimalNull) &&
        Objects.equals(this.asDateTime, apiCapabilitiesSampleDto.asDateTime) &&
        Objects.equals(this.asDateTimeNullable, apiCapabilitiesSampleDto.asDateTimeNullable) &&
        Objects.equals(this.asDateTimeNullableNull, apiCapabilitiesSampleDto.asDateTimeNullableNull) &&
        Objects.equals(this.asTimeSpan, apiCapabilitiesSampleDto.asTimeSpan) &&
        Objects.equals(this.asTimeSpanNullable, apiCapabilitiesSampleDto.asTimeSpanNullable) &&
        Objects.equals(this.asTimeSpanNullableNull, apiCapabilitiesSampleDto.asTimeSpanNullableNull) &&
        Arrays.equals(this.asArrayByte, apiCapabilitiesSampleDto.asArrayByte) &&
        Arrays.equals(this.asArrayByteNull, apiCapabilitiesSampleDto.asArrayByteNull) &&
        Objects.equals(this.asArrayChar, apiCapabilitiesSampleDto.asArrayChar) &&
        Objects.equals(this.asArrayCharNull, apiCapabilitiesSampleDto.asArrayCharNull) &&
        Objects.equals(this.asString, apiCapabilitiesSampleDto.asString) &&
        Objects.equals(this.asStringNull, apiCapabilitiesSampleDto.asStringNull) &&
        Objects.equals(this.asStringEmpty, apiCapabilitiesSampleDto.asStringEmpty) &&
        Objects.equals(this.asEnum, apiCapabilitiesSampleDto.asEnum) &&
        Objects.equals(this.asEnumNull, apiCapabilitiesSampleDto.asEnumNull);
  }

  @Override
  public int hashCode() {
    // Objects.hash puts the thirty-nine values in an array and combines them with Arrays.hashCode.
    // The byte arrays are first reduced to content hashes, so arrays that are equal under
    // Arrays.equals give equal hashes and hashCode stays consistent with equals. Every field is
    // mutable, so an object whose fields change after it is stored in a HashSet or used as a
    // HashMap key can no longer be found there.
    return Objects.hash(asGuid, asNullableGuid, asNullableGuidNull, asBool, asNullableBool, asNullableBoolNull, asByte, asNullableByte, asNullableByteNull, asChar, asNullableChar, asNullableCharNull, asInt, asNullableInt, asNullableIntNull, asLong, asNullableLong, asNullableLongNull, asDouble, asNullableDouble, asNullableDoubleNull, asDecimal, asNullableDecimal, asNullableDecimalNull, asDateTime, asDateTimeNullable, asDateTimeNullableNull, asTimeSpan, asTimeSpanNullable, asTimeSpanNullableNull, Arrays.hashCode(asArrayByte), Arrays.hashCode(asArrayByteNull), asArrayChar, asArrayCharNull, asString, asStringNull, asStringEmpty, asEnum, asEnumNull);
  }


  @Override
  public String toString() {
    // Builds multi-line text: a header, then one line per field in declaration order, each
    // indented four spaces as "name: value", then a closing brace.
    StringBuilder sb = new StringBuilder();
    // The class name is written as a literal, so the header reads the same for any subclass.
    sb.append("class ApiCapabilitiesSampleDto {\n");
    
    // Each value passes through toIndentedString, so a null prints as null and a multi-line value
    // keeps its later lines aligned under the field.
    sb.append("    asGuid: ").append(toIndentedString(asGuid)).append("\n");
    sb.append("    asNullableGuid: ").append(toIndentedString(asNullableGuid)).append("\n");
    sb.append("    asNullableGuidNull: ").append(toIndentedString(asNullableGuidNull)).append("\n");
    sb.append("    asBool: ").append(toIndentedString(asBool)).append("\n");
    sb.append("    asNullableBool: ").append(toIndentedString(asNullableBool)).append("\n");
    sb.append("    asNullableBoolNull: ").append(toIndentedString(asNullableBoolNull)).append("\n");
    sb.append("    asByte: ").append(toIndentedString(asByte)).append("\n");
    sb.append("    asNullableByte: ").append(toIndentedString(asNullableByte)).append("\n");
    sb.append("    asNullableByteNull: ").append(toIndentedString(asNullableByteNull)).append("\n");
    sb.append("    asChar: ").append(toIndentedString(asChar)).append("\n");
    sb.append("    asNullableChar: ").append(toIndentedString(asNullableChar)).append("\n");
    sb.append("    asNullableCharNull: ").append(toIndentedString(asNullableCharNull)).append("\n");
    sb.append("    asInt: ").append(toIndentedString(asInt)).append("\n");
    sb.append("    asNullableInt: ").append(toIndentedString(asNullableInt)).append("\n");
    sb.append("    asNullableIntNull: ").append(toIndentedString(asNullableIntNull)).append("\n");
    sb.append("    asLong: ").append(toIndentedString(asLong)).append("\n");
    sb.append("    asNullableLong: ").append(toIndentedString(asNullableLong)).append("\n");
    sb.append("    asNullableLongNull: ").append(toIndentedString(asNullableLongNull)).append("\n");
    sb.append("    asDouble: ").append(toIndentedString(asDouble)).append("\n");
    sb.append("    asNullableDouble: ").append(toIndentedString(asNullableDouble)).append("\n");
    sb.append("    asNullableDoubleNull: ").append(toIndentedString(asNullableDoubleNull)).append("\n");
    sb.append("    asDecimal: ").append(toIndentedString(asDecimal)).append("\n");
    sb.append("    asNullableDecimal: ").append(toIndentedString(asNullableDecimal)).append("\n");
    sb.append("    asNullableDecimalNull: ").append(toIndentedString(asNullableDecimalNull)).append("\n");
    sb.append("    asDateTime: ").append(toIndentedString(asDateTime)).append("\n");
    sb.append("    asDateTimeNullable: ").append(toIndentedString(asDateTimeNullable)).append("\n");
    sb.append("    asDateTimeNullableNull: ").append(toIndentedString(asDateTimeNullableNull)).append("\n");
    sb.append("    asTimeSpan: ").append(toIndentedString(asTimeSpan)).append("\n");
    sb.append("    asTimeSpanNullable: ").append(toIndentedString(asTimeSpanNullable)).append("\n");
    sb.append("    asTimeSpanNullableNull: ").append(toIndentedString(asTimeSpanNullableNull)).append("\n");
    sb.append("    asArrayByte: ").append(toIndentedString(asArrayByte)).append("\n");
    sb.append("    asArrayByteNull: ").append(toIndentedString(asArrayByteNull)).append("\n");
    // An ArrayList prints through its own toString, for example [a, b], and stays on this single
    // line unless an element contains a newline.
    sb.append("    asArrayChar: ").append(toIndentedString(asArrayChar)).append("\n");
    sb.append("    asArrayCharNull: ").append(toIndentedString(asArrayCharNull)).append("\n");
    sb.append("    asString: ").append(toIndentedString(asString)).append("\n");
    sb.append("    asStringNull: ").append(toIndentedString(asStringNull)).append("\n");
    sb.append("    asStringEmpty: ").append(toIndentedString(asStringEmpty)).append("\n");
    sb.append("    asEnum: ").append(toIndentedString(asEnum)).append("\n");
    sb.append("    asEnumNull: ").append(toIndentedString(asEnumNull)).append("\n");
    // No newline follows the closing brace, so the text ends at the brace.
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Handles null before toString is called on it, and returns the text null in its place.
    if (o == null) {
      return "null";
    }
    // Inserts four spaces after every newline and leaves the first line as it is, because that
    // line follows the label: "x\ny" becomes "x\n    y". A value with no newline comes back
    // unchanged from its toString.
    return o.toString().replace("\n", "\n    ");
  }

}
