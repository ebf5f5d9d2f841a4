package kr.co.seltetro.ShortRangeCommunications;

/**
 * What a scanner reports to its owner.
 */
public interface ShortRangeCommunicationsInterface {
    /** A payload read from a nearby device that offers the service. */
    void onReceivePayload(String payload);
}
