/*
 * A full-screen dialog that hosts the web chat. It shares one static LiveChatView across all of
 * its instances. showDia puts the GameCssBean into the arguments, and onCreateView inflates the
 * layout before calling initView. initView creates the view if needed, posts a LiveChatEvent,
 * loads the chat URL, and sets up handlers for closing, the back key, file picking and phone
 * calls. The shared view is removed from llAddWebView in onPause and added back in onResume, so
 * only one dialog holds it at a time. File-picker results come back through onActivityResult and
 * are passed on to the view.
 */
package com.eltator.gamesdk.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.eltator.gamesdk.callback.JavascriptInterCallBack;
import com.eltator.gamesdk.callback.OpenFileChooseProcessCallBack;
import sdk.model.GameCssBean;
import sdk.game.entry.net.config.AppConfig;
import app.support.ResUtil;
import com.eltator.gamesdk.widget.LiveChatView;
import com.eltator.mobile.eventbus.LiveChatEvent;
import event.dispatch.EventDispatcher;

public class LiveChatDialog extends DialogFragment {
    /**
     * The chat view is kept across openings, so a chat in progress survives closing the dialog.
     */
    private static LiveChatView liveChatView;
    private LinearLayout llAddWebView;

    public static void showDia(Activity activity, GameCssBean getGameCssBean) {
        Bundle bundle = new Bundle();
        // The argument key has to match the one read back in initView.
        bundle.putSerializable("GETGAMECSSBEAN", getGameCssBean);
        LiveChatDialog liveChatDialog = new LiveChatDialog();
        liveChatDialog.setArguments(bundle);
        liveChatDialog.show(activity.getFragmentManager(), "liveChatDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        final View view = inflater.inflate(ResUtil.getResId("layout", "activity_live_chat"), container);
        // A colour value of 0 is fully transparent, so only the inflated layout is visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView(view);
        return view;
    }

    public void initView(View view) {
        llAddWebView = (LinearLayout) view.findViewById(ResUtil.getResId("id", "llAddWebView"));
        // On the first opening there is no chat view yet; the callbacks below are set on it.
        if (null == liveChatView) {
            liveChatView = new LiveChatView(AppConfig.context);
        }
        // A LiveChatEvent(1, "") is posted through EventDispatcher every time a dialog sets up its
        // view.
        LiveChatEvent liveChatEvent = new LiveChatEvent(1, "");
        EventDispatcher.getDefault().post(liveChatEvent);
        // The service's chat page from the getGameCss answer; the shared view loads it only once.
        GameCssBean gameCssBean = (GameCssBean) getArguments().getSerializable("GETGAMECSSBEAN");
        if (gameCssBean != null && gameCssBean.getService() != null) {
            liveChatView.liveChatViewLoadUrl(gameCssBean.getService().getChatUrl());
        }


        // The chat view is a shared instance kept in liveChatView, so this callback replaces any
        // earlier one; it dismisses only while attached and showing.
        liveChatView.setJavascriptInterCallBack(new JavascriptInterCallBack() {
            @Override
            public void javascriptInterfacesListern() {
                if (getActivity() != null) {
                    if (getDialog().isShowing()) {
                        dismiss();
                    }
                }
            }
        });


        // The back key first walks back through the chat page's history and consumes the key. When
        // there is no history it returns false, so the dialog's default back handling runs.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (null != liveChatView) {
                        if (liveChatView.canGoBack()) {
                            liveChatView.canGoBackView();
                            return true;
                        }

                    }
                }
                return false;
            }
        });
        liveChatView.setOpenFileChooseProcessCallBack(new OpenFileChooseProcessCallBack() {
            @Override
            public void openFileChoose(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                       String acceptType) {
                // The picker accepts any openable content of any MIME type and uses request code
                // 0. Its result reaches onActivityResult, which forwards it to liveChatView.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(
                        Intent.createChooser(i, "选择操作"),
                        0);
            }

            @Override
            public void callPhone(String phoneNumber) {
                Intent mIntent = new Intent(Intent.ACTION_CALL);
                // The string is parsed as a full URI, so it must already carry its scheme for
                // ACTION_CALL to dial it.
                Uri data = Uri.parse(phoneNumber);
                mIntent.setData(data);
                // ACTION_CALL needs CALL_PHONE. If that permission is missing, the code asks for
                // it with request code 1 and does not place the call, so the call has to be
                // triggered again after the permission is granted.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.
                        CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    startActivity(mIntent);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new
                            String[]{Manifest.permission.CALL_PHONE}, 1);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, once the dialog window exists, and stretches it to fill the screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Removing the shared view here leaves it without a parent. onResume needs that,
            // because a view that still has a parent cannot be added to another one.
            llAddWebView.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is added back at index 0, and a new one is created if the static was cleared.
        // Any failure, such as the view still being attached elsewhere, is only printed.
        if (null != llAddWebView) {
            try {
                if (null != liveChatView) {
                    llAddWebView.addView(liveChatView, 0);
                } else {
                    liveChatView = new LiveChatView(AppConfig.context);
                    llAddWebView.addView(liveChatView, 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first, and the result is then handed to the shared view even if this
        // dialog did not start the request.
        super.onActivityResult(requestCode, resultCode, data);
        if (null != liveChatView) {
            liveChatView.onActivityResult(requestCode, resultCode, data);
        }
    }
}
