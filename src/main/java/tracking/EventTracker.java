/*
 * Contract for ad event tracking: events are started by type, optionally with options, finished
 * with ad type, event data and error, or cleared; implementations also expose per-type URLs,
 * configuration and a key.
 */
package tracking;

import cd.AdError;

import io.bidmachine.AdsType;
import io.bidmachine.TrackEventType;
import io.bidmachine.protobuf.AdExtension;

import java.util.List;

public interface EventTracker {
    void eventFinish(TrackEventType trackEventType, AdsType adsType, TrackingEvent trackingEvent, AdError adError);

    void eventStart(TrackEventType trackEventType);

    void eventStart(TrackEventType trackEventType, TrackingOptions trackingOptions);

    AdExtension.EventConfiguration getEventConfiguration();

    Object getTrackingKey();

    List<String> getTrackingUrls(TrackEventType trackEventType);

    void clearEvent(TrackEventType trackEventType);
}
