/*
 * Loads a Typeface by file name, first from the app's fonts asset folder and, if that throws, from
 * a raw resource with the same base name. Raw fonts can't be read directly, so loadRawFont copies
 * the resource into a temporary cache file, builds the Typeface from that file and then deletes
 * it. Both methods return null when the font can't be produced.
 */
package com.aldevex.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import logging.Logger;

public class FontLoader {
    public static Typeface loadFont(final Context context, final String fileName) {
        Typeface ret = null;
        try {
            // A null name skips every lookup and the method returns null.
            if (fileName != null) {
                ret = Typeface.createFromAsset(context.getAssets(), "fonts/" + fileName);
            }
        } catch (final RuntimeException e) {
            // not found in the assets, fall back to a raw resource named like the file without its extension
            final int dotIndex = fileName.indexOf('.');
            // Cuts at the first dot, so a name like my.font.ttf gives my.
            final String assetName = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName; // take test from test.ttf
            // An unknown name gives id 0, which makes openRawResource throw NotFoundException
            // inside loadRawFont, so null comes back.
            final int resId = context.getResources().getIdentifier(assetName, "raw", context.getPackageName());
            ret = loadRawFont(context, resId);
        }

        return ret;
    }

    public static Typeface loadRawFont(final Context context, final int resId) {
        Typeface ret = null;
        try {
            final InputStream ioStream = context.getResources().openRawResource(resId);

            // write the inputStream to a FileOutputStream
            // we have to do this since Typeface.createFromAsset doesn't read font files from /res/raw
            final String filepath = context.getCacheDir() + "/tmp" + System.currentTimeMillis() + ".raw";
            try {
                int byteCount = 0;
                byte[] buffer;
                final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filepath));

                buffer = new byte[ioStream.available()];

                while ((byteCount = ioStream.read(buffer)) > 0) {
                    bos.write(buffer, 0, byteCount);
                }
                bos.close();
            } catch (final IOException e) {
                Logger.warn("Error reading in font!");
                return null;
            }

            // Built only after the copy is closed, so the whole font is on disk.
            ret = Typeface.createFromFile(filepath);

            // clean up
            final File fontFile = new File(filepath);
            if (fontFile.delete()) {
                Logger.debug("Temporary font file was successfully deleted");
            }
        } catch (final Resources.NotFoundException e) {
            Logger.warn("Could not find font in resources!");
        }
        return ret;
    }
}
