// Stand-in for Umeng social's SocializeEntity (not served by any registry): passed to share listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
