/*
 * Common contract for notice sources: a parameter map in, an RxJava Observable of a
 * Results-wrapped Notice list out.
 */
package app.notice;

import com.dravonex.med.dic.bean.Notice;
import com.dravonex.med.dic.network.Results;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public interface NoticeDataSource {

	/**
	 * 消息通知列表信息
	 *
	 * @param map 参数
	 */
	Observable<Results<List<Notice>>> fetchNotices(Map<String,Object> map);

}
