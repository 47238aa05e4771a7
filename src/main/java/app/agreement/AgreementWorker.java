package app.agreement;

import com.bridetra.dev.view.a_main.AgreementActivity;

import java.util.Objects;

import messaging.TokenFetcher;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Passes the fetched push token to tokenListener. activity and tokenListener are cast to
 * AgreementActivity and TokenFetcher.TokenListener; a mismatched pair fails with
 * ClassCastException only when the callback runs. taskType is never read.
 */
public final class AgreementWorker implements OnCompleteListener<String> {
    public final int taskType;
    public final Object activity;
    public final Object tokenListener;

    public AgreementWorker(Object activity, Object tokenListener, int taskType) {
        this.taskType = taskType;
        this.activity = activity;
        this.tokenListener = tokenListener;
    }

    /**
     * On failure the exception is not passed on, and onNoToken is called. On success the
     * token string goes to onSuccess.
     */
    @Override
    public void onComplete(Task<String> result) {
        AgreementActivity agreementActivity = (AgreementActivity) this.activity;
        TokenFetcher.TokenListener tokenListener = (TokenFetcher.TokenListener) this.tokenListener;
        Objects.requireNonNull(agreementActivity);
        if (!result.isSuccessful()) {
            tokenListener.onNoToken();
            return;
        }
        tokenListener.onSuccess(result.getResult());
    }
}
