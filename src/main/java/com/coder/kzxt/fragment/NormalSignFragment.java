/*
 * Drives the roll-call button, its spinning ring and the layer of signed-in faces. One animating
 * flag holds the state. startAnimal and stopAnimal set it and call showAnimal, which repaints only
 * once the view exists; onCreateView replays the flag so a state set earlier is not lost. Clicks
 * flip the state and then call the optional IOnClickCallback. The host pushes face URLs in through
 * startRandomTextView.
 */
package com.coder.kzxt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.activity.R;
import com.coder.kzxt.activity.SignManageActivityNew;
import com.coder.kzxt.interfaces.IOnClickCallback;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Random;

/**
 * 普通点名：点名按钮、点名中的雷达动画、随机位置显示已签到人的头像
 */
public class NormalSignFragment extends Fragment {
	private IOnClickCallback callback;
	private TextView signBtn;
	private ImageView signAnim;
	private FrameLayout signFaces;
	private boolean animating;// 可能在界面创建前就被调用
	private final Random random = new Random();

	public void setOnClickCallback(IOnClickCallback callback) {
		this.callback = callback;
	}

	/** 未点名时按钮上的文字 */
	protected int getStartText() {
		// Subclasses override this to change only the idle label; the running label stays
		// R.string.signing.
		return R.string.start;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A non-empty signNumber argument means a roll call is already running. The host must then
		// be a SignManageActivityNew, or the cast throws.
		super.onCreate(savedInstanceState);
		// 进入正在进行的点名时，开始获取签到人列表
		if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("signNumber"))) {
			((SignManageActivityNew) getActivity()).StartSignListActionAsyncTask();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sign_middle_animation_layout, container, false);
		signBtn = (TextView) view.findViewById(R.id.sign_btn);
		signAnim = (ImageView) view.findViewById(R.id.sign_anim);
		signFaces = (FrameLayout) view.findViewById(R.id.sign_faces);
		signBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The visual state is toggled first; the host is told afterwards, only if a
				// callback is set.
				if (animating) {
					stopAnimal();
				} else {
					startAnimal();
				}
				if (callback != null) {
					callback.onClickCallback();
				}
			}
		});
		// Applies a state set by startAnimal or stopAnimal before the view existed.
		showAnimal();
		return view;
	}

	public void startAnimal() {
		animating = true;
		showAnimal();
	}

	public void stopAnimal() {
		animating = false;
		showAnimal();
	}

	private void showAnimal() {
		// Before onCreateView only the flag changes; the views are painted later.
		if (signBtn == null) {
			return;
		}
		signBtn.setText(animating ? R.string.signing : getStartText());
		signBtn.setBackgroundResource(animating ? R.drawable.sign_teacher_start : R.drawable.sign_teacher_no_start);
		if (animating) {
			// The pivot at half width and half height spins the ring about its centre, one turn
			// every 2000 ms, repeating until cleared.
			RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(2000);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setInterpolator(new LinearInterpolator());
			signAnim.setVisibility(View.VISIBLE);
			signAnim.startAnimation(rotate);
		} else {
			// clearAnimation stops the repeating rotation before the ring is hidden.
			signAnim.clearAnimation();
			signAnim.setVisibility(View.INVISIBLE);
		}
	}

	/** 在随机位置显示刚签到的人的头像 */
	public void startRandomTextView(List<String> faces) {
		if (signFaces == null) {
			return;
		}
		// Earlier faces are removed, so each call shows exactly the list passed in.
		signFaces.removeAllViews();
		// 44 dp in pixels; on a screen with density 3.0 this is 132 px.
		int size = (int) (44 * getResources().getDisplayMetrics().density);
		for (String face : faces) {
			ImageView faceView = new ImageView(getActivity());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
			// nextInt needs a positive bound, so Math.max keeps it at least 1. Before layout, or
			// when the layer is no wider than a face, the margin is 0. Example: width 500 and size
			// 132 give a left margin from 0 to 367.
			params.leftMargin = random.nextInt(Math.max(1, signFaces.getWidth() - size));
			params.topMargin = random.nextInt(Math.max(1, signFaces.getHeight() - size));
			signFaces.addView(faceView, params);
			// Positions are independent random draws, so faces may overlap.
			ImageLoader.getInstance().displayImage(face, faceView, ImageLoaderOptions.headerOptions);
		}
	}
}
