// Stand-in for the host app's AvatarDrawable: a coloured circle with the user's initials.
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.telegram.tgnet.TLRPC;

public class AvatarDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String initials;

    /**
     * The circle colour is not taken from the user: it stays the Paint default until setColor is
     * called, whereas the host app's AvatarDrawable picks one from the user id.
     */
    public AvatarDrawable(TLRPC.User user) {
        StringBuilder builder = new StringBuilder();
        if (user != null && user.first_name != null && user.first_name.length() > 0) {
            builder.append(user.first_name.charAt(0));
        }
        if (user != null && user.last_name != null && user.last_name.length() > 0) {
            builder.append(user.last_name.charAt(0));
        }
        initials = builder.toString().toUpperCase();
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setColor(int value) {
        paint.setColor(value);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), size / 2, paint);
        textPaint.setTextSize(size / 2.5f);
        canvas.drawText(initials, b.exactCenterX(), b.exactCenterY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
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
        return PixelFormat.TRANSLUCENT;
    }
}
