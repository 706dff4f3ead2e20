/*
 * Shows a PDF named by a URL argument. DownloadPdfTask first looks for a cached copy in the app
 * cache's hs-pdf folder, keyed by the URL's hash. If there is none, it downloads the file there,
 * trimming the folder once it passes 10 MB. createContentView reads the arguments, binds the views
 * and starts the task. The task's onPostExecute hands the file to loadPdf, which renders it in
 * PDFView and sets pdfFile. Menu actions (share, open externally, save to external storage) do
 * nothing until pdfFile is set. A page indicator fades in on each page change and hides after a
 * delay, and the scroll offset is saved to the state bundle and re-applied once a load completes.
 */
package com.aldevex.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.exceptions.PermissionDeniedException;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.util.EmailValidator;
import com.aldevex.util.PermissionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import app.brand.BrandConfig;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import logging.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import tasks.TaskUtils;

public class PdfViewerFragment extends BaseDialogFragment {

    /**
     * Also returned by getScreenName.
     */
    static final String TAG = PdfViewerFragment.class.getSimpleName();

    PDFView pdfView;
    /**
     * Not assigned in this class; doInBackground needs it set before the task runs, and
     * newInstance asks the app component to inject the fragment.
     */
    OkHttpClient httpClient;
    DownloadPdfTask downloadTask;

    String pdfName;
    /**
     * Null until loadPdf runs; onMenuItemSelected treats null as "nothing to share, open or save
     * yet".
     */
    File pdfFile;

    TextView pageIndicator;
    /**
     * Lets repeated page changes update only the text instead of restarting the fade-in.
     */
    boolean indicatorVisible;
    Handler handler;
    Runnable hideIndicatorRunnable;
    /**
     * Scroll offset waiting to be re-applied after the next load completes; 0 means there is
     * nothing to restore.
     */
    float pendingPositionOffset = 0.0f;

    View loadingContainer;
    TextView loadingProgress;
    ProgressBar progressBar;

    /**
     * The Handler binds to the looper of the calling thread, which is the thread that runs
     * createContentView. A single Runnable instance is kept so removeCallbacks can cancel a
     * pending hide.
     */
    private void initHandler() {
        handler = new Handler();
        hideIndicatorRunnable = new Runnable() {
            @Override
            public void run() {
                hidePageIndicator();
            }
        };
    }

    /**
     * Its signature matches a dialog click listener so it can be called from one; both arguments
     * are ignored.
     */
    private void finishActivity(DialogInterface dialog, int which) {
        getActivity().finish();
    }

    /**
     * Called when PDFView fails to render. defaultString turns a null message into an empty one so
     * the dialog text never reads "null".
     */
    private void showLoadError(Throwable throwable) {
        Logger.error(throwable);
        new com.google.android.material.dialog.MaterialAlertDialogBuilder(getActivity())
                .setTitle("Error")
                .setMessage("An error occurred while loading this pdf: \n\n" + org.apache.commons.lang3.StringUtils.defaultString(throwable.getLocalizedMessage()))
                .setNegativeButton("Cancel", (dialog, which) -> {
                    finishActivity(dialog, which);
                }).show();
    }

    /**
     * Takes the URL as its only parameter and publishes progress as a percentage. Its result is
     * the failure, or null on success or a cache hit.
     */
    class DownloadPdfTask extends AsyncTask<String, Double, Exception> {

        String url;
        /**
         * Both set in doInBackground and read by onPostExecute, onCancelled and the Retry
         * handlers.
         */
        File cacheFile;

        /**
         * Deletes files oldest first until the running total is 10 MB or less. Example: 14 MB in
         * files of 3 MB then 2 MB (oldest first) gives 11 MB after the first deletion and 9 MB
         * after the second, where it stops. The total drops by each file's length whether or not
         * its delete succeeds.
         */
        private void trimCache(File dir, long dirSize) {
            File[] cache = dir.listFiles();

            // sort by date -> oldest to newest
            Arrays.sort(cache, new Comparator<File>(){
                @Override
                public int compare(File object1, File object2) {
                    return Long.valueOf(object1.lastModified()).compareTo(object2.lastModified());
                }
            });

            long upperBound = 10 * 1024 * 1024; // 10 MB

            long remaining = dirSize;
            int i = 0;
            // Uses the size passed in rather than re-measuring after each deletion.
            while (remaining > upperBound) {
                File oldest = cache[i];
                if (oldest != null) {
                    Logger.debug("");
                    remaining -= oldest.length();
                    if (oldest.delete())
                        Logger.debug("Successfully deleted file to reduce cache size");
                    else
                        Logger.debug("Unable to delete file to reduce cache size");
                }
                i++;
            }
            // Re-measured only for the log line.
            long afterSize = directorySize(dir);
            Logger.debug("Before: " + dirSize + " -> " + afterSize);
        }

        /**
         * Sums file lengths recursively through subfolders; returns 0 when the folder does not
         * exist.
         */
        private long directorySize(File dir) {
            long size = 0;
            if (dir.exists()) {
                for (File file : dir.listFiles()) {
                    if (file.isFile())
                        size += file.length();
                    else
                        size += directorySize(file);
                }
            }
            Logger.debug("Directory size: " + size + " > " + (10 * 1024 * 1024));
            return size;
        }

        private File cacheFileFor(final String url) {
            // String.hashCode gives the same name for the same URL, which is what makes the cache
            // lookup in doInBackground work. A negative hash produces a name with a minus sign
            // after "hs".
            String fileName = "hs" + url.hashCode() + ".pdf";
            File dir = new File(getContext().getCacheDir(), "hs-pdf");
            long size = directorySize(dir);
            // A missing folder is created. An existing one is trimmed when over 10 MB, which
            // happens before the new download, so the new file can push the folder past the limit
            // again.
            if (!dir.exists() && dir.mkdir())
                Logger.debug("Successfully created /pdf directory");
            else if (size > (10 * 1024 * 1024)) {
                trimCache(dir, size);
            }
            Logger.debug("Hashed file name: " + fileName);
            return new File(dir, fileName);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the calling thread inside execute, so loadingContainer must already be
            // bound.
            setLoadingVisible(true);
        }

        @Override
        protected void onCancelled(Exception s) {
            if (cacheFile != null && cacheFile.exists()) {
                Logger.debug("Task was cancelled. Deleting file: " + cacheFile.delete());
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            setLoadingVisible(false);
            if (e == null && cacheFile != null) {
                loadPdf(cacheFile);
                return;
            }

            if (e != null) {
                e.printStackTrace();

                if (cacheFile != null && cacheFile.exists()) {
                    Logger.debug("Task failed. Deleting file: " + cacheFile.delete());
                }

                if (e.getMessage() != null && e.getMessage().startsWith("Cleartext HTTP")) {
                    Logger.error(e);
                }

                // No dialog is shown once the fragment has been detached from its activity.
                if (getActivity() != null) {
                    // URLs containing "realist" get their own message; both branches offer the
                    // same Cancel and Retry actions.
                    if (url.contains("realist")) {
                        new com.google.android.material.dialog.MaterialAlertDialogBuilder(getActivity())
                                .setTitle("Error")
                                .setMessage("Unable to locate a Realist PDF for this listing")
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().finish();
                                    }
                                })
                                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A fresh task is needed because an AsyncTask instance can
                                        // execute only once. It replaces downloadTask so
                                        // onDestroyView cancels the new one.
                                        downloadTask = new DownloadPdfTask();
                                        downloadTask.execute(url);
                                    }
                                })
                                .show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Error");
                        builder.setMessage("Uh oh, an error occurred while downloading the PDF. Would you like to retry?");
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        });
                        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same pattern as the other Retry: a new task is stored in the
                                // field so it can be cancelled.
                                downloadTask = new DownloadPdfTask();
                                downloadTask.execute(url);
                            }
                        });
                        builder.show();
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Double... v) {
            // Truncates the percentage to an int for the subclass hook.
            onDownloadProgress(v[0].intValue());
        }

        @Override
        protected Exception doInBackground(String... params) {
            InputStream in = null;
            OutputStream out = null;

            try {
                url = params[0];
                HsAnalytics.trackLabeledEvent("web integration", "attachment", url);

                cacheFile = cacheFileFor(url);

                // Check file first
                if (cacheFile.exists()) {
                    Logger.debug("Same PDF file was found, no need to make HTTP call!");
                    return null;
                }

                Logger.debug("Download required; making HTTP request now...");
                URL pdfUrl = new URL(url);
                // Upgraded by plain text replacement of the scheme prefix.
                if (pdfUrl.getProtocol().equalsIgnoreCase("http")) {
                    pdfUrl = new URL(url.replace("http://", "https://"));
                    Logger.warn("Non-secure url, replacing http with https: %s", url);
                }

                Request.Builder requestBuilder = new Request.Builder()
                        .url(pdfUrl);

                // The Firebase Performance wrapper executes the call synchronously on this
                // background thread.
                Response response = FirebasePerfOkHttpClient.execute(httpClient.newCall(requestBuilder.build()));

                // For 301, 302 and 303 one redirect hop is followed by hand, passing any
                // Set-Cookie value on as a Cookie header. A second redirect is not followed and
                // fails the 200 check below.
                switch (response.code()) {
                    case 301:
                    case 302:
                    case 303:
                        // get redirect url from "location" header field
                        String redirectUrl = response.header("Location");
                        String cookie = response.header("Set-Cookie");

                        // open the new connection again
                        final URL redirectAddress = new URL(redirectUrl);
                        Request.Builder redirectBuilder = new Request.Builder()
                                .url(redirectAddress);
                        if (cookie != null) {
                            redirectBuilder.header("Cookie", cookie);
                        }
                        Request redirectRequest = redirectBuilder.build();

                        response = FirebasePerfOkHttpClient.execute(httpClient.newCall(redirectRequest));

                        Logger.debug("Redirect to URL : %s", redirectUrl);
                        break;
                }

                // Any status other than 200 becomes an exception, so the user sees the retry
                // dialog.
                if (response.code() != 200) {
                    return new AldeVexException("Invalid response code: " + response.code());
                }

                Logger.debug("File path: " + cacheFile.getPath());

                final ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    return null;
                }
                // contentLength is -1 when the server sends no length; the totalBytes > 0 check
                // then skips progress updates.
                int totalBytes = (int) responseBody.contentLength();

                in = responseBody.byteStream();
                out = new FileOutputStream(cacheFile);

                final int BUFFER_SIZE = 4096;
                byte[] buffer = new byte[BUFFER_SIZE];
                long totalRead = 0;
                while (true) {
                    int bytes = in.read(buffer);
                    if (bytes == -1) break;

                    // Checked once per chunk. Returning here leads to onCancelled, which deletes
                    // the partial file.
                    if (isCancelled()) {
                        in.close();
                        return null;
                    }

                    totalRead += bytes;
                    if (totalBytes > 0) {
                        // The long division runs before the cast, so 2048 of 8192 bytes gives
                        // 100*2048/8192 = 25.
                        publishProgress((double) (100 * totalRead / totalBytes));
                    }
                    out.write(buffer, 0, bytes);
                }
                responseBody.close();

            } catch (Exception e) {
                Logger.error(e);
                return e;
            } finally {
                // Runs on every path, including the cache hit and the cancel return, closing
                // whichever streams were opened.
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * Stores the URL, display name and annotation under the keys that createContentView and
     * sharePdf read back.
     */
    public static PdfViewerFragment newInstance(String url, String name, HomeAnnotation homeAnnotation) {
        PdfViewerFragment fragment = new PdfViewerFragment();
        BaseApplication.getInstance().getAppComponent().inject(fragment);

        Bundle extras = new Bundle();
        extras.putString("pdfUrl", url);
        extras.putString("pdfName", name);
        extras.putParcelable("annotation", homeAnnotation);
        fragment.setArguments(extras);
        return fragment;
    }

    private void saveToDevice(File file, String fileName) {
        String folderName = BrandConfig.getInstance().getBrandName();
        try {
            // Throws PermissionDeniedException when the permission is missing. The catch then asks
            // for it with request code 5, and onRequestPermissionsResult retries the save when
            // that code comes back granted.
            PermissionHelper.requirePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            File sdCard = Environment.getExternalStorageDirectory();
            File hsPdfDirectory = new File(sdCard, folderName);

            if (!hsPdfDirectory.exists()) {
                Logger.debug("Created Pinecrest directory on SDCard: " + Boolean.toString(hsPdfDirectory.mkdirs()));
            }

            // Ensures the saved copy has a .pdf extension.
            if (!fileName.endsWith(".pdf")) {
                fileName += ".pdf";
            }

            // The toast shows only when the copy succeeds; a failed copy gives no message.
            if (copyFile(file, new File(hsPdfDirectory, fileName))) {
                Toast.makeText(getContext(), "Saved to /SDCard/" + folderName + "/" + fileName, Toast.LENGTH_LONG).show();
            }
        } catch (PermissionDeniedException e) {
            PermissionHelper.requestWithRationale(
                this,
                "In order to save the PDF to your device, " + folderName + " needs access to save to your devices external storage.",
                5,
                e.getNeededPermissions());
        }
    }

    private void openWithExternalApp() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        String applicationId = getContext().getApplicationContext().getPackageName();
        // The authority must match a FileProvider declared under the package name plus
        // ".provider".
        Uri imageUri = FileProvider.getUriForFile(getContext(), applicationId + ".provider", pdfFile);
        i.setDataAndType(imageUri, "application/pdf");
        // The read grant lets the chosen app open the content URI; NO_HISTORY keeps that app's
        // screen out of the back stack.
        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
        Intent chooser = Intent.createChooser(i, "Open with...");
        try {
            // The chooser is started inside the try so that an ActivityNotFoundException becomes a
            // toast.
            startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "No apps were found that can handle a PDF file. Please install one to use this feature.", Toast.LENGTH_LONG).show();
        }
    }

    private void sharePdf() {
        // Copies the hash-named cache file to a file named after pdfName, so the shared attachment
        // carries the display name. It lands in the same hs-pdf folder that trimCache prunes.
        File f = new File(
                BaseApplication.getInstance().getCacheDir() + "/hs-pdf",
                pdfName);

        copyFile(pdfFile, f);

        EmailValidator.shareFile(getContext(), f);

        HomeAnnotation annotation = null;
        if (getArguments() != null) {
            annotation = getArguments().getParcelable("annotation");
        }
        // The annotation comes from the arguments and is null when there are none.
        HsAnalytics.trackEventFull(
                "ldp",
                "share attachment",
                null,
                null,
                null,
                annotation);
    }

    /**
     * Copies the whole source with one channel transferTo, replacing any existing destination.
     * Returns false on IOException and true otherwise.
     */
    protected boolean copyFile(File src, File dst) {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(src);
            outStream = new FileOutputStream(dst);
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the view, then plays a 300 ms fade-out; the flag makes repeated calls do nothing.
     */
    public void hidePageIndicator() {
        if (indicatorVisible) {
            indicatorVisible = false;
            pageIndicator.setVisibility(View.GONE);
            pageIndicator.clearAnimation();

            Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(300);

            pageIndicator.startAnimation(fadeOutAnimation);
        }
    }

    /**
     * Configures swipe and double-tap, wires page, load and error listeners, then starts the load.
     * pdfFile is set after the load call, which is what enables the menu actions.
     */
    protected void loadPdf(File file) {
        final PdfViewerFragment fragment = this;
        pdfView
                .fromFile(file)
                .enableSwipe(true)
                .enableDoubletap(true)
                .onPageChange(new com.github.barteksc.pdfviewer.listener.OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int total) {
                        // PDFView pages are zero-based, so page 0 of 12 shows "Page 1 of 12".
                        showPageIndicator(page + 1, total);
                    }
                })
                .onLoad(new com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener() {

                    @Override
                    public void loadComplete(int page) {
                        // Applied once and then reset, so a later load of another file does not
                        // jump to an old offset.
                        if (fragment.pdfView != null && fragment.pendingPositionOffset != 0.0f) {
                            fragment.pdfView.setPositionOffset(fragment.pendingPositionOffset);
                            fragment.pendingPositionOffset = 0.0f;
                        }
                    }

                })
                .onError(error -> {
                    fragment.showLoadError(error);
                })
                .load();

        pdfFile = file;
    }

    /**
     * Does nothing before createContentView has bound the container.
     */
    protected void setLoadingVisible(boolean visible) {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hook for subclasses; receives 0 to 100.
     */
    protected void onDownloadProgress(int progress) {
        // Do nothing
    }

    public void showPageIndicator(int currentPage, int total) {
        // The text is updated on every call, while the fade-in runs only when the indicator is
        // hidden.
        pageIndicator.setText(String.format(Locale.getDefault(), "Page %d of %d", currentPage, total));
        if (!indicatorVisible) {
            indicatorVisible = true;
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.clearAnimation();

            Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(300);

            pageIndicator.startAnimation(fadeInAnimation);
        }
        // Each page change pushes the hide back, so the indicator disappears 2250 ms after the
        // last change.
        handler.removeCallbacks(hideIndicatorRunnable);
        handler.postDelayed(hideIndicatorRunnable, 2250);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle extras) {
        View v = inflater.inflate(R.layout.fragment_pdf_viewer, container, false);

        final String pdfUrl = getArguments().getString("pdfUrl");
        if (pdfUrl == null) {
            showErrorMessage("Unknown file found!", true);
            return null;
        }


        if (extras != null) {
            // Reads the "progress" float that onSaveInstanceState writes, when the extras bundle
            // carries it.
            pendingPositionOffset = extras.getFloat("progress");
        }

        // Defaults to an empty name when none was passed.
        pdfName = getArguments().getString("pdfName", "");

        Logger.debug("File: " + pdfName + " " + pdfUrl);

        loadingContainer = v.findViewById(R.id.loading_container);
        loadingProgress = v.findViewById(R.id.loading_progress);
        pageIndicator = v.findViewById(R.id.page_indicator);

        initHandler();

        // Tint the progress bar with the primary color
        progressBar = v.findViewById(R.id.progress_bar);
        Drawable progressDrawable = progressBar.getProgressDrawable();
        if (progressDrawable != null) {
            int color = ContextCompat.getColor(getContext(), R.color.primary_color);
            // Keeps the primary color's RGB with alpha 195 of 255; SRC_IN replaces the drawable's
            // color inside its shape.
            progressDrawable.setColorFilter(Color.argb(195, Color.red(color), Color.green(color), Color.blue(color)), PorterDuff.Mode.SRC_IN);
        }

        pdfView = v.findViewById(R.id.pdf_view);

        downloadTask = new DownloadPdfTask();
        downloadTask.execute(pdfUrl);

        return v;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_pdf_viewer;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.details_pdf_viewer_title;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // Before any file is loaded, no menu item is handled.
        if (pdfFile == null) {
            return false;
        }

        int selected = item.getItemId();
        if (selected == R.id.menu_pdf_share) {
            sharePdf();
            return true;
        } else if (selected == R.id.menu_pdf_open) {
            openWithExternalApp();
            return true;
        } else if (selected == R.id.menu_pdf_save) {
            saveToDevice(pdfFile, pdfName);
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 5) {
                    saveToDevice(pdfFile, pdfName);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pdfView != null) {
            try {
                // The read is wrapped because pdfView may not have a document loaded; a failure is
                // only logged.
                outState.putFloat("progress", pdfView.getPositionOffset());
            } catch(Exception e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops a download from delivering results after the view is destroyed.
        TaskUtils.cancel(downloadTask, true);
    }
}
