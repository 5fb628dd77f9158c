/*
 * Holds one shared emoji table, read from the assets file on first need and split into panel
 * pages, and turns emoji texts inside a string into image spans. getFileText has to run before
 * getExpressionString can find anything, since the lookup walks the table it fills;
 * FaceLinearLayout calls it when the panel first shows. The table and its pages are built in local
 * lists and published only at the end, so a reader sees either the empty state or the full result.
 */
package cn.garmevio.photo.view.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import cn.garmevio.photo.data.model.send.ChatEmoji;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The emoji table (assets/emoji: one "drawable name,text" a line) and the conversion of emoji
 * texts such as ":)" into their images.
 */
public class FaceConversionUtil {

    /** emoji a page of the panel; the page's last cell is the delete key */
    private static final int PAGE_SIZE = 20;

    private static FaceConversionUtil instance;

    /** the emoji, by panel page */
    public List<List<ChatEmoji>> emojiLists = new ArrayList<>();

    /**
     * Replaced whole at the end of getFileText and never changed in place; volatile so
     * getExpressionString, which reads it without the lock, sees the finished list.
     */
    private volatile List<ChatEmoji> emojis = new ArrayList<>();

    /**
     * Created lazily; synchronized so two first callers cannot create two instances.
     */
    public static synchronized FaceConversionUtil getInstace() {
        if (instance == null) {
            instance = new FaceConversionUtil();
        }
        return instance;
    }

    public boolean hasInitEmoji() {
        return !emojis.isEmpty();
    }

    /**
     * Reads the emoji table once.
     */
    public synchronized void getFileText(Context context) {
        // Empty means not yet read, so a file that yields no usable line leaves the table empty
        // and the next call reads it again.
        if (hasInitEmoji()) {
            return;
        }
        List<ChatEmoji> list = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                int comma = line.indexOf(',');
                // Skips lines without a comma and lines whose name is empty (comma at index 0).
                if (comma <= 0) {
                    continue;
                }
                String name = line.substring(0, comma).trim();
                int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                // getIdentifier gives 0 when no drawable has that name, so such lines are dropped
                // rather than stored with an id that loads nothing.
                if (id == 0) {
                    continue;
                }
                ChatEmoji emoji = new ChatEmoji();
                emoji.setId(id);
                emoji.setFaceName(name);
                emoji.setCharacter(line.substring(comma + 1).trim());
                list.add(emoji);
            }
            reader.close();
        } catch (IOException e) {
            // Entries read before the error are kept and still paged below.
            e.printStackTrace();
        }
        List<List<ChatEmoji>> pages = new ArrayList<>();
        // Cuts the list into runs of PAGE_SIZE; e.g. 45 emoji give pages of 20, 20 and 5. Each
        // page is copied out of the subList so it stands on its own.
        for (int i = 0; i < list.size(); i += PAGE_SIZE) {
            pages.add(new ArrayList<>(list.subList(i, Math.min(i + PAGE_SIZE, list.size()))));
        }
        // Pages are published before the flat list, since hasInitEmoji looks only at emojis.
        emojiLists = pages;
        emojis = list;
    }

    /**
     * The text with every emoji text it holds shown as its image (sized to a line of text).
     */
    public SpannableString getExpressionString(Context context, String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (TextUtils.isEmpty(text)) {
            return spannable;
        }
        // 20 dp in pixels, e.g. 60 px at density 3.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        for (ChatEmoji emoji : emojis) {
            String code = emoji.getCharacter();
            // Each search resumes after the end of the last match, so matches of one text never
            // overlap; e.g. ":)" is found twice in ":):)".
            for (int start = text.indexOf(code); start >= 0; start = text.indexOf(code, start + code.length())) {
                // Emoji earlier in the table claim their ranges first; a later text that overlaps
                // an existing span stays plain text, while a span that merely touches it does not
                // count.
                if (spannable.getSpans(start, start + code.length(), ImageSpan.class).length > 0) {
                    continue;
                }
                Drawable drawable = context.getResources().getDrawable(emoji.getId());
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable), start, start + code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
