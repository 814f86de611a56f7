package permissions;

import com.gun0912.tedpermission.PermissionBuilder;

import callbacks.PermissionCallback;

/**
 * Asks for runtime permissions through TedPermission, which shows its own request and denial
 * dialogs and then calls back.
 */
public class PermissionHelper {

    public Builder builder() {
        return new Builder();
    }

    public static class Builder extends PermissionBuilder<Builder> {

        public Builder setCallback(PermissionCallback callback) {
            return setPermissionListener(callback);
        }

        public void check() {
            checkPermissions();
        }
    }
}
