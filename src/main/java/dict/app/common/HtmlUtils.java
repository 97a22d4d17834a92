package dict.app.common;

import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML of notices and group posts. Post images and emoticons are stored as <img> tags; the
 * emoticon form is the one group.data.EmoticonRegistry keys on:
 * <img src='http://group.dorvebex.cn/webres/tiny_mce/plugins/_kyemotions/img/1/101.gif' />
 */
public class HtmlUtils {

    private static final Pattern IMG_TAG = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG_SRC = Pattern.compile("\\bsrc\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))",
            Pattern.CASE_INSENSITIVE);

    /**
     * Plain text of an HTML notice, trimmed: "<p>Hello&nbsp;<b>you</b></p>" gives "Hello you".
     * Images leave nothing behind. Null gives "".
     */
    public static CharSequence stripHtml(String html) {
        if (html == null) {
            return "";
        }
        String text = Html.fromHtml(html).toString();
        // fromHtml puts U+FFFC where an <img> was; nbsp becomes U+00A0.
        return text.replace("\uFFFC", "").replace('\u00A0', ' ').trim();
    }

    /**
     * Post HTML for Html.fromHtml with the emoticon ImageGetter. Every <img> tag, whatever its
     * quotes, extra attributes or ending, is rewritten to the stored emoticon form
     * <img src='URL' />, so the getter gets the bare URL. Tags without a source, such as the
     * src="null" Html.toHtml writes for an image span without one, are dropped. Null gives "".
     */
    public static String formatContent(String content) {
        if (content == null) {
            return "";
        }
        return normalizeImgTags(content);
    }

    /**
     * The compose editor's counterpart of formatContent: the stored content of a post being
     * edited, with its <img> tags in the same <img src='URL' /> form, for Html.fromHtml with the
     * editor's ImageGetter.
     */
    public static String convertImageTags(String content) {
        if (content == null) {
            return "";
        }
        return normalizeImgTags(content);
    }

    private static String normalizeImgTags(String content) {
        Matcher tag = IMG_TAG.matcher(content);
        StringBuffer out = new StringBuffer();
        while (tag.find()) {
            String src = null;
            Matcher attr = IMG_SRC.matcher(tag.group());
            if (attr.find()) {
                src = attr.group(1) != null ? attr.group(1) : attr.group(2) != null ? attr.group(2) : attr.group(3);
            }
            String replacement = "";
            if (src != null) {
                src = src.trim();
                if (src.length() > 0 && !"null".equals(src)) {
                    replacement = "<img src='" + src.replace("'", "&#39;") + "' />";
                }
            }
            tag.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        tag.appendTail(out);
        return out.toString();
    }
}
