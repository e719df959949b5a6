/*
 * Holds the state of one job as a Gson-mapped data object with eleven nullable fields. The fields
 * are an id, source and artifact asset counts and byte lengths, a status, an info text, a
 * duration, a sequence number, a progress value and an artifact asset mask. Each field has a
 * chaining method that sets it and returns this, plus a plain getter and setter. No call order or
 * validation ties the fields together. equals and hashCode compare all eleven fields, and toString
 * prints them as labelled lines.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class DposJobStateDto {

    public static final String SERIALIZED_NAME_ID = "id";
    @SerializedName(SERIALIZED_NAME_ID)
    private Long id;


    public static final String SERIALIZED_NAME_SOURCE_ASSETS_CONTENT_LENGTH = "sourceAssetsContentLength";
    /**
     * The four asset counters are stored as given, and nothing in this class relates a count to a
     * content length.
     */
    @SerializedName(SERIALIZED_NAME_SOURCE_ASSETS_CONTENT_LENGTH)
    private Long sourceAssetsContentLength;


    public static final String SERIALIZED_NAME_SOURCE_ASSETS_COUNT = "sourceAssetsCount";
    @SerializedName(SERIALIZED_NAME_SOURCE_ASSETS_COUNT)
    private Long sourceAssetsCount;


    public static final String SERIALIZED_NAME_ARTIFACT_ASSETS_CONTENT_LENGTH = "artifactAssetsContentLength";
    @SerializedName(SERIALIZED_NAME_ARTIFACT_ASSETS_CONTENT_LENGTH)
    private Long artifactAssetsContentLength;


    public static final String SERIALIZED_NAME_ARTIFACT_ASSETS_COUNT = "artifactAssetsCount";
    @SerializedName(SERIALIZED_NAME_ARTIFACT_ASSETS_COUNT)
    private Long artifactAssetsCount;


    public static final String SERIALIZED_NAME_STATUS = "status";
    @SerializedName(SERIALIZED_NAME_STATUS)
    private DposJobExecutionStatus status;


    public static final String SERIALIZED_NAME_INFO = "info";
    @SerializedName(SERIALIZED_NAME_INFO)
    private String info;


    public static final String SERIALIZED_NAME_DURATION = "duration";
    @SerializedName(SERIALIZED_NAME_DURATION)
    private Long duration;


    public static final String SERIALIZED_NAME_SEQ_NO = "seqNo";
    /**
     * seqNo and progress are Integer while the counters above are Long. This matters when callers
     * unbox them or compare them across types, because Long.equals never matches an Integer.
     */
    @SerializedName(SERIALIZED_NAME_SEQ_NO)
    private Integer seqNo;


    public static final String SERIALIZED_NAME_PROGRESS = "progress";
    @SerializedName(SERIALIZED_NAME_PROGRESS)
    private Integer progress;


    public static final String SERIALIZED_NAME_ARTIFACT_ASSETS_MASK = "artifactAssetsMask";
    @SerializedName(SERIALIZED_NAME_ARTIFACT_ASSETS_MASK)
    private DposArtifactAssetType artifactAssetsMask;


    /**
     * Assigns and returns this, so a state can be built in one expression: new
     * DposJobStateDto().id(7L).progress(40).info(s) fills three fields on the same instance.
     */
    public DposJobStateDto id(Long id) {
        this.id = id;
        return this;
    }

     /**
     * Get id
     * @return id
    **/
    @javax.annotation.Nullable
    public Long getId() {
        return id;
    }


    public void setId(Long id) {
        this.id = id;
    }


    public DposJobStateDto sourceAssetsContentLength(Long sourceAssetsContentLength) {
        this.sourceAssetsContentLength = sourceAssetsContentLength;
        return this;
    }

     /**
     * Get sourceAssetsContentLength
     * @return sourceAssetsContentLength
    **/
    @javax.annotation.Nullable
    public Long getSourceAssetsContentLength() {
        return sourceAssetsContentLength;
    }


    public void setSourceAssetsContentLength(Long sourceAssetsContentLength) {
        this.sourceAssetsContentLength = sourceAssetsContentLength;
    }


    public DposJobStateDto sourceAssetsCount(Long sourceAssetsCount) {
        this.sourceAssetsCount = sourceAssetsCount;
        return this;
    }

     /**
     * Get sourceAssetsCount
     * @return sourceAssetsCount
    **/
    @javax.annotation.Nullable
    public Long getSourceAssetsCount() {
        return sourceAssetsCount;
    }


    public void setSourceAssetsCount(Long sourceAssetsCount) {
        this.sourceAssetsCount = sourceAssetsCount;
    }


    public DposJobStateDto artifactAssetsContentLength(Long artifactAssetsContentLength) {
        this.artifactAssetsContentLength = artifactAssetsContentLength;
        return this;
    }

     /**
     * Get artifactAssetsContentLength
     * @return artifactAssetsContentLength
    **/
    @javax.annotation.Nullable
    public Long getArtifactAssetsContentLength() {
        return artifactAssetsContentLength;
    }


    public void setArtifactAssetsContentLength(Long artifactAssetsContentLength) {
        this.artifactAssetsContentLength = artifactAssetsContentLength;
    }


    public DposJobStateDto artifactAssetsCount(Long artifactAssetsCount) {
        this.artifactAssetsCount = artifactAssetsCount;
        return this;
    }

     /**
     * Get artifactAssetsCount
     * @return artifactAssetsCount
    **/
    @javax.annotation.Nullable
    public Long getArtifactAssetsCount() {
        return artifactAssetsCount;
    }


    public void setArtifactAssetsCount(Long artifactAssetsCount) {
        this.artifactAssetsCount = artifactAssetsCount;
    }


    public DposJobStateDto status(DposJobExecutionStatus status) {
        this.status = status;
        return this;
    }

     /**
     * Get status
     * @return status
    **/
    @javax.annotation.Nullable
    public DposJobExecutionStatus getStatus() {
        return status;
    }


    public void setStatus(DposJobExecutionStatus status) {
        this.status = status;
    }


    public DposJobStateDto info(String info) {
        this.info = info;
        return this;
    }

     /**
     * Get info
     * @return info
    **/
    @javax.annotation.Nullable
    public String getInfo() {
        return info;
    }


    public void setInfo(String info) {
        this.info = info;
    }


    public DposJobStateDto duration(Long duration) {
        this.duration = duration;
        return this;
    }

     /**
     * Get duration
     * @return duration
    **/
    @javax.annotation.Nullable
    public Long getDuration() {
        return duration;
    }


    public void setDuration(Long duration) {
        this.duration = duration;
    }


    public DposJobStateDto seqNo(Integer seqNo) {
        this.seqNo = seqNo;
        return this;
    }

     /**
     * Get seqNo
     * @return seqNo
    **/
    @javax.annotation.Nullable
    public Integer getSeqNo() {
        return seqNo;
    }


    public void setSeqNo(Integer seqNo) {
        this.seqNo = seqNo;
    }


    /**
     * Any Integer, including negatives or values above 100, is stored unchanged, since the setter
     * does no range checking.
     */
    public DposJobStateDto progress(Integer progress) {
        this.progress = progress;
        return this;
    }

     /**
     * Get progress
     * @return progress
    **/
    @javax.annotation.Nullable
    public Integer getProgress() {
        return progress;
    }


    public void setProgress(Integer progress) {
        this.progress = progress;
    }


    public DposJobStateDto artifactAssetsMask(DposArtifactAssetType artifactAssetsMask) {
        this.artifactAssetsMask = artifactAssetsMask;
        return this;
    }

     /**
     * Get artifactAssetsMask
     * @return artifactAssetsMask
    **/
    @javax.annotation.Nullable
    public DposArtifactAssetType getArtifactAssetsMask() {
        return artifactAssetsMask;
    }


    public void setArtifactAssetsMask(DposArtifactAssetType artifactAssetsMask) {
        this.artifactAssetsMask = artifactAssetsMask;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Returns true for the same reference. The exact getClass check means subclass instances
        // are never equal to this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DposJobStateDto dposJobStateDto = (DposJobStateDto) o;
        // Objects.equals compares the boxed numbers by value, so two distinct Long objects holding
        // 5000 match here. Comparing the getters' results with == could fail for such values,
        // because Long.valueOf caches only a small range.
        return Objects.equals(this.id, dposJobStateDto.id) &&
                Objects.equals(this.sourceAssetsContentLength, dposJobStateDto.sourceAssetsContentLength) &&
                Objects.equals(this.sourceAssetsCount, dposJobStateDto.sourceAssetsCount) &&
                Objects.equals(this.artifactAssetsContentLength, dposJobStateDto.artifactAssetsContentLength) &&
                Objects.equals(this.artifactAssetsCount, dposJobStateDto.artifactAssetsCount) &&
                Objects.equals(this.status, dposJobStateDto.status) &&
                Objects.equals(this.info, dposJobStateDto.info) &&
                Objects.equals(this.duration, dposJobStateDto.duration) &&
                Objects.equals(this.seqNo, dposJobStateDto.seqNo) &&
                Objects.equals(this.progress, dposJobStateDto.progress) &&
                Objects.equals(this.artifactAssetsMask, dposJobStateDto.artifactAssetsMask);
    }

    @Override
    public int hashCode() {
        // Uses the same eleven fields as equals, so equal states hash equally. Objects.hash builds
        // a varargs array on each call, and null fields add nothing except the multiply step.
        return Objects.hash(id, sourceAssetsContentLength, sourceAssetsCount, artifactAssetsContentLength, artifactAssetsCount, status, info, duration, seqNo, progress, artifactAssetsMask);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DposJobStateDto {\n");
        // Numbers print through their toString, so an id of 42 gives the line "    id: 42", and
        // unset fields print null. Because the info text goes through toIndentedString, a
        // multi-line info stays indented under its label.
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    sourceAssetsContentLength: ").append(toIndentedString(sourceAssetsContentLength)).append("\n");
        sb.append("    sourceAssetsCount: ").append(toIndentedString(sourceAssetsCount)).append("\n");
        sb.append("    artifactAssetsContentLength: ").append(toIndentedString(artifactAssetsContentLength)).append("\n");
        sb.append("    artifactAssetsCount: ").append(toIndentedString(artifactAssetsCount)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    info: ").append(toIndentedString(info)).append("\n");
        sb.append("    duration: ").append(toIndentedString(duration)).append("\n");
        sb.append("    seqNo: ").append(toIndentedString(seqNo)).append("\n");
        sb.append("    progress: ").append(toIndentedString(progress)).append("\n");
        sb.append("    artifactAssetsMask: ").append(toIndentedString(artifactAssetsMask)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // For an info text of two lines, a newline followed by four spaces replaces the newline,
        // so the second line lines up with the other field lines. A null value becomes the word
        // null.
        return o.toString().replace("\n", "\n    ");
    }


}
