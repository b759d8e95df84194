/*
 * RecyclerView adapter that shows a list of language pairs, one row per SupportLanguage, each row
 * inflated from dialog_translateme_tmn_sub. The white-or-black color choice is fixed at
 * construction and applied once, when each holder is created. Binding only sets the two texts, so
 * recycled rows keep the colors they were given.
 */
package org.telegram.translateme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.VicMacmessenger.R;

public class SupportLangAdapter extends RecyclerView.Adapter<SupportLangAdapter.MyViewHolder>
{
    private final ArrayList<SupportLanguage> list;
    /**
     * True shows the white arrow with white text; false shows the black arrow with black text.
     */
    private final boolean isSetWhiteColor;
    /**
     * Used only to resolve color resources inside each view holder.
     */
    private final Context context;

    SupportLangAdapter(ArrayList<SupportLanguage> list,
                       boolean isSetWhiteColor,
                       Context context)
    {
        this.list = list;
        this.isSetWhiteColor = isSetWhiteColor;
        this.context = context;
    }

    @NonNull @Override public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row view itself. Passing parent
        // still lets the root's layout params take effect.
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dialog_translateme_tmn_sub, parent, false);
        return new MyViewHolder(view);
    }

    @Override public void onBindViewHolder(@NonNull MyViewHolder holder, final int position)
    {
        // A failure while binding, such as a null entry in the list, is printed and leaves the row
        // showing whatever text it last held.
        try
        {
            SupportLanguage supportLanguage = list.get(position);
            holder.tv_lang1.setText(supportLanguage.lang1);
            holder.tv_lang2.setText(supportLanguage.lang2);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override public int getItemCount()
    {
        // The list is held by reference, so changes the caller makes to it show only after the
        // adapter is notified.
        return list.size();
    }

    /**
     * An inner, non-static class so it can read the adapter's isSetWhiteColor and context; arrow
     * visibility and text colors are set here once per holder, not on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView tv_lang1, tv_lang2;

        MyViewHolder(@NonNull View itemView)
        {
            super(itemView);
            tv_lang1 = itemView.findViewById(R.id.tv_lang1);
            tv_lang2 = itemView.findViewById(R.id.tv_lang2);
            ImageView img_arrow_white = itemView.findViewById(R.id.img_arrow_white);
            ImageView img_arrow_black = itemView.findViewById(R.id.img_arrow_black);

            if (isSetWhiteColor)
            {
                img_arrow_white.setVisibility(View.VISIBLE);
                img_arrow_black.setVisibility(View.GONE);
                tv_lang1.setTextColor(ContextCompat.getColor(context, R.color.white));
                tv_lang2.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
            else
            {
                img_arrow_white.setVisibility(View.GONE);
                img_arrow_black.setVisibility(View.VISIBLE);
                tv_lang1.setTextColor(ContextCompat.getColor(context, R.color.black));
                tv_lang2.setTextColor(ContextCompat.getColor(context, R.color.black));
            }
        }
    }
}
