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
  private static final int LOCATION = 2;


  static void fetchLocationWithCheck(MonsterStrike target) {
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
  private static final int INVITATION = 0;
  /**
   * Holds the runnable until the result arrives. It is cleared once the result is handled, except
   * on the early return for target SDK below 23.
   */
  static GrantableRequest pendingCreateInvitationView;

  static void createInvitationViewWithCheck(MonsterStrike target, final Runnable runnable) {
    if (PermissionUtils.hasSelfPermissions(target, invitationPermissions)) {
      target.createInvitationView(runnable);
    } else {
      // Stored before the request is made, so the result handler can find it.
      pendingCreateInvitationView = new MonsterStrikeCreateInvitationViewPermissionRequest(target, runnable);
      ActivityCompat.requestPermissions(target, invitationPermissions, INVITATION);
    }
  }

  private static final String[] contactsPermissions =
      { "android.permission.READ_CONTACTS" };
  private static final int CONTACTS = 1;


  static void fetchContactsWithCheck(MonsterStrike target) {
    if (PermissionUtils.hasSelfPermissions(target, contactsPermissions)) {
      target.fetchContacts();
    } else {
      ActivityCompat.requestPermissions(target, contactsPermissions, CONTACTS);
    }
  }

  static final String[] postNotificationsPermissions =
      new String[]{"android.permission.POST_NOTIFICATIONS"};
  private static final int NOTIFICATION = 4;


  /**
   * Unlike the other checks, a grant here calls a static MonsterStrike method rather than a method
   * on target.
   */
  static void requestPostNotificationsPermission(MonsterStrike target) {
    if (PermissionUtils.hasSelfPermissions(target, postNotificationsPermissions)) {
      MonsterStrike.requestPostNotificationsPermissionImpl();
    } else {
      ActivityCompat.requestPermissions(target, postNotificationsPermissions, NOTIFICATION);
    }
  }

  static final String[] registerToPhotoAlbumPermissions =
      { "android.permission.WRITE_EXTERNAL_STORAGE" };
  private static final int STORAGE = 3;
  static GrantableRequest pendingRegisterToPhotoAlbum;

  static void registerToPhotoAlbumWithPermissionCheck(MonsterStrike target, String title, final String url) {
    if (PermissionUtils.hasSelfPermissions(target, registerToPhotoAlbumPermissions)) {
      MonsterStrike.registerToPhotoAlbumWithExternalStorage(title, url);
    } else {
      pendingRegisterToPhotoAlbum = new MonsterStrikeRegisterToPhotoAlbumWithExternalStoragePermissionRequest(target, title, url);
      ActivityCompat.requestPermissions(target, registerToPhotoAlbumPermissions, STORAGE);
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
        if (target.getApplicationInfo().targetSdkVersion < 23 && !PermissionUtils.hasSelfPermissions(target, locationPermissions)) {
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.fetchLocation();
        }
        break;
      case INVITATION:
        if (target.getApplicationInfo().targetSdkVersion < 23 && !PermissionUtils.hasSelfPermissions(target, invitationPermissions)) {
          target.showDeniedForReadContacts();
          return;
        }
        // The stored request reruns createInvitationView with the saved runnable, unless the
        // Activity has been collected.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (pendingCreateInvitationView != null) {
            (pendingCreateInvitationView).grant();
          }
        } else {
          target.showDeniedForReadContacts();
        }
        pendingCreateInvitationView = null;
        break;
      case CONTACTS:
        if (target.getApplicationInfo().targetSdkVersion < 23 && !PermissionUtils.hasSelfPermissions(target, contactsPermissions)) {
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
        if (target.getApplicationInfo().targetSdkVersion < 23 && !PermissionUtils.hasSelfPermissions(target, postNotificationsPermissions)) {
          MonsterStrike.denyPostNotificationsPermission();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          MonsterStrike.requestPostNotificationsPermissionImpl();
        } else {
          // When shouldShowRequestPermissionRationale is false right after a denial, the user
          // chose not to be asked again. That case is reported apart from a plain denial.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, postNotificationsPermissions)) {
            MonsterStrike.neverAskAgainPostNotificationsPermission();
          } else {
            MonsterStrike.denyPostNotificationsPermission();
          }
        }
        break;
      case STORAGE:
        if (target.getApplicationInfo().targetSdkVersion < 23 && !PermissionUtils.hasSelfPermissions(target, registerToPhotoAlbumPermissions)) {
          MonsterStrike.photoAlbumAccessDenyWithExternalStorage();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (pendingRegisterToPhotoAlbum != null) {
            pendingRegisterToPhotoAlbum.grant();
          }
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, registerToPhotoAlbumPermissions)) {
            MonsterStrike.photoAlbumAccessDenyWithExternalStorage();
          } else {
            MonsterStrike.photoAlbumAccessDenyWithExternalStorage();
          }
        }
        // Cleared after every result that gets past the legacy check, so a later STORAGE result
        // with no new request runs nothing.
        pendingRegisterToPhotoAlbum = null;
        break;
      default:
        break;
    }
  }

  /**
   * Holds the Activity only weakly, so a pending request does not keep it alive. If the Activity
   * has been collected, grant() does nothing.
   */
  static final class MonsterStrikeCreateInvitationViewPermissionRequest implements GrantableRequest {
    final WeakReference weakTarget;
    final Runnable invitationViewCreator;

    MonsterStrikeCreateInvitationViewPermissionRequest(MonsterStrike strike, Runnable runnable) {
      this.weakTarget = new WeakReference(strike);
      this.invitationViewCreator = runnable;
    }

    @Override
    public void grant() {
      MonsterStrike strike = (MonsterStrike) this.weakTarget.get();
      if (strike == null) {
        return;
      }
      strike.createInvitationView(invitationViewCreator);
    }

    @Override
    public void proceed() {
      MonsterStrike strike = (MonsterStrike) this.weakTarget.get();
      if (strike == null) {
        return;
      }
      ActivityCompat.requestPermissions(strike, invitationPermissions, INVITATION);
    }

    @Override
    public void cancel() {
      MonsterStrike strike = (MonsterStrike) this.weakTarget.get();
      if (strike == null) {
        return;
      }
      strike.showDeniedForReadContacts();
    }
  }
  /**
   * Follows the same pattern for the photo album: directory and fileName carry the title and url
   * given to registerToPhotoAlbumWithPermissionCheck. The Activity reference is only checked for
   * null, because the call it guards is static.
   */
  static final class MonsterStrikeRegisterToPhotoAlbumWithExternalStoragePermissionRequest implements GrantableRequest {
    final WeakReference weakTarget;
    final String directory;
    final String fileName;

    MonsterStrikeRegisterToPhotoAlbumWithExternalStoragePermissionRequest(MonsterStrike strike, String albumKey, String albumValue) {
      this.weakTarget = new WeakReference(strike);
      this.directory = albumKey;
      this.fileName = albumValue;
    }

    @Override
    public void grant() {
      MonsterStrike strike = (MonsterStrike) this.weakTarget.get();
      if (strike == null) {
        return;
      }
      MonsterStrike.registerToPhotoAlbumWithExternalStorage(directory, fileName);
    }

    @Override
    public void proceed() {
      MonsterStrike strike = (MonsterStrike) this.weakTarget.get();
      if (strike == null) {
        return;
      }
      ActivityCompat.requestPermissions(strike, registerToPhotoAlbumPermissions, STORAGE);
    }

    @Override
    public void cancel() {
      MonsterStrike.photoAlbumAccessDenyWithExternalStorage();
    }
  }
}
