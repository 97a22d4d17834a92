/*
 * Local notice source returning Observable.empty(): subscribers get completion with no Results
 * item, so anything waiting for a value from it receives none.
 */
package app.notice.local;

import app.notice.NoticeDataSource;

import com.dravonex.med.dic.bean.Notice;
import com.dravonex.med.dic.network.Results;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public final class LocalNoticeSource implements NoticeDataSource {

    @Override
    public Observable<Results<List<Notice>>> fetchNotices(Map<String,Object> map) {
        Observable<Results<List<Notice>>> observable = Observable.empty();
        return observable;
    }
}
