// Stand-in for the host app's AlertDialog: title, message, custom view and buttons built in code; style 3 = spinner with message.
package org.telegram.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.telegram.VicMacmessenger.AndroidUtilities;

public class AlertDialog extends Dialog {

    private final LinearLayout containerView;
    private final LinearLayout buttonsLayout;
    private final TextView titleTextView;
    private final TextView messageTextView;

    public AlertDialog(Context context, int progressStyle) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = AndroidUtilities.dp(24);
        containerView = new LinearLayout(context);
        containerView.setOrientation(LinearLayout.VERTICAL);
        containerView.setBackgroundColor(0xffffffff);
        containerView.setPadding(padding, padding, padding, AndroidUtilities.dp(8));
        titleTextView = new TextView(context);
        titleTextView.setId(android.R.id.title);
        titleTextView.setTextColor(0xff000000);
        titleTextView.setTextSize(20);
        titleTextView.setVisibility(View.GONE);
        containerView.addView(titleTextView);
        messageTextView = new TextView(context);
        messageTextView.setId(android.R.id.message);
        messageTextView.setTextColor(0xff000000);
        messageTextView.setTextSize(16);
        messageTextView.setVisibility(View.GONE);
        // Only style 3 gets a spinner; every other value gives the plain layout, whereas the host
        // app's AlertDialog has other progress layouts for other styles.
        if (progressStyle == 3) {
            LinearLayout progressLayout = new LinearLayout(context);
            progressLayout.setGravity(Gravity.CENTER_VERTICAL);
            progressLayout.addView(new ProgressBar(context));
            messageTextView.setPadding(padding, 0, 0, 0);
            progressLayout.addView(messageTextView);
            containerView.addView(progressLayout);
        } else {
            containerView.addView(messageTextView);
        }
        buttonsLayout = new LinearLayout(context);
        buttonsLayout.setGravity(Gravity.RIGHT);
        containerView.addView(buttonsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(containerView);
    }

    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
        titleTextView.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageTextView.setText(message);
        messageTextView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    private void setCustomView(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        containerView.addView(view, containerView.getChildCount() - 1);
    }

    private void addButton(int id, CharSequence text, DialogInterface.OnClickListener listener, int which) {
        TextView button = new TextView(getContext());
        button.setId(id);
        button.setText(text);
        button.setTextColor(0xff3a8cce);
        button.setTextSize(16);
        button.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, which);
            }
            dismiss();
        });
        buttonsLayout.addView(button);
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View customView;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            customView = view;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context, 0);
            dialog.setTitle(title);
            dialog.setMessage(message);
            if (customView != null) {
                dialog.setCustomView(customView);
            }
            if (negativeText != null) {
                dialog.addButton(android.R.id.button2, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            }
            if (positiveText != null) {
                dialog.addButton(android.R.id.button1, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            }
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
