/*
 * Static one-line wrappers over Android and java.nio calls. Each fixes a constant the caller would
 * otherwise pass: importance, amplitude, export flag, path root or walk depth. The methods share
 * no state.
 */
package app.system;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.VibrationEffect;

import java.io.IOException;
import java.nio.file.FileSystemException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import jp.co.oblato.monsterstrike.BatteryBroadcastReceiver;
import jp.co.oblato.monsterstrike.MonsterStrike;
import jp.co.oblato.monsterstrike.RewordBroadcastReceiver;

abstract public class SystemHelper {
    public static void noOp(){ }

    /**
     * Builds a channel with the given id, the visible name Common and high importance; it takes
     * effect only once registered with a NotificationManager.
     */
    public static NotificationChannel createNotificationChannel(String chan){
        return new NotificationChannel(
                chan,
                "Common",
                NotificationManager.IMPORTANCE_HIGH
        );
    }

    public static VibrationEffect createVibration(long millis){
        return VibrationEffect.createOneShot(
                millis,
                VibrationEffect.DEFAULT_AMPLITUDE
        );
    }

    /**
     * Registers with RECEIVER_EXPORTED, so matching broadcasts from other apps can reach the
     * receiver.
     */
    public static void registerBatteryReceiver(Context classContext,
                                               BatteryBroadcastReceiver receiverClass,
                                               IntentFilter intentFilter){
        classContext.registerReceiver(
                receiverClass,
                intentFilter,
                Context.RECEIVER_EXPORTED
        );
    }
    /**
     * Uses RECEIVER_NOT_EXPORTED, unlike the two exported registrations here, so other apps'
     * broadcasts cannot reach this receiver.
     */
    public static void registerRewordReceiver(Context strike,
                                               RewordBroadcastReceiver receiverClass,
                                               IntentFilter intentFilter){
        strike.registerReceiver(
                receiverClass,
                intentFilter,
                Context.RECEIVER_NOT_EXPORTED
        );
    }

    public static void registerStrikeReceiver(MonsterStrike strike,
                                              BroadcastReceiver receiverClass,
                                              IntentFilter intentFilter){
        strike.registerReceiver(
                receiverClass,
                intentFilter,
                Context.RECEIVER_EXPORTED
        );
    }

    /**
     * Joins the parts onto an empty first element, giving a relative path; for example {"a","b"}
     * becomes a/b.
     */
    public static Path resolvePath(String[] fp){
        return Paths.get("", fp);
    }
    /**
     * Prefixes the parts with .., so {"a","b"} becomes ../a/b.
     */
    public static Path resolveParentPath(String[] fp){
        return Paths.get(
                "..",
                fp
        );
    }


    /**
     * Depth 1 means the visitor sees the start path and its direct entries only; subdirectories at
     * that depth reach visitFile and are not entered.
     */
    public static void walkTree(Path fromPath, Set<FileVisitOption> fileVisitOptions, FileVisitor fileVisitor) throws IOException {
        Files.walkFileTree(
                fromPath,
                fileVisitOptions,
                1,
                fileVisitor
        );
    }

    public static FileSystemException newFileSystemException(String s) {return new FileSystemException(s);}
}
