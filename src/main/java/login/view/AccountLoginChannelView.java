/*
 * A login form for channel accounts. It fills the account and password fields from a remote
 * account list or from stored values, and offers a dropdown of past accounts. The dropdown is a
 * PopupWindow built on demand; its inner adapter reads the same accountList field that
 * loadSavedAccount fills. Tapping login sends a passport request with the username, the password
 * and a login type. On success it stores the checkbox states and credentials in preferences, which
 * the next loadSavedAccount reads back, and passes the response to LoginController.
 */
package login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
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

import app.dialog.ForgetPasswordDialog;
import sdk.game.base.net.request.JsonCallback;
import sdk.game.base.net.request.RequestBuilder;
import sdk.game.base.net.request.RequestManager;
import game.sdk.account.net.model.Account;
import game.sdk.account.net.model.AccountListResponse;
import sdk.game.entry.net.bean.LoginResponse;
import sdk.game.entry.net.config.AppConfig;
import sdk.game.entry.ui.toast.ToastUtil;
import app.support.AccountManager;
import app.support.PrefsUtils;
import app.support.ResUtil;
import com.eltator.gamesdk.widget.LoadingDialog;
import sdk.entry.LoginController;

import java.util.List;

public class AccountLoginChannelView extends FrameLayout implements View.OnClickListener{

	/**
	 * Only dismissHistoryPopup sets this back to null, which forces the next toggle to build a new
	 * window; closing through toggleHistoryPopup keeps the same instance.
	 */
	private PopupWindow historyPopup;
	private View rootView;
	private ListView historyListView;
	/**
	 * Created once together with historyListView and reused by every popup built afterwards.
	 */
	private AccountHistoryAdapter historyAdapter;
	private EditText accountEdit;
	private EditText passwordEdit;
	private CheckBox rememberCheck;
	private CheckBox autoLoginCheck;
	private LinearLayout accountLayout;
	private Button loginButton;
	private ImageView clearAccountButton;
	private ImageView clearPasswordButton;
	private ImageView moreButton;
	private Activity activity;
	/**
	 * Null until the getuuid request succeeds, so the history popup does nothing before then;
	 * holds at most five entries.
	 */
	private List<Account> accountList;
	private TextView forgetPasswordText;
	private AccountListResponse accountListResponse;

	public AccountLoginChannelView(Activity activity) {
		super(activity);
		this.activity = activity;
		// Inflating with this view as the attached root makes the returned rootView this view
		// itself.
		rootView = FrameLayout.inflate(activity, ResUtil.getResId("layout", "eltator_login_account_qudao"), this);
		initViews();
	}

	/**
	 * Runs on any focus change of either field, so moving focus always closes the dropdown and
	 * discards it.
	 */
	private void dismissHistoryPopup() {
		if (historyPopup != null && historyPopup.isShowing()) {
			historyPopup.dismiss();
			historyPopup = null;
		}
	}

	/**
	 * Sends a parameterless request tagged "getuuid" and fills the fields when it succeeds;
	 * nothing is shown on failure.
	 */
	private void loadSavedAccount() {
		RequestBuilder requestBuilder = RequestManager.getInstance().newPassportBuilder();
		requestBuilder.setTag("getuuid");
		requestBuilder.build().start(new JsonCallback<AccountListResponse>(AccountListResponse.class) {
			@Override
			protected void onSuccess(AccountListResponse response) {
				accountListResponse = response;
				accountList = response.getAccounts();
				// 只显示5个帐户
				if (accountList.size() > 5) {
					// subList returns a view backed by the response list, so eight returned
					// accounts leave positions 0 to 4 visible to the adapter.
					accountList = accountList.subList(0, 5);
				}
				// A stored account name wins over the server list; the list is only used when no
				// name has been stored.
				if (!TextUtils.isEmpty(ResUtil.getString2(activity, "eltator_account"))) {
					accountEdit.setText(ResUtil.getString2(activity, "eltator_account"));
					Log.e("eltator", "(boolean) SPUtils.get(mActivity, SPUtils.SAVEPSD, false) : " + (Boolean) PrefsUtils.getPref(activity, "savepsd",true));
					// The preference defaults to true, so before any login has stored it the saved
					// password is restored.
					if ((Boolean) PrefsUtils.getPref(activity, "savepsd",true)) {
						passwordEdit.setText(ResUtil.getString2(activity, "eltator_password"));
					} else {
						passwordEdit.setText("");
					}
				} else {
					// Falls back to the first server entry; with no stored name and an empty list
					// both fields stay as they are.
					if (accountList != null && accountList.size() > 0) {
						accountEdit.setText(accountList.get(0).getUserName());
						Log.e("eltator", "(boolean) SPUtils.get(mActivity, SPUtils.SAVEPSD, false) : " + (Boolean) PrefsUtils.getPref(activity, "savepsd",true));
						if ((Boolean) PrefsUtils.getPref(activity, "savepsd",true))
							passwordEdit.setText(accountList.get(0).getPassword());
						else
							passwordEdit.setText("");
					}
				}

			}
		});
	}

	/**
	 * Views are found by resource names resolved at runtime through ResUtil. loadSavedAccount is
	 * called last, so every field it writes already exists.
	 */
	private void initViews() {
		accountEdit = (EditText) rootView.findViewById(ResUtil.getResId("id", "eltator_account_login_account"));
		passwordEdit = (EditText) rootView.findViewById(ResUtil.getResId("id", "eltator_account_login_password"));
		rememberCheck = (CheckBox) rootView.findViewById(ResUtil.getResId("id", "eltator_cb_remember_pad"));
		autoLoginCheck = (CheckBox) rootView.findViewById(ResUtil.getResId("id", "eltator_cb_auto_login"));
		accountLayout = (LinearLayout) rootView.findViewById(ResUtil.getResId("id", "eltator_linearlayout_account"));
		loginButton = (Button) rootView.findViewById(ResUtil.getResId("id", "eltator_btn_login_account"));
		clearAccountButton = (ImageView) rootView.findViewById(ResUtil.getResId("id", "eltator_login_del_account"));
		clearPasswordButton = (ImageView) rootView.findViewById(ResUtil.getResId("id", "eltator_login_del_password"));
		moreButton = (ImageView) rootView.findViewById(ResUtil.getResId("id", "eltator_account_login_more"));
		forgetPasswordText = (TextView) rootView.findViewById(ResUtil.getResId("id", "eltator_login_forget_password"));
		loginButton.setOnClickListener(this);
		clearAccountButton.setOnClickListener(this);
		clearPasswordButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);

		// The clear button appears only when focus arrives on a non-empty field and hides on focus
		// loss; typing alone does not change it.
		accountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String account = accountEdit.getText().toString();
				dismissHistoryPopup();
				if (hasFocus) {
					if (account != null && !account.equals("")) {
						clearAccountButton.setVisibility(VISIBLE);
					}
				} else {
					clearAccountButton.setVisibility(GONE);
				}
			}
		});

		passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String password = passwordEdit.getText().toString();
				dismissHistoryPopup();
				if (hasFocus) {
					if (password != null && !password.equals("")) {
						clearPasswordButton.setVisibility(VISIBLE);
					}
				} else {
					clearPasswordButton.setVisibility(GONE);
				}
			}
		});
		loadSavedAccount();
	}

	/**
	 * Returns silently while accountList is null or empty. The popup is sized to the account row,
	 * so a row 48 px high gives a list 168 px high (3.5 × 48).
	 */
	protected void toggleHistoryPopup() {
		if (accountList == null || accountList.size() < 1) {
			return;
		}
		if (historyPopup == null) {
			if (historyAdapter == null) {
				historyAdapter = new AccountHistoryAdapter();
				historyListView = new ListView(activity);
				// Always true right after construction; the fading edges are switched off either
				// way.
				if (historyListView != null) {
					historyListView.setVerticalFadingEdgeEnabled(false);
					historyListView.setHorizontalFadingEdgeEnabled(false);
				}

				historyListView.setFooterDividersEnabled(true);
				historyListView.setHeaderDividersEnabled(true);
				// The empty header and footer, with dividers enabled on both, put divider lines
				// above the first and below the last account row.
				historyListView.addHeaderView(new View(activity));
				historyListView.addFooterView(new View(activity));
				historyListView.setDivider(activity.getResources().getDrawable(ResUtil.getResId("drawable", "eltator_divider")));
				historyListView.setAdapter(historyAdapter);
			}
			historyPopup = new PopupWindow(historyListView, accountLayout.getWidth(),
					(int) (3.5 * accountLayout.getHeight()));
			// A transparent background together with outside touch lets a tap outside the list
			// close the popup.
			historyPopup.setOutsideTouchable(true);
			ColorDrawable color = new ColorDrawable(0);
			historyPopup.setFocusable(true);
			historyPopup.setBackgroundDrawable(color);
		} else if (historyPopup.isShowing()) {
			historyPopup.dismiss();
			return;
		}
		historyPopup.showAsDropDown(accountLayout);
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by reference against the fields set in initViews.
		if (v == loginButton) {
			LoadingDialog.show(activity, "", true);
			final String account = accountEdit.getText().toString();
			final String password = passwordEdit.getText().toString();
			// A password of exactly 32 characters sends type "2"; any other length sends "1".
			int loginType = 1;
			if (password.length() == 32)
				loginType = 2;
			RequestBuilder requestBuilder = RequestManager.getInstance().newPassportBuilder();
			requestBuilder.setTag("login");
			requestBuilder.addParam("uname", account);
			requestBuilder.addParam("pwd", password);
			requestBuilder.addParam("type", "" + loginType);
			requestBuilder.build().start(new JsonCallback<LoginResponse>(LoginResponse.class) {
				@Override
				protected void onSuccess(LoginResponse response) {
					// These preferences and strings are read back by loadSavedAccount. The account
					// name is always stored, and the password is stored as empty unless remember
					// is checked.
					PrefsUtils.putPref(activity, "isautologin",
							autoLoginCheck.isChecked());
					PrefsUtils.putPref(activity, "savepsd",
							rememberCheck.isChecked());

					ResUtil.putString(activity, "eltator_account", account);
					if(rememberCheck.isChecked()){
						ResUtil.putString(activity, "eltator_password", password);
					}else{
						ResUtil.putString(activity, "eltator_password", "");
					}
					AppConfig.loginResponse = response;
					// Hands over the global channel id and the raw response; this callback does
					// not close the loading dialog itself.
					LoginController.getInstance().onLoginResult(activity, account, password, rememberCheck.isChecked(), AppConfig.channelId, response);
				}

				@Override
				protected void onFailure(int code, String message) {
					// Closes the loading dialog and shows the server message on failure.
					LoadingDialog.dismiss();
					ToastUtil.show(getContext(), message);
				}
			});

		} else if (v == clearAccountButton) {
			// Clearing the account clears the password as well, since the two belong together.
			accountEdit.setText("");
			passwordEdit.setText("");
			clearAccountButton.setVisibility(GONE);
		} else if (v == moreButton) {
			toggleHistoryPopup();
		} else if(v == clearPasswordButton){
			passwordEdit.setText("");
			clearPasswordButton.setVisibility(GONE);
		}else if(v == forgetPasswordText){
			ForgetPasswordDialog forgetPasswordDialog = new ForgetPasswordDialog();
			forgetPasswordDialog.show(activity.getFragmentManager(), "twForgetPsdDialog");
		}
	}

	/**
	 * Reads accountList directly on every call, so it always reflects the current list. getItem
	 * returns null, so rows work only from their position.
	 */
	class AccountHistoryAdapter extends BaseAdapter {

		private LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public AccountHistoryAdapter() {
		}

		@Override
		public int getCount() {
			// Closes a showing popup once the list has been emptied, for example after the last
			// entry is removed.
			if (accountList.size() == 0 && historyPopup != null && historyPopup.isShowing()) {
				historyPopup.dismiss();
			}
			return accountList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView accountText;
			ImageView selectIcon;
			ImageView deleteIcon;

			/**
			 * Gives the row's views the row position as their id.
			 */
			void applyId(int id) {
				accountText.setId(id);
				selectIcon.setId(id);
				deleteIcon.setId(id);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Name and password are captured per bind, so each listener acts on the account now
			// shown in that recycled row.
			final String account = accountList.get(position).getUserName();
			final String password = accountList.get(position).getPassword();
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(ResUtil.getResId("layout", "eltator_login_history_popup_qudao"), null);
				viewHolder = new ViewHolder();
				viewHolder.accountText = (TextView) convertView
						.findViewById(ResUtil.getResId("id", "eltator_history_account"));
				viewHolder.selectIcon = (ImageView) convertView
						.findViewById(ResUtil.getResId("id", "eltator_account_is_select"));
				viewHolder.deleteIcon = (ImageView) convertView
						.findViewById(ResUtil.getResId("id", "eltator_iv_del_account"));
				// Runs only when a row is first inflated, so the delete icon stays hidden on every
				// row of this list.
				viewHolder.deleteIcon.setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (viewHolder != null) {
				convertView.setId(position);
				viewHolder.applyId(position);
				Log.i("eltator", "name : " + account);
				viewHolder.accountText.setText(accountList.get(position).getUserName());
				// The check mark appears only on an exact match with the account field's current
				// text.
				if (account.equals(accountEdit.getText().toString())) {
					viewHolder.selectIcon.setVisibility(VISIBLE);
				} else {
					viewHolder.selectIcon.setVisibility(GONE);
				}
				viewHolder.accountText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closes the popup, copies the row's credentials into the fields and
						// redraws so the check mark moves.
						historyPopup.dismiss();
						accountEdit.setText(account);
                        passwordEdit.setText(password);
						historyAdapter.notifyDataSetChanged();
					}
				});
				viewHolder.deleteIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removes the account from AccountManager and clears the fields if it is
						// the account shown, matching against the trimmed text.
						AccountManager.removeAccount(account);
						if (account.equals(accountEdit.getText().toString().trim())) {
							accountEdit.setText("");
							passwordEdit.setText("");
						}
						notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}
	}
}
