/*
 * Builds the notice query map and passes it to the remote source. The two-argument constructor
 * keeps only the remote source; after the no-argument constructor mRemote is null and must be
 * assigned before getNotices, or the call throws NullPointerException.
 */
package app.notice;

import app.notice.local.LocalNoticeSource;
import app.notice.remote.RemoteNoticeSource;

import com.dravonex.med.dic.bean.Notice;
import com.dravonex.med.dic.network.Results;

import io.reactivex.Observable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NoticeRepository {

    public NoticeDataSource mRemote;

    /**
     * 消息通知列表信息
     *
     * @param mainType
     * @param subType
     */
    public Observable<Results<List<Notice>>> getNotices(String token, int start, int limit, String mainType, String subType) {
        // LinkedHashMap keeps the keys in insertion order: token, start, limit, main_type,
        // sub_type.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("token", token);
        map.put("start", start);
        map.put("limit", limit);
        map.put("main_type", mainType);
        map.put("sub_type", subType);
        return mRemote.fetchNotices(map);
    }

    public NoticeRepository(LocalNoticeSource local, RemoteNoticeSource remote) {
        this.mRemote = remote;
    }

    public NoticeRepository() {

    }
}
