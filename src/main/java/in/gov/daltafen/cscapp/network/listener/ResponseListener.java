package in.gov.daltafen.cscapp.network.listener;

/**
 * Standard callback used when an {@linkplain in.gov.daltafen.cscapp.network.client.ApiClient API request}
 * finishes.
 */
public interface ResponseListener {
    /**
     * Triggered when the API returns a successful payload.
     *
     * @param response full response body
     * @param tag      identifier of the request
     */
    void onSuccess(String response, String tag);

    /**
     * Invoked whenever the request fails or is rejected client-side.
     *
     * @param errorMessage error message
     * @param tag      identifier of the request
     */
    void onError(String errorMessage, String tag);
}
