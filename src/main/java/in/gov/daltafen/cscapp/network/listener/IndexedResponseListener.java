package in.gov.daltafen.cscapp.network.listener;

/**
 * Variant of {@link ResponseListener} that also passes back the sno of the queued
 * request it was sent for.
 */
public interface IndexedResponseListener {
    void onSuccess(String response, String tag, int requestSno);

    void onError(String errorMessage, String tag, int requestSno);
}
