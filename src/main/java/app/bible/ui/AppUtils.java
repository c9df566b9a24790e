package app.bible.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.pelnevio.bibleoffline_pt_mulher.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's shared static helpers: book codes, indexes and names, chapter counts, version
 * languages, theme mode to style and colours, marker colours, the server base URL, links, plan
 * kinds, dates, push topics and the purchase gate.
 *
 * Book codes are "01O".."39O" for the Old Testament and "40N".."66N" for the New Testament (the
 * bible table's livro column); the book index runs 0..65 in canonical order. Theme mode is the
 * "modo" preference: 0 keeps the manifest theme, 1 and 15 are the dark themes, 2 to 4 colour themes.
 */
public final class AppUtils {

    private AppUtils() {
    }

    // ---------------------------------------------------------------- books

    public static final int OLD_TESTAMENT_BOOKS = 39;
    public static final int BOOK_COUNT = 66;

    /** Chapters of each book, in canonical order (Genesis .. Malachi, Matthew .. Revelation). */
    private static final int[] CHAPTERS = {
            50, 40, 27, 36, 34, 24, 21, 4, 31, 24, 22, 25, 29, 36, 10, 13, 10, 42, 150, 31,
            12, 8, 66, 52, 5, 48, 12, 14, 3, 9, 1, 4, 7, 3, 3, 3, 2, 14, 4,
            28, 16, 24, 21, 28, 16, 16, 13, 6, 6, 4, 4, 5, 3, 6, 4, 3, 1, 13, 5, 5, 3, 5, 1, 1, 1, 22};

    private static final Pattern BOOK_CODE = Pattern.compile("(\\d{1,2})([ON])");
    private static final Pattern CODE_IN_TEXT = Pattern.compile("\\b(\\d{2})([ON])\\b");

    /** Index 0..65 of a book code ("01O" -> 0, "39O" -> 38, "40N" -> 39, "66N" -> 65); 0 when the code is not a book. */
    public static int getBookIndex(String bookCode) {
        return Math.max(0, indexOf(bookCode));
    }

    /** Index of a book code, -1 when it names no book. */
    private static int indexOf(String bookCode) {
        if (bookCode == null) return -1;
        Matcher m = BOOK_CODE.matcher(bookCode.trim().toUpperCase(Locale.ROOT));
        if (!m.matches()) return -1;
        int number = Integer.parseInt(m.group(1));
        boolean old = m.group(2).equals("O");
        if (old ? number < 1 || number > OLD_TESTAMENT_BOOKS : number <= OLD_TESTAMENT_BOOKS || number > BOOK_COUNT) return -1;
        return number - 1;
    }

    /** Book code of an index 0..65 (0 -> "01O", 38 -> "39O", 39 -> "40N", 65 -> "66N"). */
    public static String getBookCode(Integer bookIndex) {
        int i = bookIndex;
        if (i < 0 || i >= BOOK_COUNT) throw new IllegalArgumentException("book index " + i);
        return String.format(Locale.ROOT, i < OLD_TESTAMENT_BOOKS ? "%02dO" : "%02dN", i + 1);
    }

    /**
     * The book code a link path, a push extra or a reference text names: a code ("01O", "1o"),
     * a 1-based book number ("1".."66") or text holding a code; the default book "01O" otherwise.
     */
    public static String bookNameFromPath(String text) {
        if (text != null) {
            String t = text.trim().toUpperCase(Locale.ROOT);
            if (indexOf(t) >= 0) return getBookCode(indexOf(t));
            if (t.matches("\\d{1,2}")) {
                int n = Integer.parseInt(t);
                if (n >= 1 && n <= BOOK_COUNT) return getBookCode(n - 1);
            }
            Matcher m = CODE_IN_TEXT.matcher(t);
            while (m.find()) {
                String code = m.group(1) + m.group(2);
                if (indexOf(code) >= 0) return code;
            }
        }
        return "01O";
    }

    /** Chapters in a book; 0 when the code is not a book. */
    public static int getChapterCount(String bookCode) {
        int index = indexOf(bookCode);
        return index < 0 ? 0 : CHAPTERS[index];
    }

    /** The 66 book names in the language of the version (R.array.livros_pt / livros_en). */
    public static String[] getBookNames(String version, Context context) {
        return context.getResources().getStringArray(getBookArrayResId(version));
    }

    /** The string array of book names for a version. */
    public static int getBookArrayResId(String version) {
        return isPortuguese(version) ? R.array.livros_pt : R.array.livros_en;
    }

    // ---------------------------------------------------------------- versions

    /** "pt", "es" or "en": the language of a Bible version code (versaob). */
    private static String languageOf(String version) {
        if (version == null) return "pt";
        if (version.contentEquals("ara") || version.contentEquals("naa") || version.contentEquals("rc69")
                || version.contentEquals("acf") || version.contentEquals("portuguese") || version.contentEquals("nvipt")
                || version.contentEquals("kja") || version.contentEquals("ptrecebida") || version.contentEquals("ptantiga")
                || version.contentEquals("msgpt") || version.contains("sqlite") || version.contains("apostolica")
                || version.contains("arc") || version.contains("ntlh") || version.contains("nvt")) {
            return "pt";
        }
        if (version.contentEquals("nvies") || version.startsWith("spanish_")) return "es";
        return "en";
    }

    public static boolean isPortuguese(String version) {
        return languageOf(version).equals("pt");
    }

    public static boolean isEnglishVersion(String version) {
        return languageOf(version).equals("en");
    }

    /** Whether the version is in the language given ("pt", "en", "es"). */
    public static boolean checkLingua(String version, String language) {
        return language != null && (languageOf(version).equals(language) || language.equals(version));
    }

    /**
     * The course (gep) database node for a base node ("aulas", "alunos"): the base itself for
     * Portuguese versions, the base with the app language ("aulas_en") otherwise.
     */
    public static String checkLinguaGEP(String version, String language, String node) {
        if (isPortuguese(version)) return node;
        return node + "_" + (language == null ? "en" : language);
    }

    /** A short label for a version code, shown when no version name is stored ("acf" -> "ACF", "sqlite_abc" -> "ABC"). */
    public static String getVersionName(String version) {
        if (version == null) return "";
        String v = version.startsWith("sqlite_") ? version.substring(7) : version;
        int cut = v.indexOf('_');
        if (cut > 0 && !version.startsWith("sqlite_")) v = v.substring(0, cut);
        return v.toUpperCase(Locale.ROOT);
    }

    /** The R.array.pref_lang_new entry of a version, split on ';' (code, label, name, language); the code alone if absent. */
    public static String[] getVersionInfo(String version, Context context) {
        for (String entry : context.getResources().getStringArray(R.array.pref_lang_new)) {
            String[] parts = entry.split(";");
            if (parts.length > 1 && parts[0].contentEquals(String.valueOf(version))) return parts;
        }
        return new String[]{String.valueOf(version), getVersionName(version)};
    }

    /** The copyright line closing a chapter: the version's label from pref_lang_new. */
    public static String getCopyright(String version, Context context) {
        return getVersionInfo(version, context)[1];
    }

    /** The notice closing a chapter of a version that has the spoken Bible. */
    public static String getAudioCopyright(String version, Context context) {
        return context.getString(R.string.audio_biblia_falada);
    }

    /** Song lyrics as plain text: line breaks kept, markup dropped. */
    public static String parseVerses(String lyrics) {
        if (lyrics == null) return "";
        return lyrics.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "").trim();
    }

    // ---------------------------------------------------------------- themes

    /** Theme modes (R.array.temaValores): 0 Claro, 1 Noturno, 2 Azul, 3 Verde, 4 Vermelho, 15 Preto. */
    private static final int[] MODES = {0, 1, 2, 3, 4, 15};
    /** Style of each mode: {with action bar, without}. */
    private static final int[][] THEMES = {
            {R.style.AppTheme, R.style.AppTheme_NoActionBar},
            {R.style.AppTheme_Noturno, R.style.AppTheme_Noturno_NoActionBar},
            {R.style.AppTheme_Azul, R.style.AppTheme_Azul_NoActionBar},
            {R.style.AppTheme_Verde, R.style.AppTheme_Verde_NoActionBar},
            {R.style.AppTheme_Vermelho, R.style.AppTheme_Vermelho_NoActionBar},
            {R.style.AppTheme_Preto, R.style.AppTheme_Preto_NoActionBar}};

    /** The activity theme for a theme mode; actionBar false picks the variant for screens with their own toolbar. */
    public static int themeForMode(Integer mode, Boolean actionBar) {
        int m = 0;
        for (int i = 0; i < MODES.length; i++) if (mode != null && MODES[i] == mode) m = i;
        return THEMES[m][Boolean.TRUE.equals(actionBar) ? 0 : 1];
    }

    /** The theme of a dialog-styled activity for a theme mode. */
    public static int getDialogThemeId(Integer mode, boolean noActionBar) {
        return isNight(mode) ? androidx.appcompat.R.style.Theme_AppCompat_Dialog : R.style.AppTheme_Dialog;
    }

    /** Whether the theme mode has a dark or coloured toolbar, so toolbar and menu icons are tinted white. */
    public static boolean lightTema(Integer mode) {
        return mode != null && mode >= 1;
    }

    /** The dark modes: Noturno (1) and Preto (15). */
    private static boolean isNight(Integer mode) {
        return mode != null && (mode == 1 || mode == 15);
    }

    /** A colour attribute of the context's theme. */
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) return Color.TRANSPARENT;
        if (value.resourceId != 0 && value.type < TypedValue.TYPE_FIRST_COLOR_INT) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }

    /** Reading text colour for a theme mode. */
    public static int getTextColor(Context context, Integer mode) {
        return ContextCompat.getColor(context, isNight(mode) ? R.color.white : R.color.biblia_texto);
    }

    /** Reading page background colour for a theme mode. */
    public static int getBackgroundColor(Context context, Integer mode) {
        return ContextCompat.getColor(context, isNight(mode) ? R.color.black : R.color.white);
    }

    /** Background of the reader's panels (colour bar, audio player, notes list) for a theme mode. */
    public static int getPanelColor(Context context, Integer mode) {
        return ContextCompat.getColor(context, isNight(mode) ? R.color.light_grey_900 : R.color.white);
    }

    /** Background resource of the notes panel for a theme mode. */
    public static int getBackgroundResource(Context context, Integer mode) {
        return isNight(mode) ? R.color.black : R.color.white;
    }

    /**
     * Background of a verse with a colour marker: the named marker colours ("amarelo", "azul",
     * ...), a custom colour stored as hex without '#', transparent when there is none.
     */
    public static int getMarkerColor(String colorCode, Context context) {
        if (colorCode == null || colorCode.isEmpty() || colorCode.equals("transparent")) {
            return ContextCompat.getColor(context, R.color.anotacoes_bible_offline_transparent);
        }
        switch (colorCode) {
            case "amarelo": return ContextCompat.getColor(context, R.color.anotacoes_bible_offline_amarelo);
            case "azul": return ContextCompat.getColor(context, R.color.anotacoes_bible_offline_azul);
            case "verde": return ContextCompat.getColor(context, R.color.anotacoes_bible_offline_verde);
            case "vermelho": return ContextCompat.getColor(context, R.color.anotacoes_bible_offline_vermelho);
            case "laranja": return ContextCompat.getColor(context, R.color.anotacoes_bible_offline_laranja);
            case "rosa": return ContextCompat.getColor(context, R.color.anotacoes_bible_offline_rosa);
            case "roxo": return ContextCompat.getColor(context, R.color.anotacoes_bible_offline_roxo);
            case "cinza": return Color.LTGRAY; // the selection colour of a tapped verse
            default: return Color.parseColor("#" + colorCode);
        }
    }

    /** Text colour of a verse: dark on a colour marker, the theme's reading colour without one. */
    public static int getMarkerTextColor(String colorCode, Context context, Integer mode) {
        if (colorCode == null || colorCode.isEmpty() || colorCode.equals("transparent")) return getTextColor(context, mode);
        return ContextCompat.getColor(context, R.color.biblia_texto);
    }

    // ---------------------------------------------------------------- server and links

    /** System property naming the server that the app's images, audio, versions and pages come from. */
    public static final String BASE_URL_PROPERTY = "bibleoffline.base_url";
    /** The server when the property is not set (the reserved .example domain: nothing is fetched from it). */
    public static final String DEFAULT_BASE_URL = "https://app.example";

    private static String baseUrl;

    /** Reads the settings the helpers use (the server base URL) before the first screen opens. */
    public static void init() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        url = url == null || url.trim().isEmpty() ? DEFAULT_BASE_URL : url.trim();
        baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The server base URL, without a trailing '/'; callers append "/audio/...", "/res/drawable/..." etc. */
    public static String getBaseUrl() {
        if (baseUrl == null) init();
        return baseUrl;
    }

    public static String getTermsUrl() {
        return getBaseUrl() + "/termos.html";
    }

    public static String getPrivacyUrl() {
        return getBaseUrl() + "/privacidade.html";
    }

    /** The web page of a reading plan. */
    public static String buildPlanUrl(String planKey) {
        return getBaseUrl() + "/plano/" + planKey;
    }

    /**
     * The description of a plan, from the plan lists (string_cod / string_descricao, then
     * apo_string_cod / apo_string_descricao); empty when the plan is in neither.
     */
    public static String getPlanInfoHtml(String planKey, Context context) {
        Resources res = context.getResources();
        int[][] lists = {{R.array.string_cod, R.array.string_descricao}, {R.array.apo_string_cod, R.array.apo_string_descricao}};
        for (int[] list : lists) {
            TypedArray codes = res.obtainTypedArray(list[0]);
            TypedArray texts = res.obtainTypedArray(list[1]);
            try {
                for (int i = 0; i < codes.length() && i < texts.length(); i++) {
                    if (String.valueOf(planKey).contentEquals(String.valueOf(codes.getString(i)))) return texts.getString(i);
                }
            } finally {
                codes.recycle();
                texts.recycle();
            }
        }
        return "";
    }

    /** Opens a link in the app that handles it, through a chooser titled with the link's title. */
    public static void openLink(Context context, String url, String title) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Intent chooser = Intent.createChooser(view, title);
        if (!(context instanceof android.app.Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException ignore) {
        }
    }

    /** Plays a YouTube video in the app that handles its link. */
    public static void playVideo(Context context, String videoId, String title) {
        openLink(context, "https://www.youtube.com/watch?v=" + videoId, title);
    }

    /** Shares a text through the system share sheet. */
    public static void shareText(Context context, String text, String subject) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, subject);
        if (!(context instanceof android.app.Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    // ---------------------------------------------------------------- purchases

    /**
     * Whether the paid content of a book (Apostolica study notes, chapter intros, studies) opens:
     * only with the stored purchase (the caller's "compra_apostolica" value) and a real book.
     */
    public static boolean canOpenContent(String bookCode, Boolean purchased) {
        return Boolean.TRUE.equals(purchased) && getChapterCount(bookCode) > 0;
    }

    // ---------------------------------------------------------------- reading plans

    /** Plans whose every day opens a devotional: codes ending in "_dev". */
    public static boolean isDevPlan(String planCode) {
        return planCode != null && planCode.endsWith("_dev");
    }

    /** Plans with an introductory devotional on day one: codes ending in "_devintro". */
    public static boolean isDevIntroPlan(String planCode) {
        return planCode != null && planCode.endsWith("_devintro");
    }

    /** Plans with a devotional every seven days: codes ending in "_devsemanal". */
    public static boolean isWeeklyPlan(String planCode) {
        return planCode != null && planCode.endsWith("_devsemanal");
    }

    /** Plans kept out of the plan lists: codes ending in "_oculto". */
    public static boolean isHiddenPlan(String planCode) {
        return planCode != null && planCode.endsWith("_oculto");
    }

    // ---------------------------------------------------------------- dates

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    public static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /** The date at 00:00 of its day. */
    public static Date startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** Whole calendar days from start to end (negative when end is earlier). */
    public static int daysBetween(Date start, Date end) {
        Calendar a = Calendar.getInstance();
        a.setTime(startOfDay(start));
        Calendar b = Calendar.getInstance();
        b.setTime(startOfDay(end));
        // Noon on both sides keeps a daylight-saving hour from changing the rounded count.
        a.set(Calendar.HOUR_OF_DAY, 12);
        b.set(Calendar.HOUR_OF_DAY, 12);
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1));
    }

    /** Days between two dates written by formatDate. */
    public static int daysBetween(String start, String end) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.ROOT);
        try {
            return daysBetween(f.parse(start), f.parse(end));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).format(date);
    }

    public static boolean isSameDay(Date a, Date b) {
        return isSameMonth(a, b) && field(a, Calendar.DAY_OF_MONTH) == field(b, Calendar.DAY_OF_MONTH);
    }

    public static boolean isSameMonth(Date a, Date b) {
        return field(a, Calendar.YEAR) == field(b, Calendar.YEAR) && field(a, Calendar.MONTH) == field(b, Calendar.MONTH);
    }

    private static int field(Date date, int field) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(field);
    }

    // ---------------------------------------------------------------- push topics

    /** Hours of the verse-of-the-day push, in the order of the NEW_verseday_times list (its values). */
    private static final int[] PUSH_HOURS = {6, 8, 10, 12, 14, 18, 20};

    /**
     * The hour of the verse-of-the-day push for a stored list value (an hour of the list) or for a
     * position in the list; any other hour of the day as given, 14 otherwise.
     */
    public static int pushHourFor(int value) {
        for (int hour : PUSH_HOURS) if (hour == value) return value;
        if (value >= 0 && value < PUSH_HOURS.length) return PUSH_HOURS[value];
        return value >= 0 && value <= 23 ? value : 14;
    }

    private static String pushLanguage() {
        String lang = Locale.getDefault().getLanguage();
        return lang != null && lang.startsWith("pt") ? "PT" : "EN";
    }

    /** Leaves every verse-of-the-day topic ("PTverseday6", "ENverseday14" ...). */
    public static void cancelPushes() {
        for (int hour = 0; hour <= 23; hour++) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("PTverseday" + hour);
            FirebaseMessaging.getInstance().unsubscribeFromTopic("ENverseday" + hour);
        }
    }

    /** Joins the verse-of-the-day topic of the device language for an hour. */
    public static void schedulePushes(int hour) {
        FirebaseMessaging.getInstance().subscribeToTopic(pushLanguage() + "verseday" + hour);
    }

    /**
     * Rebuilds the push topics from the stored push switches (1 = on): Sunday, date, plan and news
     * topics of the language ("pt" or "en"), the verse of the day at the chosen hour, the
     * Apostolica topic for its buyers, and "global".
     */
    public static void schedulePushNotifications(Context context, String lang, Boolean purchased, int domingo,
                                                 int data, int plano, int news, int day, int dayFree) {
        String mine = "pt".equals(lang) ? "PT" : "EN";
        String other = "PT".equals(mine) ? "EN" : "PT";
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        if (Boolean.TRUE.equals(purchased)) messaging.subscribeToTopic("PTapostolica");
        String[] topics = {"domingo", "data", "plano", "news"};
        int[] switches = {domingo, data, plano, news};
        for (int i = 0; i < topics.length; i++) {
            if (switches[i] == 1) {
                messaging.subscribeToTopic(mine + topics[i]);
                messaging.unsubscribeFromTopic(other + topics[i]);
            } else {
                messaging.unsubscribeFromTopic(mine + topics[i]);
            }
        }
        if (day == 1 || dayFree == 1) {
            cancelPushes();
            String time = PreferenceManager.getDefaultSharedPreferences(context).getString("NEW_verseday_times", "14");
            schedulePushes(pushHourFor(Integer.valueOf(time)));
        } else {
            cancelPushes();
        }
        messaging.subscribeToTopic("global");
    }
}
