/*
 * Shows one wallpaper picture in a zoomable view, or a native ad in its place when the picture's
 * type is "ad", and handles the set-wallpaper, download-only and share buttons. newInstance packs
 * the picture's fields into arguments. onCreate reads them back into fields and registers two
 * listeners with FileDownloader. onCreateView wires the ad layout or the picture layout, and
 * onActivityCreated loads the bitmap with Glide, from a URL or a local file depending on where the
 * page was opened from. A download click either reuses a picture already recorded in
 * PictureDBService or starts a detect-then-download; the status listener then records the picture,
 * asks the media scanner to index it and opens the next screen, chosen by the static download_only
 * flag; onDestroy unregisters the listeners.
 */
package com.belnofen.wallpaper.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.belnofen.wallpaper.PicApplication;
import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.activity.MyWallpaperActivity;
import com.belnofen.wallpaper.activity.SetOverADActivity;
import com.belnofen.wallpaper.activity.WallPAperMainActivity;
import com.belnofen.wallpaper.bean.CategoryInfo;
import com.belnofen.wallpaper.bean.MonumentInfo_CategoryInfo;
import com.belnofen.wallpaper.db.PictureDBService;
import com.belnofen.wallpaper.utils.Constants;
import com.belnofen.wallpaper.utils.LogUtil;
import com.belnofen.wallpaper.utils.SharePreferenceManager;
import com.belnofen.wallpaper.utils.progressDialog;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows one picture, or one native ad when its type is "ad". Its buttons set the picture as
 * wallpaper, download it only, or share a link. Downloads go through FileDownloader, and each
 * completed download of its picture is recorded in the picture database.
 */
public class ImageDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Full-size picture URL. It is the source handed to FileDownloader.detect and also the key
     * compared against each download callback's URL, so a page reacts only to the download of its
     * own picture.
     */
    private String mImage_pic_url;
    /**
     * Picture id, used as the database lookup key, as the stored name and as the base of the saved
     * file name: id 42 with a URL ending in ".jpg" is saved as 42.jpg.
     */
    private String mImage_identity;
    private String mImage_icon_url;
    private int mImage_width;
    private int mImage_height;
    private ImageView mImageView;
    private PhotoViewAttacher mAttacher;
    private PictureDBService mPictureDBService;
    /**
     * The value "ad" switches the page to a native ad in both onCreateView and onActivityCreated;
     * any other value shows the picture.
     */
    private String mType;
    /**
     * Local file path, used when the page was opened from "Download" both to load the picture and
     * to hand to MyWallpaperActivity.
     */
    private String mPath;
    /**
     * "Category" and "Notification" mean a remote picture that may still need downloading, and
     * "Download" means a local file at mPath; for any other value onActivityCreated loads no
     * image.
     */
    private String mImageFrom;
    /**
     * Static, so shared by every page: the set-wallpaper click sets it false and the download-only
     * click sets it true, and the completion callback reads it to choose the next screen,
     * resetting it after the download-only case.
     */
    public static boolean download_only = false;
    private TextView mBtn_download;
    private ImageView mBtn_share;
    /**
     * Made invisible in onActivityCreated for pages opened from "Download", whose file is already
     * local.
     */
    private ImageView btn_download_only;
    private LinearLayout mPicLinearLayout;
    /**
     * Spinner made visible in onActivityCreated and hidden when the Glide bitmap arrives or when
     * the ad loads or fails.
     */
    private ProgressBar progressBar;
    /**
     * Factory method creating a fragment for the given picture and its source.
     *
     * @return A new instance of ImageDetailFragment with the picture data as arguments
     */
    public static ImageDetailFragment newInstance(MonumentInfo_CategoryInfo mCategoryInfo, String from) {
        // Every field the page needs is copied into the arguments bundle, so a fragment recreated
        // by the system gets the same data; onCreate must read back exactly these keys.
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("pic_url", mCategoryInfo.getPic_o());
        args.putString("identity", mCategoryInfo.getId());
        args.putString("icon_url", mCategoryInfo.getPicUrl());
        args.putInt("width", mCategoryInfo.getWidth());
        args.putInt("height", mCategoryInfo.getHeight());
        args.putString("type", mCategoryInfo.getType());
        args.putString("path", mCategoryInfo.getPath());
        args.putString("from", from);
        f.setArguments(args);
        return f;
    }

    /**
     * Empty constructor, required as per Fragment docs
     */
    public ImageDetailFragment() {}

    /**
     * Handler on the Looper of the thread that constructs the fragment; the detect-failure
     * callback posts message 0 here to close the progress dialog and show a failure toast, and any
     * exception while doing so (for example getString on a detached fragment) is swallowed.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        progressDialog.getInstance().cancelProgress();
                        Toast.makeText(getActivity(), getString(R.string.pic_download_fail), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Reads the picture data from the arguments; use the convenience factory method
     * {@link ImageDetailFragment#newInstance(MonumentInfo_CategoryInfo, String)} to create this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database service is built on the application context. The downloader listeners are
        // registered in onCreate and stay registered until onDestroy, so a download finishing
        // while the view is gone is still handled.
        mPictureDBService = new PictureDBService(PicApplication.getInstance());
        initlistener();
        // Each field falls back to null, or 0 for width and height, when the fragment was created
        // without arguments.
        mImage_pic_url = getArguments() != null ? getArguments().getString("pic_url") : null;
        mImage_identity = getArguments() != null ? getArguments().getString("identity") : null;
        mImage_icon_url = getArguments() != null ? getArguments().getString("icon_url") : null;
        mImage_width = getArguments() != null ? getArguments().getInt("width") : 0;
        mImage_height = getArguments() != null ? getArguments().getInt("height") : 0;
        mType = getArguments() != null ? getArguments().getString("type") : null;
        mPath = getArguments() != null ? getArguments().getString("path") : null;
        mImageFrom = getArguments() != null ? getArguments().getString("from") : null;
        LogUtil.d("lzz-push", "identity = " + mImage_identity + " icon_h = " + mImage_height + " icon_w = " + mImage_width + " pic_url = " + mImage_pic_url+" icon_url = " + mImage_icon_url+" name = " + mImage_identity);
        LogUtil.d("lzz-iddd", "mImage_identity = " + mImage_identity);
    }

    int mViewList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        // Ad pages hide the picture container and load a native express ad; the listener hides the
        // spinner on both success and failure, so it goes away whether or not an ad arrives.
        if(mType.equals("ad")){
            mPicLinearLayout = (LinearLayout) v.findViewById(R.id.mpic_ll);
            mPicLinearLayout.setVisibility(View.GONE);
            NativeExpressAdView adView = (NativeExpressAdView) v.findViewById(R.id.adView);
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    LogUtil.d("lzz","load onAdClosed");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    LogUtil.d("lzz","load onAdOpened");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    LogUtil.d("lzz","load onAdLoaded");
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    LogUtil.d("lzz","load error = " +errorCode);
                    progressBar.setVisibility(View.GONE);

                }
            });
        }else{
            // Picture pages wire all three buttons to this fragment, and onClick tells them apart
            // by view id.
            mBtn_download = (TextView) v.findViewById(R.id.btn_download);
            mBtn_share = (ImageView) v.findViewById(R.id.btn_share);
            btn_download_only = (ImageView) v.findViewById(R.id.btn_download_only);
            mBtn_download.setVisibility(View.VISIBLE);
            mBtn_share.setVisibility(View.VISIBLE);
            mBtn_download.setOnClickListener(this);
            mBtn_share.setOnClickListener(this);
            btn_download_only.setOnClickListener(this);
            mImageView = (ImageView) v.findViewById(R.id.image);
            // PhotoViewAttacher adds pinch-zoom and pan to the ImageView; it needs update() after
            // the drawable changes, which both Glide targets below call.
            mAttacher = new PhotoViewAttacher(mImageView);

            mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View view, float x, float y) {
                }
            });
        }

        // Looked up after both branches because both layouts use it: the ad callbacks and
        // onActivityCreated read this field when they run later.
        progressBar = (ProgressBar) v.findViewById(R.id.loading);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shown for both page kinds; a Glide target or the ad listener hides it again.
        progressBar.setVisibility(View.VISIBLE);
        if(!mType.equals("ad")){
            LogUtil.d("lzz-tab","current page pic url = " + mImage_pic_url );
            // Remote pictures are fetched by URL and decoded as a center-cropped Bitmap into a
            // SimpleTarget, so the view is set by hand, the spinner hidden and the attacher
            // refreshed.
            if(TextUtils.equals(mImageFrom,"Category") ||  TextUtils.equals(mImageFrom,"Notification")){
                Glide.with(getActivity()).load(mImage_pic_url).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mImageView.setImageBitmap(resource);
                        progressBar.setVisibility(View.GONE);
                        mAttacher.update();
                    }
                });
            } else if(TextUtils.equals(mImageFrom,"Download")){
                // Local pictures hide the download-only button and are decoded from mPath the same
                // way as remote ones.
                btn_download_only.setVisibility(View.INVISIBLE);
                File file = new File(mPath);
                Glide.with(getActivity()).load(file).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mImageView.setImageBitmap(resource);
                        progressBar.setVisibility(View.GONE);
                        mAttacher.update();
                    }
                });
            }
        }
    }

    /**
     * Both download buttons share one flow for remote pictures: look the picture up in the
     * database, and if it is absent clear the shared last-handled URL, broadcast the
     * close-download action, show a progress dialog and ask FileDownloader to detect the URL. The
     * result arrives later, through mHandler on detect failure or through
     * mOnFileDownloadStatusListener once the download ends.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download:
                TCAgent.onEvent(getActivity(), "CLICK_SET_WALLPAPER_FROM_DETAILS");
                LogUtil.d("lzz-iddd", "mImage_identity = " + mImage_identity);
                // Set before the download starts so that the completion callback opens
                // MyWallpaperActivity with the saved file rather than SetOverADActivity.
                download_only = false;
                try {
                        if(TextUtils.equals(mImageFrom,"Category") || TextUtils.equals(mImageFrom,"Notification")){
                            // A non-null row means this picture was downloaded earlier, so the
                            // file already saved is opened and no new download starts.
                            CategoryInfo mCategoryInfo = mPictureDBService.query(mImage_identity);
                            if (mCategoryInfo == null) {
                                // Clearing the shared last-handled URL lets the completion
                                // callback act on this URL even if a previous download of it was
                                // already handled.
                                WallPAperMainActivity.downloadurl = "";
                                getActivity().sendBroadcast(new Intent("com.lzz.beauty.close.download"));
                                progressDialog.getInstance().showProgress(getActivity(), getString(R.string.pic_downloading), true);
                                // detect has three outcomes: the URL is already known to the
                                // downloader, so start is called on it; it is new, so
                                // createAndStart saves it in Constants.path under a name built
                                // from the id; or detection fails, which posts message 0 to
                                // mHandler.
                                FileDownloader.detect(mImage_pic_url, new OnDetectBigUrlFileListener() {

                                    @Override
                                    public void onDetectUrlFileExist(String url) {
                                        try {
                                            FileDownloader.start(url);
                                        }catch (Exception e){

                                        }
                                        LogUtil.d("lzz-test", "onDetectUrlFileExist  pic_url = " + url);
                                    }

                                    @Override
                                    public void onDetectNewDownloadFile(String url, String fileName, String saveDir,
                                            long fileSize) {
                                        try {
                                            LogUtil.d("lzz","pic_url = " + mImage_pic_url);
                                            String name = mImage_pic_url.substring(mImage_pic_url.lastIndexOf(".") + 1);
                                            String pic_name = mImage_identity + "." + name;
                                            FileDownloader.createAndStart(url, Constants.path, pic_name);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onDetectUrlFileFailed(String url,
                                            DetectBigUrlFileFailReason failReason) {
                                        mHandler.sendEmptyMessage(0);
                                    }

                                });
                            }else{
                                LogUtil.d("lzz","下载数据库中已经存在的图片");
                                try {
                                    // The file name is rebuilt with the same id-plus-extension
                                    // rule used when saving, so it names the earlier download
                                    // inside Constants.path.
                                    String fileName = mCategoryInfo.getIdentity() + "." + mCategoryInfo.getPic_url().substring(mCategoryInfo.getPic_url().lastIndexOf(".") + 1);
                                    File file = new File(Constants.path, fileName);
                                    Intent myintent = new Intent(getActivity(), MyWallpaperActivity.class);
                                    myintent.putExtra("path", file.getPath());
                                    startActivity(myintent);
                                }catch(Exception e1){
                                }
                            }
                        }else{
                            try{
                                // Pages from any other source open MyWallpaperActivity directly
                                // with their local mPath.
                                File file = new File(mPath);
                                Intent myintent = new Intent(getActivity(), MyWallpaperActivity.class);
                                myintent.putExtra("path", file.getPath());
                                startActivity(myintent);
                            }catch (Exception e){

                            }
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_download_only:
                TCAgent.onEvent(getActivity(), "CLICK_DOWNLOAD");
                LogUtil.d("lzz-iddd", "mImage_identity = " + mImage_identity);
                mViewList = WallPAperMainActivity.mdownloadList;
                // True makes the completion callback open SetOverADActivity with from=download
                // instead of the wallpaper screen.
                download_only = true;
                try {
                    // Download-only acts only on remote pictures; for other sources the click goes
                    // no further than the analytics event and the flag set above.
                    if(TextUtils.equals(mImageFrom,"Category") || TextUtils.equals(mImageFrom,"Notification")){
                        CategoryInfo mCategoryInfo = mPictureDBService.query(mImage_identity);
                        if (mCategoryInfo == null) {
                            WallPAperMainActivity.downloadurl = "";
                            getActivity().sendBroadcast(new Intent("com.lzz.beauty.close.download"));
                            progressDialog.getInstance().showProgress(getActivity(), getString(R.string.pic_downloading), true);
                            FileDownloader.detect(mImage_pic_url, new OnDetectBigUrlFileListener() {

                                @Override
                                public void onDetectUrlFileExist(String url) {
                                    try {
                                        FileDownloader.start(url);
                                    }catch (Exception e){

                                    }
                                    LogUtil.d("lzz-test", "onDetectUrlFileExist  pic_url = " + url);
                                }

                                @Override
                                public void onDetectNewDownloadFile(String url, String fileName, String saveDir,
                                        long fileSize) {
                                    try {
                                        LogUtil.d("lzz","pic_url = " + mImage_pic_url);
                                        String name = mImage_pic_url.substring(mImage_pic_url.lastIndexOf(".") + 1);
                                        String pic_name = mImage_identity + "." + name;
                                        FileDownloader.createAndStart(url, Constants.path, pic_name);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onDetectUrlFileFailed(String url,
                                        DetectBigUrlFileFailReason failReason) {
                                    mHandler.sendEmptyMessage(0);
                                }
                            });
                        } else {
                            // Already recorded in the database, so only a toast is shown and
                            // nothing is downloaded.
                            Toast.makeText(getActivity(), getString(R.string.pic_download_over), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_share:
                TCAgent.onEvent(getActivity(), "CLICK_SHARE_FROM_DETAILS");
                try {
                    // Shares plain text, a prefix string followed by a fixed site address, through
                    // the system chooser; nothing about the current picture is included.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.tip_share_pre) + "http://www.photo-site.example/");
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.tip_share)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    /**
     * ADMOB
     */
    InterstitialAd mInterstitialAd;

    /**
     * Builds an interstitial whose listener shows it as soon as it loads and then stores true
     * under the given key in the SETTINGS_AD preferences; the load is started only after the
     * listener is attached, so the loaded event cannot be missed.
     */
    private void requestADMob() {
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                LogUtil.d("lzz-ad", "error code = " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    SharePreferenceManager.setBoolean(getActivity(), "SETTINGS_AD", SharePreferenceManager.ShowAD.KET_GHANA_FBAD_SWITCH.key, true);
                }
            }

        });
        requestNewInterstitial();
    }

    /**
     * Each call starts a fresh load; the request names a test device id, and that device is served
     * test ads.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * 文件下载
     */

    private void initlistener(){
        // Both listeners are registered with FileDownloader as a whole, not per URL, so every live
        // page receives callbacks for every download until onDestroy unregisters them.
        FileDownloader.registerDownloadStatusListener(mOnFileDownloadStatusListener);

        FileDownloader.registerDownloadFileChangeListener(mOnDownloadFileChangeListener);
    }

    /**
     * Of its callbacks only Completed and Failed act, and both first filter on this page's URL;
     * the others just log progress and sizes.
     */
    private OnFileDownloadStatusListener mOnFileDownloadStatusListener = new OnSimpleFileDownloadStatusListener() {

        int count=0;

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
            LogUtil.d("onFileDownloadStatusPreparing length = " + downloadFileInfo.getFileSizeLong());

        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
            LogUtil.d("onFileDownloadStatusPrepared file size = " + downloadFileInfo.getFileSizeLong());
            LogUtil.d("onFileDownloadStatusPrepared file path = " + downloadFileInfo.getTempFilePath());
        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed,
                long remainingTime) {
            LogUtil.d("onFileDownloadStatusDownloading dowload file size = " + downloadFileInfo.getDownloadedSizeLong());

        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
            LogUtil.d("onFileDownloadStatusPaused");

        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            LogUtil.d("onFileDownloadStatusCompleted out = " + downloadFileInfo.getFilePath());
            // The status listener is registered with the downloader globally, so every live
            // instance of this fragment hears every completed download. A page acts only on the
            // download of its own picture (the URL it handed to detect), and the shared
            // last-handled URL keeps that download from being handled twice.
            if(TextUtils.equals(mImage_pic_url, downloadFileInfo.getUrl())
                    && !WallPAperMainActivity.downloadurl.equals(downloadFileInfo.getUrl())) {
                LogUtil.d("onFileDownloadStatusCompleted in = " + downloadFileInfo.getFilePath());
                // Stored before any further work, so a second completion callback for the same
                // URL, from this page or another, fails the check above and is ignored.
                WallPAperMainActivity.downloadurl = downloadFileInfo.getUrl();
                try {
                    // The database row is built from this page's fields, not from the downloader;
                    // if insert throws, for example for a picture already stored, it is only
                    // logged and the media scan and navigation still run.
                    CategoryInfo mCategoryInfo = new CategoryInfo();
                    mCategoryInfo.setIcon_url(mImage_icon_url);
                    mCategoryInfo.setIdentity(mImage_identity);
                    mCategoryInfo.setPic_url(mImage_pic_url);
                    mCategoryInfo.setWidth(mImage_width);
                    mCategoryInfo.setHeight(mImage_height);
                    mCategoryInfo.setName(mImage_identity);
                    mPictureDBService.insert(mCategoryInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.d("lzz", "图片重复存数据库");
                }

                try {
                    // ACTION_MEDIA_SCANNER_SCAN_FILE asks the system media scanner to index the
                    // new file so it appears in gallery apps; any Throwable here, such as a
                    // detached fragment with no activity, is only logged.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(downloadFileInfo.getFilePath()));
                    intent.setData(uri);
                    getActivity().sendBroadcast(intent);
                    LogUtil.e("lzz-save", "send broadcast=" + uri);
                } catch (Throwable mTh) {
                    mTh.printStackTrace();
                    LogUtil.e("lzz-save", "save e = " + mTh.getMessage());
                }

                // The dialog shown at click time is closed, then download_only picks the next
                // screen: SetOverADActivity with from=download, after which the flag is reset, or
                // MyWallpaperActivity with the saved file path.
                progressDialog.getInstance().cancelProgress();
                if(download_only){
                    download_only = false;
                    Intent intent = new Intent(getContext(), SetOverADActivity.class);
                    intent.putExtra("from","download");
                    startActivity(intent);
                }else {
                    Intent myintent = new Intent(getActivity(), MyWallpaperActivity.class);
                    myintent.putExtra("path", downloadFileInfo.getFilePath());
                    startActivity(myintent);
                }
            }
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo,
                FileDownloadStatusFailReason failReason) {
            // As on completion, a page acts only on the failure of its own picture's download.
            if (!TextUtils.equals(mImage_pic_url, url)) {
                return;
            }
            Toast.makeText(getActivity(), getString(R.string.pic_download_fail), Toast.LENGTH_SHORT).show();
            progressDialog.getInstance().cancelProgress();
            String failType = failReason.getType();

            String failUrl = failReason.getUrl();

            // Illegal-URL, storage-full and any unlisted failures delete the partial file and its
            // downloader record; network-denied and timeout failures keep both, so a later detect
            // of the same URL can find it already known and call start on it.
            if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
                // 下载failUrl时出现url错误
                LogUtil.d("下载failUrl时出现url错误");
                FileDownloader.delete(failUrl, true, null); // 删除下载失败的文件和记录
            } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
                // 下载failUrl时出现本地存储空间不足
                LogUtil.d("下载failUrl时出现本地存储空间不足");
                FileDownloader.delete(failUrl, true, null); // 删除下载失败的文件和记录

            } else if (FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
                // 下载failUrl时出现无法访问网络
                LogUtil.d("下载failUrl时出现无法访问网络");

            } else if (FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
                // 下载failUrl时出现连接超时
                LogUtil.d("下载failUrl时出现连接超时");
            } else {
                // 更多错误....
                LogUtil.d("更多错误....");
                FileDownloader.delete(failUrl, true, null); // 删除下载失败的文件和记录
            }

            // 查看详细异常信息
            final Throwable failCause = failReason.getCause();
            LogUtil.d("错误原因：" + failCause);
        }
    };

    /**
     * Only logs when a download record is created, updated or deleted; the picture database is
     * updated only in the completion callback above.
     */
    private OnDownloadFileChangeListener mOnDownloadFileChangeListener = new OnDownloadFileChangeListener() {

        @Override
        public void onDownloadFileCreated(DownloadFileInfo downloadFileInfo) {
            LogUtil.d("一个新下载文件被创建，也许你需要同步你自己的数据存储，" + "比如在你的业务数据库中增加一条记录");
        }

        @Override
        public void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type) {
            LogUtil.d("一个下载文件被更新，也许你需要同步你自己的数据存储，" + "比如在你的业务数据库中更新一条记录");
        }

        @Override
        public void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo) {
            LogUtil.d("一个下载文件被删除，也许你需要同步你自己的数据存储，" + "比如在你的业务数据库中删除一条记录");
        }
    };

    /**
     * Pairs with initlistener in onCreate: without unregistering, the global downloader would keep
     * calling this destroyed page's listeners, which use getActivity and start activities.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销下载状态监听器
        FileDownloader.unregisterDownloadStatusListener(mOnFileDownloadStatusListener);

        // 注销下载文件变化监听器
        FileDownloader.unregisterDownloadFileChangeListener(mOnDownloadFileChangeListener);
    }
}
