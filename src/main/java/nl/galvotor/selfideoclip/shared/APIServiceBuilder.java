package nl.galvotor.selfideoclip.shared;

import android.content.Context;

import retrofit.RestAdapter;

public class APIServiceBuilder {

    private final Context context;

    public APIServiceBuilder(Context context) {
        this.context = context;
    }

    /**
     * Every call builds a new adapter. The paths in APIService are appended to this endpoint, which
     * the system property "videoapi.endpoint" can point elsewhere.
     */
    public APIService build() {
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(System.getProperty("videoapi.endpoint", "https://videoapi.example/api")).build();
        return restAdapter.create(APIService.class);
    }
}
