package app.dorvebex.api;

import com.dravonex.med.dic.bean.Notice;
import com.dravonex.med.dic.network.Results;

import java.util.List;
import java.util.Map;

import e.a.h_2;
import l.r.f_2;
import l.r.u;

public interface NoticeApi {
    //获取通知公告列表
    @f_2("user/get_notice_list.php")
    h_2<Results<List<Notice>>> getNoticeList(@u Map<String, Object> params);
}
