/*
 * A phone-number login screen: the user types a number, asks for a verification code, then submits
 * number and code to LoginSDK. Two text watchers keep legality flags for the number and the code,
 * enabling the code button only for a legal number and the login button only when both are legal.
 * Requesting a code starts a Timer whose ticks go to a UI-thread Handler that counts the re-verify
 * label down from 60 and then restores the code button. Login results reach the
 * IPhoneLoginSDKListener given to setLoginSDKListener, which has to be set before the buttons are
 * used because click reporting calls it directly. Detaching the view or pressing back stops the
 * timer.
 */
package com.cmcm.cn.loginsdk.commonlogin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.commonlogin.callback.IPhoneLoginSDKListener;
import com.cmcm.cn.loginsdk.commonlogin.utils.UserUtils;
import com.cmcm.loginsdk.R;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneLoginView extends FrameLayout {

	public static final int FROM_PUSH = 9;

	/**
	 * Legality flags written by the two text watchers; each watcher reads the other's flag, so the
	 * login button depends on both fields.
	 */
	private boolean mIsPhoneNumberLegal;
	private boolean mIsVerificationCodeLegal;

	private Button mVerificationCodeButton;
	private Button mReVerifyButton;
	private Button mLoginButton;

	private Activity mActivity;
	/**
	 * Timer and task of the running countdown, or null when none runs; stopTimer clears both.
	 */
	private TimerTask mTimerTask;
	private Timer mTimer;

	private EditText mPhoneNumberEditText;
	private EditText mVerificationCodeEditText;

	private IPhoneLoginSDKListener mLoginSDKListener;
	private int mFrom;

	private boolean mIsShowLoginHistory;

	public static final byte CLICK_VERIFYCODE = 0x01;
	public static final byte CLICK_LOGIN = 0x02;


	private static final int ERR_CODE_VERIFY_CODE_ERROR = 10000;


	public PhoneLoginView(Activity activity) throws NullPointerException {
		super(activity);

		if (activity == null) {
			throw new NullPointerException(
					"Error Params, cannot construct the object!");
		}
		mActivity = activity;
		mIsShowLoginHistory = true;
		init(mActivity);
	}

	public PhoneLoginView(Activity activity, boolean isShowLoginHistory)
			throws NullPointerException {
		super(activity);

		if (activity == null) {
			throw new NullPointerException(
					"Error Params, cannot construct the object!");
		}
		mActivity = activity;
		mIsShowLoginHistory = isShowLoginHistory;
		init(mActivity);
	}

	/**
	 * Called after the view is detached from the window
	 */
	@Override
	protected void onDetachedFromWindow() {
		// Stopping the countdown here keeps the Timer thread from posting ticks to a view that is
		// no longer shown.
		super.onDetachedFromWindow();
		onViewFinish();
	}

	public void init(Context context) {
		if (context == null) {
			return;
		}

		// Inflates the layout into this FrameLayout itself, so the findViewById calls in initView
		// resolve against it; initView must run after this step.
		LayoutInflater.from(context).inflate(R.layout.phone_login_view, this, true);

		initView(context);
		initData(context);
	}

	private void initView(final Context context) {
		if (context == null) {
			return;
		}

		ButtonListener buttonListener = new ButtonListener();

		// buttons
		mVerificationCodeButton = findViewById(R.id.anum_verification_code_btn);
		mReVerifyButton = findViewById(R.id.anum_reverify_btn);
		mLoginButton = findViewById(R.id.anum_login_btn);

		// initial phone number and verification code
		mPhoneNumberEditText = findViewById(R.id.phone_number);
		mPhoneNumberEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit re-checks the number; an illegal number disables both buttons even
				// when the code is legal, and a legal one re-enables login only if the code flag
				// is already set.
				mIsPhoneNumberLegal = UserUtils.isPhoneNumberLegal(s);
				if (mIsPhoneNumberLegal) {
					mVerificationCodeButton.setEnabled(true);
					if (mIsVerificationCodeLegal) {
						mLoginButton.setEnabled(true);
					}
				} else {
					mVerificationCodeButton.setEnabled(false);
					mLoginButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mVerificationCodeEditText = findViewById(R.id.verification_code);
		mVerificationCodeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Login is enabled only when both flags hold, so a legal code typed while the
				// number is illegal leaves the button disabled.
				mIsVerificationCodeLegal = UserUtils.isVerificationCodeLegal(s);
				if (mIsVerificationCodeLegal && mIsPhoneNumberLegal) {
					mLoginButton.setEnabled(true);
				} else {
					mLoginButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// buttons' listener
		findViewById(R.id.btn_back_main).setOnClickListener(buttonListener);
		findViewById(R.id.anum_login_btn).setOnClickListener(buttonListener);
		mVerificationCodeButton.setOnClickListener(buttonListener);
		mReVerifyButton.setOnClickListener(buttonListener);
	}

	private void getVerificationCode() {
		// The number sent for the code is the trimmed input with "86" prepended.
		String telNum = "86" + mPhoneNumberEditText.getText().toString().trim();
		LoginSDK.getInstance().sendVerifyCode(telNum, "-1");
	}


	private void handleVerificationCode() {
		mVerificationCodeEditText.requestFocus();
		mLoginSDKListener.reportMobileLoginClick(CLICK_VERIFYCODE);

		getVerificationCode();

		// Created on the UI thread by the click handler, so messages posted from the Timer thread
		// are handled where views may be touched. timeRemain is decremented before display: the
		// first tick, one second after scheduling, shows 59, and the sixtieth shows 0 and calls
		// resetVerificationCodeButton.
		final Handler handler = new Handler() {
			int timeRemain = 60;

			@Override
			public void handleMessage(Message msg) {
				mReVerifyButton.setText(mActivity.getString(
						R.string.anum_login_reverify_remaining_time,
						--timeRemain));
				if (timeRemain == 0) {
					resetVerificationCodeButton();
				}
			}
		};

		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The message carries no data; each one only signals that another second has
				// passed.
				Message message = new Message();
				handler.sendMessage(message);
			}
		};

		mTimer = new Timer();
		// First run after 1000 ms, then every 1000 ms until cancelled.
		mTimer.schedule(mTimerTask, 1000, 1000);

		mVerificationCodeButton.setVisibility(View.GONE);
		mReVerifyButton.setVisibility(View.VISIBLE);
		// Shows 60 at once so the label is right before the first tick arrives.
		mReVerifyButton.setText(mActivity.getString(
				R.string.anum_login_reverify_remaining_time,
				60));
	}

	private void resetVerificationCodeButton() {
		mVerificationCodeButton.setVisibility(View.VISIBLE);
		mReVerifyButton.setVisibility(View.GONE);
		stopTimer();
	}

	/**
	 * Cancels and nulls both objects so repeated calls do nothing and the next code request builds
	 * a fresh Timer, since a cancelled Timer cannot be scheduled again.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	private void doPhoneLogin() {
		mLoginSDKListener.reportMobileLoginClick(CLICK_LOGIN);

		// On success the dialog is handed to the listener instead of being dismissed here; it is
		// dismissed locally only on error.
		final LoginAnumProgressDialog anumProgressDialog = new LoginAnumProgressDialog(
				mActivity, R.string.get_login_state);
		anumProgressDialog.show();

		String verifyCode = mVerificationCodeEditText.getText().toString();
		String phoneNumber = mPhoneNumberEditText.getText().toString();
		LoginSDK.getInstance().doPhoneLogin(mActivity, phoneNumber, verifyCode, "-1", new LoginStateCallback() {
			@Override
			public void onSuccess(final UserInfoBean userinfo) {
				// The success callback is forwarded on the UI thread and the warning is hidden
				// through a main-looper post, so neither step depends on the thread the SDK calls
				// back on.
				mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								doForLoginSuccess(userinfo, anumProgressDialog,true);
							}
				});
				showOrHideVerifyCodeErrorWarnText(View.GONE);
			}

			@Override
			public void onError(int errorcode, String errorMsg) {
				if (anumProgressDialog != null) {
					anumProgressDialog.dismiss();
				}
				// On failure the verify-code warning is shown only for error code 10000, and the
				// listener still receives the raw code and message.
				showLoginErrorMsg(errorcode);
				doForLoginFail(errorcode,errorMsg);
			}

		});

	}

	private void showLoginErrorMsg(int errCode) {
		if (errCode == ERR_CODE_VERIFY_CODE_ERROR) {
			showOrHideVerifyCodeErrorWarnText(View.VISIBLE);
		}
	}

	private void showOrHideVerifyCodeErrorWarnText(final int visibility) {
		// Posting to the main looper lets callers on any thread change the warning's visibility.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				final TextView tvWarn = findViewById(R.id.tv_warn_ver_code_error);
				if (tvWarn != null) {
					tvWarn.setVisibility(visibility);
				}
			}
		});
	}

	private void doForLoginSuccess(UserInfoBean userinfo, ProgressDialog dialog,boolean loginSdk) {
		if (mLoginSDKListener != null) {
			mLoginSDKListener.onLoginSuccess(userinfo,
					dialog, loginSdk);
		}
	}

	private void doForLoginFail(int errCode, String errMsg) {
		if (mLoginSDKListener != null) {
			mLoginSDKListener.onLoginFail(errCode, errMsg);
		}
	}

	/**
	 * Back stops the countdown first, then tells the listener the login was cancelled.
	 */
	private void doForLoginCancel() {
		onViewFinish();
		if (mLoginSDKListener != null) {
			mLoginSDKListener.onCancelLogin();
		}
	}

	public void onViewFinish() {
		stopTimer();
	}

	public void setFrom(int from) {
		mFrom = from;
	}

	public void setLoginSDKListener(IPhoneLoginSDKListener listener) {
		mLoginSDKListener = listener;
	}

	private void initData(final Context context) {
		if (context == null) {
			return;
		}
	}

	/**
	 * One listener for all buttons, dispatched by view id; the re-verify button is registered but
	 * has no branch, so clicking it during the countdown does nothing.
	 */
	private class ButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_back_main) {
				doForLoginCancel();
			} else if (id == R.id.anum_login_btn) {
				doPhoneLogin();
			} else if (id == R.id.anum_verification_code_btn) {
				handleVerificationCode();
			}
		}
	}
}
