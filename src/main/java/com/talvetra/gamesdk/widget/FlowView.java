/*
 * Runs a draggable floating widget inside a window managed by WindowManager: a main icon that
 * opens into a left or right panel with personal-center and feedback buttons, slides off to a
 * screen edge after idling, and shows red dots driven by three integer switches. Touch events
 * update rawX/rawY and feed one snapFrom* method chosen by logoPlaceType; these write the window
 * LayoutParams and, on release, snap x to an edge and set sideType and leftShow. updatePosition
 * then treats the gesture as a tap or a drag. The flags hidden, animating, expanded and
 * clickUnfold are shared by the touch, animation and auto-hide paths and gate one another. Red-dot
 * state lives in the switch fields and in a DropzoneInfo object saved through
 * SharedPreferencesUtil.
 */
package com.talvetra.gamesdk.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.DropzoneInfo;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;

/**
 * 悬浮View，可以拖拽，收放，显示与隐藏
 */

public class FlowView extends LinearLayout implements View.OnClickListener, DropzoneCallback {

    /**
     * Cast to Activity wherever screen size is needed, so it must be an Activity or those casts
     * throw.
     */
    private Context context = null;

    private ImageView mainIcon = null;

    private ImageView leftArrow = null;

    private ImageView leftPersonalCenter = null;

    private ImageView leftFeedback = null;

    private RelativeLayout leftDropLayout = null;

    private ImageView rightArrow = null;

    private ImageView rightPersonalCenter = null;

    private ImageView rightFeedback = null;

    private RelativeLayout rightDropLayout = null;
    //每个区域的红点
    private ImageView feedbackRedPointLeft;
    private ImageView personalCenterRedPointLeft;


    private ImageView feedbackRedPointRight;
    private ImageView personalCenterRedPointRight;

    //收缩起来后，左右收缩后外部小红点
    private ImageView outsideRedPoint;
    //悬浮窗根布局
    private View rootView = null;

    /**
     * Touch point inside the view at ACTION_DOWN; subtracting it from the raw coordinates keeps
     * the grabbed spot under the finger rather than jumping the window's corner there.
     */
    private float touchStartX;

    private float touchStartY;

    /**
     * Latest screen-absolute touch coordinates, refreshed on every event before the snap methods
     * read them.
     */
    private float rawX;

    private float rawY;

    //悬浮窗根布局
    private View rootLayout = null;

    private View.OnKeyListener keyListener = null;

    /**
     * Recomputed on each ACTION_MOVE against a 15 px threshold; together with touchUp it separates
     * a tap from a drag in updatePosition.
     */
    private boolean touchMoved = false;

    private boolean touchUp = false;

    /**
     * True while a side panel is open; onTouchEvent then returns false, so the window cannot be
     * dragged.
     */
    private boolean expanded = false;

    //是否点击展开
    private boolean clickUnfold = false;

    /**
     * 0 means collapsed, 1 the left panel and 2 the right panel; set by the snap methods on
     * release and passed to setViewVisible by showFloatView.
     */
    private int sideType = 0;

    private WindowManager.LayoutParams layoutParams = null;

    private WindowManager windowManager = null;
    //是否显示在左边
    private boolean leftShow = true;
    //是否已经隐藏
    private boolean hidden = false;

    //隐藏状态下外部view
    private RelativeLayout hideLeftLayout;
    private RelativeLayout hideRightLayout;
    private ImageView hideLeftRedPoint;
    private ImageView hideRightRedPoint;

    /**
     * The three switches use 2 for a pending red dot and 1 for cleared, as read by hasRedPoint and
     * written by the hide methods.
     */
    private int feedBackRedpointSwitch;
    private int msgCenterRedpointSwitch;
    private int jifenMallRedpointSwitch;

    private AutoHideController autoHideController;

    /**
     * Set when a show or hide animation starts and cleared when it ends; updatePosition ignores
     * taps and moves while it is true.
     */
    private boolean animating = false;//正在执行动画

    /**
     * Chooses which snapFrom* method interprets touch coordinates, since each measures x and y
     * from a different screen reference.
     */
    private MDKLogoPlaceType logoPlaceType;

    /**
     * The order matters: views must be inflated before listeners are bound, and restorePosition
     * only writes into the passed params without pushing them to the window manager. The auto-hide
     * countdown starts as soon as the view is built.
     */
    public FlowView(Context context, WindowManager.LayoutParams lp, WindowManager mWindowManager, MDKLogoPlaceType type) {
        super(context);
        this.context = context;
        this.layoutParams = lp;
        this.logoPlaceType = type;
        this.windowManager = mWindowManager;
        initViews();
        bindClickListeners();
        restorePosition();
        autoHideController = new AutoHideController(this, context);
        //开始延迟
        autoHideController.startAutoHide();
    }

    /**
     * 恢复到上一次的位置
     */
    private void restorePosition() {
        // A stored y other than 0 is shifted up by half the screen height; e.g. stored 900 on a
        // 1600 px screen gives y = 100. A stored 0 is kept as is.
        leftShow = SharedPreferencesUtil.getBooleanValue(context, "dropzone_left_show", true);
        layoutParams.x = SharedPreferencesUtil.getIntValue(context, "dropzone_locationX", 0);
        layoutParams.y = SharedPreferencesUtil.getIntValue(context, "dropzone_locationY", 0);
        if (layoutParams.y != 0) {
            layoutParams.y = layoutParams.y - SDKKit.getHeight((Activity) context) / 2;
        }
    }

    /**
     * 初始化view
     */
    private void initViews() {
        MoMoLog.i("init------");
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //加载布局
        rootView = layoutInflater.inflate(MResource.getIdByName(context, "layout", "mdk_dropzone_layout"), this);
        rootLayout = (RelativeLayout) rootView.findViewById(MResource.getIdByName(context, "id", "mdk_dropzone_layout"));
        //左边布局,默认显示左边
        leftDropLayout = (RelativeLayout) rootView
                .findViewById(MResource.getIdByName(context, "id", "mdk_drop_left"));
        leftDropLayout.setVisibility(VISIBLE);
        mainIcon = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "mdk_drop_imageView1"));
        leftArrow = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "mdk_left_drop_left_arrow"));
        leftPersonalCenter = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id",
                "mdk_left_drop_persion_center"));
        leftFeedback = (ImageView) rootView
                .findViewById(MResource.getIdByName(context, "id", "mdk_dleft_rop_feedback"));
        //右边
        rightDropLayout = (RelativeLayout) rootView.findViewById(MResource.getIdByName(context, "id",
                "mdk_drop_right"));
        rightDropLayout.setVisibility(GONE);
        rightArrow = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id",
                "mdk_right_drop_right_arrow"));
        rightPersonalCenter = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id",
                "mdk_right_drop_persion_center"));
        rightFeedback = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id",
                "mdk_right_drop_feedback"));
        //外部红点
        outsideRedPoint = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id",
                "mdk_outside_all_redpoint"));
        //气泡红点
        personalCenterRedPointLeft = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "mdk_personal_center_redpoint_left"));
        personalCenterRedPointRight = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "mdk_personal_center_redpoint_right"));
        feedbackRedPointLeft = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "mdk_feedback_redpoint_left"));
        feedbackRedPointRight = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "mdk_feedback_redpoint_right"));

        //隐藏状态下的view
        hideLeftLayout = (RelativeLayout) rootView.findViewById(MResource.getIdByName(context, "id", "mdk_dropzone_hide_left_layout"));
        hideRightLayout = (RelativeLayout) rootView.findViewById(MResource.getIdByName(context, "id", "mdk_dropzone_hide_right_layout"));
        hideLeftRedPoint = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "mdk_dropzone_hide_left_redpoint"));
        hideRightRedPoint = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "mdk_dropzone_hide_right_redpoint"));
        // hidden is still false here, so this applies the collapsed state: icon visible, both
        // panels gone.
        setViewVisible(0);
        MoMoLog.i("init------complete");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * 重新绑定点击事件
     */
    public void setOnClickListener() {
        // Public entry point to re-attach this view as click handler on all six panel buttons.
        bindClickListeners();
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        leftArrow.setOnClickListener(this);
        leftPersonalCenter.setOnClickListener(this);
        leftFeedback.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        rightPersonalCenter.setOnClickListener(this);
        rightFeedback.setOnClickListener(this);
    }

    //自定义按键监听
    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        // Stores the listener in a field instead of passing it to the superclass; onKeyDown and
        // dispatchKeyEvent use it only for the back key.
        MoMoLog.i("setOnKeyListener-----");
        keyListener = l;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed whenever a listener is set, whatever the listener returns;
        // other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MoMoLog.i("onKeyDown====");
            if (keyListener != null) {
                keyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Any touch pauses auto-hide; it restarts on ACTION_UP, or through onClick when a panel is
        // open, since the early return below skips ACTION_UP.
        autoHideController.stopAutoHide();
        if (expanded) {
            return false;
        }
        rawX = event.getRawX();
        rawY = event.getRawY();
        float touchX = event.getX();
        float touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts as an untouched tap until movement proves otherwise.
                touchMoved = false;
                touchUp = false;
                touchStartX = touchX;
                touchStartY = touchY;
                MoMoLog.i("x = " + rawX + ", y = " + rawY + ",mTouchStartX = " + touchStartX
                        + touchStartX + ",mTouchStartY = " + touchStartY);
                break;
            case MotionEvent.ACTION_MOVE:
                touchUp = false;
                //如果目前已经隐藏，则不需要更新位置
                if (!hidden) {
                    if (logoPlaceType == MDKLogoPlaceType.MDKLogoPlaceLeftUpper) {
                        snapFromLeftUpper(0);
                    } else if (logoPlaceType == MDKLogoPlaceType.MDKLogoPlaceRightUpper) {
                        snapFromRightUpper(0);
                    } else if (logoPlaceType == MDKLogoPlaceType.MDKLogoPlaceRightLower) {
                        snapFromRightLower(0);
                    } else if (logoPlaceType == MDKLogoPlaceType.MDKLogoPlaceLeftLower) {
                        snapFromLeftLower(0);
                    } else if (logoPlaceType == MDKLogoPlaceType.MDKLogoPlaceLeftCenter) {
                        snapFromLeftCenter(0);
                    }
                }
                // Measured from the down point each time, so a finger that drifts back under 15 px
                // becomes a tap again; e.g. start x 20, now 30 is a tap, now 36 is a drag.
                if (Math.abs(touchStartX - touchX) >= 15 || Math.abs(touchStartY - touchY) >= 15) {
                    touchMoved = true;
                } else {
                    touchMoved = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                autoHideController.startAutoHide();
                touchUp = true;
                // Runs even when hidden; the snap may still change layoutParams and leftShow,
                // while updatePosition decides whether to show the view.
                if (logoPlaceType == MDKLogoPlaceType.MDKLogoPlaceLeftUpper) {
                    snapFromLeftUpper(1);
                } else if (logoPlaceType == MDKLogoPlaceType.MDKLogoPlaceRightUpper) {
                    snapFromRightUpper(1);
                } else if (logoPlaceType == MDKLogoPlaceType.MDKLogoPlaceRightLower) {
                    snapFromRightLower(1);
                } else if (logoPlaceType == MDKLogoPlaceType.MDKLogoPlaceLeftLower) {
                    snapFromLeftLower(1);
                } else if (logoPlaceType == MDKLogoPlaceType.MDKLogoPlaceLeftCenter) {
                    snapFromLeftCenter(1);
                }
                // Cleared so stale offsets do not carry into the next gesture.
                touchStartX = 0;
                touchStartY = 0;
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        MoMoLog.i("dispatchKeyEvent======");
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            MoMoLog.i("dispatchKeyEvent----");
            if (keyListener != null) {
                keyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 从左上角开始移动
     */
    private void snapFromLeftUpper(int type) {
        // Position is measured from the left and top edges: finger raw x minus grab offset, e.g.
        // rawX 700 with touchStartX 40 gives x = 660.
        int left = (int) (rawX - touchStartX);

        int top = (int) (rawY - touchStartY);
        layoutParams.x = left;
        layoutParams.y = top;
        MoMoLog.i("lp.x = " + layoutParams.x + ",lp.y = " + layoutParams.y
                + "   更新浮动窗口位置参数 ");

        // 如果手指离开屏幕时
        if (type == 1) {
            float screenWith = SDKKit.getWidth((Activity) context);
            float scrrenHeight = SDKKit.getHeight((Activity) context);
            float harfW = screenWith / 2;
            float harfH = scrrenHeight / 2;
            MoMoLog.i("lp.x = " + layoutParams.x + ", lp.y = " + layoutParams.y + ",harfW = "
                    + harfW + " ,harfH=" + harfH + ",screenWith = " + screenWith
                    + ",scrrenHeight=" + scrrenHeight);
            // 上半屏幕
            if (layoutParams.x < harfW && layoutParams.y < harfH) {
                layoutParams.x = 0;
                sideType = 1;
                leftShow = true;
                // 右半屏幕
            } else if (layoutParams.x >= harfW && layoutParams.y < harfH) {
                layoutParams.x = (int) screenWith;
                sideType = 2;
                leftShow = false;
                //左半屏幕下半边
            } else if (layoutParams.x < harfW && layoutParams.y >= harfH) {
                layoutParams.x = 0;
                sideType = 1;
                leftShow = true;
                //右半屏幕下半边
            } else if (layoutParams.x >= harfW && layoutParams.y >= harfH) {
                layoutParams.x = (int) screenWith;
                sideType = 2;
                leftShow = false;
            }
        }
        // Called on every move and release; updatePosition decides whether to push the params or
        // open the panel.
        updatePosition();
    }


    /**
     * 右上角
     * @param type
     */
    private void snapFromRightUpper(int type) {
        float screenWith = SDKKit.getWidth((Activity) context);
        // x is measured from the right edge, e.g. width 1080, rawX 900, touchStartX 40 gives x =
        // 140.
        int right = (int) (screenWith - rawX - touchStartX);
        int top = (int) (rawY - touchStartY);
        layoutParams.x = right;
        layoutParams.y = top;
        MoMoLog.i("lp.x = " + layoutParams.x + ",lp.y = " + layoutParams.y
                + "   更新浮动窗口位置参数 " + "right=" + right + "  ,x =" + rawX);

        // 如果手指离开屏幕时
        if (type == 1) {
            float scrrenHeight = SDKKit.getHeight((Activity) context);
            float harfW = screenWith / 2;
            float harfH = scrrenHeight / 2;
            // With x taken from the right, 1080 - 140 = 940 is not below 540, so x becomes 0 with
            // sideType 2 and leftShow false; an x whose distance from the left edge is under half
            // the width becomes the full width with sideType 1.
            if ((screenWith - layoutParams.x < harfW) && layoutParams.y < harfH) {
                layoutParams.x = (int) screenWith;
                sideType = 1;
                leftShow = true;
            } else if ((screenWith - layoutParams.x >= harfW) && layoutParams.y < harfH) {
                layoutParams.x = 0;
                sideType = 2;
                leftShow = false;
            } else if (((screenWith - layoutParams.x) < harfW) && (layoutParams.y >= harfH)) {
                layoutParams.x = (int) screenWith;
                sideType = 1;
                leftShow = true;
            } else if (((screenWith - layoutParams.x) >= harfW) && (layoutParams.y >= harfH)) {
                layoutParams.x = 0;
                sideType = 2;
                leftShow = false;
            }
        }
        //更新位置
        updatePosition();
    }

    /**
     * 从右下角
     * @param type
     */
    private void snapFromRightLower(int type) {
        float screenWith = SDKKit.getWidth((Activity) context);
        float scrrenHeight = SDKKit.getHeight((Activity) context);
        // x is measured from the right edge and y from the bottom, e.g. height 1600, rawY 1200,
        // touchStartY 30 gives y = 370.
        int right = (int) (screenWith - rawX - touchStartX);
        int bottom = (int) (scrrenHeight - rawY - touchStartY);
        layoutParams.x = right;
        layoutParams.y = bottom;
        MoMoLog.i("lp.x = " + layoutParams.x + ",lp.y = " + layoutParams.y
                + "   更新浮动窗口位置参数 ");
        // 如果手指离开屏幕时
        if (type == 1) {
            float harfW = screenWith / 2;
            float harfH = scrrenHeight / 2;
            MoMoLog.i("lp.x = " + layoutParams.x + ", lp.y = " + layoutParams.y + ",harfW = "
                    + harfW + " ,harfH=" + harfH + ",screenWith = " + screenWith
                    + ",scrrenHeight=" + scrrenHeight);
            // 上半屏幕
            if ((screenWith - layoutParams.x < harfW) && (scrrenHeight - layoutParams.y < harfH)) {
                layoutParams.x = (int) screenWith;
                sideType = 1;
                leftShow = true;
                // 右半屏幕
            } else if (screenWith - layoutParams.x >= harfW && scrrenHeight - layoutParams.y < harfH) {
                layoutParams.x = 0;
                sideType = 2;
                leftShow = false;
                //左半屏幕下半边
            } else if ((screenWith - layoutParams.x < harfW) && (scrrenHeight - layoutParams.y >= harfH)) {
                layoutParams.x = (int) screenWith;
                sideType = 1;
                leftShow = true;
                //右半屏幕下半边
            } else if ((screenWith - layoutParams.x >= harfW) && (scrrenHeight - layoutParams.y >= harfH)) {
                layoutParams.x = 0;
                sideType = 2;
                leftShow = false;
            }
        }
        //更新位置
        updatePosition();
    }

    /**
     * 左下角
     * @param type
     */
    private void snapFromLeftLower(int type) {
        float scrrenHeight = SDKKit.getHeight((Activity) context);
        // x is measured from the left and y from the bottom, e.g. height 1600, rawY 1000,
        // touchStartY 50 gives y = 550.
        int left = (int) (rawX - touchStartX);
        int bottom = (int) (scrrenHeight - rawY - touchStartY);
        layoutParams.x = left;
        layoutParams.y = bottom;
        MoMoLog.i("lp.x = " + layoutParams.x + ",lp.y = " + layoutParams.y
                + "   更新浮动窗口位置参数 ");

        // 如果手指离开屏幕时
        if (type == 1) {
            float screenWith = SDKKit.getWidth((Activity) context);
            float harfW = screenWith / 2;
            float harfH = scrrenHeight / 2;
            MoMoLog.i("lp.x = " + layoutParams.x + ", lp.y = " + layoutParams.y + ",harfW = "
                    + harfW + " ,harfH=" + harfH + ",screenWith = " + screenWith
                    + ",scrrenHeight=" + scrrenHeight);
            // 上半屏幕
            if ((layoutParams.x < harfW) && (scrrenHeight - layoutParams.y < harfH)) {
                layoutParams.x = 0;
                sideType = 1;
                leftShow = true;
                // 右半屏幕
            } else if (layoutParams.x >= harfW && scrrenHeight - layoutParams.y < harfH) {
                layoutParams.x = (int) screenWith;
                sideType = 2;
                leftShow = false;
                //左半屏幕下半边
            } else if ((layoutParams.x < harfW) && (scrrenHeight - layoutParams.y >= harfH)) {
                layoutParams.x = 0;
                sideType = 1;
                leftShow = true;
                //右半屏幕下半边
            } else if ((layoutParams.x >= harfW) && (scrrenHeight - layoutParams.y >= harfH)) {
                layoutParams.x = (int) screenWith;
                sideType = 2;
                leftShow = false;
            }
        }
        //更新位置
        updatePosition();
    }

    /**
     * 左中位置
     * @param type
     */
    private void snapFromLeftCenter(int type) {
        float scrrenHeight = SDKKit.getHeight((Activity) context);
        int left = (int) (rawX - touchStartX);
        // y is the finger's offset from the vertical center without subtracting the grab offset,
        // e.g. height 1600 and rawY 1000 give y = 200.
        int center = (int) (rawY - scrrenHeight / 2);
        layoutParams.x = left;
        layoutParams.y = center;
        // 如果手指离开屏幕时
        if (type == 1) {
            float screenWith = SDKKit.getWidth((Activity) context);
            float harfW = screenWith / 2;
            float harfH = scrrenHeight / 2;
            // 上半屏幕
            if ((layoutParams.x < harfW) && (scrrenHeight - layoutParams.y < harfH)) {
                layoutParams.x = 0;
                sideType = 1;
                leftShow = true;
                // 右半屏幕
            } else if (layoutParams.x >= harfW && scrrenHeight - layoutParams.y < harfH) {
                layoutParams.x = (int) screenWith;
                sideType = 2;
                leftShow = false;
                //左半屏幕下半边
            } else if ((layoutParams.x < harfW) && (scrrenHeight - layoutParams.y > harfH)) {
                layoutParams.x = 0;
                sideType = 1;
                leftShow = true;
                //右半屏幕下半边
            } else if ((layoutParams.x >= harfW) && (scrrenHeight - layoutParams.y >= harfH)) {
                layoutParams.x = (int) screenWith;
                sideType = 2;
                leftShow = false;
            }
        }
        //更新位置
        updatePosition();
    }

    /**
     * 更新位置
     */
    private void updatePosition() {
        // 如果手指离开屏幕时
        boolean clicked = touchUp && !touchMoved;//手指松开
        // A tap is a release with no 15 px movement; moves during a drag always arrive with
        // touchUp false and take the else branch.
        if (clicked) {
            MoMoLog.i("点击");
            //当前没有隐藏，执行显示
            if (!animating) {
                // A tap on the visible icon opens its panel at once; a tap on the hidden edge tab
                // first slides the icon back in.
                if (!hidden) {
                    showFloatView();
                } else {//显示动画
                    playShowAnimation(leftShow);
                }
            }
        } else {
            //没有隐藏，是移动过程中
            if (!hidden && !animating) {
                MoMoLog.i("移动");
                // Dragging and a release after a drag both collapse the panel before the window is
                // moved to the new params.
                setViewVisible(0);
                windowManager.updateViewLayout(this, layoutParams);
            }
        }
    }

    /**
     * 播放显示动画
     * @param isLeftSide
     */
    private void playShowAnimation(boolean isLeftSide) {
        //动画版本小于3.0
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
            // Property animators need API 11; below that the view stays hidden with no way back
            // through this path.
            return;
        }
        hideLeftLayout.setVisibility(GONE);
        hideRightLayout.setVisibility(GONE);
        //关闭延迟
        autoHideController.stopAutoHide();
        ObjectAnimator showAnimator;//显示icon
        ObjectAnimator outSideRedPointanimator;//显示隐藏小红点
        //左半边
        if (isLeftSide) {
            // The icon slides from one root width off its edge back to translation 0 over 500 ms;
            // the outside dot moves with it only if it is currently visible.
            showAnimator = ObjectAnimator.ofFloat(mainIcon, "translationX", -rootLayout.getWidth(), 0);
            outSideRedPointanimator = ObjectAnimator.ofFloat(outsideRedPoint, "translationX", -rootLayout.getWidth(), 0);
            //右半边
        } else {
            showAnimator = ObjectAnimator.ofFloat(mainIcon, "translationX", rootLayout.getWidth(), 0);
            outSideRedPointanimator = ObjectAnimator.ofFloat(outsideRedPoint, "translationX", rootLayout.getWidth(), 0);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        //检查outsideRedPoint是否已经显示，显示则需要同时显示红点
        if (outsideRedPoint.getVisibility() == VISIBLE) {
            animatorSet.playTogether(showAnimator, outSideRedPointanimator);
        } else {//没有包含红点
            animatorSet.playTogether(showAnimator);
        }
        animatorSet.setDuration(500);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                //告诉别人正在执行动画
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hidden = false;//没有隐藏了
                //动画执行完毕
                animating = false;
                autoHideController.startAutoHide();
                showFloatView();
            }
        });
        animatorSet.start();
    }

    /**
     * 显示浮窗
     */
    private void showFloatView() {
        // The params are pushed first so the window sits at its snapped position before the panel
        // opens.
        windowManager.updateViewLayout(this, layoutParams);
        setViewVisible(sideType);
        // Marks the panel as opened by a tap so doHideAnimator will not slide it away.
        clickUnfold = true;
        // Runs after setViewVisible, which may have just shown the outside dot, so that dot stays
        // hidden while the panel is open.
        outsideRedPoint.setVisibility(GONE);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        // Every button collapses the panel first; the personal-center and feedback buttons then
        // start their screen using an Intent built by another class.
        if (v == leftArrow || v == rightArrow) {
            MoMoLog.i("点击了箭头");
            setViewVisible(0);
        }
        if (v == leftPersonalCenter || v == rightPersonalCenter) {
            MoMoLog.i("点击了个人中心");
            setViewVisible(0);
            Intent it = new MDKLaunch().getPersionalCenterActivityIntet(context);
            context.startActivity(it);
        }
        if (v == leftFeedback || v == rightFeedback) {
            MoMoLog.i("点击了意见反馈");
            setViewVisible(0);
            Intent it = new MDKOperate().getFeedbackActivityIntent(context);
            context.startActivity(it);
        }
        // Reset for every click, so the collapsed icon may auto-hide again after the restarted
        // countdown.
        clickUnfold = false;
        autoHideController.restartAutoHide();
    }

    /**
     * 设置view是否可见  左-右-隐藏
     * @param type
     */
    public void setViewVisible(int type) {
        MoMoLog.i("type = " + type);
        // 显示 :缩小，没有隐藏
        if (!hidden) {
            if (type == 0) {
                //缩小
                expanded = false;
                mainIcon.setVisibility(VISIBLE);
                leftDropLayout.setVisibility(GONE);
                rightDropLayout.setVisibility(GONE);
            } else if (type == 1) {
                //left
                expanded = true;
                mainIcon.setVisibility(GONE);
                leftDropLayout.setVisibility(VISIBLE);
                rightDropLayout.setVisibility(GONE);
            } else if (type == 2) {
                //right
                expanded = true;
                mainIcon.setVisibility(GONE);
                leftDropLayout.setVisibility(GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightDropLayout
                        .getLayoutParams();
                // Puts the right panel to the left of the main icon's id when shown.
                params.addRule(RelativeLayout.LEFT_OF, mainIcon.getId());
                rightDropLayout.setLayoutParams(params);
                rightDropLayout.setVisibility(VISIBLE);
            }
            //检查是否需要显示外部小红点
            if (hasRedPoint()) {
                outsideRedPoint.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 隐藏到两边,播放动画后，然后将图标放收缩在左右两边
     */
    @Override
    public void doHideAnimator() {
        // The root width is the slide distance, so a zero width before layout means the icon does
        // not move.
        float targetViewWidth = rootLayout.getWidth();
        // Skips the slide when a panel was opened by a tap or the icon is already at the edge.
        if (clickUnfold || hidden) {
            //悬浮窗已经展开或者已经隐藏
            MoMoLog.i("悬浮窗展开或者已经隐藏,不进行隐藏动画");
        } else {
            playHideAnimation(targetViewWidth);
        }
    }

    /**
     * 播放隐藏动画
     * @param targetViewWidth
     */
    private void playHideAnimation(float targetViewWidth) {
        //动画版本小于3.0
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
            return;
        }
        ObjectAnimator animator;//移动icon
        ObjectAnimator outSideRedPointanimator;//移动红点
        //左半边
        if (leftShow) {
            // Mirror of playShowAnimation: slides from 0 to one root width past the side given by
            // leftShow, over 500 ms.
            animator = ObjectAnimator.ofFloat(mainIcon, "translationX", 0, -targetViewWidth);
            outSideRedPointanimator = ObjectAnimator.ofFloat(outsideRedPoint, "translationX", 0, -targetViewWidth);
        } else {
            //右半边
            animator = ObjectAnimator.ofFloat(mainIcon, "translationX", 0, targetViewWidth);
            outSideRedPointanimator = ObjectAnimator.ofFloat(outsideRedPoint, "translationX", 0, targetViewWidth);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        //检测是否有红点，有红点的话，还需要移动红点
        if (outsideRedPoint.getVisibility() == VISIBLE) {
            animatorSet.playTogether(animator, outSideRedPointanimator);
        } else {
            animatorSet.playTogether(animator);
        }
        animatorSet.setDuration(500);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                //正在执行动画
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //执行完成
                hideToEdge();
            }
        });
        animatorSet.start();
    }

    /**
     * 显示隐藏位置
     */
    private void hideToEdge() {
        // Sets hidden and clears animating, then shows the edge tab on the side given by leftShow,
        // with its own red dot following hasRedPoint.
        hidden = true;
        animating = false;
        if (leftShow) {
            //隐藏在左边
            hideLeftLayout.setVisibility(VISIBLE);
            hideRightLayout.setVisibility(GONE);
            if (hasRedPoint()) {
                hideLeftRedPoint.setVisibility(VISIBLE);
            } else {
                hideLeftRedPoint.setVisibility(GONE);
            }
        } else {
            //隐藏在右边
            hideLeftLayout.setVisibility(GONE);
            hideRightLayout.setVisibility(VISIBLE);
            if (hasRedPoint()) {
                hideRightRedPoint.setVisibility(VISIBLE);
            } else {
                hideRightRedPoint.setVisibility(GONE);
            }
        }
    }

    /**
     * 清除所有红点
     */
    private void clearAllRedPoints() {

        //延迟隐藏所有红点
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                hideRightRedPoint.setVisibility(GONE);
                hideLeftRedPoint.setVisibility(GONE);

                outsideRedPoint.setVisibility(GONE);
                personalCenterRedPointLeft.setVisibility(GONE);
                personalCenterRedPointRight.setVisibility(GONE);
            }
        }, 200);

        // 1 is the cleared value, so hasRedPoint returns false after this.
        feedBackRedpointSwitch = 1;
        msgCenterRedpointSwitch = 1;
        jifenMallRedpointSwitch = 1;

        // Loads the stored DropzoneInfo; when nothing is stored, only the in-memory switches
        // change.
        DropzoneInfo dropzone = (DropzoneInfo) SharedPreferencesUtil.getObject(context,
                "dropzone_info_key", "dropzone_info_filename");
        if (dropzone != null) {
            //重置数据
            dropzone.setFeedBackRedPoint(feedBackRedpointSwitch);
            dropzone.setMsgCenterRedPoint(msgCenterRedpointSwitch);
            dropzone.setDropzoneSwitch(dropzone.getDropzoneSwitch());
            dropzone.setJifenMallRedPoint(jifenMallRedpointSwitch);

            //存储
            saveDropzoneInfo(dropzone);
        }

    }

    /**
     * 隐藏意见反馈的小红点
     */
    public void hideFeedBackRedPoint() {
        // Sets the field at once; the stored object and the view change only if a DropzoneInfo is
        // stored.
        feedBackRedpointSwitch = 1;
        DropzoneInfo dropzone = (DropzoneInfo) SharedPreferencesUtil.getObject(context,
                "dropzone_info_key", "dropzone_info_filename");
        if (dropzone != null) {
            //重置数据
            dropzone.setFeedBackRedPoint(feedBackRedpointSwitch);
            dropzone.setMsgCenterRedPoint(dropzone.getMsgCenterRedPoint());
            dropzone.setDropzoneSwitch(dropzone.getDropzoneSwitch());
            dropzone.setJifenMallRedPoint(dropzone.getJifenMallRedPoint());

            //存储
            saveDropzoneInfo(dropzone);
            //在主线程隐藏意见反馈红点
            Handler handle = new Handler(Looper.getMainLooper());
            // The feedback dots are hidden through a post to the main looper rather than directly.
            handle.post(new Runnable() {
                @Override
                public void run() {
                    feedbackRedPointLeft.setVisibility(GONE);
                    feedbackRedPointRight.setVisibility(GONE);
                }
            });

            //如果消息中心和积分商城红点都为1,则清除所有小红点
            if (dropzone.getMsgCenterRedPoint() == 1 && dropzone.getJifenMallRedPoint() == 1) {
                clearAllRedPoints();
            }
        }
    }


    /**
     * 隐藏消息中心
     */
    public void hideMsgCenterRedPoint() {
        // Same pattern as hideFeedBackRedPoint but without a direct view change; dots are only
        // cleared when the other two stored switches are also 1.
        msgCenterRedpointSwitch = 1;
        DropzoneInfo dropzone = (DropzoneInfo) SharedPreferencesUtil.getObject(context,
                "dropzone_info_key", "dropzone_info_filename");
        if (dropzone != null) {
            //重置数据
            dropzone.setFeedBackRedPoint(dropzone.getFeedBackRedPoint());
            dropzone.setMsgCenterRedPoint(msgCenterRedpointSwitch);
            dropzone.setDropzoneSwitch(dropzone.getDropzoneSwitch());
            dropzone.setJifenMallRedPoint(dropzone.getJifenMallRedPoint());

            //存储
            saveDropzoneInfo(dropzone);
            //如果积分商城和意见反馈红点都为1,则清除所有小红点
            if (dropzone.getJifenMallRedPoint() == 1 && dropzone.getFeedBackRedPoint() == 1) {
                clearAllRedPoints();
            }
        }
    }

    /**
     * 隐藏积分商城
     */
    public void hideJifenMallRedPoint() {
        // Writes only this one switch to the stored object before saving it.
        jifenMallRedpointSwitch = 1;
        DropzoneInfo dropzone = (DropzoneInfo) SharedPreferencesUtil.getObject(context,
                "dropzone_info_key", "dropzone_info_filename");
        if (dropzone != null) {
            dropzone.setJifenMallRedPoint(jifenMallRedpointSwitch);
            saveDropzoneInfo(dropzone);
            //如果消息中心和意见反馈红点都为1,则清除所有小红点
            if (dropzone.getMsgCenterRedPoint() == 1 && dropzone.getFeedBackRedPoint() == 1) {
                clearAllRedPoints();
            }
        }
    }


    private void saveDropzoneInfo(DropzoneInfo dropzone) {
        // Saves the whole object under the same key and file name that the hide methods load from.
        SharedPreferencesUtil.saveObject(context, "dropzone_info_key", "dropzone_info_filename", dropzone);
    }

    /**
     * x重置到左边或右边,y不处理
     */
    public void changeFloatViewSize() {
        //在左边
        if (leftShow) {
            // Snaps x to the left or right edge by leftShow and pushes it at once; y is kept and
            // the screen width is read fresh.
            layoutParams.x = 0;
            windowManager.updateViewLayout(this, layoutParams);
        } else {
            //在右边
            layoutParams.x = SDKKit.getWidth((Activity) context);
            windowManager.updateViewLayout(this, layoutParams);
        }
    }


    @Override
    public void showRedPoint(int feedBackRedpointSwitch, int msgRedpointSwitch, int jifenMallRedpointSwitch) {
        // Stores the switches so later hasRedPoint checks by setViewVisible and hideToEdge follow
        // the same state.
        this.feedBackRedpointSwitch = feedBackRedpointSwitch;
        this.msgCenterRedpointSwitch = msgRedpointSwitch;
        this.jifenMallRedpointSwitch = jifenMallRedpointSwitch;
        //条件一：三项都没有红点
        if (feedBackRedpointSwitch != 2 && msgRedpointSwitch != 2 && jifenMallRedpointSwitch != 2) {
            outsideRedPoint.setVisibility(GONE);
            personalCenterRedPointLeft.setVisibility(GONE);
            personalCenterRedPointRight.setVisibility(GONE);
        } else {//条件二：外部红点，应该显示
            //显示小红点
            outsideRedPoint.setVisibility(VISIBLE);
            personalCenterRedPointLeft.setVisibility(VISIBLE);
            personalCenterRedPointRight.setVisibility(VISIBLE);
            //意见反馈有红点，才显示
            if (feedBackRedpointSwitch == 2) {
                feedbackRedPointLeft.setVisibility(VISIBLE);
                feedbackRedPointRight.setVisibility(VISIBLE);
            } else {
                feedbackRedPointLeft.setVisibility(GONE);
                feedbackRedPointRight.setVisibility(GONE);
            }
        }
    }


    /**
     * 检查是否需要外部显示红点
     */
    private boolean hasRedPoint() {
        // True when any of the three switches holds 2.
        return feedBackRedpointSwitch == 2 || msgCenterRedpointSwitch == 2 || jifenMallRedpointSwitch == 2;
    }

    public boolean isLeftShow() {
        return leftShow;
    }

    public boolean isClickUnfold() {
        return clickUnfold;
    }

    public boolean isRightSideHide() {
        // True only when the icon is parked at the right edge.
        return !leftShow && hidden;
    }

    public int getHideIconWidth() {
        // Width of the right edge tab, which is 0 before layout or if the view is missing.
        return hideRightLayout != null ? hideRightLayout.getWidth() : 0;
    }
}
