package peltetro.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Server object of which the app reads no member; kept as a type of the fields that hold it.
 */
public class ConnectionEndpointCredentials {

}
