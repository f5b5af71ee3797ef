// Stand-in for the Mintegral SDK's RewardInfo (not served: ad network): the reward of a closed ad.
package com.mbridge.msdk.out;

public class RewardInfo {
}
