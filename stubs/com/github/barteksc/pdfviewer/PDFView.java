// Stand-in for com.github.barteksc:android-pdf-viewer's PDFView (not served here; its renderer is
// the native pdfium engine). It draws nothing: loading a file reports one page, page 0 shown.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;

public class PDFView extends RelativeLayout {
    private float positionOffset;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public float getPositionOffset() {
        return positionOffset;
    }

    public void setPositionOffset(float progress) {
        // Only stored; the library scrolls the document to this fraction.
        positionOffset = progress;
    }

    public class Configurator {
        private final File file;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * Ignored here; swipe and double-tap settings have no effect.
         */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onErrorListener = listener;
            return this;
        }

        /**
         * Callbacks run at once on the calling thread, where the library decodes in the background
         * and calls back later.
         */
        public void load() {
            if (file == null || !file.exists()) {
                if (onErrorListener != null) {
                    onErrorListener.onError(new java.io.FileNotFoundException(String.valueOf(file)));
                }
                return;
            }
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(1);
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(0, 1);
            }
        }
    }
}
