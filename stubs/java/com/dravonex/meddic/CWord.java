// Stand-in for an entry of the native dictionary engine libDicSDK: GetWord fills m_strData with the
// entry's HTML page (see RSDicSDK).
package com.dravonex.meddic;

public class CWord {

    public String m_strData;
}
