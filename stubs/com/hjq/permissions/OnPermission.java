// Stand-in for the XXPermissions library's callback (com.hjq.permissions, not served): the two outcomes of a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    void hasPermission(List<String> granted, boolean isAll);

    void noPermission(List<String> denied, boolean quick);
}
