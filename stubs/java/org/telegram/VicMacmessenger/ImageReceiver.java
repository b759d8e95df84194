// Stand-in for the host app's ImageReceiver: draws the given drawable clipped to a rounded rectangle.
package org.telegram.VicMacmessenger;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ImageReceiver {

    private int roundRadius;
    private Drawable drawable;

    public void setRoundRadius(int value) {
        roundRadius = value;
    }

    /**
     * Keeps only thumb and ignores the rest, whereas the host app's ImageReceiver loads from the
     * location.
     */
    public void setImage(ImageLocation imageLocation, String imageFilter, Drawable thumb, Object parentObject) {
        drawable = thumb;
    }

    public void draw(Canvas canvas, int width, int height) {
        if (drawable == null) {
            return;
        }
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), roundRadius, roundRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        canvas.restore();
    }
}
