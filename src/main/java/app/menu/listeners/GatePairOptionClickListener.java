/*
 * Handles a tap on the first or third answer of the gate screen's question, in the same way as the
 * second/fourth handler. The tapped view gets the highlight background and white text, and the
 * tapped index is checked against correct_answer. A match returns RESULT_OK and finishes.
 * Otherwise RESULT_CANCELED is set and an error dialog is shown whose button finishes the
 * activity.
 */
package app.menu.listeners;

import android.app.Activity;
import android.text.Html;
import android.view.View;

import com.bridetra.dev.view.e_menu.GatePairActivity;
import com.bridetra.dev.view.e_menu.GatePairQAJson;

import jp.co.bridetra.NANICOLENS.R;

public final class GatePairOptionClickListener implements View.OnClickListener {
    // 0 handles the first answer, anything else the third answer.
    public final int variant;
    public final GatePairActivity activity;
    public final GatePairQAJson qaJson;

    public GatePairOptionClickListener(GatePairActivity gatePairActivity, GatePairQAJson gatePairQAJson, int variant) {
        this.variant = variant;
        this.activity = gatePairActivity;
        this.qaJson = gatePairQAJson;
    }

    @Override
    public final void onClick(View view) {
        // Variant 0 skips the default block, whose body returns, and falls through to the
        // first-answer code after the switch. For example, with correct_answer 0, variant 0
        // succeeds and variant 1 gets the error dialog.
        switch (this.variant) {
            default: {
                GatePairActivity gatePairActivity = this.activity;
                GatePairQAJson gatePairQAJson = this.qaJson;
                gatePairActivity.answer3View.setBackgroundResource(R.drawable.background_long_widget);
                gatePairActivity.answer3View.setText(Html.fromHtml("<font color=\"#FFFFFF\">" + gatePairQAJson.answer[2] + "</font>"));
                if (gatePairQAJson.correct_answer == 2) {
                    gatePairActivity.setResult(Activity.RESULT_OK);
                    gatePairActivity.finish();
                    return;
                }
                gatePairActivity.setResult(Activity.RESULT_CANCELED);
                // The dialog listener gets variant 1 here, while the other answer handler passes
                // 0; both variants dismiss and finish in the same way.
                gatePairActivity.showInputErrorDialog("\u5165\u529b\u3055\u308c\u305f\u7b54\u3048\u304c\u9593\u9055\u3063\u3066\u3044\u307e\u3059\u3002", new GatePairFinishDialogListener(gatePairActivity, 1));
                return;
            }
            case 0:
        }
        GatePairActivity gatePairActivity = this.activity;
        GatePairQAJson gatePairQAJson = this.qaJson;
        gatePairActivity.answer1View.setBackgroundResource(R.drawable.background_long_widget);
        gatePairActivity.answer1View.setText(Html.fromHtml("<font color=\"#FFFFFF\">" + gatePairQAJson.answer[0] + "</font>"));
        if (gatePairQAJson.correct_answer == 0) {
            gatePairActivity.setResult(Activity.RESULT_OK);
            gatePairActivity.finish();
            return;
        }
        gatePairActivity.setResult(Activity.RESULT_CANCELED);
        gatePairActivity.showInputErrorDialog("\u5165\u529b\u3055\u308c\u305f\u7b54\u3048\u304c\u9593\u9055\u3063\u3066\u3044\u307e\u3059\u3002", new GatePairFinishDialogListener(gatePairActivity, 1));
    }
}
