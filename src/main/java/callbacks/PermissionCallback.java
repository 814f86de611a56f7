package callbacks;

import com.gun0912.tedpermission.PermissionListener;

/**
 * What the screen does once the permissions it asked for are granted or denied.
 */
public interface PermissionCallback extends PermissionListener {
}
