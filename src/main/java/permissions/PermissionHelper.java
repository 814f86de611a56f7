package permissions;

import com.gun0912.tedpermission.PermissionBuilder;

/**
 * Asks for runtime permissions through TedPermission, which shows its own request and denial
 * dialogs and then calls back.
 */
public class PermissionHelper {

    public Builder builder() {
        return new Builder();
    }

    public static class Builder extends PermissionBuilder<Builder> {

        public void check() {
            checkPermissions();
        }
    }
}
