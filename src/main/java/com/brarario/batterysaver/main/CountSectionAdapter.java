/*
 * Shows groups of duplicate images as a sectioned grid, with one header per group and one
 * thumbnail cell per image. It keeps a running count and byte total of the images marked for
 * deletion. In auto mode an image is marked when it is not its group's best picture, as chosen by
 * findBestPictures; in manual mode it is marked when ticked. Ticks, section closes and deletions
 * adjust the totals step by step instead of recounting, and each change is reported to the
 * DuplicateImageActivity given as context, which reads the totals back. Files are deleted off the
 * main thread, but mList only changes on it.
 */
package com.brarario.batterysaver.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.main.DuplicateImageFindTask.ImageHolder;
import com.brarario.batterysaver.main.DuplicateImageFindTask.SectionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CountSectionAdapter extends SectionedRecyclerViewAdapter<CountHeaderViewHolder, CountItemViewHolder, CountFooterViewHolder> {
    /**
     * Must be a DuplicateImageActivity, since several handlers cast it to reach updateValues,
     * showAlertDialog, deleteInAdaptorButton and runOnUiThread, and the cast throws for any other
     * context.
     */
    protected Context context = null;
    /**
     * Picks the flag that marks an image: a false isBestPicture in auto mode, a true isSelected
     * otherwise. Change it through setAutoSelect so that the totals are rebuilt for the new flag.
     */
    public boolean isAutoSelect = true;
    /**
     * One entry per section in display order; the section numbers passed in by the grid index
     * straight into it.
     */
    List<SectionItem> mList = new ArrayList<SectionItem>();
    /**
     * Running totals over all sections, moved in small steps by ticks, closes and deletions, and
     * rebuilt from scratch only by setAutoSelect.
     */
    public int totalSelectedCount;
    public long totalSelectedSize;
    /**
     * Image count over every section, summed by findBestPictures only to derive
     * totalSelectedCount.
     */
    private int totalImagesCount;
    /**
     * Edge length in pixels handed to each thumbnail load.
     */
    private int size;

    public CountSectionAdapter(Context context) {
        this.context = context;
        // A third of the screen width, matching the three-column grid, less 10 pixels; a
        // 1080-pixel-wide screen gives 360 - 10 = 350.
        this.size = PlatformUtils.getScreenWidth(context)/3 - 10;
    }

    /**
     * Both totals restart at zero. Only auto mode rebuilds them, through findBestPictures, so
     * manual mode starts with nothing counted and nothing ticked.
     */
    public void setAutoSelect(boolean isAutoSelect) {
        this.isAutoSelect = isAutoSelect;
        this.totalImagesCount = 0;
        totalSelectedCount = 0;
        totalSelectedSize = 0;
        if(isAutoSelect) {
            findBestPictures();
        }
        // Manual ticks are cleared on every mode change in either direction. Auto mode never reads
        // isSelected, so clearing them there changes nothing on screen.
        for (SectionItem section : mList) {
            for (ImageHolder image : section.getImages()) image.isSelected = false;
        }
        ((DuplicateImageActivity)context).updateValues();
        // Rebinds every cell so each checkbox shows the flag of the new mode.
        notifyDataSetChanged();
    }

    public void addSection(SectionItem sec) {
        this.mList.add(sec);
    }

    @Override
    public int getItemCountForSection(int section) {
        return mList.get(section).getImages().size();
    }

    @Override
    public boolean hasFooterInSection(int section) {
        return false;
    }

    @Override
    public int getSectionCount() {
        return mList.size();
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(this.context);
    }

    @Override
    public CountHeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return new CountHeaderViewHolder(getLayoutInflater().inflate(R.layout.duplicate_item_header, parent, false));
    }

    @Override
    public CountFooterViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return new CountFooterViewHolder(getLayoutInflater().inflate(R.layout.duplicate_item_header, parent, false));
    }

    @Override
    public CountItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new CountItemViewHolder(getLayoutInflater().inflate(R.layout.duplicate_item_image_left, parent, false));
    }

    @Override
    public void onBindSectionHeaderViewHolder(CountHeaderViewHolder holder, final int section, final int realPosition) {
        final SectionItem sectionItem = mList.get(section);

        holder.render(sectionItem.getHeader());
        // Closing a section only hides it: its files stay on disk, and its marked count and size
        // come off the totals before the labels refresh.
        holder.close_current_section.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("CountSectionAdapter.onClick " + realPosition + " " + (realPosition + sectionItem.getImages().size()));
                    int selectedImagesCount = getSelectedCount(sectionItem);
                    long selectedImagesSize = getSelectedSize(sectionItem);
                    System.out.println("CountSectionAdapter.onClick " + selectedImagesCount + " " + selectedImagesSize + " ");
                    // Removes by the index captured when the header was bound; the
                    // notifyDataSetChanged that follows rebinds the headers, so later clicks carry
                    // current indices.
                    mList.remove(section);
                    notifyDataSetChanged();
                    totalSelectedCount -= selectedImagesCount;
                    totalSelectedSize -= selectedImagesSize;
                    System.out.println("CountSectionAdapter.onClick " + totalSelectedCount + " " + totalSelectedSize + " ");
                    ((DuplicateImageActivity) context).updateValues();
                }
            });
        // Asks for confirmation only when the section has marked images; on confirmation the
        // activity deletes this one section in the background.
        holder.delete_current_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedCount = getSelectedCount(sectionItem);
                if(selectedCount > 0) {
                    ((DuplicateImageActivity)context).showAlertDialog(selectedCount, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((DuplicateImageActivity)context).deleteInAdaptorButton(sectionItem);
                        }
                    });
                }else{
                    Toast.makeText(context, context.getString(R.string.select_images), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Only writes the title and message to standard output.
     */
    private void showMessageAlert(Context context, String title, String message) {
        System.out.println("here 533  " +title+" "+message);
    }

    /**
     * Runs from DeleteTask.doInBackground, off the main thread. The loop walks backwards because
     * deleteSection has entries removed from mList, so indices not yet visited stay valid. An
     * exception that escapes here ends the loop for the remaining sections.
     */
    public void deleteAll() {
        System.out.println("DeleteTask.onPreExecute44444..");
        try {
            for (int i = mList.size()-1; i >=0; i--) {
                SectionItem sectionItem = mList.get(i);
                if(getSelectedCount(sectionItem) > 0) {
                    deleteSection(sectionItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recounts one section from its flags in the current mode, unlike the no-argument overload,
     * which returns the running total. In auto mode, three images with one best picture give 2.
     */
    public int getSelectedCount(SectionItem sectionItem) {
        int count = 0;
        for (ImageHolder image : sectionItem.getImages()) {
            if (isAutoSelect) {
                if (!image.isBestPicture) {
                    count += 1;
                }
            } else {
                if (image.isSelected) {
                    count +=1;
                }
            }
        }
        return count;
    }

    /** The bytes of the images that getSelectedCount counts in the section. */
    private long getSelectedSize(SectionItem sectionItem) {
        long size = 0;
        for (ImageHolder image : sectionItem.getImages()) {
            if (isAutoSelect ? !image.isBestPicture : image.isSelected) {
                size += image.getImageSize();
            }
        }
        return size;
    }

    /**
     * Deletes the marked files of one section, then has the main thread drop the whole section
     * from the list, even if some deletions failed. A SingleMediaScanner is created only for
     * files that were actually removed.
     */
    public void deleteSection(SectionItem sectionItem) {
        try {
            // If the section is no longer in mList, indexOf gives -1 and get throws, so the catch
            // is reached before any file is touched.
            int index = mList.indexOf(sectionItem);
            SectionItem item = mList.get(index);
            for (ImageHolder image : item.getImages()) {
                if (isAutoSelect) {
                    if (!image.isBestPicture) {
                        File imgFile = new File(image.getImagePath());
                        // A media scan is started for a path only after its file was removed.
                        if (imgFile.delete()) {
                            new SingleMediaScanner(context, imgFile);
                        }
                    }
                } else {
                    if (image.isSelected) {
                        File imgFile = new File(image.getImagePath());
                        if (imgFile.delete()) {
                            new SingleMediaScanner(context, imgFile);
                        }
                    }
                }
            }

            // The totals go down by the section's own selected count and size in the current
            // mode. Those are read before the section is removed from mList.
            final int selectedImagesCount = getSelectedCount(item);
            final long selectedImagesSize = getSelectedSize(item);
            // The list backs the grid, so it changes on the main thread together with its refresh.
            ((DuplicateImageActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mList.remove(item);
                    totalSelectedCount -= selectedImagesCount;
                    totalSelectedSize -= selectedImagesSize;
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindSectionFooterViewHolder(CountFooterViewHolder holder, int section) {
        // Numbers footers from one, so section 0 renders "Footer 1".
        holder.render("Footer " + (section + 1));
    }

    @Override
    public void onBindItemViewHolder(CountItemViewHolder holder, final int section, final int position, int absolutePosition) {
        final ImageHolder image = mList.get(section).getImages().get(position);

        // Every bind starts a thumbnail load on the shared thread pool, so loads for several cells
        // run in parallel.
        new ImageAsyncTask(holder.imageView, size).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image.getImagePath());

        // The checkbox shows the same flag that the counting methods read in the current mode.
        if (isAutoSelect) {
            holder.checkBox.setChecked(!image.isBestPicture);
        } else {
            holder.checkBox.setChecked(image.isSelected);
        }
        holder.txt_size.setText(StringUtils.convertFileSize(image.getImageSize()).toString());
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery gets the tapped position and the whole section before
                // GalleryActivity starts.
                Gallery.get().index = position;
                Gallery.get().setData(mList.get(section).getImages());
                context.startActivity(new Intent(context, GalleryActivity.class));
            }
        });
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the image up again through the bound section and position.
                ImageHolder image = mList.get(section).getImages().get(position);
                System.out.println("CountSectionAdapter.onClick "+image.isBestPicture);
                boolean isChecked = ((CheckBox) v).isChecked();
                // In auto mode, unticking makes an image a best picture and ticking removes that
                // flag, so a section can end up with several best pictures or none.
                if(isAutoSelect) {
                    image.isBestPicture = !isChecked;
                } else {
                    image.isSelected = isChecked;
                }
                System.out.println("CountSectionAdapter.onClick "+image.isBestPicture);
                // Totals move by one image per click: ticking a 2 MB image adds 1 to the count and
                // 2 MB to the size, and unticking takes them off again.
                if(isChecked) {
                    totalSelectedCount +=1;
                    totalSelectedSize += image.getImageSize();
                } else {
                    totalSelectedCount -=1;
                    totalSelectedSize -= image.getImageSize();
                }
                ((DuplicateImageActivity)context).updateValues();
            }
        });
    }

    // In each section the largest image is kept as the best picture; all others count as selected
    private void findBestPictures() {
        for (int i = 0; i < mList.size(); i++) {
            ImageHolder bestPic = null;
            for (ImageHolder image : mList.get(i).getImages()) {
                if (bestPic == null) {
                    image.isBestPicture = true;
                    bestPic = image;
                } else {
                    // The >= lets a later image of equal size take over. With sizes 3, 5 and 5,
                    // the last 5 stays best and the first two are marked.
                    if (image.getImageSize() >= bestPic.getImageSize()) {
                        bestPic.isBestPicture = false;
                        image.isBestPicture = true;
                        bestPic = image;
                    }
                }
            }

            // The marked size is summed only once the best picture is settled, since an image can
            // lose the flag during the first loop; for 3, 5, 5 this adds 3 + 5 = 8.
            for (ImageHolder image : mList.get(i).getImages()) {
                if(!image.isBestPicture)
                totalSelectedSize += image.getImageSize();
            }

            // Accumulates across calls, which is why setAutoSelect zeroes it first.
            totalImagesCount += mList.get(i).getImages().size();
        }

        // Counts every image except one per section as marked: two sections of 3 and 2 images give
        // 5 - 2 = 3.
        totalSelectedCount = totalImagesCount - mList.size();
        System.out.println("CountSectionAdapter.findBestPictures " + totalImagesCount + " " + totalSelectedCount + " " +totalSelectedSize);
    }

    /**
     * Both getters return the running totals without recounting.
     */
    public long getSelectedItemsSize() {
        return totalSelectedSize;
    }

    public int getSelectedCount() {
        return totalSelectedCount;
    }
}
