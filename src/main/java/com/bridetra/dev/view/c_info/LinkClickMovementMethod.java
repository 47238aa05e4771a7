/*
 * Handles single taps on a TextView itself instead of relying on LinkMovementMethod's default link
 * behavior. onTouchEvent records the touched view and text and feeds each event to a
 * GestureDetector. On a confirmed single tap, SingleTapListener finds the ClickableSpan under the
 * finger, cuts a URL out of its text and classifies it. With a callback set, which must also be a
 * ScreenCallback whose screen is a NewsFragment, it disables the fragment's detail text, posts a
 * DelayedStep 500 ms later, and for a web URL stores it in the fragment and starts
 * GatePairActivity with request code 2.
 */
package com.bridetra.dev.view.c_info;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import app.handler.DelayedStep;
import listener.ScreenCallback;

import com.bridetra.dev.view.e_menu.GatePairActivity;

import java.util.regex.Matcher;

public class LinkClickMovementMethod extends LinkMovementMethod {
    public final String tag = LinkClickMovementMethod.class.getSimpleName();

    public final LinkCallback callback;
    public final GestureDetector gestureDetector;
    //最後にタッチされたビューとテキスト
    public TextView textView;
    public Spannable spannable;

    public LinkClickMovementMethod(Context context, LinkCallback callback) {
        this.callback = callback;
        this.gestureDetector = new GestureDetector(context, new SingleTapListener());
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
        // The view and text are stored before the detector runs because the gesture callbacks
        // receive only the MotionEvent and read both from these fields.
        this.textView = textView;
        this.spannable = spannable;
        gestureDetector.onTouchEvent(event);
        //Linkへの挙動は殺すためにfalse返却
        return false;
    }

    public interface LinkCallback {
    }

    public class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            //タップ位置からリンクをとりだす
            TextView widget = textView;
            Spannable buffer = spannable;

            String url;
            int x = (int) e.getX();
            int y = (int) e.getY();

            // Converts the touch point to layout coordinates by removing padding, adding scroll
            // and moving y 20 pixels down before the line lookup; e.g. a tap at y=50 with top
            // padding 10 and no scroll looks up layout y 60.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            y += 20;
            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Only the first span at the offset is used; with no span there the tap is not
            // consumed.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length == 0) {
                return false;
            }
            String linkText = buffer.subSequence(buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0])).toString();
            int schemeIndex = linkText.indexOf("http://");
            if (schemeIndex < 0) schemeIndex = linkText.indexOf("https://");
            url = linkText;
            if (schemeIndex >= 0) {
                url = linkText.substring(schemeIndex);
            }
            // Trailing spaces are removed one at a time while the last space sits past index 0, so
            // a lone " " is kept and does not count as empty.
            while (0 < url.lastIndexOf(' ')) {
                if (url.lastIndexOf(' ') == url.length() - 1) {
                    url = url.substring(0, url.length() - 1);
                } else {
                    break;
                }
            }
            if (url.isEmpty()) return false;

            // Phone is tested first, then web URL, then email, and anything else keeps 4; only
            // type 2 leads to the pair screen below.
            int linkType = 4;
            Matcher phoneMatcher = Patterns.PHONE.matcher(url);
            Matcher webUrlMatcher = Patterns.WEB_URL.matcher(url);
            Matcher emailMatcher = Patterns.EMAIL_ADDRESS.matcher(url);
            if (phoneMatcher.matches()) {
                linkType = 1;
            } else if (webUrlMatcher.matches()) {
                linkType = 2;
            } else if (emailMatcher.matches()) {
                linkType = 3;
            }

            if (callback != null) {
                NewsFragment fragment = (NewsFragment) ((ScreenCallback) callback).screen;
                fragment.detailView.setEnabled(false);
                new Handler(Looper.getMainLooper()).postDelayed(new DelayedStep(fragment, 7), 500L);
                if (linkType == 2) {
                    fragment.uri = Uri.parse(url);
                    fragment.startActivityForResult(new Intent(fragment.getContext(), GatePairActivity.class), 2);
                }
            }

            return false;
        }
    }
}
