package com.nortario.textphotocollages.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.nortario.textphotocollages.utils.CommonUtil;

/**
 * Runs MultiImageTextActivity for its picture and hands it on to AddTextAndStickerActivity
 * through finalBmp. It has no layout of its own.
 */
public class MainActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_TEXT_PHOTO = 0x1;

    public static Bitmap finalBmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(this, MultiImageTextActivity.class), REQUEST_CODE_TEXT_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MultiImageTextActivity leaves its picture in CommonUtil.bitMainImage; any other result
        // goes back to StartActivity.
        if (requestCode == REQUEST_CODE_TEXT_PHOTO && resultCode == RESULT_OK) {
            finalBmp = CommonUtil.bitMainImage;
            startActivity(new Intent(this, AddTextAndStickerActivity.class));
        }
        finish();
    }
}
