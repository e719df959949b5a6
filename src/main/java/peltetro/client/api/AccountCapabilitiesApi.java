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
import peltetro.client.model.GetAccountCapabilitiesOutput;

import okhttp3.Call;

/**
 * Wraps POST /api/open/v1/AccountCapabilities/GetAll. Every call goes through localVarApiClient,
 * which setApiClient can replace at any time.
 */
public class AccountCapabilitiesApi {
  private ApiClient localVarApiClient;

  public AccountCapabilitiesApi() {
    this(Configuration.getDefaultApiClient());
  }

  public AccountCapabilitiesApi(ApiClient apiClient) {
    this.localVarApiClient = apiClient;
  }

  public ApiClient getApiClient() {
    return localVarApiClient;
  }

  public void setApiClient(ApiClient apiClient) {
    this.localVarApiClient = apiClient;
  }

  /**
   * Build call for apiOpenV1AccountcapabilitiesGetallPost
   * @param _callback Callback for upload/download progress
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call apiOpenV1AccountcapabilitiesGetallPostCall(final ApiCallback _callback) throws ApiException {
    // The endpoint takes no parameters; a bare Object is passed as the body.
    Object localVarPostBody = new Object();

    // create path and map variables
    String localVarPath = "/api/open/v1/AccountCapabilities/GetAll";

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();

    Map<String, String> localVarHeaderParams = new HashMap<String, String>();

    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    final String[] localVarAccepts = {
      "text/plain",
      "application/json",
      "text/json"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    // The Accept header is added only when selectHeaderAccept returns a value.
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    final String[] localVarContentTypes = {
    };
    // No content types are listed, so the value depends entirely on how selectHeaderContentType
    // treats an empty array. It is put even if null.
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    localVarHeaderParams.put("Content-Type", localVarContentType);

    // Empty, so no authentication scheme is applied.
    String[] localVarAuthNames = new String[] {  };
    return localVarApiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, _callback);
  }

  @SuppressWarnings("rawtypes")
  private Call apiOpenV1AccountcapabilitiesGetallPostValidateBeforeCall(final ApiCallback _callback) throws ApiException {
    
    Call call = apiOpenV1AccountcapabilitiesGetallPostCall(_callback);
    return call;

  }

    /**
     * @return GetAccountCapabilitiesOutput
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public GetAccountCapabilitiesOutput apiOpenV1AccountcapabilitiesGetallPost() throws ApiException {
        ApiResponse<GetAccountCapabilitiesOutput> localVarResp = apiOpenV1AccountcapabilitiesGetallPostWithHttpInfo();
        return localVarResp.getData();
    }

    /**
     * @return ApiResponse&lt;GetAccountCapabilitiesOutput&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<GetAccountCapabilitiesOutput> apiOpenV1AccountcapabilitiesGetallPostWithHttpInfo() throws ApiException {
        // The synchronous path passes a null callback, so no progress is reported.
        Call call = apiOpenV1AccountcapabilitiesGetallPostValidateBeforeCall(null);
        // TypeToken keeps the generic target type for deserialising the response.
        Type localVarReturnType = new TypeToken<GetAccountCapabilitiesOutput>(){}.getType();
        return localVarApiClient.execute(call, localVarReturnType);
    }

    /**
     * (asynchronously)
     * 
     * @param _callback The callback to be executed when the API call finishes
     * @return The request call
     * @throws ApiException If fail to process the API call, e.g. serializing the request body object
     */
    public Call apiOpenV1AccountcapabilitiesGetallPostAsync(final ApiCallback<GetAccountCapabilitiesOutput> _callback) throws ApiException {

        Call call = apiOpenV1AccountcapabilitiesGetallPostValidateBeforeCall(_callback);
        Type localVarReturnType = new TypeToken<GetAccountCapabilitiesOutput>(){}.getType();
        // Returns right away; the result or failure reaches _callback.
        localVarApiClient.executeAsync(call, localVarReturnType, _callback);
        return call;
    }
}
