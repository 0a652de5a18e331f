/*
 * Copies a file from disk, byte for byte, to the Android print framework. The framework calls
 * onLayout first, which reports a document with an unknown page count. It then calls onWrite,
 * which streams the file into the descriptor the framework supplies. Both callbacks check the
 * cancellation signal and report the result through the callback they are given.
 */
package com.seldevik.jhix.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PdfDocumentAdapter extends PrintDocumentAdapter
{
    Context context                 = null;

    String pathName = "";

    /**
     * pathName is only opened in onWrite, so a missing file surfaces there as onWriteFailed.
     */
    public PdfDocumentAdapter(Context context, String pathName)
    {
        this.context = context;
        this.pathName = pathName;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {

        if (cancellationSignal.isCanceled())
        {
            callback.onLayoutCancelled();
        } else
            {
            PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder(" file name");
            builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build();

            PrintDocumentInfo info = builder.build();
            // Layout is reported as changed whenever the new attributes differ from the old ones,
            // which tells the framework the output must be written again.
            callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
        }
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        InputStream in = null;
        OutputStream out = null;


        try {
            File file = new File(pathName);
            in = new FileInputStream(file);
            out = new FileOutputStream(destination.getFileDescriptor());

            byte[] buf = new byte[16384];
            int size;

            // Reads 16 KB chunks until read returns -1 or a cancel is seen. A cancel in the middle
            // of the copy leaves partial output behind and reports onWriteCancelled.
            while ((size = in.read(buf)) >= 0 && !cancellationSignal.isCanceled()) {
                out.write(buf, 0, size);
            }

            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
            } else {
                // All pages are reported as written whatever the pages array asked for, because
                // the file is copied whole.
                callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
            }

        } catch (Exception e) {
            // Any exception, including a missing file, is reported through onWriteFailed with its
            // message.
            callback.onWriteFailed(e.getMessage());
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                // Ignore
            }
        }

    }
}
