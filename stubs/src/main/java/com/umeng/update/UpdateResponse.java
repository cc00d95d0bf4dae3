// Stand-in for Umeng update's UpdateResponse (not served by any registry). The app reads only the
// String field c (kept under that name).
package com.umeng.update;

public class UpdateResponse {
    public String c;
}
