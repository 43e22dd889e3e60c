/*
 * AsyncTask that fetches and decodes params[0] on a worker thread, then sets the result on the
 * main thread in onPostExecute; any further parameters are ignored.
 */
package com.ralvorio.library.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the given URL and shows it in the ImageView. A failed download leaves
 * the view as it was.
 */
public class LoadImgAsync extends AsyncTask<String, Void, Bitmap> {

    ImageView imageView;

    public LoadImgAsync(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            InputStream in = new URL(params[0]).openStream();
            // Returns null for data that is not an image, which the null check in onPostExecute
            // treats like a failed download.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (bitmap != null) imageView.setImageBitmap(bitmap);
    }
}
