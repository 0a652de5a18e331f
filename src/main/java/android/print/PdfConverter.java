package android.print;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.webkit.WebView;

import java.io.File;

/**
 * Grava em PDF a página já carregada num WebView, pelo PrintDocumentAdapter do próprio WebView.
 * Fica no pacote android.print porque os construtores de LayoutResultCallback e
 * WriteResultCallback não são públicos no SDK.
 */
public class PdfConverter {

    public interface OnPDFCreated {
        void onPDFCreated();
    }

    private static PdfConverter sInstance;

    private OnPDFCreated mListener;

    public static synchronized PdfConverter getInstance() {
        if (sInstance == null) {
            sInstance = new PdfConverter();
        }
        return sInstance;
    }

    public void SetOnPDFCreatedListener(OnPDFCreated listener) {
        this.mListener = listener;
    }

    /**
     * Runs on the main thread after the current message, so a listener set right after this call
     * is in place when the file is written. The url is not loaded again: the WebView must already
     * show the page. On any failure the file is not completed and the listener is not called.
     */
    public void convert(Context context, String url, final File file, final WebView webView) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    final PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(file.getName());
                    final PrintAttributes attributes = new PrintAttributes.Builder()
                            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                            .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                            .build();
                    adapter.onLayout(null, attributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
                        @Override
                        public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                            try {
                                final ParcelFileDescriptor output = ParcelFileDescriptor.open(file,
                                        ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                                adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                                    @Override
                                    public void onWriteFinished(PageRange[] pages) {
                                        closeOutput(output);
                                        if (mListener != null) mListener.onPDFCreated();
                                    }

                                    @Override
                                    public void onWriteFailed(CharSequence error) {
                                        closeOutput(output);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void closeOutput(ParcelFileDescriptor output) {
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
