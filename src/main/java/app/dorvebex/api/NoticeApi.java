/*
 * Retrofit interface: one GET to user/get_notice_list.php with every map entry as a query
 * parameter, emitting a Results-wrapped Notice list as an RxJava Observable.
 */
package app.dorvebex.api;

import com.dravonex.med.dic.bean.Notice;
import com.dravonex.med.dic.network.Results;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface NoticeApi {
    //获取通知公告列表
    @GET("user/get_notice_list.php")
    Observable<Results<List<Notice>>> getNoticeList(@QueryMap Map<String, Object> params);
}
