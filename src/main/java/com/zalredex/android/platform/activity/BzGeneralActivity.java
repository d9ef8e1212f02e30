/*
 * Secondary web screen that loads the next_url extra in onCreate. It relays results from the
 * screens it starts. Request 1 carries close codes and back counts that either unwind several
 * screens or refresh this page. Request 9 carries a photo path, which is uploaded on a background
 * thread whose Handler passes the image id and size back to the page through setPictureInfo.
 * getCurrentLocation either sends the user to the location settings (REQUEST_LOCATION; a canceled
 * reply reloads the page) or waits seven seconds for a fix and hands it to the page's
 * refreshLocation function. onPause and the upload handler share mImageProgressDialog and both
 * dismiss it and then null it.
 */
package com.zalredex.android.platform.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.Toast;

import com.zalredex.android.platform.R;
import com.zalredex.android.platform.map.BzLocationManager;
import com.zalredex.android.platform.network.BzThreadXmlRPCImage;
import com.zalredex.android.platform.util.BzJavascriptPool;

import java.io.File;

public abstract class BzGeneralActivity extends BzAbstractActivity {
    /**
     * Request code for the location settings screen; a RESULT_CANCELED reply with this code
     * reloads the page.
     */
    protected static int REQUEST_LOCATION = 50;

    protected ProgressDialog mCurrentLocationProgress = null;
    protected ProgressDialog mImageProgressDialog = null;
    protected Handler mImageRPCHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        String next_url = getIntent().getStringExtra("next_url");
        mWebView.loadUrl(next_url);
    }

    @Override
    protected void onPause() {
        // Closes any upload spinner before pausing so it does not outlive the window; the upload
        // handler checks for null afterwards.
        if (mImageProgressDialog != null) {
            mImageProgressDialog.dismiss();
            mImageProgressDialog = null;
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(getString(R.string.menu_home)).setIcon(R.drawable.menu_home);
        menu.add(getString(R.string.menu_refresh)).setIcon(R.drawable.menu_refresh);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // responseCode stays -1 when there is no data or no ACTIVITY_REPONSE extra.
            int responseCode = -1;
            if (data != null) responseCode = data.getIntExtra("ACTIVITY_REPONSE", -1);
            switch (requestCode) {
            case 1:
                // Codes 2 and 3 are passed up unchanged and this screen finishes. Processing still
                // continues into the BACKCOUNT block, whose setResult can replace this result.
                switch (responseCode) {
                case 3:
                    Intent intent = new Intent();
                    intent.putExtra("ACTIVITY_REPONSE", responseCode);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 2:
                    Intent intent2 = new Intent();
                    intent2.putExtra("ACTIVITY_REPONSE", responseCode);
                    setResult(RESULT_OK, intent2);
                    finish();
                    break;
                default:
                    break;
                }
                if (data != null) {
                    // BACKCOUNT defaults to 1. A value of 3 closes this screen and the one below
                    // it, and the third screen down receives 1 and stays. At 1, DOREFRESH true
                    // reloads this page.
                    int backCount = data.getIntExtra("BACKCOUNT", 1);
                    boolean refreshFlag = data.getBooleanExtra("DOREFRESH", false);
                    if (backCount > 1) {
                        Intent intent2 = new Intent();
                        intent2.putExtra("BACKCOUNT", backCount - 1);
                        // Because this is false, the screen where the cascade stops does not
                        // refresh.
                        intent2.putExtra("DOREFRESH", false); // cascade
                        setResult(RESULT_OK, intent2);
                        finish();
                    } else if (refreshFlag == true) {
                        // refresh and return
                        String nextUrl = getIntent().getStringExtra("next_url");
                        // For example, "p?id=5" reloads as "p?id=5&refresh=1".
                        nextUrl += "&refresh=1";
                         mWebView.loadUrl(nextUrl);
                    }
                }
                break;

            case 9:
                if (data != null) {
                    String imagePath = data.getStringExtra("PHOTO_FILE_PATH");

                    // A cancelable spinner shows while BzThreadXmlRPCImage uploads the file off
                    // the main thread.
                    mImageProgressDialog = ProgressDialog.show(this, "", getString(R.string.loading_upload_photo));
                    mImageProgressDialog.setCancelable(true);

                    // The Handler is created here on the main thread, so handleMessage runs there
                    // and can touch the dialog and the web view.
                    mImageRPCHandler = new Handler() {
                        @Override
                        public void handleMessage(android.os.Message msg) {
                            // A successful upload carries IMAGE, WIDTH and HEIGHT in the message
                            // data, while a failed one only shows a toast; in both cases the
                            // spinner is then closed.
                            if (msg.what == BzThreadXmlRPCImage.UPLOAD_SUCCESS) {
                                Bundle b = msg.getData();
                                if (b != null) {
                                    String image = b.getString("IMAGE");
                                    int width = b.getInt("WIDTH");
                                    int height = b.getInt("HEIGHT");
                                    setPictureInfo(image, width, height);

                                }

                            } else if (msg.what == BzThreadXmlRPCImage.UPLOAD_FAIL) {
                                Toast.makeText(mContext, "Fail", Toast.LENGTH_SHORT).show();
                            }
                            // onPause may have dismissed it already
                            if (mImageProgressDialog != null) {
                                mImageProgressDialog.dismiss();
                                mImageProgressDialog = null;
                            }
                        }
                    };
                    File uploadFile = new File(imagePath);
                    BzThreadXmlRPCImage xmlRPCThread = new BzThreadXmlRPCImage(mImageRPCHandler);
                    xmlRPCThread.setUploadFile(uploadFile);
                    xmlRPCThread.start();
                }
                break;

            default:
                break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (data != null) {
                // A cancel reply with sdcard false reports missing external storage; a missing
                // extra counts as true.
                boolean isSdCard = data.getBooleanExtra("sdcard", true);
                if (isSdCard == false) {
                    Toast.makeText(this, getString(R.string.error_no_sdcard), Toast.LENGTH_SHORT).show();
                }
            }
            if (requestCode == REQUEST_LOCATION) {
                mWebView.reload();
            }
        }
    }

    /**
     * camera image 정보 전달
     *
     * @param imageid
     * @param width
     * @param height
     */
    public void setPictureInfo(String imageid, int width, int height) {
        // Builds "id,width,height", for example "abc,640,480", and queues
        // setPictureUrl('abc,640,480') for the page through BzJavascriptPool.
        String jsparam = imageid + "," + width + "," + height;
        BzJavascriptPool.getInstance().add(mWebView, "setPictureUrl('" + jsparam + "')");
    }

    /**
     * 현재 위치 정보 얻기
     */
    public void getCurrentLocation() {
        int result = BzLocationManager.get().getEnableProvider(this);
        // Provider code 0 means location is off, so loading stops and the user is offered the
        // location settings. Any other code starts detection and checks the outcome after 7000 ms.
        if (result == 0) {
            // location service is disabled
            mWebView.stopLoading();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.app_name)).setMessage(getString(R.string.location_question_not_available))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent myIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                            startActivityForResult(myIntent, REQUEST_LOCATION);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create().show();
        } else {
            // location service is enabled
            mCurrentLocationProgress = ProgressDialog.show(this, "", getString(R.string.getting_current_location));

            BzLocationManager.get().catchCurrentLocation(this);
            // One-shot timer on the main thread: after 7 s detection stops and whatever fix was
            // found is used.
            new Handler() {
                public void handleMessage(Message msg) {
                    BzLocationManager.get().stopDetect();
                    mCurrentLocationProgress.dismiss();
                    mCurrentLocationProgress = null;
                    String location = BzLocationManager.get().getCurrentLocationString();
                    // With no fix and code 1 (only GPS on), the user may open the settings or
                    // accept "0,0". Any other code sends "0,0" directly.
                    if (location == null) {
                        // 1: only GPS provider is enabled
                        if (result == 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(getString(R.string.app_name)).setMessage(getString(R.string.location_question_only_gps))
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            mWebView.stopLoading();
                                            Intent myIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                                            startActivityForResult(myIntent, REQUEST_LOCATION);
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            BzJavascriptPool.getInstance().add(mWebView, "refreshLocation('" + "0,0" + "');");
                                            dialog.cancel();
                                        }
                                    }).create().show();
                        } else {
                            BzJavascriptPool.getInstance().add(mWebView, "refreshLocation('" + "0,0" + "');");
                        }
                    } else {
                        BzJavascriptPool.getInstance().add(mWebView, "refreshLocation('" + BzLocationManager.get().getCurrentLocationString() + "');");
                    }
                }
            }.sendEmptyMessageDelayed(0, 7000L);
        }
    }

    /**
     * 백버튼 - 상위화면
     */
    @Override
    protected void onActivityBack() {

        // Returns RESULT_OK with no data, which both the general and the first activity treat as a
        // plain return with no refresh.
        setResult(RESULT_OK);
        finish();
    }

}
