/*
 * Runs a teacher's roll-call screen with two pages in a ViewPager: a normal, location-based
 * sign-in and a voice sign-in. The teacher picks a place (from a one-shot location fix or the map
 * screen), a range and a duration, then the shared fragment callback creates a session on the
 * server. After that, a poll fetches the signed-in list every 5 seconds and passes new faces in
 * batches to the visible fragment. In voice mode the session code is played as sound tokens and
 * replayed every 4 seconds; with no network, voice mode makes a local code and caches the session
 * for upload in onResume. The state shared across these steps is mainly signInNumber, the static
 * isSigning and selectPosition, and the counts. A broadcast starts the close request, and a
 * successful close shows a summary, stops polling and sounds, and resets the view.
 */
package com.coder.kzxt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.SignDialogAdapter;
import com.coder.kzxt.adapter.TabPageAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.SignBean;
import com.coder.kzxt.entity.SignManageData;
import com.coder.kzxt.entity.SignManageResult;
import com.coder.kzxt.entity.SignTimeResult;
import com.coder.kzxt.entity.StudentBean;
import com.coder.kzxt.fragment.NormalSignFragment;
import com.coder.kzxt.fragment.SinVoiceSignFragment;
import com.coder.kzxt.interfaces.IOnClickCallback;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Cache;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Counter;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.Utility;
import com.coder.kzxt.views.CustomListDialog;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.PieChartView;
import com.coder.kzxt.views.PieChartView.PieItemBean;
import com.libra.sinvoice.LogHelper;
import com.libra.sinvoice.SinVoicePlayer;
import com.libra.sinvoice.SinVoicePlayer.Listener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到管理
 */
public class SignManageActivityNew extends FragmentActivity implements AMapLocationListener, RadioGroup.OnCheckedChangeListener, OnPageChangeListener {

    /**
     * Log tag used by the sound and poll logging; a few other log calls use a different literal
     * tag.
     */
    private static final String TAG = "Msz";
    /**
     * Request code for the map picker; onActivityResult only acts when it comes back together with
     * MapLocationAct.RESULTCODE_SIGNMANAGE.
     */
    protected static int REQUESTCODE_MAP = 1000;
    private PublicUtils pu;
    private ImageView leftImage;
    private TextView title, rightText, position, signNumText, unsignNumText, positionScope, clock;
    private ViewPager mViewPager;
    private ListView listViewCustom;
    private CustomListDialog customDialog;
    private LinearLayout signDetailLy;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private TabPageAdapter tabPageAdapter;
    private MediaPlayer playerOk, playerRadar, playerPop;
    private LinearLayout ll_qrcode;
    private TextView qrcodeText;
    private ImageView qrcodeImage;
    /**
     * Offline voice sessions: getVoiceSignNumber loads this from the cache, appends one entry and
     * writes the whole array back.
     */
    private JSONArray jsonArray;
    /**
     * Duration choices in minutes, shown in the shared list dialog with the "分钟" suffix from
     * timeAdapter.
     */
    private List<String> timeData = new ArrayList<String>();
    /**
     * Range choices in meters; the fifth entry has no number and is mapped to a range of 0 in the
     * item click handler.
     */
    private List<String> distanceData = new ArrayList<String>();
    private SignDialogAdapter timeAdapter;
    private SignDialogAdapter distanceAdapter;
    /**
     * Carries the 5-second poll runnable; StopHandler removes it from here.
     */
    private final Handler handler = new Handler();
    /**
     * Carries the 4-second voice replay; stopSinvoice removes it from here.
     */
    private final Handler handlerSinVoice = new Handler();
    private Cache mCache;
    private RadioGroup mRadioGroup;
    private RadioButton normal, voice;
    public static final int SELECT_NORMAL_SIGN = 0;
    public static final int SELECT_VOICE_SIGN = 1;
    /**
     * Static page index, 0 for normal and 1 for voice; the stop, reset, resume and list code read
     * it to decide which fragment to animate and whether to drive the voice loop.
     */
    public static int selectPosition;
    private NormalSignFragment normalFragment;
    private SinVoiceSignFragment voiceSignFragment;
    /**
     * Chooses which setting a click in the shared list dialog changes: true means range, false
     * means duration.
     */
    private Boolean isRange;                        // 是否为选择范围
    private List<StudentBean> localSignList;
    /**
     * Session code from the server or from getVoiceSignNumber; while it is empty, the QR dialog,
     * detail screen, range update and polling are all skipped.
     */
    private String signInNumber;                    // 点名数字
    private SignManageData signManageData;
    /**
     * Both start at 0.0, and the callback refuses a normal sign-in while either one is still 0.
     */
    private double xLongitude, yLatitude;
    private Drawable drawablePoint;// 选择点的布局
    /**
     * Counts are copied from each successful poll; alreadyShowNum says how many of localSignList
     * have already been passed to a fragment.
     */
    private int signNumber = 0;                     // 已签到人数
    private int unSignNumber;                       // 未签到人数
    private int alreadyShowNum = 0;                 // 已显示名字的人数
    /**
     * Minutes when chosen from the dialog (sent as allTime * 60). When read from the server in
     * GetSignInTimeAsyncTask, it is passed to counterStart unchanged.
     */
    private int allTime; // 倒计时总时间
    /**
     * Range in meters; 0 means no limit and is shown as "不限".
     */
    private int scopeLance;// 可以签到的范围
    private Counter counter;
    private CustomNewDialog localDialog, dialogConfirmStop, dialogQrcode, dialogFinish;
    /**
     * Static flag for a running session; the back handling, the clock dialog and the fragment
     * callback branch on it.
     */
    public static boolean isSigning;
    /**
     * Delay between the end of one successful list fetch and the next fetch.
     */
    private int timeMilliSecond = 5000;// 获取签到列表,循环时间间隔
    /**
     * Set once a session is started or stopped; on leaving, it makes the activity return result
     * 1000.
     */
    private Boolean isRefresh = false;// listFragment是否刷新
    private CourseClassBean courseClassBean;
    private MyReceiver receiver;                                                        // 广播接收者
    private AMapLocationClientOption mLocationOption;                                   //声明mLocationOption对象
    private AMapLocationClient mlocationClient;                                         //声明AMapLocationClient类对象

    static {
        // The native library has to be loaded before SinVoicePlayer is created in initSinVoice, so
        // this is done once when the class loads.
        System.loadLibrary("sinvoice");
        Log.d(TAG, "sinvoice jnicall loadlibrary");
    }

    private SinVoicePlayer mSinVoicePlayer;
    /**
     * Fallback token array of six equal values with its length, passed to play only in the else
     * branch of startSinvoice.
     */
    private static final int[] TOKENS = new int[]{32, 32, 32, 32, 32, 32};  // 默认6位
    private static final int TOKEN_LEN = TOKENS.length;
    /**
     * Calls startSinvoice, which posts this runnable again after 4000 ms; the replay goes on until
     * stopSinvoice removes it.
     */
    Runnable runnableSinVoice = new Runnable() {
        @Override
        public void run() {
            startSinvoice();
        }
    };
    /**
     * Set by showDialogConfirmStop; when true, CloseSignInAsyncTask only finishes the activity
     * instead of showing the summary.
     */
    private Boolean isFinishActivity = false;
    /**
     * One poll step, posted by GetSignListActionAsyncTask after each successful fetch.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Once no one is left unsigned, the countdown is ended at once. Otherwise a new fetch
            // runs, and only its success posts this runnable again, so a failed fetch ends the
            // polling.
            if (unSignNumber <= 0) { //  未签到人数小于等于零
                counter.onFinish();
            } else { //继续请求点名人列表
                StartSignListActionAsyncTask();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run before initData and signNumber, because both of those write to the
        // views it looks up.
        setContentView(R.layout.act_sign_manage_new);
        pu = new PublicUtils(this);
        // The "bean" extra is required: signNumber and initData call its getters without a null
        // check.
        courseClassBean = (CourseClassBean) getIntent().getSerializableExtra("bean");

        initView();
        initData();
        signNumber();
        initSinVoice();
        // Listeners are attached last, because they refer to the fragments created in initData.
        initListenner();
    }

    /**
     * Two cases depending on the bean. A non-empty sign-in number resumes a running session: it
     * plays the radar sound, enables the QR code and asks the server for the remaining time, which
     * starts the countdown. An empty number prepares a new session with the QR code disabled.
     */
    private void signNumber() {
        if (!courseClassBean.getSignInNumber().equals("")) {
            signInNumber = courseClassBean.getSignInNumber();
            // Without a network only a toast is shown; signInNumber has already been taken from
            // the bean.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                PublicUtils.makeToast(this, "网络不可用！", Toast.LENGTH_LONG);
            } else {
                isSigning = true;
                startRadar();
                enableClick();
                new GetSignInTimeAsyncTask().execute();
            }
        } else { // 新建点名
            isSigning = false;
            signInNumber = "";
            disableClick();
        }
    }

    //初始化界面
    private void initView() {
        leftImage = (ImageView) findViewById(R.id.leftImage);
        title = (TextView) findViewById(R.id.title);
        rightText = (TextView) findViewById(R.id.rightText);
        position = (TextView) findViewById(R.id.position);
        signDetailLy = (LinearLayout) findViewById(R.id.signDetailLy);
        signNumText = (TextView) findViewById(R.id.signNum);
        unsignNumText = (TextView) findViewById(R.id.unsignNum);
        positionScope = (TextView) findViewById(R.id.position_scope);// 签到范围的选择
        clock = (TextView) findViewById(R.id.clock);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        customDialog = new CustomListDialog(this);
        listViewCustom = customDialog.getListView();

        ll_qrcode = (LinearLayout) findViewById(R.id.ll_qrcode);
        qrcodeText = (TextView) findViewById(R.id.qrcode_text);
        qrcodeImage = (ImageView) findViewById(R.id.qrcode_img);

        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        normal = (RadioButton) findViewById(R.id.btn_normal);
        voice = (RadioButton) findViewById(R.id.btn_voice);
        // setCompoundDrawables draws a drawable only if its bounds are set, so the marker gets
        // bounds from its minimum size before selectPage uses it.
        drawablePoint = getResources().getDrawable(R.drawable.select_point);
        drawablePoint.setBounds(0, 0, drawablePoint.getMinimumWidth(), drawablePoint.getMinimumHeight());
    }

    //初始化数据
    private void initData() {
        // The defaults here (5 minutes, 100 meters) match the values that resetView restores.
        isRange = true;     // true 为选择范围，false为时间
        localSignList = new ArrayList<StudentBean>();
        jsonArray = new JSONArray();
        mCache = Cache.get(this);
        title.setText("点名");
        rightText.setText("点名记录");
        allTime = 5;       // 默认倒计时五分钟
        scopeLance = 100;
        timeData.add("5");
        timeData.add("10");
        timeData.add("20");
        timeData.add("30");
        timeData.add("60");

        distanceData.add("50");
        distanceData.add("100");
        distanceData.add("200");
        distanceData.add("300");
        // The last choice has index 4, which the item click handler checks to set an unlimited
        // range.
        distanceData.add("不限");

        timeAdapter = new SignDialogAdapter(this, timeData);
        timeAdapter.setType("分钟");
        distanceAdapter = new SignDialogAdapter(this, distanceData);
        distanceAdapter.setType("米");

        xLongitude = 0.0;
        yLatitude = 0.0;
        // The location client is set to high accuracy and one fix; the result arrives in
        // onLocationChanged, which also fills the coordinates used to create a session.
        mlocationClient = new AMapLocationClient(getApplicationContext());
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
        mlocationClient.setLocationListener(this);   //设置定位监听
        mLocationOption.setOnceLocation(true);       //定位一次
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();

        // 注册广播接收time_task,php任务到期广播
        receiver = new MyReceiver();
        // The receiver is registered for the whole life of the activity and unregistered in
        // onDestroy; a broadcast with this action starts CloseSignInAsyncTask.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHP_TIME_TO_COMPLETE");
        registerReceiver(receiver, filter);

        // Only the normal fragment receives the existing sign-in number as an argument.
        Bundle bundle = new Bundle();
        bundle.putString("signNumber", courseClassBean.getSignInNumber());
        normalFragment = new NormalSignFragment();
        normalFragment.setArguments(bundle);
        voiceSignFragment = new SinVoiceSignFragment();
        fragments.add(normalFragment);
        fragments.add(voiceSignFragment);
        tabPageAdapter = new TabPageAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(tabPageAdapter);
        // Styles the tabs for page 0; the adapter also starts on page 0, so selectPosition matches
        // the visible page.
        selectPage(SELECT_NORMAL_SIGN);
        selectPosition = SELECT_NORMAL_SIGN;
    }

    /**
     * 选择 时间,签到范围 对话框消失
     */
    private void CustomDialogDismiss() {
        // Guarded so that closing an already hidden dialog is a no-op.
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }

    private void initListenner() {
        mRadioGroup.setOnCheckedChangeListener(this);
        mViewPager.setOnPageChangeListener(this);
        normalFragment.setOnClickCallback(callback);
        voiceSignFragment.setOnClickCallback(callback);

        // 返回
        leftImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The result is set before any finish call, so the caller gets 1000 whichever
                // branch runs.
                if (isRefresh) {
                    setResult(1000);
                }
                // A running voice session asks for confirmation first; passing true makes a
                // confirmed close finish the activity.
                if (selectPosition == SELECT_VOICE_SIGN && isSigning) {// 当语音查询时，点名提示停止
                    showDialogConfirmStop(true);
                } else {
                    finish();
                }
            }
        });

        // 点名记录查看
        rightText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Ids are turned into strings by concatenating with "" before they are put in the
                // intent.
                Intent intent = new Intent(SignManageActivityNew.this, SignRecord_Activity.class);
                intent.putExtra("courseId", "" + courseClassBean.getCourseId());
                intent.putExtra("classId", "" + courseClassBean.getId());
                intent.putExtra("publicCourse", "" + courseClassBean.getPublicCourse());
                startActivity(intent);
            }
        });

        // 点名详情查看
        signDetailLy.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!TextUtils.isEmpty(signInNumber)) {
                    Intent intent = new Intent(SignManageActivityNew.this, SignDetail_Activity.class);
                    intent.putExtra("courseId", "" + courseClassBean.getCourseId());
                    intent.putExtra("classId", "" + courseClassBean.getId());
                    intent.putExtra("publicCourse", "" + courseClassBean.getPublicCourse());
                    intent.putExtra("number", signInNumber);
                    startActivity(intent);
                }
            }
        });

        // 位置
        position.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SignManageActivityNew.this, MapLocationAct.class);
                startActivityForResult(intent, REQUESTCODE_MAP);
            }
        });

        // 签到范围选择对话框显示
        positionScope.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The range can be changed at any time, even during a session, because the item
                // click handler then sends it to the server.
                isRange = true;
                listViewCustom.setAdapter(distanceAdapter);
                customDialog.show();
            }
        });

        // 时间选择对话框显示
        clock.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The duration can only be chosen before a session starts, since the countdown is
                // already running after that.
                if (!isSigning) {
                    isRange = false;
                    listViewCustom.setAdapter(timeAdapter);
                    customDialog.show();
                }
            }
        });

        // 对话框选项选择监听
        listViewCustom.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isRange) {// 选择签到范围
                    // Index 4 is the unlimited entry: range 0, and the entry text is shown without
                    // the meter suffix.
                    if (position == 4) { // 选择签到范围 0为不设限
                        scopeLance = 0;
                        positionScope.setText(distanceData.get(position));
                    } else {
                        // For example, position 2 gives "200", so scopeLance becomes 200 and the
                        // label shows "200米".
                        scopeLance = Integer.valueOf(distanceData.get(position));
                        positionScope.setText(distanceData.get(position) + "米");
                    }
                    // The new range is sent only when a session exists; before that it is sent as
                    // part of the create request.
                    if (!TextUtils.isEmpty(signInNumber)) {
                        new modifySignInRangeAsyncTask().execute(); // 修改签到范围
                    }
                } else {// 选择时间
                    // For example, position 3 gives 30, so the clock shows "30:00" and a later
                    // create request sends 1800 seconds.
                    allTime = Integer.valueOf(timeData.get(position));
                    clock.setText(allTime + ":00");
                }
                CustomDialogDismiss();
            }
        });

        // 二维条形码点击
        ll_qrcode.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A second QR dialog is not created while one is showing, and none is created
                // before a session code exists.
                if ((dialogQrcode == null || !dialogQrcode.isShowing())) {// 当没有dialog时
                    if (!TextUtils.isEmpty(signInNumber)) {//当有点名号时
                        showQrcodeDialog();
                    }
                }
            }
        });
    }

    /**
     * 签到回调函数
     */
    public IOnClickCallback callback = new IOnClickCallback() {
        // Both fragments call this from their start/stop control. Before a session it starts one
        // in the current mode; during a session it asks whether to stop.
        public void onClickCallback() {
            // 监听点击时为哪个fragment
            selectPosition = mViewPager.getCurrentItem();
            Log.d(TAG, " selectPosition " + selectPosition);
            if (!isSigning) {// 点名前
                isRefresh = true;
                if (selectPosition == SELECT_NORMAL_SIGN) {
                    if (xLongitude != 0 && yLatitude != 0) {
                        // Runs on the shared Constants.exec executor, like the close task.
                        new CreateSignInAsyncTask().executeOnExecutor(Constants.exec);
                    } else {
                        PublicUtils.makeToast(SignManageActivityNew.this, "正在定位您的位置，请稍候再发起点名!");
                        normalFragment.stopAnimal();
                    }
                } else if (selectPosition == SELECT_VOICE_SIGN) {
                    if (NetworkUtil.isNetworkAvailable(SignManageActivityNew.this)) { // 当有网络
                        new CreateSignInAsyncTask().executeOnExecutor(Constants.exec);
                    } else {
                        // Offline voice path: a local code from the current time is cached for
                        // later upload, and the sound loop starts at once without a server session
                        // or countdown.
                        signInNumber = getVoiceSignNumber();
                        startSinvoice();
                        enableClick();
                        isSigning = true;
                    }
                }
            } else { // 点名后
                // Stopping needs a known session code; with an empty code the click does nothing.
                if (!TextUtils.isEmpty(signInNumber)) {
                    showDialogConfirmStop(false);
                }
            }
        }
    };

    /**
     * The QR bitmap encodes getSignString (the code plus a mode digit). The dialog is shown before
     * the bitmap is checked, so a null bitmap leads to a toast and an immediate dismiss.
     */
    private void showQrcodeDialog() {
        Bitmap bitmap = Utility.createQRImage(getSignString());
        dialogQrcode = new CustomNewDialog(this, R.layout.create_qrcode_layout);
        dialogQrcode.setCancelable(false);
        dialogQrcode.show();
        // The height is changed after show, once the dialog window exists.
        setDialogQrcodeHeight();

        ImageView closePop = (ImageView) dialogQrcode.findViewById(R.id.close_pop);
        ImageView headImg = (ImageView) dialogQrcode.findViewById(R.id.head_img);
        TextView tv_class = (TextView) dialogQrcode.findViewById(R.id.tv_class);
        TextView tv_teacher = (TextView) dialogQrcode.findViewById(R.id.tv_teacher);
        ImageView createQrcodeImg = (ImageView) dialogQrcode.findViewById(R.id.create_qrcode_img);

        tv_class.setText(courseClassBean.getClassName());
        tv_teacher.setText(courseClassBean.getTeachersName());

        PublicUtils.SetClassImage(headImg, courseClassBean.getId());


        closePop.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialogQrcode.dismiss();
            }
        });

        if (bitmap != null) {
            createQrcodeImg.setImageBitmap(bitmap);
        } else {
            Toast.makeText(this, getResources().getString(R.string.open_sign_fail), Toast.LENGTH_SHORT).show();
            dialogQrcode.dismiss();
        }
    }


    /**
     * 设置点名二维码的高度
     */
    private void setDialogQrcodeHeight() {
        WindowManager wm = this.getWindowManager();
        Display dm = wm.getDefaultDisplay();
        LayoutParams p = dialogQrcode.getWindow().getAttributes();
        // Dialog height is 85% of the display height; for example 1920 pixels gives 1632.
        p.height = (int) (dm.getHeight() * 0.85);
        dialogQrcode.getWindow().setAttributes(p);
    }

    // 初始化音频，句型
    private void initSinVoice() {
        mSinVoicePlayer = new SinVoicePlayer();
        mSinVoicePlayer.init(this);
        // The player callbacks here only write to the log; replaying is driven by handlerSinVoice
        // instead.
        mSinVoicePlayer.setListener(new Listener() {

            @Override
            public void onSinVoicePlayStart() {
                Log.d(TAG, "start play");
            }

            @Override
            public void onSinVoicePlayEnd() {
                Log.d(TAG, "stop play");
            }

            @Override
            public void onSinToken(int[] tokens) {
                Log.d(TAG, "tokens");
            }
        });
    }

    /**
     * Uses the current time in milliseconds as the local session code. It then appends a session
     * record to the offline array cached under the user id plus "teacher" and returns the code.
     */
    public String getVoiceSignNumber() {
        String signNum = "" + System.currentTimeMillis();
        JSONArray kept = mCache.getAsJSONArray(pu.getUid() + "teacher"); // 之前未提交的离线点名
        // If nothing is cached yet, a new array is used, so the first offline session gives a
        // one-entry array.
        jsonArray = kept != null ? kept : new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("courseId", "" + courseClassBean.getCourseId());
            jsonObject.put("classId", "" + courseClassBean.getId());
            // Start time is in seconds: milliseconds / 1000 as a long, then turned into a string.
            jsonObject.put("startTime", "" + System.currentTimeMillis() / 1000l);
            jsonObject.put("latitude", "" + yLatitude);
            jsonObject.put("longitude", "" + xLongitude);
            // Duration is sent in seconds; for example, the default 5 minutes gives "300".
            jsonObject.put("rangeTime", "" + allTime * 60);
            jsonObject.put("signNumber", signNum);
            jsonObject.put("publicCourse", courseClassBean.getPublicCourse());
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("MSZ", "JsonArray ： " + jsonArray.toString());
        // 72 * 60 * 60 = 259200, the number of seconds in 72 hours; the array is saved back here
        // even if building the record threw.
        mCache.put(pu.getUid() + "teacher", jsonArray, 72 * 60 * 60); // 将离线签到打包保存值本地缓存
        return signNum;
    }

    /**
     * Adds a mode digit to the code: "1" for the normal page, "2" otherwise. For example, code
     * "4821" on the voice page gives "48212".
     */
    public String getSignString() {
        return (selectPosition == SELECT_NORMAL_SIGN) ? signInNumber + "1" : signInNumber + "2";
    }

    /**
     * 选择页面
     */
    private void selectPage(int position) {
        // Highlights the chosen tab with blue text and the marker drawable. The range label is
        // hidden on the voice page, which the voice flow does not use.
        if (position == SELECT_NORMAL_SIGN) {
            normal.setTextColor(getResources().getColor(R.color.font_blue));
            voice.setTextColor(getResources().getColor(R.color.font_white));
            normal.setCompoundDrawables(null, drawablePoint, null, null);
            voice.setCompoundDrawables(null, null, null, null);
            positionScope.setVisibility(View.VISIBLE);
        } else if (position == SELECT_VOICE_SIGN) {
            normal.setTextColor(getResources().getColor(R.color.font_white));
            voice.setTextColor(getResources().getColor(R.color.font_blue));
            voice.setCompoundDrawables(null, drawablePoint, null, null);
            normal.setCompoundDrawables(null, null, null, null);
            positionScope.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The pager is moved only if it is not already on that page; onPageSelected then restyles
        // the tabs.
        switch (checkedId) {
            case R.id.btn_normal:
                if (mViewPager.getCurrentItem() != SELECT_NORMAL_SIGN)
                    mViewPager.setCurrentItem(SELECT_NORMAL_SIGN, true);
                break;
            case R.id.btn_voice:
                if (mViewPager.getCurrentItem() != SELECT_VOICE_SIGN)
                    mViewPager.setCurrentItem(SELECT_VOICE_SIGN, true);
                break;

        }
    }

    /**
     * Threshold compared with the player's maximum encoder index to choose how characters become
     * tokens.
     */
    private static final int MAX_ENCODER_INDEX = 255;// encoder最大值

    /**
     * Turns getSignString into a token array, plays it and schedules the next replay 4 seconds
     * later, so it runs in a loop until stopSinvoice.
     */
    private void startSinvoice() {
        try {
            byte[] strs = getSignString().getBytes("UTF8");
            if (strs != null) {
                // The token count is the UTF-8 byte count, and the loop below reads one character
                // of the string for each byte.
                int len = strs.length;
                int[] tokens = new int[len];
                int maxEncoderIndex = mSinVoicePlayer.getMaxEncoderIndex();
                LogHelper.d(TAG, "maxEncoderIndex:" + maxEncoderIndex);
                String encoderText = getSignString();
                Log.d("Msz", "number " + encoderText);
                for (int i = 0; i < len; i++) {
                    // If the player's maximum index is below 255, each token is the character's
                    // position in the alphabet string: '0' gives 0, '9' gives 9, 'a' gives 10.
                    // Otherwise the raw byte value is used.
                    if (maxEncoderIndex < MAX_ENCODER_INDEX) {
                        tokens[i] = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ@_~!#$%^&*,:;./\\[]{}<>|`+-=\"".indexOf(encoderText.charAt(i));
                    } else {
                        tokens[i] = strs[i];
                    }
                }
                mSinVoicePlayer.play(tokens, len, false, 2000);
                // The replay is only posted in this branch, so the fallback branch plays just
                // once.
                handlerSinVoice.postDelayed(runnableSinVoice, 4000);
            } else {
                mSinVoicePlayer.play(TOKENS, TOKEN_LEN, false, 2000);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    private void stopSinvoice() {
        // runnableSinVoice is a field that is always set, so this always removes any pending
        // replay before the player is stopped.
        if (runnableSinVoice != null) {
            handlerSinVoice.removeCallbacks(runnableSinVoice);
        }
        if (mSinVoicePlayer != null) {
            mSinVoicePlayer.stop();
        }
    }

    /**
     * 禁用二维码
     */
    private void disableClick() {
        // Turns off clicks on the QR area and greys out its label and icon; enableClick below
        // undoes each step.
        ll_qrcode.setClickable(false);
        ll_qrcode.setLongClickable(false);
        qrcodeText.setTextColor(getResources().getColor(R.color.font_white));
        qrcodeImage.setBackgroundResource(R.drawable.qrcode_no_click);
    }

    /**
     * 启用二维码
     */
    private void enableClick() {
        ll_qrcode.setClickable(true);
        ll_qrcode.setLongClickable(true);
        qrcodeText.setTextColor(getResources().getColor(R.color.font_blue));
        qrcodeImage.setBackgroundResource(R.drawable.qrode_click);
    }

    /**
     * 结束倒计时器
     */
    private void counterFinish() {
        if (counter != null) {
            counter.onFinish();
        }
    }

    /**
     * 音效开
     */
    private void startRadar() {
        // A new player is created only when none is playing. The old instance is released first,
        // and a call made while one is playing does nothing.
        if (playerRadar == null || !playerRadar.isPlaying()) {
            if (playerRadar != null) playerRadar.release();
            playerRadar = MediaPlayer.create(this, R.raw.radar);
            playerRadar.setLooping(true);
            playerRadar.start();
        }
    }

    /**
     * 音效 ok
     */
    private void startOk() {
        // Same pattern as startRadar, but plays once; used for each batch of new faces.
        if (playerOk == null || !playerOk.isPlaying()) {
            if (playerOk != null) playerOk.release();
            playerOk = MediaPlayer.create(this, R.raw.ok);
            playerOk.setLooping(false);
            playerOk.start();
        }
    }

    /**
     * 音效 pop
     */
    private void startPop() {
        // Same pattern, played once when a session is stopped in StopHandler.
        if (playerPop == null || !playerPop.isPlaying()) {
            if (playerPop != null) playerPop.release();
            playerPop = MediaPlayer.create(this, R.raw.pop);
            playerPop.setLooping(false);
            playerPop.start();
        }
    }

    /**
     * 音效关
     */
    private void stopRadar() {
        // Only stops the radar; startRadar creates a fresh player the next time.
        if (playerRadar != null) {
            playerRadar.stop();
        }
    }

    /**
     * Pauses instead of releasing, so the players still exist when onResume runs.
     */
    private void stopAllPlayer() {
        if (playerRadar != null) {
            playerRadar.pause();
        }
        if (playerOk != null) {
            playerOk.pause();
        }
        if (playerPop != null) {
            playerPop.pause();
        }
    }

    /**
     * Releases all three players; called from onDestroy.
     */
    private void releaseAllPlayer() {
        if (playerPop != null) {
            playerPop.release();
        }
        if (playerOk != null) {
            playerOk.release();
        }
        if (playerRadar != null) {
            playerRadar.release();
        }
    }

    /**
     * 倒计时 time秒,这里要转化为毫秒
     */
    private void counterStart(int time) {
        // The value is in seconds and is turned into milliseconds, with a tick every 1000 ms shown
        // in the clock view. For example, 300 gives 300000 ms.
        counter = new Counter(this, clock, time * 1000, 1000);
        counter.start();
    }

    /**
     * handler stop
     */
    private void StopHandler() {
        // Ends the running session on the client: marks the result for refresh, swaps the radar
        // for the pop sound and cancels the pending poll. It also stops the animation of the
        // current page and, on the voice page, the sound loop.
        isRefresh = true;
        if (playerRadar != null) {
            playerRadar.stop();
        }
        stopRadar();
        startPop();
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        if (selectPosition == SELECT_NORMAL_SIGN) {
            normalFragment.stopAnimal();
        } else {
            voiceSignFragment.stopAnimal();// voiceSignFragment 停止动画
            stopSinvoice();
        }
    }

    /**
     * 重置 view
     */
    private void resetView() {
        // Puts the settings and labels back to the defaults set in initData. signInNumber is not
        // cleared, so the last code is still used by the detail link.
        isSigning = false;
        signNumber = 0;
        alreadyShowNum = 0;
        allTime = 5;
        scopeLance = 100;
        positionScope.setText("100米");
        clock.setText("05:00");
        signDetailLy.setVisibility(View.GONE);
        disableClick();
        if (selectPosition == SELECT_NORMAL_SIGN) {
            normalFragment.stopAnimal();
        } else {
            voiceSignFragment.stopAnimal();// voiceSignFragment 停止动画
        }
    }

    /**
     * isFinish is stored for CloseSignInAsyncTask. With no network, the back path just finishes
     * and the button path shows a toast and restarts the animation. With a network, a Yes/No
     * dialog opens, and only one is shown at a time.
     */
    private void showDialogConfirmStop(Boolean isFinish) {
        isFinishActivity = isFinish;
        if (dialogConfirmStop == null || !dialogConfirmStop.isShowing()) {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                if (isFinish) { //当终止点名时，按返回键
                    finish();
                } else {
                    PublicUtils.makeToast(SignManageActivityNew.this, getResources().getString(R.string.net_not_good));
                    if (selectPosition == SELECT_NORMAL_SIGN) {
                        normalFragment.startAnimal();//fragment开始动画
                    } else {
                        voiceSignFragment.startAnimal();// voiceSignFragment 开始动画
                    }
                }
            } else {
                dialogConfirmStop = new CustomNewDialog(this);
                dialogConfirmStop.setMessage("是否停止点名？");
                dialogConfirmStop.setLeftClick(new OnClickListener() {
                    public void onClick(View v) {
                        // Cancelling keeps the session: the flag to finish is cleared and the
                        // current page's animation is restarted.
                        dialogConfirmStop.cancel();
                        isFinishActivity = false;
                        if (selectPosition == SELECT_NORMAL_SIGN) {
                            normalFragment.startAnimal();//fragment开始动画
                        } else {
                            voiceSignFragment.startAnimal();// voiceSignFragment 开始动画
                        }

                    }
                });
                dialogConfirmStop.setRightClick(new OnClickListener() {
                    public void onClick(View v) {
                        dialogConfirmStop.cancel();
                        // Confirming only ends the countdown here; CloseSignInAsyncTask itself is
                        // started by the broadcast receiver.
                        counterFinish();
                    }
                });
                dialogConfirmStop.show();
            }
        }
    }

    /**
     * 显示点名完成的Dialog，点名终止
     */
    private void showDialogFinish() {
        // Other dialogs are closed first so that the summary is the only one left showing.
        if (dialogConfirmStop != null && dialogConfirmStop.isShowing()) {
            dialogConfirmStop.cancel();
        }
        if (dialogQrcode != null && dialogQrcode.isShowing()) {
            dialogQrcode.cancel();
        }
        if (dialogFinish == null || !dialogFinish.isShowing()) {
            dialogFinish = new CustomNewDialog(this, R.layout.dlg_sign_finish);
            TextView title = (TextView) dialogFinish.findViewById(R.id.title);
            TextView leftBtn = (TextView) dialogFinish.findViewById(R.id.leftBtn);
            TextView detail = (TextView) dialogFinish.findViewById(R.id.detail);
            TextView rightBtn = (TextView) dialogFinish.findViewById(R.id.rightBtn);
            TextView signNumDialog = (TextView) dialogFinish.findViewById(R.id.signNum);
            TextView unSignNumDialog = (TextView) dialogFinish.findViewById(R.id.unSignNum);
            TextView totalNumDialog = (TextView) dialogFinish.findViewById(R.id.totalNum);
            TextView note = (TextView) dialogFinish.findViewById(R.id.note);
            PieChartView signPieChat = (PieChartView) dialogFinish.findViewById(R.id.signPieChat);
            // Uses the counts from the last successful poll; CloseSignInAsyncTask calls this
            // before resetView sets signNumber to zero.
            signNumDialog.setText("已签到   " + signNumber);
            unSignNumDialog.setText("未签到   " + unSignNumber);
            // The total is the sum of both counts; for example, 18 signed and 2 unsigned gives 20.
            totalNumDialog.setText("总人数   " + (unSignNumber + signNumber));
            title.setText("本次点名记录");
            detail.setText("查看详情");
            // The note is shown only when at least one person has not signed in.
            if (unSignNumber == 0) {
                note.setVisibility(View.GONE);
            } else {
                note.setVisibility(View.VISIBLE);
            }
            // Two pie slices, signed and unsigned, with empty labels.
            PieItemBean[] items = new PieItemBean[2];
            items[0] = new PieItemBean(signNumber, "");
            items[1] = new PieItemBean(unSignNumber, "");
            signPieChat.setPieItems(items);
            leftBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialogFinish.cancel();
                }
            });
            detail.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialogFinish.cancel();
                    // Opens the detail screen for the session that just ended, using the same
                    // extras as the detail link in initListenner.
                    Intent intent = new Intent(SignManageActivityNew.this, SignDetail_Activity.class);
                    intent.putExtra("courseId", "" + courseClassBean.getCourseId());
                    intent.putExtra("classId", "" + courseClassBean.getId());
                    intent.putExtra("publicCourse", "" + courseClassBean.getPublicCourse());
                    intent.putExtra("number", signInNumber);
                    startActivity(intent);
                }
            });
            rightBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialogFinish.cancel();
                }
            });
            dialogFinish.show();
        }

    }

    @Override
    public void onPageSelected(int position) {
        // Swiping updates the tab styling, but selectPosition changes only when the fragment
        // callback fires.
        selectPage(position);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) { // 正在滑动

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {// 滑动状态改变

    }

    /**
     * 开启获取签到人列表Thread
     */
    public void StartSignListActionAsyncTask() {
        // No request is made without a session code, so create failures and new screens never
        // start polling.
        if (!TextUtils.isEmpty(signInNumber)) {
            new GetSignListActionAsyncTask().execute();
        }
    }

    /**
     * 已签到人列表
     */
    private void getSignUsersList() {
        // Passes at most five not-yet-shown faces to the current fragment and moves alreadyShowNum
        // past them. For example, with signNumber 12 and 5 already shown, indices 5 to 9 are sent
        // and the count becomes 10; the next poll sends the last 2.
        if (localSignList.size() != 0 && signNumber != 0 && alreadyShowNum != signNumber) {
            startOk();// 签到音效
            int count = Math.min(5, signNumber - alreadyShowNum);
            List<String> randomList = new ArrayList<String>();
            for (int i = alreadyShowNum; i < alreadyShowNum + count; i++) {
                randomList.add(localSignList.get(i).getUserFace());
            }
            if (selectPosition == SELECT_NORMAL_SIGN) {
                normalFragment.startRandomTextView(randomList);
            } else {
                voiceSignFragment.startRandomTextView(randomList);
            }
            alreadyShowNum = alreadyShowNum + count;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks are needed: the code marks the map request and the result code marks a
        // confirmed pick, which carries address, longitude and latitude as strings.
        if (requestCode == REQUESTCODE_MAP && resultCode == MapLocationAct.RESULTCODE_SIGNMANAGE) {
            position.setText(data.getStringExtra(MapLocationAct.POSITION));
            // The strings are parsed with Double.valueOf, which throws on a non-numeric value.
            xLongitude = Double.valueOf(data.getStringExtra(MapLocationAct.LONGITUDE));
            yLatitude = Double.valueOf(data.getStringExtra(MapLocationAct.LATITUDE));
            //修改签到位置
            new ModifyPositionInAsyncTask().execute();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        Log.d(TAG, " isSigning  " + isSigning);
        // Restarts what onPause stopped: the radar player if it exists and is not playing, the
        // page animation and, on the voice page, the sound loop.
        if (isSigning) {// 当正在签到时，动画开始，音效开始
            if (playerRadar != null && !playerRadar.isPlaying()) {
                playerRadar.start();
            }
            if (selectPosition == SELECT_NORMAL_SIGN) {
                normalFragment.startAnimal();
            } else {
                voiceSignFragment.startAnimal();
                startSinvoice(); // onPause 停止了声波
            }
        }
        // Offline voice sessions cached by getVoiceSignNumber are uploaded whenever the screen
        // resumes with a network.
        if (NetworkUtil.isNetworkAvailable(this)) {
            pu.commitOffSign(this);  // 提交离线签到
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Sounds are paused and the voice loop is stopped, so nothing plays while the screen is
        // hidden; onResume restarts them.
        stopAllPlayer();// 暂停音效
        stopSinvoice();
    }

    @Override
    protected void onDestroy() {
        if (customDialog != null && customDialog.isShowing())
            customDialog.dismiss();
        // The location client is destroyed and the fields are set to null, so no fix can reach
        // this activity after it is gone.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
            mlocationClient = null;
            mLocationOption = null;
        }
        if (counter != null) {
            // Cancelling the counter stops further ticks on the clock view.
            counter.cancel();
        }// 注销广播
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
        releaseAllPlayer();// 销毁音效
        stopSinvoice();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 means a good fix: the coordinates and address are stored and location
        // updates stop. Any other code is only handled when a network is available.
        if (amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                yLatitude = amapLocation.getLatitude();// 获取纬度
                xLongitude = amapLocation.getLongitude();
                position.setText(amapLocation.getAddress());
                mlocationClient.stopLocation();
            } else {
                //定位失败
                if (NetworkUtil.isNetworkAvailable(this)) {
                    String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                    Log.d("MSZ", errText);
                    // Error code 12 is the one that triggers the GPS prompt; other failure codes
                    // are only logged.
                    if (amapLocation.getErrorCode() == 12) {
                        showLocalDialog();
                    }
                }
            }
        }
    }

    /**
     * 当GPS没有打开是，提醒Dialog，可设置，但点名不受影响
     */
    private void showLocalDialog() {
        // An information dialog with one button; only one instance is shown at a time.
        if (localDialog == null || !localDialog.isShowing()) {
            localDialog = new CustomNewDialog(this);
            localDialog.setMessage("您未打开GPS或未获取到定位权限");
            localDialog.setButtonOne(true);
            localDialog.show();
        }
    }

    /*
    * 监听返回按键
    * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled (repeat count 0). A voice session in progress asks for
        // confirmation, and an open QR dialog is closed; in both cases false is returned without
        // calling super.onKeyDown. Otherwise the result is set and the activity finishes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (selectPosition == SELECT_VOICE_SIGN && isSigning) { //当语音查询时，点名提示停止
                showDialogConfirmStop(true);
                return false;
            } else if (dialogQrcode != null && dialogQrcode.isShowing()) {
                dialogQrcode.cancel();
                return false;
            } else {
                if (isRefresh) {
                    setResult(1000);
                }
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter only admits this one action.
            if (intent.getAction().equals("android.intent.action.PHP_TIME_TO_COMPLETE")) {
                new CloseSignInAsyncTask().executeOnExecutor(Constants.exec);
            }
        }
    }

    /**
     * 修改签到的签到范围
     */
    private class modifySignInRangeAsyncTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Sends the current scopeLance for the current session; the response is ignored and the
         * task always returns true.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            new CCM_File_down_up().modifySignInRange("https://php.school-api.example/Mobile/Index/modifySignInRangeAction?", pu.getImeiNum(), pu.getUid() + "", pu.getOauth_token(), pu.getOauth_token_secret(), courseClassBean.getId() + "", courseClassBean.getCourseId() + "", signInNumber, courseClassBean.getPublicCourse(), scopeLance + "");
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * 修改签到的位置
     */
    private class ModifyPositionInAsyncTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Sends the picked latitude and longitude for the current signInNumber; the response is
         * ignored and the task always returns true.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            new CCM_File_down_up().ModifyPositionInAsyncTask("https://php.school-api.example/Mobile/Index/modifySignInPositionAction?",
                    pu.getImeiNum(), pu.getUid() + "", pu.getOauth_token(), pu.getOauth_token_secret(),
                    courseClassBean.getId() + "", courseClassBean.getCourseId() + "",
                    yLatitude + "", xLongitude + "", signInNumber, courseClassBean.getPublicCourse());
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * 获取签到的时间,和签到范围
     */
    private class GetSignInTimeAsyncTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Loads the remaining time and range of a resumed session into allTime and scopeLance on
         * the background thread; onPostExecute then updates the range label and starts the
         * countdown.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            publishProgress(1);
            String url = "https://php.school-api.example/Mobile/Index/getSignInTimeAction";
            String jsonStrDes = new CCM_File_down_up().post(url,
                    "mid", pu.getUid() + "",
                    "oauth_token", pu.getOauth_token(),
                    "oauth_token_secret", pu.getOauth_token_secret(),
                    "deviceId", pu.getImeiNum(),
                    "courseId", courseClassBean.getCourseId(),
                    "classId", courseClassBean.getId(),
                    "number", signInNumber,
                    "publicCourse", courseClassBean.getPublicCourse());
            BaseResult beanResult = PublicUtils.getJsonString(jsonStrDes);
            if (beanResult.getCode() == Constants.ASYNCTASK_SUCCESS) {
                SignTimeResult resultBean = (SignTimeResult) PublicUtils.JsonToBean(
                        beanResult.getAllMsg(), SignTimeResult.class);
                // Both values come as strings and are parsed with Integer.valueOf, which throws on
                // a non-numeric value.
                allTime = Integer.valueOf(resultBean.getData().getTimeRemaining());// 总时间剩余
                scopeLance = Integer.valueOf(resultBean.getData().getSignRange());// 签到范围
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!isFinishing() && result) {
                // A range of 0 is shown as "不限"; any other value is shown with the meter suffix.
                if (scopeLance == 0) {// 签到范围
                    positionScope.setText("不限");
                } else {
                    positionScope.setText(scopeLance + "米");
                }

                // allTime is passed unchanged here, while CreateSignInAsyncTask passes allTime *
                // 60.
                counterStart(allTime);// 点名时长
            }
        }
    }

    /**
     * 关闭点名
     */
    private class CloseSignInAsyncTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Sends the close request for the current signInNumber and returns whether the server
         * answered with the success code.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            // 关闭点名
            String jsonStrDes = new CCM_File_down_up().CloseSignNum("https://php.school-api.example/Mobile/Index/closeSignInAction?", pu.getImeiNum(), pu.getUid() + "",
                    pu.getOauth_token(), pu.getOauth_token_secret(), courseClassBean.getId() + "",
                    courseClassBean.getCourseId() + "", signInNumber, courseClassBean.getPublicCourse());
            BaseResult beanResult = PublicUtils.getJsonString(jsonStrDes);
            return beanResult.getCode() == Constants.ASYNCTASK_SUCCESS;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!isFinishing()) {
                // A close that came from the back path finishes the activity even if the server
                // reported a failure.
                if (isFinishActivity) {
                    finish();  // 结束点名
                } else if (result) {
                    /* 停止签到完成 */
                    showDialogFinish();
                    StopHandler();//停止轮询
                    resetView();// 重置View
                } else {
                    PublicUtils.makeToast(SignManageActivityNew.this, "操作失败！");
                }
            }
        }
    }

    /**
     * 获取当前签到列表
     */
    public class GetSignListActionAsyncTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Fetches the signed-in list for the current session; the parsed data is kept in
         * signManageData for onPostExecute.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            // 请求签到名单
            String URL_SIGN_LIST = "https://php.school-api.example/Mobile/Index/getSignInMemberListAction";
            String jsonStrDes = new CCM_File_down_up().post(URL_SIGN_LIST, "mid", pu.getUid() + "", "oauth_token", pu.getOauth_token(),
                    "oauth_token_secret", pu.getOauth_token_secret(), "deviceId", pu.getImeiNum(),
                    "courseId", courseClassBean.getCourseId(), "classId", courseClassBean.getId(),
                    "number", signInNumber, "publicCourse", courseClassBean.getPublicCourse());
            BaseResult beanResult = PublicUtils.getJsonString(jsonStrDes);
            if (beanResult.getCode() == Constants.ASYNCTASK_SUCCESS) {
                SignManageResult resultBean = (SignManageResult) PublicUtils.JsonToBean(beanResult.getAllMsg(), SignManageResult.class);
                signManageData = resultBean.getData();
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure nothing is posted again, so polling stops after one failed fetch.
            if (!isFinishing() && result) {
                signDetailLy.setVisibility(View.VISIBLE);
                signNumText.setText(signManageData.getSignInNum() + "\n已签到");
                unsignNumText.setText(signManageData.getUnSignInNum() + "\n未签到");
                // The list is replaced each time, so alreadyShowNum keeps indexing into the
                // server's current order.
                localSignList.clear();
                localSignList.addAll(signManageData.getSignInList());
                unSignNumber = signManageData.getUnSignInNum();
                signNumber = signManageData.getSignInNum();
                getSignUsersList();
                // Schedules the next poll step 5 seconds after this successful update.
                handler.postDelayed(runnable, timeMilliSecond);// handler 轮询签到名单
            }
        }
    }

    /**
     * 发起点名 获取签到的唯一数字串
     */
    private class CreateSignInAsyncTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Kept as a field so that onPostExecute can show the server message when creation fails.
         */
        BaseResult beanResult;

        /**
         * Creates the session with the current coordinates, range and duration in seconds (for
         * example, 10 minutes gives "600"), and stores the returned code in signInNumber.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            publishProgress(1);
            String URL_CREATE_SIGN = "https://php.school-api.example/Mobile/Index/createSignInAction?";
            String jsonStrDes = new CCM_File_down_up().CreateSignNum(URL_CREATE_SIGN, pu.getImeiNum(),
                    pu.getUid() + "", pu.getOauth_token(), pu.getOauth_token_secret(),
                    courseClassBean.getId() + "", courseClassBean.getCourseId() + "", yLatitude + "",
                    xLongitude + "", courseClassBean.getPublicCourse(), scopeLance + "", allTime * 60 + "");
            beanResult = PublicUtils.getJsonString(jsonStrDes);
            if (beanResult.getCode() == Constants.ASYNCTASK_SUCCESS) {
                SignBean signBean = (SignBean) PublicUtils.JsonToBean(beanResult.getData(), SignBean.class);
                signInNumber = signBean.getsignInNumber();
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!isFinishing()) {
                if (result) {
                    // Polling starts first, then a countdown of allTime * 60 seconds; the QR code
                    // is enabled, the session is marked running and the start sound or voice loop
                    // for the current page begins.
                    StartSignListActionAsyncTask(); // 开始获取签到人列表
                    counterStart(allTime * 60);// 开始计时
                    enableClick();// 启用二维码
                    isSigning = true;//设置当前正在签到
                    if (selectPosition == SELECT_NORMAL_SIGN) {
                        startRadar();
                    } else if (selectPosition == SELECT_VOICE_SIGN) {
                        startSinvoice();

                    }
                } else {
                    // On failure the view is reset. The server message is shown when a network is
                    // available; otherwise a message about the missing network is shown.
                    resetView();
                    if (NetworkUtil.isNetworkAvailable(SignManageActivityNew.this)) {
                        Toast.makeText(getApplication(), beanResult.getMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        PublicUtils.makeToast(SignManageActivityNew.this, getResources().getString(R.string.net_inAvailable));
                    }
                }
            }
        }
    }
}
