/*
 * Builds an account login panel: it inflates a layout, wires the account and password fields,
 * their clear icons, a history drop-down and a forget-password link, then requests "getuuid" from
 * the server to fill the fields. The login button posts the entered name and password with a type
 * flag; on success it stores the remember-password and auto-login choices and the credentials in
 * preferences, sets the global session object and calls TwLoginControl to start the float view
 * service. The saved-account list mList is shared by the prefill step, the popup and its adapter,
 * which shows at most five entries.
 */
package com.eltator.gamesdk.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

import com.eltator.gamesdk.TwLoginControl;
import com.eltator.gamesdk.dialog.TwForgetPsdDialog;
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

import java.util.List;

/**
 * 负责登录注册布局
 */

public class TwLoginByAccountView_qudao extends FrameLayout implements View.OnClickListener {

  private Activity mActivity;
  private View mView;
  private EditText mET_Account, mET_PassWord;
  private CheckBox eltator_cb_remember_psd, eltator_cb_auto_login;
  private LinearLayout mLayout;
  private Button mLogin;
  private ImageView mIV_DeleteAccount;
  private ImageView mIV_DeletePassWord;
  private ImageView mIV_AccountMore;
  /**
   * History popup, created in clickLoginMore; closePopWindow sets it back to null, so the next
   * open builds a new one around the same ListView.
   */
  private PopupWindow pop;
  private LoginHistoryAdapter mAdapter;
  /**
   * Saved accounts from the getuuid response; null until that response arrives, so the history
   * button does nothing before then.
   */
  private List<LoginInfo> mList;
  private GetUuidBean getUuidBean;
  private ListView mListView;
  //忘记密码
  private TextView eltator_login_forget_password;

  public TwLoginByAccountView_qudao(Activity context, AttributeSet attrs) {
    super(context, attrs);
    mActivity = context;
    mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_account_qudao"), null);
  }

  public TwLoginByAccountView_qudao(Activity context) {
    super(context);
    mActivity = context;
    mActivity = context;
    mView = inflate(context, TwUtils.addRInfo("layout", "eltator_login_account_qudao"), this);
    initView();
  }

  /**
   * Resolves every child view by resource name through TwUtils.addRInfo and routes their clicks to
   * onClick; it runs before initServerAccount because the response callback writes into these
   * fields.
   */
  private void initView() {
    mET_Account = (EditText) mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_account"));
    mET_PassWord = (EditText) mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_password"));

    eltator_cb_remember_psd = (CheckBox) mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_remember_pad"));
    eltator_cb_auto_login = (CheckBox) mView.findViewById(TwUtils.addRInfo("id", "eltator_cb_auto_login"));
    mLayout = (LinearLayout) mView.findViewById(TwUtils.addRInfo("id", "eltator_linearlayout_account"));

    mLogin = (Button) mView.findViewById(TwUtils.addRInfo("id", "eltator_btn_login_account"));
    mIV_DeleteAccount =
        (ImageView) mView.findViewById(TwUtils.addRInfo("id", "eltator_login_del_account"));
    mIV_DeletePassWord =
        (ImageView) mView.findViewById(TwUtils.addRInfo("id", "eltator_login_del_password"));
    mIV_AccountMore =
        (ImageView) mView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_more"));

    eltator_login_forget_password =
        (TextView) mView.findViewById(TwUtils.addRInfo("id", "eltator_login_forget_password"));
    mLogin.setOnClickListener(this);
    mIV_DeleteAccount.setOnClickListener(this);
    mIV_DeletePassWord.setOnClickListener(this);
    mIV_AccountMore.setOnClickListener(this);
    eltator_login_forget_password.setOnClickListener(this);
    // 监听EditText是否有焦点，来判断是否改变X号图标
    mET_Account.setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        String account = mET_Account.getText().toString();
        closePopWindow();//关闭历史记录的PopWindow
        if (hasFocus) {
          if (account != null && !account.equals("")) {
            mIV_DeleteAccount.setVisibility(VISIBLE);
          }
        } else {
          mIV_DeleteAccount.setVisibility(GONE);
        }
      }
    });
    // Same rule for the password field and its clear icon.
    mET_PassWord.setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        String password = mET_PassWord.getText().toString();
        closePopWindow();//关闭历史记录的PopWindow
        if (hasFocus) {
          if (password != null && !password.equals("")) {
            mIV_DeletePassWord.setVisibility(VISIBLE);
          }
        } else {
          mIV_DeletePassWord.setVisibility(GONE);
        }
      }
    });
    initServerAccount();
  }

  //初始化账号
  private void initServerAccount() {
    TwHttpUtils.getInstance()
        .postBASE_URL()
        .addDo("getuuid")
        .build()
        .execute(new CallBackAdapter<GetUuidBean>(GetUuidBean.class) {
          @Override
          protected void onNext(GetUuidBean t) {
            getUuidBean = t;
            mList = getUuidBean.getData();
            if (TextUtils.isEmpty(TwUtils.getStringKeyForValue(mActivity, "eltator_account"))) {
              if (mList != null && mList.size() > 0) {
                mET_Account.setText(mList.get(0).getU());
                Log.e("eltator", "(boolean) SPUtils.get(mActivity, SPUtils.SAVEPSD, false) : " + (boolean) SPUtils.get(mActivity, "savepsd", true));
                if ((boolean) SPUtils.get(mActivity, "savepsd", true)) {
                  mET_PassWord.setText(mList.get(0).getP());
                } else {
                  mET_PassWord.setText("");
                }
              }
            } else {
              mET_Account.setText(TwUtils.getStringKeyForValue(mActivity, "eltator_account"));
              Log.e("eltator", "(boolean) SPUtils.get(mActivity, SPUtils.SAVEPSD, false) : " + (boolean) SPUtils.get(mActivity, "savepsd", true));
              if ((boolean) SPUtils.get(mActivity, "savepsd", true)) {
                mET_PassWord.setText(TwUtils.getStringKeyForValue(mActivity, "eltator_password"));
              } else {
                mET_PassWord.setText("");
              }
            }
          }
        });
  }

  //关闭pop窗口
  private void closePopWindow() {
    // Clearing the reference after dismissing makes clickLoginMore build a fresh PopupWindow next
    // time instead of toggling a dismissed one.
    if (pop != null && pop.isShowing()) {
      pop.dismiss();
      pop = null;
    }
  }

  @Override
  public void onClick(final View view) {
    // Clicks are dispatched by comparing the clicked view with the stored child views.
    if (view == mLogin) {
      TwLoadingDialog.showDialogForLoading(mActivity, "登陆中...", true);
      final String uname = mET_Account.getText().toString();
      final String psd = mET_PassWord.getText().toString();
      int type = 1;
      // A 32-character password is sent as type 2 and any other length as type 1; for example
      // "abc123" is sent with type 1.
      if (psd.length() == 32) {
        type = 2;
      }
      TwHttpUtils.getInstance()
          .postBASE_URL()
          .addDo("login")
          .addParams("uname", uname)
          .addParams("pwd", psd)
          .addParams("type", type + "")
          .build()
          .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
            @Override
            protected void onNext(LoginReturn results) {
              //固话存储自动登录
              SPUtils.put(mActivity, "isautologin", eltator_cb_auto_login.isChecked());
              SPUtils.put(mActivity, "savepsd", eltator_cb_remember_psd.isChecked());
              TwUtils.setSharePreferences(mActivity, "eltator_account", uname);
              if (eltator_cb_remember_psd.isChecked()) {
                TwUtils.setSharePreferences(mActivity, "eltator_password", psd);
              } else {
                TwUtils.setSharePreferences(mActivity, "eltator_password", "");
              }

              // The login response becomes the global session before control passes to
              // TwLoginControl with the same name, password and channel id.
              TwBaseInfo.gSessionObj = results;
              TwLoginControl.getInstance()
                  .startFloatViewService(mActivity, uname, psd, eltator_cb_remember_psd.isChecked(),
                      TwBaseInfo.gChannelId);
            }

            @Override
            protected void onError(int ret, String msg) {
              // Closes the loading dialog opened before the request and shows the server's error
              // message.
              TwLoadingDialog.cancelDialogForLoading();
              ToastUtils.toastShow(getContext(), msg);
            }
          });
    } else if (view == mIV_DeleteAccount) {
      // Clearing the account also clears the password, since the two belong together.
      mET_Account.setText("");
      mET_PassWord.setText("");
      mIV_DeleteAccount.setVisibility(GONE);
    } else if (view == mIV_AccountMore) {
      clickLoginMore();
    } else if (view == mIV_DeletePassWord) {
      mET_PassWord.setText("");
      mIV_DeletePassWord.setVisibility(GONE);
    } else if (view == eltator_login_forget_password) {
      //弹窗，跳转忘记密码页面
      TwForgetPsdDialog twForgetPsdDialog = new TwForgetPsdDialog();
      twForgetPsdDialog.show(mActivity.getFragmentManager(), "twForgetPsdDialog");
    }
  }

  /**
   * 点击按钮操作
   */
  protected void clickLoginMore() {
    // Does nothing until the history list has arrived with at least one entry. The first call
    // builds the ListView, adapter and popup; later calls toggle the existing popup.
    if (mList == null || mList.size() < 1) {
      return;
    } else {
      if (pop == null) {
        if (mAdapter == null) {
          mAdapter = new LoginHistoryAdapter();
          mListView = new ListView(mActivity);

          if (mListView != null) {
            mListView.setVerticalFadingEdgeEnabled(false);
            mListView.setHorizontalFadingEdgeEnabled(false);
          }
          mListView.setFooterDividersEnabled(true);
          mListView.setHeaderDividersEnabled(true);
          // The empty header and footer views, with header and footer dividers enabled, draw the
          // divider above the first row and below the last.
          mListView.addHeaderView(new View(mActivity));
          mListView.addFooterView(new View(mActivity));
          mListView.setDivider(
              mActivity.getResources().getDrawable(TwUtils.addRInfo("drawable", "eltator_divider")));

          mListView.setAdapter(mAdapter);
        }
        // The popup matches the account row's width and is 3.5 rows tall; a 600 by 120 row gives a
        // 600 by 420 popup.
        pop = new PopupWindow(mListView, mLayout.getWidth(), (int) (mLayout.getHeight() * 3.5));
        // A non-null background with outside touch and focus enabled lets a tap outside or the
        // back key dismiss the popup.
        pop.setOutsideTouchable(true);
        ColorDrawable drawble = new ColorDrawable(Color.TRANSPARENT);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(drawble);
        pop.showAsDropDown(mLayout);
      } else {
        if (pop.isShowing()) {
          pop.dismiss();
        } else {
          pop.showAsDropDown(mLayout);
        }
      }
    }
  }

  /**
   * Renders history rows from mList with the account name, a check icon when it matches the
   * account field, and a tap that copies its name and password into the fields.
   */
  class LoginHistoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    public LoginHistoryAdapter() {
      mInflater =
          (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      // Returns min(size, 5), so eight saved accounts show five rows; an empty list also dismisses
      // an open popup.
      if (mList.size() == 0) {
        if (pop != null && pop.isShowing()) {
          pop.dismiss();
        }
      }
      return Math.min(mList.size(), 5);
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      Holder holder = null;
      // Name and password are captured per row for the click listeners created below.
      final String name = mList.get(position).getU();
      final String password = mList.get(position).getP();
      boolean isSelect = mList.get(position).isS();
      if (convertView == null) {
        convertView = mInflater.inflate(TwUtils.addRInfo("layout", "eltator_login_history_popup_qudao"), null);
        holder = new Holder();
        holder.view = (TextView) convertView.findViewById(TwUtils.addRInfo("id", "eltator_history_account"));
        holder.image = (ImageView) convertView.findViewById(TwUtils.addRInfo("id", "eltator_account_is_select"));
        holder.iv_del_account = (ImageView) convertView.findViewById(TwUtils.addRInfo("id", "eltator_iv_del_account"));
        // The per-row delete icon is hidden when a row is created, and getView never makes it
        // visible.
        holder.iv_del_account.setVisibility(View.GONE);
        convertView.setTag(holder);
      } else {
        holder = (Holder) convertView.getTag();
      }
      if (holder != null) {
        // The row and its child views take the position as their id.
        convertView.setId(position);
        holder.setId(position);//设置ID
        Log.i("eltator", "name : " + name);
        if (mList.size() > 5) {
          // Narrows the shared mList to a view of its first five entries, so later counts and
          // lookups see at most five.
          mList = mList.subList(0, 5);
        }
        holder.view.setText(mList.get(position).getU());
        // Marks the entry that equals the current account text.
        if (name.equals(mET_Account.getText().toString())) {
          holder.image.setVisibility(View.VISIBLE);
        } else {
          holder.image.setVisibility(View.GONE);
        }
        holder.view.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            // Selecting a row closes the popup, fills both fields and refreshes the list so the
            // check mark moves to the chosen account.
            pop.dismiss();
            mET_Account.setText(name);
            mET_PassWord.setText(password);
            mAdapter.notifyDataSetChanged();
          }
        });
        //删除在TXT中值得方法
        holder.iv_del_account.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            // Deletes the account through LoginInfoUtils and empties both fields when the deleted
            // name equals the trimmed account text.
            LoginInfoUtils.delAccountFormSDCard(name);
            if (name.equals(mET_Account.getText().toString().trim())) {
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
     * Caches a row's views; setId gives all three the row position.
     */
    class Holder {
      TextView view;
      ImageView image;
      ImageView iv_del_account;

      void setId(int id) {
        view.setId(id);
        image.setId(id);
        iv_del_account.setId(id);
      }
    }
  }
}
