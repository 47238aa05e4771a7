package app.agreement;

import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import campaignproto.CampaignImpression;
import campaignproto.CampaignImpressionList;
import campaignproto.CampaignServiceMethods;
import campaignproto.FetchCampaignsRequest;
import campaignproto.FetchCampaignsResponse;
import campaignproto.InstallationInfo;

import campaigns.CallbackDispatcher;
import campaigns.CampaignApiClient;
import campaigns.CampaignGrpcClient;
import campaigns.CampaignResultMapper;
import campaigns.CampaignStreamManager;
import campaigns.DisplayCallbacks;
import campaigns.ImpressionStore;
import campaigns.InstallationResult;
import campaigns.LimitErrorLogger;
import campaigns.ListenerRegistry;
import campaigns.RateLimitCheck;
import campaigns.RateLimitCounter;
import campaigns.RateLimitRecord;
import campaigns.RateLimiterClient;
import campaigns.SecurityProviderInstaller;

import calls.CampaignServiceStub;
import calls.UnaryCalls;

import checks.Checks;

import clientinfo.ClientAppInfo;

import com.bridetra.dev.view.a_main.AgreementActivity;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.protobuf.GeneratedMessageLite;

import deferred.DeferredResultSource.ResultCallback;
import deferred.ResultHolder;

import dispatch.DispatchTask;

import events.InteractionEvents;

import eventstore.UploadCoordinator;

import fetchproto.CampaignFetchResult;

import functional.FunctionUtils;

import futures.BaseFuture;
import futures.PendingFuture;

import grpcapi.CallChannel;
import grpcapi.CallDeadline;
import grpcapi.ClientCallHandle;
import grpcapi.MethodSpec;

import inject.DeferredDependency;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import logging.Logging;

import maybeops.EmptinessCheck;
import maybeops.FilteredSource;
import maybeops.MappedSource;
import maybeops.ValueFilter;
import maybeops.ValueSource;

import messaging.TokenFetcher;

import metrics.DropLog;

import model.MessagePayload;
import model.RateLimit;

import predicate.Mapper;
import predicate.Operation;

import protoutil.ProtoMarshallers;

import providers.ProviderUpdater;

import reactive.OptionalSource;

import singleops.ConstantSingle;
import singleops.ErrorHook;
import singleops.FallbackSingle;

import sync.LockedRunner;

import tasks.AsyncResult;
import tasks.CompletionListener;

import transport.DestinationKey;

/**
 * One class serves several callback interfaces. taskType picks the behaviour, and primary and
 * secondary are cast to the types that behaviour expects. A mismatched pair fails with
 * ClassCastException only when the callback runs.
 */
public final class AgreementWorker implements CompletionListener, LockedRunner.Work, ResultCallback, Mapper, Operation {
    public final int taskType;
    public final Object primary;
    public final Object secondary;

    public AgreementWorker(Object primary, Object secondary, int taskType) {
        this.taskType = taskType;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Forwards the same result to both callbacks, primary first.
     */
    @Override
    public void onEvent(ResultHolder resultHolder) {
        ResultCallback resultCallback = (ResultCallback) this.primary;
        ResultCallback resultCallback2 = (ResultCallback) this.secondary;
        int i = DeferredDependency.state;
        resultCallback.onEvent(resultHolder);
        resultCallback2.onEvent(resultHolder);
    }

    @Override
    public Object apply(Object obj) {
        // Type 6 appends an impression, type 8 applies the foreground rate limit, and every other
        // value builds and sends the campaign fetch request.
        switch (this.taskType) {
            case 6: {
                ImpressionStore impressionStore = (ImpressionStore) this.primary;
                CampaignImpression impression = (CampaignImpression) this.secondary;
                CampaignImpressionList impressions = (CampaignImpressionList) obj;
                CampaignImpressionList emptyList = ImpressionStore.EMPTY;
                Objects.requireNonNull(impressionStore);
                // Builds a copy of the given list with the impression appended, writes it to
                // storage and, once the write completes, runs an action that holds the updated
                // list.
                GeneratedMessageLite.Builder builder = CampaignImpressionList.newBuilder(impressions);
                builder.t();
                CampaignImpressionList.addImpression((CampaignImpressionList) builder.k, impression);
                CampaignImpressionList updated = (CampaignImpressionList) builder.r();
                return impressionStore.storage.write(updated).doOnComplete(new androidx.room.e_2(impressionStore, updated, 10));
            }
            case 8: {
                CampaignStreamManager streamManager = (CampaignStreamManager) this.primary;
                String trigger = (String) this.secondary;
                CampaignFetchResult fetchResult = (CampaignFetchResult) obj;
                Objects.requireNonNull(streamManager);
                OptionalSource result;
                // Only results that are not rate-limit exempt and arrive on the ON_FOREGROUND
                // trigger are counted against the foreground limit. Everything else passes through
                // as a single value.
                if (!fetchResult.isRateLimitExempt() && trigger.equals("ON_FOREGROUND")) {
                    RateLimiterClient rateLimiterClient = streamManager.rateLimiterClient;
                    RateLimit rateLimit = streamManager.appForegroundRateLimit;
                    // With no stored record, counting starts from the default RateLimitRecord.
                    OptionalSource storedLimits = rateLimiterClient.loadLimits().orElse(OptionalSource.of(RateLimitRecord.getDefaultInstance()));
                    RateLimitCounter counter = new RateLimitCounter(rateLimiterClient, rateLimit);
                    Objects.requireNonNull(storedLimits);
                    MappedSource counted = new MappedSource<>(storedLimits, counter);
                    RateLimitCheck check = new RateLimitCheck(rateLimiterClient, rateLimit);
                    FilteredSource limited = new FilteredSource<>(counted, check);
                    EmptinessCheck isEmpty = new EmptinessCheck<>(limited);
                    LimitErrorLogger errorLogger = LimitErrorLogger.INSTANCE;
                    // An error while checking the limit is logged and replaced by FALSE, not
                    // propagated.
                    ErrorHook logged = new ErrorHook<>(isEmpty, errorLogger);
                    Boolean fallbackValue = Boolean.FALSE;
                    Objects.requireNonNull(fallbackValue, "value is null");
                    ConstantSingle fallback = new ConstantSingle<>(fallbackValue);
                    FunctionUtils.ConstantFunction fallbackFunction = new FunctionUtils.ConstantFunction<>(fallback);
                    FallbackSingle withFallback = new FallbackSingle<>(logged, fallbackFunction);
                    androidx.room.c_2 allowedFilter = androidx.room.c_2.D;
                    ValueFilter allowed = new ValueFilter<>(withFallback, allowedFilter);
                    CampaignResultMapper toResult = new CampaignResultMapper(fetchResult, 1);
                    result = new MappedSource<>(allowed, toResult);
                } else {
                    result = new ValueSource<>(fetchResult);
                }
                return result;
            }
            default: {
                CampaignStreamManager streamManager = (CampaignStreamManager) this.primary;
                CampaignImpressionList impressionList = (CampaignImpressionList) this.secondary;
                InstallationResult installation = (InstallationResult) obj;
                CampaignApiClient apiClient = streamManager.apiClient;
                Objects.requireNonNull(apiClient);
                Logging.debug("Fetching campaigns from service.");
                SecurityProviderInstaller providerInstaller = apiClient.providerInstaller;
                Objects.requireNonNull(providerInstaller);
                // A failure to update the security provider is printed and ignored, and the fetch
                // still goes ahead.
                try {
                    ProviderUpdater.ensureInstalled(providerInstaller.context);
                } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
                CampaignGrpcClient grpcClient = apiClient.grpcClientProvider.get();
                GeneratedMessageLite.Builder requestBuilder = FetchCampaignsRequest.newBuilder();
                // ensureActive is called before each read of the app options.
                apiClient.app.ensureActive();
                String projectId = apiClient.app.options.projectId;
                requestBuilder.t();
                FetchCampaignsRequest.setProjectId((FetchCampaignsRequest) requestBuilder.k, projectId);
                List<CampaignImpression> impressions = impressionList.getImpressions();
                requestBuilder.t();
                FetchCampaignsRequest.addAllImpressions((FetchCampaignsRequest) requestBuilder.k, impressions);
                GeneratedMessageLite.Builder clientInfoBuilder = ClientAppInfo.newBuilder();
                String osVersion = String.valueOf(Build.VERSION.SDK_INT);
                clientInfoBuilder.t();
                ClientAppInfo.setOsVersion((ClientAppInfo) clientInfoBuilder.k, osVersion);
                String locale = Locale.getDefault().toString();
                clientInfoBuilder.t();
                ClientAppInfo.setLocale((ClientAppInfo) clientInfoBuilder.k, locale);
                String id = TimeZone.getDefault().getID();
                clientInfoBuilder.t();
                ClientAppInfo.setTimeZone((ClientAppInfo) clientInfoBuilder.k, id);
                // versionName stays null if the package lookup fails. The app version field is set
                // only for a non-empty name.
                String versionName = null;
                try {
                    versionName = apiClient.context.getPackageManager().getPackageInfo(apiClient.context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e2) {
                    e2.getMessage();
                }
                if (!TextUtils.isEmpty(versionName)) {
                    clientInfoBuilder.t();
                    ClientAppInfo.setAppVersion((ClientAppInfo) clientInfoBuilder.k, versionName);
                }
                ClientAppInfo clientInfo = (ClientAppInfo) clientInfoBuilder.r();
                requestBuilder.t();
                FetchCampaignsRequest.setClientAppInfo((FetchCampaignsRequest) requestBuilder.k, clientInfo);
                GeneratedMessageLite.Builder installationBuilder = InstallationInfo.newBuilder();
                apiClient.app.ensureActive();
                String appId = apiClient.app.options.appId;
                installationBuilder.t();
                InstallationInfo.setAppId((InstallationInfo) installationBuilder.k, appId);
                String installationId = installation.getInstallationId();
                installationBuilder.t();
                InstallationInfo.setInstallationId((InstallationInfo) installationBuilder.k, installationId);
                String installationToken = installation.getTokenResult().getToken();
                installationBuilder.t();
                InstallationInfo.setInstallationToken((InstallationInfo) installationBuilder.k, installationToken);
                InstallationInfo installationInfo = (InstallationInfo) installationBuilder.r();
                requestBuilder.t();
                FetchCampaignsRequest.setInstallationInfo((FetchCampaignsRequest) requestBuilder.k, installationInfo);
                FetchCampaignsRequest request = (FetchCampaignsRequest) requestBuilder.r();
                CampaignServiceStub stub = grpcClient.stub;
                TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                CallChannel channel = stub.channel;
                io.grpc.CallOptions stubOptions = stub.callOptions;
                Objects.requireNonNull(stubOptions);
                CallDeadline.TimeSource timeSource = CallDeadline.SYSTEM_TIME;
                Objects.requireNonNull(timeUnit, "units");
                // Deadline of 30000 ms, i.e. 30,000,000,000 ns, measured from the system time
                // source.
                CallDeadline deadline = new CallDeadline(timeSource, timeUnit.toNanos(30000L), true);
                io.grpc.CallOptions callOptions = new io.grpc.CallOptions(stubOptions);
                callOptions.a = deadline;
                Checks.checkNotNull(channel, "channel");
                MethodSpec<FetchCampaignsRequest, FetchCampaignsResponse> method = CampaignServiceMethods.fetchMethod;
                // The method descriptor is built once. The second read under the class lock keeps
                // a thread that waited on the lock from replacing a descriptor another thread has
                // already stored.
                if (method == null) {
                    synchronized (CampaignServiceMethods.class) {
                        method = CampaignServiceMethods.fetchMethod;
                        if (method == null) {
                            MethodSpec.CallType callType = MethodSpec.CallType.UNARY;
                            String fullName = MethodSpec.fullMethodName("google.internal.firebase.inappmessaging.v1.sdkserving.InAppMessagingSdkServing", "FetchEligibleCampaigns");
                            FetchCampaignsRequest defaultRequest = FetchCampaignsRequest.getDefaultInstance();
                            com.google.protobuf.i_2 registry = ProtoMarshallers.registry;
                            ProtoMarshallers.MessageMarshaller requestMarshaller = new ProtoMarshallers.MessageMarshaller<>(defaultRequest);
                            FetchCampaignsResponse defaultResponse = FetchCampaignsResponse.getDefaultInstance();
                            ProtoMarshallers.MessageMarshaller responseMarshaller = new ProtoMarshallers.MessageMarshaller<>(defaultResponse);
                            method = new MethodSpec<>(callType, fullName, requestMarshaller, responseMarshaller, null, false, false, true, null);
                            CampaignServiceMethods.fetchMethod = method;
                        }
                    }
                }
                // The call runs in blocking style. Its callbacks are queued on this executor and
                // run on the calling thread by the loop below.
                UnaryCalls.DrainingExecutor executor = new UnaryCalls.DrainingExecutor();
                Logger logger = UnaryCalls.logger;
                io.grpc.CallOptions blockingOptions = callOptions.e(UnaryCalls.STUB_TYPE, UnaryCalls.CallStyle.BLOCKING);
                io.grpc.CallOptions executorOptions = new io.grpc.CallOptions(blockingOptions);
                executorOptions.b = executor;
                ClientCallHandle call = channel.newCall(method, executorOptions);
                boolean interrupted = false;
                FetchCampaignsResponse response;
                try {
                    PendingFuture future = UnaryCalls.startUnaryCall(call, request);
                    // Run queued callbacks on this thread until the response arrives.
                    while (!((BaseFuture) future).isDone()) {
                        try {
                            executor.awaitAndRun();
                        } catch (InterruptedException e4) {
                            // An interrupt cancels the call, but draining continues until the
                            // future is done. The interrupt flag is restored in the finally block.
                            interrupted = true;
                            call.cancel("Thread interrupted", e4);
                        }
                    }
                    response = (FetchCampaignsResponse) UnaryCalls.getResult(future);
                } catch (RuntimeException e5) {
                    // A runtime exception or error cancels the call before it leaves this method.
                    // The throw statements mark these branches as never completing normally.
                    UnaryCalls.cancelAndThrow(call, e5);
                    throw null;
                } catch (Error e6) {
                    UnaryCalls.cancelAndThrow(call, e6);
                    throw null;
                } finally {
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
                // Replace an expiration that is too close or too far away with one day from now.
                if (response.getExpirationMillis() < apiClient.clock.now() + TimeUnit.MINUTES.toMillis(1L) || response.getExpirationMillis() > apiClient.clock.now() + TimeUnit.DAYS.toMillis(3L)) {
                    // Allowed window is now + 1 min to now + 3 days. An expiration 5 days out, for
                    // example, becomes now + 86,400,000 ms.
                    GeneratedMessageLite.Builder responseBuilder = (FetchCampaignsResponse.Builder) response.toBuilder();
                    long expiration = apiClient.clock.now() + TimeUnit.DAYS.toMillis(1L);
                    responseBuilder.t();
                    FetchCampaignsResponse.setExpirationMillis((FetchCampaignsResponse) responseBuilder.k, expiration);
                    response = (FetchCampaignsResponse) responseBuilder.r();
                }
                return response;
            }
        }
    }

    /**
     * On failure the exception is read but not passed on, and onNoToken is called. On success the
     * token string goes to onSuccess.
     */
    @Override
    public void onComplete(AsyncResult result) {
        AgreementActivity agreementActivity = (AgreementActivity) this.primary;
        TokenFetcher.TokenListener tokenListener = (TokenFetcher.TokenListener) this.secondary;
        int i = AgreementActivity.NO_REQUEST_CODE;
        Objects.requireNonNull(agreementActivity);
        if (!result.isSuccessful()) {
            result.getException();
            tokenListener.onNoToken();
            return;
        }
        tokenListener.onSuccess((String) result.getResult());
    }

    @Override
    public Object execute() {
        UploadCoordinator coordinator;
        // Type 1 loads the events for a destination, and type 2 deletes the given events. Any
        // other value records each entry's count as dropped for an invalid payload, keyed by the
        // entry's key.
        switch (this.taskType) {
            default:
                coordinator = (UploadCoordinator) this.primary;
                Map<String, Integer> counts = (Map) this.secondary;
                Objects.requireNonNull(coordinator);
                for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                    coordinator.metrics.recordDropped(entry.getValue().intValue(), DropLog.Reason.INVALID_PAYLOD, entry.getKey());
                }
                return null;
            case 1:
                coordinator = (UploadCoordinator) this.primary;
                DestinationKey destination = (DestinationKey) this.secondary;
                return coordinator.store.loadEvents(destination);
            case 2:
                coordinator = (UploadCoordinator) this.primary;
                Iterable events = (Iterable) this.secondary;
                coordinator.store.deleteEvents(events);
                return null;
        }
    }

    @Override
    public void run() {
        // Type 5 dispatches a message interaction. Every other value replaces the impression cache
        // with the given list.
        switch (this.taskType) {
            default: {
                ImpressionStore impressionStore = (ImpressionStore) this.primary;
                CampaignImpressionList impressions = (CampaignImpressionList) this.secondary;
                CampaignImpressionList emptyList = ImpressionStore.EMPTY;
                impressionStore.updateCache(impressions);
                return;
            }
            case 5: {
                DisplayCallbacks displayCallbacks = (DisplayCallbacks) this.primary;
                InteractionEvents.Reason reason = (InteractionEvents.Reason) this.secondary;
                CallbackDispatcher dispatcher = displayCallbacks.dispatcher;
                MessagePayload message = displayCallbacks.message;
                Objects.requireNonNull(dispatcher);
                // Test messages skip the background dispatch task but still reach every registered
                // listener below.
                if (!message.metadata.testMessage) {
                    dispatcher.workers.background().submit(new DispatchTask(dispatcher, message, reason, 2));
                }
                // Each listener is notified on the shared callback executor, so listener calls
                // leave this thread and have no set order relative to the background task.
                for (ListenerRegistry.ListenerEntry entry : dispatcher.listeners.listenerMap.values()) {
                    ThreadPoolExecutor callbackExecutor = ListenerRegistry.CALLBACK_EXECUTOR;
                    Objects.requireNonNull(entry);
                    callbackExecutor.execute(new androidx.emoji2.text.e_2(entry, message, reason, 3));
                }
                return;
            }
        }
    }
}
