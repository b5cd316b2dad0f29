package com.brarario.batterysaver.main;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarario.batterysaver.R;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows the duplicate image that was tapped: the one at Gallery.get().index in Gallery's list.
 */
public class GalleryActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);

        ImageView imageView = findViewById(R.id.gallery_image);
        String path = Gallery.get().getData().get(Gallery.get().index).getImagePath();
        // fit waits for the view's size and scales the image down to it.
        Picasso.with(this)
                .load(Uri.fromFile(new File(path)))
                .fit()
                .centerInside()
                .into(imageView);
    }
}
