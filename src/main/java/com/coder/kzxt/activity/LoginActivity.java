/*
 * Presents a login form where the user picks a student or teacher identity, checks that account
 * and password are filled in, and posts them on a background task whose encoded JSON reply is
 * decoded and parsed. onCreate reads the caller tag "from", plus the live-lesson extras for one
 * caller. initView then binds the views and sizes the four role icons, initType preselects a role,
 * and initListenner wires the clicks. On a successful reply the profile and tokens are written
 * through pu, the shared application handler is signalled, jumpIntent uses "from" to pick a result
 * code and the next screen, and an IM login task is started. Failure codes go to showDialog, which
 * builds a dialog for two codes and shows a toast for all others.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.coder.kzxt.im.LoginImAsynTask;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;

import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginActivity extends Activity {
    // 返回按钮
    private ImageView leftImage;
    // 头布局标题
    private TextView title;
    // 头布局右侧注册按钮
    private TextView rightText;
    // 输入email
    private EditText et_login_email;
    // 输入密码
    private EditText et_login_password;
    // 登录按钮
    private Button btn_login_submit;
    // 忘记密码 动态密码登录
    private TextView forget_password, dynamic_password;
    // 登录验证过程提示
    private Dialog dialog;
    private Dialog dialog_other;
    /** 学生 老师 */
    private Drawable imgStudent, imgStudentOption, imgTeacher, imgTeacherOption;
    /**
     * Role selectors. The selected one gets the loginimg_new colour and its "option" icon above
     * the text, and the other gets font_black and its plain icon.
     */
    private TextView my_student, my_teacher;
    // 账户或密码
    private String email;
    private String password;
    // 标识用户 1--学生  2--老师
    private int identity = 1;
    // 登录提示
    private TextView login_announcements;
    /**
     * Used to read saved values (last account, user type, login tip, admin mobile, device id) and
     * to write the profile after a successful login.
     */
    private PublicUtils pu;
    // 公共handler变量
    private Handler handler;
    //来自哪个界面
    private String from;
    /** 直播课堂需要传递的参数 **/
    private String liveLessonId = "";
    /**
     * These are copied only when from is mainLiveLessonActivity. getStringExtra returns null for
     * an absent key, so they can become null instead of keeping their empty defaults, and they are
     * forwarded unchanged to the playing screen.
     */
    private String createUid = "";
    private String publicCourse = "";
    private String courseId = "";
    private boolean isLive;
    /**
     * When true, a live-lesson caller gets only the result code after login, and no playing screen
     * is opened.
     */
    private boolean isCourse = false;// 是否是课程
    private String viewRange = "";
    private String chatRoomStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The application-wide handler, which is sent message 1 after a successful login.
        handler = UILApplication.getInstance().getHandler();
        pu = new PublicUtils(this);
        // Caller tag, possibly null. It drives role preselection in initType and post-login
        // routing in jumpIntent.
        from = getIntent().getStringExtra("from");
        //如果是从直播课程界面过来
        if (!TextUtils.isEmpty(from) && from.equals("mainLiveLessonActivity")) {
            liveLessonId = getIntent().getStringExtra("liveLessonId");
            createUid = getIntent().getStringExtra("createUid");
            publicCourse = getIntent().getStringExtra("publicCourse");
            courseId = getIntent().getStringExtra("courseId");
            isLive = getIntent().getBooleanExtra("isLive", false);
            isCourse = getIntent().getBooleanExtra("isCourse", false);
            viewRange = getIntent().getStringExtra("viewRange");
            chatRoomStatus = getIntent().getStringExtra("chatRoomStatus");
        }
        // Order matters: initType and initListenner use the views and drawables that initView
        // creates.
        initView();
        initType();
        // 事件回调用初始化
        initListenner();
    }

    /**
     * 初始化
     *
     */
    private void initView() {
        // 登录按钮初始化界面
        btn_login_submit = (Button) findViewById(R.id.btn_login_submit);
        // 左上角按钮初始化
        leftImage = (ImageView) findViewById(R.id.leftImage);
        // 标题
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.login);
        // 学生登录按钮
        my_student = (TextView) findViewById(R.id.my_student);
        // 老师登录按钮
        my_teacher = (TextView) findViewById(R.id.my_teacher);
        // 账号输入框
        et_login_email = (EditText) findViewById(R.id.et_login_email);
        // 密码输入框
        et_login_password = (EditText) findViewById(R.id.et_login_password);
        // 标题右边注册按钮
        rightText = (TextView) findViewById(R.id.rightText);
        rightText.setText(R.string.register);
        // 忘记密码
        forget_password = (TextView) findViewById(R.id.forget_password);
        // 动态密码登录
        dynamic_password = (TextView) findViewById(R.id.dynamic_password);
        // 提示信息
        login_announcements = (TextView) findViewById(R.id.login_announcements);
        // The saved tip replaces the layout's text only when one exists.
        if (!TextUtils.isEmpty(pu.getLoginTip())) {
            login_announcements.setText(pu.getLoginTip());
        }
        //学生图标
        imgStudent = getResources().getDrawable(R.drawable.login_student);
        // setCompoundDrawables draws using the drawable's bounds, so each icon is given its
        // minimum size here; with empty bounds the icon would not appear.
        imgStudent.setBounds(0, 0, imgStudent.getMinimumWidth(),
                imgStudent.getMinimumHeight()); //设置边界
        //学生图标（选中）
        imgStudentOption = getResources().getDrawable(
                R.drawable.login_student_option);
        imgStudentOption.setBounds(0, 0, imgStudentOption.getMinimumWidth(),
                imgStudentOption.getMinimumHeight()); //设置边界
        //老师图标
        imgTeacher = getResources().getDrawable(R.drawable.login_teacher);
        imgTeacher.setBounds(0, 0, imgTeacher.getMinimumWidth(),
                imgTeacher.getMinimumHeight()); //设置边界
        //老师图标（选中）
        imgTeacherOption = getResources().getDrawable(
                R.drawable.login_teacher_option);
        imgTeacherOption.setBounds(0, 0, imgTeacherOption.getMinimumWidth(),
                imgTeacherOption.getMinimumHeight()); //设置边界
    }

    /**
     * Prefills the last account and preselects a role. The tags mainfragment_stu and
     * mainfragment_tea force student or teacher. Any other tag, or no tag, starts on student and
     * switches to teacher when the saved user type is 2. Example: from = null with saved type 2
     * highlights teacher and sets identity to 2, while from = mainfragment_stu with saved type 2
     * stays on student with identity 1.
     */
    private void initType() {
        String account = pu.getAccount();
        if (!TextUtils.isEmpty(account)) {
            et_login_email.setText(account);
        }
        if (from != null) {
            if (from.equals("mainfragment_stu")) { // 学生
                my_student.setTextColor(getResources().getColor(
                        R.color.loginimg_new));
                my_student.setCompoundDrawables(null, imgStudentOption, null,
                        null);

                my_teacher.setTextColor(getResources().getColor(
                        R.color.font_black));
                my_teacher.setCompoundDrawables(null, imgTeacher, null, null);
            } else if (from.equals("mainfragment_tea")) { // 老师
                my_student.setTextColor(getResources().getColor(
                        R.color.font_black));
                my_student.setCompoundDrawables(null, imgStudent, null, null);

                my_teacher.setTextColor(getResources().getColor(
                        R.color.loginimg_new));
                my_teacher.setCompoundDrawables(null, imgTeacherOption, null,
                        null);

                // Only the teacher branches change identity; the student branches keep the default
                // 1.
                identity = 2;
            } else {
                my_student.setTextColor(getResources().getColor(
                        R.color.loginimg_new));
                my_student.setCompoundDrawables(null, imgStudentOption, null,
                        null);

                my_teacher.setTextColor(getResources().getColor(
                        R.color.font_black));
                my_teacher.setCompoundDrawables(null, imgTeacher, null, null);

                if (pu.getUserType() == 2) {

                    my_student.setTextColor(getResources().getColor(
                            R.color.font_black));
                    my_student.setCompoundDrawables(null, imgStudent, null,
                            null);

                    my_teacher.setTextColor(getResources().getColor(
                            R.color.loginimg_new));
                    my_teacher.setCompoundDrawables(null, imgTeacherOption,
                            null, null);

                    identity = 2;
                }
            }
        } else {
            my_student.setTextColor(getResources().getColor(
                    R.color.loginimg_new));
            my_student.setCompoundDrawables(null, imgStudentOption, null,
                    null);

            my_teacher.setTextColor(getResources().getColor(
                    R.color.font_black));
            my_teacher.setCompoundDrawables(null, imgTeacher, null, null);

            if (pu.getUserType() == 2) {

                my_student.setTextColor(getResources().getColor(
                        R.color.font_black));
                my_student.setCompoundDrawables(null, imgStudent, null, null);

                my_teacher.setTextColor(getResources().getColor(
                        R.color.loginimg_new));
                my_teacher.setCompoundDrawables(null, imgTeacherOption, null,
                        null);

                identity = 2;
            }
        }
    }

    /**
     * 初始化监听事件
     */
    private void initListenner() {
        // 返回按钮点击事件监听
        leftImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // 学生按钮点击时间监听
        my_student.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                my_student.setTextColor(getResources().getColor(
                        R.color.loginimg_new));
                my_student.setCompoundDrawables(null, imgStudentOption, null,
                        null);

                my_teacher.setTextColor(getResources().getColor(
                        R.color.font_black));
                my_teacher.setCompoundDrawables(null, imgTeacher, null, null);

                // Identity is sent with the next login request and, on success, saved as the user
                // type.
                identity = 1;
            }
        });
        // 老师按钮点击时间监听
        my_teacher.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                my_student.setTextColor(getResources().getColor(
                        R.color.font_black));
                my_student.setCompoundDrawables(null, imgStudent, null, null);

                my_teacher.setTextColor(getResources().getColor(
                        R.color.loginimg_new));
                my_teacher.setCompoundDrawables(null, imgTeacherOption, null,
                        null);

                identity = 2;
            }
        });
        // 登录按钮点击时间监听
        btn_login_submit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The statistics event is counted on every tap, before the network and input
                // checks.
                StatService.onEvent(getApplicationContext(), "UserLogin", "登录", 1);
                // While offline only a toast is shown, and neither the fields nor the request are
                // touched.
                if (NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
                    // 获取邮箱地址
                    email = et_login_email.getText().toString();
                    // 获取密码
                    password = et_login_password.getText().toString();
                    // The checks run in order and stop at the first empty field, so the password
                    // error appears only after an account has been entered.
                    if (TextUtils.isEmpty(email)) { // email为空
                        et_login_email.setError("请输入电话号码或邮箱");
                        et_login_email.setHintTextColor(getResources().getColor(
                                R.color.font_red));
                        return;
                    }
                    if (TextUtils.isEmpty(password)) { // 密码为空
                        et_login_password.setError("请输入密码");
                        et_login_password.setHintTextColor(getResources().getColor(
                                R.color.font_red));
                        return;
                    }

                    // With the flag set, the task runs on the shared executor Constants.exec;
                    // otherwise execute() uses the platform default. Each tap constructs a new
                    // task.
                    if (Constants.API_LEVEL_11) {
                        new LoginAsyncTask().executeOnExecutor(Constants.exec);
                    } else {
                        new LoginAsyncTask().execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "网络未连接",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 注册按钮点击事件监听
        rightText.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(LoginActivity.this,
                        RegisterPhoneActivity.class);
                // Request code 1: onActivityResult passes result codes 1 and 2 from registration
                // straight back to this screen's caller.
                startActivityForResult(intent, 1);
            }
        });
        // 忘记密码按钮点击事件监听
        forget_password.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,
                        NewForgotPassword_Activity.class);
                startActivity(intent);
            }
        });
        dynamic_password.setOnClickListener(new OnClickListener() {//动态登录的点击事件
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, LoginDynamicActivity.class);
                // Request code 3: a result of 3 from the dynamic password screen counts as a
                // completed login and goes to jumpIntent.
                startActivityForResult(intent, 3);
            }
        });
    }

    /**
     * 登录异步验证异常状态显示框
     *
     */
    @SuppressLint("InflateParams")
    private void showDialog(final String codeString, String msgString) {
        // Codes 1003 and 1005 each pick a dialog layout. Every other code shows a toast, with the
        // server message appended when present, and returns before any dialog is built, so view is
        // non-null from here on.
        View view = null;
        if (codeString.equals("1003")) {//密码错误
            view = LayoutInflater.from(this).inflate(R.layout.dialog_password_error, null);
        } else if (codeString.equals("1005")) {//账号不存在
            view = LayoutInflater.from(this).inflate(R.layout.dialog_account_no, null);
        } else {
            if (!TextUtils.isEmpty(msgString)) {
                Toast.makeText(getApplicationContext(), "登录失败：" + msgString, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // A new dialog is created for each failure and is not kept in a field, so onDestroy does
        // not dismiss it.
        final Dialog dialogNotification = new Dialog(this,
                R.style.DialogBlack);
        Window window = dialogNotification.getWindow();
        window.setContentView(view);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialogNotification.show();
        // Each layout is wired separately below, and each has its own confirm button id.
        if (codeString.equals("1003")) {
            TextView password_error_getpassword = (TextView) view.findViewById(R.id.password_error_getpassword);
            TextView ensureView = (TextView) view.findViewById(R.id.password_error_ensurebtn);

            // Paint.setFlags replaces every paint flag with just the underline flag, so any
            // earlier flags on that paint are cleared.
            password_error_getpassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // Opens password recovery and leaves this dialog open behind it.
            password_error_getpassword.setOnClickListener(new OnClickListener() {//找回密码
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LoginActivity.this, NewForgotPassword_Activity.class);
                    startActivity(intent);
                }
            });
            ensureView.setOnClickListener(new OnClickListener() {//确定
                @Override
                public void onClick(View v) {
                    dialogNotification.dismiss();
                }
            });
        } else if (codeString.equals("1005")) {
            TextView account_no_rigester = (TextView) view.findViewById(R.id.account_no_rigester);
            account_no_rigester.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            TextView account_no_phone = (TextView) view.findViewById(R.id.account_no_phone);
            // Students never see the admin contact line. Its text is still set below: the saved
            // admin mobile appended to a string resource, or a fallback text when none is saved.
            if (identity == 1) {//如果是学生的话就隐藏数据
                account_no_phone.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(pu.getAdminMobile())) {
                account_no_phone.setText("4、请联系本校管理员");
            } else {
                account_no_phone.setText(this.getResources().getString(R.string.account_no_text4) + pu.getAdminMobile());
            }
            TextView ensureView = (TextView) view.findViewById(R.id.account_no_ensurebtn);
            account_no_rigester.setOnClickListener(new OnClickListener() {//注册
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LoginActivity.this, RegisterPhoneActivity.class);
                    // Uses the same request code 1 as the header register button, so its result is
                    // handled the same way.
                    startActivityForResult(intent, 1);
                }
            });
            ensureView.setOnClickListener(new OnClickListener() {//确定
                @Override
                public void onClick(View v) {
                    dialogNotification.dismiss();
                }
            });
        }
        // Both layouts are looked up for dialog_finish, and the close icon dismisses in either
        // case.
        ImageView dialog_finish = (ImageView) view.findViewById(R.id.dialog_finish);
        dialog_finish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNotification.dismiss();
            }
        });
    }

    /**
     * 登录成功跳转到其他地方
     *
     */
    private void jumpIntent() {
        //百度推送相关
        PushManager.startWork(getApplicationContext(),
                0,
                PublicUtils.getMetaValue(this, "api_key"));

        // With no caller tag the screen just closes without setting a result.
        if (TextUtils.isEmpty(from)) {
            finish();
        } else {
            if (from.equals("mainActivity")) {
                // setResult must come before finish for the caller to receive 2. A screen started
                // after finish still launches, because the activity is not destroyed until later.
                setResult(2);
                finish();
            } else if (from.equals("mainLiveLessonActivity")) {
                setResult(2);
                finish();
                // Only a live lesson that is not a course reopens the playing screen, using the
                // extras saved in onCreate.
                if (!isCourse) {
                    Intent intent = new Intent(LoginActivity.this, VideoLiveLessonPlayingActivity.class);
                    intent.putExtra("liveLessonId", liveLessonId);
                    intent.putExtra("createUid", createUid);
                    intent.putExtra("publicCourse", publicCourse);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("isLive", isLive);
                    intent.putExtra("chatRoomStatus", chatRoomStatus);
                    startActivity(intent);
                }

            } else if (from.equals("SettingActivity")) {
                setResult(2);
                finish();
                Intent intent = new Intent(LoginActivity.this,
                        User_Info_Activity.class);
                startActivity(intent);
            } else if (from.equals("my_course_activity")) {
                setResult(2);
                finish();
                Intent intent = new Intent(LoginActivity.this,
                        My_Course_Activity.class);
                startActivity(intent);
            } else if (from.equals("my_question_activity")) {
                setResult(2);
                finish();
                Intent intent = new Intent(LoginActivity.this,
                        My_Question_Activity.class);
                startActivity(intent);
            } else if (from.equals("myclassAcitvity")) {
                setResult(2);
                finish();
                Intent intent = new Intent(LoginActivity.this,
                        My_Class_Activity.class);
                startActivity(intent);
            } else if (from.equals("myServiceAcitvity")) {
                setResult(2);
                finish();
                Intent intent = new Intent(LoginActivity.this,
                        My_Service_Activity.class);
                startActivity(intent);
            } else if (from.equals("downloadManagerActvity")) {
                setResult(2);
                finish();
                Intent intent = new Intent(LoginActivity.this,
                        Download_Centre_Activity.class);
                startActivity(intent);
            } else if (from.equals("mysendgambitactivity")) {
                setResult(2);
                finish();
                Intent intent = new Intent(LoginActivity.this,
                        MyGambitsActivity.class);
                intent.putExtra("userId", "");
                intent.putExtra("userName", "");
                intent.putExtra("from", "MainFragment");
                startActivity(intent);
            } else if (from.equals("myorderactivity")) {
                setResult(2);
                finish();
                Intent intent = new Intent(LoginActivity.this,
                        My_Order_Activity.class);
                startActivity(intent);
            } else if (from.equals("myExamActivity")) {

                setResult(2);
                finish();
                Intent intent = new Intent(LoginActivity.this,
                        My_Exam_Activity.class);
                startActivity(intent);
            } else if (from.equals("myHomeWorkActivity")) {

                setResult(2);
                finish();
                Intent intent = new Intent(LoginActivity.this,
                        My_HomeWork_Activity.class);
                startActivity(intent);
            } else if (from.equals("mysendcollectionactivity")) {
                setResult(2);
                finish();
                Intent intent = new Intent(LoginActivity.this,
                        My_Collection_Activity.class);
                startActivity(intent);
            } else if (from.equals("alreadysendnotificationactivity")) {
                setResult(2);
                finish();
                Intent intent = new Intent(LoginActivity.this,
                        AlreadySendNotificationActivity.class);
                startActivity(intent);
            } else if (from.equals("mypostersactivity")) {
                setResult(2);
                finish();
                Intent intent = new Intent(LoginActivity.this,
                        My_Posters_Activity.class);
                startActivity(intent);
            } else if (from.equals("mainfragment_stu")) {
                finish();
                Intent intent = new Intent(LoginActivity.this,
                        AllClassActivity.class);
                startActivity(intent);
            } else if (from.equals("mainfragment_tea")) {
                finish();
                // Reads the user type that onPostExecute has just saved, so a teacher tag with a
                // student login ends in a toast instead of course creation.
                if (pu.getUserType() == 2) {
                    Intent intent = new Intent(LoginActivity.this,
                            CreateCourseAct.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "只有老师身份才能创建课程", Toast.LENGTH_SHORT).show();
                }
            } else if (from.equals("mainfragment_noti")) {
                finish();
                startActivity(new Intent(LoginActivity.this,
                        Notification_Activity.class));
            } else if (from.equals("mainfragment_class")) {
                finish();
                Intent intent = new Intent(LoginActivity.this,
                        My_Class_Activity.class);
                startActivity(intent);
            } else if (from.equals("mainfragment_chat")) {
                finish();
                Intent intent = new Intent(LoginActivity.this,
                        ChatListHistoryActivity.class);
                startActivity(intent);
            } else if (from.equals("mainfragment_down")) {
                finish();
                startActivity(new Intent(LoginActivity.this,
                        Download_Centre_Activity.class));
            } else if (from.equals("notificatsettingactivity")) {
                // This tag and myclass return 1 instead of 2, while still opening a screen.
                setResult(1);
                finish();
                startActivity(new Intent(LoginActivity.this,
                        NotificatSettingActivity.class));
            } else if (from.equals("close_login")) {
                // close_login reports 2 and opens nothing.
                setResult(2);
                finish();
            } else if (from.equals("myclass")) {
                setResult(1);
                finish();
                startActivity(new Intent(LoginActivity.this,
                        My_Class_Activity.class));
            } else if (from.equals("classparticulars")) {
                setResult(2);
                finish();
                startActivity(new Intent(LoginActivity.this,
                        Class_Particulars_Activity.class));
            } else {
                // Any tag not listed above finishes without a result.
                finish();
            }
        }

    }

    /**
     * 登录
     *
     */
    private class LoginAsyncTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Field initializers run on the UI thread when the task is constructed, so the trimmed
         * account and password are captured at tap time and doInBackground never reads the views.
         */
        String tempEt_login_email = et_login_email.getText().toString().trim();
        String tempEt_login_password = et_login_password.getText().toString()
                .trim();
        //异步类的声明
        private String code;
        private String msg;
        /**
         * Profile values filled in by doInBackground and read by onPostExecute only when it
         * returned true.
         */
        String openId;
        String uid;
        String oauth_token;
        String oauth_token_secret;
        String uname;
        String phoneNumber;
        String emailNumber;
        String userSex;
        String cash;
        String coin;
        String uface;
        String signature;
        String studNum;
        String idPhoto;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Stays false unless the reply has code 1000 and a data object containing every key
            // read below. publishProgress(1) reaches the UI thread through onProgressUpdate, which
            // shows the loading dialog.
            boolean flag = false;
            // 启动进度对话框
            publishProgress(1);
            // Posts the trimmed account, the password, identity as a string and two fixed extra
            // arguments, with the device id from pu appended to the query.
            try {
                //登录接口返回json
                String jsonStrDes = new CCM_File_down_up()
                        .read_Json_Post_login(
                                "http://api.example/Mobile/Index/loginAction?deviceId=" + pu
                                        .getImeiNum(), tempEt_login_email,
                                tempEt_login_password, String.valueOf(identity),
                                "0", "1");
                // An empty or null reply leaves code null, which onPostExecute reports with a
                // plain failure toast.
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    // The reply arrives encoded and is decoded before being parsed as JSON.
                    String jsonStr = Decrypt_Utils.decode("DECRYPT_KEY_PLACEHOLDER", jsonStrDes);

                    Log.v("LoginActivity", "登录数据----------");
                    JSONObject jsonO = new JSONObject(jsonStr);
                    // getString throws when a key is missing, and the catch turns that into false.
                    // Because code and msg are set first, a later failure still lets onPostExecute
                    // show the server's code. Example: code 1000 with no data gives false, and
                    // showDialog("1000", msg) shows the "登录失败：" toast followed by msg.
                    code = jsonO.getString("code");
                    msg = jsonO.getString("msg");
                    if (code.equals("1000") && jsonO.has("data")) {//登录成功
                        JSONObject jsonObject = jsonO.getJSONObject("data");
                        uid = jsonObject.getString("uid");
                        openId = jsonObject.getString("openId");
                        oauth_token = jsonObject.getString("oauth_token");
                        oauth_token_secret = jsonObject.getString("oauth_token_secret");

                        uname = jsonObject.getString("nickname");
                        phoneNumber = jsonObject.getString("mobile");
                        emailNumber = jsonObject.getString("email");
                        userSex = jsonObject.getString("sex");
                        cash = jsonObject.getString("cash");
                        coin = jsonObject.getString("gold");
                        uface = jsonObject.getString("userface");
                        signature = jsonObject.getString("signature");// 个性签名
                        studNum = jsonObject.getString("studNum");// 学号
                        idPhoto = jsonObject.getString("idPhoto");
                        flag = true;

                    } else {
                        flag = false;
                    }
                }
            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            }
            return flag;
        }

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only progress value 1 is used. It is skipped while the activity is finishing, so no
            // dialog opens on a closing window.
            if (values[0] == 1) {
                if (!isFinishing()) {
                    // 加载对话框
                    dialog = MyPublicDialog.createLoadingDialog(LoginActivity.this);
                    dialog.show();
                }
            }
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // If the activity is finishing, the result is dropped entirely: nothing is saved and
            // no routing takes place.
            if (!isFinishing()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (result) {
                    pu.setUid(Integer.parseInt(uid));
                    pu.setOpenUid(Integer.parseInt(openId));
                    pu.setIdPhoto(idPhoto);
                    pu.setStudentNum(studNum); //保存学号
                    pu.setUname(uname); // 用户名
                    pu.setMotto(signature); //  用户 个性签名
                    pu.setUface(uface);           // 保存用户头像
                    // The saved account is read from the field again here, not taken from the
                    // value captured when the task was created.
                    pu.setAccount(et_login_email.getText().toString().trim());
                    // A missing sex value, or the literal text "null", defaults to male.
                    if (TextUtils.isEmpty(userSex) || userSex.equals("null")) {
                        userSex = "male";
                    }
                    pu.setSex(userSex);
                    pu.setBalance(cash);
                    pu.setCoin(coin);
                    pu.setPhone(phoneNumber);
                    pu.setEmail(emailNumber);
                    // The role chosen on screen becomes the saved user type, which initType and
                    // jumpIntent read later.
                    pu.setUserType(identity);     //保存身份 1--学生  2--老师
                    pu.setOauth_token(oauth_token);
                    pu.setOauth_token_secret(oauth_token_secret);
                    // The login marker is the device id followed directly by the OAuth token,
                    // Base64-encoded with DEFAULT flags, which add a trailing newline. For
                    // example, device "123" and token "ab" encode the text "123ab".
                    String devicesId = PublicUtils.getIMEI(LoginActivity.this);
                    String str = devicesId + oauth_token;
                    String encodeStr = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
                    pu.setIsLogin(encodeStr);
                    pu.setTeachingRefresh(true);
                    // 用户信息获取成功
                    handler.sendEmptyMessage(1);
                    // Routing runs before the IM login starts, so jumpIntent may already have
                    // finished the activity; the IM task is given pu, not this activity.
                    jumpIntent();//登录成功跳转

                    // 登录IM
                    new LoginImAsynTask(pu).execute();
                } else {
                    // A non-empty code goes to showDialog. A null code, from an empty reply or an
                    // exception before code was read, gives a generic toast.
                    if (!TextUtils.isEmpty(code)) {
                        showDialog(code, msg);
                    } else {
                        Toast.makeText(getApplicationContext(), "登录失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The statistics resume and pause calls are paired with the activity lifecycle.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results 1 and 2 for request 1 and result 3 for request 3 are acted on; every other
        // pair just reaches super.
        if (requestCode == 1 && resultCode == 1) {
            setResult(1);
            finish();
        } else if (requestCode == 1 && resultCode == 2) {
            setResult(2);
            finish();
        } else if (requestCode == 3 && resultCode == 3) {//动态密码登录
            // 登录成功跳转到其他界面
            jumpIntent();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 按键事件动作
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back without repeat closes the screen without setting a result. Held-key repeats and
        // every other key return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Showing dialogs are dismissed before destruction so their windows are not leaked past
        // the activity.
        if (dialog_other != null && dialog_other.isShowing()) {
            dialog_other.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
