/*
 * Renders the current worksheet into a PNG written to the given stream. writeImage builds the
 * document, sizes an ARGB bitmap to the document's bounds plus a caption strip, fills it with the
 * expression drawable, and writes the app name near the bottom-left corner. It then shifts the
 * canvas to the document's origin, draws the document, and compresses the bitmap.
 */
package app.export;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import app.flow.SelectionBox;
import app.graphics.ExpressionDrawable;

import java.io.FileOutputStream;

import app.license.PngAttachment;

import us.evveno.android.arithm.ArithmActivity;
import us.evveno.android.arithm.R;
import us.evveno.android.arithm.WorkspaceFragment;

public class ExpressionImageExporter extends PngAttachment {
    private final WorkspaceFragment calculator;

    public ExpressionImageExporter(ArithmActivity activity, WorkspaceFragment calculator) {
        super(activity);

        this.calculator = calculator;
    }

    @Override
    protected void writeImage(FileOutputStream stream) {
        final SelectionBox document = calculator.buildDocument();

        final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

        final ExpressionDrawable drawable = new ExpressionDrawable(activity);

        final float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, metrics);

        final Paint textPaint = new Paint();
        textPaint.setColor(drawable.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        // The float bounds are truncated to whole pixels by the int casts; an empty worksheet still
        // gets a 1 px wide image.
        final int width = Math.max(1, (int) document.getBoundsWidth());
        // The extra 1.5 text sizes leave room below the document for the caption; with a 30 px
        // text size and a 200 px tall document, height is (int)(200 + 45) = 245.
        final int height = (int) (document.getBoundsHeight() + 1.5f * textSize);

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        final float p = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);

        // The caption's baseline sits p above the bottom edge, inset p from the left, and is drawn
        // before the translate so it uses bitmap coordinates.
        canvas.drawText(activity.getString(R.string.app_name), p, height - p, textPaint);

        final RectF rect = document.getBounds();
        // Moving the document's top-left bound to (0, 0) makes drawing done in document
        // coordinates land inside the bitmap.
        canvas.translate(-rect.left, -rect.top);
        document.drawBackground(canvas);
        // PNG is lossless, so Android ignores the quality argument of 40.
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, stream);
    }
}
