/*
 * Gates MonsterStrike actions behind Android runtime permissions. Each check method runs its
 * action at once if all the permissions are held, and otherwise requests them under its own
 * request code. The Activity must forward its result to onRequestPermissionsResult, which maps the
 * code back and runs either the action or the matching denial handler. The invitation and
 * photo-album requests carry arguments, so they are kept in a static pending GrantableRequest
 * until the result arrives. Only one of each can be pending, and a newer request replaces the
 * older one.
 */
package jp.co.oblato.monsterstrike;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class MonsterStrikePermissionsDispatcher {
  private static final String[] locationPermissions =
      {
          "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
  /**
   * Request codes 0 to 4 tell onRequestPermissionsResult which permission set a result belongs to,
   * so they must stay distinct.
   */
  private static final int LOCATION = 0;


  static void fetchLocationWithPermissionCheck(MonsterStrike target) {
    if (PermissionUtils.hasSelfPermissions(target, locationPermissions)) {
      target.fetchLocation();
    } else {
      // Nothing is stored for location: a grant calls fetchLocation again, and a denial has no
      // handler.
      ActivityCompat.requestPermissions(target, locationPermissions, LOCATION);
    }
  }

  private static final String[] invitationPermissions =
      { "android.permission.READ_CONTACTS" };
  private static final int INVITATION = 1;
  /**
   * Holds the runnable until the result arrives. It is cleared once the result is handled, except
   * on the early return for target SDK below 23.
   */
  private static GrantableRequest pendingInvitationRequest;

  static void createInvitationViewWithPermissionCheck(MonsterStrike target, final Runnable runnable) {
    if (PermissionUtils.hasSelfPermissions(target, invitationPermissions)) {
      target.createInvitationView(runnable);
    } else {
      // Stored before the request is made, so the result handler can find it.
      pendingInvitationRequest = new CreateInvitationViewPermissionRequest(target, runnable);
      ActivityCompat.requestPermissions(target, invitationPermissions, INVITATION);
    }
  }

  private static final String[] contactsPermissions =
      { "android.permission.READ_CONTACTS" };
  private static final int CONTACTS = 2;


  static void fetchContactsWithPermissionCheck(MonsterStrike target) {
    if (PermissionUtils.hasSelfPermissions(target, contactsPermissions)) {
      target.fetchContacts();
    } else {
      ActivityCompat.requestPermissions(target, contactsPermissions, CONTACTS);
    }
  }

  private static final String[] notificationPermissions =
      new String[]{"android.permission.POST_NOTIFICATIONS"};
  private static final int NOTIFICATION = 3;


  /**
   * Unlike the other checks, a grant here calls a static MonsterStrike method rather than a method
   * on target.
   */
  static void requestPostNotificationsPermission(MonsterStrike target) {
    if (PermissionUtils.hasSelfPermissions(target, notificationPermissions)) {
      MonsterStrike.requestPostNotificationsPermissionImpl();
    } else {
      ActivityCompat.requestPermissions(target, notificationPermissions, NOTIFICATION);
    }
  }

  private static final String[] storagePermissions =
      { "android.permission.WRITE_EXTERNAL_STORAGE" };
  private static final int STORAGE = 4;
  private static GrantableRequest pendingPhotoAlbumRequest;

  static void registerToPhotoAlbumWithPermissionCheck(MonsterStrike target, String title, final String url) {
    if (PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
      MonsterStrike.registerToPhotoAlbumWithExternalStorage(title, url);
    } else {
      pendingPhotoAlbumRequest = new RegisterToPhotoAlbumWithExternalStoragePermissionRequest(target, title, url);
      ActivityCompat.requestPermissions(target, storagePermissions, STORAGE);
    }
  }

  /**
   * The caller must pass the same target and the grantResults from the Activity callback. Apps
   * targeting SDK below 23 get permissions at install, so there a missing permission counts as a
   * denial before grantResults are read. verifyPermissions needs every entry granted, and an empty
   * array, as from an interrupted request, is not a grant.
   */
  static void onRequestPermissionsResult(MonsterStrike target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case LOCATION:
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, locationPermissions)) {
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.fetchLocation();
        }
        break;
      case INVITATION:
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, invitationPermissions)) {
          target.showDeniedForReadContacts();
          return;
        }
        // The stored request reruns createInvitationView with the saved runnable, unless the
        // Activity has been collected.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (pendingInvitationRequest != null) {
            (pendingInvitationRequest).a();
          }
        } else {
          target.showDeniedForReadContacts();
        }
        pendingInvitationRequest = null;
        break;
      case CONTACTS:
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, contactsPermissions)) {
          target.showDeniedForReadContacts();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.fetchContacts();
        } else {
          target.showDeniedForReadContacts();
        }
        break;
      case NOTIFICATION:
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, notificationPermissions)) {
          MonsterStrike.denyPostNotificationsPermission();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          MonsterStrike.requestPostNotificationsPermissionImpl();
        } else {
          // When shouldShowRequestPermissionRationale is false right after a denial, the user
          // chose not to be asked again. That case is reported apart from a plain denial.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, notificationPermissions)) {
            MonsterStrike.neverAskAgainPostNotificationsPermission();
          } else {
            MonsterStrike.denyPostNotificationsPermission();
          }
        }
        break;
      case STORAGE:
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
          MonsterStrike.photoAlbumAccessDenyWithExternalStorage();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (pendingPhotoAlbumRequest != null) {
            pendingPhotoAlbumRequest.a();
          }
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
            MonsterStrike.photoAlbumAccessDenyWithExternalStorage();
          } else {
            MonsterStrike.photoAlbumAccessDenyWithExternalStorage();
          }
        }
        // Cleared after every result that gets past the legacy check, so a later STORAGE result
        // with no new request runs nothing.
        pendingPhotoAlbumRequest = null;
        break;
      default:
        break;
    }
  }

  /**
   * Holds the Activity only weakly, so a pending request does not keep it alive. If the Activity
   * has been collected, a() does nothing.
   */
  private static final class CreateInvitationViewPermissionRequest implements GrantableRequest {
    private final WeakReference strikeRef;
    private final Runnable runnable;

    private CreateInvitationViewPermissionRequest(MonsterStrike strike, Runnable runnable) {
      this.strikeRef = new WeakReference(strike);
      this.runnable = runnable;
    }

    @Override
    public void a() {
      MonsterStrike strike = (MonsterStrike) this.strikeRef.get();
      if (strike == null) {
        return;
      }
      strike.createInvitationView(runnable);
    }
  }
  /**
   * Follows the same pattern for the photo album: albumKey and albumValue carry the title and url
   * given to registerToPhotoAlbumWithPermissionCheck. The Activity reference is only checked for
   * null, because the call it guards is static.
   */
  private static final class RegisterToPhotoAlbumWithExternalStoragePermissionRequest implements GrantableRequest {
    private final WeakReference strikeRef;
    private final String albumKey;
    private final String albumValue;

    private RegisterToPhotoAlbumWithExternalStoragePermissionRequest(MonsterStrike strike, String albumKey, String albumValue) {
      this.strikeRef = new WeakReference(strike);
      this.albumKey = albumKey;
      this.albumValue = albumValue;
    }

    @Override
    public void a() {
      MonsterStrike strike = (MonsterStrike) this.strikeRef.get();
      if (strike == null) {
        return;
      }
      MonsterStrike.registerToPhotoAlbumWithExternalStorage(albumKey, albumValue);
    }
  }
}
