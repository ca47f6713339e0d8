/*
 * Declares the chat backend's HTTP endpoints as a Retrofit service. Retrofit builds an
 * implementation that turns each call into a request: @Path values go into the URL, @Query values
 * into the query string, @Field values into a form body, and @Body or @Part values into the
 * request body. Methods returning Observable give an RxJava stream that sends the request when
 * subscribed, while those returning Call are run by the caller with execute or enqueue. Paths
 * without a leading slash resolve under the Retrofit base URL, and those starting with a slash
 * resolve from the host root. DrabenoInterceptor runs the synchronous syncAuthUser variants from
 * inside an interceptor to get a fresh token.
 */
package net.drabeno.chat.http;

import io.reactivex.Observable;

import java.util.List;

import net.drabeno.chat.models.ActiveMicropurchaseHTTP;
import net.drabeno.chat.models.AuthUser;
import net.drabeno.chat.models.ChatAuth;
import net.drabeno.chat.models.ChatRoom;
import net.drabeno.chat.models.ChatRoomMessagesHTTP;
import net.drabeno.chat.models.ChatRoomSearchHTTP;
import net.drabeno.chat.models.ConversationListHTTP;
import net.drabeno.chat.models.EmailHTTP;
import net.drabeno.chat.models.FavouriteProfiles;
import net.drabeno.chat.models.FeaturesHTTP;
import net.drabeno.chat.models.HttpStatus;
import net.drabeno.chat.models.LocationUpdateHTTP;
import net.drabeno.chat.models.MediaStatusHTTP;
import net.drabeno.chat.models.MediaUploadHTTP;
import net.drabeno.chat.models.MessageSentResult;
import net.drabeno.chat.models.MessagesListHTTP;
import net.drabeno.chat.models.MicroPaymentsHTTP;
import net.drabeno.chat.models.MutedUsersHTTP;
import net.drabeno.chat.models.NotificationsHTTP;
import net.drabeno.chat.models.ProfileHTTP;
import net.drabeno.chat.models.ProfileNameHTTP;
import net.drabeno.chat.models.RoomUsersHTTP;
import net.drabeno.chat.models.SettingsHTTP;
import net.drabeno.chat.models.UserIdHTTP;
import net.drabeno.chat.models.UserMediaHTTP;
import net.drabeno.chat.models.UserMediaUpdate;
import net.drabeno.chat.models.WinkStatusHTTP;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiClientInterface {

    /**
     * The caller builds and serialises the report body itself; these headers label the request as
     * JSON and ask for a JSON reply.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("report")
    Call<HttpStatus> reportUser(@Body RequestBody body);

    @POST("winks")
    Call<WinkStatusHTTP> sendWink(@Query("theirProfileId") String userId);

    @GET("winks/status")
    Call<WinkStatusHTTP> getWinkStatus(@Query("theirProfileId") String userId);

    @POST("block")
    Call<HttpStatus> blockUser(@Query("profileId") String userId);

    @PUT("favourites")
    Call<HttpStatus> addFavourite(@Query("profileId") String userId);

    @DELETE("favourites")
    Call<HttpStatus> removeFavourite(@Query("profileId") String userId);

    /**
     * Sent as a form-urlencoded body with fields ProfileName and Email; the raw ResponseBody comes
     * back, so the caller must read and close it.
     */
    @POST("password/resetemail")
    @FormUrlEncoded
    Call<ResponseBody> forgottenPassword(@Field("ProfileName") String userId, @Field("Email") String email);

    /**
     * The profile id fills the {userId} segment, paging comes from pageSize and rowOffset, and
     * includeAdult is sent as the text true or false.
     */
    @GET("media/{userId}/images")
    Observable<UserMediaHTTP> getUserMedia(@Path("userId") String profileId, @Query("pageSize") int pageSize, @Query("rowOffset") int rowOffsetParam, @Query("includeAdult") boolean includeAdult);

    /**
     * rowOffset is fixed at 0 inside the path, so this method and getPublicGallery always ask from
     * offset 0; Retrofit appends pageSize to the query already present.
     */
    @GET("usermedia/images/private?rowOffset=0")
    Observable<UserMediaHTTP> getPrivateGallery(@Query("pageSize") int pageSize);

    @GET("usermedia/images/public?rowOffset=0")
    Observable<UserMediaHTTP> getPublicGallery(@Query("pageSize") int pageSize);

    @GET("media/{mediaId}/status")
    Observable<MediaStatusHTTP> getMediaStatus(@Path("mediaId") String mediaId);

    @DELETE("usermedia/media/{id}")
    Call<ResponseBody> deleteMedia(@Path("id") String mediaId);

    @GET("usermedia/media/{id}")
    Call<UserMediaUpdate> getMediaMetaData(@Path("id") String mediaId);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("usermedia/media/{id}")
    Call<UserMediaUpdate> updateMediaMetaData(@Path("id") String mediaId, @Body RequestBody metaUpdate);

    /**
     * Takes no body; the media id in the path alone selects the picture.
     */
    @PUT("usermedia/media/{id}/makemain")
    Call<UserMediaUpdate> makeMainPicture(@Path("id") String id);

    /**
     * The two ints become path segments, e.g. id abc, gallery 2, order 5 gives
     * usermedia/media/abc/gallery/2/order/5.
     */
    @PUT("usermedia/media/{id}/gallery/{galleryId}/order/{displayOrder}")
    Call<ResponseBody> moveMedia(@Path("id") String id, @Path("galleryId") int galleryId,
                                 @Path("displayOrder") int displayOrder);

    /**
     * Multipart request: the caller builds the file part, including its form name and media type,
     * while galleryId and rotation travel as query parameters rather than parts.
     */
    @Multipart
    @POST("usermedia/media")
    Call<MediaUploadHTTP> uploadPhoto(@Part MultipartBody.Part filePart, @Query("galleryId") String galleryId,
                                      @Query("rotation") int rotation);

    /**
     * getProfileDetails and getProfileInfo call the same endpoint and differ only in the fixed
     * profileSize value, 0 here and 2 in the next method.
     */
    @GET("profile?profileSize=0&version=2")
    Observable<ProfileHTTP> getProfileDetails(@Query("profileId") String profileId);

    @GET("profile?profileSize=2&version=2")
    Observable<ProfileHTTP> getProfileInfo(@Query("profileId") String profileId);

    @GET("account/me")
    Observable<ProfileNameHTTP> getProfileName();

    @GET("micropayments/ActiveMicropurchases")
    Observable<ActiveMicropurchaseHTTP> getActiveMicroPayments();

    /**
     * The reply is a bare JSON array, hence the List type; countryCode and profileId are both
     * query parameters.
     */
    @GET("api/android/AvailableMicropayments")
    Observable<List<MicroPaymentsHTTP>> getMicroPayments(@Query("countryCode") String code,
                                                         @Query("profileId") String profileId);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/android/Micropurchase")
    Call<ResponseBody> verifyMicroPurchase(@Body RequestBody reportBody);

    /**
     * platform is fixed in the path string; only featureId varies.
     */
    @PUT("action/PaywallShown?platform=Android")
    Call<ResponseBody> paywallShown(@Query("featureId") int featureId);

    @GET("settings")
    Observable<SettingsHTTP> getUserSettings();

    @GET("conversations/list")
    Observable<ConversationListHTTP> getConversationList(@Query("page") int page);

    @PUT("conversations/read/{profileId}")
    Call<ResponseBody> markRead(@Path("profileId") String profileId);

    @PUT("conversations/allread")
    Call<ResponseBody> markAllRead();

    @PUT("messages/read/{messageId}")
    Call<ResponseBody> markMessageRead(@Path("messageId") String messageId);

    @DELETE("conversations/{profileId}")
    Call<ResponseBody> deleteChat(@Path("profileId") String profileId);

    @PUT("rooms/leave/{roomName}")
    Call<ResponseBody> leaveChatRoom(@Path("roomName") String roomName);

    @PUT("rooms/join/{roomName}")
    Call<ResponseBody> joinChatRoom(@Path("roomName") String roomName);

    @GET("rooms/joined")
    Observable<List<ChatRoom>> getJoinedRoomsList(@Query("page") int page);

    @GET("rooms/public")
    Observable<List<ChatRoom>> getPublicRoomsList(@Query("page") int page);

    /**
     * The leading slash makes this resolve from the host root, not under the base URL's path as
     * rooms/join and rooms/leave above do.
     */
    @PUT("/rooms/{roomName}/read")
    Call<ResponseBody> markRoomRead(@Path("roomName") String roomName);

    @GET("/rooms/participants2/{roomName}")
    Observable<RoomUsersHTTP> getChatRoomUsers(@Path("roomName") String roomName, @Query("filter") String filterString);

    /**
     * roomName and messageType are path segments, and the message content is a body the caller
     * builds; the reply is parsed into MessageSentResult.
     */
    @POST("rooms/{roomName}/send/{messageType}")
    Observable<MessageSentResult> sendRoomMessage(@Path("roomName") String roomName, @Path("messageType") String messageType,
                                                  @Body RequestBody body);

    /**
     * timestamp is sent as a long query value, the same scheme getMessagesList uses for direct
     * conversations.
     */
    @GET("/rooms/{roomName}/messages")
    Observable<ChatRoomMessagesHTTP> getChatRoomMessages(@Path("roomName") String roomName, @Query("timestamp") long timestamp);

    @GET("/muted")
    Observable<MutedUsersHTTP> getMutedUsers();

    @DELETE("/mute/global/{otherId}")
    Call<ResponseBody> unmuteUser(@Path("otherId") String otherId);

    /**
     * Muting returns an Observable and takes a body plus an hours value, while unmuting is a
     * bodiless DELETE returning a Call.
     */
    @POST("/mute/global/{otherId}")
    Observable<ResponseBody> muteUser(@Path("otherId") String otherId, @Query("hours") int hours, @Body RequestBody body);

    @POST("/mute/room/{roomName}/{otherId}")
    Observable<ResponseBody> muteRoomUser(@Path("roomName") String roomName, @Path("otherId") String otherId,
                                        @Query("hours") int hours, @Body RequestBody body);

    @DELETE("/mute/room/{roomName}/{otherId}")
    Call<ResponseBody> unmuteRoomUser(@Path("roomName") String roomName, @Path("otherId") String otherId);

    /**
     * The search text goes into a path segment, so Retrofit percent-encodes it; a null query makes
     * Retrofit throw instead of sending a request.
     */
    @GET("search/rooms/public/{query}")
    Observable<ChatRoomSearchHTTP> searchPublicRooms(@Path("query") String query);

    @GET("/notifications/all")
    Observable<NotificationsHTTP> getChatNotifications();

    @PUT("/notifications/all/seen")
    Call<ResponseBody> notificationsSeen();

    @GET("profiles/{profileId}/messages")
    Observable<MessagesListHTTP> getMessagesList(@Path("profileId") String profileId, @Query("timestamp") long timestamp);

    @POST("messages/send/{messageType}/{profileId}")
    Observable<MessageSentResult> sendMessage(@Path("messageType") String messageType, @Path("profileId") String profileId,
                                              @Body RequestBody body);

    /**
     * The absolute path resolves against the host of whichever Retrofit instance this interface is
     * built on; the caller supplies the JSON body as is.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/api/v2/requests")
    Call<ResponseBody> sendSupportRequest(@Body RequestBody zendeskBody);

    @GET("features?onlySelected=false")
    Observable<FeaturesHTTP> getFeatures();

    @GET("email")
    Observable<EmailHTTP> getEmail();

    @GET("auth/chat")
    Observable<ChatAuth> getChatAuth();

    /**
     * The two overloads post to different endpoints: three strings send username, password and
     * grant type to auth/token, and two strings send an external access token and provider to
     * externalauth/token.
     */
    @FormUrlEncoded
    @POST("auth/token")
    Observable<AuthUser> authUser(@Field("username") String username, @Field("password") String password,
                                  @Field("grant_type") String grantType);

    @FormUrlEncoded
    @POST("externalauth/token")
    Observable<AuthUser> authUser(@Field("access_token") String accessToken, @Field("provider") String provider);

    /**
     * These are the same requests as authUser but return Call, so they can run synchronously with
     * execute; DrabenoInterceptor uses them while it is inside an interceptor chain.
     */
    @FormUrlEncoded
    @POST("auth/token")
    Call<AuthUser> syncAuthUser(@Field("username") String username, @Field("password") String password,
                                @Field("grant_type") String grantType);
    @FormUrlEncoded
    @POST("externalauth/token")
    Call<AuthUser> syncAuthUser(@Field("access_token") String accessToken, @Field("provider") String provider);

    @GET("auth/postlogin")
    Observable<HttpStatus> postLogin();

    @PUT("location/temporary")
    Observable<LocationUpdateHTTP> updateTempLocation(@Query("latitude") double latitude, @Query("longitude") double longitude);

    @PUT("location/current")
    Observable<LocationUpdateHTTP> updateUserLocation(@Query("latitude") double latitude, @Query("longitude") double longitude);

    @GET("profile/id")
    Observable<UserIdHTTP> getUserId(@Query("profileName") String userName);

    /**
     * The four profileTypes values are hard-coded as repeated keys, and Retrofit appends pageSize
     * and rowOffset after them.
     */
    @GET("favourites?profileTypes=0&profileTypes=1&profileTypes=2&profileTypes=3")
    Observable<FavouriteProfiles> getFavourites(@Query ("pageSize") int pageSize, @Query ("rowOffset") int rowOffset);
}
