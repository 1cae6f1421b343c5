/*
 * Dialog that shows an available update's version and change log, with update and cancel buttons
 * wired to listeners supplied by the caller. Everything is built in the constructor, so the
 * UpdateInfo must be non-null and filled in when the dialog is created. A force value of exactly 1
 * hides the cancel area and turns off back-key dismissal, leaving only the update button. The
 * window is sized to 90% of the screen width and 60% of its height.
 */
package com.belnofen.wallpaper.activity.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.bean.UpdateInfo;
import com.belnofen.wallpaper.utils.LogUtil;
import com.belnofen.wallpaper.utils.Utils;

public class UpdateDialog extends Dialog {

    private Button mCancelUpdateBtn,mUpdateBtn;
    private TextView mLogsTv,mLatestVerTv;
    private FrameLayout mUpdateFl,mCancelUpdateFl;
    private UpdateInfo mUpdate;
    private View.OnClickListener mCancelUpdateListener,mUpdateListener;

    public UpdateDialog(@NonNull Context context, UpdateInfo update, View.OnClickListener cancelUpdateListener, View.OnClickListener updateListener) {
        super(context, R.style.updateDialog);
        mUpdate=update;
        mCancelUpdateListener=cancelUpdateListener;
        mUpdateListener=updateListener;
        initView();
        LogUtil.d("lzz-update","into UpdateDialog");
    }

    private void initView(){
        LogUtil.d("lzz-update","init dialog");
        // Inflated with no parent, so the layout root's own size attributes do not apply; the
        // window size is set explicitly at the end.
        View view= LayoutInflater.from(getContext()).inflate(R.layout.dialog_update,null);
        mLatestVerTv= (TextView) view.findViewById(R.id.latest_ver_tv);
        mLogsTv= (TextView) view.findViewById(R.id.logs_tv);
        mUpdateBtn= (Button) view.findViewById(R.id.update_btn);
        mCancelUpdateBtn= (Button) view.findViewById(R.id.cancel_update_btn);
        mUpdateFl= (FrameLayout) view.findViewById(R.id.update_fl);
        mCancelUpdateFl= (FrameLayout) view.findViewById(R.id.cancel_update_fl);
        setContentView(view);
        // Only the value 1 forces the update; any other value keeps the cancel button.
        if(mUpdate.force==1){
            mCancelUpdateFl.setVisibility(View.GONE);
            setCancelable(false);
        }
        mLogsTv.setText(mUpdate.logs);
        mLatestVerTv.setText(getContext().getResources().getString(R.string.latest_version_formate)+mUpdate.version);
        mUpdateBtn.setOnClickListener(mUpdateListener);
        mCancelUpdateBtn.setOnClickListener(mCancelUpdateListener);
        // Sized after setContentView; on a 1080x1920 screen the window becomes 972x1152, with
        // fractions cut off by the int cast.
        Window dialogWindow=getWindow();
        WindowManager.LayoutParams layoutParams=dialogWindow.getAttributes();
        layoutParams.width= (int) (Utils.getScreenWidth(getContext())*0.9);
        layoutParams.height = (int) (Utils.getScreenHeight(getContext())*0.6);
        dialogWindow.setAttributes(layoutParams);
        LogUtil.d("lzz-update","init dialog over");
    }
}
