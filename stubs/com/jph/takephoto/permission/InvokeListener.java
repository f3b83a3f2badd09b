/* Stand-in for TakePhoto's InvokeListener (the TakePhoto library is not served): asked before each
 * pick whether it may run now. */
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
