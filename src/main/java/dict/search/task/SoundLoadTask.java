/*
 * Fetches the pronunciation audio for a word into the temp directory and prepares the given
 * MediaPlayer with it. onPreExecute runs first on the UI thread and sets fileName and fileExists.
 * doInBackground then uses them to skip or run the download through DictApi.playAudio.
 * onPostExecute checks the file on disk, then resets and prepares the player; it does not start
 * playback.
 */
package dict.search.task;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.dorvebex.api.DictApi;
import app.util.AppUtil;
import app.util.SystemUtil;
import app.storage.StoragePaths;
import app.util.ToastUtil;

import java.io.File;
import java.util.regex.Pattern;

public class SoundLoadTask extends AsyncTask<String, Integer, Boolean> {

    private final static String TAG = SoundLoadTask.class.getName();
    private String fileName;
    private boolean fileExists = false;
    private boolean noNetwork = false;
    private Context context;

    private MediaPlayer player;
    private String word;

    public SoundLoadTask(MediaPlayer player, String word, Context context) {
        this.context = context;
        this.player = player;
        this.word = word;
    }

    /**
     * Without a network, the result is just whether onPreExecute found a cached file. With a
     * network, a cached file returns true at once, and only a missing file is downloaded to the
     * temp path.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        // 0 表示无网络
        if (SystemUtil.getNetworkType(context) == 0) {
            noNetwork = false;
            return fileExists;
        }
        if (fileExists) {
            return Boolean.TRUE;
        }
        return DictApi.playAudio(fileName, StoragePaths.getTempFileDir() + fileName);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        File file = new File(StoragePaths.getTempFileDir() + fileName);
        // The file check runs before the result is read, so a missing file always ends in the
        // download-failure toast, even when the result is true.
        if (!file.exists()) {
            ToastUtil.show("文件下载失败,请检查网络后重试");
            return;
        }

        if (result) {
            try {
                player.reset();
                player.setDataSource(StoragePaths.getTempFileDir() + fileName);
                player.prepare();
            } catch (Exception e) {
                Log.e(TAG, "soundButtonPressed is error!");
                ToastUtil.show("音频加载失败,请重试");
            }
        } else {
            // A false result shows nothing when noNetwork is set and the no-network toast
            // otherwise.
            if (noNetwork) {
            } else {
                Toast.makeText(context, "没有网络，请先连接网络！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // 仅仅用词条作为文件命名的标识
        if (word != null && word.trim().length() != 0) {
            // Characters matched by the pattern, such as slash, colon, asterisk, quote and pipe,
            // are removed before lowercasing and URL encoding, so "A/b" is reduced to "ab" first.
            // A blank or null word leaves fileName null.
            fileName = AppUtil.encodeUrl(Pattern.compile("[\\\\|/|:|*|?|\\\"|<|>|\\|]")
                    .matcher(word).replaceAll("").toLowerCase())
                    + ".mp3";

            File file = new File(StoragePaths.getTempFileDir() + fileName);
            if (file.exists()) {
                fileExists = true;
            } else {
                fileExists = false;
            }
        } else {
            fileName = null;
        }
    }

}
