/*
 * Checks that the host manifest registers the SDK's file provider as required and that its paths
 * xml resource is unchanged. getProviderReg looks up the provider twice: first for its name,
 * authority, exported and grantUriPermissions, then with meta-data for the FILE_PROVIDER_PATHS
 * resource id. It reports each mismatch through commonDialg, which only logs. It then calls
 * xmlParser, which walks the xml and compares its tag and attribute sequence with a fixed list.
 * Any exception escaping these steps, such as an unregistered provider, ends the check with one
 * log line.
 */
package com.eltator.gamesdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;

import com.eltator.gamesdk.Service.TwFileProvider;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class ProviderUtils {
    private static final String TAG = "eltator";

    public static void getProviderReg(Context appContext) {
        PackageManager packageManager = appContext.getPackageManager();
        ComponentName componentName = new ComponentName(appContext.getPackageName(),
                TwFileProvider.class.getName());

        try {
            // Throws NameNotFoundException when the provider is not registered, which the catch
            // below turns into a log line.
            ProviderInfo providerInfo = packageManager.getProviderInfo(componentName, 0);
            String providerName = providerInfo.name;
            String authorities = providerInfo.authority;
            boolean isExported = providerInfo.exported;
            boolean grantUriPermissions = providerInfo.grantUriPermissions;

            // The first lookup used flags 0, which leaves metaData unfilled, so the meta-data
            // needs this second lookup.
            providerInfo = packageManager.getProviderInfo(componentName,
                    PackageManager.GET_META_DATA);
            Bundle metaData = providerInfo.metaData;
            if (metaData != null) {
                int eltaTorResId = TwUtils.addRInfo("xml","eltator_paths");
                // 0 means that no xml resource named eltator_paths exists.
                if (eltaTorResId == 0) {
                    commonDialg(appContext,  "xml文件被删除", "xml/eltator_path.xml文件被删除，请恢复", true);
                }
                // getInt returns 0 for a missing key. A missing entry is therefore reported as
                // changed unless the resource id is also 0.
                int oldResId = metaData.getInt("android.support.FILE_PROVIDER_PATHS");
                if (oldResId != eltaTorResId) {
                    commonDialg(appContext,   "属性被更改", "android.support.FILE_PROVIDER_PATHS或其值被更改，请恢复", true);
                }
            }

            if (!providerName.equals("com.eltator.gamesdk.Service.TwFileProvider")) {
                commonDialg(appContext, "provide尚未注册",
                        "provider全路径未在Manifest.xml注册", true);
            }
            // The expected authority is the package name plus ".eltator.FileProvider". For
            // example, com.example.game expects com.example.game.eltator.FileProvider.
            if (!authorities.equals(appContext.getPackageName() + ".eltator.FileProvider")) {
                Log.e(TAG, authorities);
                commonDialg(appContext,
                        "FileProvider配置错误",
                        "FileProvider的authority值错误，应为provider的authority", true);
            }
            if (isExported) {
                commonDialg(appContext, "exported值错误", "FileProvider的exported值应为false", true);
            }
            if (!grantUriPermissions) {
                commonDialg(appContext, "grantUriPermissions值错误", "FileProvider的grantUriPermissions值应为true", true);
            }
            // Reached only if no exception was thrown above.
            xmlParser(appContext);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Provider注册信息有误，请按照文档要求进行注册");
        }
    }

    /**
     * Reports by writing one error log line made of the title and content.
     */
    public static void commonDialg(Context context, String title, String content, boolean isExitApp) {
        Log.e(TAG, "资源文件监测到错误:" + title + "(" + content + ")");
    }

    public static void xmlParser(Context context) {
        //需要验证的标签
        ArrayList<String> expectedTags = new ArrayList<>();
        // Expected visit order: each start tag name, plus for external-path its first attribute
        // name and value, then its second attribute name and the path value. That is, resource,
        // paths, external-path with name TwDownload and path TwDownload/.
        expectedTags.add("resource");
        expectedTags.add("paths");
        expectedTags.add("external-path");
        expectedTags.add("name");
        expectedTags.add("TwDownload");
        expectedTags.add("path");
        expectedTags.add("TwDownload/");
        ArrayList<String> parserTages = new ArrayList<>();
        // If eltator_paths does not exist, the id is 0 and getXml throws here, outside the try
        // block, so the exception reaches the caller.
        XmlResourceParser parser =
                context.getResources().getXml(TwUtils.addRInfo("xml","eltator_paths"));
        try {
            //开始解析
            int eventType = parser.getEventType();
            //当事件类型不为文档结束类型时，继续
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        Log.i(TAG, "xml解析开始");
                        break;
                    case XmlPullParser.START_TAG:
                        Log.i(TAG, "当前标签为：" + parser.getName());
                        parserTages.add(parser.getName());
                        if (parser.getName().equals("external-path")) {
                            // Attributes are read by position, so external-path must list name
                            // first and path second. An index out of range throws, which the catch
                            // reports as a changed file.
                            parserTages.add(parser.getAttributeName(0));
                            parserTages.add(parser.getAttributeValue(0));
                            parserTages.add(parser.getAttributeName(1));
                            // The path value is looked up by attribute name with no namespace
                            // rather than by position.
                            parserTages.add(parser.getAttributeValue(null, "path"));
                        }
                        break;
                }
                eventType = parser.next();
            }
            // Entries are compared only when the counts match, so a sequence of a different length
            // produces no report.
            if (expectedTags.size() == parserTages.size()) {
                for (int i = 0; i < parserTages.size(); i++) {
                    if (!parserTages.get(i).equals(expectedTags.get(i))) {
                        commonDialg(context, "xml文件被更改1",  "xml/eltator_paths.xml文件被更改", true);
                        // Stops at the first differing entry, so a changed file gives one report.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            commonDialg(context, "xml文件被更改2",  "xml/eltator_paths.xml文件被更改 " + e.toString(),
                    true);
        } finally {
            // Closing in finally releases the parser whether parsing succeeded or threw.
            parser.close();
        }
    }

}
