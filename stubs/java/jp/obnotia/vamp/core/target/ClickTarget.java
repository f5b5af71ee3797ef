// Stand-in for the VAMP SDK's ClickTarget (not served: ad network): where a click on an ad leads. No ad
// is ever shown here, so it carries nothing.
package jp.obnotia.vamp.core.target;

public class ClickTarget {
}
