/*
 * Inner horizontal adapter for one date group: each item is a thumbnail with a checkbox. It keeps
 * its own copy of the elements and decodes each thumbnail off the main thread with
 * AsyncImageLoader at roughly 100x100. Tapping a thumbnail opens a full-screen dialog with an
 * image decoded against 2048x2048 limits. Checkbox taps call ImagesElement.setChecked, so they
 * count as the user's choice. AsyncImageLoader reads the image bounds first, picks a power-of-two
 * sample size, reads the EXIF orientation and rotates the decoded bitmap to match.
 */
package com.brarario.batterysaver.favouriteTools.whatsappCleaner.imagesGroup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.logger.LogLevel;
import com.brarario.batterysaver.logger.Logger;
import com.brarario.batterysaver.utils.ScaledImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImagesElementsAdapter extends RecyclerView.Adapter<ImagesElementsAdapter.ImagesElementsViewHolder>
{
    /**
     * These are lower bounds for choosing the sample size, not exact output sizes: the decoded
     * bitmap is at least this large on both sides unless the source is smaller.
     */
    private static final int THUMBNAIL_WIDTH = 100;
    private static final int THUMBNAIL_HEIGHT = 100;
    private static final int FULL_SIZED_IMAGE_WIDTH = 2048;
    private static final int FULL_SIZED_IMAGE_HEIGHT = 2048;

    /**
     * Private copy filled by setElements. getElements returns this live list so
     * ImagesAdapter.remove can edit it in step with its own.
     */
    private final List<ImagesElement> elements = new ArrayList<>();
    private final Context context;

    ImagesElementsAdapter(Context context)
    {
        this.context = context;
    }

    public void setElements(List<ImagesElement> elements)
    {
        this.elements.clear();
        this.elements.addAll(elements);

        notifyDataSetChanged();
    }

    public List<ImagesElement> getElements()
    {
        return this.elements;
    }

    @NonNull
    @Override
    public ImagesElementsAdapter.ImagesElementsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new ImagesElementsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.whatsapp_cleaner_image_view, parent, false));
    }

    @Override
    public void onViewRecycled(@NonNull ImagesElementsAdapter.ImagesElementsViewHolder holder)
    {
        super.onViewRecycled(holder);

        // Clearing the bitmap keeps a reused view from briefly showing the previous element's
        // thumbnail.
        holder.thumbnailView.setImageBitmap(null);
    }

    @Override
    public void onBindViewHolder(@NonNull ImagesElementsViewHolder imagesElementsViewHolder, int position)
    {
        final ImagesElement imagesElement = this.elements.get(imagesElementsViewHolder.getAdapterPosition());

        // Decoding runs in the background, and the bitmap is set in onPostExecute on the main
        // thread, unless the view has been bound to another element in the meantime.
        imagesElementsViewHolder.thumbnailView.setTag(imagesElement);
        new AsyncImageLoader(new IAsyncImageLoader()
        {
            @Override
            public final void onExecutionComplete(Bitmap result)
            {
                if (imagesElementsViewHolder.thumbnailView.getTag() == imagesElement)
                    imagesElementsViewHolder.thumbnailView.setImageBitmap(result);
            }
        }, imagesElement, new Size(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT)).execute();

        imagesElementsViewHolder.thumbnailView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                // Each tap starts a new decode, and the dialog opens when it finishes. The bitmap
                // is null if the file cannot be decoded.
                new AsyncImageLoader(new IAsyncImageLoader()
                {
                    @Override
                    public final void onExecutionComplete(Bitmap result)
                    {
                        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

                        ScaledImageView view = new ScaledImageView(context);

                        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        view.setImageBitmap(result);

                        dialog.setContentView(view);

                        dialog.show();
                    }
                }, imagesElement, new Size(FULL_SIZED_IMAGE_WIDTH, FULL_SIZED_IMAGE_HEIGHT)).execute();
            }
        });

        // The listener is detached before the checkbox is set so that binding does not call
        // setChecked and record the bound state as the user's choice.
        imagesElementsViewHolder.checkerView.setOnCheckedChangeListener(null);
        imagesElementsViewHolder.checkerView.setChecked(imagesElement.isChecked());

        imagesElementsViewHolder.checkerView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only user taps reach this point, so the change is stored as the user's choice.
                imagesElement.setChecked(isChecked);
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ImagesElementsViewHolder holder, int position, @NonNull List<Object> payloads)
    {
        ImagesElement imagesElement = this.elements.get(holder.getAdapterPosition());

        // Payload bind from ImagesAdapter.notifyItemsUpdated sets the checkbox from the element.
        // The listener installed by the full bind then calls setChecked with an equal value, which
        // ImagesElement ignores.
        if (payloads.contains(ImagesAdapter.SELECTION_CHANGED_PAYLOAD))
        {
            holder.checkerView.setChecked(imagesElement.isChecked());
        }

        // RecyclerView's base implementation forwards to the two-argument onBindViewHolder, so a
        // full bind, including a new thumbnail load, follows the checkbox update.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount()
    {
        return this.elements.size();
    }

    class ImagesElementsViewHolder extends RecyclerView.ViewHolder
    {
        ImageView thumbnailView;
        CheckBox checkerView;

        ImagesElementsViewHolder(@NonNull View itemView)
        {
            super(itemView);

            this.thumbnailView = itemView.findViewById(R.id.elementThumbnail);
            this.checkerView = itemView.findViewById(R.id.elementChecker);
        }
    }

    static class Size
    {
        /**
         * Fields are declared height first, but the constructor takes width first.
         */
        int height;
        int width;

        Size(int width, int height)
        {
            this.width = width;
            this.height = height;
        }
    }

    interface IAsyncImageLoader
    {
        void onExecutionComplete(Bitmap result);
    }

    static  class AsyncImageLoader extends AsyncTask<Void, Void, Bitmap>
    {
        private final IAsyncImageLoader listener;
        private final ImagesElement element;
        private final Size size;

        AsyncImageLoader(IAsyncImageLoader listener, ImagesElement element, Size size)
        {
            this.listener = listener;
            this.element = element;
            this.size = size;
        }

        @Override
        protected Bitmap doInBackground(Void... voids)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // RGB_565 takes 2 bytes per pixel instead of 4 and has no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // The first pass fills only outWidth and outHeight, without allocating pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(element.path, options);

            options.inSampleSize = calculateInSampleSize(options, size.width, size.height);
            options.inJustDecodeBounds = false;

            // Stays 0 for undefined orientation, for mirrored orientations and when reading EXIF
            // fails with IOException.
            int rotate = 0;

            try
            {
                ExifInterface exif = new ExifInterface(element.path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                switch (orientation)
                {
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                }
            }
            catch (IOException e)
            {
                Logger.get().writeLog(this, LogLevel.ERROR, e);
            }

            Bitmap bitmap = BitmapFactory.decodeFile(element.path, options);

            // A failed decode returns null, which is passed on unchanged.
            if (bitmap != null && rotate != 0)
            {
                Matrix matrix = new Matrix();

                // Rotating about the centre with createBitmap gives a new bitmap; for 90 and 270
                // its width and height are swapped.
                matrix.postRotate(rotate, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);

                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            this.listener.onExecutionComplete(bitmap);
        }

        /**
         * Doubles the sample size while half the source, divided by it, still reaches the request
         * on both sides. Example: 4000x3000 with a 100x100 request gives halves of 2000x1500, then
         * 1, 2, 4, 8 and 16; at 16 the height check gives 93 < 100, so 16 is returned and the
         * bitmap decodes to about 250x187. The same image with a 2048x2048 request returns 1,
         * because 1500 < 2048. Failed bounds give -1 sizes and also return 1.
         */
        private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
        {
            final int height = options.outHeight;
            final int width = options.outWidth;

            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth)
            {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
                {
                    inSampleSize *= 2;
                }
            }

            return inSampleSize;
        }
    }
}
