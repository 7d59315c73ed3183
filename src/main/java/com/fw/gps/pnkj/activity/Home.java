/*
 * Builds the home screen, a grid of menu buttons three to a row, laid out over one or two
 * swipeable pages with a dot indicator for each page. onCreate collects entries through
 * addMenuItem, some only under certain settings (user type, pay flag with a Chinese locale, report
 * mode, map type), pads them to a multiple of three and builds the tables. While the activity is
 * resumed, a background thread wakes every ten seconds and posts to statusHandler, which sends a
 * GetDeviceStatus request. notifyListeners handles both that reply (response code 0) and the
 * ValidAppLogin check sent once from onCreate (response code 200). Logout and the exit dialog both
 * replace the shared Application model caches.
 */
package com.fw.gps.pnkj.activity;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.fw.gps.model.HomeMenuItem;
import com.fw.gps.pnkj.R;
import com.fw.gps.pnkj.service.Alert;
import com.fw.gps.util.Application;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.WebServiceRequest;
import com.fw.gps.util.WebServiceRequest.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.O)
public class Home extends BActivity implements OnPageChangeListener,
        ResponseListener {
    private ViewPager viewPager;
    private List<View> pages;
    /**
     * One dot per page; index i matches pager position i, so there are one or two entries.
     */
    private ImageView[] indicators;
    /**
     * Shows only the user name after each onResume, then the name plus the device status text once
     * a status reply arrives.
     */
    TextView titleView;
    /**
     * Hidden at start; shown only while the latest status reply has a non-empty warnTxt.
     */
    LinearLayout alarmLayout;
    TextView alarmText;

    /**
     * The order of addMenuItem calls is the order of cells in the grid, read left to right and row
     * by row.
     */
    private List<HomeMenuItem> menuItems;
    /**
     * A new thread is created on every onResume and interrupted in onPause, so at most one poll
     * loop should be running while the screen is visible.
     */
    private Thread pollThread = null;

    /**
     * Passed to requestPermissions and handed back to onRequestPermissionsResult as requestCode.
     */
    private int permissionRequestCode = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.home);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pages = new ArrayList<View>();
        LinearLayout pageView1 = (LinearLayout) getLayoutInflater().inflate(
                R.layout.home_left, null);
        LinearLayout pageView2 = (LinearLayout) getLayoutInflater().inflate(
                R.layout.home_right, null);
        pages.add(pageView1);
        titleView = (TextView) findViewById(R.id.textView_Title);
        alarmLayout = (LinearLayout) findViewById(R.id.linearlayout_alarm);
        alarmLayout.setVisibility(View.GONE);
        alarmText = (TextView) findViewById(R.id.textView_alarm);

        menuItems = new LinkedList<HomeMenuItem>();

        // Tapping the alarm bar opens the same DeviceMessage screen as the message menu entry.
        findViewById(R.id.linearlayout_alarm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(Home.this, DeviceMessage.class);
                        startActivity(intent);
                    }
                });


        addMenuItem(R.drawable.tracking, R.string.Tracking,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(Home.this, DeviceTracking.class);
                        startActivity(intent);
                    }
                });

        addMenuItem(R.drawable.history, R.string.History, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Home.this, DeviceHistory.class);
                startActivity(intent);
            }
        });

        addMenuItem(R.drawable.electronic, R.string.Electronic,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(Home.this, DeviceZone.class);
                        startActivity(intent);
                    }
                });

        addMenuItem(R.drawable.command, R.string.Command, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Home.this, Setting.class);
                startActivity(intent);
            }
        });

        addMenuItem(R.drawable.message, R.string.DeviceMessage,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(Home.this, DeviceMessage.class);
                        startActivity(intent);
                    }
                });

        // Accounts whose user type is 0 get no UserInfo entry.
        if (AppSettings.getInstance(this).getUserType() != 0) {
            addMenuItem(R.drawable.user, R.string.UserInfo,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(Home.this, UserInfo.class);
                            startActivity(intent);
                        }
                    });
        }

        if (AppSettings.getInstance(this).isPayEnabled()) {
            // The recharge entry needs both the pay flag and a locale string containing "zh", such
            // as "zh_CN"; with the pay flag on in any other locale it is left out.
            if (Locale.getDefault().toString().contains("zh")) {
                addMenuItem(R.drawable.recharge, R.string.recharge,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(Home.this, Pay.class);
                                startActivity(intent);
                            }
                        });

            }
        }


        // Only report mode 1 adds the report entry.
        if (AppSettings.getInstance(this).getReportMode() == 1) {
            addMenuItem(R.drawable.report, R.string.device_report, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(Home.this, Report.class);
                    startActivity(intent);
                }
            });
        }
        addMenuItem(R.drawable.alarm, R.string.AlarmSetting,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(Home.this, AlarmSet.class);
                        startActivity(intent);
                    }
                });

        // Map type 2 adds two entries, offline map and navigation, so it shifts every later cell
        // by two places.
        if (AppSettings.getInstance(this).getMapType() == 2) {
            addMenuItem(R.drawable.offlinemap, R.string.offlinemap,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(Home.this, OfflineMap.class);
                            startActivity(intent);
                        }
                    });
            addMenuItem(R.drawable.navi, R.string.Navigation,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(Home.this, Navigation.class);
                            startActivity(intent);
                        }
                    });
        }

        // Logout is added last, so it always ends up in the last non-blank cell, and it runs only
        // after the user confirms the dialog.
        addMenuItem(R.drawable.logout, R.string.logout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                builder.setMessage(R.string.sure_to_logout);
                builder.setTitle(R.string.notice);
                builder.setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                Dialog dialog = builder.create();
                dialog.show();
            }
        });


        // Pads the list with default items so the last row is full; for example, 8 entries gain 1
        // to reach 9 and 10 gain 2 to reach 12. The loop below draws an item with textRes 0 as a
        // blank cell.
        while (menuItems.size() % 3 != 0) {
            menuItems.add(new HomeMenuItem());
        }

        TableLayout menuTable = (TableLayout) pageView1
                .findViewById(R.id.home_tableLayout_left);
        TableRow row = null;

        // Items 0 to 8 (three rows) go into the left page's table. From index 9 on, every row goes
        // into the right page's table, which has no upper limit.
        for (int i = 0; i < menuItems.size(); i++) {
            if (i == 9) {
                menuTable = (TableLayout) pageView2
                        .findViewById(R.id.home_tableLayout_right);
            }
            // A new row starts at every third item. Because i starts at 0, row is set before the
            // first cell is added to it.
            if (i % 3 == 0) {
                row = new TableRow(this);
                TableLayout.LayoutParams rowLayoutParams = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.FILL_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT);
                rowLayoutParams.weight = 1;
                // Every row except the first one on each page gets a 10dp top margin. i = 0 and i
                // = 9 start a page and get none; i = 3, 6, 12 and so on get the margin.
                if (i / 3 > 0 && i != 9)// 判断是不是第一行，不是就要加个上边边距
                {
                    rowLayoutParams
                            .setMargins(0, Home.dpToPx(this, 10), 0, 0);
                }
                row.setLayoutParams(rowLayoutParams);
                menuTable.addView(row);
            }

            LinearLayout subLayout = new LinearLayout(this);
            subLayout.setOrientation(LinearLayout.VERTICAL);
            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.FILL_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            // Weight 1 on each of the three cells splits the row width equally among them.
            params.weight = 1;
            subLayout.setLayoutParams(params);


            // textRes 0 marks a padding cell. It gets only an empty label of the same size, so it
            // still takes its share of the row width.
            if (menuItems.get(i).textRes != 0) {
                Button menuButton = new Button(this);
                // The icon is a fixed 70 by 70dp button, drawn as the button background. A 100 by
                // 20dp label sits 5dp below it, and the label shares the same click listener, so
                // tapping the text works too.
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                        Home.dpToPx(this, 70), Home.dpToPx(this, 70));
                buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
                menuButton.setLayoutParams(buttonParams);
                menuButton.setBackgroundResource(menuItems.get(i).iconRes);
                menuButton.setOnClickListener(menuItems.get(i).clickListener);
                subLayout.addView(menuButton);

                TextView textView = new TextView(this);
                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                        Home.dpToPx(this, 100), Home.dpToPx(this, 20));
                textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
                textViewParams.setMargins(0, Home.dpToPx(this, 5), 0, 0);
                textView.setLayoutParams(textViewParams);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setTextColor(Color.GRAY);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setText(menuItems.get(i).textRes);
                textView.setOnClickListener(menuItems.get(i).clickListener);
                subLayout.addView(textView);
            } else {
                TextView textView = new TextView(this);
                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                        Home.dpToPx(this, 100), Home.dpToPx(this, 20));
                textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
                textViewParams.setMargins(0, Home.dpToPx(this, 5), 0, 0);
                textView.setLayoutParams(textViewParams);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                subLayout.addView(textView);
            }

            row.addView(subLayout);
        }

        // The right page joins the pager only when there are more than nine items; otherwise
        // pageView2 is filled with nothing and never shown.
        if (menuItems.size() > 9) {
            pages.add(pageView2);
        }
        // Each dot starts unfocused except the first, matching the pager's start at page 0.
        indicators = new ImageView[pages.size()];
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
        for (int i = 0; i < indicators.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            indicators[i] = imageView;
            if (i == 0) {
                indicators[i]
                        .setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                indicators[i]
                        .setBackgroundResource(R.drawable.page_indicator_unfocused);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // Margins of 5 pixels on each side space the dots apart.
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            viewGroup.addView(imageView, layoutParams);
        }

        viewPager.setAdapter(new MyViewPagerAdapter(pages));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);
        // The dot row is visible only when there are two pages.
        if (menuItems.size() > 9) {
            viewGroup.setVisibility(View.VISIBLE);
        } else {
            viewGroup.setVisibility(View.GONE);
        }

        // The Alert service is started only when isLoggedIn() returns false. From API 26 (O) on,
        // it has to be started as a foreground service.
        if (!AppSettings.getInstance(this).isLoggedIn()) {
            Intent intent = new Intent();
            intent.setClass(this, Alert.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }

        // The validity check reply comes back later through notifyListeners, which can send the
        // user to Login.
        checkAppValidity();
        requestAppPermissions();
    }

    /**
     * Below API 23 (M), permissions are granted at install time, so there is nothing to ask for.
     */
    private void requestAppPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        // If all five are already granted, no prompt appears. If any one is missing, all five are
        // requested again together.
        if (checkSelfPermission(permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(permission.VIBRATE) == PackageManager.PERMISSION_GRANTED)
            return;

        requestPermissions(
                new String[]{permission.ACCESS_FINE_LOCATION,
                        permission.ACCESS_COARSE_LOCATION,
                        permission.WRITE_EXTERNAL_STORAGE,
                        permission.READ_PHONE_STATE, permission.VIBRATE},
                permissionRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Returns early unless grantResults holds exactly one entry and that entry is granted. The
        // switch after it has no cases.
        if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        switch (requestCode) {

        }
    }

    /**
     * Clears the cached device models, marks the session as logged out, then clears the selected
     * device once the logout request has taken its id.
     */
    private void logout() {
        // New empty collections replace the shared caches. Code that still holds the old list or
        // map keeps its old contents.
        Application.models = new ArrayList<>();
        Application.modelsById = new HashMap<>();

        // This is written before the branch below, which reads isLoggedIn() again.
        AppSettings.getInstance(this).setLoggedIn(false);

        // isLoggedIn() reads the push flag, not the value just written: with push on the server is
        // told (ExitAndroid), otherwise the polling Alert service is stopped.
        if (AppSettings.getInstance(this).isLoggedIn()) {
            WebServiceRequest exitRequest = new WebServiceRequest(this, 1,
                    false, "ExitAndroid");
            HashMap<String, Object> nvp = new HashMap<String, Object>();
            // Account type 0 sends the user id as ID. Any other account type sends the device
            // id.
            if (AppSettings.getInstance(this).getAccountType() == 0)
                nvp.put("ID",
                        AppSettings.getInstance(this).getUserId());
            else
                nvp.put("ID",
                        AppSettings.getInstance(this).getDeviceId());
            // TypeID carries the same account type that decided whether ID holds the user id or
            // the device id.
            nvp.put("TypeID",
                    AppSettings.getInstance(this).getAccountType());

            // The listener opens Login and closes Home whatever response code or body comes back.
            exitRequest.addListener(new ResponseListener() {

                @Override
                public void notifyListeners(String functionName,
                                            int responseCode, String response) {
                    Intent intent = new Intent();
                    intent.setClass(Home.this, Login.class);
                    startActivity(intent);
                    finish();
                }

            });
            exitRequest.executeNotify(nvp);
        } else {

            // Setting the package restricts the stop intent to this app's own Alert service.
            Intent intent = new Intent(this, Alert.class);
            intent.setPackage(this.getPackageName());
            stopService(intent);

            Intent loginIntent = new Intent();
            loginIntent.setClass(this, Login.class);
            startActivity(loginIntent);
            finish();
        }
        // Runs after both branches. In the first branch, the id has already been copied into nvp
        // before it is cleared here.
        AppSettings.getInstance(this).setDeviceId("");
    }

    /**
     * Serves the pre-built page views directly. instantiateItem adds the view and returns the view
     * itself as the key, so isViewFromObject can compare by identity, and destroyItem removes it
     * by position. Views are reused, never re-inflated.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        public MyViewPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(pageViews.get(position));

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Index 0 places the page view first among the container's children.
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Taking the position modulo the page count keeps it within the indicators array; for
        // example, position 1 of 2 pages stays 1.
        position = position % pages.size();
        updateIndicator(position);
    }

    /**
     * Only the dot at position gets the focused drawable, and all the others are reset to
     * unfocused.
     */
    private void updateIndicator(int position) {
        for (int i = 0; i < indicators.length; i++) {
            if (i == position) {
                indicators[i]
                        .setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                indicators[i]
                        .setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }
    }

    /**
     * Sends the stored server URL as "URL" to the ValidAppLogin service. notifyListeners treats a
     * reply with response code 200 as this check's result.
     */
    private void checkAppValidity() {
        WebServiceRequest request = new WebServiceRequest(this,
                "http://api.tracking.example:5588/pinningapi.asmx", 200, false, "ValidAppLogin");
        HashMap<String, Object> nvps = new HashMap<String, Object>();
        nvps.put("URL", AppSettings.getInstance(this).getUrl());
        request.addListener(this);
        request.execute(nvps);
    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel. For example, at density 1.5, 5dp gives 7.5 + 0.5 = 8 and 10dp gives 15.5, which
     * becomes 15.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Stores only resource ids and the listener. The grid is built later in onCreate from this
     * list.
     */
    private void addMenuItem(int icon, int text, View.OnClickListener clickListener) {
        HomeMenuItem item = new HomeMenuItem();
        item.iconRes = icon;
        item.textRes = text;
        item.clickListener = clickListener;
        menuItems.add(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resets the title to the plain user name, dropping any status text from before the pause.
        titleView.setText(AppSettings.getInstance(this).getUserName());
        // The loop checks right away and then every ten seconds. When the device id is above 0, it
        // posts message 0 to statusHandler so the request is built on the main thread.
        // Interrupting the thread ends the loop through the InterruptedException thrown by sleep.
        // An interrupt that arrives during the check is noticed at the next sleep.
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        if (AppSettings.getInstance(Home.this).getDeviceId() > 0)
                            statusHandler.sendEmptyMessage(0);
                        // 每隔10秒更新一下状态
                        Thread.sleep(10 * 1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
        pollThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the poll loop; onResume starts a fresh thread.
        if (pollThread != null)
            pollThread.interrupt();
    }

    /**
     * Created as a field initializer while the activity is built on the main thread, so
     * handleMessage runs on the main looper. Each message sends a single GetDeviceStatus request
     * with the device id, time zone, filter "0000" and the current locale string. The reply is
     * read in the responseCode == 0 branch of notifyListeners.
     */
    private Handler statusHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);

                WebServiceRequest request = new WebServiceRequest(Home.this, 0,
                        null, "GetDeviceStatus");
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("DeviceID", AppSettings.getInstance(Home.this).getDeviceId());
                params.put("TimeZones", AppSettings.getInstance(Home.this).getTimeZone());
                params.put("FilterWarn", "0000");
                params.put("Language", Locale.getDefault().toString());
                request.addListener(Home.this);
                request.execute(params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public void notifyListeners(String functionName, int responseCode,
                                String response) {

        // A single callback serves two requests: code 0 is the status reply and code 200 is the
        // validity check. Any other code is ignored.
        if (responseCode == 0) {
            try {
                JSONObject object = new JSONObject(response);

                int state = object.getInt("state");
                // State 0 updates the title and alarm bar, and state 3001 logs out. Any other
                // state leaves the screen unchanged.
                if (state == 0) {
                    int status = 0;
                    String expiredText = "";
                    // Status is either a plain number or "number-text". For example, "3-abc" gives
                    // status 3 with suffix "abc", "2" gives status 2 with no suffix, and "1-"
                    // splits to one part, so the suffix stays empty.
                    if (object.getString("status").indexOf("-") >= 0) {
                        String[] parts = object.getString("status").split("-");
                        status = Integer.parseInt(parts[0]);
                        if (parts.length > 1)
                            expiredText = parts[1];
                    } else
                        status = object.getInt("status");

                    String text = "";
                    // A status outside 0 to 4 leaves text empty, so the title becomes the user
                    // name followed by a space.
                    switch (status) {
                        case 0:
                            text = getResources().getString(
                                    R.string.notenabled) + " " + expiredText;
                            break;
                        case 1:
                            text = getResources().getString(R.string.movement) + " " + expiredText;
                            break;
                        case 2:
                            text = getResources().getString(R.string.stationary) + " " + expiredText;
                            break;
                        case 3:
                            text = getResources().getString(R.string.offline) + " " + expiredText;
                            break;
                        case 4:
                            text = getResources().getString(R.string.arrears) + " " + expiredText;
                            break;
                    }

                    String title = AppSettings.getInstance(this).getUserName()
                            + " " + text;
                    titleView.setText(title);
                    // Titles under 15 characters use 21dip; longer ones drop to 16sp so they fit.
                    if (title.length() < 15)
                        titleView
                                .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21.0f);
                    else
                        titleView
                                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);

                    // getString throws JSONException when a key is missing. The catch below then
                    // skips the alarm update, and the title set above stays in place.
                    if (object.getString("warnTxt") != null
                            && object.getString("warnTxt").length() > 0) {
                        alarmLayout.setVisibility(View.VISIBLE);
                        alarmText.setText(object.getString("warnTime") + " "
                                + object.getString("warnTxt"));
                    } else {
                        alarmLayout.setVisibility(View.GONE);
                    }
                } else if (state == 3001) {
                    logout();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (responseCode == 200) {
            // A value of 0 marks the app login as invalid. The token, session key, pinned flag and
            // device id are wiped, and the user is sent to Login. Any other number leaves
            // everything unchanged.
            if (Integer.parseInt(response) == 0) {
                AppSettings.getInstance(this).setAuthToken("");
                AppSettings.getInstance(this).setSessionKey("");
                AppSettings.getInstance(this).setPinned(false);
                // 重置设备ID
                AppSettings.getInstance(this).setDeviceId("");
                // The Alert service is stopped under the same isLoggedIn() condition that onCreate
                // uses to start it.
                if (!AppSettings.getInstance(this).isLoggedIn()) {
                    Intent intent = new Intent();
                    intent.setClass(this, Alert.class);
                    stopService(intent);
                }
                Intent intent = new Intent();
                intent.setClass(this, Login.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first back press opens the exit dialog, and auto-repeats are ignored.
                // Every other key goes on to the default handling (volume and the like).
                if (event.getRepeatCount() == 0) {
                    showExitDialog(); // 弹出退出确认对话框
                    return true;
                }

                break;
        }
        // Back is always consumed, repeats included, so the activity is never closed by the
        // default Back handling. Every other key goes to super.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Confirming wipes the shared model caches and the device id, finishes every activity through
     * Application, and stops the Alert service under the same condition that started it. Cancel
     * only closes the dialog.
     */
    protected void showExitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.sure_to_exit);
        builder.setTitle(R.string.notice);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Application.models = new ArrayList<>();
                Application.modelsById = new HashMap<>();

                AppSettings.getInstance(Home.this).setDeviceId("");
                Application.getInstance().finishAllActivities();
                if (!AppSettings.getInstance(Home.this).isLoggedIn()) {
                    Intent intent = new Intent();
                    intent.setClass(Home.this, Alert.class);
                    stopService(intent);
                }

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }
}
