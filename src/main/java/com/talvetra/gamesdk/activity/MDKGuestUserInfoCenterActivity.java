/*
 * Shows a guest user's profile (photo, name, age, sex) fetched from the server, lets the user edit
 * each field in a separate child activity, and uploads the edited profile. onCreate binds the
 * views and starts LoadProfileTask, which stores the fetched object in the shared profile field
 * and posts a message so the handler fills the views. Each child activity's result is written into
 * both the views and that same profile object in onActivityResult, and SaveProfileTask uploads the
 * field as it stands. One progress dialog and one alert dialog are shared by both tasks, and
 * confirming after a successful save hands the profile back to the caller as the result.
 */
package com.talvetra.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.GuestProfile;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.Image;
import com.talvetra.gamesdk.http.ImageLoader;
import com.talvetra.gamesdk.http.manager.BaseTask;
import com.talvetra.gamesdk.http.manager.PersionalInfoHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.MAlertDialog;
import com.talvetra.gamesdk.widget.MProgressDialog;
import com.talvetra.gamesdk.widget.RoundRectImageView;

/**
 * 更新游客用户资料信息
 * */
public class MDKGuestUserInfoCenterActivity extends ScreenAwareActivity implements View.OnClickListener {
    private TextView saveButton;
    private RoundRectImageView photoImage;
    private TextView nameText;
    private TextView ageText;
    private TextView sexText;
    private RelativeLayout photoLayout;
    private RelativeLayout nameLayout;
    private RelativeLayout ageLayout;
    private RelativeLayout sexLayout;
    private RelativeLayout backLayout;
    private ImageView sexArrow;
    /**
     * Stays null until a load succeeds; the load task assigns it, and onActivityResult and the
     * save task then read and change that same object.
     */
    private GuestProfile profile;
    private MAlertDialog alertDialog;
    /**
     * Built lazily by whichever task constructor runs while it is null, and reset to null by
     * dismissProgress so the next task builds a fresh one.
     */
    private MProgressDialog progressDialog;
    private LoadProfileTask loadTask;
    private SaveProfileTask saveTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(MResource.getIdByName(this, "layout", "mdk_edit_guestuserinfo_layout"));
        // Views must be bound before the load result is posted, because showProfile writes
        // straight into them.
        bindViews();
        loadProfile();
        bindListeners();
    }

    /**
     * The first call runs a new task through execAsyncTask; a later call cancels the existing
     * instance and, if it reports cancelled, reruns that same instance through executeTaskPool.
     */
    private void loadProfile() {
        if (this.loadTask == null) {
            this.loadTask = new LoadProfileTask(this);
            this.execAsyncTask(this.loadTask);
        } else {
            this.loadTask.cancel(true);
            if (this.loadTask.isCancelled()) {
                this.loadTask.executeTaskPool();
            }
        }
    }

    /**
     * The handler is created during construction, so handleMessage runs on the main thread;
     * POST_VIEW carries no payload and the profile field is read instead.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Configs.POST_VIEW) {
                showProfile(profile);
            }
        }
    };

    private void bindViews() {
        this.saveButton = (TextView) this.findViewById(MResource.getIdByName(this, "id", "mdk_save_widget"));
        this.photoImage = (RoundRectImageView) this.findViewById(MResource.getIdByName(this, "id", "user_photo_img"));
        this.nameText = (TextView) this.findViewById(MResource.getIdByName(this, "id", "user_info_sweety_name_tv"));
        this.ageText = (TextView) this.findViewById(MResource.getIdByName(this, "id", "user_info_age_name_tv"));
        this.sexText = (TextView) this.findViewById(MResource.getIdByName(this, "id", "user_info_sex_name_tv"));
        this.photoLayout = (RelativeLayout) this.findViewById(MResource.getIdByName(this, "id", "mdk_persion_center_photo_layout"));
        this.nameLayout = (RelativeLayout) this.findViewById(MResource.getIdByName(this, "id", "user_info_sweety_name_layout"));
        this.ageLayout = (RelativeLayout) this.findViewById(MResource.getIdByName(this, "id", "user_info_age_layout"));
        this.sexLayout = (RelativeLayout) this.findViewById(MResource.getIdByName(this, "id", "user_info_sex_layout"));
        this.backLayout = (RelativeLayout) this.findViewById(MResource.getIdByName(this, "id", "titlebar_back_btn"));
        this.sexArrow = (ImageView) this.findViewById(MResource.getIdByName(this, "id", "sex_verify_arrow"));
    }

    /**
     * A null profile only logs. For a loaded one, the photo is requested only for a non-empty URL,
     * age is computed from the birthday string, and any sex other than Female shows the male
     * label.
     */
    private void showProfile(GuestProfile profile) {
    	if (profile != null) {
    	    if (!StringUtils.isEmpty(profile.getUserPhoto())) {
    	    	loadPhoto(profile.getUserPhoto());
    	    }
            this.nameText.setText(profile.getName());
            this.ageText.setText(SDKKit.birthDayToAge(profile.getBirthday()));
            if (profile.getSexType() == MDKSexType.Female) {
                this.sexText.setText("女");
            } else {
                this.sexText.setText("男");
            }
            // A sex switch of 1 locks the sex row: the arrow is hidden and the row is disabled, so
            // clicking it no longer opens the sex editor.
            if (profile.getSexSwitch() == 1) {
                this.sexArrow.setVisibility(View.GONE);
                this.sexLayout.setEnabled(false);
            } else {
                this.sexArrow.setVisibility(View.VISIBLE);
                this.sexLayout.setEnabled(true);
            }
        } else {
            MoMoLog.i("用户默认的信息为空");
        }
    }

    private void loadPhoto(String newPhoto) {
        Image img = new Image(newPhoto, true);
        ImageLoader.loadImage(img, photoImage, null);
    }

    private void bindListeners() {
        this.saveButton.setOnClickListener(this);
        this.photoLayout.setOnClickListener(this);
        this.nameLayout.setOnClickListener(this);
        this.ageLayout.setOnClickListener(this);
        this.sexLayout.setOnClickListener(this);
        this.backLayout.setOnClickListener(this);
    }

    /**
     * Each edit row starts a child activity with a request code that onActivityResult matches on;
     * photo passes the default photo list, age passes the current birthday, and sex passes the
     * current flag only once a profile is loaded.
     */
    @Override
    public void onClick(View v) {
        if (v == this.saveButton) {
           this.saveProfile(profile);
        } else if (v == this.photoLayout) {
            Intent intent = new Intent(this, MDKEditGuestUserPhotoActivity.class);
            intent.putStringArrayListExtra("update_photo_key", profile.getDefaultPhotos());
            this.startActivityForResult(intent, Configs.REQUEST_CODE_PHOTO);
        } else if (v == this.nameLayout) {
            Intent intent = new Intent(this, MDKEditGuestUserNameActivity.class);
            this.startActivityForResult(intent, Configs.REQUEST_CODE_NAME);
        } else if (v == this.ageLayout) {
            Intent intent = new Intent(this, MDKEditGuestUserAgeActivity.class);
            intent.putExtra("update_age_key", profile.getBirthday());
            this.startActivityForResult(intent, Configs.REQUEST_CODE_AGE);
        } else if (v == this.sexLayout) {
            Intent intent = new Intent(this, MDKEditGuestUserSexActivity.class);
            if (this.profile != null) {
                intent.putExtra("update_sex_key", this.profile.getSexType().getSexFlag());
            }
            this.startActivityForResult(intent, Configs.REQUEST_CODE_SEX);
        } else if (v == this.backLayout) {
        	// Cancel stays visible and isSave is false, so confirming finishes without setting a
        	// result.
        	showConfirmDialog("放弃对资料的修改？", false, false);
        } 
    }

    /**
     * The upload always sends the profile field as edited in onActivityResult. A second save
     * cancels the running task and runs a new one.
     */
    private void saveProfile(GuestProfile profile) {
        // A first save goes through execAsyncTask, while later saves start their new task directly
        // through executeTaskPool.
        if (this.saveTask == null) {
            this.saveTask = new SaveProfileTask(this);
            this.execAsyncTask(this.saveTask);
        } else {
            this.saveTask.cancel(true);
            this.saveTask = new SaveProfileTask(this);
            this.saveTask.executeTaskPool();
        }
    }

    /**
     * Overrides the BaseTask hooks: progress is shown before the fetch, a success posts a redraw
     * message, the dialog is dismissed at finish, and an error closes the screen.
     */
    class LoadProfileTask extends BaseTask {

        private Activity activity = null;

        public LoadProfileTask(Activity context) {
            super(context);
            this.activity = context;
            // A dialog that already exists and has not been dismissed is reused as is, together
            // with whatever text it was created with.
            if (progressDialog == null && this.activity != null && !this.activity.isFinishing()) {
                progressDialog = MProgressDialog.createDialog(this.activity);
            }
        }

        /**
         * The argument is ignored; the handler redraws from the profile field, which
         * fetchGuestProfile has already set.
         */
        protected void postUpdateMessage(GuestProfile updateProfile) {
        	handler.sendEmptyMessage(Configs.POST_VIEW);
        }

        @Override
        protected void onTaskFinish() {
            dismissProgress();
        }

        @Override
        protected void onTaskSuccess(Object result) {
            // The cast requires executeTask to return a GuestProfile or null.
            this.postUpdateMessage((GuestProfile) result);
        }

        @Override
        protected void onTaskError(Exception e) {
            super.onTaskError(e);
            // Closes the screen after the base error handling instead of leaving empty fields on
            // display.
            MDKGuestUserInfoCenterActivity.this.finish();
        }

        @Override
        @SuppressLint("NewApi")
        protected void onPreTask() {
            showProgress(this.activity);
        }

        @Override
        protected Object executeTask(Object[] params) throws Exception {
            return fetchGuestProfile(params);
        }

        /**
         * Assigns the shared field as well as returning it, so the handler and later edits work on
         * the same object.
         */
        protected GuestProfile fetchGuestProfile(Object... params) throws Exception {
            PersionalInfoHttpManager httpManager = new PersionalInfoHttpManager();
            profile = httpManager.getGuestInfo();
            return profile;
        }

    }
    
    /**
     * Follows the same hook order as the load task, but calls the superclass hook first in each
     * one.
     */
    class SaveProfileTask extends BaseTask<Object, Object, Object> {

        private Activity activity = null;

        public SaveProfileTask(Activity context) {
            super(context);
            this.activity = context;
            if (progressDialog == null && this.activity != null && !this.activity.isFinishing()) {
                // The saving message is used only when no dialog is left over from the load.
                progressDialog = MProgressDialog.createDialog(this.activity, "正在保存，请稍后...");
            }
        }

        @Override
        protected void onTaskFinish() {
            super.onTaskFinish();
            dismissProgress();
        }

        @Override
        protected void onTaskSuccess(Object result) {
            super.onTaskSuccess(result);
            // Cancel is hidden and isSave is true, so the only way out is confirm, which returns
            // RESULT_OK with the profile.
            showConfirmDialog("资料更新成功", true, true);
        }

        @Override
        protected void onTaskError(Exception e) {
            super.onTaskError(e);
            // Closes the screen without setting a result, so the caller gets no profile back.
            MDKGuestUserInfoCenterActivity.this.finish();
        }

        @Override
        protected void onPreTask() {
            super.onPreTask();
            showProgress(this.activity);
        }

        @Override
        protected Object executeTask(Object[] params) throws Exception {
            return uploadProfile(params);
        }

        /**
         * Returns null, so onTaskSuccess receives null; what is uploaded is the profile field, not
         * params.
         */
        protected Void uploadProfile(Object... params) throws Exception {
            PersionalInfoHttpManager httpManager = new PersionalInfoHttpManager();
            httpManager.uploadVerifyGuestInfo(profile);
            return null;
        }

    }

    
    /**
     * One alert is reused, and every call resets its cancel button, key blocking, message and
     * confirm listener, so the latest call decides. For example, a back press gives (false,
     * false), and a later successful save replaces that with (true, true) and a listener that sets
     * the result.
     */
    private void showConfirmDialog(String msg, boolean isHideCancelBtn, final boolean isSave) {
        if (alertDialog == null) {
            alertDialog = new MAlertDialog(this);
        }
        alertDialog.setIsHideCancelBtn(isHideCancelBtn);
        alertDialog.setIsShowTitle(false);
        alertDialog.setBlockKeyCode(true);
        alertDialog.setCancelable(false);
        alertDialog.customViewDialog(msg);
        alertDialog.setOnConfirmButtonListener(new MAlertDialog.OnConfirmButtonListener() {
            @Override
            public void onConfirmListener() {
                if(isSave){
                	Intent data = new Intent();
                    // putExtra accepts this object only because GuestProfile is Serializable or
                    // Parcelable.
                    data.putExtra("persional_inten_data_key", MDKGuestUserInfoCenterActivity.this.profile);
                    MDKGuestUserInfoCenterActivity.this.setResult(RESULT_OK, data);
                }
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        // A child that returns no intent, or a result other than RESULT_OK, leaves the view and
        // the profile unchanged.
        if (dataIntent != null) {
            if (requestCode == Configs.REQUEST_CODE_NAME && resultCode == RESULT_OK) {
                String name = dataIntent.getStringExtra("update_name_key");
                // An empty or null name keeps both the displayed name and the profile's name as
                // they were.
                if (!StringUtils.isEmpty(name)) {
                    this.nameText.setText(name);
                    // 设置名字
                    profile.setName(name);
                } else {
                    MoMoLog.e("不进行设置，使用默认的数据");
                }
            } else if (requestCode == Configs.REQUEST_CODE_SEX && resultCode == RESULT_OK) {
                String content = dataIntent.getStringExtra("update_sex_key");
                MDKSexType updateSexType;
                // Any value other than "M", null included, is treated as female.
                if ("M".equals(content)) {// 男
                    this.sexText.setText("男");
                    updateSexType = MDKSexType.Male;
                } else {// 女
                    this.sexText.setText("女");
                    updateSexType = MDKSexType.Female;
                }
                if(this.profile != null){
                	this.profile.setSexType(updateSexType);
                }
            } else if (requestCode == Configs.REQUEST_CODE_AGE && resultCode == RESULT_OK) {
                // The label shows the age text supplied by the child, while the profile stores
                // only the birthday string; the age is not recomputed here.
                this.ageText.setText(dataIntent.getStringExtra("age_text"));
                profile.setBirthday(dataIntent.getStringExtra("update_age_key"));
                MoMoLog.i("=====出生日期======" + dataIntent.getStringExtra("update_age_key"));
            } else if (requestCode == Configs.REQUEST_CODE_PHOTO && resultCode == RESULT_OK) {
                String photoKey = dataIntent.getStringExtra("update_photo_key");
                if (!StringUtils.isEmpty(photoKey)) {
                	try {
                		// getPhotoImageUrl can throw MDKException. If it throws on this first
                		// call, neither the image nor the profile changes and a toast shows the
                		// message; on success the URL is stored as the user photo and the raw key
                		// as the avatar.
                		loadPhoto(this.getPhotoImageUrl(photoKey));
                    	this.profile.setUserPhoto(this.getPhotoImageUrl(photoKey));
                    	this.profile.setAvatar(photoKey);
					} catch (MDKException e) {
						e.printStackTrace();
						Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
                	
                }
            }
        }
        // The superclass is called for every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, dataIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDone = false;
        // The hardware back key is always consumed and leads to the same discard dialog as the
        // title-bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 拦截返回
            isDone = true;
            showConfirmDialog("放弃对资料的修改？", false, false);
        } else {
            isDone = super.onKeyDown(keyCode, event);
        }
        return isDone;
    }

    private void showProgress(Activity activity) {
        // Shows the dialog only if it exists, is not already showing, and the given activity is
        // not finishing.
        if (progressDialog != null && !progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        // Nothing happens while the activity is finishing, so in that case the field keeps its
        // dialog.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
