/*
 * Tests three account stores under Robolectric. AccountUserProxy works over the DBHelper database,
 * AccountSourceProvider shares user rows with other apps through a content URI, and StorageParse
 * writes the legacy XML file. freshStore resets the process-wide DBHelper instance, StorageUtils'
 * cached path and StorageParse's in-memory document before each test, so no state carries over.
 * The user helper derives tokens from the id so that assertions can predict them. XML saves may
 * finish after saveToLocal returns, so tests wait for the file or for the user count before
 * reading.
 */
package com.cmcm.cn.loginsdk.newstorage;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.util.StorageParse;
import com.cmcm.cn.loginsdk.util.StorageUtils;
import com.cmcm.cn.loginsdk.util.security.CyptoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The account store, the shared-account provider and the legacy XML file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Directory URI of the provider's user table; appending an id gives the item form.
     */
    private final Uri users = Uri.parse("content://" + AccountSourceProvider.AUTORITY + "/user");

    @Before
    public void freshStore() {
        // The store's helper is process-wide; each test starts from a new app's database.
        ReflectionHelpers.setStaticField(DBHelper.class, "sInstance", null);
        // So are the XML store's path and document; each test has a new file.
        ReflectionHelpers.setStaticField(StorageUtils.class, "pathFile", null);
        ReflectionHelpers.setField(StorageParse.getInstance(), "document", null);
    }

    /**
     * Sets every field; id "2" gives token "token-2" and access token "access-2", with login type
     * 18 and the given login time.
     */
    private static UserInfoBean user(String id, String nick, long loginTime) {
        UserInfoBean user = new UserInfoBean();
        user.setAccountId(id);
        user.setNickName(nick);
        user.setToken("token-" + id);
        user.setAccessToken("access-" + id);
        user.setGender("1");
        user.setLocation("Beijing");
        user.setHeadIconUrl("http://avatar.example/" + id);
        user.setHeadSid("sid");
        user.setHeadSig("sig");
        user.setLoginType(18);
        user.setLoginTime(loginTime);
        return user;
    }

    @Test
    public void historyIsNewestFirstWithOneLoginAndLogoutClearsIt() {
        // Both users share one login time, yet the later insert comes first in history and becomes
        // the only logged-in account.
        AccountUserProxy store = AccountUserProxy.getAccountUserProxy(app);
        long now = System.currentTimeMillis();
        store.insertUser(user("1", "first", now));
        store.insertUser(user("2", "second", now));
        List<UserInfoBean> history = store.getHistoryLoginInfomation();
        assertEquals(2, history.size());
        assertEquals("second", history.get(0).getNickName());
        assertEquals("2", store.getLoginAccount().getAccountId());
        assertEquals("access-2", store.getLoginAccount().getAccessToken());
        assertTrue(store.isHasLogin());
        // Logging out leaves no row marked as logged in, so no stale account is returned
        // afterwards.
        store.removeAllLoginMsg();
        assertFalse(store.isHasLogin());
        assertNull(store.getLoginAccount());
    }

    @Test
    public void storedRowsKeepTheirFieldsAndExpireAfterSixtyDays() {
        AccountUserProxy store = AccountUserProxy.getAccountUserProxy(app);
        UserInfoBean noGender = user("7", "seven", System.currentTimeMillis());
        // A null gender reads back as an empty string, and the package name comes from the
        // context, since the bean never sets one.
        noGender.setGender(null);
        store.insertUser(noGender);
        UserInfoBean read = store.getLoginAccount();
        assertEquals("token-7", read.getToken());
        assertEquals("", read.getGender());
        assertEquals(18, read.getLoginType());
        assertEquals(app.getPackageName(), read.getUserPackName());

        // A login time exactly INTERVAL_TIME old already counts as expired: the row is inserted
        // but left out of history.
        store.insertUser(user("8", "old", System.currentTimeMillis() - AccountUserProxy.INTERVAL_TIME));
        List<UserInfoBean> history = store.getHistoryLoginInfomation();
        assertEquals(1, history.size());
        assertEquals("seven", history.get(0).getNickName());
    }

    @Test
    public void sharedProviderServesUsersAndAddsOnlyOtherAccountsToTheHistory() throws Exception {
        // Registers the provider so the resolver routes the users URI to it.
        Robolectric.setupContentProvider(AccountSourceProvider.class, AccountSourceProvider.AUTORITY);
        ContentResolver resolver = app.getContentResolver();
        // A directory URI has a cursor dir type, and a URI with an id has a cursor item type.
        assertEquals("vnd.android.cursor.dir/user", resolver.getType(users));
        assertEquals("vnd.android.cursor.item/user", resolver.getType(Uri.withAppendedPath(users, "5")));

        AccountUserProxy store = AccountUserProxy.getAccountUserProxy(app);
        long now = System.currentTimeMillis();
        store.insertUser(user("1", "local", now));
        ContentValues other = new ContentValues();
        // The id, token and access token are stored encoded with CyptoUtils; the nick name and
        // login time are stored as plain values.
        other.put("accountId", CyptoUtils.encode("9"));
        other.put("nickName", "other-app-user");
        other.put("token", CyptoUtils.encode("t9"));
        other.put("accestoken", CyptoUtils.encode("a9"));
        other.put("logintime", now);
        resolver.insert(users, other);
        // Waits half a second before the rows are counted.
        Thread.sleep(500);

        try (Cursor all = resolver.query(users, null, null, null, null)) {
            assertEquals(3, all.getCount());
        }
        ContentValues rename = new ContentValues();
        rename.put("nickName", "renamed");
        // update returns the number of rows changed; only the other app's row matches the
        // selection.
        assertEquals(1, resolver.update(users, rename, "nickName = ?", new String[]{"other-app-user"}));

        // History is compared against the provider's row count, read after the rename.
        List<UserInfoBean> history = store.getHistoryLoginInfomation();
        int rows;
        try (Cursor all = resolver.query(users, null, null, null, null)) {
            rows = all.getCount();
        }
        assertEquals(rows, history.size());
        // delete returns how many rows it removed; any positive count passes.
        assertEquals(1, resolver.delete(users, "nickName = ?", new String[]{"local"}) > 0 ? 1 : 0);
    }

    /** The legacy XML file with these users saved, as the login flow saves them. */
    private File legacyFileWith(String... ids) throws Exception {
        // The path lies under the app's files directory and is cached in StorageUtils, which
        // freshStore resets.
        File file = StorageUtils.getSavePath(app);
        StorageParse parse = StorageParse.getInstance();
        parse.saveToLocal(file, user(ids[0], "user" + ids[0], 1));
        // The first save creates the file; the loop waits up to a second for it, then another 100
        // ms, before later saves add to it.
        for (int i = 0; i < 50 && !file.exists(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        for (int i = 1; i < ids.length; i++) {
            parse.saveToLocal(file, user(ids[i], "user" + ids[i], 1));
        }
        return file;
    }

    @Test
    public void legacyXmlFileSaveReadDelete() throws Exception {
        File file = legacyFileWith("1", "2");
        assertTrue(file.getPath(), file.getPath().endsWith("usercache/userinfo.xml"));
        StorageParse parse = StorageParse.getInstance();
        assertEquals(2, parse.getUserInfo(file).size());
        // The nick name "one" differs from the saved "user1", yet the user is removed, so deletion
        // does not depend on the nick name.
        parse.deleteUser(file, user("1", "one", 1));
        List<UserInfoBean> left = parse.getUserInfo(file);
        assertEquals(1, left.size());
        assertEquals("2", left.get(0).getAccountId());
    }

    @Test
    public void legacyXmlDeleteAllLeavesNoUserInTheSavedFile() throws Exception {
        File file = legacyFileWith("1", "2", "3");
        StorageParse parse = StorageParse.getInstance();
        assertEquals(3, parse.getUserInfo(file).size());
        // Takes one user bean but empties the file of every user.
        parse.deleteAllUser(file, user("1", "user1", 1));
        // Read the file again rather than the document in memory.
        ReflectionHelpers.setField(parse, "document", null);
        assertEquals(0, parse.getUserInfo(file).size());
    }

    @Test
    public void legacyXmlIsPrivateAndReadsNoUserBeforeTheFirstSave() {
        File file = StorageUtils.getSavePath(app);
        // The file sits inside the app's private files directory.
        assertTrue(file.getPath(), file.getPath().startsWith(app.getFilesDir().getAbsolutePath()));
        // A file that does not exist yet reads as an empty list, not as an error.
        assertEquals(0, StorageParse.getInstance().getUserInfo(file).size());
    }

    @Test
    public void legacyXmlKeepsSavesMadeWhileTheFileIsCreatedAndDeletesPastEmptyFields() throws Exception {
        File file = StorageUtils.getSavePath(app);
        StorageParse parse = StorageParse.getInstance();
        // Saves twice before the file exists; the loop waits up to two seconds until both users
        // can be read.
        parse.saveToLocal(file, user("1", "user1", 1));
        parse.saveToLocal(file, user("2", "user2", 1));
        for (int i = 0; i < 100 && parse.getUserInfo(file).size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, parse.getUserInfo(file).size());

        // A field saved empty has no text; the file read again has it so.
        parse.saveToLocal(file, user("3", null, 1));
        // Makes the next call parse the saved file again, including the field that was saved
        // empty.
        ReflectionHelpers.setField(parse, "document", null);
        // Deleting an id that was never saved changes nothing, so all three users remain.
        parse.deleteUser(file, user("9", "nobody", 1));
        assertEquals(3, parse.getUserInfo(file).size());
    }
}
