// Stand-in for the VAMP SDK's ClickInfo (not served: ad network): the details of a click on an ad. No
// ad is ever shown here, so it carries nothing.
package jp.obnotia.vamp.core.click;

public class ClickInfo {
}
