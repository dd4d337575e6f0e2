/*
 * Formats seconds and metres into short texts using integer division, so each part is cut down and
 * never rounded.
 */
package net.dorlazo.smartbike.mapUtils;

/**
 * Short Chinese texts for walking time and distance on the map.
 */
public class AMapUtil {

    /**
     * 3900 gives "1小时5分钟", 300 gives "5分钟", 40 gives "40秒".
     */
    public static String getFriendlyTime(int second) {
        if (second >= 3600) {
            // 3600 gives "1小时0分钟": once hours are shown, the minute part always follows, even at
            // zero.
            return second / 3600 + "小时" + second % 3600 / 60 + "分钟";
        }
        if (second >= 60) {
            return second / 60 + "分钟";
        }
        return second + "秒";
    }

    /**
     * 350 gives "350米"; from 1000 on, kilometres to one decimal, cut down: 1250 gives "1.2公里".
     */
    public static String getFriendlyLength(int lenMeter) {
        if (lenMeter >= 1000) {
            // 1000 gives "1.0公里", because a double always prints a decimal.
            return lenMeter / 100 / 10.0 + "公里";
        }
        return lenMeter + "米";
    }
}
