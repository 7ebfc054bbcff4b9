/*
 * Each entry of fonts is a font file path inside the app's assets, and it is loaded into a
 * Typeface every time its item is bound. The selected index lives under "posOfFontStyle" in
 * "positionPref". Binding highlights that item with the text colour, and a tap passes the index to
 * setFontStyle on the activity, stores it and rebinds the list so the highlight moves to the new
 * item.
 */
package com.nortario.textphotocollages.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortario.textphotocollages.R;
import com.nortario.textphotocollages.activity.AddTextAndStickerActivity;

/**
 * The font list of the text dialog: one sample word per font, read from the asset root. A tap
 * sets the font on the activity and keeps its index under "posOfFontStyle".
 */
public class FontStyleAdapter extends RecyclerView.Adapter<FontStyleAdapter.ViewHolder> {

    private final AddTextAndStickerActivity activity;
    private final String[] fonts;
    public SharedPreferences ePref;

    public FontStyleAdapter(AddTextAndStickerActivity activity, String[] fonts) {
        this.activity = activity;
        this.fonts = fonts;
        ePref = activity.getSharedPreferences("positionPref", Context.MODE_PRIVATE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_font_style, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Typeface.createFromAsset throws when the path names no asset, so every entry must be an
        // existing font file.
        holder.tvFontStyle.setTypeface(Typeface.createFromAsset(activity.getAssets(), fonts[position]));
        // With no stored index, the default of -1 matches no row, so nothing is highlighted until
        // the first tap.
        holder.tvFontStyle.setBackgroundColor(position == ePref.getInt("posOfFontStyle", -1)
                ? activity.getResources().getColor(R.color.text_color) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                activity.setFontStyle(pos);
                // apply writes to disk in the background, but the in-memory value is already
                // updated for the rebind that follows.
                ePref.edit().putInt("posOfFontStyle", pos).apply();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return fonts.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvFontStyle;

        ViewHolder(View itemView) {
            super(itemView);
            tvFontStyle = (TextView) itemView.findViewById(R.id.tvFontStyle);
        }
    }
}
