/*
 * Reads invite counters from a server JSON object. The nested data object fills the three public
 * counts, and its other fields are read into locals only. A missing data object leaves every count
 * at zero.
 */
package app.invite.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteStats implements Serializable{

    /**
     * Each count is 0 when its key is absent, since optInt falls back to 0.
     */
    public int dicInviteCnt;
    public int drugInviteCnt;
    public int drugBeInvitedCnt;

    public InviteStats(JSONObject object)
    {
        // optJSONObject returns null when data is absent or not an object, and the check below
        // then skips every field.
        JSONObject data = object.optJSONObject("data");
        if (data != null) {
            long id = data.optLong("id");
            long user_id = data.optLong("user_id");
            dicInviteCnt = data.optInt("dic_invite_cnt");
            int dic_be_invited_cnt = data.optInt("dic_be_invited_cnt");
            drugInviteCnt = data.optInt("drug_invite_cnt");
            drugBeInvitedCnt = data.optInt("drug_be_invited_cnt");
            long create_date = data.optLong("create_date");
            long active_date = data.optLong("active_date");
            long dic_max_date = data.optLong("dic_max_date");
            long drug_max_date = data.optLong("drug_max_date");

        }
        JSONArray data_list = object.optJSONArray("data_list");
        // 不解析 data_list 中的条目
        for(int i = 0;data_list != null && i<data_list.length();i++)
        {
        }

    }
}
