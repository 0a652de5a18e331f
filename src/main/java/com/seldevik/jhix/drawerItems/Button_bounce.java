/*
 * Damped-cosine interpolator plus a helper that plays the button_bounce animation with it and
 * blocks clicks on the view for one second.
 */
package com.seldevik.jhix.drawerItems;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;

import com.seldevik.jhix.R;

   public class Button_bounce implements Interpolator
    {
        private double mAmplitude = 1;
        private double mFrequency = 10;

        Button_bounce(double amplitude, double frequency)
        {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        /**
         * Computes 1 − e^(−t/A)·cos(F·t), which starts at 0 and settles at 1 while oscillating.
         * With A=0.1 and F=10, t=0.5 gives about 1 − 0.0067·0.284 ≈ 0.998.
         */
        public float getInterpolation(float time)
        {
            return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
		
        /**
         * The view must be a Button, or the cast throws. new Handler() needs a Looper on the
         * calling thread, and it restores clickability after 1000 ms.
         */
        public static void Bounce(final View v)
		{
			v.setClickable(false);
			  Button button=(Button)v;
			  final Animation myAnim = AnimationUtils.loadAnimation(v.getContext(), R.anim.button_bounce);
			  double value1=0.1;
			  double value2=10;
			  Button_bounce interpolator = new Button_bounce(value1, value2);
			  myAnim.setInterpolator(interpolator);
			  button.startAnimation(myAnim);
			  new Handler().postDelayed(new Runnable() {
		        public void run() {
		        	v.setClickable(true);
				  }
		      }, 1000L);
		}
		
    }
