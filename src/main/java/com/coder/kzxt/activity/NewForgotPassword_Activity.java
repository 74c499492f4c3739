package com.coder.kzxt.activity;

/** 跳转目标，本项目只声明 */
public class NewForgotPassword_Activity extends android.app.Activity {
}
