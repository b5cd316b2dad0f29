/*
 * Loads an image file into an ImageView as a square thumbnail. The background step only hands back
 * the path, and onPostExecute runs on the main thread, where Picasso loads the file.
 */
package com.brarario.batterysaver.main;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.brarario.batterysaver.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class ImageAsyncTask extends AsyncTask<String, Void, String> {
    private ImageView mImageView;
    private int mSize;

    public ImageAsyncTask(ImageView imageView, int size){
        mImageView = imageView;
        mSize = size;
    }

    @Override
    public String doInBackground(String... strings) {
        // Only the first path is used, so execute must be called with at least one string.
        return strings[0];
    }

    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);

        RequestCreator creator = Picasso.with(mImageView.getContext())
                .load(Uri.fromFile(new File(s)))
                .placeholder(R.drawable.transparent);
        // mSize is used for both sides, so 200 gives 200x200; centerCrop fills that square and
        // trims the overflow.
        creator.resize(mSize, mSize)
                .centerCrop()
                .into(mImageView);
    }
}
