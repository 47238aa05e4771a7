/*
 * Holds only the TokenListener interface, which a completed token request calls with either the
 * token or onNoToken.
 */
package messaging;

/**
 * Receives the messaging token once its request completes.
 */
public final class TokenFetcher {
    public interface TokenListener {
        void onSuccess(String token);

        // The request failed, so there is no token.
        void onNoToken();
    }
}
