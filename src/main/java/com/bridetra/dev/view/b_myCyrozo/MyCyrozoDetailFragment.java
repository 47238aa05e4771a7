/*
 * Shows one stored entry. onCreateView reads the entry id and kind from the arguments, and
 * onViewCreated binds the views and starts loadDetail. The answer fills in the text, requests the
 * photo by its image id and, after a remote config fetch, sets up the picture-book box. Deleting
 * goes through a confirmation dialog to requestAction, which on success removes the database row
 * and both image files before leaving the screen. Every web error passes through onError, which
 * shows a message dialog for the error code or, for UE00001, leads to the logout flow in
 * onDialogResult and onActivityResult.
 */
package com.bridetra.dev.view.b_myCyrozo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.navigation.Navigation;

import analytics.Analytics;

import app.cyrozo.callback.CyrozoDialogCancelListener;
import app.cyrozo.callback.CyrozoMultiTask;
import app.cyrozo.callback.MyCyrozoDetailButtonBinder;
import app.cyrozo.callback.MyCyrozoDetailCancelListener;
import app.cyrozo.callback.MyCyrozoDetailClickListener;
import app.cyrozo.callback.MyCyrozoDetailEnabler;
import app.cyrozo.callback.MyCyrozoDetailImageCallback;
import app.cyrozo.callback.PictureBookCoverCallback;
import app.cyrozo.callback.PictureBookNameCallback;

import base.BaseFragment;

import com.appsflyer.AppsFlyerLib;
import com.bridetra.dev.data.db.AppDataBase;
import com.bridetra.dev.service.MyCyrozoDetailResponse;
import com.bridetra.dev.service.WebApiErrorResponse;
import com.bridetra.dev.service.WebApiTaskExecutor;
import com.bridetra.dev.service.WebApiUtil;
import com.bridetra.dev.view.e_menu.GatePairActivity;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import dialog.MessageDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;

import jp.co.bridetra.NANICOLENS.R;

import remoteconfig.RemoteConfig;

import security.PrefsHelper;

/**
 * Picture-book entry: its photo (a tap enlarges it), name, kind, date and place, the picture book
 * of its kind, and deleting it.
 */
public class MyCyrozoDetailFragment extends BaseFragment {
    /**
     * Indexed by kinds - 1: 1 is insect, 2 plant, 3 mammal, 4 bird and 5 reptile. showDetail
     * checks the range before it indexes.
     */
    private static final int[] KIND_NAMES = {R.string.home_cyrozo_insect, R.string.home_cyrozo_plant,
            R.string.home_cyrozo_mammal, R.string.home_cyrozo_bird, R.string.home_cyrozo_reptile};

    public interface OnImagePathListener {
        void onImagePath(String path);
    }

    /**
     * Keeps the photo of an entry as a file, for enlarging it.
     */
    public class CyrozoImageTask implements Runnable {
        public final String cyrozoId;
        public final String imageData;

        public CyrozoImageTask(String cyrozoId, String imageData) {
            this.cyrozoId = cyrozoId;
            this.imageData = imageData;
        }

        @Override
        public void run() {
            // The decoded bytes are written unchanged, replacing any earlier file for the id,
            // under the name imageFile gives; the photo tap later looks for that file.
            byte[] bytes = Base64.decode(imageData, Base64.DEFAULT);
            try (FileOutputStream out = new FileOutputStream(imageFile(cyrozoId))) {
                out.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The loading state of the picture-book box.
     */
    public class PictureBookLoading {
        public void close() {
            // Hides the spinner of the picture-book box, which needs the view bound in
            // onViewCreated first.
            pictureBookProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The entry id taken from the arguments; it is used in every request and file name of this
     * screen.
     */
    public String cyrozoId;
    /**
     * Starts with the value from the arguments and is replaced by the server's value in
     * showDetail.
     */
    public int kinds;
    public String imageData;
    /**
     * showError sets this just before each error dialog, so it always holds the flag of the latest
     * one. It is kept on the fragment because the dialog's listener is given this fragment.
     */
    public boolean dismissOnCancel;
    public RemoteConfig remoteConfig;
    public final PictureBookLoading pictureBookLoading = new PictureBookLoading();
    public ImageView cyrozoImageView;
    public View progressView;
    public View errorView;
    public TextView nameView;
    public TextView infoView;
    public ImageView pictureBookCoverView;
    public TextView pictureBookNameView;
    public View pictureBookProgress;
    public View openBookButton;
    public View deleteButton;
    /**
     * Set in onCreateView, and imageFile depends on it, so imageFile must not be called before
     * that.
     */
    public String imageDirectory;

    public File imageFile(String id) {
        // Example: id "ab/12" maps to ab_12.jpg inside imageDirectory.
        return new File(imageDirectory, toFileName(id) + ".jpg");
    }

    public static Bitmap decodeBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // decodeByteArray returns null when it cannot decode the bytes as an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The bitmap scaled down, keeping its proportions, to fit maxWidth x maxHeight.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, float maxWidth, float maxHeight) {
        // Example: fitting 2000x1000 into 500x500 gives min(0.25, 0.5) = 0.25, so the result is
        // 500x250. The outer min with 1 keeps a smaller bitmap from being enlarged.
        float scale = Math.min(1f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws when the screen was opened without arguments. A missing key
        // gives a null id and kinds 0.
        cyrozoId = requireArguments().getString("cyrozoId");
        kinds = requireArguments().getInt("books_kinds");
        imageDirectory = getDirectoryPath(requireContext(), "myzukan_detail_images");
        // Tied to the view's lifecycle owner, so the back callback is removed when the view is
        // destroyed and added again with the next view.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed();
            }
        });
        return inflater.inflate(R.layout.fragment_my_cyrozo_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        cyrozoImageView = view.findViewById(R.id.my_cyrozo_detail_image);
        progressView = view.findViewById(R.id.my_cyrozo_detail_progress);
        errorView = view.findViewById(R.id.my_cyrozo_detail_image_error);
        nameView = view.findViewById(R.id.my_cyrozo_detail_name);
        infoView = view.findViewById(R.id.my_cyrozo_detail_info);
        pictureBookCoverView = view.findViewById(R.id.my_cyrozo_detail_book_cover);
        pictureBookNameView = view.findViewById(R.id.my_cyrozo_detail_book_name);
        pictureBookProgress = view.findViewById(R.id.my_cyrozo_detail_book_progress);
        openBookButton = view.findViewById(R.id.my_cyrozo_detail_book_open);
        deleteButton = view.findViewById(R.id.my_cyrozo_detail_delete);
        view.findViewById(R.id.my_cyrozo_detail_back).setOnClickListener(v -> handleBackPressed());

        remoteConfig = RemoteConfig.getInstance();
        // This must run before the fetch in showDetail, so that the interval and the defaults are
        // in place.
        applyRemoteConfig(remoteConfig);

        cyrozoImageView.setOnClickListener(v -> {
            // One tap at a time: the photo takes taps again after 500 ms.
            cyrozoImageView.setEnabled(false);
            new Handler(Looper.getMainLooper()).postDelayed(new MyCyrozoDetailEnabler(this, 0), 500L);
            File file = imageFile(cyrozoId);
            // An empty path is passed when no saved photo file exists for the entry.
            new CyrozoMultiTask(this, new ByteArrayOutputStream(), new Intent(requireContext(), EnlargeImageActivity.class), 0)
                    .onImagePath(file.exists() ? file.getPath() : "");
        });
        deleteButton.setOnClickListener(v -> {
            // The same 500 ms guard as the photo, using enabler case 1, so a double tap cannot
            // stack two confirmation dialogs.
            deleteButton.setEnabled(false);
            new Handler(Looper.getMainLooper()).postDelayed(new MyCyrozoDetailEnabler(this, 1), 500L);
            MessageDialogFragment dialog = new MessageDialogFragment();
            dialog.message = getString(R.string.my_cyrozo_delete_confirm);
            dialog.positiveButtonText = getString(R.string.dialog_yes);
            dialog.positiveListener = new MyCyrozoDetailClickListener(this, 1);
            dialog.negativeButtonText = getString(R.string.dialog_no);
            // Not cancelable, so the dialog closes only through yes or no; yes goes to
            // MyCyrozoDetailClickListener case 1.
            dialog.setCancelable(false);
            dialog.show(getParentFragmentManager(), "");
        });
        loadDetail();
    }

    /**
     * GET /api/v1/books/{id}; its photo follows from its image id.
     */
    public void loadDetail() {
        if (isOffline()) {
            // Offline is reported with dismissOnly false, the same way as a failed load.
            showError(getString(R.string.web_api_error_message_offline), false);
            return;
        }
        new WebApiTaskExecutor(requireContext(), WebApiUtil.setMyCyrozoDetailGet(cyrozoId), "GET", null, new WebApiTaskExecutor.OperateWebApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                MyCyrozoDetailResponse response = new Gson().fromJson(responseBody, MyCyrozoDetailResponse.class);
                // Gson returns null for an empty body, and books is null when that field is
                // missing; both count as a failed load.
                if (response == null || response.books == null) {
                    showError(getString(R.string.web_api_error_message_SE00005_myCyrozo_detail), false);
                    return;
                }
                showDetail(response);
            }

            @Override
            public void onFailed(WebApiErrorResponse errorResponse) {
                onError(errorResponse, false);
            }
        }).execute();
    }

    public void showDetail(MyCyrozoDetailResponse response) {
        MyCyrozoDetailResponse.Books books = response.books;
        // The server's kind replaces the one from the arguments, and it is the value the
        // picture-book callbacks get.
        kinds = books.kinds;
        nameView.setText(books.name);
        // Example: kinds 3 gives the mammal text, while 0 or 6 gives an empty kind.
        String kind = kinds >= 1 && kinds <= KIND_NAMES.length ? getString(KIND_NAMES[kinds - 1]) : "";
        infoView.setText(getString(R.string.my_cyrozo_detail_info, kind, books.date_taken, books.location));
        // The photo comes from a second request keyed by image_id, and MyCyrozoDetailImageCallback
        // also gets the entry id.
        new WebApiTaskExecutor(requireContext(), WebApiUtil.setMyCyrozoDetailImageGet(books.image_id), "GET", null,
                new MyCyrozoDetailImageCallback(this, cyrozoId)).execute();
        // The picture-book box follows the remote config.
        Task<Boolean> fetched = remoteConfig.fetchAndActivate();
        // All three listeners hang on one fetch task, so they all see the same activated values.
        fetched.addOnCompleteListener(new MyCyrozoDetailButtonBinder(this, kinds, response));
        fetched.addOnCompleteListener(new PictureBookCoverCallback(this, kinds));
        fetched.addOnCompleteListener(new PictureBookNameCallback(this, kinds));
    }

    /**
     * Opens the picture book of the entry's kind at the entry's page.
     */
    public void openPictureBook(MyCyrozoDetailResponse response, String url) {
        String page = pageOf(response.books);
        // Example: page "12" gives url?page=12, and Uri.encode escapes characters such as spaces.
        // A null or empty page keeps the url unchanged.
        Uri uri = Uri.parse(page == null || page.isEmpty() ? url : url + "?page=" + Uri.encode(page));
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String pageOf(MyCyrozoDetailResponse.Books books) {
        // The first non-null section wins, checked in the order insect, plant, mammal, bird,
        // reptile_amphibian; the result is null when all are missing.
        if (books.insect != null) return books.insect.page;
        if (books.plant != null) return books.plant.page;
        if (books.mammal != null) return books.mammal.page;
        if (books.bird != null) return books.bird.page;
        return books.reptile_amphibian != null ? books.reptile_amphibian.page : null;
    }

    /**
     * DELETE /api/v1/books/{id}; the entry leaves the stored list and its files, and the screen
     * closes.
     */
    public void requestAction(String method) {
        if (isOffline()) {
            showError(getString(R.string.web_api_error_message_offline), true);
            return;
        }
        // The entry's own URL is reused with the caller's method, so the same address serves both
        // the load and this action.
        new WebApiTaskExecutor(requireContext(), WebApiUtil.setMyCyrozoDetailGet(cyrozoId), method, null, new WebApiTaskExecutor.OperateWebApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                // The row is removed first, then the detail photo and the list thumbnail, both
                // named by toFileName. The delete results are ignored, so a missing file is not an
                // error.
                AppDataBase.getInstance(requireContext()).myCyrozoListInfoDao().deleteById(cyrozoId);
                imageFile(cyrozoId).delete();
                new File(MyCyrozoListFragment.imageDirectory, toFileName(cyrozoId) + ".jpg").delete();
                // The screen is left only after the row and both files are gone.
                Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).popBackStack();
            }

            @Override
            public void onFailed(WebApiErrorResponse errorResponse) {
                onError(errorResponse, true);
            }
        }).execute();
    }

    /**
     * The answer to the UE00001 dialog: the ID is logged out, and with OK the parental gate opens
     * on the way to signing in again.
     */
    public void onDialogResult(boolean gotoGatePair) {
        if (isOffline()) {
            showError(getString(R.string.web_api_error_message_offline), true);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("gidpk", "null");
        // Both answers of the dialog send this same request; gotoGatePair only matters after it
        // succeeds.
        new WebApiTaskExecutor(requireContext(), WebApiUtil.setAppUser(), "PUT", params, new WebApiTaskExecutor.OperateWebApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                HashMap<String, Object> eventValues = new HashMap<>();
                try {
                    // Read before clearUserData below wipes the ID. If reading fails, the event is
                    // logged with whatever values were already put.
                    eventValues.put("gidpk", PrefsHelper.getAccountId(requireContext()));
                    eventValues.put("app_user_id", PrefsHelper.getAppUserId(requireContext()));
                } catch (GeneralSecurityException | IOException e) {
                    e.printStackTrace();
                }
                Analytics.getInstance().logEvent("logout_bridetra_id", eventValues);
                Analytics.getInstance().flush();
                clearUserData();
                // An empty customer user id means later AppsFlyer events carry no ID.
                AppsFlyerLib.getInstance().setCustomerUserId("");
                if (gotoGatePair) {
                    // Request code 1 is the one onActivityResult matches.
                    startActivityForResult(new Intent(requireContext(), GatePairActivity.class), 1);
                }
            }

            @Override
            public void onFailed(WebApiErrorResponse errorResponse) {
                onError(errorResponse, true);
            }
        }).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a passed gate with RESULT_OK leads on to the web screen's login content. Cancelling
        // the gate leaves the user logged out on this screen.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = new Bundle();
            bundle.putString("content", "login");
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigate(R.id.navigation_web, bundle);
        }
    }

    private void onError(WebApiErrorResponse errorResponse, boolean dismissOnly) {
        // A missing response or a missing code becomes SE000, which shows the offline message.
        String code = errorResponse == null || errorResponse.error_code == null ? "SE000" : errorResponse.error_code;
        switch (code) {
            case "UNSUPPORTED":
                throw new UnsupportedOperationException("UnsupportedOperationException() throw. ");
            case "UE00001":
                // UE00001 does not go through showError. OK runs MyCyrozoDetailClickListener case
                // 0, and Cancel runs CyrozoDialogCancelListener case 0.
                MessageDialogFragment dialog = new MessageDialogFragment();
                dialog.message = getString(R.string.web_api_error_message_UE00001);
                dialog.positiveButtonText = getString(R.string.dialog_ok);
                dialog.positiveListener = new MyCyrozoDetailClickListener(this, 0);
                dialog.negativeButtonText = getString(R.string.dialog_cancel);
                dialog.negativeListener = new CyrozoDialogCancelListener(this, 0);
                dialog.setCancelable(false);
                dialog.show(getParentFragmentManager(), "");
                return;
            case "SE00002":
                showError(getString(R.string.web_api_error_message_SE00002), dismissOnly);
                return;
            case "ME00001":
                showError(getString(R.string.web_api_error_message_ME00001), dismissOnly);
                return;
            case "SE000":
                showError(getString(R.string.web_api_error_message_offline), dismissOnly);
                return;
            default:
                // Any code not listed above shows the generic detail error.
                showError(getString(R.string.web_api_error_message_SE00005_myCyrozo_detail), dismissOnly);
        }
    }

    /**
     * An error the screen cannot go on from leaves it; one about an action only closes the
     * dialog.
     */
    public void showError(String message, boolean dismissOnly) {
        // INVISIBLE hides the spinner but keeps its space in the layout.
        progressView.setVisibility(View.INVISIBLE);
        dismissOnCancel = dismissOnly;
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.message = message;
        dialog.negativeButtonText = getString(R.string.dialog_ok);
        dialog.negativeListener = new MyCyrozoDetailCancelListener(this, dialog);
        dialog.setCancelable(false);
        dialog.show(getParentFragmentManager(), "");
    }
}
