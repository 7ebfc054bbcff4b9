/*
 * Highlighting and tap handling share one value: the index stored under "position" in the
 * "positionPref" preferences, which outlives both the dialog and the activity. Binding paints the
 * stored item in the primary colour and every other item transparent. A tap passes the tapped
 * index to setPattern on the activity, stores it and rebinds the whole list, so only the new item
 * stays highlighted.
 */
package com.nortario.textphotocollages.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nortario.textphotocollages.R;
import com.nortario.textphotocollages.activity.AddTextAndStickerActivity;

/**
 * The pattern list of the text dialog: one pattern drawable per item. A tap sets the pattern on
 * the activity and keeps its index under "position".
 */
public class FontPatternAdapter extends RecyclerView.Adapter<FontPatternAdapter.ViewHolder> {

    private final AddTextAndStickerActivity activity;
    private final int[] pattern;
    /**
     * Uses the same preference file as FontStyleAdapter, which writes a different key, so the two
     * selections never overwrite each other.
     */
    public SharedPreferences ePref;

    public FontPatternAdapter(AddTextAndStickerActivity activity, int[] pattern) {
        this.activity = activity;
        this.pattern = pattern;
        ePref = activity.getSharedPreferences("positionPref", Context.MODE_PRIVATE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_pattern, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.ivPattern.setImageResource(pattern[position]);
        // The default of -1, used when nothing has been stored yet, matches no position, so no
        // item is highlighted at first.
        holder.ivPattern.setBackgroundColor(position == ePref.getInt("position", -1)
                ? activity.getResources().getColor(R.color.colorPrimary) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than taken from the bound position, which can be stale
                // once the items have moved.
                int pos = holder.getAdapterPosition();
                activity.setPattern(pos);
                ePref.edit().putInt("position", pos).apply();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return pattern.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivPattern;

        ViewHolder(View itemView) {
            super(itemView);
            ivPattern = (ImageView) itemView.findViewById(R.id.ivPattern);
        }
    }
}
