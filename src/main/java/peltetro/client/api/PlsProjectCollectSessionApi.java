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
import peltetro.client.model.CreatePlsProjectCollectSessionDto;
import peltetro.client.model.EntityDtoOfInt64;
import peltetro.client.model.GetAllPlsProjectCollectSessionsInput;
import peltetro.client.model.MergePlsProjectCollectSessionAssetsInput;
import peltetro.client.model.PagedResultDtoOfPlsProjectCollectSessionViewDto;
import peltetro.client.model.PlsProjectCollectSessionViewDto;

import okhttp3.Call;

/**
 * Client for the collect-session endpoints under /api/open/v1/PlsProjectCollectSession. Each
 * operation comes as a ...Call builder, a private ...ValidateBeforeCall step, blocking plain and
 * WithHttpInfo methods, and an ...Async variant. The blocking methods pass a null callback. The
 * async ones pass the caller's callback to both buildCall and executeAsync.
 */
public class PlsProjectCollectSessionApi {
    /**
     * This field is not final, and every request method reads it when invoked, so setApiClient
     * affects only requests started afterwards.
     */
    private ApiClient localVarApiClient;

    public PlsProjectCollectSessionApi() {
        // This uses whatever Configuration.getDefaultApiClient() returns when the instance is
        // constructed; later changes to the default are not picked up by this instance.
        this(Configuration.getDefaultApiClient());
    }

    public PlsProjectCollectSessionApi(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return localVarApiClient;
    }

    public void setApiClient(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    /**
     * 创建采集会话
     *
     * @param createPlsProjectCollectSessionDto  (optional)
     * @return Call to execute
     * @throws ApiException           If fail to serialize the request body object
     */
    public Call apiOpenV1PlsprojectcollectsessionCreatePostCall(CreatePlsProjectCollectSessionDto createPlsProjectCollectSessionDto, final ApiCallback _callback) throws ApiException {
        // The body may be null because the parameter is optional. It is handed to buildCall as is,
        // and serialization for the chosen Content-Type happens there, which is why this method
        // declares ApiException.
        Object localVarPostBody = createPlsProjectCollectSessionDto;
        ArrayList<Pair> queryParams = new ArrayList();
        ArrayList<Pair> collectionQueryParams = new ArrayList();
        Map<String, String> headerParams = new HashMap<>();
        HashMap<String, Object> cookieParams = new HashMap();

        // Accept is added only when the client selects a non-null value, but Content-Type below is
        // put unconditionally.
        final String[] localVarAccepts = { "text/plain", "application/json", "text/json" };
        final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) headerParams.put("Accept", localVarAccept);
        final String[] localVarContentTypes = { "application/json-patch+json", "application/json", "text/json", "application/_*+json" };
        final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
        headerParams.put("Content-Type", localVarContentType);
        // The array is empty, so no named auth scheme is applied to this request.
        String[] authNames = new String[] {  };
        return localVarApiClient.buildCall("/api/open/v1/PlsProjectCollectSession/Create", "POST", queryParams, collectionQueryParams, localVarPostBody, headerParams, cookieParams, authNames, _callback);
    }

    /**
     * There are no required parameters, so nothing is checked before building, and a null DTO goes
     * straight through.
     */
    private Call apiOpenV1PlsprojectcollectsessionCreatePostValidateBeforeCall(CreatePlsProjectCollectSessionDto createPlsProjectCollectSessionDto, final ApiCallback _callback) throws ApiException {
        
        Call call = apiOpenV1PlsprojectcollectsessionCreatePostCall(createPlsProjectCollectSessionDto, _callback);
        return call;

    }

    /**
     * 创建采集会话
     *
     * @param createPlsProjectCollectSessionDto  (optional)
     * @return PlsProjectCollectSessionViewDto
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public PlsProjectCollectSessionViewDto apiOpenV1PlsprojectcollectsessionCreatePost(CreatePlsProjectCollectSessionDto createPlsProjectCollectSessionDto) throws ApiException {
        // This returns only the deserialized body. Use the WithHttpInfo variant when the status
        // code or headers are needed.
        ApiResponse<PlsProjectCollectSessionViewDto> localVarResp = apiOpenV1PlsprojectcollectsessionCreatePostWithHttpInfo(createPlsProjectCollectSessionDto);
        return localVarResp.getData();
    }

    /**
     * 创建采集会话
     *
     * @param createPlsProjectCollectSessionDto  (optional)
     * @return ApiResponse&lt;PlsProjectCollectSessionViewDto&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<PlsProjectCollectSessionViewDto> apiOpenV1PlsprojectcollectsessionCreatePostWithHttpInfo(CreatePlsProjectCollectSessionDto createPlsProjectCollectSessionDto) throws ApiException {
        Call call = apiOpenV1PlsprojectcollectsessionCreatePostValidateBeforeCall(createPlsProjectCollectSessionDto, null);
        // The anonymous TypeToken subclass captures the target type for Gson at runtime. Keep it
        // in step with the method's return type, or the body is deserialized into the wrong class.
        Type localVarReturnType = new TypeToken<PlsProjectCollectSessionViewDto>(){}.getType();
        return localVarApiClient.execute(call, localVarReturnType);
    }

    /**
     * 创建采集会话 (asynchronously)
     *
     * @param createPlsProjectCollectSessionDto  (optional)
     * @param _callback         The callback to be executed when the API call finishes
     * @return The request call
     * @throws ApiException If fail to process the API call, e.g. serializing the request body object
     */
    public Call apiOpenV1PlsprojectcollectsessionCreatePostAsync(CreatePlsProjectCollectSessionDto createPlsProjectCollectSessionDto, final ApiCallback<PlsProjectCollectSessionViewDto> _callback) throws ApiException {

        // The same callback instance is given to buildCall here and to executeAsync below.
        Call call = apiOpenV1PlsprojectcollectsessionCreatePostValidateBeforeCall(createPlsProjectCollectSessionDto, _callback);
        Type localVarReturnType = new TypeToken<PlsProjectCollectSessionViewDto>(){}.getType();
        localVarApiClient.executeAsync(call, localVarReturnType, _callback);
        // executeAsync has already been given this Call, and an OkHttp Call can be executed only
        // once. Keep the returned Call for cancel(), not for another execute.
        return call;
    }
    /**
     * 删除会话
     *
     * @param id  (optional)
     * @return Call to execute
     * @throws ApiException           If fail to serialize the request body object
     */
    public Call apiOpenV1PlsprojectcollectsessionDeleteDeleteCall(Long id, final ApiCallback _callback) throws ApiException {
        // Unlike the other operations, Delete sends an empty Object rather than a request DTO as
        // its body. The id travels in the query string instead.
        Object localVarPostBody = new Object();
        List<Pair> queryParams = new ArrayList<>();
        ArrayList<Pair> collectionQueryParams = new ArrayList();
        // A null id adds no Id pair, so the DELETE goes out with no query parameters. For example,
        // id = 42 adds the single pair Id=42.
        if (id != null)
            queryParams.addAll(localVarApiClient.parameterToPair("Id", id));

        Map<String, String> headerParams = new HashMap<>();
        HashMap<String, Object> cookieParams = new HashMap();

        // Both media-type lists are empty for this endpoint, so the Accept and Content-Type values
        // depend entirely on what the client's selectors return for an empty array.
        final String[] localVarAccepts = {
        };
        final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) headerParams.put("Accept", localVarAccept);

        final String[] localVarContentTypes = {
        };
        final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
        headerParams.put("Content-Type", localVarContentType);
        String[] authNames = new String[] {  };
        return localVarApiClient.buildCall("/api/open/v1/PlsProjectCollectSession/Delete", "DELETE", queryParams, collectionQueryParams, localVarPostBody, headerParams, cookieParams, authNames, _callback);
    }

    private Call apiOpenV1PlsprojectcollectsessionDeleteDeleteValidateBeforeCall(Long id, final ApiCallback _callback) throws ApiException {
        
        Call call = apiOpenV1PlsprojectcollectsessionDeleteDeleteCall(id, _callback);
        return call;

    }

    /**
     * 删除会话
     *
     * @param id  (optional)
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public void apiOpenV1PlsprojectcollectsessionDeleteDelete(Long id) throws ApiException {
        // The ApiResponse is discarded, but failures still surface as ApiException.
        apiOpenV1PlsprojectcollectsessionDeleteDeleteWithHttpInfo(id);
    }

    /**
     * 删除会话
     *
     * @param id  (optional)
     * @return ApiResponse&lt;Void&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<Void> apiOpenV1PlsprojectcollectsessionDeleteDeleteWithHttpInfo(Long id) throws ApiException {
        Call call = apiOpenV1PlsprojectcollectsessionDeleteDeleteValidateBeforeCall(id, null);
        // No return type is passed, so the body is not deserialized. Because the response type is
        // Void, getData() can only ever be null.
        return localVarApiClient.execute(call);
    }

    /**
     * 删除会话 (asynchronously)
     *
     * @param id  (optional)
     * @param _callback         The callback to be executed when the API call finishes
     * @return The request call
     * @throws ApiException If fail to process the API call, e.g. serializing the request body object
     */
    public Call apiOpenV1PlsprojectcollectsessionDeleteDeleteAsync(Long id, final ApiCallback<Void> _callback) throws ApiException {

        Call call = apiOpenV1PlsprojectcollectsessionDeleteDeleteValidateBeforeCall(id, _callback);
        // This passes no return type, matching ApiCallback<Void>, so any result handed to the
        // callback can only be null.
        localVarApiClient.executeAsync(call, _callback);
        return call;
    }
    /**
     * 获取会话
     *
     * @param entityDtoOfInt64  (optional)
     * @return Call to execute
     * @throws ApiException           If fail to serialize the request body object
     */
    public Call apiOpenV1PlsprojectcollectsessionGetPostCall(EntityDtoOfInt64 entityDtoOfInt64, final ApiCallback _callback) throws ApiException {
        // Get sends the id wrapped in an EntityDtoOfInt64 JSON body via POST, unlike Delete, which
        // sends an Id query parameter.
        Object localVarPostBody = entityDtoOfInt64;
        ArrayList<Pair> queryParams = new ArrayList();
        ArrayList<Pair> collectionQueryParams = new ArrayList();
        Map<String, String> headerParams = new HashMap<>();
        HashMap<String, Object> cookieParams = new HashMap();

        final String[] localVarAccepts = { "text/plain", "application/json", "text/json" };
        final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) headerParams.put("Accept", localVarAccept);
        final String[] localVarContentTypes = { "application/json-patch+json", "application/json", "text/json", "application/_*+json" };
        final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
        headerParams.put("Content-Type", localVarContentType);
        String[] authNames = new String[] {  };
        // Although this is a read, it uses POST because the lookup key is in the body.
        return localVarApiClient.buildCall("/api/open/v1/PlsProjectCollectSession/Get", "POST", queryParams, collectionQueryParams, localVarPostBody, headerParams, cookieParams, authNames, _callback);
    }

    private Call apiOpenV1PlsprojectcollectsessionGetPostValidateBeforeCall(EntityDtoOfInt64 entityDtoOfInt64, final ApiCallback _callback) throws ApiException {
        
        Call call = apiOpenV1PlsprojectcollectsessionGetPostCall(entityDtoOfInt64, _callback);
        return call;

    }

    /**
     * 获取会话
     *
     * @param entityDtoOfInt64  (optional)
     * @return PlsProjectCollectSessionViewDto
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public PlsProjectCollectSessionViewDto apiOpenV1PlsprojectcollectsessionGetPost(EntityDtoOfInt64 entityDtoOfInt64) throws ApiException {
        ApiResponse<PlsProjectCollectSessionViewDto> localVarResp = apiOpenV1PlsprojectcollectsessionGetPostWithHttpInfo(entityDtoOfInt64);
        return localVarResp.getData();
    }

    /**
     * 获取会话
     *
     * @param entityDtoOfInt64  (optional)
     * @return ApiResponse&lt;PlsProjectCollectSessionViewDto&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<PlsProjectCollectSessionViewDto> apiOpenV1PlsprojectcollectsessionGetPostWithHttpInfo(EntityDtoOfInt64 entityDtoOfInt64) throws ApiException {
        Call call = apiOpenV1PlsprojectcollectsessionGetPostValidateBeforeCall(entityDtoOfInt64, null);
        Type localVarReturnType = new TypeToken<PlsProjectCollectSessionViewDto>(){}.getType();
        return localVarApiClient.execute(call, localVarReturnType);
    }

    /**
     * 获取会话 (asynchronously)
     *
     * @param entityDtoOfInt64  (optional)
     * @param _callback         The callback to be executed when the API call finishes
     * @return The request call
     * @throws ApiException If fail to process the API call, e.g. serializing the request body object
     */
    public Call apiOpenV1PlsprojectcollectsessionGetPostAsync(EntityDtoOfInt64 entityDtoOfInt64, final ApiCallback<PlsProjectCollectSessionViewDto> _callback) throws ApiException {

        Call call = apiOpenV1PlsprojectcollectsessionGetPostValidateBeforeCall(entityDtoOfInt64, _callback);
        Type localVarReturnType = new TypeToken<PlsProjectCollectSessionViewDto>(){}.getType();
        localVarApiClient.executeAsync(call, localVarReturnType, _callback);
        return call;
    }
    /**
     * 获取部分或全部会话
     *
     * @param getAllPlsProjectCollectSessionsInput  (optional)
     * @return Call to execute
     * @throws ApiException           If fail to serialize the request body object
     */
    public Call apiOpenV1PlsprojectcollectsessionGetallPostCall(GetAllPlsProjectCollectSessionsInput getAllPlsProjectCollectSessionsInput, final ApiCallback _callback) throws ApiException {
        // The filter object is optional, and a null body is passed through unchanged.
        Object localVarPostBody = getAllPlsProjectCollectSessionsInput;
        ArrayList<Pair> queryParams = new ArrayList();
        ArrayList<Pair> collectionQueryParams = new ArrayList();
        Map<String, String> headerParams = new HashMap<>();
        HashMap<String, Object> cookieParams = new HashMap();

        final String[] localVarAccepts = { "text/plain", "application/json", "text/json" };
        final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) headerParams.put("Accept", localVarAccept);
        final String[] localVarContentTypes = { "application/json-patch+json", "application/json", "text/json", "application/_*+json" };
        final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
        headerParams.put("Content-Type", localVarContentType);
        String[] authNames = new String[] {  };
        return localVarApiClient.buildCall("/api/open/v1/PlsProjectCollectSession/GetAll", "POST", queryParams, collectionQueryParams, localVarPostBody, headerParams, cookieParams, authNames, _callback);
    }

    private Call apiOpenV1PlsprojectcollectsessionGetallPostValidateBeforeCall(GetAllPlsProjectCollectSessionsInput getAllPlsProjectCollectSessionsInput, final ApiCallback _callback) throws ApiException {
        
        Call call = apiOpenV1PlsprojectcollectsessionGetallPostCall(getAllPlsProjectCollectSessionsInput, _callback);
        return call;

    }

    /**
     * 获取部分或全部会话
     *
     * @param getAllPlsProjectCollectSessionsInput  (optional)
     * @return PagedResultDtoOfPlsProjectCollectSessionViewDto
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public PagedResultDtoOfPlsProjectCollectSessionViewDto apiOpenV1PlsprojectcollectsessionGetallPost(GetAllPlsProjectCollectSessionsInput getAllPlsProjectCollectSessionsInput) throws ApiException {
        ApiResponse<PagedResultDtoOfPlsProjectCollectSessionViewDto> localVarResp = apiOpenV1PlsprojectcollectsessionGetallPostWithHttpInfo(getAllPlsProjectCollectSessionsInput);
        return localVarResp.getData();
    }

    /**
     * 获取部分或全部会话
     *
     * @param getAllPlsProjectCollectSessionsInput  (optional)
     * @return ApiResponse&lt;PagedResultDtoOfPlsProjectCollectSessionViewDto&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<PagedResultDtoOfPlsProjectCollectSessionViewDto> apiOpenV1PlsprojectcollectsessionGetallPostWithHttpInfo(GetAllPlsProjectCollectSessionsInput getAllPlsProjectCollectSessionsInput) throws ApiException {
        Call call = apiOpenV1PlsprojectcollectsessionGetallPostValidateBeforeCall(getAllPlsProjectCollectSessionsInput, null);
        // The response is a PagedResultDtoOfPlsProjectCollectSessionViewDto wrapper, not a bare
        // list, so the type token must name the paged type.
        Type localVarReturnType = new TypeToken<PagedResultDtoOfPlsProjectCollectSessionViewDto>(){}.getType();
        return localVarApiClient.execute(call, localVarReturnType);
    }

    /**
     * 获取部分或全部会话 (asynchronously)
     *
     * @param getAllPlsProjectCollectSessionsInput  (optional)
     * @param _callback         The callback to be executed when the API call finishes
     * @return The request call
     * @throws ApiException If fail to process the API call, e.g. serializing the request body object
     */
    public Call apiOpenV1PlsprojectcollectsessionGetallPostAsync(GetAllPlsProjectCollectSessionsInput getAllPlsProjectCollectSessionsInput, final ApiCallback<PagedResultDtoOfPlsProjectCollectSessionViewDto> _callback) throws ApiException {

        Call call = apiOpenV1PlsprojectcollectsessionGetallPostValidateBeforeCall(getAllPlsProjectCollectSessionsInput, _callback);
        Type localVarReturnType = new TypeToken<PagedResultDtoOfPlsProjectCollectSessionViewDto>(){}.getType();
        localVarApiClient.executeAsync(call, localVarReturnType, _callback);
        return call;
    }
    /**
     * 合并会话
     *
     * @param mergePlsProjectCollectSessionAssetsInput  (optional)
     * @return Call to execute
     * @throws ApiException           If fail to serialize the request body object
     */
    public Call apiOpenV1PlsprojectcollectsessionMergeallPostCall(MergePlsProjectCollectSessionAssetsInput mergePlsProjectCollectSessionAssetsInput, final ApiCallback _callback) throws ApiException {
        // The merge request body is a MergePlsProjectCollectSessionAssetsInput, while the response
        // below is a single PlsProjectCollectSessionViewDto.
        Object localVarPostBody = mergePlsProjectCollectSessionAssetsInput;
        ArrayList<Pair> queryParams = new ArrayList();
        ArrayList<Pair> collectionQueryParams = new ArrayList();
        Map<String, String> headerParams = new HashMap<>();
        HashMap<String, Object> cookieParams = new HashMap();

        final String[] localVarAccepts = { "text/plain", "application/json", "text/json" };
        final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) headerParams.put("Accept", localVarAccept);
        final String[] localVarContentTypes = { "application/json-patch+json", "application/json", "text/json", "application/_*+json" };
        final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
        headerParams.put("Content-Type", localVarContentType);
        String[] authNames = new String[] {  };
        // The path segment is MergeAll, although the Java method name spells it Mergeall.
        return localVarApiClient.buildCall("/api/open/v1/PlsProjectCollectSession/MergeAll", "POST", queryParams, collectionQueryParams, localVarPostBody, headerParams, cookieParams, authNames, _callback);
    }

    private Call apiOpenV1PlsprojectcollectsessionMergeallPostValidateBeforeCall(MergePlsProjectCollectSessionAssetsInput mergePlsProjectCollectSessionAssetsInput, final ApiCallback _callback) throws ApiException {
        
        Call call = apiOpenV1PlsprojectcollectsessionMergeallPostCall(mergePlsProjectCollectSessionAssetsInput, _callback);
        return call;

    }

    /**
     * 合并会话
     *
     * @param mergePlsProjectCollectSessionAssetsInput  (optional)
     * @return PlsProjectCollectSessionViewDto
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public PlsProjectCollectSessionViewDto apiOpenV1PlsprojectcollectsessionMergeallPost(MergePlsProjectCollectSessionAssetsInput mergePlsProjectCollectSessionAssetsInput) throws ApiException {
        ApiResponse<PlsProjectCollectSessionViewDto> localVarResp = apiOpenV1PlsprojectcollectsessionMergeallPostWithHttpInfo(mergePlsProjectCollectSessionAssetsInput);
        return localVarResp.getData();
    }

    /**
     * 合并会话
     *
     * @param mergePlsProjectCollectSessionAssetsInput  (optional)
     * @return ApiResponse&lt;PlsProjectCollectSessionViewDto&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<PlsProjectCollectSessionViewDto> apiOpenV1PlsprojectcollectsessionMergeallPostWithHttpInfo(MergePlsProjectCollectSessionAssetsInput mergePlsProjectCollectSessionAssetsInput) throws ApiException {
        Call call = apiOpenV1PlsprojectcollectsessionMergeallPostValidateBeforeCall(mergePlsProjectCollectSessionAssetsInput, null);
        Type localVarReturnType = new TypeToken<PlsProjectCollectSessionViewDto>(){}.getType();
        return localVarApiClient.execute(call, localVarReturnType);
    }

    /**
     * 合并会话 (asynchronously)
     *
     * @param mergePlsProjectCollectSessionAssetsInput  (optional)
     * @param _callback         The callback to be executed when the API call finishes
     * @return The request call
     * @throws ApiException If fail to process the API call, e.g. serializing the request body object
     */
    public Call apiOpenV1PlsprojectcollectsessionMergeallPostAsync(MergePlsProjectCollectSessionAssetsInput mergePlsProjectCollectSessionAssetsInput, final ApiCallback<PlsProjectCollectSessionViewDto> _callback) throws ApiException {

        Call call = apiOpenV1PlsprojectcollectsessionMergeallPostValidateBeforeCall(mergePlsProjectCollectSessionAssetsInput, _callback);
        Type localVarReturnType = new TypeToken<PlsProjectCollectSessionViewDto>(){}.getType();
        localVarApiClient.executeAsync(call, localVarReturnType, _callback);
        return call;
    }
    /**
     * 更新会话
     *
     * @param createPlsProjectCollectSessionDto  (optional)
     * @return Call to execute
     * @throws ApiException           If fail to serialize the request body object
     */
    public Call apiOpenV1PlsprojectcollectsessionUpdatePutCall(CreatePlsProjectCollectSessionDto createPlsProjectCollectSessionDto, final ApiCallback _callback) throws ApiException {
        // Update reuses CreatePlsProjectCollectSessionDto as its body and is sent with PUT. The
        // path carries no id, so the target session is identified only by the DTO contents.
        Object localVarPostBody = createPlsProjectCollectSessionDto;
        ArrayList<Pair> queryParams = new ArrayList();
        ArrayList<Pair> collectionQueryParams = new ArrayList();
        Map<String, String> headerParams = new HashMap<>();
        HashMap<String, Object> cookieParams = new HashMap();

        final String[] localVarAccepts = { "text/plain", "application/json", "text/json" };
        final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) headerParams.put("Accept", localVarAccept);
        final String[] localVarContentTypes = { "application/json-patch+json", "application/json", "text/json", "application/_*+json" };
        final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
        headerParams.put("Content-Type", localVarContentType);
        String[] authNames = new String[] {  };
        // This is the only PUT among these operations; the others use POST, except Delete.
        return localVarApiClient.buildCall("/api/open/v1/PlsProjectCollectSession/Update", "PUT", queryParams, collectionQueryParams, localVarPostBody, headerParams, cookieParams, authNames, _callback);
    }

    private Call apiOpenV1PlsprojectcollectsessionUpdatePutValidateBeforeCall(CreatePlsProjectCollectSessionDto createPlsProjectCollectSessionDto, final ApiCallback _callback) throws ApiException {
        
        Call call = apiOpenV1PlsprojectcollectsessionUpdatePutCall(createPlsProjectCollectSessionDto, _callback);
        return call;

    }

    /**
     * 更新会话
     *
     * @param createPlsProjectCollectSessionDto  (optional)
     * @return PlsProjectCollectSessionViewDto
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public PlsProjectCollectSessionViewDto apiOpenV1PlsprojectcollectsessionUpdatePut(CreatePlsProjectCollectSessionDto createPlsProjectCollectSessionDto) throws ApiException {
        ApiResponse<PlsProjectCollectSessionViewDto> localVarResp = apiOpenV1PlsprojectcollectsessionUpdatePutWithHttpInfo(createPlsProjectCollectSessionDto);
        return localVarResp.getData();
    }

    /**
     * 更新会话
     *
     * @param createPlsProjectCollectSessionDto  (optional)
     * @return ApiResponse&lt;PlsProjectCollectSessionViewDto&gt;
     * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
     */
    public ApiResponse<PlsProjectCollectSessionViewDto> apiOpenV1PlsprojectcollectsessionUpdatePutWithHttpInfo(CreatePlsProjectCollectSessionDto createPlsProjectCollectSessionDto) throws ApiException {
        Call call = apiOpenV1PlsprojectcollectsessionUpdatePutValidateBeforeCall(createPlsProjectCollectSessionDto, null);
        Type localVarReturnType = new TypeToken<PlsProjectCollectSessionViewDto>(){}.getType();
        return localVarApiClient.execute(call, localVarReturnType);
    }

    /**
     * 更新会话 (asynchronously)
     *
     * @param createPlsProjectCollectSessionDto  (optional)
     * @param _callback         The callback to be executed when the API call finishes
     * @return The request call
     * @throws ApiException If fail to process the API call, e.g. serializing the request body object
     */
    public Call apiOpenV1PlsprojectcollectsessionUpdatePutAsync(CreatePlsProjectCollectSessionDto createPlsProjectCollectSessionDto, final ApiCallback<PlsProjectCollectSessionViewDto> _callback) throws ApiException {

        Call call = apiOpenV1PlsprojectcollectsessionUpdatePutValidateBeforeCall(createPlsProjectCollectSessionDto, _callback);
        Type localVarReturnType = new TypeToken<PlsProjectCollectSessionViewDto>(){}.getType();
        localVarApiClient.executeAsync(call, localVarReturnType, _callback);
        return call;
    }
}
