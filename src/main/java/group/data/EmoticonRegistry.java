/*
 * Holds a fixed set of emoticon drawables in two static collections that are filled once, in the
 * static initializer, when the class is first used. One is an ordered list of resource ids whose
 * positions act as indexes. The other maps an exact HTML image tag string to the resource id that
 * stands in for it. The getters hand back the shared collections themselves, so every caller sees,
 * and can change, the same instances.
 */
package group.data;

import com.dravonex.med.dic.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has no instance state; everything is static and is reached through the class itself.
 */
public class EmoticonRegistry {
    /**
     * Ordered resource ids; an entry's index is its position among the add calls below, so
     * inserting or removing a call shifts every later index. The final modifier fixes only the
     * reference, so the list contents can still be changed by any code that holds it.
     */
    public final static ArrayList<Integer> emoticonIds = new ArrayList<>();
    /**
     * Keys are complete HTML image tags and match only character for character, so a tag with
     * double quotes, extra spaces or no trailing slash finds nothing. In that case get returns
     * null, which throws a NullPointerException if it is unboxed straight into an int.
     */
    public final static HashMap<String, Integer> emoticonCodes = new HashMap<>();

    static {
        // Java runs this block once, during class initialization and before any getter can return,
        // so both collections are already full on first access.
        emoticonIds.add(R.mipmap.f001);
        emoticonIds.add(R.mipmap.f002);
        emoticonIds.add(R.mipmap.f003);
        emoticonIds.add(R.mipmap.f004);
        emoticonIds.add(R.mipmap.f005);
        emoticonIds.add(R.mipmap.f006);
        emoticonIds.add(R.mipmap.f007);
        emoticonIds.add(R.mipmap.f008);
        emoticonIds.add(R.mipmap.f009);
        emoticonIds.add(R.mipmap.f010);
        emoticonIds.add(R.mipmap.f011);
        emoticonIds.add(R.mipmap.f012);
        emoticonIds.add(R.mipmap.f013);
        emoticonIds.add(R.mipmap.f014);
        emoticonIds.add(R.mipmap.f015);
        emoticonIds.add(R.mipmap.f016);
        emoticonIds.add(R.mipmap.f017);
        emoticonIds.add(R.mipmap.f018);
        emoticonIds.add(R.mipmap.f019);
        // The resource name suffixes are not contiguous here or further down. The list holds
        // exactly the resources added in this block, so its size is the number of add calls, 45,
        // and not the highest suffix.
        emoticonIds.add(R.mipmap.f021);
        emoticonIds.add(R.mipmap.f022);
        emoticonIds.add(R.mipmap.f023);
        emoticonIds.add(R.mipmap.f024);
        emoticonIds.add(R.mipmap.f025);
        emoticonIds.add(R.mipmap.f026);
        emoticonIds.add(R.mipmap.f027);
        emoticonIds.add(R.mipmap.f028);
        emoticonIds.add(R.mipmap.f029);
        emoticonIds.add(R.mipmap.f030);
        emoticonIds.add(R.mipmap.f031);
        emoticonIds.add(R.mipmap.f032);
        emoticonIds.add(R.mipmap.f033);
        emoticonIds.add(R.mipmap.f034);
        emoticonIds.add(R.mipmap.f035);
        emoticonIds.add(R.mipmap.f036);
        emoticonIds.add(R.mipmap.f037);
        emoticonIds.add(R.mipmap.f038);
        emoticonIds.add(R.mipmap.f039);
        emoticonIds.add(R.mipmap.f040);
        // With these six calls the list reaches 45 entries at indexes 0 to 44, and the last
        // resource added sits at index 44.
        emoticonIds.add(R.mipmap.f042);
        emoticonIds.add(R.mipmap.f044);
        emoticonIds.add(R.mipmap.f045);
        emoticonIds.add(R.mipmap.f046);
        emoticonIds.add(R.mipmap.f047);
        emoticonIds.add(R.mipmap.f048);

        // The map is filled separately from the list, so a resource can appear in one and not the
        // other. To find the tag for a list entry, search the map's values instead of assuming
        // matching positions, since a HashMap keeps no insertion order.
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/101.gif' />", R.mipmap.f001);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/102.gif' />", R.mipmap.f002);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/103.gif' />", R.mipmap.f003);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/104.gif' />", R.mipmap.f004);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/105.gif' />", R.mipmap.f005);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/106.gif' />", R.mipmap.f006);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/107.gif' />", R.mipmap.f007);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/108.gif' />", R.mipmap.f008);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/109.gif' />", R.mipmap.f009);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/110.gif' />", R.mipmap.f010);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/111.gif' />", R.mipmap.f011);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/112.gif' />", R.mipmap.f012);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/113.gif' />", R.mipmap.f013);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/114.gif' />", R.mipmap.f014);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/115.gif' />", R.mipmap.f015);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/116.gif' />", R.mipmap.f016);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/117.gif' />", R.mipmap.f017);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/118.gif' />", R.mipmap.f018);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/119.gif' />", R.mipmap.f019);
        // A put with a key that is already present replaces the earlier id, so every tag must stay
        // unique for all entries to survive; the 46 keys in this block all differ.
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/120.gif' />", R.mipmap.f020);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/121.gif' />", R.mipmap.f021);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/122.gif' />", R.mipmap.f022);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/123.gif' />", R.mipmap.f023);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/124.gif' />", R.mipmap.f024);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/125.gif' />", R.mipmap.f025);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/126.gif' />", R.mipmap.f026);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/127.gif' />", R.mipmap.f027);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/128.gif' />", R.mipmap.f028);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/129.gif' />", R.mipmap.f029);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/130.gif' />", R.mipmap.f030);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/131.gif' />", R.mipmap.f031);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/132.gif' />", R.mipmap.f032);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/133.gif' />", R.mipmap.f033);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/134.gif' />", R.mipmap.f034);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/135.gif' />", R.mipmap.f035);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/136.gif' />", R.mipmap.f036);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/137.gif' />", R.mipmap.f037);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/138.gif' />", R.mipmap.f038);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/139.gif' />", R.mipmap.f039);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/140.gif' />", R.mipmap.f040);
        // Only the keys must be unique; two different tags could map to the same resource id
        // without either entry being lost.
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/142.gif' />", R.mipmap.f042);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/144.gif' />", R.mipmap.f044);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/145.gif' />", R.mipmap.f045);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/146.gif' />", R.mipmap.f046);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/147.gif' />", R.mipmap.f047);
        emoticonCodes.put("<img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/148.gif' />", R.mipmap.f048);
    }

    /**
     * Returns the live static list rather than a copy, so a caller that adds, removes or sorts
     * entries changes the indexes that every other caller relies on.
     */
    public static ArrayList<Integer> getEmoticonIds() {
        return emoticonIds;
    }

    /**
     * Returns the live static map rather than a copy. It is a plain HashMap with no
     * synchronization, so writes from one thread while others read need outside locking.
     */
    public static HashMap<String, Integer> getEmoticonCodes() {
        return emoticonCodes;
    }

}
