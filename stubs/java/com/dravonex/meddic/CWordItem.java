// Stand-in for one search hit of the native dictionary engine libDicSDK (see RSDicSDK for how each
// field is filled).
package com.dravonex.meddic;

public class CWordItem {

    /** The headword as the dictionary spells it. */
    public String m_title;
    /** The headword again, the form the pronunciation is looked up by. */
    public String m_index;
    /** Id of the dictionary the hit is in (the ini's id). */
    public int m_nDictionaryID;
    /** Number of the entry in its dictionary file, 0 for the first; GetWord reads the entry by it. */
    public int m_nKey;
    /** Byte offset of the entry's HTML in its dictionary file. */
    public int m_nDataOff;
    /** Place of the hit in the result list, 0 for the first. */
    public int m_nViewPos;
    /** Language id of the dictionary (the ini's lang; 0x100 = the entries are explained in Chinese). */
    public int m_wLangID;
}
