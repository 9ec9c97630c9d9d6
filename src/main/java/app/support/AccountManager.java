/*
 * Keeps the accounts that have logged in, in three places. Shared preferences hold the last saved
 * name, password and remember flag, plus one password per account under an eltator_pwd_ key. Two
 * logininfo.ini JSON files on external storage hold the account list: one under an eltator
 * directory and one under a directory named after the app package. Saving and removing rewrite the
 * whole list in both files, and serializeAccounts moves each password into preferences so the file
 * keeps it blank. Every file step checks StorageUtils first and does nothing, or yields an empty
 * list, when storage is unavailable.
 */
package app.support;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import game.sdk.account.net.model.Account;
import sdk.game.entry.net.config.AppConfig;
import sdk.core.SdkManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来保存登录过的账号信息
 */
public class AccountManager {


	/**
	 * Picks the account to show at login. The preference pair is used only when both name and
	 * password are non-empty, and the password is kept only if the remember flag is set. Otherwise
	 * the last entry of localAccounts is taken, which is the most recent save because
	 * upsertAccount appends to the end. With neither, a new empty Account is returned, never null.
	 */
	public static Account resolveAccount(Context context, List<Account> localAccounts) {
		Account account = new Account();

		String savedAccName = ResUtil.getString2(context, "eltator_account");
		String savedPwd = ResUtil.getString2(context, "eltator_password");
		boolean isSavePwd = ResUtil.getBoolean2(context, "eltator_issave");
		if ((!TextUtils.isEmpty(savedAccName)) && (!TextUtils.isEmpty(savedPwd))) {
			account.setAccount(savedAccName);
			if (isSavePwd) {
				account.setPassword(savedPwd);
			} else {
				account.setPassword("");
			}
		} else if ((localAccounts != null) && (localAccounts.size() > 0)) {
			account = localAccounts.get(localAccounts.size() - 1);
		}
		return account;
	}

	/**
	 * 读取sd卡中所有账号
	 */
	public static List<Account> loadSdCardAccounts() {
		// Reads the shared file under the eltator directory. The directory is created when missing
		// but the file is not, so on a first run the read fails, is logged, and an empty list
		// comes back.
		if (StorageUtils.isStorageUnavailable(SdkManager.getInstance().getApplication())) {
			return new ArrayList();
		}
		String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eltator/logininfo";
		File file = new File(dirPath);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eltator/logininfo/logininfo.ini";
		File filePath = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		String logininfo = "";
		try {
			BufferedReader bufferedReader = new BufferedReader(new FileReader(filePath));
			StringBuffer stringBuffer = new StringBuffer();
			String line;
			// Lines are joined with no separator. The compact JSON that JSONArray.toString writes
			// is a single line, so nothing is lost.
			while ((line = bufferedReader.readLine()) != null) {
				stringBuffer.append(line);
			}
			logininfo = stringBuffer.toString();
			bufferedReader.close();
		} catch (Exception e) {
			Log.e("GameSdk", "" + e.getMessage());
			Log.e("GameSdk", path + " is not exists getLoginInfoFormSDCard()");
		}
		if (!TextUtils.isEmpty(logininfo)) {
			return parseAccounts(logininfo);
		} else {
			return new ArrayList();
		}
	}

	/**
	 * 保存账号密码
	 */
	@SuppressWarnings({ "rawtypes", "unchecked"})
	public static void saveAccount(Context ctx, String account, String pwd, boolean isSave) {
		// Returns early when name, password and flag all equal what preferences already hold, so a
		// repeated login rewrites neither preferences nor files. account and pwd must be non-null
		// here.
		if (account.equals(ResUtil.getString2(ctx, "eltator_account"))
				&& pwd.equals(ResUtil.getString2(ctx, "eltator_password"))
				&& isSave == ResUtil.getBoolean2(ctx, "eltator_issave").booleanValue()) {
			return;
		}
		ResUtil.putString(ctx, "eltator_account", account);
		ResUtil.putString(ctx, "eltator_password", pwd);
		ResUtil.putBoolean(ctx, "eltator_issave", isSave);
		Log.e("GameSdk", "保存账号密码");
		// Preferences are updated even when storage is unavailable; only the two files are
		// skipped.
		if (StorageUtils.isStorageUnavailable(SdkManager.getInstance().getApplication())) {
			return;
		}
		// The shared file is updated first, then the app-directory file. Write errors are caught
		// inside writeLoginInfoFile, so a failure on the first does not stop the second.
		upsertAccount(false, account, pwd, isSave);
		upsertAccount(true, account, pwd, isSave);
	}

	/**
	 * Matching preference entries are cleared by removeAccountFromFile only when the account is
	 * found in a file.
	 */
	public static void removeAccount(String account) {
		if (StorageUtils.isStorageUnavailable(SdkManager.getInstance().getApplication())) {
			// saveAccount keeps the prefs copy without storage too, so it goes here as well
			clearStoredCredentials(account);
			return;
		}
		removeAccountFromFile(account, false);
		removeAccountFromFile(account, true);
	}

	/**
	 * Checks only the app-directory file, not the shared one, by exact name. Returns false when
	 * storage is unavailable or the file is missing or unreadable, since readLoginInfoFile then
	 * yields an empty string.
	 */
	public static boolean hasSavedAccount(String account) {
		Log.i("GameSdk", "account : " + account);
		if (StorageUtils.isStorageUnavailable(SdkManager.getInstance().getApplication())) {
			return false;
		}
		String loginInfo = readLoginInfoFile(true);
		if (!TextUtils.isEmpty(loginInfo)) {
			List<Account> accounts = parseAccounts(loginInfo);
			for (int i = 0; i < accounts.size(); i++) {
				Account current = accounts.get(i);
				if (current.getAccount().equals(account)) {
					Log.i("GameSdk", "for account : " + account);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 从文件读取账号信息
	 */
	public static List<Account> loadAppDirAccounts() {
		// Same read as loadSdCardAccounts but for the package-named directory, e.g.
		// com.example.game gives <external storage>/com.example.game/logininfo/logininfo.ini. This
		// is the file hasSavedAccount also reads.
		if (StorageUtils.isStorageUnavailable(SdkManager.getInstance().getApplication())) {
			return new ArrayList();
		}
		String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ SdkManager.getInstance().getApplication().getApplicationInfo().packageName + "/logininfo";
		File file = new File(dirPath);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ SdkManager.getInstance().getApplication().getApplicationInfo().packageName + "/logininfo/logininfo.ini";
		File filePath = new File(path);

		if (!file.exists()) {
			file.mkdirs();
		}
		String logininfo = "";
		try {
			BufferedReader bufferedReader = new BufferedReader(new FileReader(filePath));
			StringBuffer stringBuffer = new StringBuffer();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				stringBuffer.append(line);
			}
			logininfo = stringBuffer.toString();
			bufferedReader.close();
		} catch (Exception e) {
			Log.e("GameSdk", "" + e.getMessage());
			Log.e("GameSdk", path + " is not exists getLoginInfoFormSDCard()");
		}
		if (!TextUtils.isEmpty(logininfo)) {
			return parseAccounts(logininfo);
		} else {
			return new ArrayList();
		}
	}

	/**
	 * 读取inAppDir为true--APP目录、false--外置SD目录的数据
	 */
	private static String readLoginInfoFile(boolean inAppDir) {
		// Returns the file text with line breaks dropped, or an empty string on any failure, never
		// null. Callers treat empty as no accounts.
		StringBuilder builder = new StringBuilder();
		if (inAppDir) {
			builder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
			builder.append("/");
			builder.append(SdkManager.getInstance().getApplication().getApplicationInfo().packageName);
			builder.append("/logininfo/logininfo.ini");
		} else {
			builder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
			builder.append("/eltator/logininfo/logininfo.ini");
		}
		String path = builder.toString();
		String logininfo = "";
		try {
			File filePath = new File(path);
			BufferedReader bufferedReader = new BufferedReader(new FileReader(filePath));
			StringBuffer stringBuffer = new StringBuffer();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				stringBuffer.append(line);
			}
			logininfo = stringBuffer.toString();
			bufferedReader.close();
		} catch (Exception e) {
			Log.e("GameSdk", "" + e.getMessage());
			Log.e("GameSdk", path + " is not exists");
		}
		Log.e("GameSdk", "账号密码 " + inAppDir);
		return logininfo;
	}

	/**
	 * 把inAppDir为true--APP目录、false--外置SD目录的数据保存到本地
	 */
	private static void writeLoginInfoFile(String content, boolean inAppDir) {
		// Overwrites the whole file with content encoded in the platform default charset, creating
		// the directory first. Any failure is logged and swallowed, so callers cannot tell whether
		// the write happened.
		try {
			String path = null;
			String pathStr = null;
			if (inAppDir) {
				path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
						+ SdkManager.getInstance().getApplication().getApplicationInfo().packageName + "/logininfo";

				pathStr = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
						+ SdkManager.getInstance().getApplication().getApplicationInfo().packageName
						+ "/logininfo/logininfo.ini";
			} else {
				path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eltator/logininfo";
				pathStr = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/eltator/logininfo/logininfo.ini";
			}
			File file = new File(path);
			File filePath = new File(pathStr);
			if (!file.exists()) {
				file.mkdirs();
			}
			Log.e("GameSdk", "保存账号密码 path = " + file.getAbsolutePath());
			Log.e("GameSdk", "保存账号密码 path = " + filePath.getAbsolutePath());
			FileOutputStream fos = new FileOutputStream(filePath);
			fos.write(content.getBytes());
			fos.close();
		} catch (Exception e) {
			Log.e("GameSdk", "" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 更新继续登录的账号信息
	 * 
	 * @param inAppDir true--保存在APP目录、false--保存在外置SD目录
	 */
	private static void upsertAccount(boolean inAppDir, String account, String pwd, boolean isCheck) {
		// readLoginInfoFile never returns null, so the parse branch is taken. An empty or
		// malformed file makes parseAccounts hit its JSONException handler and return an empty
		// list.
		String logininfo = readLoginInfoFile(inAppDir);
		List<Account> accounts;
		if (logininfo != null) {
			accounts = parseAccounts(logininfo);
		} else {
			accounts = new ArrayList();
		}
		List<Account> newlist = new ArrayList();
		Account ac = new Account();
		ac.setAccount(account);
		ac.setRememberPassword(isCheck);
		// When the password is not remembered, the entry carries an empty password, and
		// serializeAccounts then writes that empty value over the per-account preference.
		if (isCheck) {
			ac.setPassword(pwd);
		} else {
			ac.setPassword("");
		}
		newlist.add(ac);
		// Drops every existing entry with the same name, stepping i back after a removal so the
		// element shifted into slot i is checked too. The new entry is then appended, keeping the
		// list ordered from oldest to newest save: saving b into [a, b, c] gives [a, c, b].
		for (int i = 0; i < accounts.size(); i++) {
			ac = accounts.get(i);
			if (ac.getAccount().equals(account)) {
				accounts.remove(i);
				i--;
			}
		}
		accounts.addAll(newlist);
		logininfo = serializeAccounts(accounts);
		writeLoginInfoFile(logininfo, inAppDir);
	}

	private static void removeAccountFromFile(String account, boolean inAppDir) {
		Log.i("GameSdk", "account : " + account);
		// Only the first entry with a matching name is removed. On a match the saved-account
		// preferences are cleared if they name this account, and the per-account password is
		// blanked. The file is rewritten even when nothing matched.
		String logininfo = readLoginInfoFile(inAppDir);
		List<Account> accounts;
		if (!TextUtils.isEmpty(logininfo)) {
			accounts = parseAccounts(logininfo);
		} else {
			accounts = new ArrayList();
		}
		for (int i = 0; i < accounts.size(); i++) {
			Account current = accounts.get(i);
			if (current.getAccount().equals(account)) {
				Log.i("GameSdk", "for account : " + account);
				clearStoredCredentials(account);
				ResUtil.putString(SdkManager.getInstance().getApplication(), "eltator_pwd_" + account, "");
				accounts.remove(i);
				break;
			}
		}
		// serializeAccounts also writes the passwords of the remaining accounts back into
		// preferences.
		logininfo = serializeAccounts(accounts);
		writeLoginInfoFile(logininfo, inAppDir);
	}

	/**
	 * Clears the saved name and password only when they belong to this account; the remember flag
	 * is left as it was.
	 */
	private static void clearStoredCredentials(String account) {
		if (account.equals(ResUtil.getString2(AppConfig.context, "eltator_account"))) {
			Log.i("GameSdk", "account.equals(SAVED_ACCOUNT)");
			ResUtil.putString(AppConfig.context, "eltator_account", "");
			ResUtil.putString(AppConfig.context, "eltator_password", "");
		}
	}

	/**
	 * Expects a JSON array of objects mapping account name to password, such as
	 * [{"alice":""},{"bob":""}]. Each key of each object becomes one Account in file order, with
	 * only name and password set. An empty password is looked up in preferences under eltator_pwd_
	 * plus the name. On a JSONException, the accounts parsed before the failure are still
	 * returned.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked"})
	private static List<Account> parseAccounts(String content) {
		List<Account> accounts = new ArrayList();
		try {
			JSONArray jsonArray = new JSONArray(content);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				JSONArray names = item.names();
				if (names != null) {
					for (int j = 0; j < names.length(); j++) {
						Account saved = new Account();
						String account = names.getString(j);
						String password = item.getString(account);
						saved.setAccount(account);
						// the file on shared storage holds no password: it stays in the app's private prefs
						saved.setPassword(TextUtils.isEmpty(password) ? ResUtil.getString2(SdkManager.getInstance().getApplication(), "eltator_pwd_" + account) : password);
						accounts.add(saved);
					}
				}
			}
			return accounts;
		} catch (JSONException e) {
			Log.e("GameSdk", "" + e.getMessage());
			Log.e("GameSdk", "get infomap exception , e : " + e);
		}
		return accounts;
	}

	/**
	 * Builds one single-key object per account, so duplicate names survive as separate objects.
	 * Each password goes to preferences under eltator_pwd_ plus the name, and the file value stays
	 * empty: an account alice with password pw1 gives the text [{"alice":""}], and pw1 is held in
	 * preferences.
	 */
	private static String serializeAccounts(List<Account> info) {
		JSONArray array = new JSONArray();
		for (int i = 0; i < info.size(); i++) {
			JSONObject item = new JSONObject();
			try {
				ResUtil.putString(SdkManager.getInstance().getApplication(), "eltator_pwd_" + info.get(i).getAccount(), info.get(i).getPassword());
				item.put(info.get(i).getAccount(), "");
			} catch (JSONException e) {
				Log.e("GameSdk", "" + e.getMessage());
				e.printStackTrace();
			}
			array.put(item);
		}
		return array.toString();
	}

	/**
	 * Treats two accounts as equal when their toString() results match, and keeps the first of
	 * each: [x, y, x] becomes [x, y]. The passed list is changed in place and a copy is returned.
	 * A null or empty list is returned as it came.
	 */
	public static List<Account> removeDuplicates(List<Account> list) {
		if ((list != null) && (list.size() > 0)) {
			int i = 0;
			while (i < list.size()) {
				for (int j = i + 1; j < list.size(); j++) {
					if (list.get(i).toString().equals(list.get(j).toString())) {
						list.remove(j);
						j--;
					}
				}
				i++;
			}
			return new ArrayList<>(list);
		}
		return list;
	}
}
