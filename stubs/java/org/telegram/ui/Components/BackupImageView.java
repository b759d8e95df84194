// Stand-in for the host app's BackupImageView: a view that draws its ImageReceiver (here: the placeholder drawable).
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.telegram.VicMacmessenger.ImageLocation;
import org.telegram.VicMacmessenger.ImageReceiver;

public class BackupImageView extends View {

    private final ImageReceiver imageReceiver = new ImageReceiver();

    public BackupImageView(Context context) {
        super(context);
    }

    public void setImage(ImageLocation imageLocation, String imageFilter, Drawable thumb, Object parentObject) {
        imageReceiver.setImage(imageLocation, imageFilter, thumb, parentObject);
        invalidate();
    }

    public ImageReceiver getImageReceiver() {
        return imageReceiver;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        imageReceiver.draw(canvas, getWidth(), getHeight());
    }
}
