/*
 * Wraps three POST endpoints for device sign-in, token refresh and logout around one ApiClient.
 * Each endpoint has a ...Call method that sets path, query, Accept and Content-Type and asks the
 * client to build an unexecuted Call. Three callers are built on it. The plain method returns only
 * the data. The WithHttpInfo method runs it synchronously and also gives status and headers. The
 * Async method enqueues it and reports through the callback. Errors surface as ApiException from
 * the sync forms and through the callback's onFailure from the async forms.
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
import peltetro.client.model.AuthDeviceInput;
import peltetro.client.model.AuthResult;
import peltetro.client.model.RefreshTokenModel;

import okhttp3.Call;

/**
 * Device token sign-in of the PelteTro open API: connect a device, refresh its token, log out.
 */
public class DeviceTokenAuthApi {
  /**
   * Filled from Configuration when the object is built, so a later setDefaultApiClient does not
   * affect instances that already exist.
   */
  private ApiClient localVarApiClient;

  public DeviceTokenAuthApi() {
    this(Configuration.getDefaultApiClient());
  }

  public DeviceTokenAuthApi(ApiClient apiClient) {
    this.localVarApiClient = apiClient;
  }

  public ApiClient getApiClient() {
    return localVarApiClient;
  }

  public void setApiClient(ApiClient apiClient) {
    this.localVarApiClient = apiClient;
  }

  /**
   * Build call for apiOpenV1DevicetokenauthConnectdevicePost (POST /api/open/v1/DeviceTokenAuth/ConnectDevice)
   */
  public Call apiOpenV1DevicetokenauthConnectdevicePostCall(AuthDeviceInput authDeviceInput, final ApiCallback _callback) throws ApiException {
    // buildRequest serialises this with Gson; a null input is sent as an empty body because the
    // method is POST.
    Object localVarPostBody = authDeviceInput;

    String localVarPath = "/api/open/v1/DeviceTokenAuth/ConnectDevice";

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();

    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    final String[] localVarAccepts = {
      "text/plain",
      "application/json",
      "text/json"
    };
    // Of these three only application/json matches the client's JSON pattern, so the Accept header
    // is application/json.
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
    // application/json-patch+json is first and matches the subtype+json pattern, so it becomes the
    // body's media type.
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    // This entry does not become a header; buildRequest reads it as the body's media type.
    localVarHeaderParams.put("Content-Type", localVarContentType);

    String[] localVarAuthNames = new String[] {  };
    // The request is built now but not sent; the callback is passed along but does not run at this
    // point.
    return localVarApiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, _callback);
  }

  public AuthResult apiOpenV1DevicetokenauthConnectdevicePost(AuthDeviceInput authDeviceInput) throws ApiException {
    // Returns null when the server answers 204 or with an empty body.
    ApiResponse<AuthResult> localVarResp = apiOpenV1DevicetokenauthConnectdevicePostWithHttpInfo(authDeviceInput);
    return localVarResp.getData();
  }

  public ApiResponse<AuthResult> apiOpenV1DevicetokenauthConnectdevicePostWithHttpInfo(AuthDeviceInput authDeviceInput) throws ApiException {
    Call localVarCall = apiOpenV1DevicetokenauthConnectdevicePostCall(authDeviceInput, null);
    // The anonymous TypeToken subclass keeps the generic type at run time so Gson can map the
    // unwrapped result to AuthResult.
    Type localVarReturnType = new TypeToken<AuthResult>(){}.getType();
    return localVarApiClient.execute(localVarCall, localVarReturnType);
  }

  public Call apiOpenV1DevicetokenauthConnectdevicePostAsync(AuthDeviceInput authDeviceInput, final ApiCallback<AuthResult> _callback) throws ApiException {
    // The same callback is given to both the build and the enqueue steps; only executeAsync
    // invokes it.
    Call localVarCall = apiOpenV1DevicetokenauthConnectdevicePostCall(authDeviceInput, _callback);
    Type localVarReturnType = new TypeToken<AuthResult>(){}.getType();
    localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
    // The Call is returned so the caller can cancel it while it is queued or running.
    return localVarCall;
  }

  /**
   * Build call for apiOpenV1DevicetokenauthLogoutPost (POST /api/open/v1/DeviceTokenAuth/Logout)
   */
  public Call apiOpenV1DevicetokenauthLogoutPostCall(final ApiCallback _callback) throws ApiException {
    // An empty object is sent as {} so the POST carries a JSON body.
    Object localVarPostBody = new Object();

    String localVarPath = "/api/open/v1/DeviceTokenAuth/Logout";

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
    localVarHeaderParams.put("Content-Type", localVarContentType);

    String[] localVarAuthNames = new String[] {  };
    return localVarApiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, _callback);
  }

  public void apiOpenV1DevicetokenauthLogoutPost() throws ApiException {
    // The response is discarded; only a non-2xx status, through ApiException, reaches the caller.
    apiOpenV1DevicetokenauthLogoutPostWithHttpInfo();
  }

  public ApiResponse<Void> apiOpenV1DevicetokenauthLogoutPostWithHttpInfo() throws ApiException {
    Call localVarCall = apiOpenV1DevicetokenauthLogoutPostCall(null);
    // Without a return type handleResponse returns null data, so only status and headers are of
    // use here.
    return localVarApiClient.execute(localVarCall);
  }

  public Call apiOpenV1DevicetokenauthLogoutPostAsync(final ApiCallback<Void> _callback) throws ApiException {
    Call localVarCall = apiOpenV1DevicetokenauthLogoutPostCall(_callback);
    // With no return type the callback's onSuccess receives null as its result.
    localVarApiClient.executeAsync(localVarCall, _callback);
    return localVarCall;
  }

  /**
   * Build call for apiOpenV1DevicetokenauthRefreshtokenPost (POST /api/open/v1/DeviceTokenAuth/RefreshToken)
   */
  public Call apiOpenV1DevicetokenauthRefreshtokenPostCall(String refreshToken, RefreshTokenModel refreshTokenModel, final ApiCallback _callback) throws ApiException {
    // The token can go both as a query parameter and inside this body; either may be null.
    Object localVarPostBody = refreshTokenModel;

    String localVarPath = "/api/open/v1/DeviceTokenAuth/RefreshToken";

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    if (refreshToken != null) {
      // Skipped only for null: an empty token still adds a pair, which yields "?refreshToken=" in
      // the URL.
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("refreshToken", refreshToken));
    }

    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    final String[] localVarAccepts = {
      "text/plain",
      "application/json",
      "text/json"
    };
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
    localVarHeaderParams.put("Content-Type", localVarContentType);

    String[] localVarAuthNames = new String[] {  };
    return localVarApiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, _callback);
  }

  public AuthResult apiOpenV1DevicetokenauthRefreshtokenPost(String refreshToken, RefreshTokenModel refreshTokenModel) throws ApiException {
    // Same flow as the connect call: a non-2xx status throws, and 204 gives null.
    ApiResponse<AuthResult> localVarResp = apiOpenV1DevicetokenauthRefreshtokenPostWithHttpInfo(refreshToken, refreshTokenModel);
    return localVarResp.getData();
  }

  public ApiResponse<AuthResult> apiOpenV1DevicetokenauthRefreshtokenPostWithHttpInfo(String refreshToken, RefreshTokenModel refreshTokenModel) throws ApiException {
    Call localVarCall = apiOpenV1DevicetokenauthRefreshtokenPostCall(refreshToken, refreshTokenModel, null);
    Type localVarReturnType = new TypeToken<AuthResult>(){}.getType();
    return localVarApiClient.execute(localVarCall, localVarReturnType);
  }

  public Call apiOpenV1DevicetokenauthRefreshtokenPostAsync(String refreshToken, RefreshTokenModel refreshTokenModel, final ApiCallback<AuthResult> _callback) throws ApiException {
    // Errors while building, such as a malformed base path, are thrown here; errors after sending
    // go to _callback.onFailure.
    Call localVarCall = apiOpenV1DevicetokenauthRefreshtokenPostCall(refreshToken, refreshTokenModel, _callback);
    Type localVarReturnType = new TypeToken<AuthResult>(){}.getType();
    localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
    return localVarCall;
  }
}
