/*
 * Gathers an elicitation and a reaction passed in by page link, fetches either one from the app
 * server if it is not loaded, downloads the content file, an optional annotation image and the
 * reaction video through the file cache, then stitches them into one watermarked MP4 and saves it
 * to the gallery. Control runs from onInitialize through the loaders to downloadFiles, then
 * through cache callbacks and the ready handlers into stitch. Two locks guard the load and
 * download readiness checks. The aborted flag, set by showError, stops later steps from starting.
 * A progress dialog, shown on resume, cancels stitching through the shared token source.
 */
package viewmodel;

import activity.PageActivity;

import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import application.Dumbstruck;

import cache.CacheRequestEventArgs;
import cache.CacheStoreRequest;

import com.evdevo.dumbstruck.R;

import java.io.File;

import model.appserver.PayloadResponse;
import model.dumbstruck.Content;
import model.dumbstruck.Elicitation;
import model.dumbstruck.Reaction;

import page.Action;
import page.PageLinkData;

import threading.Async;
import threading.CancellationTokenSource;

import util.GalleryUtil;

import video.Stitcher;

public class StitchElicitationViewModel extends PageViewModel {
    private Elicitation elicitation;
    private Reaction reaction;

    /**
     * Set only inside showError on the handler, and checked by both readiness tests, so no
     * download or stitch starts after an error.
     */
    private boolean aborted;
    /**
     * These three flags each flip from false to true once, under downloadSyncLock, and stitching
     * waits for all of them.
     */
    private boolean contentReady;
    private boolean contentAnnotationReady;
    private boolean reactionReady;
    private ProgressDialog progressDialog;
    /**
     * Last percent reported by the stitcher, kept so that a dialog recreated in showProgress
     * starts from it.
     */
    private int stitchProgressPercent;

    @Override
    public void onInitialize(PageActivity<?> pageActivity) {
        final PageLinkData linkData = pageActivity.getPageLinkData();

        // A missing link, a different action or a missing "e" or "r" parameter all end in the
        // error alert.
        if (linkData != null && linkData.getAction() == Action.STITCH_ELICITATION) {
            elicitation = linkData.getParamAs("e", Elicitation.class);
            reaction = linkData.getParamAs("r", Reaction.class);

            if (elicitation != null && reaction != null) {
                loadComponentObjects();
            } else {
                showError();
            }
        } else {
            showError();
        }
    }

    private final Object loadSyncLock = new Object();
    private final Object downloadSyncLock = new Object();

    private void loadComponentObjects() {
        // Runs after 200 ms on the app handler. If both objects are already loaded it downloads at
        // once; otherwise it starts a server fetch for each unloaded one, and each fetch callback
        // rechecks readiness, so downloading begins when the last fetch lands.
        Dumbstruck.handler.postDelayed(() -> {
            if (isReadyToDownload()) {
                downloadFiles();
            } else {
                if (!elicitation.isLoaded()) {
                    loadElicitation();
                }

                if (!reaction.isLoaded()) {
                    loadReaction();
                }
            }
        }, 200);
    }

    private void loadElicitation() {
        Dumbstruck.AppServer().get(elicitation, Elicitation.class).continueWith(value -> {
            PayloadResponse response = (PayloadResponse) value;
            // A negative response code, a null payload or a payload that still reports unloaded is
            // treated as failure.
            if (response.getCode() < 0 || response.getPayload() == null || !((Elicitation) response.getPayload()).isLoaded()) {
                showError();
            } else {
                // The swap and the readiness check share loadSyncLock with isReadyToDownload, so
                // each callback sees the other's completed assignment.
                synchronized (loadSyncLock) {
                    elicitation = (Elicitation) response.getPayload();

                    if (isReadyToDownload()) {
                        downloadFiles();
                    }
                }
            }
            return null;
        });
    }

    private void loadReaction() {
        Dumbstruck.AppServer().get(reaction, Reaction.class).continueWith(value -> {
            PayloadResponse response = (PayloadResponse) value;
            if (response.getCode() < 0 || response.getPayload() == null || !((Reaction) response.getPayload()).isLoaded()) {
                showError();
            } else {
                synchronized (loadSyncLock) {
                    reaction = (Reaction) response.getPayload();

                    if (isReadyToDownload()) {
                        downloadFiles();
                    }
                }
            }
            return null;
        });
    }

    /**
     * The stored requests identify which download a completion event belongs to, matched with
     * equals in onCacheRequestComplete.
     */
    CacheStoreRequest contentCacheRequest = null;
    CacheStoreRequest contentAnnotationCacheRequest = null;
    CacheStoreRequest reactionCacheRequest = null;

    /**
     * Filled from each completed cache request; the annotation path stays null when the content
     * has no annotation image, so stitch skips the annotation.
     */
    String contentPathLocal = null;
    String contentAnnotationPathLocal = null;
    String reactionPathLocal = null;

    private void downloadFiles() {
        Content content = elicitation.getContent();
        if (content == null || TextUtils.isEmpty(content.getPath()) || TextUtils.isEmpty(reaction.getPath())) {
            showError();
            return;
        }

        // Content type 0 is an image, 1 is a video
        if (content.getTypeId() == 0) {
            contentCacheRequest = new CacheStoreRequest("content_images", content.getPath());
        } else if (content.getTypeId() == 1) {
            contentCacheRequest = new CacheStoreRequest("content_videos", content.getPath());
        }

        // Still null here when the type id is neither 0 nor 1; in that case none of the three
        // downloads starts.
        if (contentCacheRequest != null) {
            Dumbstruck.FileCache().requestGet(contentCacheRequest, this::onCacheRequestComplete);

            if (!TextUtils.isEmpty(content.getAnnotationImage())) {
                contentAnnotationCacheRequest = new CacheStoreRequest(
                        "content_annotations",
                        content.getAnnotationImage());
                Dumbstruck.FileCache().requestGet(contentAnnotationCacheRequest, this::onCacheRequestComplete);
            } else {
                // With no annotation to fetch, this flag is marked at once so the stitch does not
                // wait for a download that never starts.
                handleContentAnnotationReady();
            }

            // The reaction download starts last, but the completions can arrive in any order.
            reactionCacheRequest = new CacheStoreRequest("reaction_videos", reaction.getPath());
            Dumbstruck.FileCache().requestGet(reactionCacheRequest, this::onCacheRequestComplete);
        } else {
            Log.e(getClass().getSimpleName(), "Content type is not supported.");
            showError();
        }
    }

    final void onCacheRequestComplete(CacheRequestEventArgs e) {
        // A partial transfer counts as failure, for example 500 of 1000 bytes gives false and
        // shows the error alert.
        boolean success = e.BytesReceived() == e.TotalBytes();

        if (success) {
            // An event whose request matches none of the three stored requests is ignored.
            if (e.CacheStoreRequest().equals(contentCacheRequest)) {
                contentPathLocal = e.CachePath();
                handleContentReady();
            } else if (e.CacheStoreRequest().equals(contentAnnotationCacheRequest)) {
                contentAnnotationPathLocal = e.CachePath();
                handleContentAnnotationReady();
            } else if (e.CacheStoreRequest().equals(reactionCacheRequest)) {
                reactionPathLocal = e.CachePath();
                handleReactionReady();
            }
        } else {
            showError();
        }
    }

    private void handleContentReady() {
        synchronized (downloadSyncLock) {
            // The check-and-set guard means a repeated completion cannot trigger stitch a second
            // time.
            if (!contentReady) {
                contentReady = true;

                if (isReadyToStitch()) {
                    stitch();
                }
            }
        }
    }

    private void handleContentAnnotationReady() {
        synchronized (downloadSyncLock) {
            if (!contentAnnotationReady) {
                contentAnnotationReady = true;

                if (isReadyToStitch()) {
                    stitch();
                }
            }
        }
    }

    private void handleReactionReady() {
        synchronized (downloadSyncLock) {
            if (!reactionReady) {
                reactionReady = true;

                if (isReadyToStitch()) {
                    stitch();
                }
            }
        }
    }

    private void stitch() {
        // The same temporary file in the app cache directory is written on every run.
        final String stitchTmpPath = Dumbstruck.Context().getCacheDir().getAbsolutePath() + File.separator + "tmp_stitch.mp4";
        final Content content = elicitation.getContent();

        final Stitcher.Builder stitcherBuilder = Stitcher.Builder.get()
                .setWatermarkImage(BitmapFactory.decodeResource(Dumbstruck.Context().getResources(), R.drawable.watermark_logo));

        // The type id is checked again because only 0 and 1 map to a source kind.
        Stitcher.SourceConfig contentSource;
        if (content.getTypeId() == 1) {
            contentSource = stitcherBuilder.source().setVideoPath(contentPathLocal);
        } else if (content.getTypeId() == 0) {
            contentSource = stitcherBuilder.source().setImagePath(contentPathLocal);
        } else {
            showError();
            return;
        }

        if (!TextUtils.isEmpty(contentAnnotationPathLocal)) {
            // The annotation is attached to the content source before that source is added to the
            // builder.
            contentSource = contentSource.annotation().setImagePath(contentAnnotationPathLocal).add();
        }

        // The content is added as an ordinary source and the reaction video is added as the
        // primary source.
        final Stitcher stitcher = contentSource
                .add()
                .source()
                .setVideoPath(reactionPathLocal)
                .addPrimary()
                .build();

        // An initialize result of 0 means success; the continuation then blocks on Async.await
        // until stitching finishes.
        stitcher.initializeAsync().continueWith(value -> {
            final int iResult = (Integer)value;

            if (iResult == 0) {
                final int stitchResult = (Integer) Async.await(stitcher.stitchAsync(stitchTmpPath, progressValue -> {
                    final int progress = (Integer)progressValue;

                    Log.d(getClass().getSimpleName(), "Stitch progress: " + progress);
                    // The percent is stored first and the dialog is updated through the handler,
                    // so a dialog created later by showProgress still starts at this value.
                    stitchProgressPercent = progress;

                    // Show progress
                    Dumbstruck.runOnHandler(() -> {
                        if (progressDialog != null) {
                            progressDialog.setIndeterminate(false);
                            progressDialog.setProgress(stitchProgressPercent);
                        }
                    });
                }, stitchCancellationSource.getToken()));

                // Cancellation is checked after the await, so a cancelled run closes the page
                // group without any alert, whatever the stitch result.
                if (!stitchCancellationSource.isCancellationRequested()) {
                    if (stitchResult == 0) {
                        // Copies the temporary MP4 into the gallery's Movies directory under the
                        // "Dumbstruck" folder name.
                        boolean saved = GalleryUtil.save(
                                Dumbstruck.Context(),
                                stitchTmpPath,
                                "video/mp4",
                                Environment.DIRECTORY_MOVIES,
                                "Dumbstruck");

                        if (saved) {
                            dismissProgress();
                            showSuccess();
                        } else {
                            dismissProgress();
                            showError();
                        }
                    } else {
                        Log.e(getClass().getSimpleName(), "Stitcher returned error: " + stitchResult);
                        dismissProgress();
                        showError();
                    }
                } else {
                    dismissProgress();
                    finishGroup();
                }
            } else {
                Log.e(getClass().getSimpleName(), "Stitcher initialize returned error: " + iResult);
                dismissProgress();
                showError();
            }
            return null;
        });
    }

    /**
     * Both objects must be non-null and loaded, and no error must have been raised.
     */
    private boolean isReadyToDownload() {
        synchronized (loadSyncLock) {
            return !aborted && elicitation != null && reaction != null && elicitation.isLoaded() && reaction.isLoaded();
        }
    }

    /**
     * The annotation flag counts even when there was no annotation, because downloadFiles sets it
     * directly in that case.
     */
    private boolean isReadyToStitch() {
        synchronized (downloadSyncLock) {
            return !aborted && contentReady && contentAnnotationReady && reactionReady;
        }
    }

    private void showError() {
        // Posting to the handler and testing aborted there means that several failures reporting
        // together still produce one alert; pressing OK finishes the page group.
        Dumbstruck.runOnHandler(() -> {
            if (!aborted) {
                aborted = true;
                Dumbstruck.Alert().showOkAlert(
                        R.string.alert_reaction_stitch_error_title,
                        R.string.alert_reaction_stitch_error_message,
                        this::finishGroup);
            }
        });
    }

    /**
     * This alert is not gated by aborted, and it finishes the page group on OK just as the error
     * alert does.
     */
    private void showSuccess() {
        Dumbstruck.runOnHandler(() -> Dumbstruck.Alert().showOkAlert(
                R.string.alert_reaction_stitch_success_title,
                R.string.alert_reaction_stitch_success_message,
                this::finishGroup
        ));
    }

    private void showProgress() {
        // The dialog is created only when none exists. Back-cancel fires the token, while touches
        // outside it are ignored. The third argument is true only once some progress has been
        // reported.
        if (progressDialog == null) {
            progressDialog = Dumbstruck.Alert().showProgress(
                    R.string.alert_reaction_stitch_progress_title,
                    R.string.alert_reaction_stitch_progress_message,
                    stitchProgressPercent > 0);
            if (progressDialog != null) {
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(dialog -> stitchCancellationSource.cancel());
                progressDialog.setProgress(stitchProgressPercent);
            }
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference lets a later showProgress build a fresh dialog.
            progressDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, including before downloads finish; the null check in
        // showProgress prevents a second dialog.
        showProgress();
    }

    /**
     * One source is shared by the stitch call and the dialog's cancel listener, so cancelling the
     * dialog stops the running stitch.
     */
    private final CancellationTokenSource stitchCancellationSource = new CancellationTokenSource();
}
