/*
 * Shows one picture at a time from a list passed in the Intent, and lets the user share its URL or
 * download it. With "from" set to "Category" the picture loads from its URL; with "Download" it
 * loads from a file under Constants.path. A horizontal fling steps through the list and calls
 * showFields, so share, download and the database record always use the item on screen. A download
 * is first checked with FileDownloader.detect and then saved as identity plus the URL's extension.
 * The status listener registered in onCreate inserts the finished picture into PictureDBService,
 * and onDestroy keeps that listener while a download tapped here is still pending.
 */
package com.belnofen.wallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.belnofen.wallpaper.PicApplication;
import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.bean.CategoryInfo;
import com.belnofen.wallpaper.db.PictureDBService;
import com.belnofen.wallpaper.utils.Constants;
import com.belnofen.wallpaper.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

/**
 * GestureDetector.OnGestureListener is implemented so the detector built in onCreate can report
 * gestures back to this activity. Only onFling does any work.
 */
public class DetailActivity extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener {
    private ImageView mImageView;
    private TextView mBtn_download;
    private ImageView mBtn_share;
    /**
     * These item fields are filled by initData and then by showFields after each fling. Share,
     * download and the completion handler all read them.
     */
    private String name = "";
    private String pic_url = "";
    private String icon_url = "";
    private String type = "";
    private String identity;
    private int width;
    private int height;
    private PictureDBService mPictureDBService;
    private ArrayList<CategoryInfo> mCategoryInfoList;
    private int position;
    private GestureDetector gestureDetector = null; //手势
    /**
     * Starts at the Intent's position and moves by one per fling. The bounds checks in onFling
     * keep it within 0..size-1.
     */
    private int currentIndex = 0;
    /**
     * The URL of a download tapped here, until it completes or fails; onDestroy then leaves the
     * status listener registered, so the file is still recorded.
     */
    private String downloading;
    /**
     * 0 means pictures load from their URLs ("Category"); 1 means they load from saved files
     * ("Download"). onFling reads it to choose the source.
     */
    private int from_tag;
    private String [] filepath;
    private ImageView img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        mImageView = (ImageView) findViewById(R.id.iv);
        mBtn_download = (TextView) findViewById(R.id.btn_download);
        mBtn_share = (ImageView) findViewById(R.id.btn_share);
        mBtn_download.setOnClickListener(this);
        mBtn_share.setOnClickListener(this);
        // The service is built with the application instance rather than this activity.
        mPictureDBService = new PictureDBService(PicApplication.getInstance());
        // The detector only sees touches that onTouchEvent passes to it.
        gestureDetector = new GestureDetector(this);// 创建手势检测器
        // Listeners are registered before initData. onDestroy is where they are unregistered.
        initlistener();//注册监听器
        initData();
    }
    private void initData(){
        // Any exception, such as a missing "data" list or an out-of-range position, is only
        // printed. No image is loaded then, and the fields keep their defaults.
        try {
            Intent intent = getIntent();
                String from = intent.getStringExtra("from");
                if(TextUtils.equals(from, "Category")){
                    from_tag=0;
                    mBtn_download.setClickable(true);
                    mCategoryInfoList = intent.getParcelableArrayListExtra("data");
                    // If the "position" extra is missing, the index defaults to 1.
                    position = intent.getIntExtra("position",1);
                    CategoryInfo mCategoryInfo = mCategoryInfoList.get(position);
                    pic_url = mCategoryInfo.getPic_url();
                    icon_url = mCategoryInfo.getIcon_url();
                    width = mCategoryInfo.getWidth();
                    height = mCategoryInfo.getHeight();
                    name = mCategoryInfo.getName();
                    identity = mCategoryInfo.getIdentity();
                    Glide.with(this).load(pic_url).into(mImageView);
            }else if(TextUtils.equals(from, "Download")) {
                    from_tag=1;
                    // The click listener set in onCreate stays attached, but with clickable off
                    // the download button gets no taps. The picture here is already on disk.
                    mBtn_download.setClickable(false);
                    mCategoryInfoList = intent.getParcelableArrayListExtra("data");
                    position = intent.getIntExtra("position",1);
                    CategoryInfo mCategoryInfo = mCategoryInfoList.get(position);
                    pic_url = mCategoryInfo.getPic_url();
                    icon_url = mCategoryInfo.getIcon_url();
                    width = mCategoryInfo.getWidth();
                    height = mCategoryInfo.getHeight();
                    name = mCategoryInfo.getName();
                    identity = mCategoryInfo.getIdentity();
                    // Uses the same naming rule as the download, so the saved file can be found
                    // again. For example, identity "a1" with a URL ending "/x.jpg" gives "a1.jpg".
                    // A URL with no dot makes lastIndexOf return -1, so the whole URL becomes the
                    // suffix.
                    String targetFilePath = identity+"."+pic_url.substring(pic_url.lastIndexOf(".") + 1);
                    File file = new File(Constants.path,targetFilePath);
                    Glide.with(this).load(file).into(mImageView);
            }
            // Keeps the fling index in step with the starting item.
            currentIndex = position;

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        Toast.makeText(this,"click Button "+v.getId(),Toast.LENGTH_SHORT).show();
        switch (v.getId()){
            case  R.id.btn_share:
                //here is the code you share
                Intent shareIntent = new Intent();
                // The picture's URL is shared as plain text through a chooser titled with
                // R.string.tip_share.
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, pic_url);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getString(R.string.tip_share)));
                break;
            case R.id.btn_download:
                try {
                    final String path = Constants.path;
                    // Marked before detect runs, so onDestroy treats the download as pending even
                    // before any status callback arrives.
                    downloading = pic_url;
                    // detect answers through exactly one of the three callbacks below: a new file,
                    // an existing task, or a failure.
                    FileDownloader.detect(pic_url, new OnDetectBigUrlFileListener() {
                        @Override
                        public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {

                        try {
                            LogUtil.d("lzz", "pic_url = " + pic_url);
                            // This builds the same identity.extension name that initData and
                            // onFling later look up in Constants.path.
                            String postfix = pic_url.substring(pic_url.lastIndexOf(".") + 1);
                            String pic_name = identity+"."+postfix;
                            // A new task is started for the detected URL, saving into
                            // Constants.path under that name.
                            FileDownloader.createAndStart(url, path, pic_name);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        }

                        @Override
                        public void onDetectUrlFileExist(String url) {
                            FileDownloader.start(url);  // continue to download (because the download task already exists)
                        }

                        @Override
                        public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            default:

                break;
        }
    }
    /******文件下载模块**********/
    private OnFileDownloadStatusListener mOnFileDownloadStatusListener = new OnSimpleFileDownloadStatusListener() {

        /** A screen closed while its download ran stops listening once that download ends. */
        private void downloadEnded(String url) {
            // Only the tracked URL clears the pending marker. If the activity is already
            // destroyed, the listener unregisters itself here, since onDestroy skipped that step.
            // Here "this" is the listener object, not the activity.
            if (TextUtils.equals(downloading, url)) {
                downloading = null;
                if (isDestroyed()) {
                    FileDownloader.unregisterDownloadStatusListener(this);
                }
            }
        }

        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
            LogUtil.d("onFileDownloadStatusRetrying");
        }

        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
            LogUtil.d("onFileDownloadStatusWaiting");
        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
            // The callbacks from here to the paused state only log progress.
            LogUtil.d("onFileDownloadStatusPreparing length = " + downloadFileInfo.getFileSizeLong());
        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
            LogUtil.d("onFileDownloadStatusPrepared file size = " + downloadFileInfo.getFileSizeLong());
            LogUtil.d("onFileDownloadStatusPrepared file path = " + downloadFileInfo.getTempFilePath());
        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
            LogUtil.d("onFileDownloadStatusDownloading dowload file size = " + downloadFileInfo.getDownloadedSizeLong());
        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {

            LogUtil.d("onFileDownloadStatusPaused");
        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            LogUtil.d("onFileDownloadStatusCompleted = " + downloadFileInfo
                    .getFilePath());
            // This runs before the URL check so the marker still clears after a fling. For
            // example, tap download on item 2 and then fling to item 3: completion for item 2's
            // URL clears downloading, then returns below without inserting.
            downloadEnded(downloadFileInfo.getUrl());
            // Only this screen's own download is recorded: the picture shown, whose fields initData
            // and each fling set.
            if (!TextUtils.equals(pic_url, downloadFileInfo.getUrl())) {
                return;
            }
            // The record is built from the current item fields, which at this point match the
            // completed URL.
            CategoryInfo insert =  new CategoryInfo();
            insert.setIcon_url(icon_url);
            insert.setIdentity(identity);
            insert.setPic_url(pic_url);
            insert.setWidth(width);
            insert.setHeight(height);
            insert.setName(name);
            mPictureDBService.insert(insert);
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {

            // URL-illegal, full-storage and unrecognised failures delete the task. Network-denied
            // and timeout failures keep it. A kept task makes the next detect call
            // onDetectUrlFileExist, which resumes it.
            String failType = failReason.getType();
            String failUrl = failReason.getUrl();
            if(FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
                // 下载failUrl时出现url错误
                LogUtil.d("下载failUrl时出现url错误");
                FileDownloader.delete(failUrl, true, null);
            } else if(FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
                // 下载failUrl时出现本地存储空间不足
                LogUtil.d("下载failUrl时出现本地存储空间不足");
                FileDownloader.delete(failUrl, true, null);
            } else if(FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
                // 下载failUrl时出现无法访问网络
                LogUtil.d("下载failUrl时出现无法访问网络");
            } else if(FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
                // 下载failUrl时出现连接超时
                LogUtil.d("下载failUrl时出现连接超时");
            } else {
                // 更多错误....
                LogUtil.d("更多错误....");
                FileDownloader.delete(failUrl, true, null);
            }

            // 查看异常原因
            Throwable failCause = failReason.getCause();
            LogUtil.d("错误原因："+failCause);

            // Called last so the marker clears only after the failure has been handled and logged.
            downloadEnded(url);
        }
    } ;
    /**
     * This listener only logs task creation, updates and deletion. No local data is changed.
     */
    private OnDownloadFileChangeListener mOnDownloadFileChangeListener = new OnDownloadFileChangeListener() {

        @Override
        public void onDownloadFileCreated(DownloadFileInfo downloadFileInfo) {

            // a new download file was created, maybe you need synchronize your own data store, such as add a record to your business data
            LogUtil.d("一个新下载文件被创建，也许你需要同步你自己的数据存储，比如在你的业务数据库中增加一条记录");
        }

        @Override
        public void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type) {

            // the download file was updated, maybe you need synchronize your own data store, such as update a record in your business data
            LogUtil.d("一个下载文件被更新，也许你需要同步你自己的数据存储，比如在你的业务数据库中更新一条记录");
        }

        @Override
        public void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo) {

            // a download file was deleted, maybe you need syncchronize your own data store, such as delete a record from your business data
            LogUtil.d("一个下载文件被删除，也许你需要同步你自己的数据存储，比如在你的业务数据库中删除一条记录");
        }
    } ;

    private void initlistener(){
        // Both listeners are registered here and unregistered in onDestroy.
        FileDownloader.registerDownloadStatusListener(mOnFileDownloadStatusListener);
        // 通过registerDownloadFileChangeListener方法注册下载文件变化监听器
        FileDownloader.registerDownloadFileChangeListener(mOnDownloadFileChangeListener) ;

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消下载文件状态监听器的注册, unless this screen's download still runs: the listener
        // records it when it completes, then unregisters itself.
        if (downloading == null) {
            FileDownloader.unregisterDownloadStatusListener(mOnFileDownloadStatusListener);
        }
        // 取消注册下载文件变化监听器
        FileDownloader.unregisterDownloadFileChangeListener(mOnDownloadFileChangeListener);
    }
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Every touch on the activity goes through the gesture detector, and its result is
        // returned as whether the event was handled.
        return this.gestureDetector.onTouchEvent(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Only horizontal distance counts; velocity is ignored. A finger moving right by more than
        // 120 px goes to the previous item. For example, x from 300 to 450 gives 150 > 120, so it
        // goes back one; 300 to 400 gives 100, so nothing happens.
        if (e2.getX() - e1.getX() > 120) { // 像右滑动
            if (currentIndex > 0) {
                currentIndex--;
                // Fields are refreshed before loading, so share and download act on the newly
                // shown item.
                showFields();
                String mPicUrl = mCategoryInfoList.get(currentIndex).getPic_url();
                String targetFilePath = mCategoryInfoList.get(currentIndex).getIdentity()+"."+mPicUrl.substring(mPicUrl.lastIndexOf(".") + 1);
                if(from_tag ==0) {
                    Glide.with(this).load(mPicUrl).into(mImageView);
                }else if(from_tag==1){
                    File file = new File(Constants.path,targetFilePath);
                    Glide.with(this).load(file).into(mImageView);
                }
            } else if (currentIndex == 0) {
                Toast.makeText(this, "Already is the first one", Toast.LENGTH_SHORT).show();
            }
        } else if (e2.getX() - e1.getX() < -120) { // 向左滑动
            // Moving left goes to the next item while one exists; at the last index only a toast
            // appears.
            if (currentIndex < mCategoryInfoList.size() - 1) {
                currentIndex++;
                showFields();
                String mPicUrl = mCategoryInfoList.get(currentIndex).getPic_url();
                String targetFilePath = mCategoryInfoList.get(currentIndex).getIdentity()+"."+mPicUrl.substring(mPicUrl.lastIndexOf(".") + 1);
                if(from_tag ==0) {
                    Glide.with(this).load(mPicUrl).into(mImageView);
                }else if(from_tag==1){
                    File file = new File(Constants.path,targetFilePath);
                    Glide.with(this).load(file).into(mImageView);
                }
            } else if(currentIndex == mCategoryInfoList.size() - 1){
                Toast.makeText(this, "Is the last one", Toast.LENGTH_SHORT).show();
            }
        }
        // The fling is reported as handled whether or not the index changed.
        return true;

    }

    /**
     * Makes the item at currentIndex the one that download, share and the record use.
     */
    private void showFields() {
        // There is no bounds check here. Callers change currentIndex only after checking it stays
        // in range.
        CategoryInfo mCategoryInfo = mCategoryInfoList.get(currentIndex);
        pic_url = mCategoryInfo.getPic_url();
        icon_url = mCategoryInfo.getIcon_url();
        width = mCategoryInfo.getWidth();
        height = mCategoryInfo.getHeight();
        name = mCategoryInfo.getName();
        identity = mCategoryInfo.getIdentity();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // This and the remaining gesture callbacks do nothing.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public void onLongPress(MotionEvent e) {


    }
}
