/*
 * Screen for controlling automatic wallpaper switching: it shows the current wallpaper, counts the
 * files in the download folder, and offers an interval spinner plus previous, next and pause
 * buttons. It binds to SwitchService for a binder that stops or retimes switching, and sends
 * broadcasts named by MainService's actions for manual previous/next changes. Success or fail
 * broadcasts come back to a receiver, which reloads the image from the stored path or shows a
 * toast, then closes the progress dialog. The spinner position and the stop flag live in the
 * "SETTINGS_AUTO" preferences, and the pause button only changes the spinner, so the spinner
 * listener is where stopping and retiming happen.
 */
package com.belnofen.wallpaper.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belnofen.wallpaper.PicApplication;
import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.adapter.SimpleRecyclerCardAdapter;
import com.belnofen.wallpaper.service.MainService;
import com.belnofen.wallpaper.service.SwitchService;
import com.belnofen.wallpaper.utils.Constants;
import com.belnofen.wallpaper.utils.LogUtil;
import com.belnofen.wallpaper.utils.SharePreferenceManager;
import com.belnofen.wallpaper.utils.progressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SwitchPictureActivity extends AppCompatActivity implements View.OnClickListener {
    private Spinner spinner;
    private List<String> data_list;
    private ArrayAdapter<String> arr_adapter;
    private ImageView current_wallpaper,preBTN,nextBTN,pauseBTN;
    private Button download;
    private TextView downloadCount;

    /**
     * Stays null until onServiceConnected runs, which happens asynchronously after bindService;
     * every use is guarded, so changes made before connection only update preferences.
     */
    private SwitchService.MyBinder myBinder=null;
    private ProgressBar setting_progress;
    private SimpleRecyclerCardAdapter mSimpleRecyclerAdapter;

    private ServiceConnection connection=new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on SwitchService returning a MyBinder from onBind.
            myBinder = (SwitchService.MyBinder)service;
            LogUtil.d("lzz-service","onServiceConnected");
        }
    };
    private Toolbar mToobar;
    /**
     * Count of entries in Constants.path, computed once in initLayout; while it is zero, pause,
     * previous, next and any nonzero spinner choice show the download tip instead.
     */
    int num=0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch);
        mToobar = (Toolbar) findViewById(R.id.toolbar);
        mToobar.setNavigationIcon(R.drawable.ic_arrow_back_white_24);
        mToobar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mToobar.setTitle(getString(R.string.tip_switch));
        initLayout();
        try {
            //绑定服务
            Intent bindIntent = new Intent(SwitchPictureActivity.this, SwitchService.class);
            // Any exception from binding is swallowed, and the screen then runs without a binder.
            bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
        }catch (Exception e){
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lzz.setwallpaper_success");
        intentFilter.addAction("com.lzz.setwallpaper_fail");
        // Registered here and unregistered in onDestroy; the two must stay paired, since
        // unregistering a receiver that was never registered throws.
        registerReceiver(wallPaperReceiver, intentFilter);
    }

    private BroadcastReceiver wallPaperReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than success, which with this filter means the fail action, shows
            // the toast; both paths cancel the progress dialog that the next and previous clicks
            // open.
            if (intent.getAction().equals("com.lzz.setwallpaper_success")) {
                // An empty stored path leaves the current image unchanged.
                String path = SharePreferenceManager.getString(PicApplication.getInstance(), "SETTINGS_AUTO", SharePreferenceManager.AutoWallpaper.KET_CURRENT.key, "");
                if (!path.equalsIgnoreCase("")) {
                    current_wallpaper.setImageBitmap(BitmapFactory.decodeFile(path));
                }
            } else {
                Toast.makeText(SwitchPictureActivity.this, getString(R.string.setwallpaper_fail), Toast.LENGTH_SHORT).show();
            }
            progressDialog.getInstance().cancelProgress();
        }
    };
    private void showDownloadTip() {
        Toast.makeText(getApplicationContext(),getString(R.string.download_more_tip),Toast.LENGTH_SHORT).show();
    }

    private void initLayout() {
        preBTN = (ImageView) findViewById(R.id.pre_btn);
        current_wallpaper = (ImageView) findViewById(R.id.current_wallpaper);
        setting_progress = (ProgressBar) findViewById(R.id.setting_progress);
        nextBTN = (ImageView) findViewById(R.id.next_btn);
        pauseBTN = (ImageView) findViewById(R.id.pause_btn);
        downloadCount = (TextView) findViewById(R.id.wallpaper_download_count);
        download = (Button) findViewById(R.id.wallpaper_download_more);
        // Every entry is counted, subfolders included.
        File realFile = new File(Constants.path);
        // listFiles is null for a folder that cannot be read, e.g. without the storage permission.
        File[] files = realFile.listFiles();
        if( realFile.isDirectory() && files != null){
            num = files.length;
        }
        downloadCount.setText(getString(R.string.tip_download_count)+num);
        download.setOnClickListener(this);
        preBTN.setOnClickListener(this);
        nextBTN.setOnClickListener(this);
        pauseBTN.setOnClickListener(this);
        spinner = (Spinner) findViewById(R.id.spinner2);
        // With no saved value the stop flag defaults to true; the play icon marks switching as
        // stopped and the pause icon marks it as running.
        boolean auto = SharePreferenceManager.getBoolean(this,
                "SETTINGS_AUTO", SharePreferenceManager.AutoWallpaper.KET_STOP.key, true);
        if(auto){
            pauseBTN.setImageResource(R.mipmap.play_icon);
        }else{
            pauseBTN.setImageResource(R.mipmap.pause_icon);
        }
        data_list = new ArrayList<String>();
        data_list.add(getString(R.string.tip_switch_0));
        data_list.add(getString(R.string.tip_switch_1));
        data_list.add(getString(R.string.tip_switch_2));
        data_list.add(getString(R.string.tip_switch_3));
        data_list.add(getString(R.string.tip_switch_4));
        data_list.add(getString(R.string.tip_switch_5));
        data_list.add(getString(R.string.tip_switch_6));
        data_list.add(getString(R.string.tip_switch_7));
        data_list.add(getString(R.string.tip_switch_8));
        //适配器
        arr_adapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list);
        //设置样式
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arr_adapter);
        // Saved spinner position; position 0 means switching is off.
        int select = SharePreferenceManager.getInt(PicApplication.getInstance(), "SETTINGS_AUTO", SharePreferenceManager.AutoWallpaper.KET_CURRENT_TIME.key, 0);
        // With nothing downloaded, position 0 is forced whatever was saved.
        if(num<=0){
            spinner.setSelection(0);
            showDownloadTip();
        }else{
            spinner.setSelection(select);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is saved before it is checked, so with no downloads a choice of 3
                // is stored first, then setSelection(0) brings the listener back to save 0 and
                // stop.
                SharePreferenceManager.setInt(PicApplication.getInstance(), "SETTINGS_AUTO", SharePreferenceManager.AutoWallpaper.KET_CURRENT_TIME.key, position);
                // Position 0 stops through the binder and sets the stop flag; other positions call
                // modifyTime only after the new position has been saved.
                if(position==0){
                    pauseBTN.setImageResource(R.mipmap.play_icon);
                    if(myBinder!=null){myBinder.Stop();}
                    SharePreferenceManager.setBoolean(PicApplication.getInstance(), "SETTINGS_AUTO", SharePreferenceManager.AutoWallpaper.KET_STOP.key, true);
                }else{
                    if(num<=0){
                        spinner.setSelection(0);
                        showDownloadTip();
                    }else {
                        pauseBTN.setImageResource(R.mipmap.pause_icon);
                        if (myBinder != null) {
                            myBinder.modifyTime();
                        }
                        SharePreferenceManager.setBoolean(PicApplication.getInstance(), "SETTINGS_AUTO", SharePreferenceManager.AutoWallpaper.KET_STOP.key, false);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(SwitchPictureActivity.this, "select nothing", Toast.LENGTH_SHORT).show();
            }
        });


    }



    /**
     * Pause toggles through the spinner: a saved position of 0 starts switching at position 2, and
     * any other position goes to 0. For example, a saved 3 becomes 0, and the listener then stops
     * the service and sets the flag.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.pause_btn:
                int select = SharePreferenceManager.getInt(PicApplication.getInstance(), "SETTINGS_AUTO", SharePreferenceManager.AutoWallpaper.KET_CURRENT_TIME.key, 0);
                if(select ==0){
                    if(num<=0){
                        showDownloadTip();
                    }else{
                        // Written here and again by the listener when setSelection fires it.
                        SharePreferenceManager.setInt(PicApplication.getInstance(), "SETTINGS_AUTO", SharePreferenceManager.AutoWallpaper.KET_CURRENT_TIME.key, 2);
                        spinner.setSelection(2);
                    }
                }else{
                    SharePreferenceManager.setInt(PicApplication.getInstance(), "SETTINGS_AUTO", SharePreferenceManager.AutoWallpaper.KET_CURRENT_TIME.key, 0);
                    spinner.setSelection(0);
                }
                break;
            case R.id.next_btn:
                if(num<=0){
                    showDownloadTip();
                }else{
                    // The dialog stays open until the receiver gets a success or fail broadcast.
                    progressDialog.getInstance().showProgress(this,getString(R.string.pic_setting),true);
                    Intent alarm=new Intent(MainService.ACTION_SWITCH_NEXT);
                    sendBroadcast(alarm);
                }
                break;
            case R.id.pre_btn:
                if(num<=0){
                    showDownloadTip();
                }else{
                    progressDialog.getInstance().showProgress(this,getString(R.string.pic_setting),true);
                    Intent alarm=new Intent(MainService.ACTION_SWITCH_PRE);
                    sendBroadcast(alarm);
                }
                break;
            case R.id.wallpaper_download_more:
                Intent intent=new Intent(this, WallPAperMainActivity.class);
                startActivity(intent);
                // This screen closes, so num is counted again only when a new instance is created.
                SwitchPictureActivity.this.finish();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallPaperReceiver);
        this.unbindService(connection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the image every time the screen comes back to the front; decodeFile returns null
        // for a file it cannot read, which clears the view.
        String path =SharePreferenceManager.getString(PicApplication.getInstance(), "SETTINGS_AUTO", SharePreferenceManager.AutoWallpaper.KET_CURRENT.key, "");
        if(!path.equalsIgnoreCase("")){
            current_wallpaper.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
