/*
 * Wraps two POST requests on personal NTRIP mountpoints: one with no input that returns a
 * ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto, and one that sends a
 * CreateNtripPersonalMountpointForReceiverDeviceInput and returns the matching output. For each
 * endpoint, a ...Call method puts together the path, headers and body for the ApiClient in
 * localVarApiClient. The plain method takes the data from the WithHttpInfo method, which builds
 * the call with no callback and runs it with execute. The Async method builds the call with the
 * caller's callback, queues it with executeAsync and returns the Call. Both endpoints share the
 * one client field, so setApiClient redirects every request made after it.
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
import peltetro.client.model.CreateNtripPersonalMountpointForReceiverDeviceInput;
import peltetro.client.model.CreateNtripPersonalMountpointForReceiverDeviceOutput;
import peltetro.client.model.ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto;

import okhttp3.Call;

/**
 * Personal NTRIP mountpoints of the PelteTro open API.
 */
public class NtripPersonalMountpointsApi {
  /**
   * Single client used by both endpoints; it is replaced only through setApiClient.
   */
  private ApiClient localVarApiClient;

  public NtripPersonalMountpointsApi() {
    // Takes whatever Configuration.getDefaultApiClient returns at construction time and passes it
    // to the other constructor.
    this(Configuration.getDefaultApiClient());
  }

  public NtripPersonalMountpointsApi(ApiClient apiClient) {
    this.localVarApiClient = apiClient;
  }

  public ApiClient getApiClient() {
    return localVarApiClient;
  }

  public void setApiClient(ApiClient apiClient) {
    this.localVarApiClient = apiClient;
  }

  /**
   * Build call for apiOpenV1NtrippersonalmountpointsGetallntripmessagegroupsPost (POST /api/open/v1/NtripPersonalMountpoints/GetAllNtripMessageGroups)
   */
  public Call apiOpenV1NtrippersonalmountpointsGetallntripmessagegroupsPostCall(final ApiCallback _callback) throws ApiException {
    // This endpoint takes no input, yet a new empty Object rather than null is handed to buildCall
    // as the body.
    Object localVarPostBody = new Object();

    String localVarPath = "/api/open/v1/NtripPersonalMountpoints/GetAllNtripMessageGroups";

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();

    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    final String[] localVarAccepts = {
      "text/plain",
      "application/json",
      "text/json"
    };
    // When selectHeaderAccept returns null, the Accept header is left out instead of being set to
    // null.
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
    // Content-Type is put on every call, even with a null value, because there is no null check
    // like the one for Accept.
    localVarHeaderParams.put("Content-Type", localVarContentType);

    // Empty array: no auth scheme name is passed to buildCall for this request.
    String[] localVarAuthNames = new String[] {  };
    return localVarApiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, _callback);
  }

  public ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto apiOpenV1NtrippersonalmountpointsGetallntripmessagegroupsPost() throws ApiException {
    ApiResponse<ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto> localVarResp = apiOpenV1NtrippersonalmountpointsGetallntripmessagegroupsPostWithHttpInfo();
    // Only the deserialized data is returned; anything else the ApiResponse carries is dropped
    // here.
    return localVarResp.getData();
  }

  public ApiResponse<ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto> apiOpenV1NtrippersonalmountpointsGetallntripmessagegroupsPostWithHttpInfo() throws ApiException {
    // The callback is null because execute runs this call directly instead of queueing it.
    Call localVarCall = apiOpenV1NtrippersonalmountpointsGetallntripmessagegroupsPostCall(null);
    // The anonymous TypeToken subclass gives the Type of the list result, which execute uses to
    // deserialize the response body.
    Type localVarReturnType = new TypeToken<ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto>(){}.getType();
    return localVarApiClient.execute(localVarCall, localVarReturnType);
  }

  public Call apiOpenV1NtrippersonalmountpointsGetallntripmessagegroupsPostAsync(final ApiCallback<ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto> _callback) throws ApiException {
    // The caller's callback is given to the builder here and to executeAsync below, so both get
    // the same object.
    Call localVarCall = apiOpenV1NtrippersonalmountpointsGetallntripmessagegroupsPostCall(_callback);
    Type localVarReturnType = new TypeToken<ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto>(){}.getType();
    localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
    // The queued Call is returned so the caller can cancel it before the callback fires.
    return localVarCall;
  }

  /**
   * Build call for apiOpenV1NtrippersonalmountpointsGetorcreateprivatentrippersonalmountpointforreceiverdevicePost (POST /api/open/v1/NtripPersonalMountpoints/GetOrCreatePrivateNtripPersonalMountpointForReceiverDevice)
   */
  public Call apiOpenV1NtrippersonalmountpointsGetorcreateprivatentrippersonalmountpointforreceiverdevicePostCall(CreateNtripPersonalMountpointForReceiverDeviceInput createNtripPersonalMountpointForReceiverDeviceInput, final ApiCallback _callback) throws ApiException {
    // The caller's input is sent as the body as it is; no null check is made before buildCall.
    Object localVarPostBody = createNtripPersonalMountpointForReceiverDeviceInput;

    String localVarPath = "/api/open/v1/NtripPersonalMountpoints/GetOrCreatePrivateNtripPersonalMountpointForReceiverDevice";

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
    // Same builder arguments as the message-group call; only the path and the body differ.
    return localVarApiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, _callback);
  }

  public CreateNtripPersonalMountpointForReceiverDeviceOutput apiOpenV1NtrippersonalmountpointsGetorcreateprivatentrippersonalmountpointforreceiverdevicePost(CreateNtripPersonalMountpointForReceiverDeviceInput createNtripPersonalMountpointForReceiverDeviceInput) throws ApiException {
    ApiResponse<CreateNtripPersonalMountpointForReceiverDeviceOutput> localVarResp = apiOpenV1NtrippersonalmountpointsGetorcreateprivatentrippersonalmountpointforreceiverdevicePostWithHttpInfo(createNtripPersonalMountpointForReceiverDeviceInput);
    // Returns the output object from the response and drops the rest of the ApiResponse.
    return localVarResp.getData();
  }

  public ApiResponse<CreateNtripPersonalMountpointForReceiverDeviceOutput> apiOpenV1NtrippersonalmountpointsGetorcreateprivatentrippersonalmountpointforreceiverdevicePostWithHttpInfo(CreateNtripPersonalMountpointForReceiverDeviceInput createNtripPersonalMountpointForReceiverDeviceInput) throws ApiException {
    // Built without a callback, so the request is run by execute rather than queued.
    Call localVarCall = apiOpenV1NtrippersonalmountpointsGetorcreateprivatentrippersonalmountpointforreceiverdevicePostCall(createNtripPersonalMountpointForReceiverDeviceInput, null);
    // Gives the Type that execute needs to turn the JSON response into a
    // CreateNtripPersonalMountpointForReceiverDeviceOutput.
    Type localVarReturnType = new TypeToken<CreateNtripPersonalMountpointForReceiverDeviceOutput>(){}.getType();
    return localVarApiClient.execute(localVarCall, localVarReturnType);
  }

  public Call apiOpenV1NtrippersonalmountpointsGetorcreateprivatentrippersonalmountpointforreceiverdevicePostAsync(CreateNtripPersonalMountpointForReceiverDeviceInput createNtripPersonalMountpointForReceiverDeviceInput, final ApiCallback<CreateNtripPersonalMountpointForReceiverDeviceOutput> _callback) throws ApiException {
    // The same callback object is handed to buildCall and then to executeAsync.
    Call localVarCall = apiOpenV1NtrippersonalmountpointsGetorcreateprivatentrippersonalmountpointforreceiverdevicePostCall(createNtripPersonalMountpointForReceiverDeviceInput, _callback);
    Type localVarReturnType = new TypeToken<CreateNtripPersonalMountpointForReceiverDeviceOutput>(){}.getType();
    localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
    // Returning the Call lets the caller cancel this request while it is queued or running.
    return localVarCall;
  }
}
