/*
 * Remote notice source that passes the parameter map unchanged to NoticeApi.getNoticeList and
 * returns its Observable; the API object comes through the constructor and, being final, is never
 * replaced.
 */
package app.notice.remote;

import app.dorvebex.api.NoticeApi;
import app.notice.NoticeDataSource;

import com.dravonex.med.dic.bean.Notice;
import com.dravonex.med.dic.network.Results;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public class RemoteNoticeSource implements NoticeDataSource {

	public final NoticeApi userService;

	public RemoteNoticeSource(NoticeApi userService) {
		this.userService = userService;
	}

	@Override
	public Observable<Results<List<Notice>>> fetchNotices(Map<String,Object> map) {
        return userService.getNoticeList(map);
    }
}
