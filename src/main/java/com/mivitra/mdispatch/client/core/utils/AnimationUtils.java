/*
 * Static helpers that run view animations. There are fixed slide-in animations loaded from
 * resources, and slide up and down variants that change a target's visibility. scrollView slides a
 * panel by its height minus a button's height. It pairs a TranslateAnimation with
 * AnimationListeners, which blocks clicks on an image while the animation runs and moves the
 * view's real layout bounds once it ends.
 */
package com.mivitra.mdispatch.client.core.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.library.util.Log;

public class AnimationUtils {

	public static void showFromLeft(Context context,ViewGroup view){
		Animation anim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.from_left_to_right);
		view.startAnimation(anim);
	}
	
	public static void showFromRight(Context context,ViewGroup view) {
		Animation anim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.from_right_to_left);
		view.startAnimation(anim);
	}
	
	/**
	 * The animation plays on view while the visibility change is applied to target, so target
	 * becomes visible as soon as the slide starts.
	 */
	public static void slideUp(Context context, ViewGroup view, final ViewGroup target) {
		Animation anim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.slide_up);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				target.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		view.startAnimation(anim);
	}

	/**
	 * Target is hidden only when the slide ends, so it stays visible for the whole animation.
	 */
	public static void slideDown(Context context, ViewGroup view, final ViewGroup target) {
		Animation anim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.slide_down);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				target.setVisibility(View.GONE);
			}
		});
		view.startAnimation(anim);
	}

	/**
	 * A TranslateAnimation only moves where the view is drawn. onAnimationEnd therefore shifts the
	 * actual layout vertically by offset, so the view stays where the animation left it.
	 */
	public static class AnimationListeners implements AnimationListener{
        View view;
        int offset;
        ImageView imageView;

        public AnimationListeners(View view,int offset,ImageView imageView){
            this.view = view;
            this.offset = offset;
            this.imageView = imageView;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            imageView.setClickable(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            int[] axe	= new int[4];
            axe[0]		= view.getLeft();
            axe[1]		= view.getTop() + offset;
            axe[2]		= view.getRight();
            axe[3]		= view.getBottom()+ offset;
            imageView.setClickable(true);
            view.layout( axe[0], axe[1], axe[2], axe[3] );

        }
    }

	/**
	 * Returns false and starts nothing unless the view sits at the expected starting position.
	 * Example: a measured height of 500 and a button height of 100 give offset 400. With slideUp
	 * false, the view must have bottom 500; it moves by -400 and ends with bottom 100. With
	 * slideUp true, it must have bottom 100 and moves back by +400.
	 */
	public static boolean scrollView(View view,View btnBook,ImageView imageView, boolean slideUp){
		int offset 	= view.getMeasuredHeight() - btnBook.getMeasuredHeight();
		Log.e("scrollView", view.getMeasuredHeight() + "-" + offset + "-" + view.getBottom() + "-" + slideUp);
		if(!slideUp){
			if(view.getMeasuredHeight() - view.getBottom() != 0){
				return false;
			}
			offset 	*= -1;
		}else {
			if (view.getBottom() + offset != view.getMeasuredHeight()) {
				return false;
			}
		}
		TranslateAnimation translateAnim = new TranslateAnimation(0,0 ,0, offset);
		translateAnim.setDuration(200);
		translateAnim.setFillEnabled(true);
		translateAnim.setAnimationListener(
				new AnimationListeners(view,offset,imageView)
		);
		
		view.startAnimation(translateAnim);
		
		return true;
	}
	
}
