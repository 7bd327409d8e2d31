/*
 * Prints an array of text lines as a PDF through the Android print framework. onLayout works out
 * the page count from the orientation and creates a new PrintedPdfDocument for the chosen
 * attributes. onWrite must follow it: it fills the requested pages with centered text, writes the
 * document to the destination, then closes and clears it. pdfDocument and pageCount are the state
 * shared between the two calls.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.FileOutputStream;
import java.io.IOException;

public class TextPrintAdapter extends PrintDocumentAdapter {

    private Context context;
    /**
     * Created by onLayout, and closed and set to null by onWrite on finish, failure or cancel;
     * onWrite depends on a preceding layout.
     */
    private PrintedPdfDocument pdfDocument;
    /**
     * It is 0 until the first layout, which makes that first layout always report a change.
     */
    private int pageCount;
    private String[] lines;

    public TextPrintAdapter(String[] lines, Context context) {
        this.lines = lines;
        this.context = context;
    }

    /**
     * For example, 30 lines count as 31. Portrait gives ceil(31/28.0) = 2 pages, and landscape
     * gives ceil(31/14.0) = 3 pages.
     */
    private int computePageCount(PrintAttributes printAttributes) {
        int itemsPerPage = 28; // default item count for portrait mode

        PrintAttributes.MediaSize pageSize = printAttributes.getMediaSize();
        if (!pageSize.isPortrait()) {
            // Fewer items per page in landscape orientation
            itemsPerPage = 14;
        }

        // Determine the number of pages
        int printItemCount = (int) (Math.ceil(countLines() / (double) itemsPerPage));

        // Ensures at least one page.
        return printItemCount == 0 ? 1 : printItemCount;
    }

    private void drawText(String text, Canvas canvas) {

        // Leaves a 5-unit margin on each side of the page canvas.
        Rect textBounds = new Rect(5, 5, canvas.getWidth() - 5, canvas.getHeight() - 5);

        drawTextLayout(text, canvas, textBounds);
    }

    private void drawTextLayout(String text, Canvas canvas, Rect bounds) {
        // An instance initializer block sets black, anti-aliased text at size 25 in canvas units.
        TextPaint textPaint = new TextPaint() {{ // anonymous subclass of TextPaint
            setColor(Color.BLACK);
            setTextSize(25);
            setAntiAlias(true);
        }};

        // Wraps the text to the bounds width and centers each line, with spacing multiplier 1, one
        // extra unit between lines and no font padding.
        StaticLayout staticLayout = new StaticLayout(
                text, textPaint,
                bounds.width(),
                Layout.Alignment.ALIGN_CENTER, 1, 1, false);

        // Saving and restoring keeps the translation from affecting anything drawn later on the
        // canvas.
        canvas.save();

        // Move the text to the top left corner of the bounds
        canvas.translate(bounds.left, bounds.top);

        staticLayout.draw(canvas);
        canvas.restore();
    }

    private int countLines() {
        // Counts one more than the number of lines; both the page count and linesPerPage use this
        // value.
        return lines.length + 1;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean isPageInRange(int page, PageRange[] pageRanges) {

        // Both ends of each range are inclusive, and page indexes are zero-based.
        for (PageRange pageRange : pageRanges) {
            if ((page >= pageRange.getStart()) && (page <= pageRange.getEnd()))
                return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, final LayoutResultCallback callback,
                         Bundle metadata) {

        // On cancel, only the cancellation is reported; the layout below still runs.
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {

            @Override
            public void onCancel() {

                callback.onLayoutCancelled();

            }

        });

        // Compute the expected number of printed pages

        int newPageCount = computePageCount(newAttributes);

        pdfDocument = new PrintedPdfDocument(context, newAttributes);

        // The page count is compared with the previous layout so the framework learns whether the
        // document changed.
        boolean hasChanged = newPageCount != pageCount;

        pageCount = newPageCount;

        callback.onLayoutFinished(new PrintDocumentInfo

                .Builder("print_output.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(pageCount)
                .build(), hasChanged);

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onWrite(final PageRange[] pageRanges, ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal, final WriteResultCallback callback) {

        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {

            @Override
            public void onCancel() {
                pdfDocument.close();
                pdfDocument = null;
                callback.onWriteCancelled();

            }
        });

        int current = 0;

        // pageCount is an int, so this divides in integers before ceil. For 31 counted lines on 2
        // pages, 31/2 = 15, so linesPerPage is 15.
        int linesPerPage = (int) Math.ceil(countLines() / pageCount);

        for (int pageNum = 0; pageNum < pageCount; pageNum++) {

            // Pages outside the requested ranges are skipped, and current advances past their
            // lines.
            if (isPageInRange(pageNum, pageRanges)) {
                // Start page in document
                PdfDocument.Page page = pdfDocument.startPage(pageNum);

                // Collect the lines of this page
                StringBuilder stringBuffer = new StringBuilder();

                for (int i = 0; i <= linesPerPage && current < lines.length; i++, current++) {
                    // Lines are joined with the platform line separator, so the layout breaks
                    // exactly there.
                    stringBuffer.append(lines[current]).append(System.getProperty("line.separator"));
                }

                drawText(stringBuffer.toString(), page.getCanvas());
                // Finish page in document
                pdfDocument.finishPage(page);
            } else {
                // A skipped page advances by the same linesPerPage + 1 lines, so later pages start
                // where they would if every page had been printed.
                current += linesPerPage + 1;
            }
        }

        try {

            //Write document to descriptor
            pdfDocument.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));

        } catch (IOException e) {
            // The failure is reported, and the return skips onWriteFinished; the finally block
            // still closes the document.
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            pdfDocument.close();
            pdfDocument = null;
        }

        // Reports the requested ranges as the pages written.
        callback.onWriteFinished(pageRanges);

    }

}
