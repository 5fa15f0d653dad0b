package com.zenrimex.cyvabex.emojikeyboard;

import com.cyvabex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The emoji of the keyboard, grouped by id: 1 activity, 2 animals and nature, 3 flags, 4 food,
 * 5 objects, 6 smileys and people, 7 symbols, 8 travel. Each group is built from its Unicode
 * blocks.
 */
public final class EmojiGroupProvider {

    public static EmojiGroup getGroup(int id) {
        switch (id) {
            case 1:
                return new EmojiGroup(R.string.emoji_activity, 0x1F380, 0x1F393, 0x1F3A0, 0x1F3CA);
            case 2:
                return new EmojiGroup(R.string.emoji_animals, 0x1F400, 0x1F43F, 0x1F330, 0x1F344);
            case 3:
                return new EmojiGroup(R.string.emoji_flags, flags());
            case 4:
                return new EmojiGroup(R.string.emoji_food, 0x1F345, 0x1F37F);
            case 5:
                return new EmojiGroup(R.string.emoji_objects, 0x1F4B0, 0x1F4FC);
            case 6:
                return new EmojiGroup(R.string.emoji_people, 0x1F600, 0x1F64F);
            case 7:
                return new EmojiGroup(R.string.emoji_symbols, 0x1F493, 0x1F49F, 0x1F500, 0x1F53D);
            case 8:
                return new EmojiGroup(R.string.emoji_travel, 0x1F680, 0x1F6C5);
            default:
                return null;
        }
    }

    /**
     * A flag is the pair of regional indicator letters of a country code.
     */
    private static String[] flags() {
        List<String> flags = new ArrayList<>();
        for (String country : Locale.getISOCountries()) {
            StringBuilder flag = new StringBuilder();
            for (char c : country.toCharArray()) {
                flag.appendCodePoint(0x1F1E6 + c - 'A');
            }
            flags.add(flag.toString());
        }
        return flags.toArray(new String[0]);
    }

    public static final class EmojiGroup {
        public final int title;
        public final String[] items;

        EmojiGroup(int title, String[] items) {
            this.title = title;
            this.items = items;
        }

        /**
         * ranges holds first and last code point pairs.
         */
        EmojiGroup(int title, int... ranges) {
            this.title = title;
            List<String> list = new ArrayList<>();
            for (int i = 0; i < ranges.length; i += 2) {
                for (int cp = ranges[i]; cp <= ranges[i + 1]; cp++) {
                    list.add(new String(Character.toChars(cp)));
                }
            }
            this.items = list.toArray(new String[0]);
        }
    }
}
