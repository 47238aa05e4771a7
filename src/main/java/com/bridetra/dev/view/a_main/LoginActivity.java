/*
 * Login screen that routes the user to sign in, register, or skip straight to the main screen. The
 * login and register buttons open GatePairActivity with request codes 1 and 2. An OK result from
 * GatePairActivity opens WebActivity with content "login" or "new_register" under request codes 3
 * and 4. An OK result from WebActivity, like the skip button, starts MainActivity with the type
 * and detailCode extras captured in onCreate, then finishes this activity.
 */
package com.bridetra.dev.view.a_main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import dialog.MessageDialogFragment;

import listener.CloseClickListener;

import app.agreement.MultiScreenClickListener;
import app.agreement.CyrozoItemClickListener;

import jp.co.bridetra.NANICOLENS.R;

import base.BaseActivity;

import security.PrefsHelper;

/**
 * LoginActivity
 * ○ログイン画面
 */
public class LoginActivity extends BaseActivity
{

	public ImageView loginButton;
	public ImageView newRegisterButton;
	/**
	 * Both extras default to "" so MainActivity gets an empty string, not null, when this activity
	 * was started without them.
	 */
	public String extraType        = "";
	public String extraDetailCode = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes 1 and 2 are the ones onClick passes when starting GatePairActivity; 3 and
		// 4 are set here for the WebActivity launches.
		switch (requestCode)
		{
			case 1:
				// GatePairActivityから遷移(ログイン)
				if (resultCode == RESULT_OK)
				{
					// ログイン画面へ遷移
					Intent intent = new Intent(LoginActivity.this, com.bridetra.dev.view.WebActivity.class);
					{
						intent.putExtra("content", "login");
					}
					startActivityForResult(intent, 3);
				}
				break;

			case 2:
				// GatePairActivityから遷移(新規登録)
				if (resultCode == RESULT_OK)
				{
					// 新規登録画面へ遷移
					Intent intent = new Intent(LoginActivity.this, com.bridetra.dev.view.WebActivity.class);
					{
						intent.putExtra("content", "new_register");
					}
					startActivityForResult(intent, 4);
				}
				break;

			// WebActivityから遷移
			case 3:
			{
				// fall-through
			}
			// Case 3 has an empty block with no break, so its results are handled by this case
			// too; login and new registration end the same way.
			case 4:
			{
				if (resultCode == RESULT_OK)
				{
					// メイン画面へ遷移
					Intent intent = new Intent(LoginActivity.this, com.bridetra.dev.view.MainActivity.class);
					{
						intent.putExtra("type", extraType);
						intent.putExtra("detailCode", extraDetailCode);
					}
					startActivity(intent);
					// Finishing removes the login screen from the back stack, so Back from
					// MainActivity does not return here.
					finish();
				}
				break;
			}

			default:
			{
				break;
			}
		}
	}

	// ボタンが押された
	public void onClick(View v)
	{
		// ゲートペアリング画面(ログイン)に遷移
		if (v.getId() == R.id.button_bridetra_id_login)
		{
			// The button stays disabled until onResume, so a second tap cannot start another
			// GatePairActivity while one is already opening.
			loginButton.setEnabled(false);
			Intent intent = new Intent(LoginActivity.this, com.bridetra.dev.view.e_menu.GatePairActivity.class);
			startActivityForResult(intent, 1);
		}

		// ゲートペアリング画面(新規登録)に遷移
		else if (v.getId() == R.id.button_bridetra_id_new_register)
		{
			newRegisterButton.setEnabled(false);
			Intent intent = new Intent(LoginActivity.this, com.bridetra.dev.view.e_menu.GatePairActivity.class);
			startActivityForResult(intent, 2);
		}

		// 次へ行くボタン
		else if (v.getId() == R.id.button_login_skip)
		{
			// Unlike the results path, the skip button goes to MainActivity without any pairing or
			// web step.
			Intent intent = new Intent(this.getApplicationContext(), com.bridetra.dev.view.MainActivity.class);
			intent.putExtra("type", extraType);
			intent.putExtra("detailCode", extraDetailCode);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initialize();
		setContentView(R.layout.fragment_login);

		// 遷移先の情報を取得
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// The two-argument getString returns "" when a key is missing, so a partial extras
			// bundle still leaves non-null values.
			extraType        = extras.getString("type"      , "");
			extraDetailCode = extras.getString("detailCode", "");
		}

		loginButton = findViewById(R.id.button_bridetra_id_login);
		loginButton.setOnClickListener(new MultiScreenClickListener(this, 0));

		newRegisterButton = findViewById(R.id.button_bridetra_id_new_register);
		newRegisterButton.setOnClickListener(new CloseClickListener(this, 5));

		// 次へ行くボタン
		ImageView nextButton = findViewById(R.id.button_login_skip);
		nextButton.setOnClickListener(new CyrozoItemClickListener(this, nextButton, 0));
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// button disabled:false
		loginButton.setEnabled(true);
		// These buttons are re-enabled here because onClick disabled them, and returning from
		// GatePairActivity resumes this activity.
		newRegisterButton.setEnabled(true);

		// ログイン失敗によるエラー処理(警告メッセージ出力)
		// onResume()でチェックする
		if (PrefsHelper.isWebLoginError(this))
		{
			// Web-API利用時のIDのログイン失敗フラグをクリアしておく
			SharedPreferences.Editor prefsEditor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).edit();
			// The flag is cleared before the dialog is built, so one recorded failure produces one
			// warning and not one per resume.
			PrefsHelper.setWebLoginError(prefsEditor, false);
			MessageDialogFragment dialogFragment = new MessageDialogFragment();
			{
				dialogFragment.message = getString(R.string.dialog_message_web_login_error);
				dialogFragment.negativeButtonText = getString(R.string.dialog_ok);
			}
			// Non-cancelable, so the dialog closes only through its OK button, not by Back or an
			// outside tap.
			dialogFragment.setCancelable(false);
			dialogFragment.show(getSupportFragmentManager(), "");
		}
	}
}
