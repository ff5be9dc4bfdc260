package in.gov.daltafen.cscapp.network.listener;

/**
 * Variant of {@link ResponseListener} that also passes back the index given by the caller.
 */
public interface IndexedResponseListener {
    void onSuccess(String response, String tag, int index);

    void onError(String response, String tag, int index);
}
