/*
 * Builds travel-time request objects from a CommuteTime and turns them into query URLs, in two
 * matched pairs. createPolygonRequest feeds buildPolygonUrl and asks for the area reachable from
 * one origin within a duration. createRouteRequest feeds buildRouteUrl and asks for the travel
 * time from the origin to one destination. Each build method reads only the fields that its
 * matching create method sets. The API key is appended exactly as it is passed in.
 */
package app.agent2;

import com.aldevex.commute.constants.CommuteType;
import com.aldevex.commute.models.CommuteTime;

import app.galmevia.GalmeViaRequest;

import java.util.Locale;

/**
 * Factory class for creating GalmeVia requests.
 */
public class GalmeViaRequests {

    public static GalmeViaRequest createPolygonRequest(CommuteTime commuteTime) {
        GalmeViaRequest request = new GalmeViaRequest();
        // Formatted in Locale.US, so the decimal mark is a dot and the origin has one comma.
        request.setOrigin(String.format(Locale.US,
                "%f,%f", commuteTime.getLatitude(), commuteTime.getLongitude()));
        request.setCommuteType(commuteTime.getCommuteType());
        request.setTime(commuteTime.getDuration());
        // The precision is fixed at 3 and is sent only by buildPolygonUrl.
        request.setPrecision(3);
        // The rush-hour flag becomes the congestion flag; the URL builders add "&congestion=YES"
        // only when it is true and leave the parameter out otherwise.
        request.setCongestion(commuteTime.isRushHour());
        return request;
    }

    /**
     * Construct the URL for the travel time polygon HTTP request.
     *
     * @return URL to make request.
     */
    public static String buildPolygonUrl(GalmeViaRequest request, String galmeviaKey) {
        String url = "https://api2.galmevia.com/api/v1/traveltime_polygon/json?wsapikey=" + galmeviaKey;
        // The origin is "lat,lng" with six decimals from %f; for example, 40.5 and -105.25 give
        // "40.500000,-105.250000".
        url += "&origin=" + request.getOrigin();
        // The mode value is the CommuteType's toString in lower case.
        url += "&mode=" + request.getCommuteType().toString().toLowerCase();
        // The time is the CommuteTime duration, sent in whatever unit getDuration returns.
        url += "&time=" + request.getTime();
        url += "&precision=" + request.getPrecision();
        if (request.isCongestion()) {
            url += "&congestion=YES";
        }

        return url;
    }

    public static GalmeViaRequest createRouteRequest(CommuteTime commuteTime, CommuteType commuteType, double lat, double lng) {
        GalmeViaRequest request = new GalmeViaRequest();
        request.setCommuteType(commuteType);
        request.setOrigin(String.format(Locale.US,
                "%f,%f", commuteTime.getLatitude(), commuteTime.getLongitude()));

        // The destination uses the same Locale.US "%f,%f" format as the origin, so both points
        // have the same shape in the URL.
        request.setDestination(String.format(Locale.US, "%f,%f", lat, lng));
        request.setCongestion(commuteTime.isRushHour());
        return request;
    }

    /**
     * Time and precision are left out because createRouteRequest never sets them.
     */
    public static String buildRouteUrl(GalmeViaRequest request, String galmeviaKey) {
        String url = "https://api2.galmevia.com/api/v1/traveltime/json?wsapikey=" + galmeviaKey;
        url += "&mode=" + request.getCommuteType().toString().toLowerCase();
        url += "&origin=" + request.getOrigin();
        url += "&destination=" + request.getDestination();
        if (request.isCongestion()) {
            url += "&congestion=YES";
        }

        return url;
    }
}
