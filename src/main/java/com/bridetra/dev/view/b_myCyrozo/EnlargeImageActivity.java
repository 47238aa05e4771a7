/*
 * Full-screen viewer for an image passed in as JPEG/PNG bytes. It decodes the "image" byte-array
 * extra into a Bitmap, shows it in a SubsamplingScaleImageView that supports zoom and pan, and
 * wires the back button to a CloseClickListener with code 6.
 */
package com.bridetra.dev.view.b_myCyrozo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import listener.CloseClickListener;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import jp.co.bridetra.NANICOLENS.R;

import base.BaseActivity;

public class EnlargeImageActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        initialize();
        setContentView(R.layout.activity_enlargeimage);
        Intent intent = getIntent();
        byte[] byteArray = intent.getByteArrayExtra("image");
        ImageView backButton = findViewById(R.id.button_back);
        SubsamplingScaleImageView imageView = findViewById(R.id.imageView);
        // BitmapFactory returns null when the bytes are not a decodable image.
        Bitmap image = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        imageView.setImage(ImageSource.bitmap(image));
        backButton.setOnClickListener(new CloseClickListener(this, 6));
    }
}
