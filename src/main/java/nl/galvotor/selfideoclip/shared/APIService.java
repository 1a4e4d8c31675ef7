/*
 * Declares the video API for Retrofit: the two GET calls take a Callback and so run
 * asynchronously, while addFile returns its APIResponse directly and blocks the calling thread.
 */
package nl.galvotor.selfideoclip.shared;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface APIService {

    @GET("/service/{project}")
    void checkService(@Path("project") String project, Callback<APIResponse> callback);

    @GET("/validactieid")
    void checkValidActieID(@Query("project") String project, @Query("actieid") String actieid, Callback<APIResponse> callback);

    /**
     * Sent as multipart form data; each entry of parameters becomes an extra part beside project,
     * uuid, video and part.
     */
    @Multipart
    @POST("/addfile")
    public APIResponse addFile(@Part("project") String project, @Part("uuid") String uuid, @Part("video") TypedFile video, @Part("part") int part,
                               @PartMap Map<String, String> parameters);
}
