/*
 * Shows a tabbed list of ads loaded from a remote JSON feed. onCreate shows a progress dialog,
 * builds a query URL from device and app values, and starts ContentTask, which downloads the feed
 * and parses it into an ADList off the main thread. onPostExecute hands the result to ADHandler as
 * a message, and the handler then either just closes the dialog or also calls initView, which
 * binds a ViewPager and TabLayout to the list. The handler reaches the activity only through a
 * weak reference.
 */
package com.belnofen.wallpaper.adlib;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.utils.Helper;
import com.belnofen.wallpaper.utils.LogUtil;
import com.belnofen.wallpaper.utils.progressDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ADMarketActivity extends FragmentActivity {
    private static final String TAG = "lzz";

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SimpleFragmentPagerAdapter pagerAdapter;

    private ADHandler mADHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // Built on the main thread with the default Handler constructor, so its messages are
        // handled on the main looper. It must exist before the task finishes, because
        // onPostExecute sends to it.
        mADHandler = new ADHandler(this);

        // The dialog stays up until ADHandler handles a result message, and both message codes
        // close it.
        progressDialog.getInstance().showProgress(this, "loading...", true);

        String adUrl="https://ad.example/offwall?";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("b2", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        map.put("sdkversion", "10000");
        map.put("pid", "YOUR_PUBLISHER_ID");
        // gaid is whatever ADUtil has stored, or its default when nothing was saved.
        map.put("gaid", ADUtil.getAdID(ADMarketActivity.this));
        map.put("p3", getPackageName());

        int pos = 0;
        StringBuilder tempParams = new StringBuilder();
        LogUtil.d("lzz", "gail = " + ADUtil.getAdID(ADMarketActivity.this));
        // HashMap has no fixed iteration order, so the parameters may appear in any order in the
        // URL. pos puts & before every pair but the first; for example, a=1 and b=x y would give
        // a=1&b=x+y, since URLEncoder turns a space into +.
        for(String key : map.keySet()){
            // 处理参数
            try {
                if(pos > 0){
                    tempParams.append("&");
                }
                tempParams.append(String.format("%s=%s", key, URLEncoder.encode(map.get(key), "utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            pos++;
        }

        String url= adUrl + tempParams.toString();
        LogUtil.d("lzz", "url = " + url);
        try {
            ContentTask task=new ContentTask(this, 0);
            // execute returns at once; the download and parsing run in doInBackground, and the
            // result comes back through onPostExecute.
            task.execute(url);
        } catch (Exception e) {
            LogUtil.d("lzz-json", "load data exception = " + e.getMessage());
        }
    }

    /**
     * Receives the parsed feed as the Object carried by a what-0 message and casts it to ADList.
     * setupWithViewPager takes tab titles from the adapter's getPageTitle, so there is one
     * fixed-width tab per category name.
     */
    private void initView(Object object){
        pagerAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(), ADMarketActivity.this, (ADList)object);

        // Get the ViewPager and set it's PagerAdapter so that it can display items
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        // Give the TabLayout the ViewPager
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * Reads the stream into memory in 1024-byte chunks, closes it, and decodes the bytes with the
     * platform default charset. Any exception is logged and yields null.
     */
    public String streamToString(InputStream is) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // read bytes from stream, and store them in buffer
            while ((len = is.read(buffer)) != -1) {
                // Writes len bytes from the specified byte array starting at offset off to this byte array output stream.
                baos.write(buffer, 0, len);
            }
            baos.close();
            is.close();
            byte[] byteArray = baos.toByteArray();
            return new String(byteArray);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * A non-static inner class, so it can reach the activity's mADHandler and holds a reference to
     * the activity while it runs.
     */
    private class ContentTask extends AsyncTask<String, Integer, ADList> {
        private Context mContext;
        private int mType = 1;
        public ContentTask(Context context, int type) {
            super();
            mContext=context;
            mType = type;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ADList doInBackground(String... params) {
            ADList result=null;
            try {
                result = parseNewsJSON(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ADList result) {

            Message msg = new Message();
            // without a list only the progress dialog is closed
            msg.what = result != null ? 0 : 1;
            msg.obj = result;
            mADHandler.sendMessage(msg);
        }

        /**
         * Downloads only when Helper.checkConnection reports a connection; otherwise json keeps
         * its initial value and still goes to the parser. A download IOException returns null at
         * once, and a JSONException leaves mADList null, so both failures reach the caller as
         * null.
         */
        public ADList parseNewsJSON(String url) throws IOException {
            String json = "";
            ADList mADList = null;
            // Check if Network is available
            if (Helper.checkConnection(mContext)) {
                try {
                    // Downloading and getting Json from URL
                    json = Helper.getStringFromUrl(url);
                    LogUtil.d("lzz-test", "json:" + json);
                } catch (IOException e) {
                    LogUtil.e("IOException is : ", e.toString());
                    e.printStackTrace();
                    return null;

                }
            }
            LogUtil.d("MainActiivty", "json:" + json);

            if (json != null) {
                try {
                    JSONObject parentObject = new JSONObject(json);
                    mADList = new ADList(parentObject);

                } catch (JSONException e) {
                    LogUtil.d("Json exception = " + e.getMessage());
                    e.printStackTrace();
                }
            }
            return mADList;
        }
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the activity alive.
     * Once the activity has been collected, both message codes do nothing.
     */
    private static class ADHandler extends Handler {
        private final WeakReference<ADMarketActivity> mTarget;
        public ADHandler(ADMarketActivity target) {
            mTarget = new WeakReference<ADMarketActivity>(target);
        }
        @Override public void handleMessage(Message msg) {
            // Code 0 carries an ADList in obj and code 1 marks a load without one; any other code
            // reaches the empty default and is ignored.
            switch (msg.what) {
                case 0: {
                    if (mTarget.get() != null) {
                        progressDialog.getInstance().cancelProgress();

                        mTarget.get().initView(msg.obj);
                    }
                    break;
                }
                case 1:{
                    if (mTarget.get() != null) {
                        progressDialog.getInstance().cancelProgress();
                    }
                    break;
                }
                default: {

                }
            }
            super.handleMessage(msg);
        }
    }
}
