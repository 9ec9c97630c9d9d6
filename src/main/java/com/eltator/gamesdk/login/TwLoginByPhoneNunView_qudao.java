/*
 * Logs in with a phone number and an SMS code. The code button posts "get_login_phone_code" with
 * the entered number; on success it starts the button's countdown and keeps the response in
 * mResult. The login button sends that response's session id together with the typed code as
 * "check_login_phone_code", and refuses with a toast while mResult is still null. A successful
 * login stores the session globally, passes the returned name and password to TwLoginControl, and
 * reports a registration when reg is 1.
 */
package com.eltator.gamesdk.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.eltator.gamesdk.TwLoginControl;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.CommenHttpResult;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.logreport.LogReportUtils;

public class TwLoginByPhoneNunView_qudao extends FrameLayout implements View.OnClickListener{
	
	private View mView;
	private Activity mActivity;
	private EditText mET_PhoneNumInput;//电话号码输入
	private EditText mET_VerificationCodeInput;//验证码输入
	private CountDownTimerButton mBtn_GetVerificationCode;//获取验证码
	private Button mBtn_LoginByPhoneNum;//电话登录
	
	/**
	 * Response to the code request. Its session id ties the later code check to the request, and
	 * it is replaced each time a code is sent.
	 */
	private CommenHttpResult mResult;
	
	/**
	 * This constructor inflates without attaching, leaves mActivity null and does not call
	 * initView.
	 */
	public TwLoginByPhoneNunView_qudao(Context context, AttributeSet attrs) {
		super(context, attrs);
		mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_phonenum_qudao"), null);
	}
		
	public TwLoginByPhoneNunView_qudao(Context context) {
		super(context);
		// The context is cast to Activity, so any other Context type throws ClassCastException
		// here.
		mActivity  = (Activity) context;
		mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_phonenum_qudao"), this);
		initView();
	}

	private void initView() {
		mET_PhoneNumInput = (EditText) mView.findViewById(TwUtils.addRInfo("id", "eltator_phonenum_input"));
		mET_VerificationCodeInput = (EditText) mView.findViewById(TwUtils.addRInfo("id", "eltator_verificationcode_input"));
		mBtn_GetVerificationCode = (CountDownTimerButton) mView.findViewById(TwUtils.addRInfo("id", "eltator_btn_getverificationcode"));
		mBtn_LoginByPhoneNum = (Button) mView.findViewById(TwUtils.addRInfo("id", "eltator_btn_login_phonenum"));
		
		mBtn_GetVerificationCode.setOnClickListener(this);
		mBtn_LoginByPhoneNum.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBtn_GetVerificationCode){
			getVerificationCode();
		}else if(v == mBtn_LoginByPhoneNum){
			doPhoneLogin();
		}
	}
	
	
	/*
	 * 获取验证码
	 */
	private void getVerificationCode(){
		TwLoadingDialog.showDialogForLoading(mActivity, "验证码发送中", true);
		TwHttpUtils
			.getInstance()
			.postBASE_URL()
			.addDo("get_login_phone_code")
			.addParams("phone", mET_PhoneNumInput.getText().toString())
			.build()
			.execute(new CallBackAdapter<CommenHttpResult>(CommenHttpResult.class) {

				@Override
				protected void onNext(CommenHttpResult t) {
					// The countdown starts only after a successful send, so a failed request can
					// be retried at once.
					mBtn_GetVerificationCode.startTimer();
					mResult = t;
					ToastUtils.toastShow(mActivity, "发送验证码成功");
				}

				@Override
				protected void onError(int ret, String msg) {
                  ToastUtils.toastShow(mActivity, msg);
				}
			});
	}
	
	/*
	 * 手机号码登陆
	 */
	private void doPhoneLogin(){
		// A code must have been requested first, because the check needs mResult's session id.
		if(mResult != null){
			TwLoadingDialog.showDialogForLoading(mActivity, "登陆中...", true);
			TwHttpUtils
				.getInstance()
				.postBASE_URL()
				.addDo("check_login_phone_code")
				.addParams("phpsessid", mResult.getSessionid())
				.addParams("code", mET_VerificationCodeInput.getText().toString())
				.build()
				.execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {

					@Override
					protected void onNext(LoginReturn results) {
						TwBaseInfo.gSessionObj = results;
						// Uses the global TwBaseInfo.gContext rather than mActivity, with the
						// remember flag set to true and the global channel id.
						TwLoginControl.getInstance().startFloatViewService((Activity)TwBaseInfo.gContext, results.getUname(), results.getPwd(), true, TwBaseInfo.gChannelId);
						// A reg value of 1 sends an extra registration report with the returned
						// name and uid.
						if(results.getReg() == 1){
							LogReportUtils.getDefault().onRegisterReport(results.getUname(), results.getUid());
						}
					}

					@Override
					protected void onError(int ret, String msg) {
						ToastUtils.toastShow(mActivity, msg);
					}
				});
		}else{
			ToastUtils.toastShow(mActivity, "请先获取验证码");
		}
		
		
	}

}
