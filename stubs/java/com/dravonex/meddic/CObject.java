// Stand-in for a dictionary object of the native dictionary engine libDicSDK: GetObject fills
// m_wstrName with the dictionary's display name (see RSDicSDK).
package com.dravonex.meddic;

public class CObject {

    public String m_wstrName;
}
