/*
 * Drives the news list and news detail fragments inside MainActivity, which is opened through its
 * type and detailCode extras, against the news served by the test host. The list tests check the
 * newest-first order, the unread badges, the no-news and offline dialogs, and opening an item. The
 * detail tests check text, image, the read mark on the host, the gated link tap and the back
 * button. The last test shows that a UE00001 error on either screen logs out. The list and detail
 * helpers wait until loading finishes before a test reads any views.
 */
package screens;

import static screens.MainScreenTest.destination;
import static screens.MainScreenTest.main;
import static screens.MainScreenTest.shown;
import static screens.RegistrationTest.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.news.NewsDetailCallback;
import app.news.NewsListAdapter;
import app.news.NewsListCallback;
import app.news.NewsViewItem;

import com.bridetra.dev.service.NewsListResponse;
import com.bridetra.dev.service.WebApiErrorResponse;
import com.bridetra.dev.view.MainActivity;
import com.bridetra.dev.view.c_info.LinkClickMovementMethod;
import com.bridetra.dev.view.c_info.NewsFragment;
import com.bridetra.dev.view.c_info.NewsListFragment;
import com.bridetra.dev.view.e_menu.GatePairActivity;
import com.google.gson.Gson;

import host.AppTest;
import host.TestHost;
import jp.co.bridetra.NANICOLENS.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import security.PrefsHelper;

/** News list, news detail, logout from the news screens. */
public class NewsTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The adapter is only set once the list has loaded, so waiting for it means the items are
     * present.
     */
    private NewsListFragment list(MainActivity main) throws Exception {
        NewsListFragment list = (NewsListFragment) shown(main);
        until(() -> list.recyclerView.getAdapter() != null);
        return list;
    }

    @Test
    public void listShowsTheNewsNewestFirstAndOpensOne() throws Exception {
        registerUser();
        MainActivity main = main(new Intent(app, MainActivity.class).putExtra("type", "infolist"));
        NewsListFragment list = list(main);
        NewsListAdapter adapter = (NewsListAdapter) list.recyclerView.getAdapter();
        String codes = "";
        for (NewsViewItem item : adapter.items) {
            codes += item.code + " ";
            // Every item is still unread for the newly registered user.
            assertTrue(item.unread);
        }
        // N0004 and N0003 start at the same time; the higher code comes first.
        assertEquals("N0005 N0004 N0003 N0002 N0001 ", codes);

        RecyclerView view = list.recyclerView;
        // RecyclerView binds view holders only during layout, so it must be measured and laid out
        // at 720×1280 before findViewHolderForAdapterPosition can return row 1.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        // Row 1 is N0004, the second newest item.
        NewsListAdapter.ViewHolder row = (NewsListAdapter.ViewHolder) view.findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, row.noReadBadge.getVisibility());
        row.cardView.performClick();
        assertEquals(R.id.navigation_newsDetail, destination(main));
        assertEquals("N0004", ((NewsFragment) shown(main)).infoCode);
        // Going back from a detail that was opened from the list returns to the list.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(R.id.navigation_newsList, destination(main));
    }

    @Test
    public void listShowsNoNewsAndOffline() throws Exception {
        registerUser();
        MainActivity main = main(new Intent(app, MainActivity.class).putExtra("type", "infolist"));
        NewsListFragment list = list(main);
        // A response with an empty list shows the news_list_no_news dialog.
        new NewsListCallback(list).onSuccess("{\"news\":{\"list\":[]}}");
        assertEquals(app.getString(R.string.news_list_no_news), shownDialog(main).message);
        shownDialog(main).dismiss();
        // Idling lets the dismissal finish before the next dialog is read.
        idle(0);
        // An empty body says the same and stops the progress bar.
        list.progressBar.setVisibility(View.VISIBLE);
        new NewsListCallback(list).onSuccess("");
        assertEquals(app.getString(R.string.news_list_no_news), shownDialog(main).message);
        assertEquals(View.INVISIBLE, list.progressBar.getVisibility());
        shownDialog(main).dismiss();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // A main screen built after the network is removed shows the offline dialog instead of
        // loading.
        MainActivity offline = main(new Intent(app, MainActivity.class).putExtra("type", "infolist"));
        assertEquals(app.getString(R.string.web_api_error_message_offline), shownDialog(offline).message);
    }

    private NewsFragment detail(MainActivity main, String title) throws Exception {
        NewsFragment news = (NewsFragment) shown(main);
        // The title is set once the detail has loaded, so matching it also proves that the right
        // item came back.
        until(() -> title.equals(news.titleView.getText().toString()));
        return news;
    }

    @Test
    public void detailShowsTheNewsItsImageAndOpensItsLinkBehindTheGate() throws Exception {
        String appUserId = registerUser();
        MainActivity main = main(new Intent(app, MainActivity.class).putExtra("type", "newsDetail").putExtra("detailCode", "N0001"));
        NewsFragment news = detail(main, "Welcome to the picture book camera");
        assertEquals("2024/04/01", news.dayView.getText().toString());
        // The image loads asynchronously, and noImageView stays hidden when an image exists.
        until(() -> news.newsImage.getDrawable() != null);
        assertEquals(View.GONE, news.noImageView.getVisibility());
        // Reading the news marks it read for this user.
        NewsListResponse all = new Gson().fromJson(TestHost.http("GET", "/api/v1/news", appUserId, null)[1], NewsListResponse.class);
        assertFalse(all.news.list.get(all.news.list.size() - 1).unread);

        // A tap on the link: the text waits half a second, and the link opens after the gate.
        news.detailView.measure(View.MeasureSpec.makeMeasureSpec(680, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        news.detailView.layout(0, 0, 680, news.detailView.getMeasuredHeight());
        Layout layout = news.detailView.getLayout();
        // Adding 4 lands the offset inside the last link, so the touch falls on the link span
        // rather than on its edge.
        int offset = news.detailView.getText().toString().lastIndexOf("https://") + 4;
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset);
        // y is the vertical middle of that line, moved up 20 pixels.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f - 20;
        LinkClickMovementMethod method = (LinkClickMovementMethod) news.detailView.getMovementMethod();
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at the same point make a tap.
        method.onTouchEvent(news.detailView, (Spannable) news.detailView.getText(), MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        method.onTouchEvent(news.detailView, (Spannable) news.detailView.getText(), MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 400 ms after the tap the text is disabled and the gate has been started.
        idle(400);
        assertFalse(news.detailView.isEnabled());
        ShadowActivity.IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GatePairActivity.class.getName(), gate.intent.getComponent().getClassName());
        // By 900 ms after the tap the text is enabled again.
        idle(500);
        assertTrue(news.detailView.isEnabled());
        // Returning the gate's request code 2 with RESULT_OK opens the link as the data of the
        // next intent.
        news.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(Uri.parse("https://api-server.example/web/terms"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void detailWithoutAnImageSaysSoAndBackFromAPushGoesHome() throws Exception {
        registerUser();
        // Type "info" marks the detail as pushed, so back goes home instead of to the list.
        MainActivity main = main(new Intent(app, MainActivity.class).putExtra("type", "info").putExtra("detailCode", "N0002"));
        NewsFragment news = detail(main, "Maintenance notice");
        assertEquals(View.VISIBLE, news.noImageView.getVisibility());
        news.requireView().findViewById(R.id.button_news_back).performClick();
        assertEquals(R.id.navigation_home, destination(main));
    }

    @Test
    public void newsScreensLogOutFromTheirUe00001Dialogs() throws Exception {
        String appUserId = registerUser();
        signIn(appUserId);
        PrefsHelper.setLoggedIn(PrefsHelper.getPrefsEditor(app), true);
        MainActivity main = main(new Intent(app, MainActivity.class).putExtra("type", "newsDetail").putExtra("detailCode", "N0003"));
        NewsFragment news = detail(main, "New plants added");
        // Failing the detail callback with UE00001 raises the logout dialog, and its positive
        // button logs out and starts the gate.
        new NewsDetailCallback(news).onFailed(new WebApiErrorResponse("UE00001", null));
        shownDialog(main).positiveListener.onClick(null, 0);
        until(() -> !PrefsHelper.isLoggedIn(app));
        assertEquals(GatePairActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Signing in again restores the session for the list case.
        signIn(appUserId);
        PrefsHelper.setLoggedIn(PrefsHelper.getPrefsEditor(app), true);
        MainActivity listMain = main(new Intent(app, MainActivity.class).putExtra("type", "infolist"));
        NewsListFragment list = list(listMain);
        new NewsListCallback(list).onFailed(new WebApiErrorResponse("UE00001", null));
        // On the list's dialog even the negative cancel listener logs out, and the empty gidpk on
        // the host shows the link was removed there too.
        shownDialog(listMain).negativeListener.onCancel(null);
        until(() -> !PrefsHelper.isLoggedIn(app));
        assertTrue(TestHost.http("GET", "/api/v1/users", appUserId, null)[1].contains("\"gidpk\":\"\""));
    }
}
