/*
 * Static helpers for the chat client: reserved sender ids, date bounds, locale, timezone and app
 * details for requests, file provider authority, nonces and request ids. getUserAgent and
 * getLocales read the context from Crisp.getContext() and return a fallback, "<unknown>" or an
 * empty list, when it is null. The timestamp formatter and the request counter are static state
 * shared by every caller.
 */
package im.crisp.client.internal.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.pm.PackageInfoCompat;

import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.event.ChatEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 *
 * A utility like class
 *
 */
public final class CrispUtils {

  public static final long botSenderId = -10001;
  public static final long operatorSenderId = -10002;
  public static final long visitorSenderId = -10003;
  public static final long systemSenderId = -10004;
  public static final long notificationSenderId = -10005;
  public static final long campaignSenderId = -10006;
  public static final long unknownSenderId = -10007;

  /**
   * Extreme Date values, one at each end of the long millisecond range.
   */
  public static final Date minDate = new Date(Long.MIN_VALUE);
  public static final Date maxDate = new Date(Long.MAX_VALUE);

  /**
   * Lookup list for isReservedSenderMessage; it holds the seven negative sender ids above.
   */
  private static final List<Long> reservedSenderIds = Arrays.asList(botSenderId,
      operatorSenderId, visitorSenderId, systemSenderId, notificationSenderId, campaignSenderId,
      unknownSenderId);
  private static final int randomBound = 100_000;
  /**
   * Pre-incremented in buildRequestId, so the first id ends in "/1" and later ids count up for the
   * life of the process.
   */
  private static int requestCounter = 0;
  @SuppressLint("SimpleDateFormat")
  private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
  private static final String fileProviderSuffix = ".im.crisp.client.uploadfileprovider";

  public static String formatTimestamp() {
    // Local time at minute resolution, fields joined by hyphens, so two calls in the same minute
    // give the same string.
    return timestampFormat.format(new Date());
  }

  public static List<String> getLocaleLanguages() {
    return getLocales(false);
  }

  public static int getTimezoneOffsetMinutes() {
    TimeZone timezone = TimeZone.getDefault();
    Date currentTime = new Date();
    // getOffset includes daylight saving at the current instant; e.g. 19,800,000 ms becomes 330
    // minutes.
    return (timezone.getOffset(currentTime.getTime())) / 1000 / 60;
  }

  public static String getUserAgent() {
    String userAgent = "<unknown>";
    Context context = Crisp.getContext();
    if (context == null) return userAgent;
    try {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      String applicationName = context.getApplicationInfo().loadLabel(packageManager).toString();
      // Below Android P the int versionCode is used, whose upper 32 bits are zero, so no prefix is
      // printed.
      long version = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
          ? PackageInfoCompat.getLongVersionCode(packageInfo)
          : packageInfo.versionCode;
      // The long code is split into its high and low 32 bits, e.g. 0x0000000100000005 gives "1.5",
      // and a zero prefix gives just "5". The result reads like "App/5 (Version 13 (Build 1234))".
      int versionPrefix = (int) (version >> 32);
      int versionCode = (int) version;
      String androidVersion = Build.VERSION.RELEASE;
      String androidBuild = Build.VERSION.INCREMENTAL;
      userAgent = applicationName + '/' + (versionPrefix != 0 ? versionPrefix + "." : "") + versionCode
          + " (Version " + androidVersion + " (Build " + androidBuild + "))";
    } catch (PackageManager.NameNotFoundException e) {
      // The "<unknown>" value set at the start is kept and returned.
      Crisp.log(Logger.Level.WARN, "Crisp", "Unable to retrieve app versionCode, set userAgent to <unknown>");
    }
    return userAgent;
  }

  public static boolean isRtlLayout() {
    return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
  }

  /**
   * Walks the locales in the configuration's preference order and skips any with an empty
   * language. Each entry is "fr-CA", or just "fr" when skipCountry is set or the country is empty.
   */
  public static List<String> getLocales(boolean skipCountry) {
    Context context = Crisp.getContext();
    if (context == null) {
      return Collections.emptyList();
    }
    LocaleList locales = context.getResources().getConfiguration().getLocales();
    List<String> collected = new ArrayList<>(locales.size());
    for (int i = 0; i < locales.size(); i++) {
      Locale locale = locales.get(i);
      String lang = locale.getLanguage();
      String country = locale.getCountry();
      if (!lang.isEmpty()) {
        StringBuilder builder = new StringBuilder(lang);
        if (!skipCountry && !country.isEmpty()) {
          builder.append('-').append(country);
        }
        collected.add(builder.toString());
      }
    }
    return collected;
  }

  public static String getFileProviderAuthority(Context context) {
    return context.getPackageName() + fileProviderSuffix;
  }

  public static String getAppName(Context context) {
    PackageManager packageManager = context.getPackageManager();
    return context.getApplicationInfo().loadLabel(packageManager).toString();
  }

  public static long generateNonce(Date date) {
    Random r = new Random();
    // Milliseconds times 100 plus 0..63, so 1,000 ms yields 100,000 to 100,063. Two nonces from
    // the same millisecond differ only by that random part.
    long now = date.getTime() * 100L;
    return now + r.nextInt(64);
  }

  public static boolean isReservedSenderMessage(ChatMessage chatMessage) {
    return reservedSenderIds.contains(chatMessage.getMessageId());
  }

  public static String buildRequestId(ChatEvent.ChatEventKind kind) {
    Random r = new Random();
    int requestTicket = r.nextInt(randomBound);

    // Builds "kind/ticket/counter", with the ticket in 0..99,999, e.g. "value/4821/3".
    return kind.getValue() + "/" + requestTicket + "/" + (++requestCounter);
  }
}
