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
import peltetro.client.model.ListResultDtoOfApiCapabilitiesSampleDto;

import okhttp3.Call;

/**
 * Covers three endpoints: GET GetAll, plus POST ThrowsUserFriendly and ThrowsValidation, which
 * return no body.
 */
public class ApiCapabilitiesApi {
  private ApiClient localVarApiClient;

  public ApiCapabilitiesApi() {
    this(Configuration.getDefaultApiClient());
  }

  public ApiCapabilitiesApi(ApiClient apiClient) {
    this.localVarApiClient = apiClient;
  }

  public ApiClient getApiClient() {
    return localVarApiClient;
  }

  public void setApiClient(ApiClient apiClient) {
    this.localVarApiClient = apiClient;
  }

  /**
   * Build call for apiOpenV1ApicapabilitiesGetallGet
   * @param _callback Callback for upload/download progress
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call apiOpenV1ApicapabilitiesGetallGetCall(final ApiCallback _callback) throws ApiException {
    // Even this GET passes a bare Object as the body to buildCall.
    Object localVarPostBody = new Object();

    // create path and map variables
    String localVarPath = "/api/open/v1/ApiCapabilities/GetAll";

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
    // The Accept header is set only when selectHeaderAccept picks one of the listed types.
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    final String[] localVarContentTypes = {
    };
    // No content types are listed. Whatever selectHeaderContentType returns for an empty array is
    // put, even null.
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    localVarHeaderParams.put("Content-Type", localVarContentType);

    // Empty, so the request is sent without authentication.
    String[] localVarAuthNames = new String[] {  };
    return localVarApiClient.buildCall(localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, _callback);
  }

  @SuppressWarnings("rawtypes")
  private Call apiOpenV1ApicapabilitiesGetallGetValidateBeforeCall(final ApiCallback _callback) throws ApiException {
    
    Call call = apiOpenV1ApicapabilitiesGetallGetCall(_callback);
    return call;

  }

    /**
     * @return ListResultDtoOfApiCapabilitiesSampleDto
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ListResultDtoOfApiCapabilitiesSampleDto apiOpenV1ApicapabilitiesGetallGet() throws ApiException {
        ApiResponse<ListResultDtoOfApiCapabilitiesSampleDto> localVarResp = apiOpenV1ApicapabilitiesGetallGetWithHttpInfo();
        return localVarResp.getData();
    }

    /**
     * @return ApiResponse&lt;ListResultDtoOfApiCapabilitiesSampleDto&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<ListResultDtoOfApiCapabilitiesSampleDto> apiOpenV1ApicapabilitiesGetallGetWithHttpInfo() throws ApiException {
        // A null callback means no upload or download progress is reported.
        Call call = apiOpenV1ApicapabilitiesGetallGetValidateBeforeCall(null);
        // TypeToken keeps the generic target type for deserialising the list result.
        Type localVarReturnType = new TypeToken<ListResultDtoOfApiCapabilitiesSampleDto>(){}.getType();
        return localVarApiClient.execute(call, localVarReturnType);
    }

    /**
     * (asynchronously)
     * 
     * @param _callback The callback to be executed when the API call finishes
     * @return The request call
     * @throws ApiException If fail to process the API call, e.g. serializing the request body object
     */
    public Call apiOpenV1ApicapabilitiesGetallGetAsync(final ApiCallback<ListResultDtoOfApiCapabilitiesSampleDto> _callback) throws ApiException {

        Call call = apiOpenV1ApicapabilitiesGetallGetValidateBeforeCall(_callback);
        Type localVarReturnType = new TypeToken<ListResultDtoOfApiCapabilitiesSampleDto>(){}.getType();
        // Returns right away; the result or failure reaches _callback.
        localVarApiClient.executeAsync(call, localVarReturnType, _callback);
        return call;
    }
  /**
   * Build call for apiOpenV1ApicapabilitiesThrowsuserfriendlyPost
   * @param _callback Callback for upload/download progress
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call apiOpenV1ApicapabilitiesThrowsuserfriendlyPostCall(final ApiCallback _callback) throws ApiException {
    Object localVarPostBody = new Object();

    // create path and map variables
    String localVarPath = "/api/open/v1/ApiCapabilities/ThrowsUserFriendly";

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();

    Map<String, String> localVarHeaderParams = new HashMap<String, String>();

    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    // No Accept types are listed for this endpoint. Whether an Accept header is sent depends on
    // selectHeaderAccept's handling of an empty array.
    final String[] localVarAccepts = {
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    final String[] localVarContentTypes = {
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    localVarHeaderParams.put("Content-Type", localVarContentType);

    String[] localVarAuthNames = new String[] {  };
    return localVarApiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, _callback);
  }

  @SuppressWarnings("rawtypes")
  private Call apiOpenV1ApicapabilitiesThrowsuserfriendlyPostValidateBeforeCall(final ApiCallback _callback) throws ApiException {
    
    Call call = apiOpenV1ApicapabilitiesThrowsuserfriendlyPostCall(_callback);
    return call;

  }

    /**
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public void apiOpenV1ApicapabilitiesThrowsuserfriendlyPost() throws ApiException {
        // The response is discarded; failure shows only as a thrown ApiException.
        apiOpenV1ApicapabilitiesThrowsuserfriendlyPostWithHttpInfo();
    }

    /**
     * @return ApiResponse&lt;Void&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<Void> apiOpenV1ApicapabilitiesThrowsuserfriendlyPostWithHttpInfo() throws ApiException {
        Call call = apiOpenV1ApicapabilitiesThrowsuserfriendlyPostValidateBeforeCall(null);
        // No return type is passed, so no response body is deserialised.
        return localVarApiClient.execute(call);
    }

    /**
     * (asynchronously)
     * 
     * @param _callback The callback to be executed when the API call finishes
     * @return The request call
     * @throws ApiException If fail to process the API call, e.g. serializing the request body object
     */
    public Call apiOpenV1ApicapabilitiesThrowsuserfriendlyPostAsync(final ApiCallback<Void> _callback) throws ApiException {

        Call call = apiOpenV1ApicapabilitiesThrowsuserfriendlyPostValidateBeforeCall(_callback);
        // Without a return type, there is nothing to deserialise for _callback.
        localVarApiClient.executeAsync(call, _callback);
        return call;
    }
  /**
   * Build call for apiOpenV1ApicapabilitiesThrowsvalidationPost
   * @param _callback Callback for upload/download progress
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call apiOpenV1ApicapabilitiesThrowsvalidationPostCall(final ApiCallback _callback) throws ApiException {
    Object localVarPostBody = new Object();

    // create path and map variables
    String localVarPath = "/api/open/v1/ApiCapabilities/ThrowsValidation";

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();

    Map<String, String> localVarHeaderParams = new HashMap<String, String>();

    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    // Same as ThrowsUserFriendly: no Accept types, since no data is expected back.
    final String[] localVarAccepts = {
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    final String[] localVarContentTypes = {
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    localVarHeaderParams.put("Content-Type", localVarContentType);

    String[] localVarAuthNames = new String[] {  };
    return localVarApiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, _callback);
  }

  @SuppressWarnings("rawtypes")
  private Call apiOpenV1ApicapabilitiesThrowsvalidationPostValidateBeforeCall(final ApiCallback _callback) throws ApiException {
    
    Call call = apiOpenV1ApicapabilitiesThrowsvalidationPostCall(_callback);
    return call;

  }

    /**
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public void apiOpenV1ApicapabilitiesThrowsvalidationPost() throws ApiException {
        // The response is discarded; only the thrown ApiException reports the outcome.
        apiOpenV1ApicapabilitiesThrowsvalidationPostWithHttpInfo();
    }

    /**
     * @return ApiResponse&lt;Void&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<Void> apiOpenV1ApicapabilitiesThrowsvalidationPostWithHttpInfo() throws ApiException {
        Call call = apiOpenV1ApicapabilitiesThrowsvalidationPostValidateBeforeCall(null);
        // No return type is passed, so no response body is deserialised.
        return localVarApiClient.execute(call);
    }

    /**
     * (asynchronously)
     * 
     * @param _callback The callback to be executed when the API call finishes
     * @return The request call
     * @throws ApiException If fail to process the API call, e.g. serializing the request body object
     */
    public Call apiOpenV1ApicapabilitiesThrowsvalidationPostAsync(final ApiCallback<Void> _callback) throws ApiException {

        Call call = apiOpenV1ApicapabilitiesThrowsvalidationPostValidateBeforeCall(_callback);
        // Returns right away; the callback receives no deserialised data.
        localVarApiClient.executeAsync(call, _callback);
        return call;
    }
}
