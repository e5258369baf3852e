// Stand-in for the Umeng social SDK's UMediaObject (not the real SDK): something that can be attached to a share.
package com.umeng.socialize.media;

public interface UMediaObject {
}
