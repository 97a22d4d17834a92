// Stand-in for the result list of the native dictionary engine libDicSDK (see RSDicSDK): Search
// fills m_list with one CWordItem per hit.
package com.dravonex.meddic;

import java.util.ArrayList;
import java.util.List;

public class CWordList {

    public List<CWordItem> m_list = new ArrayList<CWordItem>();
}
