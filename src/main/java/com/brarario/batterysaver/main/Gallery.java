/*
 * Holds one process-wide instance, created lazily on first get(), which keeps a list of image
 * holders and a public index for screens to share.
 */
package com.brarario.batterysaver.main;

import java.util.List;

public class Gallery {
    private static  Gallery gallery;
    private List<DuplicateImageFindTask.ImageHolder> mData;
    public int index;

    public static Gallery get(){
        if (gallery == null)
            gallery = new Gallery();

        return gallery;
    }

    private Gallery(){}

    public void setData(List<DuplicateImageFindTask.ImageHolder> data){
        // The list reference is stored as given, so later changes to it show through getData().
        mData = data;
    }

    public List<DuplicateImageFindTask.ImageHolder> getData(){
        return mData;
    }
}
