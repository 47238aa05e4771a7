package app.agreement;

import com.bridetra.dev.view.a_main.AgreementActivity;

import java.util.Objects;

import messaging.TokenFetcher;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * One class serves several callback interfaces. taskType picks the behaviour, and primary and
 * secondary are cast to the types that behaviour expects. A mismatched pair fails with
 * ClassCastException only when the callback runs.
 */
public final class AgreementWorker implements OnCompleteListener<String> {
    public final int taskType;
    public final Object primary;
    public final Object secondary;

    public AgreementWorker(Object primary, Object secondary, int taskType) {
        this.taskType = taskType;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * On failure the exception is read but not passed on, and onNoToken is called. On success the
     * token string goes to onSuccess.
     */
    @Override
    public void onComplete(Task<String> result) {
        AgreementActivity agreementActivity = (AgreementActivity) this.primary;
        TokenFetcher.TokenListener tokenListener = (TokenFetcher.TokenListener) this.secondary;
        int i = AgreementActivity.NO_REQUEST_CODE;
        Objects.requireNonNull(agreementActivity);
        if (!result.isSuccessful()) {
            result.getException();
            tokenListener.onNoToken();
            return;
        }
        tokenListener.onSuccess((String) result.getResult());
    }
}
