package app.task;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.strictmode.Violation;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bridetra.dev.view.SplashActivity;
import com.bridetra.dev.view.b_myCyrozo.MyCyrozoAdapter;
import com.bridetra.dev.view.b_myCyrozo.MyCyrozoListFragment;

import app.cyrozo.callback.MyCyrozoListItemClickListener;
import app.cyrozo.callback.MyCyrozoViewItem;
import app.cyrozo.callback.SelectableCyrozoItem;

import util.DebugLog;

import deferred.DeferredProvider;
import deferred.ProviderState;

import provider.DeferredResultSource;
import provider.ResultHolder;

import prefs.PerfPrefsHolder;

import logging.MetricDescriptor;

import collector.TraceCollector;
import collector.CounterCollector;

import trace.PerfEvent;
import trace.PerfTraceSink;

import events.ApiEvent;

import metrics.CounterMetric;
import metrics.TraceMetric;

import remote.ThreadPoolHolder;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;

/**
 * Runnable that performs one of several deferred actions, selected by {@code type},
 * on the two objects it was created with.
 */
public final class UiTask implements Runnable {
    /**
     * Values 0 to 8 each have their own case, and any other value runs the trace-sink branch.
     */
    public final int type;

    public final Object first;

    public final Object second;

    public UiTask(Object obj, Object obj2, int i) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                StrictModeRules.PolicyListener policyListener = (StrictModeRules.PolicyListener) this.first;
                Violation violation = (Violation) this.second;
                DebugLog.checkNotNullParameter(policyListener, "$policy");
                DebugLog.checkNotNullParameter(violation, "$violation");
                // The violation is passed to the policy's callback, not thrown.
                policyListener.callback.onViolation(violation);
                return;
            case 1:
                SplashActivity splashActivity = (SplashActivity) this.first;
                Intent intent = (Intent) this.second;
                // Extras are set before the activity starts, so it receives the launch type and
                // detail code. finish() then closes this activity.
                intent.putExtra("type", splashActivity.launchType);
                intent.putExtra("detailCode", splashActivity.detailCode);
                splashActivity.startActivity(intent);
                splashActivity.finish();
                return;
            case 2:
                MyCyrozoListFragment listFragment = (MyCyrozoListFragment) this.first;
                List myCyrozoViewItems = (List) this.second;
                // The adapter is built once with the first list it receives. Later runs keep its
                // lists and only clear the checked flags on the items it already holds.
                if (listFragment.adapter == null) {
                    listFragment.adapter = new MyCyrozoAdapter((String) null, listFragment.l(), myCyrozoViewItems, listFragment.progressBar);
                    listFragment.adapter.listener = new MyCyrozoListItemClickListener(listFragment, myCyrozoViewItems, 1);
                } else {
                    List<SelectableCyrozoItem> selectableItems = listFragment.adapter.selectableItems;
                    if (selectableItems != null) {
                        for (SelectableCyrozoItem item : selectableItems) {
                            item.checked = false;
                        }
                    }
                    List<MyCyrozoViewItem> viewItems = listFragment.adapter.viewItems;
                    if (viewItems != null) {
                        for (MyCyrozoViewItem viewItem : viewItems) {
                            viewItem.checked = false;
                        }
                    }
                }
                listFragment.bookRecyclerView.setHasFixedSize(true);
                // Two-column grid.
                listFragment.bookRecyclerView.setLayoutManager(new GridLayoutManager(listFragment.l(), 2));
                listFragment.bookRecyclerView.setAdapter(listFragment.adapter);
                return;
            case 3:
                DeferredProvider deferredProvider = (DeferredProvider) this.first;
                ResultHolder holder = (ResultHolder) this.second;
                // A provider can be given a result only once. A second call finds state no longer
                // UNSET and throws.
                if (deferredProvider.state == ProviderState.UNSET) {
                    DeferredResultSource.ResultCallback resultCallback = null;
                    // The callback is taken and cleared and the state is set under the provider's
                    // lock. The callback then runs outside that lock.
                    synchronized (deferredProvider) {
                        resultCallback = deferredProvider.callback;
                        deferredProvider.callback = null;
                        deferredProvider.state = holder;
                    }
                    resultCallback.onResult(holder);
                    return;
                }
                throw new IllegalStateException("provide() can be called only once.");
            case 4:
                ThreadPoolHolder.FirstRejectionPolicy firstPolicy = (ThreadPoolHolder.FirstRejectionPolicy) this.first;
                BlockingQueue<Runnable> blockingQueue = ThreadPoolHolder.workQueue;
                Objects.requireNonNull(firstPolicy);
                throw null;
            case 5:
                ThreadPoolHolder.SecondRejectionPolicy secondPolicy = (ThreadPoolHolder.SecondRejectionPolicy) this.first;
                BlockingQueue<Runnable> secondQueue = ThreadPoolHolder.workQueue;
                Objects.requireNonNull(secondPolicy);
                throw null;
            case 6:
                PerfPrefsHolder perfPrefsHolder = (PerfPrefsHolder) this.first;
                Context context = (Context) this.second;
                // Preferences are created only once, and only when a context is available. A null
                // context leaves them unset for a later call.
                if (perfPrefsHolder.prefs == null && context != null) {
                    // Mode 0 is Context.MODE_PRIVATE.
                    perfPrefsHolder.prefs = context.getSharedPreferences("FirebasePerfSharedPrefs", 0);
                    return;
                }
                return;
            case 7:
                TraceCollector traceCollector = (TraceCollector) this.first;
                ApiEvent event = (ApiEvent) this.second;
                MetricDescriptor traceDescriptor = TraceCollector.DESCRIPTOR;
                TraceMetric metric = traceCollector.toMetric(event);
                // Events that yield a null metric are dropped.
                if (metric != null) {
                    traceCollector.traces.add(metric);
                    return;
                }
                return;
            case 8:
                CounterCollector counterCollector = (CounterCollector) this.first;
                ApiEvent counterEvent = (ApiEvent) this.second;
                MetricDescriptor counterDescriptor = CounterCollector.DESCRIPTOR;
                CounterMetric counterMetric = counterCollector.toMetric(counterEvent);
                if (counterMetric != null) {
                    counterCollector.counters.add(counterMetric);
                    return;
                }
                return;
            default:
                // Reached by every type outside 0 to 8.
                PerfTraceSink traceSink = (PerfTraceSink) this.first;
                PerfEvent perfEvent = (PerfEvent) this.second;
                MetricDescriptor sinkDescriptor = PerfTraceSink.DESCRIPTOR;
                Objects.requireNonNull(traceSink);
                traceSink.recordEvent(perfEvent.name, perfEvent.value);
                return;
        }
    }
}
