/*
 * Chooses one ad for a slot and hands the caller either a SelectedAdContext or an ErrorInfo
 * through AdSelectorCallback. loadAd first obtains a LoadedContext and then posts selectAd to the
 * main thread. selectAd scores every inventory ad into an AdCandidate. It then either runs a
 * remote ad check on a new thread or picks locally, applying a suppress rate and then a weighted
 * random draw. Ad-check results come back to the main thread in checkWinAds, which takes the first
 * win ad that can be reserved. Every posted failure passes through handleFailure, which may start
 * a media config refetch on NO_AD before notifying the callback.
 */
package com.elvovia.ad.internal.adselector;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.FiveAdErrorCode;
import com.elvovia.ad.ShowInformationTypeUtil;
import com.elvovia.ad.internal.AdCacheStatus;
import com.elvovia.ad.internal.AdCandidate;
import com.elvovia.ad.internal.AdCheckRunner;
import com.elvovia.ad.internal.AdCheckTask;
import com.elvovia.ad.internal.AdInventory;
import com.elvovia.ad.internal.AdValidator;
import com.elvovia.ad.internal.ErrorInfo;
import com.elvovia.ad.internal.InternalErrorCode;
import com.elvovia.ad.internal.LastErrorHolder;
import com.elvovia.ad.internal.MediaConfigFetchTask;
import com.elvovia.ad.internal.MediaConfigManager;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdIdentifier;
import com.elvovia.ad.internal.ad.AdWeight;
import com.elvovia.ad.internal.ad.format_config.FormatConfig;
import com.elvovia.ad.internal.ad_check.AdCheckResult;
import com.elvovia.ad.internal.cache.MediaConfigCache;
import com.elvovia.ad.internal.context.AdCandidateListRequest;
import com.elvovia.ad.internal.context.AdContextFactory;
import com.elvovia.ad.internal.context.AdInteractionType;
import com.elvovia.ad.internal.context.AdLoadEntry;
import com.elvovia.ad.internal.context.AdLoadRegistry;
import com.elvovia.ad.internal.context.ContextLoader;
import com.elvovia.ad.internal.context.LoadedContext;
import com.elvovia.ad.internal.context.SelectedAdContext;
import com.elvovia.ad.internal.context.SlotConfig;
import com.elvovia.ad.internal.media_config.MediaConfig;
import com.elvovia.ad.internal.media_config.MediaSettings;
import com.elvovia.ad.internal.soundstate.SoundState;
import com.elvovia.ad.internal.util.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AdSelector {

    static {
        AdSelector.class.toString();
    }

    @NonNull public final AdContextFactory context;
    @NonNull public final AdValidator adValidator;
    /**
     * Reserves a load for win ads in checkWinAds; the local path reserves through
     * selector.loadRegistry instead.
     */
    @NonNull public final AdLoadRegistry contextRepository;
    @NonNull public final AdCheckRunner requestRunner;
    /**
     * Provides the random source, load registry and last-error holder used by the local selection
     * path in selectAd.
     */
    @NonNull public final CachedAdPicker selector;
    /**
     * Holds the media config fetch state that handleFailure reads and updates under its lock.
     */
    @NonNull public final MediaConfigManager fallbackManager;
    @NonNull public final ContextLoader adCreator;
    /**
     * Bound to the main looper; selection, ad-check handling and failure handling all run as posts
     * to it.
     */
    @NonNull public final Handler mainHandler;

    public AdSelector(
            @NonNull AdContextFactory context,
            @NonNull AdValidator adValidator,
            @NonNull AdLoadRegistry contextRepository,
            @NonNull AdCheckRunner requestRunner,
            @NonNull CachedAdPicker selector,
            @NonNull MediaConfigManager fallbackManager,
            @NonNull ContextLoader adCreator) {
        this.context = context;
        this.adValidator = adValidator;
        this.contextRepository = contextRepository;
        this.requestRunner = requestRunner;
        this.selector = selector;
        this.fallbackManager = fallbackManager;
        this.adCreator = adCreator;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Entry point. The context loader reports either a LoadedContext or an error, and each outcome
     * is moved onto the main thread before anything else happens.
     */
    public final void loadAd(@NonNull SlotConfig context,
                       @NonNull AdInteractionType adInteractionType,
                       @NonNull SoundState soundState,
                       @NonNull AdSelectorCallback adloaderCallback) {
        adCreator.load(
            context,
            loadedContext -> onContextLoaded(
                adInteractionType,
                soundState, adloaderCallback, loadedContext),
            10000L,
            error -> notifyFailure(adloaderCallback, error));
    }

    public final void notifyFailure(@NonNull AdSelectorCallback adloaderCallback, @NonNull ErrorInfo error) {
        postFailure(error, adloaderCallback);
    }

    public final void onContextLoaded(@NonNull AdInteractionType adInteractionType, @NonNull SoundState soundState, @NonNull AdSelectorCallback adloaderCallback, @NonNull LoadedContext loadedContext) {
        postSelectAd(adInteractionType, loadedContext, adloaderCallback, soundState);
    }

    /**
     * Defers selection to the main thread so that selectAd reads the ad cache and calls the
     * callback there.
     */
    public final void postSelectAd(@NonNull AdInteractionType adInteractionType, @NonNull LoadedContext loadedContext, @NonNull AdSelectorCallback adloaderCallback, @NonNull SoundState soundState) {
        mainHandler.post(() -> selectAd(adInteractionType, loadedContext, adloaderCallback, soundState));
    }

    public final void selectAd(
        @NonNull AdInteractionType adInteractionType, @NonNull LoadedContext loadedContext,
        @NonNull AdSelectorCallback adloaderCallback, @NonNull SoundState soundState) {
        // Check that NATIVE API is allowed to be run
        if (adInteractionType == AdInteractionType.NATIVE && !loadedContext.mediaConfig.isNativeApiAllowed) {
            // Native interaction is rejected before any candidate work when the media config
            // disallows it.
            ErrorInfo error = new ErrorInfo(InternalErrorCode.LOAD_AD_ERROR_NATIVE_API_IS_NOT_ALLOWED, null, null, null);
            postFailure(error, adloaderCallback);
            return;
        }
        // filter ad candidates based on static information
        long currentTime = System.currentTimeMillis();
        AdInventory inventory = context.adCache.getState().inventory;
        SlotConfig slotConfig = loadedContext.slotConfig;
        List<AdCandidate> adCandidateList = new ArrayList<>();
        for (Ad ad : (List<Ad>) inventory.ads) {
            // An ad with no recorded next load time gets 0, which is never later than the request
            // time, so it is not held back by that check.
            Long nextLoadTime = (Long) inventory.nextLoadTimes.get(ad.identifier);
            long nextLoadTimeValue = nextLoadTime != null ? nextLoadTime : 0L;
            String slotId = slotConfig.slotId;
            AdIdentifier identifier = ad.identifier;
            // ads without a weight table for the slot get weight 1
            int weight;
            Map<String, List<AdWeight>> slotWeights = inventory.slotWeights;
            // If the slot has a weight table, an ad missing from it gets weight 0, which later
            // drops it from the local draw. For example, a table for the slot listing only ad X
            // with weight 3 gives X 3 and every other ad 0. If there is no table, every ad gets 1.
            if (slotWeights != null && slotWeights.get(slotId) != null) {
                weight = 0;
                for (AdWeight adWeight : slotWeights.get(slotId)) {
                    if (adWeight.identifier.equals(identifier)) {
                        weight = adWeight.weight;
                        break;
                    }
                }
            } else {
                weight = 1;
            }
            AdCacheStatus cacheStatus = AdInventory.getCacheStatus(ad, context.storage);
            boolean isLoadable;
            // An ad is loadable only if it is deliverable now and has a format config for the slot
            // with the config the interaction type needs. Ordinals 0 and 1 need primaryConfig, 2
            // and 3 need secondaryConfig, and any other ordinal never qualifies. A MOVIE ad with
            // movieCacheMode 1 also needs cache status 4.
            if (!AdValidator.isDeliverable(ad, currentTime)) {
                isLoadable = false;
            } else if ((ad.creativeType != CreativeType.MOVIE || ad.movieCacheMode != 1 || cacheStatus.status == 4)
                    && Ad.getFormatConfig(ad, slotId) != null) {
                FormatConfig formatConfig = Ad.getFormatConfig(ad, slotId);
                if (formatConfig != null) {
                    int ordinal = adInteractionType.ordinal();
                    isLoadable = ordinal == 0 || ordinal == 1
                            ? formatConfig.primaryConfig != null
                            : (ordinal == 2 || ordinal == 3) && formatConfig.secondaryConfig != null;
                } else {
                    isLoadable = false;
                }
            } else {
                isLoadable = false;
            }
            // Every inventory ad becomes a candidate, loadable or not. isLoadable is consulted
            // only in the cached-win branch of checkWinAds, and the local path below re-filters on
            // its own rules.
            adCandidateList.add(new AdCandidate(cacheStatus, nextLoadTimeValue, weight, isLoadable));
        }
        AdCandidateListRequest adCandidateListRequest =
            new AdCandidateListRequest(loadedContext.slotConfig, adInteractionType, loadedContext.placement,
                loadedContext.mediaConfig, adCandidateList, soundState, currentTime);
        // The ad check runs on a fresh thread. Its results return through onAdCheckResult and its
        // failures through deliverFailure, and both re-post to the main thread.
        if (loadedContext.mediaConfig.isAdCheckEnabled) {
            // run ad checks
            new Thread(new AdCheckTask(requestRunner, adCandidateListRequest,
                failureInfo -> {
                    deliverFailure(adloaderCallback, failureInfo);
                },
                checkResults -> {
                    onAdCheckResult(adCandidateListRequest, adloaderCallback, checkResults);
                }
            )).start();
        } else {
            // use suppress rate information
            SlotConfig contextConfig = adCandidateListRequest.slotConfig;
            AdInteractionType adInteractionTypeInner = adCandidateListRequest.interactionType;
            MediaConfig mediaConfigInner = adCandidateListRequest.mediaConfig;
            List<AdCandidate> adCandidateInfoList = adCandidateListRequest.candidates;
            long currentTimeInner = adCandidateListRequest.requestTime;

            // check if the ad should be suppressed.
            boolean shouldSuppress = this.selector.random.nextDouble() < mediaConfigInner.suppressRate;
            Result selectedAdResult = null;
            if (shouldSuppress) {
                selectedAdResult = Result.failure(InternalErrorCode.SUPPRESSED);
            } else {
                // find an ad to load.
                String slotId = contextConfig.slotId;
                List<AdCandidate> loadableCandidates = new ArrayList<>();
                // A candidate survives only if it has the needed format config and an endTime not
                // before the request time. The slot must not be excluded and, when an allowed list
                // exists, must be on it. Its weight must be positive, its cache status 3 or 4, and
                // its next load time not later than the request time.
                for (AdCandidate candidate : adCandidateInfoList) {
                    Ad ad = candidate.cacheStatus.ad;
                    if (Ad.getFormatConfig(ad, slotId) == null) {
                        continue;
                    }
                    FormatConfig formatConfig = Ad.getFormatConfig(ad, slotId);
                    if (formatConfig == null) {
                        continue;
                    }
                    int ordinal = adInteractionTypeInner.ordinal();
                    boolean hasFormat = ordinal == 0 || ordinal == 1
                            ? formatConfig.primaryConfig != null
                            : (ordinal == 2 || ordinal == 3) && formatConfig.secondaryConfig != null;
                    if (!hasFormat || ad.endTime < currentTimeInner) {
                        continue;
                    }
                    List excludedSlotIds = ad.excludedSlotIds;
                    if (excludedSlotIds != null && excludedSlotIds.contains(slotId)) {
                        continue;
                    }
                    List allowedSlotIds = ad.allowedSlotIds;
                    if (allowedSlotIds != null && !allowedSlotIds.contains(slotId) || candidate.weight <= 0) {
                        continue;
                    }
                    int status = candidate.cacheStatus.status;
                    if (status != 4 && status != 3 || candidate.nextLoadTime > currentTimeInner) {
                        continue;
                    }
                    loadableCandidates.add(candidate);
                }
                // pick candidates at random, weighted by their weight, until one can be loaded
                while (!loadableCandidates.isEmpty()) {
                    double[] thresholds = new double[loadableCandidates.size()];
                    double totalWeight = 0.0;
                    int count = 0;
                    for (AdCandidate candidate : loadableCandidates) {
                        // thresholds holds each candidate's cumulative start. Weights 2, 1, 3 give
                        // thresholds 0, 2, 3 and a total of 6. A point of 2.5 selects index 1, and
                        // a point of 5 runs to the last index, 2.
                        thresholds[count] = totalWeight;
                        totalWeight += (double) candidate.weight;
                        count++;
                    }
                    double point = selector.random.nextDouble() * totalWeight;
                    int index = 0;
                    while (true) {
                        int lastIndex = count - 1;
                        // The last candidate is taken without a range test, so its range needs no
                        // upper bound and a single candidate is always index 0.
                        if (index >= lastIndex) {
                            index = lastIndex;
                            break;
                        }
                        if (thresholds[index] <= point && point < thresholds[index + 1]) {
                            break;
                        }
                        index++;
                    }
                    AdCandidate picked = loadableCandidates.remove(index);
                    // A null entry means the load could not be started, so the loop draws again
                    // from the rest.
                    AdLoadEntry entry = selector.loadRegistry.tryStartLoad(picked.cacheStatus.ad);
                    if (entry != null) {
                        selectedAdResult = new Result(true, null, entry);
                        break;
                    }
                }
                if (selectedAdResult == null) {
                    LastErrorHolder lastErrorHolder = selector.lastErrorHolder;
                    ErrorInfo lastError;
                    // Reading and clearing under the lock hands each stored error to one caller
                    // only. Without a stored error the result falls back to NO_CACHED_AD.
                    synchronized (lastErrorHolder.lock) {
                        lastError = lastErrorHolder.lastError;
                        lastErrorHolder.lastError = null;
                    }
                    ErrorInfo error = lastError == null
                            ? new ErrorInfo(InternalErrorCode.NO_CACHED_AD, null, null, null)
                            : lastError;
                    selectedAdResult = new Result(false, error, null);
                }
            }
            // The code is already on the main thread here, so both the success callback and a
            // createContext failure go to the callback directly rather than through handleFailure.
            if (selectedAdResult.isSuccess) {
                AdLoadEntry bi = (AdLoadEntry) selectedAdResult.value;

                Result retrieveResult = context.createContext(
                    bi, null, contextConfig, adCandidateListRequest.placement, mediaConfigInner, adInteractionTypeInner);
                if (!retrieveResult.isSuccess) {
                    adloaderCallback.onFailureToSelectAd(retrieveResult.error);
                    return;
                }
                SelectedAdContext fetchedAdObject = (SelectedAdContext) retrieveResult.value;
                adloaderCallback.onAdSuccessfullySelected(fetchedAdObject);
            } else {
                postFailure(selectedAdResult.error, adloaderCallback);
            }
        }
    }

    public final void onAdCheckResult(
            @NonNull AdCandidateListRequest adCandidateListRequest,
            @NonNull AdSelectorCallback adloaderCallback, List<AdCheckResult> adCheckResultList) {
        postAdCheck(adCheckResultList, adCandidateListRequest, adloaderCallback);
    }

    /**
     * Moves ad-check results from the checking thread onto the main thread.
     */
    public final void postAdCheck(@NonNull List<AdCheckResult> adCheckResultList,
         @NonNull AdCandidateListRequest adCandidateListRequest,
         @NonNull AdSelectorCallback adloaderCallback) {
        mainHandler.post(() -> checkWinAds(adCheckResultList, adCandidateListRequest, adloaderCallback));
    }

    // invoked from the main thread.
    public final void checkWinAds(
        @NonNull List<AdCheckResult> adCheckResultList,
        @NonNull AdCandidateListRequest adCandidateListRequest,
        @NonNull AdSelectorCallback adloaderCallback) {
        ErrorInfo safeError = null;
        for (AdCheckResult adCheckResult : adCheckResultList) {
            Result selectedAdResult;
            switch (ShowInformationTypeUtil.ordinal(adCheckResult.showInformationType)) {
                case 0:
                    // fresh win ad
                    Ad adTobeDisplayed = adCheckResult.ad;
                    String slotId = adCandidateListRequest.slotConfig.slotId;
                    boolean freshWinAdLoadable = false;
                    // Applies the same test as isLoadable in selectAd, at the request time, except
                    // that a MOVIE ad with movieCacheMode 1 is rejected whatever its cache status.
                    if (AdValidator.isDeliverable(adTobeDisplayed, adCandidateListRequest.requestTime)
                            && (adTobeDisplayed.creativeType != CreativeType.MOVIE || adTobeDisplayed.movieCacheMode != 1)
                            && Ad.getFormatConfig(adTobeDisplayed, slotId) != null) {
                        FormatConfig formatConfig = Ad.getFormatConfig(adTobeDisplayed, slotId);
                        if (formatConfig != null) {
                            int ordinal = adCandidateListRequest.interactionType.ordinal();
                            freshWinAdLoadable = ordinal == 0 || ordinal == 1
                                    ? formatConfig.primaryConfig != null
                                    : (ordinal == 2 || ordinal == 3) && formatConfig.secondaryConfig != null;
                        }
                    }
                    if (freshWinAdLoadable) {
                        selectedAdResult =
                            new Result(true, null, adCheckResult.ad);
                    } else {
                        selectedAdResult =
                                new Result(
                                        false,
                                        new ErrorInfo(
                                                InternalErrorCode
                                                        .AD_CHECK_ERROR_LAST_FRESH_WIN_AD_NOT_LOADABLE,
                                                null,
                                                null,
                                                null),
                                        null);
                    }
                    break;
                case 1:
                    // cached win ad
                    String cachedWinAdId = adCheckResult.creativeId;
                    AdCandidate lastCachedWinAd = null;
                    // Matches by creativeId against the candidates built in selectAd; the first
                    // match wins, and its precomputed isLoadable decides.
                    for (AdCandidate adCandidateInfo : (List<AdCandidate>) adCandidateListRequest.candidates) {
                        if (cachedWinAdId.equals(adCandidateInfo.cacheStatus.ad.creativeId)) {
                            lastCachedWinAd = adCandidateInfo;
                            break;
                        }
                    }
                    if (lastCachedWinAd == null) {
                        selectedAdResult =
                            new Result(
                                false,
                                new ErrorInfo(
                                    InternalErrorCode.AD_CHECK_ERROR_LAST_CACHED_WIN_AD_NOT_FOUND,
                                    null,
                                    null,
                                    null),
                                null);
                    } else if (!lastCachedWinAd.isLoadable) {
                        selectedAdResult =
                            new Result(
                                false,
                                new ErrorInfo(
                                    InternalErrorCode.AD_CHECK_ERROR_SELECTED_CACHED_AD_CANNOT_BE_LOADED,
                                    null,
                                    null,
                                    null),
                                null);
                    } else {
                        selectedAdResult =
                            new Result(true, null, lastCachedWinAd.cacheStatus.ad);
                    }
                    break;
                default:
                    throw new RuntimeException("Unknown ShowInformationType!");
            }
            if (selectedAdResult.isSuccess) {
                // A null entry means no load could be started for this ad, so the loop records an
                // error and moves on to the next result.
                AdLoadEntry bi = contextRepository.tryStartLoad((Ad) selectedAdResult.value);
                if (bi != null) {
                    Result retrieveResult =
                        context.createContext(
                            bi,
                            null,
                            adCandidateListRequest.slotConfig,
                            adCandidateListRequest.placement,
                            adCandidateListRequest.mediaConfig,
                            adCandidateListRequest.interactionType);
                    if (!retrieveResult.isSuccess) {
                        adloaderCallback.onFailureToSelectAd(retrieveResult.error);
                        return;
                    }
                    SelectedAdContext fetchedAdObject = (SelectedAdContext) retrieveResult.value;
                    adloaderCallback.onAdSuccessfullySelected(fetchedAdObject);
                    return;
                }
                safeError =
                        new ErrorInfo(
                                InternalErrorCode
                                        .AD_CHECK_ERROR_LAST_CACHED_WIN_AD_EXCEED_NUM_MAX_LOAD,
                                null,
                                null,
                                null);
            } else {
                // keep only the last error.
                safeError = selectedAdResult.error;
            }
        }
        // safeError is null only when the loop body never ran, because every iteration either
        // returns or assigns it.
        if (safeError != null) {
            postFailure(safeError, adloaderCallback);
        } else {
            postFailure(
                new ErrorInfo(
                    InternalErrorCode.AD_CHECK_ERROR_WIN_AD_LIST_EMPTY,
                    null,
                    null,
                    null),
                adloaderCallback);
        }
    }

    public final void deliverFailure(@NonNull AdSelectorCallback adloaderCallback, @NonNull ErrorInfo failureInfo) {
        postFailure(failureInfo, adloaderCallback);
    }

    public final void postFailure(@NonNull ErrorInfo error, @NonNull AdSelectorCallback adloaderCallback) {
        mainHandler.post(() -> handleFailure(error, adloaderCallback));
    }

    /**
     * Runs on the main thread for every posted failure, and the callback is notified whether or
     * not a refetch is started.
     */
    public final void handleFailure(@NonNull ErrorInfo error,
                               @NonNull AdSelectorCallback adloaderCallback) {
        // on NO_AD, refetch the media config unless a fetch is running or the last one is recent
        if (error.getErrorCode() == FiveAdErrorCode.NO_AD) {
            long currentTime = System.currentTimeMillis();
            boolean shouldFetch = false;
            // Checking and setting isFetching under the lock lets only one caller start a fetch.
            // Without media settings the interval is 1800000 ms, which is 30 minutes, so a last
            // fetch 10 minutes ago starts nothing.
            synchronized (fallbackManager.lock) {
                MediaConfigCache mediaConfigCache = fallbackManager.mediaConfigCache;
                MediaSettings mediaSettings = mediaConfigCache.mediaSettings;
                long refetchInterval = mediaSettings != null ? mediaSettings.refetchIntervalMillis : 1800000L;
                if (!fallbackManager.isFetching && currentTime - mediaConfigCache.lastFetchTime >= refetchInterval) {
                    fallbackManager.isFetching = true;
                    shouldFetch = true;
                }
            }
            if (shouldFetch) {
                fallbackManager.taskExecutor.execute(new MediaConfigFetchTask(
                    fallbackManager.appContext,
                    fallbackManager.httpClient,
                    fallbackManager.deviceInfo,
                    fallbackManager.appInfo,
                    fallbackManager.storage,
                    fallbackManager.logger,
                    4,
                    fallbackManager));
            }
        }
        adloaderCallback.onFailureToSelectAd(error);
    }
}
