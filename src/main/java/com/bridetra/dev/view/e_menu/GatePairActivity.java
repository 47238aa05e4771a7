/*
 * Shows a four-choice question picked at random from a JSON list held in a remote config string,
 * with each answer wired to a click listener, plus a close button. onCreate runs initialize,
 * builds the remote config through getRemoteConfig, parses the list with Gson, picks one entry and
 * fills the question and the four answer views from it. Setup runs inside a catch for
 * NullPointerException, which stops the remaining setup and only prints the trace. Both resuming
 * and finishing use the cross-dissolve transition.
 */
package com.bridetra.dev.view.e_menu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import base.BaseActivity;

import listener.CloseClickListener;

import java.util.List;
import java.util.Random;

import jp.co.bridetra.NANICOLENS.R;

import com.google.gson.Gson;

import app.menu.listeners.GatePairAnswerClickListener;
import app.menu.listeners.GatePairOptionClickListener;

import com.google.gson.reflect.TypeToken;

import remoteconfig.RemoteConfig;
import remoteconfig.RemoteConfigSettings;
import listener.ScreenCallback;

/**
 * 保護者情報かを判定するアクティビティ
 */
public class GatePairActivity extends BaseActivity {

    public TextView questionView;
    public TextView answer1View;
    public TextView answer2View;
    public TextView answer3View;
    public TextView answer4View;

    /**
     * リモートコンフィグの準備
     * @return RemoteConfig
     */
    @Override
    public RemoteConfig getRemoteConfig() {
        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        RemoteConfigSettings.Builder settingsBuilder = new RemoteConfigSettings.Builder();
        // The minimum fetch interval is 43200 seconds, which is 12 hours.
        settingsBuilder.setMinimumFetchIntervalInSeconds(43200L);
        RemoteConfigSettings configSettings = settingsBuilder.build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // The fetch result goes to ScreenCallback; onCreate reads the question string right after
        // this returns and does not wait for that callback.
        remoteConfig.fetch().addOnCompleteListener(new ScreenCallback(this, 5));
        return remoteConfig;
    }

    /**
     * エラーダイアログの表示
     */
    public final void showInputErrorDialog(String msg, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.dialog_ok), okListener);
        AlertDialog alertDialog = builder.create();
        // Not cancelable, so only the OK button, which runs okListener, dismisses it.
        alertDialog.setCancelable(false);
        alertDialog.setTitle("入力エラー");
        alertDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after finish so that closing uses the same cross-dissolve that onResume uses.
        overridePendingTransition(R.anim.cross_dissolve_enter, R.anim.cross_dissolve_exit);
    }

    // 戻るボタン
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // アクティビティ作成時の処理（コンストラクタ）
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            initialize();
            setContentView(R.layout.fragment_gate_pair);

            // 設定ファイルから4択の問題を取得
            RemoteConfig remoteConfig = getRemoteConfig();
            String questions = remoteConfig.getString("parental_gate_question");
            // Each element stays a generic object here and is parsed again into GatePairQAJson
            // below.
            List<Object> list = (List<Object>) new Gson().fromJson(questions, new TypeToken<List<Object>>() {}.getType());

            // 取得したデータから問題を出題
            Random random = new Random();
            int size = list.size();
            // nextInt needs a size of at least 1; an empty list throws IllegalArgumentException,
            // which the catch below does not handle.
            int questionNo = random.nextInt(size); // 0 ～ size-1 の乱数

            questionView = findViewById(R.id.gate_pair_question);
            Object question = list.get(questionNo);
            // The element is turned back into text with toString and parsed again, so it must
            // print as text Gson can read into GatePairQAJson; answer needs at least four entries
            // for the lines below.
            GatePairQAJson jsonData = new Gson().fromJson(question.toString(), GatePairQAJson.class);
            questionView.setText(jsonData.question);

            answer1View = findViewById(R.id.gate_pair_answer1);
            answer1View.setEnabled(true);
            answer1View.setText(jsonData.answer[0]);
            // The first and third answers get GatePairOptionClickListener with 0 and 1, and the
            // second and fourth get GatePairAnswerClickListener with 0 and 1.
            answer1View.setOnClickListener(new GatePairOptionClickListener(this, jsonData, 0));

            answer2View = findViewById(R.id.gate_pair_answer2);
            answer2View.setEnabled(true);
            answer2View.setText(jsonData.answer[1]);
            answer2View.setOnClickListener(new GatePairAnswerClickListener(this, jsonData, 0));

            answer3View = findViewById(R.id.gate_pair_answer3);
            answer3View.setEnabled(true);
            answer3View.setText(jsonData.answer[2]);
            answer3View.setOnClickListener(new GatePairOptionClickListener(this, jsonData, 1));

            answer4View = findViewById(R.id.gate_pair_answer4);
            answer4View.setEnabled(true);
            answer4View.setText(jsonData.answer[3]);
            answer4View.setOnClickListener(new GatePairAnswerClickListener(this, jsonData, 1));

            // 閉じる
            FloatingActionButton closeButton = findViewById(R.id.gate_pair_close);
            closeButton.setOnClickListener(new CloseClickListener(this, 9));

        } catch ( NullPointerException e ) {
            // Only NullPointerException is caught; setup stops at the failing step, so later views
            // are left unset or without listeners.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate.
        overridePendingTransition(R.anim.cross_dissolve_enter, R.anim.cross_dissolve_exit);
    }

}
