/*
 * Gson data model that points at an entity by its kind (target) and a UUID, plus an isEmpty flag.
 * target and refId have both fluent methods that return this for chaining and plain setters.
 * isEmpty has only a getter, so it is set only when Gson fills the private field from JSON.
 * equals, hashCode and toString all work over the same three fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class EntityReferenceIdentifier {
    public static final String SERIALIZED_NAME_TARGET = "target";
    @SerializedName(SERIALIZED_NAME_TARGET)
    private EntityReferenceTarget target;

    public static final String SERIALIZED_NAME_REF_ID = "refId";
    @SerializedName(SERIALIZED_NAME_REF_ID)
    private java.util.UUID refId;

    public static final String SERIALIZED_NAME_IS_EMPTY = "isEmpty";
    /**
     * No setter or fluent method writes this field, so it stays null unless a JSON "isEmpty" key
     * is parsed into it.
     */
    @SerializedName(SERIALIZED_NAME_IS_EMPTY)
    private Boolean isEmpty;


    /**
     * Returns this so calls chain, for example new
     * EntityReferenceIdentifier().target(EntityReferenceTarget.User).refId(id).
     */
    public EntityReferenceIdentifier target(EntityReferenceTarget target) {
        this.target = target;
        return this;
    }

     /**
     * Get target
     * @return target
    **/
    @javax.annotation.Nullable
    public EntityReferenceTarget getTarget() {
        return target;
    }

    public void setTarget(EntityReferenceTarget target) {
        this.target = target;
    }


    public EntityReferenceIdentifier refId(java.util.UUID refId) {
        this.refId = refId;
        return this;
    }

     /**
     * Get refId
     * @return refId
    **/
    @javax.annotation.Nullable
    public java.util.UUID getRefId() {
        return refId;
    }

    public void setRefId(java.util.UUID refId) {
        this.refId = refId;
    }

     /**
     * Get isEmpty
     * @return isEmpty
    **/
    @javax.annotation.Nullable
    public Boolean getIsEmpty() {
        return isEmpty;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The check compares getClass() rather than using instanceof, so a subclass instance never
        // equals a base instance, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EntityReferenceIdentifier entityReferenceIdentifier = (EntityReferenceIdentifier) o;
        return Objects.equals(target, entityReferenceIdentifier.target) &&
            Objects.equals(refId, entityReferenceIdentifier.refId) &&
            Objects.equals(isEmpty, entityReferenceIdentifier.isEmpty);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects hash alike. Null
        // fields are allowed.
        return Objects.hash(target, refId, isEmpty);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class EntityReferenceIdentifier {\n");
        sb.append("    target: ").append(toIndentedString(target)).append("\n");
        sb.append("    refId: ").append(toIndentedString(refId)).append("\n");
        sb.append("    isEmpty: ").append(toIndentedString(isEmpty)).append("\n");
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
        // Shifts the lines of a nested multi-line toString by four spaces so they line up under
        // the field label. A single-line value comes back unchanged.
        return o.toString().replace("\n", "\n    ");
    }

}
