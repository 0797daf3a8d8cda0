/*
 * Holds the static catalogue of emoji and avatar sets for each Pack, the share targets and the
 * single pack SKU, and derives per-pack lists from them. Static initialisation builds the SKU
 * lookup maps first and AVATAR_BY_NAME last. The map holds the same Avatar objects as the per-pack
 * arrays, so visibility set by readSharedPreference shows up in every later getAvatarCollection
 * call. getAvatarCollection filters a pack's avatars by visibility and, for SHARARAM, by the SKU
 * purchase status. getFirstAvailablePack and handleFbMetadata build on it to pick the active pack
 * in SharedData and the two avatars in Toon, with handleFbMetadata reading them from a JSON
 * payload parsed with Gson.
 */
package com.taldavan.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.taldavan.R;
import com.taldavan.model.Avatar;
import com.taldavan.model.Emoji;
import com.taldavan.model.FbMetaData;
import com.taldavan.model.PackSku;
import com.taldavan.model.Share;
import com.taldavan.model.SharedData;
import com.taldavan.model.Toon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Common {

    public static final String FB_METADATA_VERSION = "1.5";

    public static final String MARKET_TOKEN = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * "regular".equals("fb") compares two different literals, so isRegular is false, and every
     * avatar built with it receives false in that argument position.
     */
    private static final boolean isRegular = "regular".equals("fb");

    /**
     * Keyed by getActor() and filled in the last static block from all five avatar arrays: 34
     * entries, and they are the same instances the arrays hold. A lookup by a name not in those
     * arrays returns null.
     */
    public static final HashMap<String, Avatar> AVATAR_BY_NAME;
    /**
     * Both maps are filled from PACK_SKUS in the first static block and share its one PackSku
     * instance, so purchase status read through either map is the same object's state.
     */
    public static final HashMap<String, PackSku> PACK_SKUS_BY_NAME;
    /**
     * Has only a SHARARAM key; getAvatarCollection relies on that entry existing when it reads the
     * purchase status.
     */
    public static final HashMap<Pack, PackSku> PACK_SKUS_BY_PACK;

    /**
     * SOUTH_PARK set: 20 entries, of which "cake" and "kiss" pass true as the last argument; the
     * "anger" entry reuses the rage drawables.
     */
    private static final Emoji[] EMOJI_COLLECTION_SOUTH_PARK = new Emoji[]{
            new Emoji("cake", "\uD83C\uDF82", R.drawable.keyboard_cake, R.drawable.text_cake, true),
            new Emoji("kiss", "\uD83D\uDE18", R.drawable.keyboard_kiss, R.drawable.text_kiss, true),
            new Emoji("time", "\u231B", R.drawable.keyboard_time, R.drawable.text_time, false),
            new Emoji("rulez", "\uD83D\uDC4D", R.drawable.keyboard_rulez, R.drawable.text_rulez, false),
            new Emoji("sucks", "\uD83D\uDC4E", R.drawable.keyboard_sucks, R.drawable.text_sucks, false),
            new Emoji("point", "\u261D", R.drawable.keyboard_point, R.drawable.text_point, false),
            new Emoji("applaud", "\uD83D\uDC4F", R.drawable.keyboard_applaud, R.drawable.text_applaud,
                    false),
            new Emoji("fool", "\uD83D\uDC11", R.drawable.keyboard_fool, R.drawable.text_fool, false),
            new Emoji("hi", "\uD83D\uDE4B", R.drawable.keyboard_hi, R.drawable.text_hi, false),
            new Emoji("laugh", "\uD83D\uDE03", R.drawable.keyboard_laugh, R.drawable.text_laugh,
                    false),
            new Emoji("facepalm", "\uD83D\uDE48", R.drawable.keyboard_facepalm,
                    R.drawable.text_facepalm, false),
            new Emoji("confusion", "\uD83D\uDE33", R.drawable.keyboard_confusion,
                    R.drawable.text_confusion, false),
            new Emoji("cry", "\uD83D\uDE2D", R.drawable.keyboard_cry, R.drawable.text_cry, false),
            new Emoji("exaltation", "\uD83D\uDE06", R.drawable.keyboard_exaltation,
                    R.drawable.text_exaltation, false),
            new Emoji("sun", "\u2600", R.drawable.keyboard_sun, R.drawable.text_sun, false),
            new Emoji("party", "\uD83C\uDF89", R.drawable.keyboard_party, R.drawable.text_party,
                    false),
            new Emoji("puke", "\uD83D\uDE35", R.drawable.keyboard_puke, R.drawable.text_puke, false),
            new Emoji("razz", "\uD83D\uDE1C", R.drawable.keyboard_razz, R.drawable.text_razz, false),
            new Emoji("amaze", "\uD83D\uDE26", R.drawable.keyboard_amaze, R.drawable.text_amaze,
                    false),
            new Emoji("anger", "\uD83D\uDE21", R.drawable.keyboard_rage, R.drawable.text_rage,
                    false)
    };

    /**
     * Shared by NEW_SOUTH_PARK and SHARARAM in getEmojiCollection: 19 entries, the first five
     * built with true as the last argument.
     */
    private static final Emoji[] EMOJI_COLLECTION_NEW_SOUTH_PARK = new Emoji[]{
            new Emoji("cake", "\uD83C\uDF82", R.drawable.keyboard_cake, R.drawable.text_cake,
                    true),
            new Emoji("flower", "\uD83C\uDF39", R.drawable.keyboard_flower, R.drawable.text_flower,
                    true),
            new Emoji("kiss", "\uD83D\uDE18", R.drawable.keyboard_kiss, R.drawable.text_kiss,
                    true),
            new Emoji("beat", "\uD83D\uDC4A", R.drawable.keyboard_beat, R.drawable.text_beat,
                    true),
            new Emoji("gun", "\uD83D\uDD2B", R.drawable.keyboard_gun, R.drawable.text_gun, true),
            new Emoji("hi", "\uD83D\uDE4B", R.drawable.keyboard_hi, R.drawable.text_hi, false),
            new Emoji("OK", "\uD83D\uDC4C", R.drawable.keyboard_ok, R.drawable.text_ok, false),
            new Emoji("rulez", "\uD83D\uDC4D", R.drawable.keyboard_rulez, R.drawable.text_rulez,
                    false),
            new Emoji("sucks", "\uD83D\uDC4E", R.drawable.keyboard_sucks, R.drawable.text_sucks,
                    false),
            new Emoji("party", "\uD83C\uDF89", R.drawable.keyboard_party, R.drawable.text_party,
                    false),
            new Emoji("loveeyes", "\uD83D\uDE0D", R.drawable.keyboard_loveeyes,
                    R.drawable.text_loveeyes, false),
            new Emoji("ROFL", "\uD83D\uDE02", R.drawable.keyboard_rofl, R.drawable.text_rofl, false),
            new Emoji("wink", "\uD83D\uDE09", R.drawable.keyboard_wink, R.drawable.text_wink, false),
            new Emoji("boring", "\uD83D\uDE12", R.drawable.keyboard_boring, R.drawable.text_boring,
                    false),
            new Emoji("facepalm", "\uD83D\uDE23", R.drawable.keyboard_facepalm,
                    R.drawable.text_facepalm, false),
            new Emoji("cry", "\uD83D\uDE2D", R.drawable.keyboard_cry, R.drawable.text_cry, false),
            new Emoji("rage", "\uD83D\uDE21", R.drawable.keyboard_rage, R.drawable.text_rage, false),
            new Emoji("wall", "\uD83D\uDEA7", R.drawable.keyboard_wall, R.drawable.text_wall, false),
            new Emoji("puke", "\uD83D\uDE35", R.drawable.keyboard_puke, R.drawable.text_puke, false)
    };

    /**
     * KOLOBOK set of 19 entries, every one built with false as the last argument; "caress" reuses
     * the kiss drawables.
     */
    private static final Emoji[] EMOJI_COLLECTION_KOLOBOK = new Emoji[]{
            new Emoji("wink", "\uD83D\uDE09", R.drawable.keyboard_wink, R.drawable.text_wink, false),
            new Emoji("ok", "\uD83D\uDC4C", R.drawable.keyboard_ok, R.drawable.text_ok, false),
            new Emoji("hi", "\uD83D\uDE4B", R.drawable.keyboard_hi, R.drawable.text_hi, false),
            new Emoji("rulez", "\uD83D\uDC4D", R.drawable.keyboard_rulez, R.drawable.text_rulez,
                    false),
            new Emoji("sucks", "\uD83D\uDC4E", R.drawable.keyboard_sucks, R.drawable.text_sucks,
                    false),
            new Emoji("party", "\uD83C\uDF89", R.drawable.keyboard_party, R.drawable.text_party,
                    false),
            new Emoji("cry", "\uD83D\uDE2D", R.drawable.keyboard_cry, R.drawable.text_cry, false),
            new Emoji("rage", "\uD83D\uDE21", R.drawable.keyboard_rage, R.drawable.text_rage, false),
            new Emoji("applaud", "\uD83D\uDC4F", R.drawable.keyboard_applaud, R.drawable.text_applaud,
                    false),
            new Emoji("nowords", "\uD83D\uDE36", R.drawable.keyboard_nowords, R.drawable.text_nowords,
                    false),
            new Emoji("cool", "\uD83D\uDE0E", R.drawable.keyboard_cool, R.drawable.text_cool, false),
            new Emoji("fear", "\uD83D\uDE31", R.drawable.keyboard_fear, R.drawable.text_fear, false),
            new Emoji("loveeyes", "\uD83D\uDE0D", R.drawable.keyboard_loveeyes,
                    R.drawable.text_loveeyes, false),
            new Emoji("boring", "\uD83D\uDE12", R.drawable.keyboard_boring, R.drawable.text_boring,
                    false),
            new Emoji("wall", "\uD83D\uDEA7", R.drawable.keyboard_wall, R.drawable.text_wall, false),
            new Emoji("rofl", "\uD83D\uDE02", R.drawable.keyboard_rofl, R.drawable.text_rofl, false),
            new Emoji("ape", "\uD83D\uDC12", R.drawable.keyboard_ape, R.drawable.text_ape, false),
            new Emoji("caress", "\uD83D\uDE18", R.drawable.keyboard_kiss, R.drawable.text_kiss,
                    false),
            new Emoji("sleeping", "\uD83D\uDE34", R.drawable.keyboard_sleeping,
                    R.drawable.text_sleeping, false)
    };

    /**
     * Set used for BLOGGERS: 15 entries, all built with false as the last argument.
     */
    private static final Emoji[] EMOJI_COLLECTION_SPILBERG = new Emoji[]{
            new Emoji("run", "\uD83C\uDFC3", R.drawable.keyboard_run, R.drawable.text_run, false),
            new Emoji("party", "\uD83C\uDF89", R.drawable.keyboard_party, R.drawable.text_party,
                    false),
            new Emoji("boring", "\uD83D\uDE12", R.drawable.keyboard_boring, R.drawable.text_boring,
                    false),
            new Emoji("rage", "\uD83D\uDE21", R.drawable.keyboard_rage, R.drawable.text_rage, false),
            new Emoji("facepalm", "\uD83D\uDE48", R.drawable.keyboard_facepalm,
                    R.drawable.text_facepalm, false),
            new Emoji("nerd", "\uD83E\uDD13", R.drawable.keyboard_nerd, R.drawable.text_nerd,
                    false),
            new Emoji("cry", "\uD83D\uDE2D", R.drawable.keyboard_cry, R.drawable.text_cry, false),
            new Emoji("wall", "\uD83D\uDEA7", R.drawable.keyboard_wall, R.drawable.text_wall, false),
            new Emoji("laugh", "\uD83D\uDE03", R.drawable.keyboard_laugh, R.drawable.text_laugh,
                    false),
            new Emoji("sucks", "\uD83D\uDC4E", R.drawable.keyboard_sucks, R.drawable.text_sucks,
                    false),
            new Emoji("rulez", "\uD83D\uDC4D", R.drawable.keyboard_rulez, R.drawable.text_rulez,
                    false),
            new Emoji("hi", "\uD83D\uDE4B", R.drawable.keyboard_hi, R.drawable.text_hi, false),
            new Emoji("ok", "\uD83D\uDC4C", R.drawable.keyboard_ok, R.drawable.text_ok, false),
            new Emoji("loveeyes", "\uD83D\uDE0D", R.drawable.keyboard_loveeyes,
                    R.drawable.text_loveeyes, false),
            new Emoji("wink", "\uD83D\uDE09", R.drawable.keyboard_wink, R.drawable.text_wink, false)
    };

    /**
     * Nine share targets, each pairing a ShareServices value with a string and a drawable
     * resource. The array order differs from the enum order, so an index into SHARES is not an
     * ordinal of ShareServices.
     */
    public static final Share[] SHARES = new Share[]{
            new Share(Common.ShareServices.Facebook, R.string.facebook,
                    R.drawable.social_facebook_messenger),
            new Share(Common.ShareServices.Hangouts, R.string.hangouts,
                    R.drawable.social_hangout),
            new Share(Common.ShareServices.WhatsApp, R.string.whats_app,
                    R.drawable.social_whats_app),
            new Share(Common.ShareServices.Gallery, R.string.gallery,
                    R.drawable.social_photos),
            new Share(Common.ShareServices.Vkontakte, R.string.vkontakte,
                    R.drawable.social_vk),
            new Share(Common.ShareServices.Odnoklassniki, R.string.odnoklassniki,
                    R.drawable.social_odnoclassniki),
            new Share(Common.ShareServices.Email, R.string.email,
                    R.drawable.social_email),
            new Share(Common.ShareServices.MMS, R.string.mms,
                    R.drawable.social_mms),
            new Share(Common.ShareServices.Youtube, R.string.youtube,
                    R.drawable.social_youtube)};

    /**
     * Static fields and blocks initialise in textual order, so this list and the block below are
     * ready before any avatar array exists and before getAvatarCollection can read
     * PACK_SKUS_BY_PACK.
     */
    private static final List<PackSku> PACK_SKUS = new ArrayList<>();
    static {
        // The only SKU. Its id "pack.shararam" also becomes the actor name of the extra avatar
        // that getAvatarCollection appends for SHARARAM.
        PACK_SKUS.add(new PackSku("pack.shararam", Pack.SHARARAM));
        PACK_SKUS_BY_NAME = new HashMap<>();
        // A duplicate id or pack would keep the PackSku added last, in either map.
        for (PackSku packSku : PACK_SKUS) {
            PACK_SKUS_BY_NAME.put(packSku.getId(), packSku);
        }
        PACK_SKUS_BY_PACK = new HashMap<>();
        for (PackSku packSku : PACK_SKUS) {
            PACK_SKUS_BY_PACK.put(packSku.getPack(), packSku);
        }
    }

    /**
     * Nine avatars. isRegular is false, so each gets false as its last argument.
     */
    private static final Avatar[] AVATARS_SOUTH_PARK = new Avatar[]{
            new Avatar("borac", R.drawable.idle_borac, R.drawable.character_borac,
                    R.drawable.character_borac_effect, isRegular),
            new Avatar("kate", R.drawable.idle_kate, R.drawable.character_kate,
                    R.drawable.character_kate_effect, isRegular),
            new Avatar("lara", R.drawable.idle_lara, R.drawable.character_lara,
                    R.drawable.character_lara_effect, isRegular),
            new Avatar("madone", R.drawable.idle_madone, R.drawable.character_madone,
                    R.drawable.character_madone_effect, isRegular),
            new Avatar("marina", R.drawable.idle_marina, R.drawable.character_marina,
                    R.drawable.character_marina_effect, isRegular),
            new Avatar("jack", R.drawable.idle_jack, R.drawable.character_jack,
                    R.drawable.character_jack_effect, isRegular),
            new Avatar("ostap", R.drawable.idle_ostap, R.drawable.character_ostap,
                    R.drawable.character_ostap_effect, isRegular),
            new Avatar("swann", R.drawable.idle_swann, R.drawable.character_swan,
                    R.drawable.character_swan_effect, isRegular),
            new Avatar("pete", R.drawable.idle_pete, R.drawable.character_pete,
                    R.drawable.character_pete_effect, isRegular)
    };

    /**
     * Every entry passes true as the last argument; all but shrNick and shrTomato use the
     * six-argument constructor with isRegular in second position. getAvatarCollection keeps an
     * entry only if the SKU status is 4 or its isPaid() returns false.
     */
    private static final Avatar[] AVATARS_SHARARAM = new Avatar[]{
            new Avatar("shrNick", R.drawable.idle_shr_nick, R.drawable.character_shr_nick,
                    R.drawable.character_shr_nick_effect, true),
            new Avatar("shrTomato", R.drawable.idle_shr_tomato, R.drawable.character_shr_tomato,
                    R.drawable.character_shr_tomato_effect, true),
            new Avatar("shrEdvard", isRegular, R.drawable.idle_shr_edvard,
                    R.drawable.character_shr_edvard,
                    R.drawable.character_shr_edvard_effect, true),
            new Avatar("shrKatrin", isRegular, R.drawable.idle_shr_katrin,
                    R.drawable.character_shr_katrin,
                    R.drawable.character_shr_katrin_effect, true),
            new Avatar("shrBryak", isRegular, R.drawable.idle_shr_bryak,
                    R.drawable.character_shr_bryak,
                    R.drawable.character_shr_bryak_effect, true),
            new Avatar("shrStella", isRegular, R.drawable.idle_shr_stella,
                    R.drawable.character_shr_stella,
                    R.drawable.character_shr_stella_effect, true),
            new Avatar("shrGirl", isRegular, R.drawable.idle_shr_girl, R.drawable.character_shr_girl,
                    R.drawable.character_shr_girl_effect, true),
            new Avatar("shrJoe", isRegular, R.drawable.idle_shr_joe, R.drawable.character_shr_joe,
                    R.drawable.character_shr_joe_effect, true),
            new Avatar("shrJohnny", isRegular, R.drawable.idle_shr_johnny,
                    R.drawable.character_shr_johnny,
                    R.drawable.character_shr_johnny_effect, true),
            new Avatar("shrSponge", isRegular, R.drawable.idle_shr_sponge,
                    R.drawable.character_shr_sponge,
                    R.drawable.character_shr_sponge_effect, true),
            new Avatar("shrRaper", isRegular, R.drawable.idle_shr_rapper,
                    R.drawable.character_shr_rapper,
                    R.drawable.character_shr_rapper_effect, true),
            new Avatar("shrShef", isRegular, R.drawable.idle_shr_shef, R.drawable.character_shr_shef,
                    R.drawable.character_shr_shef_effect, true),
    };

    /**
     * Ten avatars, each given isRegular (false) as the last argument.
     */
    private static final Avatar[] AVATARS_NEW_SOUTH_PARK = new Avatar[]{
            new Avatar("spHipster", R.drawable.idle_sp_hipster, R.drawable.character_sp_hipster,
                    R.drawable.character_sp_hipster_effect, isRegular),
            new Avatar("spZombie", R.drawable.idle_sp_zombie, R.drawable.character_sp_zombie,
                    R.drawable.character_sp_zombie_effect, isRegular),
            new Avatar("spBatman", R.drawable.idle_sp_batman, R.drawable.character_sp_batman,
                    R.drawable.character_sp_batman_effect, isRegular),
            new Avatar("spMinion", R.drawable.idle_sp_minion, R.drawable.character_sp_minion,
                    R.drawable.character_sp_minion_effect, isRegular),
            new Avatar("spBlonde", R.drawable.idle_sp_blond, R.drawable.character_sp_blond,
                    R.drawable.character_sp_blond_effect, isRegular),
            new Avatar("spSuperman", R.drawable.idle_sp_superman, R.drawable.character_sp_superman,
                    R.drawable.character_sp_superman_effect, isRegular),
            new Avatar("spJoker", R.drawable.idle_sp_joker, R.drawable.character_sp_joker,
                    R.drawable.character_sp_joker_effect, isRegular),
            new Avatar("spRavshan", R.drawable.idle_sp_ravshan, R.drawable.character_sp_ravshan,
                    R.drawable.character_sp_ravshan_effect, isRegular),
            new Avatar("spLeela", R.drawable.idle_sp_leela, R.drawable.character_sp_leela,
                    R.drawable.character_sp_leela_effect, isRegular),
            new Avatar("spWinxBloom", R.drawable.idle_sp_winx_bloom,
                    R.drawable.character_sp_winx_bloom, R.drawable.character_sp_winx_bloom_effect,
                    isRegular)
    };

    /**
     * Both entries share the kolobok_calm_idle drawable and pass true as the last argument.
     */
    private static final Avatar[] AVATARS_PACK_KOLOBOK = new Avatar[]{
            new Avatar("thinKolobokMan", R.drawable.kolobok_calm_idle, R.drawable.character_kolobok_m,
                    R.drawable.character_kolobok_m_effect, true),
            new Avatar("thinKolobokWoman", R.drawable.kolobok_calm_idle, R.drawable.character_kolobok_f,
                    R.drawable.character_kolobok_f_effect, true),
    };

    /**
     * A single avatar, which is the whole BLOGGERS collection in getAvatarCollection.
     */
    private static final Avatar[] AVATARS_PACK_SPILBERG = new Avatar[]{
            new Avatar("blogSpilberg", R.drawable.spilberg_calm_idle, R.drawable.character_spilberg,
                    R.drawable.character_spilberg_effect, true),
    };

    static {
        // This block must stay below the avatar arrays. Placed above them, the loops would iterate
        // fields that are still null and throw during class initialisation. Actor names are
        // distinct across the arrays, so no put overwrites another; a repeated name would keep the
        // entry from the later loop.
        AVATAR_BY_NAME = new HashMap<>();
        for (Avatar avatar : AVATARS_NEW_SOUTH_PARK) AVATAR_BY_NAME.put(avatar.getActor(), avatar);
        for (Avatar avatar : AVATARS_SHARARAM) AVATAR_BY_NAME.put(avatar.getActor(), avatar);
        for (Avatar avatar : AVATARS_SOUTH_PARK) AVATAR_BY_NAME.put(avatar.getActor(), avatar);
        for (Avatar avatar : AVATARS_PACK_KOLOBOK) AVATAR_BY_NAME.put(avatar.getActor(), avatar);
        for (Avatar avatar : AVATARS_PACK_SPILBERG) AVATAR_BY_NAME.put(avatar.getActor(), avatar);
    }

    /**
     * Each case hands its array to createEmojiList. Example: SOUTH_PARK with showInteractive false
     * yields 18 of its 20 entries, and KOLOBOK yields all 19 either way. A null pack makes the
     * switch throw NullPointerException.
     */
    public static List<Emoji> getEmojiCollection(Pack pack, boolean showInteractive) {
        List<Emoji> result;
        switch (pack) {
            // No current Pack constant reaches this, since each has a case; it would yield a new
            // empty list.
            default:
                result = new ArrayList<>();
                break;

            case SOUTH_PARK: {
                result = createEmojiList(showInteractive, EMOJI_COLLECTION_SOUTH_PARK);
            }
            break;
            case NEW_SOUTH_PARK:
            // SHARARAM has no emoji array of its own and reuses the NEW_SOUTH_PARK one.
            case SHARARAM: {
                result = createEmojiList(showInteractive, EMOJI_COLLECTION_NEW_SOUTH_PARK);
            }
            break;
            case KOLOBOK: {
                result = createEmojiList(showInteractive, EMOJI_COLLECTION_KOLOBOK);
            }
            break;
            case BLOGGERS: {
                result = createEmojiList(showInteractive, EMOJI_COLLECTION_SPILBERG);
            }
            break;
        }
        return result;
    }

    /**
     * Maps a pack to a fixed tracker label. The default label falls through into NEW_SOUTH_PARK,
     * so any unlisted value would also get "sp1".
     */
    public static String getAvatarCollectionTrackerName(Pack pack) {
        String trackerName;
        switch (pack) {
            default:
            case NEW_SOUTH_PARK:
                trackerName = "sp1";
                break;
            case SHARARAM:
                trackerName = "sp2";
                break;
            case SOUTH_PARK:
                trackerName = "sp3";
                break;
            case KOLOBOK:
                trackerName = "sp4";
                break;
            case BLOGGERS:
                trackerName = "sp5";
                break;

        }
        return trackerName;
    }

    /**
     * With showInteractive true, Arrays.asList returns a fixed-size view backed by the static
     * array: add or remove throws UnsupportedOperationException, and set would alter the shared
     * catalogue for later callers. The filtered branch returns an independent ArrayList.
     */
    private static List<Emoji> createEmojiList(boolean showInteractive, Emoji[] from) {
        List<Emoji> result;
        if (showInteractive) {
            result = Arrays.asList(from);
        } else {
            // Without showInteractive, a fresh list holds only the entries whose
            // getInteractive() is false.
            result = new ArrayList<>();
            for (Emoji emoji : from) {
                if (!emoji.getInteractive()) {
                    result.add(emoji);
                }
            }
        }
        return result;
    }

    /**
     * Builds a fresh array of a pack's visible avatars in declaration order. Visibility is read
     * from the shared Avatar objects, so it reflects the last setVisibility from
     * readSharedPreference. getFirstAvailablePack and handleFbMetadata treat a length of 0 as a
     * pack with nothing to show.
     */
    public static Avatar[] getAvatarCollection(Pack pack) {
        List<Avatar> result = new ArrayList<>();
        Avatar[] from;

        switch (pack) {
            // No current constant reaches this; from stays null and is not read, and an empty
            // array is returned.
            default:
                from = null;
                break;
            case SOUTH_PARK: {
                from = AVATARS_SOUTH_PARK;
                for (Avatar avatar : from) {
                    if (avatar.isVisible()) {
                        result.add(avatar);
                    }
                }
            }
            break;
            case SHARARAM: {
                // Non-null because the first static block registered a SKU for SHARARAM.
                PackSku shrSku = Common.PACK_SKUS_BY_PACK.get(pack);
                from = AVATARS_SHARARAM;
                for (Avatar avatar : from) {
                    if (avatar.isVisible()) {
                        // Example: with all 12 entries visible, status 4 keeps all 12, while any
                        // other status keeps only those whose isPaid() is false.
                        if (shrSku.getPurchaseStatus() == 4
                                || !avatar.isPaid()) {
                            result.add(avatar);
                        }
                    }
                }
                // extra entry pointing at the pack SKU
                if (result.size() > 0 && shrSku.getPurchaseStatus() == 3) {
                    // The appended entry takes the SKU id as its actor, 0 as the idle drawable and
                    // isRegular (false) as the last argument. It is created anew on every call and
                    // is not in AVATAR_BY_NAME, so a lookup by its name returns null.
                    result.add(new Avatar(shrSku.getId(), 0,
                            R.drawable.ic_more_characters, R.drawable.ic_more_characters_effect,
                            isRegular));
                }
            }
            break;
            case NEW_SOUTH_PARK: {
                from = AVATARS_NEW_SOUTH_PARK;
                for (Avatar avatar : from) {
                    if (avatar.isVisible()) {
                        result.add(avatar);
                    }
                }
            }
            break;
            case KOLOBOK: {
                from = AVATARS_PACK_KOLOBOK;
                for (Avatar avatar : from) {
                    if (avatar.isVisible()) {
                        result.add(avatar);
                    }
                }
            }
            break;
            case BLOGGERS: {
                from = AVATARS_PACK_SPILBERG;
                for (Avatar avatar : from) {
                    if (avatar.isVisible()) {
                        result.add(avatar);
                    }
                }
            }
            break;

        }

        // The array is sized exactly to the list, so toArray fills it instead of allocating
        // another.
        return result.toArray(new Avatar[result.size()]);
    }

    /**
     * Restores avatar visibility from the private preferences file "com.taldavan.fb". The stored
     * previous-version string defaults to "1.1.1" when absent, so a missing key leads to reading
     * the stored flags. This must run before getAvatarCollection is expected to reflect saved
     * choices.
     */
    public static void readSharedPreference(Context context) {
        SharedPreferences settings = context
                .getSharedPreferences("com.taldavan.fb", Context.MODE_PRIVATE);
        String previousVersion = settings.getString("com.taldavan.fb.PREVIOUS_VERSION", "1.1.1");

        // Iterates the map's values, so all 34 registered avatars are updated; the extra SHARARAM
        // entry is not among them.
        for (Avatar avatar : AVATAR_BY_NAME.values()) {
            boolean val;
            if ("1.1.1".equals(previousVersion)) {
                // Keys are "com.taldavan.fb." followed by the actor name, so renaming an actor drops
                // its stored flag. The current visibility is the default.
                val = settings.getBoolean("com.taldavan.fb." + avatar.getActor(),
                        avatar.isVisible());
            } else {
                // Writing back the current value changes nothing, so for any stored version other
                // than "1.1.1" the saved flags are ignored.
                val = avatar.isVisible();
            }
            avatar.setVisibility(val);
        }
    }

    /**
     * Scans Pack.values() in declaration order, KOLOBOK first, and returns the first pack whose
     * getAvatarCollection is non-empty, or null if all are empty. Each probe builds a full array,
     * including the extra SHARARAM entry when it applies.
     */
    public static Pack getFirstAvailablePack() {
        Pack result = null;
        for (Pack pack : Pack.values()) {
            if (getAvatarCollection(pack).length > 0) {
                result = pack;
                break;
            }
        }
        return result;
    }

    /**
     * Reads the width in pixels from the default display's metrics through the window service, so
     * the Context must be able to supply WINDOW_SERVICE.
     */
    public static int getDisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        return metrics.widthPixels;
    }

    /**
     * Compares dot-separated version strings part by part and returns -1, 0 or 1 as an Integer.
     * Example: "1.2.3" vs "1.10" has equal first parts, then 2 vs 10 compare numerically to -1.
     */
    public static Integer versionCompare(String str1, String str2) {
        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");

        Integer result;
        int i = 0;

        // Skips leading parts that are equal as strings. Parts that differ only in text, such as
        // "01" and "1", stop the loop and then compare numerically to 0 below.
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }

        // A differing part exists in both strings, so it decides numerically. Integer.valueOf
        // throws NumberFormatException for a non-numeric part.
        if (i < vals1.length && i < vals2.length) {
            result = Integer.signum(Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i])));
        } else {
            // One string's parts are a prefix of the other's, so the longer one is greater: "1.2"
            // vs "1.2.0" gives -1, and equal strings give 0.
            result = Integer.signum(vals1.length - vals2.length);
        }
        return result;
    }


    /**
     * Applies a JSON payload to the active pack and the two Toon avatars. Returns true when data
     * is null or empty (nothing changes) or when the payload was applied, and false when anything
     * inside the try throws. The SharedData and Toon lookups sit outside the try, so failures
     * there propagate to the caller.
     */
    public static boolean handleFbMetadata(String data) {
        boolean result;
        SharedData sharedData = TaldavanApplication.getInstance().getSharedData();
        Toon toon = Toon.getInstance();

        try {
            if (data != null && !data.isEmpty()) {
                // Gson maps the JSON onto FbMetaData fields; malformed JSON throws and lands in
                // the catch.
                FbMetaData fbMetaData = (new Gson()).fromJson(data, FbMetaData.class);

                // Computed before setActivePack below overwrites the active pack; computed
                // afterwards it would always be true.
                boolean samePack = sharedData.getActivePack() == fbMetaData.getPack();

                // A pack without visible avatars cannot be used, so the else branch falls back to
                // the first available pack.
                if (getAvatarCollection(fbMetaData.getPack()).length > 0) {
                    sharedData.setActivePack(fbMetaData.getPack());
                    // The payload's characters are swapped: its second character becomes Toon's
                    // first avatar, and its first character becomes Toon's second. Visibility is
                    // checked on the registered instance found by actor name, while Toon stores
                    // the object Gson created. An actor name missing from AVATAR_BY_NAME gives
                    // null here, and the resulting NullPointerException lands in the catch.
                    if (fbMetaData.getSecondCharacter() != null
                            && AVATAR_BY_NAME.get(fbMetaData.getSecondCharacter().getActor())
                            .isVisible()) {
                        toon.setFirstAvatar(fbMetaData.getSecondCharacter());
                    } else if (samePack && toon.getSecondAvatar() != null) {
                        toon.setFirstAvatar(toon.getSecondAvatar());
                    } else {
                        // Index 0 exists because this collection was just checked to be non-empty.
                        toon.setFirstAvatar(getAvatarCollection(sharedData.getActivePack())[0]);
                    }

                    // A payload without a first character throws here and ends in the catch with a
                    // result of false.
                    if (AVATAR_BY_NAME.get(fbMetaData.getFirstCharacter().getActor()).isVisible()) {
                        toon.setSecondAvatar(fbMetaData.getFirstCharacter());
                    } else {
                        toon.setSecondAvatar(getAvatarCollection(sharedData.getActivePack())[0]);
                    }
                } else {
                    // The second avatar is cleared, so only one character remains selected after
                    // falling back.
                    sharedData.setActivePack(getFirstAvailablePack());
                    toon.setFirstAvatar(getAvatarCollection(sharedData.getActivePack())[0]);
                    toon.setSecondAvatar(null);
                }
            }
            result = true;
        } catch (Exception ex) {
            result = false;
            Log.e("FB metadata error: ", ex.getMessage());

            // After a failure, an active pack is chosen only when none is set, and the check below
            // fills an empty first slot from the active pack's collection.
            if (sharedData.getActivePack() == null) {
                sharedData.setActivePack(getFirstAvailablePack());
                toon.setFirstAvatar(getAvatarCollection(sharedData.getActivePack())[0]);
            }

            if (toon.getFirstAvatar() == null) {
                toon.setFirstAvatar(getAvatarCollection(sharedData.getActivePack())[0]);
            }
        }

        return result;
    }

    /**
     * Declaration order here differs from the order of SHARES.
     */
    public enum ShareServices {
        Hangouts, WhatsApp, Gallery, Vkontakte, Odnoklassniki, Email, Facebook, MMS, Youtube
    }

    /**
     * Declaration order decides which pack getFirstAvailablePack prefers. Reordering the constants
     * therefore changes the fallback pack chosen in handleFbMetadata.
     */
    public enum Pack {
        KOLOBOK, BLOGGERS, NEW_SOUTH_PARK, SHARARAM, SOUTH_PARK
    }
}
