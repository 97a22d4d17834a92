/*
 * Tests the account tab's dictionary manager. openManager logs in and opens the manager, row()
 * finds a dictionary's row through the list adapter, and state() reads that row's status label.
 * The first test downloads 医学英汉词典 through two confirmations and checks that its file exists in
 * StoragePaths.getDicDir() and that DicSearch then finds a word. It then deletes the dictionary
 * and checks that the file, the search hit and the installed state are gone again. The second test
 * checks that the bundled dictionaries show as installed and that, with no network, a download
 * shows a toast and opens no dialog.
 */
package com.dravonex.med.dic.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.db.DatabaseHolder;
import app.model2.DicInfo;
import app.storage.StoragePaths;
import app.util.DicSearch;

import backend.BackendServer;

import com.dravonex.med.dic.AppHost;
import com.dravonex.med.dic.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the account tab's dictionary manager. */
@RunWith(RobolectricTestRunner.class)
public class DicManagerActivityTest {

    /** Logs in as the seed user and opens 词库管理 on the account tab. */
    private static AppHost openManager() throws Exception {
        // The reset keeps a download made in one test from showing as installed in the next.
        BackendServer.start().reset();
        AppHost host = new AppHost().startLoggedIn("13800138000", "123456");
        host.tap(R.id.dic_my_rb);
        host.tap(R.id.ll_dic_mgr);
        return host;
    }

    /** The row of the named dictionary as the list draws it (the list may not fit the screen). */
    private static View row(AppHost host, String name) {
        // Rows are built by the adapter rather than read from the list's children, because rows
        // that do not fit on screen have no child views. Each group and child is visited in order,
        // and the first row whose dic_name text matches the name is returned.
        ExpandableListView list = host.front().findViewById(R.id.elv_dic_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                View row = adapter.getChildView(group, child, false, null, list);
                if (name.equals(((TextView) row.findViewById(R.id.dic_name)).getText().toString())) {
                    return row;
                }
            }
        }
        // A name that is not listed fails the test instead of returning null.
        throw new AssertionError(name + " is not listed");
    }

    private static String state(AppHost host, String name) {
        return ((TextView) row(host, name).findViewById(R.id.tv_dic_state)).getText().toString();
    }

    @Test
    public void aDownloadedDictionaryIsInstalledAndSearchedUntilItIsDeleted() throws Exception {
        AppHost host = openManager();
        assertEquals("下载", state(host, "医学英汉词典"));
        // Before the download the word finds nothing, so the later hit can only come from the
        // downloaded file.
        assertTrue(DicSearch.searchWords("myocardium", 0, 0, 10, 1059).isEmpty());

        row(host, "医学英汉词典").findViewById(R.id.tv_dic_state).performClick();
        // The download needs two 确定 taps in a row before the row reads 已安装.
        host.tap("确定");
        host.tap("确定");
        assertEquals("已安装", state(host, "医学英汉词典"));
        File file = new File(StoragePaths.getDicDir(), "medec.dic");
        assertTrue(file.isFile());
        // The first hit's dicImageUrl must carry the downloaded dictionary's name.
        assertEquals("医学英汉词典", DicSearch.searchWords("myocardium", 0, 0, 10, 1059).get(0).dicImageUrl);

        host.tapItem("医学英汉词典");
        host.tap("删除");
        host.tap("确定");
        assertFalse(file.exists());
        assertTrue(DicSearch.searchWords("myocardium", 0, 0, 10, 1059).isEmpty());
        // Back returns to the manager, whose row label is read again after the delete.
        host.back();
        assertEquals("下载", state(host, "医学英汉词典"));
        // Every dictionary in listDictionaries("1") must have dicState 1 if its fileName starts
        // with kingyee, and 0 otherwise. So after the delete only those stay installed. dicName
        // labels a failing entry.
        for (DicInfo dic : DatabaseHolder.getInstance(host.front()).listDictionaries("1")) {
            assertEquals(dic.dicName, dic.fileName.startsWith("kingyee") ? 1 : 0, dic.dicState);
        }
    }

    @Test
    public void theBundledDictionariesAreInstalledAndADownloadNeedsANetwork() throws Exception {
        AppHost host = openManager();
        assertEquals("已安装", state(host, "示例英汉词典"));
        assertEquals("已安装", state(host, "示例汉英词典"));

        ConnectivityManager network = (ConnectivityManager) host.front().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        row(host, "医学英汉词典").findViewById(R.id.tv_dic_state).performClick();
        // settle lets the click's pending work run before the toast, the absent dialog and the
        // unchanged label are checked.
        host.settle();
        assertEquals("没有网络，无法下载！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, host.dialog());
        assertEquals("下载", state(host, "医学英汉词典"));
    }
}
