/*
 * Carries the settings for creating a field mountpoint and is sent as a JSON body, with each key
 * taken from its SERIALIZED_NAME constant. It holds two Coordinates values, an antenna model
 * string, an Integer group id, an AntennaInputMode and three Boolean flags. Each field can be set
 * by a chaining method or a void setter and read by a getter, and none of them is validated. All
 * fields start null, and the boxed types keep null distinct from false or zero. equals, hashCode
 * and toString each cover all eight fields.
 */
package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class CreatePersonalNtripFieldMountpointInput {
    /**
     * arp and apc share the type Coordinates. equals compares them by position, so swapping the
     * two values makes otherwise identical objects unequal.
     */
    public static final String SERIALIZED_NAME_ARP = "arp";
    @SerializedName(SERIALIZED_NAME_ARP)
    private Coordinates arp;

    public static final String SERIALIZED_NAME_APC = "apc";
    @SerializedName(SERIALIZED_NAME_APC)
    private Coordinates apc;

    public static final String SERIALIZED_NAME_ANTENNA_MODEL = "antennaModel";
    @SerializedName(SERIALIZED_NAME_ANTENNA_MODEL)
    private String antennaModel;

    /**
     * Boxed Integer, so an unset id stays null rather than 0, and null and 0 compare unequal in
     * equals.
     */
    public static final String SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_ID = "ntripMessageGroupId";
    @SerializedName(SERIALIZED_NAME_NTRIP_MESSAGE_GROUP_ID)
    private Integer ntripMessageGroupId;

    /**
     * Boxed Boolean with three states: true, false, or null when never set. The same holds for the
     * two flags below.
     */
    public static final String SERIALIZED_NAME_IS_SEND_ECEF_ON_CLIENT_CONNECT = "isSendEcefOnClientConnect";
    @SerializedName(SERIALIZED_NAME_IS_SEND_ECEF_ON_CLIENT_CONNECT)
    private Boolean isSendEcefOnClientConnect;

    public static final String SERIALIZED_NAME_ANTENNA_INPUT = "antennaInput";
    @SerializedName(SERIALIZED_NAME_ANTENNA_INPUT)
    private AntennaInputMode antennaInput;

    public static final String SERIALIZED_NAME_IS_CONFIGURATION_AUTO_PROPAGATED = "isConfigurationAutoPropagated";
    @SerializedName(SERIALIZED_NAME_IS_CONFIGURATION_AUTO_PROPAGATED)
    private Boolean isConfigurationAutoPropagated;

    public static final String SERIALIZED_NAME_IS_CONFIGURATION_BEING_TRACKED = "isConfigurationBeingTracked";
    @SerializedName(SERIALIZED_NAME_IS_CONFIGURATION_BEING_TRACKED)
    private Boolean isConfigurationBeingTracked;

    /**
     * Returns this, so one expression can set several fields, e.g. new
     * CreatePersonalNtripFieldMountpointInput().arp(a).apc(b).antennaModel("m").
     */
    public CreatePersonalNtripFieldMountpointInput arp(Coordinates arp) {

        this.arp = arp;
        return this;
    }

    public Coordinates getArp() {
        return arp;
    }

    public void setArp(Coordinates arp) {
        this.arp = arp;
    }

    public CreatePersonalNtripFieldMountpointInput apc(Coordinates apc) {

        this.apc = apc;
        return this;
    }

    public Coordinates getApc() {
        return apc;
    }

    public void setApc(Coordinates apc) {
        this.apc = apc;
    }

    public CreatePersonalNtripFieldMountpointInput antennaModel(String antennaModel) {

        this.antennaModel = antennaModel;
        return this;
    }

    public String getAntennaModel() {
        return antennaModel;
    }

    public void setAntennaModel(String antennaModel) {
        this.antennaModel = antennaModel;
    }

    public CreatePersonalNtripFieldMountpointInput ntripMessageGroupId(Integer ntripMessageGroupId) {

        this.ntripMessageGroupId = ntripMessageGroupId;
        return this;
    }

    public Integer getNtripMessageGroupId() {
        return ntripMessageGroupId;
    }

    public void setNtripMessageGroupId(Integer ntripMessageGroupId) {
        this.ntripMessageGroupId = ntripMessageGroupId;
    }

    public CreatePersonalNtripFieldMountpointInput isSendEcefOnClientConnect(Boolean isSendEcefOnClientConnect) {

        this.isSendEcefOnClientConnect = isSendEcefOnClientConnect;
        return this;
    }

    public Boolean getIsSendEcefOnClientConnect() {
        return isSendEcefOnClientConnect;
    }

    public void setIsSendEcefOnClientConnect(Boolean isSendEcefOnClientConnect) {
        this.isSendEcefOnClientConnect = isSendEcefOnClientConnect;
    }

    public CreatePersonalNtripFieldMountpointInput antennaInput(AntennaInputMode antennaInput) {

        this.antennaInput = antennaInput;
        return this;
    }

    @Nullable
    public AntennaInputMode getAntennaInput() {
        return antennaInput;
    }

    public void setAntennaInput(AntennaInputMode antennaInput) {
        this.antennaInput = antennaInput;
    }

    /**
     * Like the other chaining methods, this one stores the argument as given, so passing null
     * clears the flag back to its unset state.
     */
    public CreatePersonalNtripFieldMountpointInput isConfigurationAutoPropagated(Boolean isConfigurationAutoPropagated) {

        this.isConfigurationAutoPropagated = isConfigurationAutoPropagated;
        return this;
    }

    public Boolean getIsConfigurationAutoPropagated() {
        return isConfigurationAutoPropagated;
    }

    public void setIsConfigurationAutoPropagated(Boolean isConfigurationAutoPropagated) {
        this.isConfigurationAutoPropagated = isConfigurationAutoPropagated;
    }

    public CreatePersonalNtripFieldMountpointInput isConfigurationBeingTracked(Boolean isConfigurationBeingTracked) {

        this.isConfigurationBeingTracked = isConfigurationBeingTracked;
        return this;
    }

    public Boolean getIsConfigurationBeingTracked() {
        return isConfigurationBeingTracked;
    }

    public void setIsConfigurationBeingTracked(Boolean isConfigurationBeingTracked) {
        this.isConfigurationBeingTracked = isConfigurationBeingTracked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Checking the exact class means a subclass instance is never equal to an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CreatePersonalNtripFieldMountpointInput createPersonalNtripFieldMountpointInput = (CreatePersonalNtripFieldMountpointInput) o;
        // Compares all eight fields with Objects.equals, which is null-safe. Two instances that
        // differ only in one flag being null versus false are unequal.
        return Objects.equals(this.arp, createPersonalNtripFieldMountpointInput.arp)
                && Objects.equals(this.apc, createPersonalNtripFieldMountpointInput.apc)
                && Objects.equals(this.antennaModel, createPersonalNtripFieldMountpointInput.antennaModel)
                && Objects.equals(this.ntripMessageGroupId, createPersonalNtripFieldMountpointInput.ntripMessageGroupId)
                && Objects.equals(this.isSendEcefOnClientConnect,
                        createPersonalNtripFieldMountpointInput.isSendEcefOnClientConnect)
                && Objects.equals(this.antennaInput, createPersonalNtripFieldMountpointInput.antennaInput)
                && Objects.equals(this.isConfigurationAutoPropagated,
                        createPersonalNtripFieldMountpointInput.isConfigurationAutoPropagated)
                && Objects.equals(this.isConfigurationBeingTracked,
                        createPersonalNtripFieldMountpointInput.isConfigurationBeingTracked);
    }

    @Override
    public int hashCode() {
        // Uses the same eight fields as equals, so equal instances always hash alike. Changing a
        // field while the object sits in a HashSet or is a HashMap key strands it under its old
        // hash.
        return Objects.hash(arp, apc, antennaModel, ntripMessageGroupId, isSendEcefOnClientConnect, antennaInput,
                isConfigurationAutoPropagated, isConfigurationBeingTracked);
    }

    @Override
    public String toString() {
        // Each field goes on its own labelled line, and nested Coordinates output is re-indented
        // by toIndentedString.
        StringBuilder sb = new StringBuilder();
        sb.append("class CreatePersonalNtripFieldMountpointInput {\n");
        sb.append("    arp: ").append(toIndentedString(arp)).append("\n");
        sb.append("    apc: ").append(toIndentedString(apc)).append("\n");
        sb.append("    antennaModel: ").append(toIndentedString(antennaModel)).append("\n");
        sb.append("    ntripMessageGroupId: ").append(toIndentedString(ntripMessageGroupId)).append("\n");
        sb.append("    isSendEcefOnClientConnect: ").append(toIndentedString(isSendEcefOnClientConnect)).append("\n");
        sb.append("    antennaInput: ").append(toIndentedString(antennaInput)).append("\n");
        sb.append("    isConfigurationAutoPropagated: ").append(toIndentedString(isConfigurationAutoPropagated))
                .append("\n");
        sb.append("    isConfigurationBeingTracked: ").append(toIndentedString(isConfigurationBeingTracked))
                .append("\n");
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
        // Indents every line after the first by four spaces, so "x\ny" prints as "x\n    y"
        // beneath its label.
        return o.toString().replace("\n", "\n    ");
    }

}
