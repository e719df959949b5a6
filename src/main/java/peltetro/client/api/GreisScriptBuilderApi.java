/*
 * Sends one POST request that turns a GetConfigurationScriptFormattedInput into a
 * GetConfigurationScriptFormattedOutput, in three call styles that share one request builder. The
 * ...Call method puts together the path, headers and body and hands them to the ApiClient held in
 * localVarApiClient. The plain method takes the data from the WithHttpInfo method, which builds
 * the call with no callback and runs it with execute. The Async method builds the call with the
 * caller's callback and queues it with executeAsync. Every method reads the one client field when
 * it runs, so a later setApiClient changes where the next requests go.
 */
package peltetro.client.api;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import peltetro.client.ApiCallback;
import peltetro.client.ApiClient;
import peltetro.client.ApiException;
import peltetro.client.ApiResponse;
import peltetro.client.Configuration;
import peltetro.client.Pair;
import peltetro.client.model.GetConfigurationScriptFormattedInput;
import peltetro.client.model.GetConfigurationScriptFormattedOutput;

import okhttp3.Call;

/**
 * GREIS configuration scripts of the PelteTro open API.
 */
public class GreisScriptBuilderApi {
  /**
   * Client that builds and runs every request of this class; it is read again on each call.
   */
  private ApiClient localVarApiClient;

  public GreisScriptBuilderApi() {
    // Passes on to the one-argument constructor whatever Configuration.getDefaultApiClient returns
    // when this object is built.
    this(Configuration.getDefaultApiClient());
  }

  public GreisScriptBuilderApi(ApiClient apiClient) {
    this.localVarApiClient = apiClient;
  }

  public ApiClient getApiClient() {
    return localVarApiClient;
  }

  public void setApiClient(ApiClient apiClient) {
    this.localVarApiClient = apiClient;
  }

  /**
   * Build call for apiOpenV1GreisscriptbuilderGetformattedscriptPost (POST /api/open/v1/GreisScriptBuilder/GetFormattedScript)
   */
  public Call apiOpenV1GreisscriptbuilderGetformattedscriptPostCall(GetConfigurationScriptFormattedInput getConfigurationScriptFormattedInput, final ApiCallback _callback) throws ApiException {
    // The input object itself is the request body; it goes to buildCall unchanged, with no null
    // check here.
    Object localVarPostBody = getConfigurationScriptFormattedInput;

    String localVarPath = "/api/open/v1/GreisScriptBuilder/GetFormattedScript";

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();

    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    final String[] localVarAccepts = {
      "text/plain",
      "application/json",
      "text/json"
    };
    // The client picks one of the three accepted media types; when it returns null, no Accept
    // header is set at all.
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    final String[] localVarContentTypes = {
      "application/json-patch+json",
      "application/json",
      "text/json",
      "application/*+json"
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    // Unlike Accept, Content-Type is put even when selectHeaderContentType returns null.
    localVarHeaderParams.put("Content-Type", localVarContentType);

    // No auth scheme names are passed to buildCall for this endpoint.
    String[] localVarAuthNames = new String[] {  };
    return localVarApiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, _callback);
  }

  public GetConfigurationScriptFormattedOutput apiOpenV1GreisscriptbuilderGetformattedscriptPost(GetConfigurationScriptFormattedInput getConfigurationScriptFormattedInput) throws ApiException {
    ApiResponse<GetConfigurationScriptFormattedOutput> localVarResp = apiOpenV1GreisscriptbuilderGetformattedscriptPostWithHttpInfo(getConfigurationScriptFormattedInput);
    return localVarResp.getData();
  }

  public ApiResponse<GetConfigurationScriptFormattedOutput> apiOpenV1GreisscriptbuilderGetformattedscriptPostWithHttpInfo(GetConfigurationScriptFormattedInput getConfigurationScriptFormattedInput) throws ApiException {
    // The callback is null because this call is run by execute below rather than queued.
    Call localVarCall = apiOpenV1GreisscriptbuilderGetformattedscriptPostCall(getConfigurationScriptFormattedInput, null);
    // TypeToken gives the Type that execute uses to turn the response body into the output class.
    Type localVarReturnType = new TypeToken<GetConfigurationScriptFormattedOutput>(){}.getType();
    return localVarApiClient.execute(localVarCall, localVarReturnType);
  }

  public Call apiOpenV1GreisscriptbuilderGetformattedscriptPostAsync(GetConfigurationScriptFormattedInput getConfigurationScriptFormattedInput, final ApiCallback<GetConfigurationScriptFormattedOutput> _callback) throws ApiException {
    Call localVarCall = apiOpenV1GreisscriptbuilderGetformattedscriptPostCall(getConfigurationScriptFormattedInput, _callback);
    Type localVarReturnType = new TypeToken<GetConfigurationScriptFormattedOutput>(){}.getType();
    localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
    // The Call that was queued is returned, so the caller can cancel it or check its state while
    // the callback is pending.
    return localVarCall;
  }
}
