// Stand-in for the ad network's SDK (an ad service is not rebuilt here): a shown or loaded ad.
package com.facebook.ads;

public interface Ad {
}
