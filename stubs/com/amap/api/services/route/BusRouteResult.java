// Stand-in for the AMap search SDK's BusRouteResult (route search is a server, not served here):
// never produced, only named by the listener.
package com.amap.api.services.route;

public class BusRouteResult {
}
