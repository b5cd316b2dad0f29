/*
 * Runs the duplicate-photo screen. Once storage read and write access is held, it scans the public
 * DCIM directory with DuplicateImageFindTask and shows each reported group in a three-column
 * CountSectionAdapter grid. Groups are sorted and then added on the main thread as they arrive.
 * When the scan ends, the adapter switches to auto mode, which marks all but one picture per group
 * and refreshes the grid and labels, and the switch toggles between auto and manual marking.
 * Deleting goes through a confirmation dialog and then DeleteTask, which deletes off the main
 * thread before the labels refresh and a cleaned-count message appears.
 */
package com.brarario.batterysaver.main;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.main.DuplicateImageFindTask.SectionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DuplicateImageActivity extends AppCompatActivity implements DuplicateImageFindTask.DuplicateFindCallback {
    private RecyclerView tabGrid;

    public CountSectionAdapter mAdapter;
    private TextView txt_image_count;
    private TextView txt_total_size;
    public TextView txt_message;
    private Button btn_clean;
    /**
     * Holds the same sections as the adapter, in arrival order; sections the adapter later removes
     * stay in this list.
     */
    public List<SectionItem> images = new ArrayList<>();

    /**
     * Shows the empty-state text and hides the delete button.
     */
    public void noData() {
        findViewById(R.id.txt_nodata).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_clean2).setVisibility(View.GONE);
    }

    private int imagesDeleted;
  LinearLayout backButton;




 private LinearLayout adsBannerPhoto;
LinearLayout lin;
AnimationDrawable animationDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_images);
        lin = findViewById(R.id.dupli2);
        // The background of dupli2 must be an AnimationDrawable, or this cast throws; frames fade
        // in over 2500 ms and out over 4500 ms.
        animationDrawable = (AnimationDrawable) lin.getBackground();
        animationDrawable.setEnterFadeDuration(2500);
        animationDrawable.setExitFadeDuration(4500);
        animationDrawable.start();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        tabGrid = findViewById(R.id.junk_list);
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mAdapter = new CountSectionAdapter(this);
        tabGrid.setAdapter(mAdapter);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // The span lookup is built from both the adapter and the manager, so it is set only after
        // the adapter exists.
        gridLayoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(mAdapter, gridLayoutManager));
        tabGrid.setLayoutManager(gridLayoutManager);

        int spanCount = 3; // 3 columns
        int spacing = 10;
        boolean includeEdge = false;
        // Puts 10 pixels between cells and none at the outer edges.
        tabGrid.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        tabGrid.setItemAnimator(new DefaultItemAnimator());

        // The scan starts either from here, when both permissions are already held, or later from
        // a permission or activity result.
        askPermission();

        Switch enable = findViewById(R.id.enable2);
        // Fires on each change of the switch and rebuilds the adapter totals for the chosen mode.
        enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mAdapter.setAutoSelect(isChecked);
            }
        });

        txt_image_count = findViewById(R.id.txt_image_count);
        txt_total_size = findViewById(R.id.txt_total_size);
        txt_message = findViewById(R.id.txt_message);
        btn_clean = findViewById(R.id.btn_clean2);
        btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Relies on the adapter's running total, so no section is recounted here.
                    if(mAdapter.getSelectedCount() > 0) {
                        showAlertDialog(mAdapter.getSelectedCount(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Captured before the task starts, because the deletion lowers the
                                // adapter totals and the message shown afterwards needs the
                                // earlier number.
                                valueToBShown=mAdapter.getSelectedCount();
                                // With no section argument, the task deletes the marked images of
                                // every section.
                                new DeleteTask().execute();
                            }
                        });
                    }else{
                        Toast.makeText(DuplicateImageActivity.this, getString(R.string.select_images), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void popBack() {
        finish();
    }

    public void deleteInAdaptorButton(SectionItem sectionItem) {
        try {
            // The count is captured before deleting, because deleteSection lowers the adapter totals.
            valueToBShown=mAdapter.getSelectedCount(sectionItem);
            new DeleteTask().execute(sectionItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Photo count that the message after the current deletion reports.
     */
    int valueToBShown;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1002 starts the scan only when it comes back OK.
        if (requestCode == 1002) {
            System.out.println("DuplicateImageActivity.onActivityResult....");
            if (resultCode == RESULT_OK) {
                System.out.println("DuplicateImageActivity.onActivityResult....yesss");
                startDuplicateScan();
            }
        }
    }

    /**
     * Copies the adapter's running count and size into the labels. The button shows the delete
     * label followed by the count in parentheses, so a count of 3 ends in "(3)".
     */
    public void updateValues() {
        txt_image_count.setText(String.valueOf(mAdapter.getSelectedCount()));
        txt_total_size.setText(StringUtils.convertFileSize(mAdapter.getSelectedItemsSize()).toString());
        btn_clean.setText(getResources().getString(R.string.delete) + "(" + String.valueOf(mAdapter.getSelectedCount() + ")"));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    private AlertDialog.Builder dia;
    private void newprompt() {

        dia = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(getResources().getString(R.string.dashboard_exist_app))
                .setPositiveButton(getResources().getString(R.string.dashboard_exist), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.menu_moreapp), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setIcon(R.drawable.appicon).setCancelable(false);
        // Overrides the setCancelable(false) set earlier in the chain, so the back key can dismiss
        // this dialog.
        dia.setCancelable(true);
        dia.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen through onBackPressed; the other menu items do nothing and fall
        // through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.moreapp_menu) {

        } else if (item.getItemId() == R.id.share_menu) {

        } else if (item.getItemId() == R.id.rate_app) {

        } else if (item.getItemId() == R.id.feedback_menu) {

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A scan still running stops, so it neither holds this screen nor reports to it.
        if (findTask != null) findTask.cancel(true);

        if (tabGrid != null) {
            // Drops the cached cell views held by the grid's pool.
            tabGrid.getRecycledViewPool().clear();
        }
    }

    private DuplicateImageFindTask findTask;

    private void startDuplicateScan() {
        // The thread-pool executor lets the scan run beside other tasks instead of queueing on the
        // serial executor that execute uses. The activity serves as both context and callback, and
        // the task is kept so onDestroy can cancel it.
        findTask = (DuplicateImageFindTask) new DuplicateImageFindTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
    }

    @Override
    public void onDuplicateFindStart(String path, int totalFiles) {
        // The start, per-file and progress callbacks only log.
        System.out.println("MainActivity.onDuplicateFindStart " + path + " " + totalFiles);
    }

    @Override
    public void onDuplicateFindExecute(String path, long totalFileSize) {
        System.out.println("MainActivity.onDuplicateFindExecute " + path + " " + totalFileSize);
    }

    @Override
    public void onDuplicateFindProgressUpdate(double percentage) {
        System.out.println("MainActivity.onDuplicateFindProgressUpdate " + percentage);
    }

    @Override
    public void onDuplicateFindFinished(final int fileCount, final long fileSize) {
        System.out.println("MainActivity.onDuplicateFindFinished " + fileCount + " " + StringUtils.convertFileSize(fileSize).toString());

        // runOnUiThread runs this at once when already on the main thread and posts it there
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txt_message.setText(String.valueOf(fileCount) + " (" + StringUtils.convertFileSize(fileSize).toString() + ") " + getString(R.string.image_scanned));
                // Switching to auto mode picks the best picture of every section received so far,
                // sets the totals and labels, and redraws the grid. Sections added while scanning
                // show only now, since addSection does not notify.
                mAdapter.setAutoSelect(true);

                findViewById(R.id.progressBar).setVisibility(View.GONE);
                findViewById(R.id.txt_searching).setVisibility(View.GONE);
                // When the adapter reports no rows, the empty state replaces the delete button.
                if(mAdapter.getItemCount() == 0) {
                    noData();
                }
            }
        });
    }

    @Override
    public void onDuplicateSectionFind(final SectionItem section) {
        System.out.println("MainActivity.onDuplicateSectionFind " + section.getHeader() + " " + section.getImages().size());
        // Sorts the images in place on the calling thread, by ImageHolder's own ordering, before
        // the section is handed to the main thread.
        Collections.sort(section.getImages());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both lists change on the main thread, where the grid reads the adapter's list.
                images.add(section);
                mAdapter.addSection(section);
            }
        });
    }

    /** Deletes the selection of the given section, or of every section when none is given. */
    private class DeleteTask extends AsyncTask<SectionItem, Void, Void> {
        private ProgressDialog progressBar;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the user waits until the deletion ends.
            progressBar=ProgressDialog.show(DuplicateImageActivity.this, "", getString(R.string.duplicate_deleting), true, false);
            progressBar.show();
        }

        @Override
        public Void doInBackground(SectionItem... sections) {
            if (sections.length > 0) {
                // Only the first section argument is used.
                mAdapter.deleteSection(sections[0]);
            } else {
                mAdapter.deleteAll();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The refresh runs on the main thread after the list changes that the delete posted
            // to it.
            mAdapter.notifyDataSetChanged();
            // The labels show the totals that the deletion lowered.
            updateValues();
            if(progressBar!=null){
                if (progressBar.isShowing()){
                    progressBar.dismiss();
                }
            }
            // Created on the main thread in onPostExecute, so the message runs there 450 ms after
            // the progress dialog is dismissed and reports valueToBShown, the count taken before
            // deleting.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMessageAlert(DuplicateImageActivity.this, getString(R.string.duplicate_photo_cleaned), String.valueOf(valueToBShown)+" "+getString(R.string.duplicate_photo_cleaned_photos));
                }
            }, 450);
        }
    }

    public void showAlertDialog(int size, DialogInterface.OnClickListener dialogClickListener) {
        // Not cancelable, so it closes only through the delete button, which runs the caller's
        // listener, or cancel, which just dismisses it. The title carries the photo count.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.photo_delete) + " " + size + " " + getString(R.string.delete_photos))
                .setCancelable(false)
                .setMessage(getString(R.string.delete_msg))
                .setPositiveButton(getString(R.string.photo_delete), dialogClickListener)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.more_menu, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    private void askPermission() {
        {
            // Scans right away when both permissions are held; otherwise the answer to request
            // code 1 decides.
            if (checkPermissionNew()) {
                {
                    startDuplicateScan();
                }
            }
            else {
                requestPermissionNew();
            }
        }
    }
    private boolean checkPermissionNew() {
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only true when read and write access are both granted.
        if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED                    ) {
            return true;
        } else {
            return false;
        }
    }
    private void requestPermissionNew() {
        // Request code 1 routes the answer to the matching case in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:{
                if(grantResults.length>0){
                    // Results follow the order of the request array: index 0 is read access and
                    // index 1 is write access.
                    boolean isReadGranted = grantResults[0]== PackageManager.PERMISSION_GRANTED;
                    boolean isWriteGranted = grantResults[1]== PackageManager.PERMISSION_GRANTED;
                    if ( isReadGranted && isWriteGranted)
                    {
                        startDuplicateScan();
                    }
                    else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // If the system would show a rationale for read access, a dialog
                            // offers to ask again; otherwise nothing more happens and no scan
                            // starts.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                showMessageOKCancel(getResources().getString(R.string.perms), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                                        }
                                    }
                                });

                            }
                        }

                    }
                }
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes at once, so the back key, the back button and the toolbar home all close the
        // screen.
        finish();
    }

    /**
     * Yes runs the caller's listener, and Cancel closes the whole screen.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(DuplicateImageActivity.this)
                .setTitle("You Are Not Open The Permission")
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.yes), okListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                })
                .create()
                .show();
    }


    /**
     * Plain dialog with an OK button that reports the result after a deletion; the adapter's
     * private method of the same name only logs.
     */
    public void showMessageAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
