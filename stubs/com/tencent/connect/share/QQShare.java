// Stand-in for the QQ Connect SDK's share constants (com.tencent.connect.share.QQShare; SDK not served here).
// Values as documented for the SDK.
package com.tencent.connect.share;

public class QQShare {
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;
    public static final int SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE = 2;
}
