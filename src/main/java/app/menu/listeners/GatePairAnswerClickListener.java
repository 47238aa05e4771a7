/*
 * Handles a tap on the second or fourth answer of the gate screen's question. It gives the tapped
 * answer view the highlight background, shows its text in white, and compares the tapped index
 * with the question's correct_answer. A match sets RESULT_OK and closes the activity at once. A
 * mismatch sets RESULT_CANCELED and shows an error dialog whose button closes the activity through
 * GatePairFinishDialogListener, so the caller receives a result either way.
 */
package app.menu.listeners;

import android.app.Activity;
import android.text.Html;
import android.view.View;

import com.bridetra.dev.view.e_menu.GatePairActivity;
import com.bridetra.dev.view.e_menu.GatePairQAJson;

import jp.co.bridetra.NANICOLENS.R;

public final class GatePairAnswerClickListener implements View.OnClickListener {
    // 0 handles the second answer, anything else the fourth answer.
    public final int variant;
    public final GatePairActivity activity;
    /**
     * The answer array must hold at least four entries for the fourth-answer variant, because
     * index 3 is read directly.
     */
    public final GatePairQAJson qaJson;

    public GatePairAnswerClickListener(GatePairActivity gatePairActivity, GatePairQAJson gatePairQAJson, int variant) {
        this.variant = variant;
        this.activity = gatePairActivity;
        this.qaJson = gatePairQAJson;
    }

    @Override
    public final void onClick(View view) {
        // Any variant other than 0 runs the default block, which returns. Case 0 has no body, so
        // it falls out of the switch to the second-answer code below. For example, variant 3
        // handles the fourth answer and succeeds only when correct_answer is 3.
        switch (this.variant) {
            default: {
                GatePairActivity gatePairActivity = this.activity;
                GatePairQAJson gatePairQAJson = this.qaJson;
                gatePairActivity.answer4View.setBackgroundResource(R.drawable.background_long_widget);
                gatePairActivity.answer4View.setText(Html.fromHtml("<font color=\"#FFFFFF\">" + gatePairQAJson.answer[3] + "</font>"));
                if (gatePairQAJson.correct_answer == 3) {
                    // RESULT_OK is returned only when the tapped index equals
                    // correct_answer.
                    gatePairActivity.setResult(Activity.RESULT_OK);
                    gatePairActivity.finish();
                    return;
                }
                // The result is set before the dialog opens, so when the dialog later finishes the
                // activity, the caller sees RESULT_CANCELED.
                gatePairActivity.setResult(Activity.RESULT_CANCELED);
                gatePairActivity.showInputErrorDialog("\u5165\u529b\u3055\u308c\u305f\u7b54\u3048\u304c\u9593\u9055\u3063\u3066\u3044\u307e\u3059\u3002", new GatePairFinishDialogListener(gatePairActivity, 0));
                return;
            }
            case 0:
        }
        GatePairActivity gatePairActivity = this.activity;
        GatePairQAJson gatePairQAJson = this.qaJson;
        gatePairActivity.answer2View.setBackgroundResource(R.drawable.background_long_widget);
        gatePairActivity.answer2View.setText(Html.fromHtml("<font color=\"#FFFFFF\">" + gatePairQAJson.answer[1] + "</font>"));
        if (gatePairQAJson.correct_answer == 1) {
            gatePairActivity.setResult(Activity.RESULT_OK);
            gatePairActivity.finish();
            return;
        }
        gatePairActivity.setResult(Activity.RESULT_CANCELED);
        gatePairActivity.showInputErrorDialog("\u5165\u529b\u3055\u308c\u305f\u7b54\u3048\u304c\u9593\u9055\u3063\u3066\u3044\u307e\u3059\u3002", new GatePairFinishDialogListener(gatePairActivity, 0));
    }
}
