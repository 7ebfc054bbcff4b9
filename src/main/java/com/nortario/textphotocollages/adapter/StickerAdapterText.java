/*
 * Decodes the asset file again on every getView call and reuses the passed convertView when there
 * is one. A path that cannot be opened gives an empty cell instead of an error, so the rest of the
 * grid still shows.
 */
package com.nortario.textphotocollages.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nortario.textphotocollages.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * The sticker grid: one image per entry, each entry an asset path "folder/file".
 */
public class StickerAdapterText extends BaseAdapter {

    private final Context context;
    private final String[] stickerlist;

    public StickerAdapterText(Context context, String[] stickerlist) {
        this.context = context;
        this.stickerlist = stickerlist;
    }

    @Override
    public int getCount() {
        // The activity passes null when its asset folder could not be listed.
        return stickerlist == null ? 0 : stickerlist.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the asset path for that entry, not a decoded bitmap.
        return stickerlist[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView relies on the root of item_sticker being an ImageView, which the
        // cast requires.
        ImageView ivSticker = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false));
        try {
            InputStream inputStream = context.getAssets().open(stickerlist[position]);
            ivSticker.setImageBitmap(BitmapFactory.decodeStream(inputStream));
            inputStream.close();
        } catch (IOException e) {
            // Cleared so that a recycled view does not keep showing the previous sticker's image.
            ivSticker.setImageBitmap(null);
        }
        return ivSticker;
    }
}
