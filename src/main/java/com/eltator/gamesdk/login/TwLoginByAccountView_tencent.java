/*
 * Shows an Android sign-in form for account name and password, fills it from a history of earlier
 * logins, and offers those accounts in a drop-down. Building the view inflates the layout and
 * copies any accounts saved under the "eltator_info" preference into LoginInfoUtils storage. It
 * then finds the widgets, reverses the history list and fills the fields from the entry
 * LoginInfoUtils.getLastLoginInfo picks. When TwConnectSDK.isEltator() is false, the history also
 * comes from a "getuuid" server request. The login button posts a "login" request and, on success,
 * stores the session in TwBaseInfo and hands over to TwLoginControl. mList is shared by the view
 * and the inner adapter, so deleting or editing a row changes the same list the fields are filled
 * from.
 */
package com.eltator.gamesdk.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.TwLoginControl;
import com.eltator.gamesdk.dialog.TwForgetPsdDialog;
import com.eltator.gamesdk.dialog.TwLoginDialog_tencent;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.GetUuidBean;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.logreport.LogReportUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TwLoginByAccountView_tencent extends FrameLayout implements View.OnClickListener{
	
	/**
	 * Root of the inflated layout; every findViewById call goes through it.
	 */
	private View mView;
	private EditText mET_Account;//输入的账号
	private EditText mET_PassWord;//输入的密码
	private ImageView mIV_AccountMore;//账号输入更多列表按钮
	private ImageView mIV_DeleteAccount;//账号清空按钮
	private ImageView mIV_DeletePassWord;//密码清空按钮
	private CheckBox eltator_cb_auto_login;//自动登录按钮
	private CheckBox eltator_cb_remember_psd;//记住密码的按钮
	private TextView eltator_login_forget_password;//忘记密码
	private TextView eltator_login_regaccount;//注册账号
	private Button mLogin;//登录按钮
	/**
	 * Built lazily by clickLoginMore. closePopWindow sets it back to null only when it was
	 * showing, so the next click builds a new window.
	 */
	private PopupWindow pop;
	private ListView mListView;//历史登录信息列表
	private LoginHistoryAdapter mAdapter;//历史登录信息列表适配器
	private Activity mActivity;//上下文
	private LinearLayout mLayout;
	/**
	 * History source shared with the adapter. It is reversed in place by initView, replaced by the
	 * server list in initServerAccount, and shortened by the row delete button.
	 */
	private List<LoginInfo> mList;//历史登录信息列表数据源
	/**
	 * Accounts parsed from the old "eltator_info" preference; only read inside
	 * getOldVersionAccount.
	 */
	private List<LoginInfo> mLoginInfoList;
	
	/**
	 * Host dialog, used to switch to the register view; this constructor path leaves it null.
	 */
	private TwLoginDialog_tencent mLoginDialog;
	
	/*
	 * 历史记录信息获取
	 */
	private GetUuidBean getUuidBean;

	/**
	 * This constructor inflates with a null parent and does not call initView, so the widget
	 * fields stay null and no listeners are set.
	 */
	public TwLoginByAccountView_tencent(Activity context,AttributeSet attrs) {
		super(context, attrs);
		mActivity = context;
		mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_account_tencent"), null);
	}
	
	public TwLoginByAccountView_tencent(Activity context,TwLoginDialog_tencent dialog) {
		super(context);
		mLoginDialog = dialog;
		mActivity = context;
		mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_account_tencent"), this);
		initView();
	}
	
	/**
	 * The list is stored by reference, and initView reverses it in place, so the caller's list
	 * order changes too.
	 */
	public TwLoginByAccountView_tencent(Activity context,TwLoginDialog_tencent dialog,List<LoginInfo> loginInfoList) {
		super(context);
		mLoginDialog = dialog;
		mActivity = context;
		mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_account_tencent"), this);
		mList = loginInfoList;
		initView();
	}

	private void initView() {
		// The old-preference accounts are copied into storage before any widget is looked up.
		getOldVersionAccount();
		initFindId();
		if(mList != null){
			// The reversal changes the order in which rows appear in the drop-down.
			Collections.reverse(mList);
		}
		// In this branch the fields are filled here and again after initListern from the same
		// list. In the other branch the request is asynchronous, so the later fill uses the
		// constructor list and the server result overwrites it when it arrives.
		if(TwConnectSDK.isEltator()){//联网版本登录
			LoginInfo newstLoginInfo = LoginInfoUtils.getLastLoginInfo(mActivity, mList);
			if(mList == null || mList.size() == 0){

			}else{
				mET_Account.setText(newstLoginInfo.getU());
				mET_PassWord.setText(newstLoginInfo.getP());
			}
		}else{
			initServerAccount();
		}
		
		initListern();
		LoginInfo newstLoginInfo = LoginInfoUtils.getLastLoginInfo(mActivity, mList);
		if(mList == null || mList.size() == 0){

		}else{
			mET_Account.setText(newstLoginInfo.getU());
			mET_PassWord.setText(newstLoginInfo.getP());
		}
	}
	
	/**
	 * Posts "getuuid". onNext reverses the returned list, picks the last login from it and makes
	 * it the new mList. An empty or null list leaves the fields unchanged.
	 */
	private void initServerAccount() {
		TwHttpUtils
			.getInstance()
			.postBASE_URL()
			.addDo("getuuid")
			.build()
			.execute(new CallBackAdapter<GetUuidBean>(GetUuidBean.class) {

				@Override
				protected void onNext(GetUuidBean t) {
					getUuidBean = t;
					if (getUuidBean.getData() != null) {
						Collections.reverse(getUuidBean.getData());
					}
					LoginInfo newstLoginInfo = LoginInfoUtils.getLastLoginInfo(TWSDK.getInstance().getApplication(), getUuidBean.getData());
					// The adapter reads mList on every refresh, so an open drop-down shows the
					// server list on its next redraw.
					mList = t.getData();
					if(mList == null || mList.size() == 0){
						
					}else{
						mET_Account.setText(newstLoginInfo.getU());
						mET_PassWord.setText(newstLoginInfo.getP());
					}
				}
			});
	}

	private void initFindId() {
		mET_Account = (EditText) mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_account"));
		mET_PassWord = (EditText) mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_password"));
		eltator_cb_remember_psd = (CheckBox) mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_remember_pad"));
		eltator_cb_auto_login = (CheckBox) mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_auto_login"));
		// Restores the auto-login choice saved under "isautologin", which a successful login
		// writes back.
		boolean isAutoLogin = (Boolean) SPUtils.get(mActivity, "isautologin", false);
		eltator_cb_auto_login.setChecked(isAutoLogin);

		// Used both as the drop-down anchor and as the size reference for its width and height.
		mLayout = (LinearLayout) mView.findViewById(TwUtils.addRInfo("id", "eltator_linearlayout_account"));
		mLogin = (Button) mView.findViewById(TwUtils.addRInfo("id", "eltator_btn_login_account"));
		mIV_DeleteAccount = (ImageView) mView.findViewById(TwUtils.addRInfo("id", "eltator_login_del_account"));
		mIV_DeletePassWord = (ImageView) mView.findViewById(TwUtils.addRInfo("id", "eltator_login_del_password"));
		mIV_AccountMore = (ImageView) mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_more"));
		eltator_login_forget_password = (TextView) mView.findViewById(TwUtils.addRInfo("id", "eltator_login_forget_password"));
		eltator_login_regaccount = (TextView) mView.findViewById(TwUtils.addRInfo("id", "eltator_login_regaccount"));
	}

	private void initListern() {
		mLogin.setOnClickListener(this);
		mIV_DeleteAccount.setOnClickListener(this);
		mIV_DeletePassWord.setOnClickListener(this);
		mIV_AccountMore.setOnClickListener(this);
		eltator_login_regaccount.setOnClickListener(this);
		eltator_login_forget_password.setOnClickListener(this);
		// Any focus change closes the drop-down. The clear icon appears only when the field gains
		// focus with text in it, and it hides when focus is lost.
		mET_Account.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String account = mET_Account.getText().toString();
				closePopWindow();
				if (hasFocus) {
					if (account != null && !account.equals("")) {
						mIV_DeleteAccount.setVisibility(View.VISIBLE);
					}
				} else {
					mIV_DeleteAccount.setVisibility(View.GONE);
				}

			}
		});

		mET_PassWord.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String password = mET_PassWord.getText().toString();
				closePopWindow();
				if (hasFocus) {
					if (password != null && !password.equals("")) {
						mIV_DeletePassWord.setVisibility(View.VISIBLE);
					}
				} else {
					mIV_DeletePassWord.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * A popup that exists but is not showing is kept, not cleared.
	 */
	private void closePopWindow(){
		if(pop != null){
			if(pop.isShowing())
			{
				pop.dismiss();
				pop = null;
			}
		}
	}
	
	/**
	 * Reads the string stored under "eltator_info", parses it with TwUtils.getLoginInfo, and
	 * writes each name and password into LoginInfoUtils storage. It then clears the key so the
	 * copy runs only once.
	 */
	private void getOldVersionAccount() {
		mLoginInfoList = new ArrayList<LoginInfo>();
		String list_info = TwUtils.getStringKeyForValue(mActivity, "eltator_info");
		if(TextUtils.isEmpty(list_info)){
			
		}else{
			mLoginInfoList = TwUtils.getLoginInfo(mActivity, list_info);
			if(mLoginInfoList != null && mLoginInfoList.size() > 0){
				for (int i = 0; i < mLoginInfoList.size(); i++) {
					Log.i("eltator",mLoginInfoList.get(i).getU());
					LoginInfoUtils.addLoginInfoToSDCard(mActivity, mLoginInfoList.get(i).getU(), mLoginInfoList.get(i).getP(), true);
				}
			}
			TwUtils.setSharePreferences(mActivity, "eltator_info", null);
		}
	}
	

	@Override
	public void onClick(View v) {
		if(v == mLogin){
			// The loading dialog is shown before the request; the onError path cancels it.
			TwLoadingDialog.showDialogForLoading(mActivity, "登陆中...", true);
			final String uname = mET_Account.getText().toString();
			final String psd = mET_PassWord.getText().toString();
			// Type 1 is sent by default. A password field exactly 32 characters long is sent as
			// type 2: for example, an 8-character entry gives "1" and a 32-character one gives
			// "2".
			int type = 1;
			if(psd.length() == 32){
				type = 2;
			}
			TwHttpUtils
				.getInstance()
				.postBASE_URL()
				.addDo("login")
				.addParams("uname", uname)
				.addParams("pwd", psd)
				.addParams("type", type+"")
				.build()
				.execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {

					@Override
					protected void onNext(LoginReturn results) {
						// The session is stored globally first, then both checkbox states are
						// saved, then TwLoginControl gets the name, password, remember flag and
						// "1".
						TwBaseInfo.gSessionObj = results;
						SPUtils.put(mActivity, "isautologin", eltator_cb_auto_login.isChecked());
						SPUtils.put(mActivity, "savepsd", eltator_cb_remember_psd.isChecked());
						TwLoginControl.getInstance().startFloatViewService(mActivity, uname, psd, eltator_cb_remember_psd.isChecked(), "1");
					}
					@Override
					protected void onError(int ret, String msg) {
						TwLoadingDialog.cancelDialogForLoading();
						ToastUtils.toastShow(TwLoginByAccountView_tencent.this.getContext(), msg);
					}
					@Override
					public void onErrorData(int ret, String msg,String url,String mParameters) {
						// Keeps the base handling, then reports the failed login with its url and
						// parameters.
						super.onErrorData(ret, msg,url,mParameters);
						LogReportUtils.getDefault().onLoginErrorReport(1, ret, msg,url,mParameters);
					};
				});
		}else if(v == mIV_DeleteAccount){
			// Clearing the account also clears the password, since they belong together.
			mET_Account.setText("");
			mET_PassWord.setText("");
			mIV_DeleteAccount.setVisibility(View.GONE);
		}else if(v == mIV_AccountMore){
			clickLoginMore();
		}else if(v == mIV_DeletePassWord){
			mET_PassWord.setText("");
			mIV_DeletePassWord.setVisibility(View.GONE);
		}else if(v == eltator_login_forget_password){
			TwForgetPsdDialog eltator_forget_password_dialog = new TwForgetPsdDialog();
			eltator_forget_password_dialog.show(mActivity.getFragmentManager(), "twForgetPsdDialog");
		}else if(v == eltator_login_regaccount){
			//显示注册窗口
			mLoginDialog.showRegisterQuickView();
		}

	}
	
	/**
	 * Does nothing when there is no history. The first call builds the adapter and list once, then
	 * creates the popup; later calls show or hide the existing one.
	 */
	protected void clickLoginMore() {
		if (mList == null || mList.size() < 1) {
			return;
		}
		if (pop == null) {
			if (mAdapter == null) {
				mAdapter = new LoginHistoryAdapter();
				mListView = new ListView(mActivity);
				mListView.setFooterDividersEnabled(true);
				mListView.setHeaderDividersEnabled(true);
				// Empty header and footer views make dividers appear above the first row and below
				// the last.
				mListView.addHeaderView(new View(mActivity));
				mListView.addFooterView(new View(mActivity));
				mListView.setDivider(mActivity.getResources().getDrawable(TwUtils.addRInfo("drawable", "eltator_divider")));
				mListView.setAdapter(mAdapter);
			}
			// Matches the anchor's width, with height 3.5 times the anchor's height: a 40px anchor
			// gives a 140px popup.
			pop = new PopupWindow(mListView, mLayout.getWidth(), (int)(mLayout.getHeight() * 3.5));
			pop.setOutsideTouchable(true);
			// A transparent background with outside-touchable set lets a tap outside the popup
			// dismiss it.
			ColorDrawable dw = new ColorDrawable(0x00000000);
			pop.setFocusable(true);
			pop.setBackgroundDrawable(dw);
			pop.showAsDropDown(mLayout);
		} else {
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				pop.showAsDropDown(mLayout);
			}
		}
	}

	/**
	 * 历史登录信息列表适配器
	 */
	class LoginHistoryAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public LoginHistoryAdapter() {
			mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			// Deleting the last history row closes the drop-down here, because
			// notifyDataSetChanged calls getCount again.
			if(mList.size() == 0){
				if(pop != null){
					if(pop.isShowing()){
						pop.dismiss();
					}
				}
			}
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read mList directly by position rather than through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String name = mList.get(position).getU();
			final String password = mList.get(position).getP();
			mList.get(position).isS();
			Holder mHolder = null;
			// Recycles rows through a Holder kept in the view tag, so the child lookups run only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(TwUtils.addRInfo("layout", "eltator_login_history_popup"), null);
				mHolder = new Holder();
				mHolder.view = (TextView) convertView.findViewById(TwUtils.addRInfo("id", "eltator_history_account"));
				mHolder.image = (ImageView) convertView.findViewById(TwUtils.addRInfo("id", "eltator_account_is_select"));
				mHolder.iv_del_account = (ImageView) convertView.findViewById(TwUtils.addRInfo("id", "eltator_iv_del_account"));
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}

			if (mHolder != null) {
				// The row and each of its child views get the position as their id.
				convertView.setId(position);
				mHolder.setId(position);
				Log.i("eltator", "name : " + name);
				mHolder.view.setText(mList.get(position).getU());
				// The check icon marks the row whose name equals the current account text.
				if (name.equals(mET_Account.getText().toString())) {
					mHolder.image.setVisibility(View.VISIBLE);
				} else {
					mHolder.image.setVisibility(View.GONE);
				}
				// Choosing a row closes the popup and fills both fields. When isEltator() is true,
				// the account is also deleted and re-added in storage, and its password is written
				// back into the first matching mList entry.
				mHolder.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
						mET_Account.setText(name);
						mET_PassWord.setText(password);
						if(TwConnectSDK.isEltator()){//联网版本
							LoginInfoUtils.delAccountFormSDCard(name);
							LoginInfoUtils.addLoginInfoToSDCard(getContext(), name, password, true);
							if(mList != null){
								for (int i = 0; i < mList.size(); i++) {
									if(mList.get(i).getU().equals(name)){
										mList.get(i).setP(password);
										break;
									}
								}
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				});

				// Rows can only be deleted when isEltator() is true; otherwise the delete icon is
				// hidden.
				if (!TwConnectSDK.isEltator()) {// 不联网版本不能删除
					mHolder.iv_del_account.setVisibility(View.GONE);
				} else {
					mHolder.iv_del_account.setVisibility(View.VISIBLE);
				}

				// Removes the account from storage and the first mList entry with that name, then
				// clears both fields if that account is the one on display.
				mHolder.iv_del_account.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(TwConnectSDK.isEltator()){
							LoginInfoUtils.delAccountFormSDCard(name);
							if(mList != null){
								for (int i = 0; i < mList.size(); i++) {
									if(mList.get(i).getU().equals(name)){
										mList.remove(i);
										break;
									}
								}
							}
						}
						final String accountNum = mET_Account.getText().toString().trim();
						if (name.equals(accountNum)) {
							mET_Account.setText("");
							mET_PassWord.setText("");
						}
						LoginHistoryAdapter.this.notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}
		
		/**
		 * Caches a row's three child views so recycled rows skip findViewById.
		 */
		class Holder {
			TextView view;
			ImageView image;
			ImageView iv_del_account;
			void setId(int position){
				view.setId(position);
				image.setId(position);
				iv_del_account.setId(position);
			}
		}
		
	}

}
