/*
 * Drives two view animations. AnimationClick binds a pair of stacked like icons. A tap on the
 * visible icon grows the pair from half to full size with a bounce and blends the tint, then
 * writes the new like or rational state to ClientDatabaseHelper and redraws the list row.
 * AnimationOneClickAdd moves a TextView from a tapped spot into a history icon in three chained
 * phases: shrink, parabolic flight and a short push of the icon; values one phase computes at its
 * end are read by the next through shared arrays. Both animations ignore new taps or calls while
 * they are still running.
 */
package com.sylalix.leftover;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

public class AnimationHelperFunctions{
    /**
     * Pixels of width per millisecond of the shrink phase: a 300 px wide view shrinks over 300/1.5
     * = 200 ms.
     */
    private float vel_shrink = (float) 1.5;
    /**
     * Alpha of the flying view until the last phase fades it to zero.
     */
    private float alpha_ini = (float) 0.8;
    /**
     * Fraction of its own coordinate by which the history icon and the flying view are pushed
     * along the landing direction; 0.01 moves a view at x = 500 by at most 5 px.
     */
    private float scale_bounce = (float) 0.01;
    /**
     * Acceleration per squared step of the 0..100 flight progress; being negative, -g_acc*0.5
     * gives +0.125 on the squared term, so the path curves toward larger y, which is down on
     * screen.
     */
    private float g_acc = (float) -0.25;
    /**
     * Durations in milliseconds of the flight phase and the final push phase.
     */
    private int t_fall = 500;
    private int t_bounce = 200;

    /**
     * Reassigned on each accepted AnimationOneClickAdd call; its isRunning state is what blocks
     * overlapping calls.
     */
    AnimatorSet animatorSet = new AnimatorSet();
    private HelperFunctions helper = new HelperFunctions();

    /**
     * Template for the like animation: 50..100 is read as a percent of full size, so the icons
     * start at half size. Each AnimationClick call clones it.
     */
    private ValueAnimator animatorLike = ValueAnimator.ofFloat(50, 100);
    private int timeDurationLike = 400;

    /**
     * Binds taps on an unliked icon and a liked icon laid over each other, one VISIBLE and the
     * other INVISIBLE; a tap only acts when that holds, so the pair toggles. ID selects the
     * database row, and position selects the list item and adapter row updated after the
     * animation.
     */
    public void AnimationClick( ImageView iv_unclick, ImageView iv_click, Context context,
          Integer ID, Integer position, List<MyItem> myItems, RecyclerViewAdapter adapterRef){

        // A clone per binding keeps rows from sharing running state, while both listeners below
        // share this one animator and its isRunning guard.
        ValueAnimator animator = animatorLike.clone();

        // Read once when binding, so a later change to the preference only reaches rows bound
        // again. With it "on", a tap toggles the rational flag instead of the like.
        String rationalReport = PreferenceManager.getDefaultSharedPreferences(context).
                getString("Rational Report", "off");

        iv_unclick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!animator.isRunning()){
                    // Sizes are taken from iv_unclick in both handlers; integer division truncates
                    // first, so a 45 px width gives halfWidth 22.
                    final float halfWidth = iv_unclick.getWidth()/2;
                    final float halfHeight = iv_unclick.getHeight()/2;
                    final float x = iv_unclick.getX();
                    final float y = iv_unclick.getY();

                    // The center stays fixed while the size changes, because each frame places the
                    // top-left corner half the current size away from it.
                    final float x_center = x + halfWidth;
                    final float y_center = y + halfHeight;
                    if(iv_unclick.getVisibility()==View.VISIBLE && iv_click.getVisibility()==View.INVISIBLE){
                        // The liked icon is shown before the start and the unliked one is hidden
                        // right after it, so the grown liked icon ends up alone.
                        iv_click.setVisibility(View.VISIBLE);

                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                            public void onAnimationUpdate(ValueAnimator animation){
                                float value = (Float)animation.getAnimatedValue();
                                // scaleX is half the current width: at value 50 with halfWidth 22
                                // it is 11, giving a 22 px wide view at x_center - 11; at 100 it
                                // is 22, giving 44 px.
                                float scaleX = value*halfWidth/100;
                                float scaleY = value*halfHeight/100;
                                iv_unclick.setX(x_center - scaleX);
                                iv_unclick.setY(y_center - scaleY);
                                iv_click.setX(x_center - scaleX);
                                iv_click.setY(y_center - scaleY);

                                // The target tint is R.color.coin when the rational report is on,
                                // otherwise R.color.heart; (value-50)/50 runs the blend from white
                                // at 0 to that color at 1.
                                Integer likeColor = rationalReport.equals("on")?
                                        context.getResources().getColor(R.color.coin):
                                        context.getResources().getColor(R.color.heart);

                                Integer noLikeColor = context.getResources().getColor(R.color.white);

                                ColorStateList currColor = ColorStateList.valueOf(
                                        helper.colorTransition(noLikeColor, likeColor,
                                                (value-50)/50));

                                iv_click.setImageTintList(currColor);


                                // Both icons get the same width and height, twice the half-size,
                                // so they stay matched; fresh params carry none of the constraints
                                // set in the icons' previous params.
                                ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                                        Math.round(scaleX*2), Math.round(scaleY*2) );
                                iv_unclick.setLayoutParams(lp);
                                iv_click.setLayoutParams(lp);
                            }
                        });

                        animator.addListener(new Animator.AnimatorListener(){
                            public void onAnimationStart(Animator animation) { }
                            public void onAnimationRepeat(Animator animation) { }
                            // State is written only at the end: rational becomes "false", or the
                            // like becomes "1" both in the database and in the in-memory item.
                            public void onAnimationEnd(Animator animation) {
                                if(rationalReport.equals("on"))
                                    ClientDatabaseHelper.GetInstance().updateRational(ID, "false");
                                else{
                                    ClientDatabaseHelper.GetInstance().updateLike(ID, "1");
                                    myItems.get(position).mTags = "1";
                                }
                                // Rebinding the row lets the adapter show the stored state.
                                adapterRef.notifyItemChanged(position);
                            }
                            public void onAnimationCancel(Animator animation) { }
                        });

                        // The size settles at full with a bounce over the 400 ms of
                        // timeDurationLike.
                        animator.setInterpolator(new BounceInterpolator());
                        animator.setDuration(timeDurationLike);
                        animator.start();
                        iv_unclick.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Mirror of the handler above for the liked icon: it grows the unliked icon back in, tints
        // from pink to white and stores the opposite state.
        iv_click.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!animator.isRunning()){
                    final float halfWidth = iv_unclick.getWidth()/2;
                    final float halfHeight = iv_unclick.getHeight()/2;
                    final float x = iv_unclick.getX();
                    final float y = iv_unclick.getY();

                    final float x_center = x + halfWidth;
                    final float y_center = y + halfHeight;
                    if(iv_click.getVisibility()==View.VISIBLE && iv_unclick.getVisibility()==View.INVISIBLE){
                        iv_unclick.setVisibility(View.VISIBLE);

                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                            public void onAnimationUpdate(ValueAnimator animation){
                                float value = (Float)animation.getAnimatedValue();
                                float scaleX = value*halfWidth/100;
                                float scaleY = value*halfHeight/100;
                                iv_click.setX(x_center - scaleX);
                                iv_click.setY(y_center - scaleY);
                                iv_unclick.setX(x_center - scaleX);
                                iv_unclick.setY(y_center - scaleY);

                                Integer noLikeColor = context.getResources().getColor(R.color.pink);
                                Integer likeColor = context.getResources().getColor(R.color.white);

                                // (value-50)/50 maps 50..100 to 0..1, which blends the pink of
                                // the like into white.
                                ColorStateList currColor = ColorStateList.valueOf(
                                        helper.colorTransition(noLikeColor, likeColor,
                                                (value-50)/50));

                                iv_click.setImageTintList(currColor);


                                ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                                        Math.round(scaleX*2), Math.round(scaleY*2) );
                                iv_click.setLayoutParams(lp);
                                iv_unclick.setLayoutParams(lp);
                            }
                        });

                        animator.addListener(new Animator.AnimatorListener(){
                            public void onAnimationStart(Animator animation) { }
                            public void onAnimationRepeat(Animator animation) { }
                            // Reverse of the writes above: rational becomes "true", or the like
                            // becomes "0".
                            public void onAnimationEnd(Animator animation) {
                                if(rationalReport.equals("on"))
                                    ClientDatabaseHelper.GetInstance().updateRational(ID, "true");
                                else{
                                    ClientDatabaseHelper.GetInstance().updateLike(ID, "0");
                                    myItems.get(position).mTags = "0";
                                }
                                adapterRef.notifyItemChanged(position);
                            }
                            public void onAnimationCancel(Animator animation) { }
                        });

                        animator.setInterpolator(new BounceInterpolator());
                        animator.setDuration(timeDurationLike);
                        animator.start();
                        iv_click.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    public void AnimationOneClickAdd(int x_ini, int y_ini, int width, int height,
                         int backgroundColor, Activity activity, TextView iv_play, ImageView iv_history){
        // Calls made while the previous set runs are dropped, not queued.
        if(!animatorSet.isRunning()){
            animatorSet = new AnimatorSet();

            // All three phases count 0..100, so the formulas read value/100 as a fraction and
            // value/50 as a half.
            ValueAnimator animator1 = ValueAnimator.ofFloat(0, 100);
            ValueAnimator animator2 = ValueAnimator.ofFloat(0, 100);
            ValueAnimator animator3 = ValueAnimator.ofFloat(0, 100);

            // Its height is subtracted from getLocationOnScreen results to turn them into the
            // values passed to setY.
            View statusBarView = activity.findViewById(android.R.id.statusBarBackground);

            // One-element-per-axis arrays let the listeners share values. Results computed when
            // one phase ends are read by the next phase.
            final float[] x_parabola_final = new float[2];
            final float[] y_parabola_final = new float[2];
            final float[] pos_history_dest = new float[2];
            // Where the flying view rests at landing, fixed when the push phase starts.
            final float[] play_position_pinned = new float[2];
            // Unit vector of the flight's velocity at landing, set when the flight ends and read
            // by the push phase.
            final float[] directionMoveFinal = new float[2];

            // Reused buffer for the getLocationOnScreen results of both views.
            final int[] position_temp = new int[2];

            animator1.addListener(new Animator.AnimatorListener(){
                // Resets the view to the tapped area, with its text cleared and partial alpha,
                // before it shrinks.
                public void onAnimationStart(Animator animation) {
                    iv_play.setText("");
                    iv_play.setX(x_ini);
                    iv_play.setY(y_ini - statusBarView.getHeight());
                    iv_play.setWidth(width);
                    iv_play.setHeight(height);
                    iv_play.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));
                    iv_play.setAlpha(alpha_ini);
                    iv_play.setVisibility(View.VISIBLE);
                }

                // getLocationOnScreen reports the visible, scaled corner. Scaling is about the
                // center, so that corner sits width*0.5*(1-scaleX) right of the unscaled one;
                // subtracting it gives what setX expects. For a 300 px view at scale 1/6 the
                // correction is 125 px.
                public void onAnimationEnd(Animator animation) {
                    iv_play.getLocationOnScreen(position_temp);
                    float scaleX = iv_play.getScaleX();
                    float scaleY = iv_play.getScaleY();
                    x_parabola_final[0] = position_temp[0] - (width * 0.5f * (1 - scaleX));
                    y_parabola_final[0] = position_temp[1] - (height * 0.5f * (1 - scaleY)) -
                            statusBarView.getHeight();
                    iv_history.getLocationOnScreen(position_temp);
                    // The landing x sits 41% of the history icon's width into it, with the same
                    // scale correction; the landing y is the icon's top.
                    x_parabola_final[1] = position_temp[0] - (width * 0.5f * (1 - scaleX)) +
                            (iv_history.getWidth() * 0.41f);
                    y_parabola_final[1] = position_temp[1] - statusBarView.getHeight();
                }

                public void onAnimationRepeat(Animator animation) { }
                public void onAnimationCancel(Animator animation) { }
            });

            animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                public void onAnimationUpdate(ValueAnimator animation){
                    Float value = (Float)animation.getAnimatedValue();
                    // Scale X goes from 1 to height*0.5/width and scale Y from 1 to 0.5, so the
                    // view ends as a square of side height/2: a 300 by 100 px view ends 50 by 50.
                    iv_play.setScaleX(1 - (1 - (float) height *0.5f/(float) width) * value/100);
                    iv_play.setScaleY(1 - 0.5f*value/100);
                }
            });

            // The duration is width/vel_shrink ms with a floor of 1: a width of 1 gives 0.67,
            // which is raised to 1.
            animator1.setDuration(((float)width/vel_shrink) < 1?1:Math.round((float)width/vel_shrink));

            animator2.addListener(new Animator.AnimatorListener(){
                public void onAnimationStart(Animator animation) {
                    iv_play.setX(x_parabola_final[0]);
                    iv_play.setY(y_parabola_final[0]);
                    iv_play.setVisibility(View.VISIBLE);
                }

                // Pins the view on the target computed when the shrink ended; the next phase reads
                // that point as the resting place.
                public void onAnimationEnd(Animator animation) {
                    iv_play.setX(x_parabola_final[1]);
                    iv_play.setY(y_parabola_final[1]);

                    // Velocity per progress step at landing, the derivative of the update path at
                    // value 100: dx/dv is constant, and dy/dv = -g_acc*v + b equals b - 100*g_acc
                    // there.
                    float parabola_ini_final = (x_parabola_final[1]-x_parabola_final[0])/100;
                    // vertical velocity at the end of the fall
                    float parabola_acc_final = (y_parabola_final[1]-y_parabola_final[0])/100 + g_acc*0.5f*100
                            - g_acc * 100;

                    // Normalizing to length 1 keeps the push of the last phase the same size
                    // whatever the flight speed.
                    float distance = (float)Math.sqrt(parabola_ini_final*parabola_ini_final +
                            parabola_acc_final * parabola_acc_final);

                    directionMoveFinal[0] = parabola_ini_final/distance;
                    directionMoveFinal[1] = parabola_acc_final/distance;
                }

                public void onAnimationRepeat(Animator animation) { }
                public void onAnimationCancel(Animator animation) { }
            });

            animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                public void onAnimationUpdate(ValueAnimator animation){
                    Float value = (Float)animation.getAnimatedValue();

                    // The coefficients make the path end on the target: at value 100,
                    // -g_acc*0.5*10000 + (y1-y0) + g_acc*50*100 + y0 = y1, since the two g_acc
                    // terms cancel.
                    float parabola_ini_final = (x_parabola_final[1]-x_parabola_final[0])/100;
                    float parabola_acc_final = (y_parabola_final[1]-y_parabola_final[0])/100 +
                            g_acc*0.5f*100;

                    // x moves linearly with progress while y adds a squared term, tracing a
                    // parabola.
                    float x = value*parabola_ini_final + x_parabola_final[0];
                    float y = -g_acc*0.5f*value*value + value*parabola_acc_final + y_parabola_final[0];

                    iv_play.setX(x);
                    iv_play.setY(y);
                }
            });

            animator2.setInterpolator(new LinearInterpolator());
            animator2.setDuration(t_fall);

            animator3.addListener(new Animator.AnimatorListener(){
                public void onAnimationStart(Animator animation) {
                    // The icon's position is captured now, so the push is measured from where it
                    // stands when this phase begins.
                    pos_history_dest[0] = iv_history.getX();
                    pos_history_dest[1] = iv_history.getY();

                    play_position_pinned[0] = x_parabola_final[1];
                    play_position_pinned[1] = y_parabola_final[1];
                }

                public void onAnimationEnd(Animator animation) {
                    iv_history.setImageTintList(ColorStateList.valueOf(
                            activity.getResources().getColor(R.color.navigation_unclick)) );
                    iv_play.setVisibility(View.INVISIBLE);
                    // Refreshes the pager's pages once the added item has landed.
                    MainActivity.viewPager.getAdapter().notifyDataSetChanged();
                }

                public void onAnimationRepeat(Animator animation) { }
                public void onAnimationCancel(Animator animation) { }
            });


            animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                public void onAnimationUpdate(ValueAnimator animation){
                    Float value = (Float)animation.getAnimatedValue();

                    Integer unClickedColor = activity.getResources().
                            getColor(R.color.navigation_unclick);

                    Integer clickedColor = backgroundColor;

                    // First half: the tint blends toward the background color, the flying view
                    // fades from alpha_ini to 0, and both views are pushed by up to scale_bounce
                    // of their coordinates. With a direction x of 0.6, a view at 500 reaches
                    // 500*(1 + 0.6*0.01) = 503 at value 50.
                    if(value < 50) {
                        iv_history.setImageTintList(ColorStateList.valueOf(
                                helper.colorTransition(unClickedColor, clickedColor, value / 50) ) );
                        iv_play.setAlpha(alpha_ini*((50-value)/50));
                        iv_history.setX(pos_history_dest[0] * (1 + directionMoveFinal[0] * scale_bounce * value/50));
                        iv_history.setY(pos_history_dest[1] * (1 + directionMoveFinal[1] * scale_bounce * value/50));
                        iv_play.setX(play_position_pinned[0] * (1 + directionMoveFinal[0] * scale_bounce * value/50));
                        iv_play.setY(play_position_pinned[1] * (1 + directionMoveFinal[1] * scale_bounce * value/50));
                    }
                    else{
                        // Second half: the tint returns and the icon moves back, reaching its
                        // captured position at value 100; the flying view is no longer moved or
                        // faded.
                        iv_history.setImageTintList(ColorStateList.valueOf(
                                helper.colorTransition(clickedColor, unClickedColor, (value - 50) / 50) ) );
                        iv_history.setX(pos_history_dest[0] * (1 + directionMoveFinal[0] * scale_bounce * (100 - value)/50));
                        iv_history.setY(pos_history_dest[1] * (1 + directionMoveFinal[1] * scale_bounce * (100 - value)/50));
                    }
                }
            });

            animator3.setInterpolator(new LinearInterpolator());
            animator3.setDuration(t_bounce);

            // Sequential play runs each phase's onAnimationEnd before the next phase's
            // onAnimationStart, which the shared arrays depend on.
            animatorSet.playSequentially(animator1, animator2, animator3);

            animatorSet.start();
        }

    }
}
