/*
 * Bridges a Unity game and the SdkFacade singleton. Unity calls the static methods, which post SDK
 * calls onto the UI thread of the activity held in currentActivity, and SDK outcomes come back to
 * Unity as UnitySendMessage calls to the object U3D_Mediation. initGame must run first, because it
 * registers the one listener that turns init, login, logout, pay and exit results into Unity
 * messages. Pay and extra-data requests arrive as JSON strings that JsonUtils parses into the
 * SDK's parameter objects. The other lifecycle, activity-result, permission and focus callbacks
 * are passed on to the SDK after the superclass handles them.
 */
package com.u3d.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;
import app.net.model.LoginResult;
import com.eltator.gamesdk.utils.JsonUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.SdkViewListener;
import sdk.entry.SdkFacade;

/**
 * Bridge between Unity scripts and the Eltator SDK. Unity calls the static methods, and SDK results
 * go back to the Unity object "U3D_Mediation" through UnitySendMessage.
 */
public class GameMainActivity extends UnityPlayerActivity {
    /**
     * Set in onCreate and again in onResume, so it names the instance that most recently resumed.
     * Every static entry point dereferences it, so none of them can be called before onCreate has
     * run.
     */
    public static GameMainActivity currentActivity;



    /**
     * Sets currentActivity as soon as the activity exists, before Unity can call the static entry
     * points.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.e("eltator", "UnityPlayerActivity onCreate");
        currentActivity = this;
    }


    /**
     * Unity调用初始化游戏
     */
    public static void initGame(int screen_orientation) {
        Log.i("eltator", "UnityPlayerActivity initGame");
        // The orientation is handed to the SDK on the calling thread, before the post, so it is
        // already set when initSdk runs on the UI thread.
        SdkFacade.getInstance().setScreenOrientation(screen_orientation);
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty Bundle is passed. The listener created here is the only route by which
                // SDK results in this class reach Unity.
                SdkFacade.getInstance().initSdk(currentActivity, new Bundle(), new SdkViewListener() {
                    @Override
                    public void onInitResult(int code) {
                        Log.i("eltator", "eltator init suc");
                        UnityPlayer.UnitySendMessage("U3D_Mediation","initSuc","initSuc");
                    }

                    @Override
                    public void onLoginResult(LoginResult result) {
                        Log.i("eltator", "sdk login suc");
                        JSONObject loginJson = new JSONObject();
                        // A JSONException is only printed. The message below is still sent with
                        // whatever fields were already put, so Unity can receive an object that
                        // holds uid but no token.
                        try {
                            loginJson.put("uid", result.getUserID());
                            loginJson.put("token", result.getToken());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UnityPlayer.UnitySendMessage("U3D_Mediation", "loginSuc", loginJson.toString());
                        Log.e("eltator", "send to untiy suc");
                    }

                    @Override
                    public void onExtraEvent(boolean result) {

                    }

                    @Override
                    public void onLogout(int code) {
                        Log.e("eltator", "unity logout suc");
                        UnityPlayer.UnitySendMessage("U3D_Mediation", "logoutSuc", "logout");
                    }

                    @Override
                    public void onPayResult(int code) {
                        // The pay code is sent as decimal text, so 0 becomes "0", and Unity has to
                        // parse it back into a number.
                        UnityPlayer.UnitySendMessage("U3D_Mediation", "payResult", code + "");
                    }

                    @Override
                    public void onExitResult(boolean isSuccess) {
                        // Unity receives the string "true" or "false" from the boolean
                        // concatenation.
                        Log.e("eltator", "unity exit suc");
                        UnityPlayer.UnitySendMessage("U3D_Mediation", "exitResult", isSuccess+"");
                    }
                });
            }
        });
    }

    /**
     * Unity调用登陆
     */
    public static void loginGame() {
        Log.i("eltator", "unity loginGame");
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkFacade.getInstance().login(currentActivity);
            }
        });
    }

    /**
     * Unity调用账号中心
     */
    public static void accountCenter() {
        Log.i("eltator", "unity accountCenter");
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkFacade.getInstance().accountCenter(currentActivity);
            }
        });
    }


    /**
     * Lets Unity write a line to the Android error log. It does not call the SDK.
     */
    public static void logSuc(String string) {
        Log.e("eltator", "logSuc : " + string);
    }

    /**
     * Unity调用注销
     */
    public static void logoutGame() {
        // Unlike the other entry points, this call is not posted to the UI thread, so the SDK runs
        // on whichever thread Unity calls from.
        SdkFacade.getInstance().logout(currentActivity);
    }

    /**
     * Holds the latest parsed pay request. The posted runnable reads this field when it runs, not
     * a copy taken when it was posted.
     */
    private static TWPayParams params;
    /**
     * Unity调用支付
     * @param payParamsStr   支付参数 json字符串格式
     */
    public static void payGame(String payParamsStr) {
        Log.i("eltator", "payParamsStr : " + payParamsStr);
        try {
            // The field names in Unity's JSON must match TWPayParams for JsonUtils to fill them. A
            // parse exception is only printed.
            params = JsonUtils.fromJson(payParamsStr, TWPayParams.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //1.商品ID
        params.setProductId(params.getOrderID());

        //2.商品名称
        params.setProductName(params.getProductName());

        //3.商品描述
        params.setProductDesc(params.getProductDesc());

        //4.商品价格
        params.setPrice(params.getPrice());

        //5.购买数量
        params.setBuyNum(1);

        //6.游戏服务器ID
        params.setServerId(params.getServerId());

        //7.游戏服务器名称
        params.setServerName(params.getServerName());

        //8.角色ID
        params.setRoleId(params.getRoleId());

        //9.角色名字
        params.setRoleName(params.getRoleName());

        //10.角色等级
        params.setRoleLevel(params.getRoleLevel());

        //11.角色VIP
        params.setVip(params.getVip());

        //12.游戏币数量
        params.setCoinNum(100);

        //13.拓展参数
        params.setExtension(params.getExtension());

        // By this point the product ID has been overwritten with the order ID, the buy count fixed
        // at 1 and the coin count fixed at 100. The other setters write back the value they just
        // read.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkFacade.getInstance().pay(currentActivity, params);
            }
        });
    }

    /**
     * Unity调用扩展数据
     */
    public static void submitExtendData(String subStr) {
        Log.i("eltator", "subStr : " + subStr);

        TWUserExtraData extraData = null;
        try {
            // Same JSON-to-object step as payGame, this time into TWUserExtraData, with parse
            // exceptions only printed.
            extraData = JsonUtils.fromJson(subStr, TWUserExtraData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Most setters below write back the value just read. Only the role creation time is
        // converted.
        extraData.setDataType(extraData.getDataType());
        //区服ID
        extraData.setServerID(extraData.getServerID());
        //区服名称
        extraData.setServerName(extraData.getServerName());
        //游戏角色名称
        extraData.setRoleName(extraData.getRoleName());
        //游戏角色等级
        extraData.setRoleLevel(extraData.getRoleLevel());
        //游戏角色ID
        extraData.setRoleID(extraData.getRoleID());
        //游戏角色所拥有的游戏币
        extraData.setMoneyNum(extraData.getMoneyNum());
        //角色创建时间
        try {
            // The rct value is first converted with Long.valueOf. If that throws, Integer.valueOf
            // is tried instead, and an exception from this second attempt leaves the method.
            extraData.setRoleCreateTime(Long.valueOf(extraData.getRct()));
        } catch (Exception e) {
            extraData.setRoleCreateTime(Integer.valueOf(extraData.getRct()));
        }
        //帮派ID
        extraData.setGuildId(extraData.getGuildId());
        //帮派名称
        extraData.setGuildName(extraData.getGuildName());
        //帮派等级
        extraData.setGuildLevel(extraData.getGuildLevel());
        //帮派会长
        extraData.setGuildLeader(extraData.getGuildLeader());
        //游戏角色战斗力
        extraData.setPower(extraData.getPower());
        //游戏职业ID
        extraData.setProfessionid(extraData.getProfessionid());
        //游戏职业名称
        extraData.setProfession(extraData.getProfession());
        //角色性别
        extraData.setGender(extraData.getGender());
        extraData.setProfessionroleid(extraData.getProfessionroleid());
        extraData.setProfessionrolename(extraData.getProfessionrolename());
        //游戏vip等级
        extraData.setVip(extraData.getVip());
        //游戏帮派内角色ID
        extraData.setGuildroleid(extraData.getGuildroleid());
        //游戏帮派内角色名称
        extraData.setGuildrolename(extraData.getGuildrolename());

        // Runs on the calling thread rather than the UI thread. This method sends nothing back to
        // Unity itself.
        SdkFacade.getInstance().submitExtendData(currentActivity, extraData);
    }


    @Override
    public void onBackPressed() {
        // The game leaves on the SDK exit flow's exitResult, not on the default back handling.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkFacade.getInstance().onExit(GameMainActivity.this);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed into the SDK exit flow here as well as in onBackPressed.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SdkFacade.getInstance().onExit(GameMainActivity.this);
                }
            });
        }
        // Returns false for every key, including back, so the event is reported as unhandled and
        // continues to default processing.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle override calls super first and then forwards the same event to the SDK
        // singleton, so the SDK sees events in the activity's own order.
        SdkFacade.getInstance().onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("eltator", "unity onPause");
        SdkFacade.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes currentActivity so that later Unity calls target the instance now in the
        // foreground.
        currentActivity = this;
        Log.i("eltator", "unity onResume");
        SdkFacade.getInstance().onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkFacade.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkFacade.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkFacade.getInstance().onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkFacade.getInstance().onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SdkFacade.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SdkFacade.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request and result codes are forwarded unchanged, so the SDK can match results
        // against its own request codes.
        SdkFacade.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are likewise forwarded unchanged after super, so the SDK can act on
        // permissions it requested.
        SdkFacade.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SdkFacade.getInstance().onWindowFocusChanged(hasFocus);
    }
}
