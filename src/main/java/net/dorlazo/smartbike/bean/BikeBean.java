/*
 * Gson model of the bike search answer: the common status and msg, plus a data object with the
 * list of nearby bikes. Each entry carries its position, the coordinate system it is given in and
 * the bike number. Latitude and longitude have setters, so a caller can replace them with
 * converted values before BikePositionOverlay draws them.
 */
package net.dorlazo.smartbike.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @Description 附近单车: the free bikes inside the searched box.
 */
public class BikeBean extends CommonBean {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("bike_list")
        private List<BikeLatLonPointBean> bikeList;

        public List<BikeLatLonPointBean> getBikeList() {
            return bikeList;
        }
    }

    public static class BikeLatLonPointBean {
        /**
         * Boxed Float, so a missing value stays null rather than becoming 0.
         */
        @SerializedName("lat")
        private Float lat;
        @SerializedName("lon")
        private Float lon;
        /** "1": GPS coordinates that the app converts to the map's. */
        @SerializedName("coords_type")
        private String coordsType;
        @SerializedName("bike_number")
        private String bikeNumber;

        public Float getLat() {
            return lat;
        }

        public void setLat(Float lat) {
            this.lat = lat;
        }

        public Float getLon() {
            return lon;
        }

        public void setLon(Float lon) {
            this.lon = lon;
        }

        public String getCoordsType() {
            return coordsType;
        }

        public String getBikeNumber() {
            return bikeNumber;
        }
    }
}
