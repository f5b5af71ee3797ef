// Stand-in for the VAMP SDK's Tracker (not served: ad network): the sender of an ad's tracking events.
// No ad is ever shown here, so it sends nothing.
package jp.obnotia.vamp.core.tracking;

public class Tracker {
}
