/*
 * Sets a TextView's text and starts the title_anim animation on it, loading the animation fresh on
 * each call.
 */
package com.cyvoria.cgg.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cyvoria.cgg.staff.R;

public class MyAnimation {
	public static void updateTitle(TextView title, String text, Context context){
		title.setText(text);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.title_anim);
    	// An infinite repeat count keeps the title animating until the view's animation is stopped
    	// or replaced.
    	animation.setRepeatCount(Animation.INFINITE);
    	title.startAnimation(animation);
	}
}
