/*
 * Shows the user's saved book entries in a two-column grid and keeps a local database copy of
 * them. fetchBooks pulls a page from the web API, stores the API's last_evaluated_key, inserts
 * each entry into AppDataBase under dbLock, and appends it to the adapter. loadDbBooks reads pages
 * back from the database and advances a stored offset. Failures become Bundles posted through
 * sendErrorMessage to ErrorHandler, which shows a dialog only after onResume has set its fragment.
 * Images arrive as Base64 and are written by the static saveImage into a directory chosen in
 * onCreateView, guarded by imageLock.
 */
package com.bridetra.dev.view.b_myCyrozo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import listener.RemoteConfigActivateListener;

import dialog.MessageDialogFragment;

import app.handler.PauseHandler;

import app.agreement.CyrozoItemClickListener;

import com.appsflyer.AppsFlyerLib;
import com.bridetra.dev.data.db.AppDataBase;
import com.bridetra.dev.data.db.MyCyrozoListInfo;
import com.bridetra.dev.service.MyCyrozoListResponse;
import com.bridetra.dev.service.WebApiErrorResponse;
import com.bridetra.dev.service.WebApiTaskExecutor;
import com.bridetra.dev.service.WebApiUtil;
import com.bridetra.dev.view.MainActivity;
import com.bridetra.dev.view.e_menu.GatePairActivity;
import com.bridetra.dev.view.e_menu.SettingMenuActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.cyrozo.callback.FragmentCancelListener;
import app.cyrozo.callback.MyCyrozoListItemClickListener;
import app.cyrozo.callback.MyCyrozoListLoadRunnable;
import app.cyrozo.callback.MyCyrozoListScrollListener;
import app.cyrozo.callback.MyCyrozoListUiRunnable;
import app.cyrozo.callback.MyCyrozoViewItem;
import app.cyrozo.callback.SelectableCyrozoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import base.BaseActivity;
import base.BaseFragment;
import dialog.ErrorDialogClickListener;

import security.PrefsHelper;

/**
 * Click handling for the menu button goes through this class's own onClick, registered in
 * onViewCreated.
 */
public class MyCyrozoListFragment extends BaseFragment implements View.OnClickListener {

    public FloatingActionButton menuButton;
    public RecyclerView bookRecyclerView;

    public ProgressBar progressBar;
    public MyCyrozoListAdapter adapter;

    public AppDataBase database;
    /**
     * pageSize is held as text and parsed with Integer.parseInt in loadDbBooks each time it is
     * used.
     */
    public String apiOffset, pageSize;
    // The version of the stored list; a new one makes the list reload from the web API.
    public String cyrozoDbVersion;

    public boolean isLoading = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // FireBase Remote Config関連
    public remoteconfig.RemoteConfig remoteConfig;

    // 保存先ディレクトリ
    public static String imageDirectory;

    // エラー処理関連
    public ErrorHandler errorHandler = new ErrorHandler();

    /**
     * Shows dialogs for errors posted through sendErrorMessage. what = 1 shows the bundle's
     * errorCode text as is, 2 maps a raw API code to a message, and 3 shows the UE00001 message
     * with OK and Cancel. Messages are ignored while fragment is null, and onResume() sets it.
     */
    public static class ErrorHandler extends PauseHandler {
        /**
         * Null until onResume runs; while null, processMessage drops every message without showing
         * anything.
         */
        public MyCyrozoListFragment fragment;

        @Override
        public final void processMessage(final Message message) {
            String tag = "";
            MessageDialogFragment messageDialogFragment;

            if (fragment != null) {

                Bundle messageBundle = message.getData();
                // With no "errorCode" key in the bundle this is null; case 3 does not read it.
                String errorCode = messageBundle.getString("errorCode");

                // エラーコードとそれに対する処理を分ける
                switch (message.what) {
                    case 1:
                        messageDialogFragment = new MessageDialogFragment();
                        {
                            messageDialogFragment.message = errorCode;
                            messageDialogFragment.negativeButtonText = fragment.getString(jp.co.bridetra.NANICOLENS.R.string.dialog_ok);
                        }
                        messageDialogFragment.setCancelable(false);
                        messageDialogFragment.show(fragment.getParentFragmentManager(), tag);
                        break;

                    case 2:
                        // Only two codes get their own text; anything else falls to the generic
                        // menu message, e.g. "SE00009" shows web_api_error_message_SE000XX_menu.
                        switch (errorCode) {
                            case "SE00002":
                                errorCode = fragment.getString(jp.co.bridetra.NANICOLENS.R.string.web_api_error_message_SE00002);
                                break;

                            case "ME00001":
                                errorCode = fragment.getString(jp.co.bridetra.NANICOLENS.R.string.web_api_error_message_ME00001);
                                break;

                            default:
                                errorCode = fragment.getString(jp.co.bridetra.NANICOLENS.R.string.web_api_error_message_SE000XX_menu);
                                break;
                        }
                        messageDialogFragment = new MessageDialogFragment();
                        {
                            messageDialogFragment.message = errorCode;
                            messageDialogFragment.negativeButtonText = fragment.getString(jp.co.bridetra.NANICOLENS.R.string.dialog_ok);
                        }
                        messageDialogFragment.setCancelable(false);
                        messageDialogFragment.show(fragment.getParentFragmentManager(), tag);
                        break;

                    case 3:
                        messageDialogFragment = new MessageDialogFragment();
                        {
                            // The fixed UE00001 text is used here and the bundle's errorCode is
                            // ignored.
                            messageDialogFragment.message = fragment.getString(jp.co.bridetra.NANICOLENS.R.string.web_api_error_message_UE00001);
                            messageDialogFragment.positiveButtonText = fragment.getString(jp.co.bridetra.NANICOLENS.R.string.dialog_ok);
                            // Unlike cases 1 and 2, this dialog has two actions, each with its own
                            // listener.
                            messageDialogFragment.positiveListener = new ErrorDialogClickListener(fragment, 2);
                            messageDialogFragment.negativeButtonText = fragment.getString(jp.co.bridetra.NANICOLENS.R.string.dialog_cancel);
                            messageDialogFragment.negativeListener = new FragmentCancelListener(fragment, 0);
                        }
                        messageDialogFragment.setCancelable(false);
                        messageDialogFragment.show(fragment.getParentFragmentManager(), tag);
                        break;

                    default:
                        break;
                }
            }
        }

        /**
         * Returns true for every message, whatever its what value or data.
         */
        @Override
        public final boolean storeMessage(Message message) {
            return true;
        }
    }

    /**
     * A null list gives null, an empty list gives an empty list, and otherwise each row is wrapped
     * in order, one item per row.
     */
    public final List<SelectableCyrozoItem> toBookItems(List<MyCyrozoListInfo> rawItems) {
        if (rawItems == null)
            return null;
        List<SelectableCyrozoItem> items = new ArrayList<>();
        for (MyCyrozoListInfo rawItem : rawItems)
            items.add(new SelectableCyrozoItem(rawItem));
        return items;
    }

    /**
     * データベースからデータを削除してから、指定のタスク処理を実行する
     * @param thenRun 指定のタスク処理 ⇒ データベースから削除が済んでから実行されるタスク
     */
    public final void clearDatabaseThen(Runnable thenRun)
    {
        // 図鑑データをデータベース内から削除
        database.myCyrozoListInfoDao().deleteAll();
        // 削除が完了するまで待つ
        while (database.myCyrozoListInfoDao().count() != 0)
        {
        }
        ( (MyCyrozoListLoadRunnable) thenRun).run();
    }

    /**
     * Reads up to pageSize rows from the given DB offset and saves offset + pageSize as the next
     * one. pageSize must hold a decimal integer, or parseInt throws. The saved value advances by
     * the full page size even if fewer rows come back: page size "20" and offset 10 give "30"
     * with only 4 rows read. The pageSize field itself is not changed here.
     */
    public final List<MyCyrozoListInfo> loadDbBooks(int offset) {
        // データベースを参照して、データを取得
        List<MyCyrozoListInfo> rawBooks = database.myCyrozoListInfoDao().getPage(Integer.parseInt(pageSize), offset);
        // Computed from the requested offset, not from rawBooks.size(), so the stored value moves
        // a full page forward every call.
        int shouldBeDbOffset = Integer.parseInt(pageSize) + offset;

        // 移動した後のオフセットを更新
        SharedPreferences.Editor prefsEditor = PrefsHelper.getPrefsEditor(getContext());
        prefsEditor.putString("key_db_offset", String.valueOf(shouldBeDbOffset));
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefsEditor.apply();

        return rawBooks;
    }

    public final void fetchBooks(Uri uri) {

        // GET with no extra headers; the result arrives in onSuccess or onFailed below.
        WebApiTaskExecutor webApiTaskExecutor = new WebApiTaskExecutor(getContext(), uri, "GET", null, new WebApiTaskExecutor.OperateWebApiCallback() {
            @Override
            public void onSuccess(String jsonResponse) {
                // When the body parses to null or has no books object, neither branch below runs.
                MyCyrozoListResponse response = new com.google.gson.Gson().fromJson(jsonResponse, MyCyrozoListResponse.class);

                if (response != null && response.books != null) {
                    // An empty page is reported as a what = 1 message, so ErrorHandler shows the
                    // no-data text as the dialog body.
                    if (response.books.list.isEmpty()) {
                        // APIからのデータがない場合
                        progressBar.setVisibility(View.INVISIBLE);

                        Bundle bundle = new Bundle();
                        bundle.putString("errorCode", getString(jp.co.bridetra.NANICOLENS.R.string.myCyrozo_list_no_data));
                        sendErrorMessage(1,bundle);

                    } else {
                        // APIからデータが返ってきた場合
                        SharedPreferences.Editor prefsEditor = PrefsHelper.getPrefsEditor(getContext());
                        // The key returned by the API is stored as the next API offset only when
                        // the page has entries; an empty page leaves the previous value.
                        prefsEditor.putString("key_api_offset", response.books.last_evaluated_key);
                        prefsEditor.apply();

                        List<MyCyrozoViewItem> addItems = new ArrayList<>();
                        for (MyCyrozoListResponse.BookList book : response.books.list) {
                            MyCyrozoViewItem item = new MyCyrozoViewItem();
                            String dateTime = "";

                            try {
                                // Parsing and formatting with the same pattern rewrites the text
                                // in fixed two-digit fields; replacing "-" then yields yyyy/MM/dd
                                // HH:mm:ss. On ParseException dateTime stays "".
                                SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.JAPAN);
                                String formatDate = sdfInput.format(sdfInput.parse(book.date_time));
                                dateTime = formatDate.replace("-","/");

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            String id = book.id;
                            String linne_id = book.linne_id;
                            String name = book.name;
                            int kinds = book.kinds;
                            String certainty_factor = book.certainty_factor;
                            String image_id = book.image_id;
                            String location = book.location;

                            item.id = id;
                            item.linneId = linne_id;
                            item.name = name;
                            item.kinds = kinds;
                            item.certaintyFactor = certainty_factor;
                            item.imageId = image_id;
                            item.location = location;
                            item.dateTime = dateTime;
                            item.image = "-1";
                            item.checked = false;
                            addItems.add(item);
                            // dbLock is static, so inserts from every instance of this fragment
                            // run one at a time.
                            synchronized ( dbLock ) {
                                try {
                                    // A row that already exists throws SQLiteConstraintException
                                    // and is skipped, so fetching the same page twice does not
                                    // duplicate rows; the item is still added to addItems for
                                    // display.
                                    database.myCyrozoListInfoDao().insert(
                                            new MyCyrozoListInfo(book.id, book.linne_id, book.name, book.kinds, book.certainty_factor, book.image_id, book.location, dateTime));
                                } catch (SQLiteConstraintException e) {
                                    // 登録済みのデータは無視する
                                }
                            }
                        }
                        // The first page, or the first page after onDestroyView cleared the
                        // adapter, creates the adapter and a two-column grid.
                        if (adapter==null) {
                            adapter = new MyCyrozoListAdapter(addItems, getContext(), null, progressBar);
                            adapter.itemClickListener = new CyrozoItemClickListener(MyCyrozoListFragment.this,addItems,1);
                            bookRecyclerView.setHasFixedSize(true);
                            bookRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                            bookRecyclerView.setAdapter(adapter);
                        }
                        else {
                            // Later pages are appended to whichever list the adapter holds:
                            // viewItems first, else selectableItems, each new item converted one
                            // by one.
                            List<MyCyrozoViewItem> viewItems = adapter.viewItems;
                            List<SelectableCyrozoItem> selectableItems = adapter.selectableItems;
                            if (viewItems != null)
                            {
                                viewItems.addAll(addItems);
                                adapter.viewItems = viewItems;
                                // notifyDataSetChanged rebinds every visible cell, not just the
                                // appended ones.
                                adapter.notifyDataSetChanged();
                            }
                            else if( selectableItems != null)
                            {
                                for (MyCyrozoViewItem addItem : addItems)
                                {
                                    selectableItems.add(new SelectableCyrozoItem(addItem.id,addItem.linneId,addItem.name,addItem.kinds,addItem.certaintyFactor,addItem.imageId,addItem.location,addItem.dateTime));
                                }
                                adapter.selectableItems = selectableItems;
                                adapter.notifyDataSetChanged();
                            }
                            else
                            {
                                // With neither list present, the adapter is rebuilt from this page
                                // alone, with a MyCyrozoListItemClickListener in place of the
                                // CyrozoItemClickListener used at first creation.
                                adapter = new MyCyrozoListAdapter(addItems, getContext(), null, progressBar);
                                adapter.itemClickListener = new MyCyrozoListItemClickListener(MyCyrozoListFragment.this,addItems,0);
                                bookRecyclerView.setHasFixedSize(true);
                                bookRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                                bookRecyclerView.setAdapter(adapter);
                            }
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onFailed(WebApiErrorResponse response) {
                // APIからエラーレスポンスが返ってきた場合
                if (response != null && response.error_code != null) {

                    // "UNSUPPORTED" throws from inside the callback instead of showing a dialog.
                    if (response.error_code.equals("UNSUPPORTED")) {
                        throw new UnsupportedOperationException("UnsupportedOperationException() throw. ");
                    }

                    // インターネット接続があるかを調べる
                    ConnectivityManager manager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    // getActiveNetwork() returns null when no default network is up. The offline
                    // check comes first, so the offline text is shown whatever code the API
                    // returned.
                    boolean isNetwork = manager.getActiveNetwork() != null;

                    // The chain checks exact codes before the "SE000" prefix, so SE00005 and
                    // SE00002 get their own texts and other SE000 codes share the SE00005 text. A
                    // code matching no branch shows nothing.
                    Bundle resultBundle = new Bundle();
                    progressBar.setVisibility(View.INVISIBLE);

                    if (!isNetwork) {
                        // インターネット接続(Wifi,または、3G/4G)が接続されていない場合
                        resultBundle.putString("errorCode", getString(jp.co.bridetra.NANICOLENS.R.string.web_api_error_message_offline));
                        sendErrorMessage(1, resultBundle);

                    } else if (response.error_code.equals("SE00005")) {
                        resultBundle.putString("errorCode", getString(jp.co.bridetra.NANICOLENS.R.string.web_api_error_message_SE00005_myCyrozo));
                        sendErrorMessage(1, resultBundle);

                    } else if (response.error_code.equals("ME00001")) {
                        resultBundle.putString("errorCode", getString(jp.co.bridetra.NANICOLENS.R.string.web_api_error_message_ME00001));
                        sendErrorMessage(1, resultBundle);

                    } else if (response.error_code.equals("UE00001")) {
                        resultBundle.putString("errorCode", "UE00001");
                        // what = 3 selects the OK/Cancel dialog in ErrorHandler.
                        sendErrorMessage(3, resultBundle);

                    } else if (response.error_code.equals("SE00002")) {
                        resultBundle.putString("errorCode", getString(jp.co.bridetra.NANICOLENS.R.string.web_api_error_message_SE00002));
                        sendErrorMessage(1, resultBundle);

                    } else if (response.error_code.startsWith("SE000")) {
                        resultBundle.putString("errorCode", getString(jp.co.bridetra.NANICOLENS.R.string.web_api_error_message_SE00005_myCyrozo));
                        sendErrorMessage(1, resultBundle);
                    }
                    progressBar.setVisibility(View.INVISIBLE);

                }
            }
        });
        webApiTaskExecutor.execute();
    }

    public void sendErrorMessage(int what, Bundle bundle)
    {
        // obtainMessage takes a Message from the handler's pool with what already set.
        Message message = errorHandler.obtainMessage(what);
        if (bundle != null)
        {
            // Without a bundle, Message.getData() later returns a new empty Bundle, so the handler
            // reads a null errorCode.
            message.setData(bundle);
        }
        errorHandler.sendMessage(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // Request code 1 is the one logout passes when starting GatePairActivity.
            case 1:
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("content","login");
                    // On OK the app navigates to the web destination with content "login", the
                    // same value LoginActivity passes to WebActivity.
                    androidx.navigation.Navigation.findNavController(requireActivity(), jp.co.bridetra.NANICOLENS.R.id.nav_host_fragment)
                            .navigate(jp.co.bridetra.NANICOLENS.R.id.action_navigation_cyrozoList_to_navigation_web, bundle);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // imageDirectory is static, so this assignment also sets the directory for saveImage calls
        // made from SaveImageTask or any other caller.
        super.onCreateView(inflater, container, savedInstanceState);

        // 画像保存用フォルダのパス
        imageDirectory = getDirectoryPath(getContext(), "myzukan_list_images");

        // FireBase Remote Config宣言
        remoteConfig = remoteconfig.RemoteConfig.getInstance();
        // 12 * 60 * 60 = 43200 seconds, so at most one remote fetch in any twelve hours.
        remoteconfig.RemoteConfigSettings configSettings = new remoteconfig.RemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(12 * 60 * 60)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // Defaults come from the XML resource and apply until a fetched value is activated.
        remoteConfig.setDefaults(jp.co.bridetra.NANICOLENS.R.xml.remote_config_defaults);

        // 戻るボタン押下時の処理
        androidx.activity.OnBackPressedCallback callback = new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed();
            }
        };
        // Tied to the view lifecycle owner, so the callback is removed when this fragment's view
        // is destroyed and one is not added per recreation.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(jp.co.bridetra.NANICOLENS.R.layout.fragment_myzukanlist, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        //　画面終了時の処理
        super.onDestroyView();
        // Clearing the adapter makes the next fetchBooks build a new one for the new RecyclerView
        // instead of appending to one bound to the destroyed view.
        adapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

        new Handler(Looper.getMainLooper()).post(new MyCyrozoListUiRunnable(this, 0));
        // 追加用のフラグを false にする
        SharedPreferences.Editor prefsEditor = PrefsHelper.getPrefsEditor(getContext());
        prefsEditor.putBoolean("key_is_added_cyrozo_data", false);
        // commit() writes synchronously, so the reset flag is on disk before onPause returns,
        // unlike the apply() calls elsewhere.
        prefsEditor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onClick hides the menu button before opening SettingMenuActivity, so it is shown again
        // on return.
        menuButton.setVisibility(View.VISIBLE);
        // Only from here on can ErrorHandler show dialogs; messages processed before this are
        // dropped.
        errorHandler.fragment = this;
        // The load runnable is posted to the main looper, so it runs after onResume and the code
        // below finish.
        new Handler(Looper.getMainLooper()).post(new MyCyrozoListLoadRunnable(this, 0));

        // Tab selection and the tab bar apply only when hosted by MainActivity.
        if (getActivity() instanceof MainActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                activity.selectCyrozoTab();
                activity.showTabBar();
            }
        }

        // IDのログインエラーの表示処理
        if (PrefsHelper.isWebLoginError(getContext()))
        {
            // Web-API利用時のIDのログイン失敗フラグをクリアしておく
            SharedPreferences.Editor prefsEditor = PrefsHelper.getPrefsEditor(getContext());
            // The flag is cleared before the message is sent, so the error dialog appears once per
            // recorded failure.
            PrefsHelper.setWebLoginError(prefsEditor, false);
            Bundle bundle = new Bundle();
            bundle.putString("errorCode", getString(jp.co.bridetra.NANICOLENS.R.string.dialog_message_web_login_error));
            sendErrorMessage(1,bundle);
        }

        // 移行フラグが立っている場合、ホーム画面へ遷移
        if (PrefsHelper.isTransitionHome(getContext())) {
            // Runs after the load runnable is posted, but the navigation itself happens right
            // away.
            androidx.navigation.Navigation.findNavController(requireActivity(), jp.co.bridetra.NANICOLENS.R.id.nav_host_fragment)
                    .navigate(jp.co.bridetra.NANICOLENS.R.id.action_navigation_cyrozoList_to_navigation_home, null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // HashMap作成
        HashMap<String, Object> eventValues = new HashMap<>();
        {
            // IDの取得とHashMap追加
            try {
                // If the first getter throws, neither ID is added; if only the second throws, the
                // event has gidpk but not app_user_id. The screen_id key is added in every case.
                eventValues.put("gidpk", PrefsHelper.getAccountId(requireContext()));
                eventValues.put("app_user_id", PrefsHelper.getAppUserId(requireContext()));

            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }

            // 画面IDの追加
            String screenId = "B-1";
            eventValues.put("screen_id", screenId);
        }

        // NEWアナリティクス　イベント送信
        analytics.Analytics.getInstance().logEvent("screen_view", eventValues);
        // Flushing right after logging asks the analytics client to send now rather than wait for
        // its batch.
        analytics.Analytics.getInstance().flush();

    }

    /**
     * Writes the Base64 image as id.jpg under imageDirectory and leaves an existing file alone.
     * imageDirectory is static and stays null until onCreateView() runs; while it is null nothing is written.
     * Runs under the static imageLock, which notifyAll needs to be held. Errors, including a null
     * Bitmap from data that cannot be decoded, are caught and printed.
     */
    public static void saveImage(final String id, final String base64String) {

        synchronized (imageLock) {
            try {

                if (imageDirectory != null) {

                    // One file per id; an existing file is kept, so the first saved image for an
                    // id wins.
                    File imageFile = new File(imageDirectory + "/" + id + ".jpg");
                    if (!imageFile.exists()) {
                        // 1. Base64文字列をデコードしてbyte配列を作成
                        byte[] decodeString = Base64.decode(base64String, Base64.DEFAULT);

                        // 2. byte配列からBitmapを作成
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);

                        // 3. ファイル情報の作成
                        File file = createFile(id,".jpg", imageDirectory);

                        // 4. 情報からjpg生成
                        if (file.canWrite()) {
                            // try-with-resources closes the stream even when compress throws.
                            try (FileOutputStream out = new FileOutputStream(file)) {
                                // Quality 100 is the highest JPEG setting; the image is re-encoded
                                // even if the source was already JPEG.
                                bitmap.compress(Bitmap.CompressFormat.JPEG,100,out);
                            }
                        }
                        // 画像の保存が終了したため通知します
                        imageLock.notifyAll();
                    }
                } else {
                    // With no directory yet, the lock is still notified so any thread waiting on
                    // imageLock is woken.
                    imageLock.notifyAll();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a PUT to setAppUser with the header gidpk set to the string "null". Offline returns
     * early with a message. When gotoGatePair is true and the call succeeds, GatePairActivity is
     * started with request code 1, which onActivityResult() handles.
     */
    public final void logout(boolean gotoGatePair) {

        // The same bundle object is captured by onFailed below and reused there.
        Bundle resultBundle = new Bundle();
        // インターネット接続(Wifi,または、3G/4G)が接続されていない場合
        if (isOffline()) {
            resultBundle.putString("errorCode", getString(jp.co.bridetra.NANICOLENS.R.string.web_api_error_message_offline));
            sendErrorMessage(1,resultBundle);
            return;
        }

        // APIのURL作成
        HashMap headerMap = new HashMap<>();
        // The endpoint is called with PUT and the header below; no request body is passed.
        Uri uri = WebApiUtil.setAppUser();

        headerMap.put("gidpk", "null");

        new WebApiTaskExecutor(getContext(), uri, "PUT", headerMap, new WebApiTaskExecutor.OperateWebApiCallback() {
            @Override
            public void onSuccess(String jsonResponse) {

                HashMap<String, Object> eventValues = new HashMap<>();
                try {
                    // The IDs are read before clearUserData() runs, so the event carries the values
                    // held at logout time.
                    eventValues.put("gidpk", PrefsHelper.getAccountId(requireContext()));
                    eventValues.put("app_user_id", PrefsHelper.getAppUserId(requireContext()));
                } catch (GeneralSecurityException | IOException e) {
                    e.printStackTrace();
                }
                // NEWアナリティクス　イベント送信
                analytics.Analytics.getInstance().logEvent("logout_bridetra_id", eventValues);
                analytics.Analytics.getInstance().flush();
                // User data is cleared only after the analytics event, which needs the IDs.
                clearUserData();

                // AppsFlyer: Log out.
                AppsFlyerLib.getInstance().setCustomerUserId("");

                // Logout alone is complete here; only callers passing true go on to pairing.
                if(gotoGatePair) {
                    Intent intent = new Intent(getContext(), GatePairActivity.class);
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public void onFailed(WebApiErrorResponse response) {

                // "UNSUPPORTED" throws, as in fetchBooks; every other code is passed raw.
                if (response.error_code.equals("UNSUPPORTED"))
                {
                    throw new UnsupportedOperationException("UnsupportedOperationException() throw. ");
                }
                resultBundle.putString("errorCode", response.error_code);
                // what = 2 makes ErrorHandler map the raw code to a message before showing it.
                sendErrorMessage(2,resultBundle);
            }
        }).execute();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Runs after onCreateView, so remoteConfig used below has already been created and given
        // its settings.
        menuButton = view.findViewById(jp.co.bridetra.NANICOLENS.R.id.myCyrozo_menu_btn);
        // AppDataBase.getInstance is used once per view creation; fetchBooks and loadDbBooks
        // depend on this field being set.
        database = AppDataBase.getInstance(getContext());
        bookRecyclerView = view.findViewById(jp.co.bridetra.NANICOLENS.R.id.myBookList_recyclerView);
        progressBar = view.findViewById(jp.co.bridetra.NANICOLENS.R.id.progressBar);

        //　クリックリスナーの登録
        menuButton.setOnClickListener(this);

        // Remote Config取得後の処理を登録
        remoteConfig.fetchAndActivate().addOnCompleteListener(new RemoteConfigActivateListener(this, 1));

        // The listener gets this fragment, so it can call back into its loading methods.
        bookRecyclerView.addOnScrollListener(new MyCyrozoListScrollListener(MyCyrozoListFragment.this));

    }

    @Override
    public void onClick(View view) {

        if (view.getId() == jp.co.bridetra.NANICOLENS.R.id.myCyrozo_menu_btn) {
            // The button is hidden while the settings screen is open; onResume makes it visible
            // again.
            view.setVisibility(View.INVISIBLE);
            if (getActivity() != null) {
                startActivity(new Intent(getActivity(), SettingMenuActivity.class));
                // Must follow startActivity to apply the slide animation to that transition.
                getActivity().overridePendingTransition(jp.co.bridetra.NANICOLENS.R.anim.right_left_enter, jp.co.bridetra.NANICOLENS.R.anim.right_left_exit);
            }
        }
    }


    /**
     * Static, so one lock covers image writes from every instance and every SaveImageTask.
     */
    public static final Object imageLock = new Object();
    /**
     * Static for the same reason, and used around each insert in fetchBooks.
     */
    public static final Object dbLock = new Object();

    /**
     * Lets an image save run on another thread or executor; the file name is converted before
     * saveImage receives it.
     */
    public static class SaveImageTask implements Runnable {

        public final String fileName;
        public final String imageData;

        public SaveImageTask(final String fileName, final String imageData) {
            this.fileName = fileName;
            this.imageData = imageData;
        }

        @Override
        public void run() {
            try {
                // toFileName turns fileName into the id used for the .jpg name; exceptions from it
                // or saveImage are caught and printed so the running thread does not end.
                MyCyrozoListFragment.saveImage(BaseFragment.toFileName(fileName), imageData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
