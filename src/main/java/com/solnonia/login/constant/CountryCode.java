/*
 * Supplies a fixed table of country dialing entries and maps a two-letter short code to its
 * position in that table. getCountryCodes builds new CountryCode objects on every call. It returns
 * either a plain list of COUNTRY rows grouped by first letter, or that list with CATEGORY header
 * rows mixed in and a leading group of eight countries repeated from the main list.
 * getCountryIndex holds its own hard-coded copy of the ordering, so the two methods agree only
 * while both are edited together. Each instance is a mutable serializable bean with getters and
 * setters.
 */
package com.solnonia.login.constant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of the table: either a country, with its dial code, optional prefix and optional length
 * limit, or a category header whose only meaningful value is name. Header rows carry empty strings
 * for shortCode, dialCode and prefix and keep limitLength at 0.
 */
public class CountryCode implements Serializable {

    /**
     * A fixed value stops Java serialization from deriving one from the class shape, so adding a
     * method does not by itself make earlier serialized rows unreadable.
     */
    private static final long serialVersionUID = -7060210544600464481L;

    /**
     * Tells header rows from selectable rows; CATEGORY rows are added only when addCategory is
     * true, so a list built with false contains COUNTRY rows alone.
     */
    public enum Type {
        CATEGORY, COUNTRY;
    }

    /**
     * Includes the leading plus sign, for example +886. It is not unique: CA and US both use +1,
     * and KZ and RU both use +7, so look rows up by shortCode rather than by dial code.
     */
    private String dialCode;
    /**
     * The key used by getCountryIndex; it is empty on header rows, so passing a header's shortCode
     * to getCountryIndex yields 0.
     */
    private String shortCode;
    private String name;
    /**
     * Empty on every row except TW, which has 09, and CN, which has 1.
     */
    private String prefix;
    /**
     * Stays 0 unless the six-argument constructor sets it; only TW (10), HK (8) and CN (11) get a
     * nonzero value in the table.
     */
    private int limitLength = 0;
    private Type type;

    /**
     * With addCategory false, the result holds only COUNTRY rows, mostly in alphabetical order of
     * shortCode, and getCountryIndex relies on that order. With addCategory true, a header row
     * comes before each group, so positions no longer line up with getCountryIndex.
     */
    public static List<CountryCode> getCountryCodes(boolean addCategory) {
        List<CountryCode> countryCodes = new ArrayList<>();
        // The leading group repeats eight rows that also appear later under their letters, so with
        // addCategory true TW, HK, CN, SG, JP, US, MY and VN each occur twice as distinct objects.
        // That group's 9 rows, 21 letter headers and 95 countries give 125 rows, against 95 when
        // addCategory is false.
        if (addCategory) {
            countryCodes.add(new CountryCode("", "常用國家", "", "", Type.CATEGORY));
            countryCodes.add(new CountryCode("TW", "台灣", "+886", "09", 10, Type.COUNTRY));
            countryCodes.add(new CountryCode("HK", "香港", "+852", "", 8, Type.COUNTRY));
            countryCodes.add(new CountryCode("CN", "中國", "+86", "1", 11, Type.COUNTRY));
            countryCodes.add(new CountryCode("SG", "新加坡", "+65", "", Type.COUNTRY));
            countryCodes.add(new CountryCode("JP", "日本", "+81", "", Type.COUNTRY));
            countryCodes.add(new CountryCode("US", "美國", "+1", "", Type.COUNTRY));
            countryCodes.add(new CountryCode("MY", "馬來西亞", "+60", "", Type.COUNTRY));
            countryCodes.add(new CountryCode("VN", "越南", "+84", "", Type.COUNTRY));
        }
        // A letter header is added only for letters that have rows after it; there is no header
        // for O, Q, W, X or Z.
        if (addCategory) {
            countryCodes.add(new CountryCode("", "A", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("AE", "阿拉伯聯合大公國", "+971", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("AF", "阿富汗", "+93", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("AG", "安地瓜", "+1268", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("AI", "安圭拉", "+1264", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("AR", "阿根廷", "+54", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("AT", "奧地利", "+43", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("AU", "澳大利亞", "+61", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("AW", "阿魯巴", "+297", "", Type.COUNTRY));

        if (addCategory) {
            countryCodes.add(new CountryCode("", "B", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("BD", "孟加拉", "+880", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("BE", "比利時", "+32", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("BH", "巴林", "+973", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("BM", "百慕達", "+1441", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("BO", "玻利維亞", "+591", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("BR", "巴西", "+55", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("BT", "不丹", "+975", "", Type.COUNTRY));

        if (addCategory) {
            countryCodes.add(new CountryCode("", "C", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("CA", "加拿大", "+1", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("CG", "剛果共和國", "+242", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("CH", "瑞士", "+41", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("CM", "喀麥隆", "+237", "", Type.COUNTRY));
        // Same values as the CN row in the leading group; keep the two in step when editing
        // either.
        countryCodes.add(new CountryCode("CN", "中國", "+86", "1", 11, Type.COUNTRY));
        countryCodes.add(new CountryCode("CO", "哥倫比亞", "+57", "", Type.COUNTRY));

        if (addCategory) {
            countryCodes.add(new CountryCode("", "D", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("DE", "德國", "+49", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("DK", "丹麥", "+45", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("DO", "多明尼加", "+1809", "", Type.COUNTRY));

        if (addCategory) {
            countryCodes.add(new CountryCode("", "E", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("EG", "埃及", "+20", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("ES", "西班牙", "+34", "", Type.COUNTRY));

        if (addCategory) {
            countryCodes.add(new CountryCode("", "F", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("FI", "芬蘭", "+358", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("FJ", "斐濟", "+679", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("FR", "法國", "+33", "", Type.COUNTRY));

        if (addCategory) {
            countryCodes.add(new CountryCode("", "G", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("GD", "格瑞那達", "+1473", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("GE", "喬治亞", "+995", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("GH", "迦納", "+233", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("GR", "希臘", "+30", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("GT", "瓜地馬拉", "+502", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("GY", "蓋亞那", "+592", "", Type.COUNTRY));

        if (addCategory) {
            countryCodes.add(new CountryCode("", "H", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("HK", "香港", "+852", "", 8, Type.COUNTRY));
        countryCodes.add(new CountryCode("HN", "宏都拉斯", "+504", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("HT", "海地", "+509", "", Type.COUNTRY));

        if (addCategory) {
            countryCodes.add(new CountryCode("", "I", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("ID", "印尼", "+62", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("IE", "愛爾蘭", "+353", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("IN", "印度", "+91", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("IQ", "伊拉克", "+964", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("IS", "冰島", "+354", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("IT", "義大利", "+39", "", Type.COUNTRY));

        if (addCategory) {
            countryCodes.add(new CountryCode("", "J", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("JM", "牙買加", "+1876", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("JO", "約旦", "+962", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("JP", "日本", "+81", "", Type.COUNTRY));

        if (addCategory) {
            countryCodes.add(new CountryCode("", "K", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("KE", "肯亞", "+254", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("KH", "柬埔寨", "+855", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("KR", "韓國", "+82", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("KW", "科威特", "+965", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("KZ", "哈薩克", "+7", "", Type.COUNTRY));

        if (addCategory) {
            countryCodes.add(new CountryCode("", "L", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("LC", "聖盧西亞", "+1758", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("LK", "斯里蘭卡", "+94", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("LU", "盧森堡", "+352", "", Type.COUNTRY));

        if (addCategory) {
            countryCodes.add(new CountryCode("", "M", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("MA", "摩洛哥", "+212", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("MG", "馬達加斯加", "+261", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("MK", "馬其頓", "+389", "", Type.COUNTRY));
        // MY comes before MO here, and getCountryIndex gives MY 59 and MO 60 to match, so
        // reordering rows in this list needs the same change in that map.
        countryCodes.add(new CountryCode("MY", "馬來西亞", "+60", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("MO", "澳門", "+853", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("MV", "馬爾地夫", "+960", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("MX", "墨西哥", "+52", "", Type.COUNTRY));

        if (addCategory) {
            countryCodes.add(new CountryCode("", "N", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("NG", "奈及利亞", "+234", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("NI", "尼加拉瓜", "+505", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("NO", "挪威", "+47", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("NR", "諾魯", "+674", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("NZ", "紐西蘭", "+64", "", Type.COUNTRY));

        if (addCategory) {
            countryCodes.add(new CountryCode("", "P", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("PA", "巴拿馬", "+507", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("PG", "巴布亞紐幾內亞", "+675", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("PK", "巴基斯坦", "+92", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("PT", "葡萄牙", "+351", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("PY", "巴拉圭", "+595", "", Type.COUNTRY));

        if (addCategory) {
            countryCodes.add(new CountryCode("", "R", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("RO", "羅馬尼亞", "+40", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("RU", "俄羅斯", "+7", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("RW", "盧旺達", "+250", "", Type.COUNTRY));

        if (addCategory) {
            countryCodes.add(new CountryCode("", "S", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("SA", "沙烏地阿拉伯", "+966", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("SC", "塞席爾", "+248", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("SD", "蘇丹", "+249", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("SE", "瑞典", "+46", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("SG", "新加坡", "+65", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("SV", "薩爾瓦多", "+503", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("SY", "敘利亞", "+963", "", Type.COUNTRY));

        if (addCategory) {
            countryCodes.add(new CountryCode("", "T", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("TH", "泰國", "+66", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("TO", "湯加群島", "+676", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("TR", "土耳其", "+90", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("TW", "台灣", "+886", "09", 10, Type.COUNTRY));

        if (addCategory) {
            countryCodes.add(new CountryCode("", "U", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("UA", "烏克蘭", "+380", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("UG", "烏干達", "+256", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("UK", "英國", "+44", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("US", "美國", "+1", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("UY", "烏拉圭", "+598", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("UZ", "烏茲別克", "+998", "", Type.COUNTRY));

        if (addCategory) {
            countryCodes.add(new CountryCode("", "V", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("VE", "委內瑞拉", "+58", "", Type.COUNTRY));
        countryCodes.add(new CountryCode("VN", "越南", "+84", "", Type.COUNTRY));

        if (addCategory) {
            countryCodes.add(new CountryCode("", "Y", "", "", Type.CATEGORY));
        }
        countryCodes.add(new CountryCode("YE", "葉門", "+967", "", Type.COUNTRY));

        // A new ArrayList of new objects on each call, so callers may mutate or reorder the result
        // without affecting later calls.
        return countryCodes;
    }

    /**
     * Used for most rows; limitLength keeps its field default of 0. Arguments run shortCode, name,
     * dialCode, prefix, which differs from the field order, so check positions when adding a row.
     */
    public CountryCode(String shortCode, String name, String dialCode, String prefix, Type type) {
        this.dialCode = dialCode;
        this.shortCode = shortCode;
        this.prefix = prefix;
        this.name = name;
        this.type = type;
    }

    /**
     * The five-argument form plus limitLength, used for TW, HK and CN.
     */
    public CountryCode(String shortCode, String name, String dialCode, String prefix, int limitLength, Type type) {
        this.dialCode = dialCode;
        this.shortCode = shortCode;
        this.prefix = prefix;
        this.name = name;
        this.type = type;
        this.limitLength = limitLength;
    }

    public String getDialCode() {
        return dialCode;
    }

    public int getLimitLength() {
        return limitLength;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getShortCode() {
        return shortCode;
    }

    public Type getType() {
        return type;
    }

    /**
     * Setters change only this instance; each getCountryCodes call rebuilds the table from
     * literals, so edits here never reach later lists.
     */
    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }

    public void setLimitLength(int limitLength) {
        this.limitLength = limitLength;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Returns one more than the zero-based position of the code in getCountryCodes(false): AE sits
     * at position 0 and yields 1, YE at 94 yields 95. Any code not in the map, including null, an
     * empty string or lowercase input such as tw, yields 0, so 0 means not found rather than the
     * first row. The values do not match positions in a categorized list, where AE sits at
     * position 10.
     */
    public static Integer getCountryIndex(String countryCode) {
        // The map is rebuilt on every call through an anonymous HashMap subclass whose instance
        // initializer runs the puts; nothing is cached between calls.
        Map<String, Integer> countryIndex = new HashMap<String, Integer>(){{
            put("AE", 1) ;
            put("AF", 2);
            put("AG", 3);
            put("AI", 4);
            put("AR", 5);
            put("AT", 6);
            put("AU", 7);
            put("AW", 8);
            put("BD", 9);
            put("BE", 10);
            put("BH", 11);
            put("BM", 12);
            put("BO", 13);
            put("BR", 14);
            put("BT", 15);
            put("CA", 16);
            put("CG", 17);
            put("CH", 18);
            put("CM", 19);
            put("CN", 20);
            put("CO", 21);
            put("DE", 22);
            put("DK", 23);
            put("DO", 24);
            put("EG", 25);
            put("ES", 26);
            put("FI", 27);
            put("FJ", 28);
            put("FR", 29);
            put("GD", 30);
            put("GE", 31);
            put("GH", 32);
            put("GR", 33);
            put("GT", 34);
            put("GY", 35);
            put("HK", 36);
            put("HN", 37);
            put("HT", 38);
            put("ID", 39);
            put("IE", 40);
            put("IN", 41);
            put("IQ", 42);
            put("IS", 43);
            put("IT", 44);
            put("JM", 45);
            put("JO", 46);
            put("JP", 47);
            put("KE", 48);
            put("KH", 49);
            put("KR", 50);
            put("KW", 51);
            put("KZ", 52);
            put("LC", 53);
            put("LK", 54);
            put("LU", 55);
            put("MA", 56);
            put("MG", 57);
            put("MK", 58);
            put("MY", 59);
            put("MO", 60);
            put("MV", 61);
            put("MX", 62);
            put("NG", 63);
            put("NI", 64);
            put("NO", 65);
            put("NR", 66);
            put("NZ", 67);
            put("PA", 68);
            put("PG", 69);
            put("PK", 70);
            put("PT", 71);
            put("PY", 72);
            put("RO", 73);
            put("RU", 74);
            put("RW", 75);
            put("SA", 76);
            put("SC", 77);
            put("SD", 78);
            put("SE", 79);
            put("SG", 80);
            put("SV", 81);
            put("SY", 82);
            put("TH", 83);
            put("TO", 84);
            put("TR", 85);
            put("TW", 86);
            put("UA", 87);
            put("UG", 88);
            put("UK", 89);
            put("US", 90);
            put("UY", 91);
            put("UZ", 92);
            put("VE", 93);
            put("VN", 94);
            put("YE", 95);
       }};

        // HashMap.get accepts a null key and returns null for absent keys, so this check covers
        // both unknown and null input; the second get repeats the lookup on the same fresh map.
        if (countryIndex.get(countryCode) == null){
            return 0;
        }else{
            return countryIndex.get(countryCode);
        }
    }
}
