/*
 * Holds the fields of a job submission request and maps each one to a JSON key through Gson's
 * SerializedName, so serializing an instance yields an object with keys name,
 * sourceAssetsSelectionStartegy, collectOptions, processingBackend, processingOptions and
 * notificationOptions. Each field has a fluent method that sets it and returns the same instance,
 * so a request can be built in one chained expression, plus a plain getter and setter. The nested
 * option objects start as null and stay absent until a caller sets them. equals, hashCode and
 * toString all walk the same six fields, so a field added later has to be added to all three.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * The input to send to DPOS when submitting a new job
 */
public class DposJobSubmitInput {
  /**
   * Gson reads the key from this constant through the annotation below, so the Java field can be
   * renamed freely, but changing the string changes the JSON the receiver sees.
   */
  public static final String SERIALIZED_NAME_NAME = "name";
  @SerializedName(SERIALIZED_NAME_NAME)
  private String name;

  /**
   * The JSON key is exactly this constant's text; the getter, setter and fluent method names
   * mirror it, but renaming them would not change the key.
   */
  public static final String SERIALIZED_NAME_SOURCE_ASSETS_SELECTION_STARTEGY = "sourceAssetsSelectionStartegy";
  @SerializedName(SERIALIZED_NAME_SOURCE_ASSETS_SELECTION_STARTEGY)
  private DposJobSubmitSelectionStrategyDto sourceAssetsSelectionStartegy = null;

  public static final String SERIALIZED_NAME_COLLECT_OPTIONS = "collectOptions";
  @SerializedName(SERIALIZED_NAME_COLLECT_OPTIONS)
  private DposCollectOptionsDto collectOptions = null;

  public static final String SERIALIZED_NAME_PROCESSING_BACKEND = "processingBackend";
  @SerializedName(SERIALIZED_NAME_PROCESSING_BACKEND)
  private EntityReferenceIdentifier processingBackend = null;

  public static final String SERIALIZED_NAME_PROCESSING_OPTIONS = "processingOptions";
  @SerializedName(SERIALIZED_NAME_PROCESSING_OPTIONS)
  private DposProcessingOptionsDto processingOptions = null;

  public static final String SERIALIZED_NAME_NOTIFICATION_OPTIONS = "notificationOptions";
  @SerializedName(SERIALIZED_NAME_NOTIFICATION_OPTIONS)
  private DposNotificationOptionsDto notificationOptions = null;


  /**
   * Fluent setter that assigns and returns this, so calls chain, e.g. new
   * DposJobSubmitInput().name("a").processingOptions(opts); it overwrites any earlier value rather
   * than merging.
   */
  public DposJobSubmitInput name(String name) {
    this.name = name;
    return this;
  }

   /**
   * Get name
   * @return name
  **/
  @javax.annotation.Nullable
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }


  public DposJobSubmitInput sourceAssetsSelectionStartegy(DposJobSubmitSelectionStrategyDto sourceAssetsSelectionStartegy) {
    this.sourceAssetsSelectionStartegy = sourceAssetsSelectionStartegy;
    return this;
  }

   /**
   * Get sourceAssetsSelectionStartegy
   * @return sourceAssetsSelectionStartegy
  **/
  public DposJobSubmitSelectionStrategyDto getSourceAssetsSelectionStartegy() {
    return sourceAssetsSelectionStartegy;
  }

  public void setSourceAssetsSelectionStartegy(DposJobSubmitSelectionStrategyDto sourceAssetsSelectionStartegy) {
    this.sourceAssetsSelectionStartegy = sourceAssetsSelectionStartegy;
  }


  public DposJobSubmitInput collectOptions(DposCollectOptionsDto collectOptions) {
    this.collectOptions = collectOptions;
    return this;
  }

   /**
   * Get collectOptions
   * @return collectOptions
  **/
  public DposCollectOptionsDto getCollectOptions() {
    return collectOptions;
  }

  public void setCollectOptions(DposCollectOptionsDto collectOptions) {
    this.collectOptions = collectOptions;
  }


  public DposJobSubmitInput processingBackend(EntityReferenceIdentifier processingBackend) {
    this.processingBackend = processingBackend;
    return this;
  }

   /**
   * Get processingBackend
   * @return processingBackend
  **/
  public EntityReferenceIdentifier getProcessingBackend() {
    return processingBackend;
  }

  public void setProcessingBackend(EntityReferenceIdentifier processingBackend) {
    this.processingBackend = processingBackend;
  }


  public DposJobSubmitInput processingOptions(DposProcessingOptionsDto processingOptions) {
    this.processingOptions = processingOptions;
    return this;
  }

   /**
   * Get processingOptions
   * @return processingOptions
  **/
  public DposProcessingOptionsDto getProcessingOptions() {
    return processingOptions;
  }

  public void setProcessingOptions(DposProcessingOptionsDto processingOptions) {
    this.processingOptions = processingOptions;
  }


  public DposJobSubmitInput notificationOptions(DposNotificationOptionsDto notificationOptions) {
    this.notificationOptions = notificationOptions;
    return this;
  }

   /**
   * Get notificationOptions
   * @return notificationOptions
  **/
  public DposNotificationOptionsDto getNotificationOptions() {
    return notificationOptions;
  }

  public void setNotificationOptions(DposNotificationOptionsDto notificationOptions) {
    this.notificationOptions = notificationOptions;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass instead of using instanceof means an instance of a subclass never equals
    // a plain DposJobSubmitInput, even when all fields match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DposJobSubmitInput dposJobSubmitInput = (DposJobSubmitInput) o;
    // Objects.equals treats two nulls as equal, so two freshly built inputs with nothing set
    // compare equal; nested objects are compared through their own equals.
    return Objects.equals(this.name, dposJobSubmitInput.name) &&
        Objects.equals(this.sourceAssetsSelectionStartegy, dposJobSubmitInput.sourceAssetsSelectionStartegy) &&
        Objects.equals(this.collectOptions, dposJobSubmitInput.collectOptions) &&
        Objects.equals(this.processingBackend, dposJobSubmitInput.processingBackend) &&
        Objects.equals(this.processingOptions, dposJobSubmitInput.processingOptions) &&
        Objects.equals(this.notificationOptions, dposJobSubmitInput.notificationOptions);
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, so equal inputs share a hash code; changing
    // a field after using the instance as a HashMap key changes its hash.
    return Objects.hash(name, sourceAssetsSelectionStartegy, collectOptions, processingBackend, processingOptions, notificationOptions);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DposJobSubmitInput {\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    sourceAssetsSelectionStartegy: ").append(toIndentedString(sourceAssetsSelectionStartegy)).append("\n");
    sb.append("    collectOptions: ").append(toIndentedString(collectOptions)).append("\n");
    sb.append("    processingBackend: ").append(toIndentedString(processingBackend)).append("\n");
    sb.append("    processingOptions: ").append(toIndentedString(processingOptions)).append("\n");
    sb.append("    notificationOptions: ").append(toIndentedString(notificationOptions)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the text null instead of throwing.
    if (o == null) {
      return "null";
    }
    // Indents the continuation lines of a nested toString by four spaces, e.g. "class X {\n    a:
    // 1\n}" becomes "class X {\n        a: 1\n    }", so nested fields sit one level deeper than
    // this object's own.
    return o.toString().replace("\n", "\n    ");
  }

}
