// Stand-in for the native dictionary engine libDicSDK (RSDicSDK is its JNI class; the .so can't be
// had): the same calls, in Java, over plain UTF-8 text files.
//
// The ini: InitWithPath(dir, iniName, regKey) reads dir/iniName (regKey is not used).
//   UTF-8, one "key=value" a line; blank lines, lines starting with '#' or ';' and other keys are
//   skipped. One line a dictionary:
//     dic=<id>,<file>,<display name>[,<lang>]    a dictionary Search looks in (dictionary set 0)
//     pron=<id>,<file>,<display name>[,<lang>]   the pronunciation dictionary (dictionary set 1)
//   <id> decimal or 0x-hex (3153920 = 0x302000); <file> a file name in StoragePaths.getDicDir() or an
//   absolute path; <display name> what GetObject gives (no commas); <lang> m_wLangID, decimal or
//   0x-hex, 0 when left out (0x100 = the entries are explained in Chinese). The lines' order is the
//   dictionaries' order in the results. A listed file that isn't there is skipped.
//   Every other *.dic in StoragePaths.getDicDir() (a downloaded one) is opened too, after the listed
//   ones, in file-name order, as a set 0 dictionary. Its id, name and lang come from its header lines
//   "#id=", "#name=", "#lang=", or else: id = (file name's hashCode & 0xFFFF) << 8, name = the file
//   name without ".dic", lang 0.
//
// A dictionary file: UTF-8 text, one entry a line: headword, a TAB, the entry's HTML on one line
//   (<br> for breaks; in the pronunciation dictionary the phonetic, e.g. [ˈhɑːt]). Lines starting
//   with '#' are header or comment lines; lines without a TAB are skipped; a BOM and '\r' are
//   dropped. A headword may have several lines, each its own entry.
//
// Search(mode, word, dicSet, options, unused, unused, out, maxCount): the word is trimmed, an empty
//   word finds nothing.
//   mode: 0 exact (全部一致), 1 prefix (前部一致), 2 suffix (后部一致), 3 smart (智能检索): the exact hits,
//   then the prefix hits, and when there are none, the longest headwords the word begins with
//   ("diseases" finds "disease"). Any other mode is 0.
//   dicSet: 1 the pron dictionaries, anything else the dic ones. options: bit 0x1 = ignore case
//   (1059 and 3 ignore case, 1058 doesn't); the other bits are not used.
//   maxCount: at most that many hits; 0 or less, no limit.
//   Order: by headword ignoring case (the word's own spelling first, then as spelt), then
//   dictionary order, then place in the file; in mode 3 the exact hits come first.
// GetWord: the entry's HTML inside the page head and tail that AppUtil.stripHtmlHeader takes off.
// GetObject: the dictionary's display name ("" for an id no open dictionary has).
package com.dravonex.meddic;

import app.storage.StoragePaths;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class RSDicSDK {

    private static final String PAGE_HEAD = "<html>\n<head>\n<title>RyuSys SuperDic</title>\n"
            + "<meta http-equiv=\"Content-Type\" name=\"viewport\" content=\"initial-scale=1.0; minimum-scale=0.2; maximum-scale=4.0; text/html; charset=UTF-8\">\n"
            + "<script type=\"text/javascript\" src=\"file://sdcard/MedDic/Documents/change.js\"></script>\n"
            + "<script type=\"text/javascript\" src=\"file://sdcard/MedDic/Documents/jquery.js\"></script>\n"
            + "<script type=\"text/javascript\" src=\"file://sdcard/MedDic/Documents/stripedcell.js\"></script>\n"
            + "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://sdcard/MedDic/Documents/superdic.css\">\n"
            + "</head>\n<body style=\"background-color: transparent\" id=>\n<form name=\"search\">\n<dl>\n<ul>\n";
    private static final String PAGE_TAIL = "\n</dl>\n</dl>\n</form>\n";

    private final List<Dictionary> dictionaries = new ArrayList<Dictionary>();

    public boolean InitWithPath(String dir, String iniName, String regKey) {
        dictionaries.clear();
        File ini = new File(dir, iniName);
        List<String> lines = new ArrayList<String>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(ini), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            return false;
        }
        File dicDir = new File(StoragePaths.getDicDir());
        Set<File> listed = new HashSet<File>();
        for (String line : lines) {
            line = line.replace("\uFEFF", "").trim();
            int eq = line.indexOf('=');
            if (line.startsWith("#") || line.startsWith(";") || eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String[] parts = line.substring(eq + 1).split(",");
            if (!(key.equals("dic") || key.equals("pron")) || parts.length < 3) {
                continue;
            }
            File file = new File(parts[1].trim());
            if (!file.isAbsolute()) {
                file = new File(dicDir, parts[1].trim());
            }
            listed.add(file.getAbsoluteFile());
            try {
                Dictionary d = open(file);
                d.id = Integer.decode(parts[0].trim());
                d.name = parts[2].trim();
                d.lang = parts.length > 3 ? Integer.decode(parts[3].trim()) : 0;
                d.pron = key.equals("pron");
                dictionaries.add(d);
            } catch (IOException | NumberFormatException e) {
                // a missing or unreadable file, or a bad number: the line is skipped
            }
        }
        File[] files = dicDir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (!name.endsWith(".dic") || !file.isFile() || listed.contains(file.getAbsoluteFile())) {
                    continue;
                }
                try {
                    Dictionary d = open(file);
                    if (d.id == 0) {
                        d.id = (name.hashCode() & 0xFFFF) << 8;
                    }
                    if (d.name == null) {
                        d.name = name.substring(0, name.length() - 4);
                    }
                    dictionaries.add(d);
                } catch (IOException | NumberFormatException e) {
                    // an unreadable file is left out
                }
            }
        }
        return true;
    }

    public void Search(int mode, String word, int dicSet, int options, int unused1, int unused2,
                       CWordList out, int maxCount) {
        out.m_list.clear();
        if (word == null || word.trim().length() == 0) {
            return;
        }
        boolean ignoreCase = (options & 1) != 0;
        String key = ignoreCase ? word.trim().toLowerCase(Locale.ENGLISH) : word.trim();
        List<Hit> hits = new ArrayList<Hit>();
        List<Hit> prefixHits = new ArrayList<Hit>();
        List<Hit> shorter = new ArrayList<Hit>();
        int longest = 0;
        for (int i = 0; i < dictionaries.size(); i++) {
            Dictionary d = dictionaries.get(i);
            if (d.pron != (dicSet == 1)) {
                continue;
            }
            for (int k = 0; k < d.entries.size(); k++) {
                Entry e = d.entries.get(k);
                String w = ignoreCase ? e.lower : e.word;
                boolean match = mode == 1 ? w.startsWith(key) : mode == 2 ? w.endsWith(key) : w.equals(key);
                if (match) {
                    hits.add(new Hit(d, i, k));
                } else if (mode == 3 && w.startsWith(key)) {
                    prefixHits.add(new Hit(d, i, k));
                } else if (mode == 3 && key.startsWith(w) && w.length() >= longest) {
                    if (w.length() > longest) {
                        shorter.clear();
                        longest = w.length();
                    }
                    shorter.add(new Hit(d, i, k));
                }
            }
        }
        Comparator<Hit> order = hitOrder(word.trim());
        Collections.sort(hits, order);
        Collections.sort(prefixHits, order);
        hits.addAll(prefixHits);
        if (hits.isEmpty()) {
            Collections.sort(shorter, order);
            hits = shorter;
        }
        for (int i = 0; i < hits.size() && (maxCount <= 0 || i < maxCount); i++) {
            Hit hit = hits.get(i);
            Entry e = hit.dictionary.entries.get(hit.key);
            CWordItem item = new CWordItem();
            item.m_title = e.word;
            item.m_index = e.word;
            item.m_nDictionaryID = hit.dictionary.id;
            item.m_nKey = hit.key;
            item.m_nDataOff = (int) e.offset;
            item.m_nViewPos = i;
            item.m_wLangID = hit.dictionary.lang;
            out.m_list.add(item);
        }
    }

    public void GetWord(CWordItem item, CWord out) {
        String html = "";
        Dictionary d = find(item.m_nDictionaryID);
        if (d != null && item.m_nKey >= 0 && item.m_nKey < d.entries.size()) {
            Entry e = d.entries.get(item.m_nKey);
            try (RandomAccessFile f = new RandomAccessFile(d.file, "r")) {
                byte[] bytes = new byte[e.length];
                f.seek(e.offset);
                f.readFully(bytes);
                html = new String(bytes, StandardCharsets.UTF_8);
            } catch (IOException ex) {
                // the file went away since InitWithPath: an empty entry
            }
        }
        out.m_strData = PAGE_HEAD + html + PAGE_TAIL;
    }

    public void GetObject(int dictionaryId, CObject out) {
        Dictionary d = find(dictionaryId);
        out.m_wstrName = d != null ? d.name : "";
    }

    private Dictionary find(int id) {
        for (Dictionary d : dictionaries) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    /** Reads the headwords and where each entry's HTML is; the HTML itself is read by GetWord. */
    private static Dictionary open(File file) throws IOException {
        Dictionary d = new Dictionary();
        d.file = file;
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            byte[] buf = new byte[64 * 1024];
            long base = 0;
            long lineStart = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                int start = 0;
                for (int i = 0; i < n; i++) {
                    if (buf[i] == '\n') {
                        line.write(buf, start, i - start);
                        addLine(d, line.toByteArray(), lineStart);
                        line.reset();
                        start = i + 1;
                        lineStart = base + i + 1;
                    }
                }
                line.write(buf, start, n - start);
                base += n;
            }
            addLine(d, line.toByteArray(), lineStart);
        }
        return d;
    }

    private static void addLine(Dictionary d, byte[] bytes, long lineStart) {
        int from = 0;
        int to = bytes.length;
        if (lineStart == 0 && to >= 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF) {
            from = 3;
        }
        if (to > from && bytes[to - 1] == '\r') {
            to--;
        }
        if (to <= from) {
            return;
        }
        if (bytes[from] == '#') {
            String header = new String(bytes, from, to - from, StandardCharsets.UTF_8).trim();
            if (header.startsWith("#id=")) {
                d.id = Integer.decode(header.substring(4).trim());
            } else if (header.startsWith("#name=")) {
                d.name = header.substring(6).trim();
            } else if (header.startsWith("#lang=")) {
                d.lang = Integer.decode(header.substring(6).trim());
            }
            return;
        }
        int tab = from;
        while (tab < to && bytes[tab] != '\t') {
            tab++;
        }
        String word = new String(bytes, from, tab - from, StandardCharsets.UTF_8).trim();
        if (tab == to || word.length() == 0) {
            return;
        }
        Entry e = new Entry();
        e.word = word;
        e.lower = word.toLowerCase(Locale.ENGLISH);
        e.offset = lineStart + tab + 1;
        e.length = to - tab - 1;
        d.entries.add(e);
    }

    /** By headword ignoring case, the word's own spelling first, then as spelt, dictionary order, place. */
    private static Comparator<Hit> hitOrder(final String word) {
        return new Comparator<Hit>() {
            @Override
            public int compare(Hit a, Hit b) {
                Entry x = a.dictionary.entries.get(a.key);
                Entry y = b.dictionary.entries.get(b.key);
                int c = x.lower.compareTo(y.lower);
                if (c == 0) {
                    c = Boolean.compare(!x.word.equals(word), !y.word.equals(word));
                }
                if (c == 0) {
                    c = x.word.compareTo(y.word);
                }
                if (c == 0) {
                    c = Integer.compare(a.order, b.order);
                }
                return c != 0 ? c : Integer.compare(a.key, b.key);
            }
        };
    }

    private static class Dictionary {
        File file;
        int id;
        String name;
        int lang;
        boolean pron;
        List<Entry> entries = new ArrayList<Entry>();
    }

    private static class Entry {
        String word;
        String lower;
        long offset;
        int length;
    }

    private static class Hit {
        final Dictionary dictionary;
        final int order;
        final int key;

        Hit(Dictionary dictionary, int order, int key) {
            this.dictionary = dictionary;
            this.order = order;
            this.key = key;
        }
    }
}
