package nl.galvotor.selfideoclip.shared;

import android.content.Context;

import retrofit.RestAdapter;

public class APIServiceBuilder {

    private final Context context;

    public APIServiceBuilder(Context context) {
        this.context = context;
    }

    /**
     * Every call builds a new adapter. The paths in APIService are appended to this endpoint.
     */
    public APIService build() {
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("https://videoapi.example/api").build();
        return restAdapter.create(APIService.class);
    }
}
