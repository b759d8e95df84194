// Stand-in for the host app's BackDrawable: the action bar's back arrow, or a cross when built closed.
package org.telegram.ui.ActionBar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.telegram.VicMacmessenger.AndroidUtilities;

public class BackDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean close;

    /**
     * The shape is fixed when the drawable is built; unlike the host app's BackDrawable, nothing
     * rotates it between arrow and cross.
     */
    public BackDrawable(boolean close) {
        this.close = close;
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(AndroidUtilities.dp(2));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        float r = AndroidUtilities.dp(8);
        if (close) {
            canvas.drawLine(cx - r, cy - r, cx + r, cy + r, paint);
            canvas.drawLine(cx - r, cy + r, cx + r, cy - r, paint);
        } else {
            canvas.drawLine(cx - r, cy, cx + r, cy, paint);
            canvas.drawLine(cx - r, cy, cx, cy - r, paint);
            canvas.drawLine(cx - r, cy, cx, cy + r, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(24);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(24);
    }
}
