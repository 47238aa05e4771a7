/*
 * Robolectric tests that drive the picture-book tab of MainActivity against the test host: a user
 * is registered, entries are uploaded, and the list paging, the entry detail, deletion and the
 * logout dialogs are checked. One further test runs both web-API executors against a local
 * HttpServer. The helpers list() and detail() open the screens that the tests work on, and rows()
 * reads how many rows the adapter holds. Screen lookup and navigation come from MainScreenTest,
 * and dialog lookup comes from RegistrationTest.
 */
package screens;

import static screens.MainScreenTest.destination;
import static screens.MainScreenTest.main;
import static screens.MainScreenTest.shown;
import static screens.RegistrationTest.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cyrozo.callback.MyCyrozoViewItem;

import com.bridetra.dev.data.db.AppDataBase;
import com.bridetra.dev.service.WebApiErrorResponse;
import com.bridetra.dev.service.WebApiTaskExecutor;
import com.bridetra.dev.service.WebApiTaskQueueExecutor;
import com.bridetra.dev.view.MainActivity;
import com.bridetra.dev.view.b_myCyrozo.EnlargeImageActivity;
import com.bridetra.dev.view.b_myCyrozo.MyCyrozoDetailFragment;
import com.bridetra.dev.view.b_myCyrozo.MyCyrozoListAdapter;
import com.bridetra.dev.view.b_myCyrozo.MyCyrozoListFragment;
import com.bridetra.dev.view.e_menu.GatePairActivity;

import host.AppTest;
import host.TestHost;
import jp.co.bridetra.NANICOLENS.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import security.PrefsHelper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Picture-book list, entry detail, logout from the picture book. */
public class PictureBookTest extends AppTest {
    /**
     * The Robolectric application is the context for intents, the database, the preferences and
     * string lookups in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks the tab and casts whatever fragment shown() reports, so a tab that led elsewhere
     * would fail here with a ClassCastException.
     */
    private MyCyrozoListFragment list(MainActivity main) throws Exception {
        main.cyrozoTab.performClick();
        MyCyrozoListFragment list = (MyCyrozoListFragment) shown(main);
        return list;
    }

    /**
     * Counts zero rows while the adapter is still null before the first page arrives, so until()
     * conditions can poll it without a NullPointerException.
     */
    private static int rows(MyCyrozoListFragment list) {
        return list.adapter == null ? 0 : list.adapter.getItemCount();
    }

    @Test
    public void listPagesThroughTheUsersEntriesAndCachesThem() throws Exception {
        String appUserId = registerUser();
        // Uploads 25 entries whose kinds alternate 1, 2, 1, 2 (1 + i % 2), which is more than the
        // 20 rows the first page is expected to hold.
        for (int i = 0; i < 25; i++) {
            uploadBook(appUserId, 1 + i % 2);
        }
        MainActivity main = main(new Intent(app, MainActivity.class));
        MyCyrozoListFragment list = list(main);
        // Only the first 20 rows load at first; the other 5 appear after the list is scrolled to
        // its end.
        until(() -> rows(list) == 20);
        assertEquals(2, ((GridLayoutManager) list.bookRecyclerView.getLayoutManager()).getSpanCount());
        assertEquals(20, AppDataBase.getInstance(app).myCyrozoListInfoDao().count());
        // A non-empty stored offset shows that another page is still to be fetched.
        assertTrue(!PrefsHelper.getApiOffset(app).isEmpty());

        // Scrolled to the end, the next page is loaded; after it there is nothing more.
        RecyclerView view = list.bookRecyclerView;
        // Robolectric does not lay views out on its own, so measuring and laying out at 720x1280
        // is what makes the RecyclerView bind any children.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        // Each row shown gets its thumbnail through the queue.
        until(() -> {
            for (int i = 0; i < view.getChildCount(); i++) {
                if (((ImageView) view.getChildAt(i).findViewById(R.id.item_my_cyrozo_image)).getDrawable() == null) return false;
            }
            // With two columns, more than two bound children means more than one row was laid out
            // and every one of them got its thumbnail.
            return view.getChildCount() > 2;
        });
        // Scrolls far past the content so that the end of the list is reached and the next page is
        // requested.
        view.scrollBy(0, 100000);
        until(() -> rows(list) == 25);
        assertEquals(25, AppDataBase.getInstance(app).myCyrozoListInfoDao().count());
        // Once the last page has loaded, the offset is stored as empty.
        assertEquals("", PrefsHelper.getApiOffset(app));

        // Captured before scrolling back so that the click on position 0 can be checked against
        // this item's id.
        MyCyrozoViewItem newest = list.adapter.viewItems.get(0);
        view.scrollToPosition(0);
        // Lays out again after scrollToPosition, because otherwise
        // findViewHolderForAdapterPosition(0) would find no holder and return null.
        view.layout(0, 0, 720, 1280);
        view.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(R.id.navigation_cyrozoDetail, destination(main));
        assertEquals(newest.id, ((MyCyrozoDetailFragment) shown(main)).cyrozoId);
    }

    @Test
    public void webApiRequestsSendTheirFormOnceInOrderAndAnErrorWithoutACodeFails() throws Exception {
        // Synchronized because the handler runs on the server's threads while the test thread
        // reads the list.
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port; the actual port is read back from getAddress()
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Records the method, the path and the raw body, so that the order, the count and the
            // form encoding of the requests can be checked.
            seen.add(exchange.getRequestMethod() + " " + path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{}".getBytes(StandardCharsets.UTF_8);
            // "/fail" answers 500 with a body of "{}", so the failure carries no error code of its
            // own.
            exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            List<String> results = new ArrayList<>();
            HashMap<String, String> form = new HashMap<>();
            form.put("name", "a b");
            // Queues POST /one, GET /two and GET /fail in that order, and only the POST carries
            // the form.
            for (String[] task : new String[][]{{"POST", "/one"}, {"GET", "/two"}, {"GET", "/fail"}}) {
                WebApiTaskQueueExecutor.getInstance().createTask(app, Uri.parse(base + task[1]), task[0], task[0].equals("POST") ? form : null,
                        new WebApiTaskQueueExecutor.OperateWebApiCallback() {
                            @Override public void onSuccess(String body) { results.add(task[1] + " ok"); }
                            @Override public void onFailed(WebApiErrorResponse error) { results.add(task[1] + " " + error.error_code); }
                        });
            }
            until(() -> results.size() == 3);
            // Idles further after the three callbacks so that a duplicate request or callback
            // would have time to show up in the lists asserted next.
            idle(100);
            // The 500 without a code is reported to onFailed with error_code "SE000".
            assertEquals(Arrays.asList("/one ok", "/two ok", "/fail SE000"), results);
            // The space in the form value is encoded as %20, and the GET requests send empty
            // bodies, so their entries end in a space.
            assertEquals(Arrays.asList("POST /one name=a%20b", "GET /two ", "GET /fail "), seen);

            // The single-request executor, run against the same failing path, must report the same
            // code.
            new WebApiTaskExecutor(app, Uri.parse(base + "/fail"), "GET", null, new WebApiTaskExecutor.OperateWebApiCallback() {
                @Override public void onSuccess(String body) { results.add("single ok"); }
                @Override public void onFailed(WebApiErrorResponse error) { results.add("single " + error.error_code); }
            }).execute();
            until(() -> results.size() == 4);
            assertEquals("single SE000", results.get(3));
        } finally {
            // Stopped in finally so that the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void anEmptyPictureBookSaysSo() throws Exception {
        registerUser();
        MainActivity main = main(new Intent(app, MainActivity.class));
        MyCyrozoListFragment list = list(main);
        // The no-data dialog is shown asynchronously after the empty list loads, so the test polls
        // for it.
        until(() -> shownDialog(main) != null);
        assertEquals(app.getString(R.string.myCyrozo_list_no_data), shownDialog(main).message);
    }

    private MyCyrozoDetailFragment detail(MainActivity main, String[] book) throws Exception {
        // Pulls the value of "id" out of the upload response held in book[1]; if the pattern does
        // not match, replaceAll leaves the whole string unchanged.
        String id = book[1].replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
        android.os.Bundle args = new android.os.Bundle();
        args.putString("cyrozoId", id);
        args.putBoolean("isFromCyrozoList", true);
        args.putInt("books_kinds", 1);
        // Opens the list tab first so that the navigation graph is at the list, where the action
        // to the detail starts.
        main.cyrozoTab.performClick();
        androidx.navigation.Navigation.findNavController(main, R.id.nav_host_fragment).navigate(R.id.action_navigation_cyrozoList_to_navigation_cyrozoDetail, args);
        MyCyrozoDetailFragment detail = (MyCyrozoDetailFragment) shown(main);
        // Returns only once the photo has loaded, so callers start from a fully shown detail.
        until(() -> detail.cyrozoImageView.getDrawable() != null);
        return detail;
    }

    @Test
    public void detailShowsTheEntryAndItsPhotoAndEnlargesIt() throws Exception {
        String appUserId = registerUser();
        // Kind 1 is the kind for which the detail is expected to show the insect label and the
        // insect picture-book settings.
        String[] book = uploadBook(appUserId, 1);
        MainActivity main = main(new Intent(app, MainActivity.class));
        MyCyrozoDetailFragment detail = detail(main, book);
        assertEquals("Insect 1", detail.nameView.getText().toString());
        assertTrue(detail.infoView.getText().toString().contains(app.getString(R.string.home_cyrozo_insect)));
        assertTrue(detail.infoView.getText().toString().contains("2023-11-1"));
        assertEquals(View.INVISIBLE, detail.progressView.getVisibility());
        // Waits until the photo file for this entry id exists before the enlarge click, which is
        // expected to put image bytes into the intent.
        until(() -> detail.imageFile(detail.cyrozoId).exists());

        detail.cyrozoImageView.performClick();
        // Robolectric records started activities instead of launching them; getNextStartedActivity
        // takes the most recent one off that record.
        Intent enlarge = shadowOf(main).getNextStartedActivity();
        assertEquals(EnlargeImageActivity.class.getName(), enlarge.getComponent().getClassName());
        assertNotNull(enlarge.getByteArrayExtra("image"));
        // Builds the enlarge screen from the captured intent so that its back button can be
        // exercised.
        EnlargeImageActivity big = org.robolectric.Robolectric.buildActivity(EnlargeImageActivity.class, enlarge).setup().get();
        big.findViewById(R.id.button_back).performClick();
        assertTrue(big.isFinishing());

        detail.openBookButton.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The book button opens the remote-config URL for insects with "?page=1" appended.
        assertEquals(remoteconfig.RemoteConfig.getInstance().getString("picture_book_url_insect") + "?page=1", opened.getDataString());
        assertEquals(remoteconfig.RemoteConfig.getInstance().getString("picture_book_name_insect"), detail.pictureBookNameView.getText().toString());
        until(() -> detail.pictureBookCoverView.getDrawable() != null);
    }

    @Test
    public void deletingAnEntryRemovesItOnTheServerAndInTheCache() throws Exception {
        String appUserId = registerUser();
        String[] book = uploadBook(appUserId, 2);
        MainActivity main = main(new Intent(app, MainActivity.class));
        MyCyrozoDetailFragment detail = detail(main, book);
        String id = detail.cyrozoId;
        detail.deleteButton.performClick();
        // Confirms the deletion by calling the dialog's positive listener directly with a null
        // dialog and 0.
        shownDialog(main).positiveListener.onClick(null, 0);
        until(() -> destination(main) == R.id.navigation_cyrozoList);
        // TestHost.http returns the status in [0] and the body in [1]; the host answers "400" for
        // the deleted id.
        assertEquals("400", TestHost.http("GET", "/api/v1/books/" + id, appUserId, null)[0]);
        // None of the rows that getPage(100, 0) returns from the cache may still carry the deleted
        // id.
        assertTrue(AppDataBase.getInstance(app).myCyrozoListInfoDao().getPage(100, 0).stream().noneMatch(info -> info.id.equals(id)));
    }

    @Test
    public void thePictureBookLogsOutFromItsUe00001Dialogs() throws Exception {
        String appUserId = registerUser();
        signIn(appUserId);
        // The user is signed in on the host and marked logged in locally, so that there is a
        // sign-in for the logout to undo.
        PrefsHelper.setLoggedIn(PrefsHelper.getPrefsEditor(app), true);
        MainActivity main = main(new Intent(app, MainActivity.class));
        MyCyrozoListFragment list = list(main);
        until(() -> shownDialog(main) != null);
        // The empty list shows its no-data dialog first; dismissing it lets the next lookup find
        // the error dialog.
        shownDialog(main).dismiss();
        android.os.Bundle ue = new android.os.Bundle();
        ue.putString("errorCode", "UE00001");
        // Delivers an error bundle with code UE00001 straight to the list fragment.
        list.sendErrorMessage(3, ue);
        // Waits for a dialog that has a positive listener, because the logout is triggered through
        // that listener.
        until(() -> shownDialog(main) != null && shownDialog(main).positiveListener != null);
        shownDialog(main).positiveListener.onClick(null, 0);
        until(() -> !PrefsHelper.isLoggedIn(app));
        // After logout the parental gate is started for a result.
        assertEquals(GatePairActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The host shows the user's gidpk cleared to an empty string.
        assertTrue(TestHost.http("GET", "/api/v1/users", appUserId, null)[1].contains("\"gidpk\":\"\""));
    }
}
