/*
 * Checks at run time that the app declares the SDK's TwFileProvider as required: the provider
 * entry, its authority, its exported and grantUriPermissions flags, its paths meta-data, and the
 * exact content of the eltator_paths XML. A mismatch is only logged through reportResourceError
 * and nothing is thrown to the caller. A failed check does not stop the later ones.
 */
package app.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;

import com.eltator.gamesdk.Service.TwFileProvider;

import java.util.ArrayList;
import java.util.List;

public class FileProviderChecker {

	/**
	 * 检查FileProvider是否执行配置
	 */
	public static void checkFileProvider(Context context) {
		PackageManager pm = context.getPackageManager();
		ComponentName componentName = new ComponentName(context.getPackageName(), TwFileProvider.class.getName());
		try {
			// getProviderInfo throws when the provider is not declared in the manifest. The catch
			// below then logs one general message and every remaining check is skipped.
			ProviderInfo info = pm.getProviderInfo(componentName, 0);
			String name = info.name;
			String authority = info.authority;
			boolean isExpoted = info.exported;
			boolean grantUriPermissions = info.grantUriPermissions;

			// A second lookup with GET_META_DATA is needed because the one with flags 0 leaves
			// metaData unfilled.
			ProviderInfo info2 = pm.getProviderInfo(componentName, PackageManager.GET_META_DATA);
			Bundle bundle = info2.metaData;
			if (bundle != null) {
				int xmlId = ResUtil.getResId("xml", "eltator_paths");
				// A resource id of 0 is treated as the paths XML being absent.
				if (xmlId == 0) {
					reportResourceError(context, "xml文件被删除", "xml/eltator_path.xml文件被删除，请恢复", true);
				}
				// The meta-data must point at exactly that resource id; Bundle.getInt reads a
				// missing key as 0.
				if (bundle.getInt("android.support.FILE_PROVIDER_PATHS") != xmlId) {
					reportResourceError(context, "属性被更改", "android.support.FILE_PROVIDER_PATHS或其值被更改，请恢复", true);
				}
			}

			if (!name.equals("com.eltator.gamesdk.Service.TwFileProvider")) {
				reportResourceError(context, "provide尚未注册",
						"provider全路径未在Manifest.xml注册", true);
			}
			// For package com.example.game the expected authority is
			// com.example.game.eltator.FileProvider.
			if (!authority.equals(context.getPackageName() + ".eltator.FileProvider")) {
				Log.e("GameSdk", authority);
				reportResourceError(context, "FileProvider配置错误",
						"FileProvider的authority值错误，应为provider的authority", true);
			}
			if (isExpoted) {
				reportResourceError(context, "exported值错误", "FileProvider的exported值应为false", true);
			}
			if (!grantUriPermissions) {
				reportResourceError(context, "grantUriPermissions值错误",
						"FileProvider的grantUriPermissions值应为true", true);
			}

			checkProviderPaths(context);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("GameSdk", "Provider注册信息有误，请按照文档要求进行注册");
		}

	}

	/**
	 * Only logs the tag, name and detail; context and approve are not used.
	 */
	public static void reportResourceError(Context context, String name, String detail, boolean approve) {
		String resourceErrorTag = "资源文件监测到错误:";
		Log.e("GameSdk", resourceErrorTag + name + "(" + detail + ")");
	}

	public static void checkProviderPaths(Context context) {
		// The expected flattened sequence: each start tag's name in document order, plus, for
		// external-path, its first attribute name and value, its second attribute name, and the
		// value of path. It matches a root named resource holding paths, which holds one
		// external-path with name=TwDownload then path=TwDownload/.
		List<String> rightList = new ArrayList<String>();
		rightList.add("resource");
		rightList.add("paths");
		rightList.add("external-path");
		rightList.add("name");
		rightList.add("TwDownload");
		rightList.add("path");
		rightList.add("TwDownload/");
		List<String> pathList = new ArrayList<String>();
		XmlResourceParser xmlParser = context.getResources().getXml(
				ResUtil.getResId("xml", "eltator_paths"));
		try {
			int eventType = xmlParser.getEventType();
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlResourceParser.START_DOCUMENT: {
						Log.i("GameSdk", "xml解析开始");
						break;
					}
					case XmlResourceParser.START_TAG: {
						Log.i("GameSdk", "当前标签为：" + xmlParser.getName());
						pathList.add(xmlParser.getName());
						if (xmlParser.getName().equals("external-path")) {
							pathList.add(xmlParser.getAttributeName(0));
							pathList.add(xmlParser.getAttributeValue(0));
							pathList.add(xmlParser.getAttributeName(1));
							pathList.add(xmlParser.getAttributeValue(null, "path"));
						}
						break;
					}
					case XmlResourceParser.END_TAG: {
						break;
					}
				}
				eventType = xmlParser.next();// 进入下一个元素并触发相应事件
			}

			// 开始检查
			if (!rightList.equals(pathList)) {
				reportResourceError(context, "xml文件被更改1", "xml/eltator_paths.xml文件被更改",
						true);
			}
		} catch (Exception e) {
			// A parse or attribute-access error is reported as a changed file instead of being
			// rethrown.
			reportResourceError(context, "xml文件被更改2", "xml/eltator_paths.xml文件被更改 " + e.toString(),
					true);
		}
	}

}
