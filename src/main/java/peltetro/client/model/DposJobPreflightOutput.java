/*
 * Holds the result of a job preflight as a Gson-mapped data object. It carries two lists, one of
 * CORS network entries and one of backend entries of type DposJobPreflightDposBackendDto, plus
 * three single values for the last or default backend, processing options and notification
 * options. Lists can be replaced whole or grown one item at a time through the add methods.
 * equals, hashCode and toString cover all five fields. toString nests the backend entries' own
 * multi-line output by re-indenting it.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DposJobPreflightOutput {

    public static final String SERIALIZED_NAME_CORS_NETWORKS = "corsNetworks";
    @SerializedName(SERIALIZED_NAME_CORS_NETWORKS)
    private List<DposJobPreflightCorsNetworkDto> corsNetworks = new ArrayList<>();


    public static final String SERIALIZED_NAME_DPOS_BACKENDS = "dposBackends";
    @SerializedName(SERIALIZED_NAME_DPOS_BACKENDS)
    private List<DposJobPreflightDposBackendDto> dposBackends = new ArrayList<>();


    public static final String SERIALIZED_NAME_LAST_OR_DEFAULT_DPOS_JOB_PROCESSING_BACKEND = "lastOrDefaultDposJobProcessingBackend";
    @SerializedName(SERIALIZED_NAME_LAST_OR_DEFAULT_DPOS_JOB_PROCESSING_BACKEND)
    private EntityReferenceIdentifier lastOrDefaultDposJobProcessingBackend = null;


    public static final String SERIALIZED_NAME_LAST_OR_DEFAULT_DPOS_JOB_PROCESSING_OPTIONS = "lastOrDefaultDposJobProcessingOptions";
    @SerializedName(SERIALIZED_NAME_LAST_OR_DEFAULT_DPOS_JOB_PROCESSING_OPTIONS)
    private DposProcessingOptionsDto lastOrDefaultDposJobProcessingOptions = null;


    public static final String SERIALIZED_NAME_LAST_OR_DEFAULT_NOTIFICATION_OPTIONS = "lastOrDefaultNotificationOptions";
    @SerializedName(SERIALIZED_NAME_LAST_OR_DEFAULT_NOTIFICATION_OPTIONS)
    private DposNotificationOptionsDto lastOrDefaultNotificationOptions = null;


    /**
     * Stores the caller's list reference without copying it. Items added later through
     * addCorsNetworksItem land in that same list, and the add throws if the list is unmodifiable.
     */
    public DposJobPreflightOutput corsNetworks(List<DposJobPreflightCorsNetworkDto> corsNetworks) {
        this.corsNetworks = corsNetworks;
        return this;
    }

    public DposJobPreflightOutput addCorsNetworksItem(DposJobPreflightCorsNetworkDto corsNetworksItem) {
        // Recreates the list if a setter has nulled it, so adding after setCorsNetworks(null)
        // gives a one-element list and does not throw.
        if (this.corsNetworks == null) {
            this.corsNetworks = new ArrayList<>();
        }
        this.corsNetworks.add(corsNetworksItem);
        return this;
    }

     /**
     * Get corsNetworks
     * @return corsNetworks
    **/
    @javax.annotation.Nullable
    public List<DposJobPreflightCorsNetworkDto> getCorsNetworks() {
        return corsNetworks;
    }


    public void setCorsNetworks(List<DposJobPreflightCorsNetworkDto> corsNetworks) {
        this.corsNetworks = corsNetworks;
    }


    public DposJobPreflightOutput dposBackends(List<DposJobPreflightDposBackendDto> dposBackends) {
        this.dposBackends = dposBackends;
        return this;
    }

    /**
     * Appends without checking for duplicates or null, since ArrayList accepts both. Adding the
     * same backend entry twice stores it twice, and equals counts both copies.
     */
    public DposJobPreflightOutput addDposBackendsItem(DposJobPreflightDposBackendDto dposBackendsItem) {
        if (this.dposBackends == null) {
            this.dposBackends = new ArrayList<>();
        }
        this.dposBackends.add(dposBackendsItem);
        return this;
    }

     /**
     * Get dposBackends
     * @return dposBackends
    **/
    @javax.annotation.Nullable
    public List<DposJobPreflightDposBackendDto> getDposBackends() {
        return dposBackends;
    }


    public void setDposBackends(List<DposJobPreflightDposBackendDto> dposBackends) {
        this.dposBackends = dposBackends;
    }


    /**
     * Assigns and returns this so calls chain, as the other fluent methods here do.
     */
    public DposJobPreflightOutput lastOrDefaultDposJobProcessingBackend(EntityReferenceIdentifier lastOrDefaultDposJobProcessingBackend) {
        this.lastOrDefaultDposJobProcessingBackend = lastOrDefaultDposJobProcessingBackend;
        return this;
    }

     /**
     * Get lastOrDefaultDposJobProcessingBackend
     * @return lastOrDefaultDposJobProcessingBackend
    **/
    @javax.annotation.Nullable
    public EntityReferenceIdentifier getLastOrDefaultDposJobProcessingBackend() {
        return lastOrDefaultDposJobProcessingBackend;
    }


    public void setLastOrDefaultDposJobProcessingBackend(EntityReferenceIdentifier lastOrDefaultDposJobProcessingBackend) {
        this.lastOrDefaultDposJobProcessingBackend = lastOrDefaultDposJobProcessingBackend;
    }


    public DposJobPreflightOutput lastOrDefaultDposJobProcessingOptions(DposProcessingOptionsDto lastOrDefaultDposJobProcessingOptions) {
        this.lastOrDefaultDposJobProcessingOptions = lastOrDefaultDposJobProcessingOptions;
        return this;
    }

     /**
     * Get lastOrDefaultDposJobProcessingOptions
     * @return lastOrDefaultDposJobProcessingOptions
    **/
    @javax.annotation.Nullable
    public DposProcessingOptionsDto getLastOrDefaultDposJobProcessingOptions() {
        return lastOrDefaultDposJobProcessingOptions;
    }


    public void setLastOrDefaultDposJobProcessingOptions(DposProcessingOptionsDto lastOrDefaultDposJobProcessingOptions) {
        this.lastOrDefaultDposJobProcessingOptions = lastOrDefaultDposJobProcessingOptions;
    }


    public DposJobPreflightOutput lastOrDefaultNotificationOptions(DposNotificationOptionsDto lastOrDefaultNotificationOptions) {
        this.lastOrDefaultNotificationOptions = lastOrDefaultNotificationOptions;
        return this;
    }

     /**
     * Get lastOrDefaultNotificationOptions
     * @return lastOrDefaultNotificationOptions
    **/
    @javax.annotation.Nullable
    public DposNotificationOptionsDto getLastOrDefaultNotificationOptions() {
        return lastOrDefaultNotificationOptions;
    }


    public void setLastOrDefaultNotificationOptions(DposNotificationOptionsDto lastOrDefaultNotificationOptions) {
        this.lastOrDefaultNotificationOptions = lastOrDefaultNotificationOptions;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact class match means an instance of a subclass is never equal to this class, even
        // with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DposJobPreflightOutput dposJobPreflightOutput = (DposJobPreflightOutput) o;
        // Lists are compared by size and then pairwise in order, using each element's own equals.
        // For dposBackends that is DposJobPreflightDposBackendDto.equals over its six fields. The
        // same entries in a different order make the two outputs unequal.
        return Objects.equals(this.corsNetworks, dposJobPreflightOutput.corsNetworks) &&
                Objects.equals(this.dposBackends, dposJobPreflightOutput.dposBackends) &&
                Objects.equals(this.lastOrDefaultDposJobProcessingBackend, dposJobPreflightOutput.lastOrDefaultDposJobProcessingBackend) &&
                Objects.equals(this.lastOrDefaultDposJobProcessingOptions, dposJobPreflightOutput.lastOrDefaultDposJobProcessingOptions) &&
                Objects.equals(this.lastOrDefaultNotificationOptions, dposJobPreflightOutput.lastOrDefaultNotificationOptions);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields equals compares. Each list's hash depends on its elements,
        // so mutating a list after the output is stored in a hash-based collection changes its
        // hash.
        return Objects.hash(corsNetworks, dposBackends, lastOrDefaultDposJobProcessingBackend, lastOrDefaultDposJobProcessingOptions, lastOrDefaultNotificationOptions);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DposJobPreflightOutput {\n");
        sb.append("    corsNetworks: ").append(toIndentedString(corsNetworks)).append("\n");
        // An ArrayList prints as its elements' toString results between square brackets, separated
        // by commas. Each backend entry contributes the multi-line text from its own toString,
        // which toIndentedString then shifts four spaces right after every newline.
        sb.append("    dposBackends: ").append(toIndentedString(dposBackends)).append("\n");
        sb.append("    lastOrDefaultDposJobProcessingBackend: ").append(toIndentedString(lastOrDefaultDposJobProcessingBackend)).append("\n");
        sb.append("    lastOrDefaultDposJobProcessingOptions: ").append(toIndentedString(lastOrDefaultDposJobProcessingOptions)).append("\n");
        sb.append("    lastOrDefaultNotificationOptions: ").append(toIndentedString(lastOrDefaultNotificationOptions)).append("\n");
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
        // With two nested levels, each level adds four spaces. A backend entry's field lines,
        // already indented four spaces inside that entry, end up indented eight spaces in this
        // output.
        return o.toString().replace("\n", "\n    ");
    }


}
