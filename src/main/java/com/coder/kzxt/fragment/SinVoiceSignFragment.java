/*
 * Reuses the whole roll-call fragment and only swaps the idle button label for R.string.tab_voice.
 */
package com.coder.kzxt.fragment;

import com.coder.kzxt.activity.R;

/**
 * 声波点名：与普通点名相同的按钮与动画，由Activity播放声波
 */
public class SinVoiceSignFragment extends NormalSignFragment {

	@Override
	protected int getStartText() {
		return R.string.tab_voice;
	}
}
